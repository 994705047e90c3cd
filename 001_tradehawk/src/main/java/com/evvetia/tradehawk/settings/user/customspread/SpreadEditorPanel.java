/*
 * Swing panel that edits a named custom spread of up to four legs. The header holds the name
 * field, and buildCenter fills the grid below it from spreadRows. Each leg row's controls write
 * straight into that leg's CustomSpreadRow through listeners, so the list always holds the latest
 * edits. Edits that change layout or colour (strike mode, side, add, remove) call buildCenter
 * again. A caller hands in legs with setSpreadRows and must then call buildCenter, since the
 * setter doesn't redraw.
 */
package com.evvetia.tradehawk.settings.user.customspread;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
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
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

public class SpreadEditorPanel extends WebPanel {
    /**
     * The side, type and strike option strings are checked against these with equals or contains,
     * so stored values must use this exact text.
     */
    public static final String SELL = "SELL";
    public static final String BUY = "BUY";
    public static final String PUT = "PUT";
    public static final String CALL = "CALL";
    public static final String DOLLARS = "DOLLARS";
    public static final String STRIKES  = "STRIKES";
    public static final String DELTAS = "DELTAS";

    private static final long serialVersionUID = 1L;
    WebTextField spreadName;
    /**
     * Callers share this list by reference through getSpreadRows and setSpreadRows. The grid's
     * listeners change its elements and add or remove entries in place.
     */
    private List<CustomSpreadRow> spreadRows = new ArrayList<>();
    /**
     * The same container is reused on every rebuild: buildCenter empties and refills it, so the
     * wrapper panel added in init keeps showing current content.
     */
    WebPanel center = ComponentFactory.getWebPanel();
    CustomSpreadModel customSpreadModel;
    private WebSpinner optionQty;

    public SpreadEditorPanel() {
        init();
    }
    private void init(){
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());
        WebPanel header = createHeader();
        add(header, BorderLayout.NORTH);

        WebPanel centerPanel = ComponentFactory.getWebPanel();
        centerPanel.setLayout(new HorizontalFlowLayout());

        center.setLayout(new GridBagLayout());
        buildCenter();

        centerPanel.add(center);
        add(centerPanel, BorderLayout.CENTER);
        createFooter();
    }

    private WebPanel createFooter() {
        WebPanel footer = ComponentFactory.getWebPanel();
        footer.setLayout(new HorizontalFlowLayout());

        WebButton saveButton = new WebButton("Save");
        saveButton.setStyleId(DefaultStyles.acceptbutton);

        WebButton cancelButton = new WebButton("Cancel");
        cancelButton.setStyleId(DefaultStyles.cancelbutton);

        footer.add(cancelButton);
        footer.add(saveButton);

        return footer;
    }

    /**
     * Rebuilds every control from spreadRows, with a header row at gridy 3 and four slots at gridy
     * 4 to 7. A slot that has a leg gets editors and a remove button; a slot past the end of the
     * list gets only an add button. For example, with two legs, slots 0 and 1 can be edited and
     * slots 2 and 3 each offer add. Legs past the fourth are never shown.
     */
    public void buildCenter(){
        center.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        // The top inset of 20 sets the header row apart; leg rows reset it to 0.
        c.insets = new Insets(20, 10, 1, 0);
        int row =3;
        WebLabel quantityLabel = ComponentFactory.getSimpleLabel("Quantity");
        WebLabel expirationLabel = ComponentFactory.getSimpleLabel("Expiration");
        WebLabel strikeHeaderLabel = ComponentFactory.getSimpleLabel("Strike");
        WebLabel typeHeaderLabel = ComponentFactory.getSimpleLabel("C/P");
        WebLabel sideHeaderLabel = ComponentFactory.getSimpleLabel("Side");

        c.anchor = GridBagConstraints.WEST;

        c.gridx = 2;
        c.gridy = row;
        center.add(quantityLabel, c);
        c.gridx = 3;
        c.gridy =row;
        center.add(expirationLabel, c);
        c.gridx = 4;
        c.gridy = row;
        center.add(strikeHeaderLabel, c);
        c.gridx = 5;
        c.gridy = row;
        // The empty label fills column 5, which in leg rows holds the strike mode's hint text; the
        // strike spinner in column 6 has no header.
        center.add(new WebLabel(), c);
        c.gridx = 7;
        c.gridy = row;
        center.add(typeHeaderLabel, c);
        c.gridx = 8;
        c.gridy = row;
        center.add(sideHeaderLabel, c);

        row++;
        for(int i = 0; i <4; i++) {
            c.insets = new Insets(0, 10, 1, 0);
            WebButton removeButton = new WebButton();
            CustomSpreadRow customSpreadRow = null;
            if (i < spreadRows.size()) {
                customSpreadRow = spreadRows.get(i);
                // Quantity runs from 1 to 10000, and the expiration spinner below runs from 0 to
                // 10000.
                WebSpinner qty = ComponentFactory.getIntSpinner(1, 1, 10000, 1, 0);
                qty.setPreferredWidth(60);
                // Side must be non-null, because contains is called on it to colour each control:
                // green when it includes BUY, red otherwise.
                if (customSpreadRow.getSide().contains(BUY)) {
                    qty.setStyleId(DefaultStyles.greenspinner);
                } else {
                    qty.setStyleId(DefaultStyles.redspinner);
                }
                qty.setValue(customSpreadRow.getQuantity());
                // The effectively final copy lets the anonymous listeners capture this leg, so
                // they write to the object itself and not to a list position.
                CustomSpreadRow legRec = customSpreadRow;
                qty.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        legRec.setQuantity((Integer) qty.getValue());
                    }
                });
                c.gridx = 2;
                c.gridy = row;
                center.add(qty, c);

                WebSpinner expirationChoice = ComponentFactory.getIntSpinner(0, 0, 10000, 1, 0);
                expirationChoice.setValue(customSpreadRow.getExpiration());
                expirationChoice.setPreferredWidth(60);

                if (customSpreadRow.getSide().contains(BUY)) {
                    expirationChoice.setStyleId(DefaultStyles.greenspinner);
                } else {
                    expirationChoice.setStyleId(DefaultStyles.redspinner);
                }

                expirationChoice.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        legRec.setExpiration((Integer) expirationChoice.getValue());
                    }
                });
                c.gridx = 3;
                c.gridy = row;
                center.add(expirationChoice, c);

                String[] stockOption = {DELTAS, STRIKES, DOLLARS};
                WebComboBox strikeOptionChoice = new WebComboBox(stockOption);
                WebLabel strikeLabel = ComponentFactory.getTHLabel("(+/-) from ATM");
                if (customSpreadRow.getSide().contains(BUY)) {
                    strikeOptionChoice.setStyleId(DefaultStyles.greencombobox);
                } else {
                    strikeOptionChoice.setStyleId(DefaultStyles.redcombobox);
                }

                if (customSpreadRow.getStrikeOption() != null) {
                    strikeOptionChoice.setSelectedItem(customSpreadRow.getStrikeOption());
                }
                strikeOptionChoice.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        legRec.setStrikeOption((String) strikeOptionChoice.getSelectedItem());
                        // Both statements update the same leg: one through the captured object,
                        // the other through the slot index set as the action command further down,
                        // which is read only when the event fires.
                        spreadRows.get(Integer.valueOf(e.getActionCommand())).setStrikeOption((String) strikeOptionChoice.getSelectedItem());
                    }
                });

                // The spinner model follows the stored strike option: DOLLARS gives a double
                // spinner with step 0.50 within ±100000, DELTAS an int spinner with step 5 within
                // ±100000, and STRIKES or null an int spinner with step 1 within ±10000 and a
                // wider field.
                WebSpinner strikeChoice;
                if (DOLLARS.equals(customSpreadRow.getStrikeOption())){
                    strikeChoice = ComponentFactory.getDoubleSpinner(0.00, -100000.00, 100000.00, 0.50, 0);
                    strikeChoice.setPreferredWidth(60);
                    strikeLabel.setText("(+/-) from ATM");
                } else if (DELTAS.equals(customSpreadRow.getStrikeOption())){
                    strikeChoice = ComponentFactory.getIntSpinner(0, -100000, 100000, 5, 0);
                    strikeChoice.setPreferredWidth(60);
                    strikeLabel.setText( "value ");
                } else {
                    strikeChoice = ComponentFactory.getIntSpinner(0, -10000, 10000, 1, 0);
                    strikeChoice.setPreferredWidth(80);
                    strikeLabel.setText( "(+/-) from ATM");
                }


                c.gridx = 4;
                c.gridy = row;
                center.add(strikeOptionChoice, c);
                c.gridx = 5;
                c.gridy = row;
                center.add(strikeLabel, c);

                // The stored double is placed into the spinner before the listener is attached, so
                // loading a value does not write back to the leg. The int models get it as an int,
                // since a Double there breaks their steps.
                if (DOLLARS.equals(customSpreadRow.getStrikeOption())){
                    strikeChoice.setValue(customSpreadRow.getStikeChoice());
                } else {
                    // The cast truncates: a leg holding 2.5 that is switched from DOLLARS to
                    // STRIKES is rebuilt showing 2, yet it still holds 2.5 until the spinner is
                    // changed.
                    strikeChoice.setValue((int) customSpreadRow.getStikeChoice());
                }
                strikeChoice.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        // The cast is chosen from the combo's current selection. Because a mode
                        // change always rebuilds the row, the selection matches the spinner model,
                        // so the value is a Double only in DOLLARS mode.
                        if (DOLLARS.equals(strikeOptionChoice.getSelectedItem())) {
                            legRec.setStikeChoice((Double) strikeChoice.getValue());
                        } else if (DELTAS.equals(strikeOptionChoice.getSelectedItem())) {
                            legRec.setStikeChoice(((Number) strikeChoice.getValue()).intValue());
                        } else {
                            legRec.setStikeChoice(((Number) strikeChoice.getValue()).intValue());
                        }
                    }
                });
                if (customSpreadRow.getSide().contains(BUY)) {
                    strikeChoice.setStyleId(DefaultStyles.greenspinner);
                } else {
                    strikeChoice.setStyleId(DefaultStyles.redspinner);
                }
                // The slot index in the action command lets listeners find the leg in spreadRows;
                // it holds only until the next rebuild assigns new slots.
                strikeOptionChoice.setActionCommand(String.valueOf(i));
                strikeOptionChoice.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        spreadRows.get(Integer.valueOf(e.getActionCommand())).setStrikeOption(strikeOptionChoice.getSelectedItem().toString());
                        // The rebuild puts in the spinner model and hint text for the newly chosen
                        // mode.
                        buildCenter();
                    }
                });
                c.gridx = 6;
                c.gridy = row;
                center.add(strikeChoice, c);

                String[] type = {"CALL", "PUT"};
                WebComboBox typeChoice = new WebComboBox(type);
                if (customSpreadRow.getSide().contains(BUY)) {
                    typeChoice.setStyleId(DefaultStyles.greencombobox);
                } else {
                    typeChoice.setStyleId(DefaultStyles.redcombobox);
                }
                typeChoice.setSelectedItem(customSpreadRow.getSide());

                // Any type containing CALL selects CALL; any other non-null type selects PUT.
                if (customSpreadRow.getType() != null) {
                    if (customSpreadRow.getType().contains(CALL)) {
                        typeChoice.setSelectedItem(CALL);
                    } else {
                        typeChoice.setSelectedItem(PUT);
                    }
                }

                typeChoice.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        legRec.setType(typeChoice.getSelectedItem().toString());
                    }
                });

                c.gridx = 7;
                c.gridy = row;
                center.add(typeChoice, c);

                String[] side = {BUY, SELL};
                WebComboBox sideChoice = new WebComboBox(side);
                if (customSpreadRow.getSide().contains(BUY)) {
                    sideChoice.setStyleId(DefaultStyles.greencombobox);
                } else {
                    sideChoice.setStyleId(DefaultStyles.redcombobox);
                }
                sideChoice.setSelectedItem(customSpreadRow.getSide());

                if (customSpreadRow.getType() != null) {
                    sideChoice.setSelectedItem(customSpreadRow.getSide());
                }
                sideChoice.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        legRec.setSide(sideChoice.getSelectedItem().toString());
                        // The rebuild recolours every control in this leg for the new side.
                        buildCenter();
                    }
                });

                c.gridx = 8;
                c.gridy = row;
                center.add(sideChoice, c);

            }
            // The icon is loaded from the current theme's folder: cancel for a filled slot, add
            // for an empty one.
            ImageIcon icon = null;
            if (customSpreadRow != null){
                icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
            } else {
                icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
            }

            removeButton.setStyleId(DefaultStyles.header_panelbutton);
            removeButton.setIcon(icon);
            // -1 marks an empty slot; any other command is the leg's index in spreadRows.
            if (i <spreadRows.size()){
                removeButton.setActionCommand(String.valueOf(i));
            } else {
                removeButton.setActionCommand("-1");
            }
            removeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int i = Integer.valueOf(e.getActionCommand());
                    CustomSpreadRow rec = null;
                    if (i  == -1){
                        if (rec == null){
                            // A new leg starts with quantity 1, expiration 0, strike value 1,
                            // CALL, BUY and STRIKES.
                            rec = new CustomSpreadRow(1, 0, 1, CALL, BUY, STRIKES);
                        }
                        spreadRows.add(rec);
                    } else {
                        // Removal shifts later legs up. For example, removing index 1 from [A, B,
                        // C] leaves [A, C], and the rebuild gives C slot 1 and a matching command.
                        rec = spreadRows.remove(i);
                    }
                    buildCenter();
                }
            });

            // The button sits in column 12. Columns 9 to 11 hold nothing, and GridBagLayout gives
            // empty columns no width.
            c.insets = new Insets(1, 8, 1, 10);
            c.gridx = 12;
            c.gridy = row;
            center.add(removeButton, c);
            row++;
        }
        // Components were swapped after the panel may already be showing, so layout and painting
        // must be redone.
        center.revalidate();
        center.repaint();
    }

    /**
     * Builds the name row; the spreadName field it creates is what setSpreadName and getSpreadName
     * use.
     */
    public WebPanel createHeader(){
        WebPanel header = ComponentFactory.getWebPanel();
        header.setLayout(new HorizontalFlowLayout());

        WebLabel nameLabel = ComponentFactory.getTHLabel("Name");
        header.add(nameLabel);
        header.add(Box.createHorizontalStrut(15));
        spreadName = new WebTextField(25);
        spreadName.setInputPrompt("Spread Name");
        header.add(spreadName);

        return header;
    }

    public void setSpreadName(String name){
        if (spreadName != null){
            spreadName.setText(name);
        }
    }

    /**
     * Returns an empty string when the field is null, not null itself.
     */
    public String getSpreadName(){
        if (spreadName != null){
            return spreadName.getText();
        }
        return "";
    }

    /**
     * Returns the live list, not a copy, so edits made in the grid show through it.
     */
    public List<CustomSpreadRow> getSpreadRows(){
        return spreadRows;
    }

    /**
     * Keeps the caller's list by reference and doesn't redraw; call buildCenter afterwards to
     * display the new legs.
     */
    public void setSpreadRows(List<CustomSpreadRow> rows){
        spreadRows = rows;
    }

    public CustomSpreadModel getCustomSpreadModel() { return customSpreadModel; }

    public void setCustomSpreadModel(CustomSpreadModel customSpreadModel) { this.customSpreadModel = customSpreadModel; }

    /**
     * Standalone launcher: it loads user settings and sets fonts, then installs the look and feel
     * before the panel is built, since construction sets style ids on every component.
     */
    public static void main(String[] args){
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font( "Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);

        ComponentFactory.createFrame("Spread Editor",new SpreadEditorPanel());

    }

    /**
     * Exposes the superclass's UI delegate under a separate name.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
