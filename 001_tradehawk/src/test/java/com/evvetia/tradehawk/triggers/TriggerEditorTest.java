/*
 * Drives the trigger editor through its own main method and Swing events sent on the event thread.
 * One new trigger is built: a comparison, set to ">", then a "Last Trade" item picked from a list,
 * then a "Numeric" piece. The test then checks the order of the pieces' names and the text each
 * piece shows.
 */
package com.evvetia.tradehawk.triggers;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.triggers.components.TriggerComponentBase;
import com.evvetia.tradehawk.triggers.uicomponents.TriggerOperatorLabel;

/** The trigger editor's own start (TriggerEditor.main): a new trigger gets a condition line built and edited piece by piece. */
class TriggerEditorTest {

	@Test
	void newTriggerTakesPiecesAndKeepsTheirEdits() throws Exception {
		// The predicate accepts the editor only once it holds at least one JButton, so the "New
		// Trigger" button looked up next can be found.
		TriggerEditor editor = mainShows(TriggerEditor::main, TriggerEditor.class, e -> !find(e, JButton.class).isEmpty());
		edt(button(editor, "New Trigger")::doClick);
		TriggerPanel trigger = find(editor, TriggerPanel.class).get(0);

		// a comparison from the Math buttons, set to ">" on its label; then Last Trade from the list (double click)
		edt(button(trigger, ">")::doClick);
		// The press goes to the first JLabel inside the first operator label; only after that is
		// the first combo box of the trigger set to ">".
		edt(() -> mouse(find(trigger, TriggerOperatorLabel.class).get(0), JLabel.class, MouseEvent.MOUSE_PRESSED, 1));
		edt(() -> find(trigger, JComboBox.class).get(0).setSelectedItem(">"));
		// Selecting index 0 and double-clicking happen in the same event-thread task, so the click
		// sees the selection already made.
		edt(() -> {
			find(trigger, JList.class).get(0).setSelectedIndex(0);
			mouse(trigger, JList.class, MouseEvent.MOUSE_CLICKED, 2);
		});
		edt(button(trigger, "Numeric")::doClick);

		// The expected order, comparison then Last Trade then Numeric, is the order in which find
		// returns the pieces from the trigger area.
		List<TriggerComponentBase> pieces = find(trigger.getTriggerArea(), TriggerComponentBase.class);
		assertEquals(List.of(">", "Last Trade", "Numeric"), pieces.stream().map(Component::getName).collect(Collectors.toList()));
		// A piece's labels are joined with single spaces; for example, "Last Trade", "Of" and
		// "IBM" become "Last Trade Of IBM".
		List<String> shown = pieces.stream().map(p -> String.join(" ", labels(p))).collect(Collectors.toList());
		assertEquals(List.of(">", "Last Trade Of IBM", "135.76"), shown, "the comparison keeps its edit when the next piece comes");
	}

	/**
	 * Takes only the first match of the type under root; with no match, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static void mouse(Component root, Class<? extends Component> type, int id, int clicks) {
		Component c = find(root, type).get(0);
		// dispatchEvent delivers the event to the component at once, so listeners have run before
		// the next step; the event is at (5,5) with button 1, no modifiers and no popup trigger.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, clicks, false, MouseEvent.BUTTON1));
	}
}
