/*
 * Builds an option-leg entry form for one underlying symbol, with a header showing the symbol, a
 * grid of four leg slots and a Cancel/Save footer. The constructor loads the option series once
 * into a field, and getExpirations and getStrikes read that field to fill each row's combo boxes.
 * The body grid panel is created before init runs, because createCenter places it and only then
 * calls createBody to fill it. Leg records fill the first slots with editors and a cancel icon,
 * and the remaining slots get only an add icon.
 */
package com.evvetia.tradehawk.ordertickets.option;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

@SuppressWarnings("serial")
public class AddOptionsPanel extends WebPanel {
	/**
	 * Shown in the header and used to load the option series.
	 */
	private String symbol;
	/**
	 * Loaded once in the constructor; every expiration and strike model is derived from it.
	 */
	private OptionSeries optionseries;
	/**
	 * One record per filled slot; records past the fourth get no row, because createBody always
	 * lays out exactly four slots.
	 */
	private ArrayList<OptionLegRecord> legs;
	/**
	 * Grid holding the column labels and the leg rows; it is created in the constructor so
	 * createCenter can place it before createBody fills it.
	 */
	private WebPanel body;

	/**
	 * Standalone launcher: it sets the global fonts and installs the skin before any component is
	 * built so the styles apply, and it passes null legs so one default row appears.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);

		ComponentFactory.createFrame("Stock Ticket", new AddOptionsPanel("IBM", null));

	}

	public AddOptionsPanel(String symbol, ArrayList<OptionLegRecord> legs) {
		this.symbol = symbol;
		this.legs = legs;
		// Must be loaded before init, because the combo boxes built in createBody read it.
		optionseries = Util.loadOptionSeries(symbol);
		body = ComponentFactory.getWebPanel();
		body.setLayout(new GridBagLayout());
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		add(createHeader(), BorderLayout.NORTH);
		add(createFooter(), BorderLayout.SOUTH);
		add(createCenter(), BorderLayout.CENTER);
	}

	/**
	 * Row 0 holds the labels in columns 0 to 4, rows 1 to 4 are leg slots, and column 5 holds the
	 * icon button; with two legs, rows 1 and 2 get editors and a cancel icon, while rows 3 and 4
	 * get only an add icon.
	 */
	private void createBody() {
		// A null list is replaced by a new one holding a default record, so at least one editable
		// row always appears.
		if (legs == null) {
			legs = new ArrayList<OptionLegRecord>();
			OptionLegRecord rec = new OptionLegRecord();
			legs.add(rec);
		}
		// An empty caller list is filled in place, so the caller's list gains the default record
		// too.
		if (legs.size() == 0) {
			OptionLegRecord rec = new OptionLegRecord();
			legs.add(rec);
		}
		int y = 0;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		// Ten pixels of left padding separate the columns, with one pixel below each row.
		c.insets = new Insets(0, 10, 1, 0);
		WebLabel expirationLabel = ComponentFactory.getSimpleLabel("Expiration");
		WebLabel strikeLabel = ComponentFactory.getSimpleLabel("Strike");
		WebLabel typeLabel = ComponentFactory.getSimpleLabel("Type");
		WebLabel sideLabel = ComponentFactory.getSimpleLabel("Side");
		WebLabel quantityLabel = ComponentFactory.getSimpleLabel("Quantity");
		c.gridx = 0;
		c.gridy = y;
		body.add(expirationLabel, c);
		c.gridx = 1;
		c.gridy = y;
		body.add(strikeLabel, c);
		c.gridx = 2;
		c.gridy = y;
		body.add(typeLabel, c);
		c.gridx = 3;
		c.gridy = y;
		body.add(sideLabel, c);
		c.gridx = 4;
		c.gridy = y;
		body.add(quantityLabel, c);
		y++;
		for (int i = 0; i < 4; i++) {
			// Reset on each pass because the button at the end of the previous pass switched to
			// its own insets.
			c.insets = new Insets(0, 10, 1, 0);

			WebButton removeButton = new WebButton();
			// Stays null for slots past the last leg, which selects the add icon below.
			OptionLegRecord rec = null;
			if (i < legs.size()) {
				rec = legs.get(i);

				// Each row gets its own model, so choosing an expiration in one row does not move
				// the selection in the others.
				WebComboBox expiration = new WebComboBox(getExpirations());
				expiration.setStyleId(DefaultStyles.thcombobox);
				WebComboBox strike = new WebComboBox();
				strike.setStyleId(DefaultStyles.thcombobox);
				String[] types = { "CALL", "PUT" };
				WebComboBox callput = new WebComboBox(types);
				callput.setStyleId(DefaultStyles.thcombobox);
				String[] sides = { "BUY", "SELL" };
				WebComboBox side = new WebComboBox(sides);
				side.setStyleId(DefaultStyles.thcombobox);
				WebSpinner qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
				// Reload the strike list whenever another expiration is chosen
				expiration.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Replaces the strike model with the strikes of the expiration just
						// chosen.
						strike.setModel(getStrikes((String) expiration.getSelectedItem()));
					}
				});
				// The listener is added before the first selection so that selecting index 0 fills
				// the strike list; it is skipped when the series has no expirations.
				if (expiration.getItemCount() > 0) {
					expiration.setSelectedIndex(0);
				}
				c.gridx = 0;
				c.gridy = y;
				body.add(expiration, c);
				c.gridx = 1;
				c.gridy = y;
				body.add(strike, c);
				c.gridx = 2;
				c.gridy = y;
				body.add(callput, c);
				c.gridx = 3;
				c.gridy = y;
				body.add(side, c);
				c.gridx = 4;
				c.gridy = y;
				body.add(qty, c);
			}

			// A filled slot shows the cancel icon and an empty slot shows the add icon, both on
			// the same button variable.
			ImageIcon icon = null;
			if (rec != null) {
				// Remove button
				icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
			} else {
				// Add button
				icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
			}
			removeButton.setStyleId(DefaultStyles.header_panelbutton);
			removeButton.setIcon(icon);
			// The button gets padding on its right instead of its left, closing the row at the
			// panel edge.
			c.insets = new Insets(1, 0, 1, 10);
			c.gridx = 5;
			c.gridy = y;
			body.add(removeButton, c);
			y++;

		}

	}

	/**
	 * One string per expiration, in the order the series returns them.
	 */
	private DefaultComboBoxModel getExpirations() {
		String[] values = new String[optionseries.getExpirations().size()];
		int i = 0;
		for (OptionExpiration exp : optionseries.getExpirations()) {
			values[i] = exp.getStrExpiration();
			i++;
		}
		return new DefaultComboBoxModel<String>(values);
	}

	/**
	 * Finds the expiration whose string matches ignoring case and formats each strike with
	 * fDouble3; an expiration holding strikes 100 and 105 yields a two-entry model.
	 */
	private DefaultComboBoxModel getStrikes(String expStr) {
		String[] values = null;
		int i = 0;
		for (OptionExpiration exp : optionseries.getExpirations()) {
			if (exp.getStrExpiration().equalsIgnoreCase(expStr)) {
				values = new String[exp.getExpiration().size()];
				for (OptionPair op : exp.getExpiration()) {
					values[i] = Util.fDouble3(op.getStrike());
					i++;
				}
			}
		}
		return new DefaultComboBoxModel<String>(values);
	}

	/**
	 * The body is added before createBody fills it; its children still show because Swing lays
	 * components out later.
	 */
	private WebPanel createCenter() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(body, BorderLayout.CENTER);
		createBody();
		return p;
	}

	/**
	 * A separator strip sits on top, the Cancel and Save buttons sit at the east edge, and a 5
	 * pixel strut strip sits below.
	 */
	private WebPanel createFooter() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebPanel buttonPanel = ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new HorizontalFlowLayout(10));
		WebButton cancel = new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);
		cancel.setMinimumWidth(100);
		WebButton ok = new WebButton("Save");
		ok.setStyleId(DefaultStyles.acceptbutton);
		ok.setMinimumWidth(100);
		buttonPanel.add(cancel, ok);
		WebPanel spacer = ComponentFactory.getWebPanel();
		spacer.setLayout(new VerticalFlowLayout());
		spacer.add(new JSeparator(), Box.createVerticalStrut(10));
		p.add(spacer, BorderLayout.NORTH);
		p.add(buttonPanel, BorderLayout.EAST);
		spacer = ComponentFactory.getWebPanel();
		spacer.setLayout(new VerticalFlowLayout());
		spacer.add(Box.createVerticalStrut(5));
		p.add(spacer, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * The symbol label sits on the left, and a 30 pixel strut in the centre sets the header height
	 * above the separator.
	 */
	private WebPanel createHeader() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(ComponentFactory.getValueLabel(symbol).setFontStyle(true, false), BorderLayout.WEST);
		p.add(Box.createVerticalStrut(30), BorderLayout.CENTER);
		p.add(new JSeparator(), BorderLayout.SOUTH);
		return p;
	}

}
