package com.evvetia.tradehawk.commandcenter;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import com.alee.extended.dock.WebDockableFrame;
import com.evvetia.tradehawk.settings.user.cpmmandcenter.CommandCenterSettingsPanel;

/**
 * The Command Center after the demo quick start; the language chosen in the Command Center settings translates the
 * dock frame titles (of the frames off screen too) and the header labels, and choosing ENG brings them back.
 */
class LanguageSwitchTest {

	/** Picks the language in the Command Center settings panel, as the settings pop-over shows it. */
	private static void choose(String language) throws Exception {
		// A new settings panel is built for each call. Its language box is the combo holding
		// exactly two items with "ESP" second; orElseThrow fails the test if no such combo exists.
		edt(() -> find(new CommandCenterSettingsPanel(), JComboBox.class).stream().filter(cb -> cb.getItemCount() == 2 && "ESP".equals(cb.getItemAt(1)))
				.findFirst().orElseThrow().setSelectedItem(language));
	}

	@Test
	void spanishTranslatesDockTitlesAndHeaderLabels() throws Exception {
		CommandCenter cc = DemoStart.start();
		// The labels are read on the event thread so each poll sees one consistent state of the
		// header.
		Supplier<List<String>> shown = () -> onEdt(() -> labels(cc));
		List<String> english = List.of("Watch List", "Option Buying Power:");
		// Wait for English first, so a later switch back to ENG is compared against labels that
		// really were shown.
		await("English labels", () -> shown.get().containsAll(english));
		choose("ESP");
		await("Spanish labels", () -> shown.get().containsAll(List.of("Lista de seguimiento", "Poder de compra de opciones:")));
		// The Spanish labels replace the English ones rather than being added next to them.
		assertFalse(shown.get().contains("Watch List"));
		// The titles come from every WebDockableFrame in the tree, so frames that are off screen
		// count too.
		assertTrue(onEdt(() -> find(cc, WebDockableFrame.class).stream().map(WebDockableFrame::getTitle).toList()).contains("Órdenes avanzadas"));
		choose("ENG");
		await("English labels back", () -> shown.get().containsAll(english));
	}
}
