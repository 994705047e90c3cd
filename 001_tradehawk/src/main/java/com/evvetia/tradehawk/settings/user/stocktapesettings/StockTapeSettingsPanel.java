/*
 * Builds a Swing form for the stock tape settings and writes each edit straight into
 * Util.userSettings.stockTapeSettings, then posts a message on Util.messageDispacher so other code
 * can react. init puts the panel from getCenterPanel in the center, and that panel holds three
 * columns: tape options, display options and the symbol list. Each column builder first fills its
 * controls from the stored settings and only then attaches listeners, so loading the values posts
 * no messages. Symbol edits go through one DefaultListModel: orderList keeps it sorted, and
 * updateTapeSymbols replaces the stored symbol map from it after each change.
 */
package com.evvetia.tradehawk.settings.user.stocktapesettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.list.WebList;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class StockTapeSettingsPanel extends WebPanel
{
    /**
     * Standalone launcher. Settings must be loaded before the panel is built, because every
     * control reads its starting state from them, and the look and feel is installed before any
     * component is created.
     */
    public static void main(String[] args)
    {
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Settings", new StockTapeSettingsPanel());
    }

    public StockTapeSettingsPanel()
    {
        init();
    }

    private void init()
    {
        this.setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());

        // The north panel stays empty; all controls sit in the center.
        WebPanel top = new WebPanel(DefaultStyles.headerpanel);
        WebPanel center = new WebPanel(DefaultStyles.headerpanel);

        center.add(getCenterPanel());

        this.add(top, BorderLayout.NORTH);
        this.add(center, BorderLayout.CENTER);
    }

    private WebPanel getCenterPanel()
    {
        WebPanel sp = ComponentFactory.getWebPanel();
        sp.setLayout(new HorizontalFlowLayout(10, true));
        // Struts separate the three columns, and an empty panel is added after the last one.
        sp.add(Box.createVerticalStrut(50));
        sp.add(getTapeSettingsPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getDisplaySettingsPanel());
        sp.add(Box.createVerticalStrut(50));
        sp.add(getSymbolSelectionPanel());
        sp.add(ComponentFactory.getWebPanel());
        return sp;
    }    

    public ComponentUI getUI_2()
    {
        return super.getUI();
    }

    private WebPanel getTapeSettingsPanel()
    {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

        WebStyledLabel label = new WebStyledLabel("Tape", WebStyledLabel.CENTER);
        label.setStyleId(DefaultStyles.separator);
        p.add(label);

        // Checkboxes start from the stored flags; setSelected does not fire ActionEvents, so no
        // message is posted here.
        final JCheckBox displayTapeCheckBox = new JCheckBox("Display stock tape");
        displayTapeCheckBox.setSelected(Util.userSettings.stockTapeSettings.isDisplayTape());
        p.add(displayTapeCheckBox);

        final JCheckBox lock = new JCheckBox("Lock stock tape");
        lock.setSelected(Util.userSettings.stockTapeSettings.isLock());
        p.add(lock);

        WebStyledLabel speedLabel = ComponentFactory.getSeparator("Speed");
        p.add(speedLabel);
        // speedListener casts the spinner value to Integer, so the model built here must hold
        // Integer values.
        final WebSpinner speedSpinner = ComponentFactory.getIntSpinner(1, 1, 10, 1, 2);
        p.add(speedSpinner);
        // Set before the change listener is added below: a spinner fires a ChangeEvent on
        // setValue, so reversing the order would post a speed message while the panel is still
        // being built.
        speedSpinner.setValue(Util.userSettings.stockTapeSettings.getSpeed());

        // Each listener writes one setting and posts its own message type: lock posts
        // settings-changed, speed posts speed-changed, and the display checkbox posts show/hide.
        ActionListener lockListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Util.userSettings.stockTapeSettings.setLock(lock.isSelected());
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SETTINGS_CHANGED, null);
            }
        };

        ChangeListener speedListener = new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                Util.userSettings.stockTapeSettings.setSpeed((Integer)speedSpinner.getValue());
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SPEED_CHANGED, null);
            }
        };

        ActionListener showHideListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Util.userSettings.stockTapeSettings.setDisplayTape(displayTapeCheckBox.isSelected());
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SHOW_HIDE, null);
            }
        };

        lock.addActionListener(lockListener);
        speedSpinner.addChangeListener(speedListener);
        displayTapeCheckBox.addActionListener(showHideListener);

        return p;
    }

    private WebPanel getSymbolSelectionPanel()
    {
        WebPanel p = ComponentFactory.getWebPanel();

        p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

        WebStyledLabel label = new WebStyledLabel("Symbols", WebStyledLabel.CENTER);
        label.setStyleId(DefaultStyles.separator);
        p.add(label);

        // Grid: the field and Add button are on row 0; the list spans rows 1 to 4 in column 0, and
        // the two remove buttons take rows 1 and 2 in column 1.
        final WebPanel pane = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());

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
        c.gridx = 1;
        c.gridy = 0;
        pane.add(addButton, c);

        final DefaultListModel<String> model = new DefaultListModel<String>();

        // The list starts from the stored map's keys, in that map's iteration order, and is not
        // re-sorted here.
        for (String val : Util.userSettings.stockTapeSettings.getSymbols().keySet())
        {
            model.addElement(val);
        }

        final WebList symbolList = new WebList(model);
        symbolList.setVisibleRowCount(7);
        symbolList.setMinimumWidth(60);
        symbolList.setMinimumHeight(150);
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 4;
        c.insets = new Insets(0, 2, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(new WebScrollPane(DefaultStyles.th_scrollpane, symbolList), c);
        // The constraints object is reused, so the inset is reset here to keep the list's left
        // inset off the buttons placed next.
        c.insets = new Insets(0, 0, 0, 0);

        WebButton delButton = new WebButton("Remove Symbols");
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        pane.add(delButton, c);

        WebButton clearButton = new WebButton("Remove All");
        c.gridx = 1;
        c.gridy = 2;
        c.gridheight = 1;
        pane.add(clearButton, c);

        ActionListener addsymbolsListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The entry is trimmed and upper-cased; an empty entry or one already in the list
                // is ignored, so the visible list matches the TreeMap built in updateTapeSymbols.
                String symbol = symbolEntry.getText().trim().toUpperCase();
                // The field is cleared before the checks, so a blank or duplicate entry is
                // discarded too; for example " msft " becomes "MSFT".
                symbolEntry.setText("");
                if (symbol.isEmpty() || model.contains(symbol))
                {
                    return;
                }
                model.addElement(symbol);
                // Sort, then store: a model of [AAPL, MSFT] plus "IBM" becomes [AAPL, IBM, MSFT],
                // and the same three symbols are saved.
                orderList(model);
                updateTapeSymbols(model);
            }
        };

        // Pressing Enter in the field and clicking the button run the same listener.
        symbolEntry.addActionListener(addsymbolsListener);
        addButton.addActionListener(addsymbolsListener);

        ActionListener removesymbolsListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Each removal drops that row from the list's selection, so the loop ends once
                // every selected symbol is gone. With nothing selected the loop does nothing, but
                // the settings are still rewritten and the message is still posted.
                while (symbolList.getSelectedValue() != null)
                {
                    model.removeElement(symbolList.getSelectedValue());
                }

                updateTapeSymbols(model);
            }
        };

        delButton.addActionListener(removesymbolsListener);

        ActionListener clearSymbolsListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Leaves an empty symbol map in the settings.
                model.removeAllElements();
                updateTapeSymbols(model);
            }
        };

        clearButton.addActionListener(clearSymbolsListener);

        p.add(pane);

        return p;
    }

    /**
     * Copies the model into a new TreeMap that uses each symbol as both key and value, replaces
     * the stored map with it as a whole, and posts symbols-changed. Equal entries collapse into
     * one key.
     */
    private void updateTapeSymbols(DefaultListModel<String> model)
    {
        Collection<String> list = Collections.list(model.elements());
        Map<String, String> symbols = new TreeMap<String, String>();

        for (String s : list)
        {
            symbols.put(s, s);
        }

        Util.userSettings.stockTapeSettings.setSymbols(symbols);
        Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SYMBOLS_CHANGED, null);
    }

    /**
     * Collections.list returns an ArrayList, so the cast to List holds. The sort uses natural
     * String order, which is case-sensitive, but symbols added through the field are already
     * upper-cased. The model is cleared and refilled in the sorted order.
     */
    private void orderList(DefaultListModel<String> model)
    {
        Collection<String> list = Collections.list(model.elements());
        Collections.sort((List<String>) list);
        model.clear();

        for (Object o : list)
        {
            model.addElement((String) o);
        }
    }

    private WebPanel getDisplaySettingsPanel()
    {
        WebPanel p = ComponentFactory.getWebPanel();

        p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10, 15, true, false));

        WebStyledLabel label =  new WebStyledLabel("Display", WebStyledLabel.CENTER);
        label.setStyleId(DefaultStyles.separator);
        label.setFontStyle(true, false);
        p.add(label);

        final JCheckBox lastTradeCheckBox = new JCheckBox("Display last trade price");
        final JCheckBox dollarChangeCheckBox = new JCheckBox("Display change in dollars");
        final JCheckBox percentChangeCheckBox = new JCheckBox("Display change percent");
        final JCheckBox arrowCheckBox = new JCheckBox("Display up/down arrow");
        final JCheckBox chartCheckBox = new JCheckBox("Display mini chart");

        // All five flags are loaded before any listener is attached.
        lastTradeCheckBox.setSelected(Util.userSettings.stockTapeSettings.isDisplayLastTrade());
        dollarChangeCheckBox.setSelected(Util.userSettings.stockTapeSettings.isDisplayDollarChange());
        percentChangeCheckBox.setSelected(Util.userSettings.stockTapeSettings.isDisplayPercentChange());
        arrowCheckBox.setSelected(Util.userSettings.stockTapeSettings.isDisplayArrow());
        chartCheckBox.setSelected(Util.userSettings.stockTapeSettings.isDisplayChart());

        p.add(lastTradeCheckBox, dollarChangeCheckBox, percentChangeCheckBox, arrowCheckBox, chartCheckBox);

        // Clicking any of the first four checkboxes rewrites all five flags, chart included, from
        // the current checkbox states, then posts settings-changed.
        ActionListener displayListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Util.userSettings.stockTapeSettings.setDisplayLastTrade(lastTradeCheckBox.isSelected());
                Util.userSettings.stockTapeSettings.setDisplayDollarChange(dollarChangeCheckBox.isSelected());
                Util.userSettings.stockTapeSettings.setDisplayPercentChange(percentChangeCheckBox.isSelected());
                Util.userSettings.stockTapeSettings.setDisplayArrow(arrowCheckBox.isSelected());
                Util.userSettings.stockTapeSettings.setDisplayChart(chartCheckBox.isSelected());
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_SETTINGS_CHANGED, null);
            }
        };

        // The chart checkbox has only this listener, so toggling it writes just the chart flag and
        // posts chart-option-changed rather than settings-changed.
        ActionListener chartListener = new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                Util.userSettings.stockTapeSettings.setDisplayChart(chartCheckBox.isSelected());
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STOCK_TAPE_CHART_OPTION_CHANGED, null);
            }
        };

        lastTradeCheckBox.addActionListener(displayListener);
        dollarChangeCheckBox.addActionListener(displayListener);
        percentChangeCheckBox.addActionListener(displayListener);
        arrowCheckBox.addActionListener(displayListener);
        chartCheckBox.addActionListener(chartListener);

        return p;
    }
}
