package com.evvetia.tradehawk.skin.skinmaker;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The skin maker's own start (SkinMaker.main): Load lists the colours (r, g, b) of each skin file in the folder typed. */
class SkinMakerTest {

	@Test
	void loadListsTheColoursOfTheSkinFilesInTheFolder() throws Exception {
		// This is the folder Load reads, holding a copy of the bundled skin, and REPLACE_EXISTING
		// lets reruns overwrite it.
		Path in = Files.createDirectories(Path.of("skinmaker-in"));
		try (InputStream skin = SkinMaker.class.getResourceAsStream("/com/evvetia/tradehawk/skin/th_dark/resources/DefaultSkin.xml")) {
			Files.copy(skin, in.resolve("DefaultSkin.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		SkinMaker.main(new String[0]);
		SkinMaker maker = shown(SkinMaker.class);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Load prints to System.out, so output is captured only while the click runs and restored
		// in finally even if the click fails.
		System.setOut(new PrintStream(out, true));
		try {
			edt(() -> {
				find(maker, JTextField.class).get(0).setText(in.toAbsolutePath().toString());
				button(maker, "Load").doClick();
			});
		} finally {
			System.setOut(console);
		}
		// Lines are trimmed because the listing may indent them.
		List<String> lines = out.toString().lines().map(String::trim).toList();
		assertEquals("DefaultSkin.xml", lines.get(0));
		// Each colour is listed as r,g,b.
		assertTrue(lines.containsAll(List.of("<background>10,15,29</background>", "10,15,29", "224,154,30")), String.valueOf(lines));
	}
}
