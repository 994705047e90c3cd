package com.evvetia.tradehawk.commandcenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.settings.user.cpmmandcenter.CommandCenterSettingsPanel;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

/**
 * The Command Center as its main builds it for the demo trader; the language chosen in the Command Center settings
 * translates the dock frame titles and the header labels, and choosing ENG brings them back.
 */
class LanguageSwitchTest {

	private static final long WAIT_MS = 60000;
	private static JFrame frame;
	private static CommandCenter cc;

	@BeforeAll
	static void startTheCommandCenter() throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		SystemSettings.loadFonts();
		Util.userSettings.loadSettings();
		Util.userSettings.getCommandCenterSettings().setShowWelcomeScreen(false);
		Util.messageDispacher.start();
		SwingUtilities.invokeAndWait(() -> {
			WebLookAndFeel.install(DefaultSkin.class);
			frame = new JFrame("Command Center");
			cc = new CommandCenter(frame);
			frame.add(cc);
			frame.setSize(1500, 950);
			frame.setVisible(true);
		});
		await("Watch List");
		await("Option Buying Power:");
	}

	@AfterAll
	static void close() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	private static List<String> labels() throws Exception {
		AtomicReference<List<String>> out = new AtomicReference<>(new ArrayList<>());
		SwingUtilities.invokeAndWait(() -> collect(cc, out.get()));
		return out.get();
	}

	private static void collect(Component c, List<String> out) {
		if (c instanceof JLabel)
			out.add(((JLabel) c).getText());
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, out);
	}

	private static void await(String text) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!labels().contains(text)) {
			if (System.currentTimeMillis() > end)
				fail("no label " + text + " in the Command Center");
			Thread.sleep(200);
		}
	}

	/** Picks the language in the Command Center settings panel, as the settings pop-over shows it. */
	private static void choose(String language) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			CommandCenterSettingsPanel settings = new CommandCenterSettingsPanel();
			List<JComboBox<?>> combos = new ArrayList<>();
			collectCombos(settings, combos);
			JComboBox<?> languages = combos.stream().filter(cb -> cb.getItemCount() == 2 && "ESP".equals(cb.getItemAt(1)))
					.findFirst().orElseThrow();
			languages.setSelectedItem(language);
		});
	}

	private static void collectCombos(Component c, List<JComboBox<?>> out) {
		if (c instanceof JComboBox)
			out.add((JComboBox<?>) c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collectCombos(child, out);
	}

	@Test
	void spanishTranslatesDockTitlesAndHeaderLabels() throws Exception {
		choose("ESP");
		await("Lista de seguimiento");
		await("Poder de compra de opciones:");
		assertFalse(labels().contains("Watch List"));
		choose("ENG");
		await("Watch List");
		await("Option Buying Power:");
	}
}
