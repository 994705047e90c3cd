/*
 * Builds the panel where the user keeps the option grid's symbol list, with a text field, Add and
 * Delete buttons and a list. The list model is filled once from
 * Util.userSettings.optionGridSettings.getSymbolList(). After that, both buttons change the
 * settings list and the model together, so the two match only while edits go through this panel.
 * After each change a MSG_GRID_SYMBOL_LIST_UPDATED message goes to Util.messageDispacher.
 */
package com.evvetia.tradehawk.settings.user.optiongridsettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.StringUtils;

public class OptionGridGeneralSettingsPanel extends WebPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Assigned in getSymbolSelectionPanel and read by the delete listener for the current
	 * selection.
	 */
	WebList symbolList;
	WebList userSymbolList;
	
	public OptionGridGeneralSettingsPanel() {
    	init();
    }
	
	/**
	 * The top panel stays empty above the center panel, which holds the symbol editor.
	 */
	private void init(){
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		
        WebPanel top = new WebPanel(DefaultStyles.headerpanel);
        WebPanel center = new WebPanel(DefaultStyles.headerpanel);
        center.add(getCenterPanel());
        this.add(top, BorderLayout.NORTH);
        this.add(center, BorderLayout.CENTER);
	}
	
	private WebPanel getCenterPanel(){
		WebPanel sp = ComponentFactory.getWebPanel();
        sp.setLayout(new HorizontalFlowLayout(10, true));
        
        sp.add(Box.createVerticalStrut(50));
        sp.add(getSymbolSelectionPanel());

        sp.add(ComponentFactory.getWebPanel());
        
        return sp;
	}
	
	/**
	 * Grid cells: field at (0,0), Add at (1,0), Delete at (1,1), and the list at (0,1) spanning
	 * four rows.
	 */
	private WebPanel getSymbolSelectionPanel(){
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));
		WebStyledLabel label = new WebStyledLabel("Symbols", WebStyledLabel.CENTER);
        label.setStyleId(DefaultStyles.separator);
        p.add(label);
		WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        final WebTextField symbolEntry = new WebTextField();
        symbolEntry.setColumns(6);
        symbolEntry.setMinimumWidth(60);
        c.gridx = 0;
		c.gridy = 0;
        pane.add(symbolEntry, c);

        WebButton addButton = new WebButton("Add Symbol");
        WebButton deleteButton = new WebButton("Delete Symbol(s)");
        c.gridx = 1;
		c.gridy = 0;
        pane.add(addButton, c);
        c.gridx = 1;
		c.gridy = 1;
        pane.add(deleteButton, c);
        
        // The model holds its own entries, taken from the settings list at build time, so each
        // button must update both.
        final DefaultListModel<String> model = new DefaultListModel<String>();
        model.addAll(Util.userSettings.optionGridSettings.getSymbolList());
        symbolList = new WebList(model);
        symbolList.setPreferredWidth(200);
        symbolList.setVisibleRowCount(7);
        symbolList.setMinimumWidth(60);
        symbolList.setMinimumHeight(100);
        
        c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 4;
		c.insets = new Insets(0, 2, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, symbolList),c);
        // The shared constraint object is reset to zero insets after the list is placed.
        c.insets = new Insets(0,0,0,0);
        p.add(pane);
        
        addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Null or zero-length text shows a dialog and changes nothing.
				if(StringUtils.isEmpty(symbolEntry.getText())){
					JOptionPane.showMessageDialog(null, "Please enter a symbol.");
					return;
				}
				// The entry is uppercased before the check, so typing "spy" when "SPY" is stored
				// reports a duplicate. The check runs against the settings list, not the model.
				if(Util.userSettings.optionGridSettings.getSymbolList().contains(symbolEntry.getText().toUpperCase())){
					JOptionPane.showMessageDialog(null, "Symbol already exists.");
					return;
				}
				Util.userSettings.optionGridSettings.getSymbolList().add(symbolEntry.getText().toUpperCase());
				model.addElement(symbolEntry.getText().toUpperCase());
				// An add posts a null payload, while a delete sends the removed names.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SYMBOL_LIST_UPDATED, null);
				symbolEntry.setText("");
			}
        });
        
        deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// removeAll drops every occurrence of each selected symbol from the settings list.
				Util.userSettings.optionGridSettings.getSymbolList().removeAll(symbolList.getSelectedValuesList());
				int [] selectedIx = symbolList.getSelectedIndices();
				// The selection is read before any model row is removed, because removing rows
				// changes it. Selecting "SPY" and "QQQ" sends "SPY,QQQ". With nothing selected,
				// nothing is removed, but the message is still posted.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SYMBOL_LIST_UPDATED, String.join(",", symbolList.getSelectedValuesList()));
				// remove from the end so earlier indices stay valid
				for (int i = selectedIx.length - 1; i >= 0; i--) {
					// With indices [1, 3], row 3 is removed first, then row 1.
					model.remove(selectedIx[i]);
				}
			}
        });
        
        return p;
	}
	
	/**
	 * Exposes WebPanel's getUI under another name.
	 */
	public ComponentUI getUI_2()
    {
        return super.getUI();
    }
	
}
