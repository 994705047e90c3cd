package com.evvetia.tradehawk.triggers;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.triggers.components.TriggerComponentBase;
import com.evvetia.tradehawk.triggers.uicomponents.TriggerOperatorLabel;

/** The trigger editor's own start (TriggerEditor.main): a new trigger gets a condition line built and edited piece by piece. */
class TriggerEditorTest {

	@Test
	void newTriggerTakesPiecesAndKeepsTheirEdits() throws Exception {
		TestServers.start();
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example");
		TriggerEditor.main(new String[0]);

		TriggerEditor editor = await("the trigger editor", () -> showing(TriggerEditor.class, e -> !find(e, JButton.class).isEmpty()).stream()
				.findFirst().orElse(null));
		Window frame = SwingUtilities.getWindowAncestor(editor);
		assertTrue(frame.getWidth() >= editor.getPreferredSize().width && frame.getHeight() >= editor.getPreferredSize().height,
				"the frame holds the editor: " + frame.getSize());
		edt(button(editor, "New Trigger")::doClick);
		TriggerPanel trigger = find(editor, TriggerPanel.class).get(0);

		// a comparison from the Math buttons, set to ">" on its label; then Last Trade from the list (double click)
		edt(button(trigger, ">")::doClick);
		edt(() -> press(find(trigger, TriggerOperatorLabel.class).get(0), JLabel.class, MouseEvent.MOUSE_PRESSED, 1));
		edt(() -> find(trigger, JComboBox.class).get(0).setSelectedItem(">"));
		edt(() -> {
			find(trigger, JList.class).get(0).setSelectedIndex(0);
			press(trigger, JList.class, MouseEvent.MOUSE_CLICKED, 2);
		});
		edt(button(trigger, "Numeric")::doClick);

		List<TriggerComponentBase> pieces = find(trigger.getTriggerArea(), TriggerComponentBase.class);
		assertEquals(List.of(">", "Last Trade", "Numeric"), pieces.stream().map(Component::getName).collect(Collectors.toList()));
		List<String> shown = pieces.stream().map(p -> find(p, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining(" ")))
				.collect(Collectors.toList());
		assertEquals(List.of(">", "Last Trade Of IBM", "135.76"), shown, "the comparison keeps its edit when the next piece comes");
	}

	private static void press(Component root, Class<? extends Component> type, int id, int clicks) {
		Component c = find(root, type).get(0);
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, clicks, false, MouseEvent.BUTTON1));
	}
}
