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

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.test.spyros.CreateUI;
import com.evvetia.tradehawk.test.spyros.Skinner;

/**
 * The skin maker's own start (SkinMaker.main): Load lists the colours (r, g, b) of each skin file in the folder typed;
 * and the colour editor of test/spyros (Skinner.main): LOAD shows a button per colour of the skin files in the folder chosen.
 */
class SkinMakerTest {

	@Test
	void loadListsTheColoursOfTheSkinFilesInTheFolder() throws Exception {
		Path in = Files.createDirectories(Path.of("skinmaker-in"));
		try (InputStream skin = SkinMaker.class.getResourceAsStream("/com/evvetia/tradehawk/skin/th_dark/resources/DefaultSkin.xml")) {
			Files.copy(skin, in.resolve("DefaultSkin.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		SkinMaker.main(new String[0]);
		SkinMaker maker = shown(SkinMaker.class);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			edt(() -> {
				find(maker, JTextField.class).get(0).setText(in.toAbsolutePath().toString());
				button(maker, "Load").doClick();
			});
		} finally {
			System.setOut(console);
		}
		List<String> lines = out.toString().lines().map(String::trim).toList();
		assertEquals("DefaultSkin.xml", lines.get(0));
		assertTrue(lines.containsAll(List.of("<background>10,15,29</background>", "10,15,29", "224,154,30")), String.valueOf(lines));
	}

	@Test
	void skinnerShowsTheColoursOfAFolderWhoseFileAlsoHoldsThreeNumbersAbove255() throws Exception {
		Path in = Files.createDirectories(Path.of("skinner-in"));
		Files.writeString(in.resolve("Sizes.xml"), "<skin>\n  <background>10,15,29</background>\n  <size>320,240,16</size>\n</skin>\n");
		Skinner.main(new String[0]);
		JFrame frame = await("the xml colors window", () -> showing(JFrame.class, f -> "xml colors".equals(f.getTitle())).stream().findFirst().orElse(null));
		SwingUtilities.invokeLater(() -> button(frame, "LOAD").doClick()); // its folder chooser is modal
		JFileChooser chooser = shown(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(in.toAbsolutePath().toFile());
			chooser.approveSelection();
		});
		// the background's colour on the left and its replacement on the right; the size is no colour
		CreateUI editor = shown(CreateUI.class);
		assertEquals(List.of("10,15,29", "10,15,29"), onEdt(() -> find(editor, JButton.class).stream().map(JButton::getText).toList()));
	}
}
