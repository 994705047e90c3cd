package com.evvetia.tradehawk.util;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.ListModel;

import com.alee.extended.dock.WebDockableFrame;
import com.alee.extended.dock.WebDockablePane;

/**
 * Translates the program's English texts. The maps come from the classpath files
 * /languages/englishMap.txt and spanishMap.txt, one "english&lt;--&gt;translation"
 * pair a line (a missing file leaves that language untranslated). Each language's map also holds
 * the other languages' texts as keys, so texts already shown in any language translate again
 * when the language changes. Unknown texts, including null, come back unchanged.
 */
public class LanguageUtil {

	/**
	 * Language code and its file. The codes are the values setLanguage accepts.
	 */
	private static final String[][] FILES = { { "ENG", "/languages/englishMap.txt" }, { "ESP", "/languages/spanishMap.txt" } };

	private final Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
	/**
	 * Volatile because setLanguage may run on another thread than the readers. A map is only
	 * swapped whole and never changed after load().
	 */
	private volatile Map<String, String> selected;
	private volatile String language = "ENG";

	public LanguageUtil() {
		load();
		selected = maps.get("ENG");
	}

	private void load() {
		// english text -> (language -> translation)
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		for (String[] f : FILES) {
			for (String[] pair : read(f[1])) {
				// Rows are keyed by the English text. A repeated English text keeps the
				// translation from the last line.
				rows.computeIfAbsent(pair[0], k -> new HashMap<String, String>()).put(f[0], pair[1]);
			}
		}
		for (String[] f : FILES) {
			Map<String, String> m = new HashMap<String, String>();
			for (Map.Entry<String, Map<String, String>> row : rows.entrySet()) {
				// A language without this row shows the English text itself.
				String target = row.getValue().getOrDefault(f[0], row.getKey());
				// Every translation of the row maps to this language's text. For example, with
				// "Buy<-->Comprar", ESP gets Comprar->Comprar and Buy->Comprar, and ENG gets
				// Comprar->Buy.
				for (String shown : row.getValue().values())
					m.putIfAbsent(shown, target);
				// put, not putIfAbsent: an English text wins over another row's translation that
				// happens to equal it.
				m.put(row.getKey(), target);
			}
			maps.put(f[0], m);
		}
	}

	private List<String[]> read(String resource) {
		List<String[]> pairs = new ArrayList<String[]>();
		InputStream in = LanguageUtil.class.getResourceAsStream(resource);
		if (in == null)
			return pairs;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				int sep = line.indexOf("<-->");
				// Lines without the separator, or with nothing before it, are skipped. The
				// translation may be empty.
				if (sep > 0)
					pairs.add(new String[] { line.substring(0, sep), line.substring(sep + 4) });
			}
		} catch (IOException e) {
			Util.handleException(e);
		}
		return pairs;
	}

	public String getString(String str) {
		if (str == null)
			return null;
		String t = selected.get(str);
		return t == null ? str : t;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * ENG or ESP (any case); an unknown code keeps the current language.
	 */
	public void setLanguage(String lang) {
		if (lang == null)
			return;
		Map<String, String> m = maps.get(lang.toUpperCase());
		if (m != null) {
			language = lang.toUpperCase();
			selected = m;
		}
	}

	/**
	 * Translates the texts of the given components and of everything inside them: labels,
	 * buttons, check boxes, menus and their items, dock frame titles, and the String items of
	 * combo boxes and lists.
	 * Call it on the event thread.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getAllComponents(final Component[] comp) {
		if (comp == null)
			return;
		for (Component c : comp) {
			if (c instanceof JLabel) {
				JLabel l = (JLabel) c;
				l.setText(getString(l.getText()));
			} else if (c instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) c;
				b.setText(getString(b.getText()));
			}
			if (c instanceof JMenu)
				getAllComponents(((JMenu) c).getMenuComponents());
			if (c instanceof WebDockablePane) // its frames off screen too, as they show later
				for (WebDockableFrame f : ((WebDockablePane) c).getFrames())
					f.setTitle(getString(f.getTitle()));
			if (c instanceof JComboBox) {
				// A new model with the translated items, so no action event reaches the listeners.
				JComboBox cb = (JComboBox) c;
				// Only models holding plain strings are rebuilt; a combo of other objects is left
				// alone.
				if (allStrings(cb.getModel())) {
					DefaultComboBoxModel<String> m = new DefaultComboBoxModel<String>();
					boolean changed = false;
					for (int i = 0; i < cb.getItemCount(); i++) {
						String t = getString((String) cb.getItemAt(i));
						// allStrings rules out null items, so t is never null here.
						changed |= !t.equals(cb.getItemAt(i));
						m.addElement(t);
					}
					// The model is replaced only when some item changed, so an untouched combo
					// keeps its model and whatever listens to it.
					if (changed) {
						Object sel = cb.getSelectedItem();
						// The selection is translated too; a selection that isn't a String is
						// cleared.
						m.setSelectedItem(sel instanceof String ? getString((String) sel) : null);
						cb.setModel(m);
					}
				}
			}
			// Only a DefaultListModel can be changed in place; other list models are left as they
			// are.
			if (c instanceof JList && ((JList) c).getModel() instanceof DefaultListModel) {
				DefaultListModel m = (DefaultListModel) ((JList) c).getModel();
				if (allStrings(m))
					for (int i = 0; i < m.size(); i++)
						m.set(i, getString((String) m.get(i)));
			}
			// A combo box's children (arrow button, editor) are skipped; its items were handled
			// above.
			if (c instanceof Container && !(c instanceof JComboBox))
				getAllComponents(((Container) c).getComponents());
		}
	}

	/**
	 * An empty model counts as all strings.
	 */
	private static boolean allStrings(ListModel<?> m) {
		for (int i = 0; i < m.getSize(); i++)
			if (!(m.getElementAt(i) instanceof String))
				return false;
		return true;
	}
}
