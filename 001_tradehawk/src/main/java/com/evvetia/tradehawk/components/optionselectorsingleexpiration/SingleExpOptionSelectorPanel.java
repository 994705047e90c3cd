/*
 * Shows one expiration of an option series at a time in a single scrolling table, with a top bar
 * holding an optional symbol field, a display-mode combo, a root combo and an expiration combo.
 * Data arrives through loadData, either fetched in a background worker or handed in ready-made. On
 * the event dispatch thread it fills the root combo, fills the expiration combo for the first
 * root, then loads the first expiration. loadExpiration looks the expiration up by an
 * "expiration|root" key, builds a fresh model and table, swaps the table into the shared scroll
 * pane and scrolls to the at-the-money row. Combo listeners are detached while items are replaced
 * and reattached afterwards, so the bulk edits do not each trigger a load.
 */
package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.plaf.ComponentUI;

public class SingleExpOptionSelectorPanel extends WebPanel {
	private WebScrollPane sp;
	private OptionSeries optionSeries;
	private OSM osm;
	/**
	 * Holds the most recently built main table; each call to loadExpiration(OptionExpiration)
	 * reassigns it.
	 */
	private OST ost;
	/**
	 * Models and tables are added in pairs, so index 0 of each list belongs to the same
	 * expiration; all four lists are cleared on every expiration load.
	 */
	private ArrayList<OSM> models = new ArrayList<OSM>();
	private ArrayList<OST> tables = new ArrayList<OST>();
	/**
	 * Filled only by loadExpirationHeader2; setColumnSizes resizes these alongside the main
	 * tables.
	 */
	private ArrayList<OSMH2> headerModels = new ArrayList<OSMH2>();
	private ArrayList<OSTH2> headerTables = new ArrayList<OSTH2>();
	private WebLabel symbolLabel;
	/**
	 * Lower-cased display choice; the default "mid" matches the initial "Mid" combo selection and
	 * is applied to each newly built table.
	 */
	private String columnMode = "mid";
	/**
	 * Passed to every model's setData when an expiration is loaded.
	 */
	private String parentKey;
	/**
	 * When true, the top bar also gets a symbol entry field; read once while the constructor
	 * builds the top panel.
	 */
	private boolean isSelectUnderlying = false;
	
	private WebComboBox displaySelection;
	private WebComboBox expirationSelection;
	private WebComboBox rootSelection;

	/**
	 * Fires when the user picks an expiration and rebuilds the table for it under the currently
	 * selected root.
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
			String expiration = (String) expirationSelection.getSelectedItem();
			loadExpiration(expiration);
		}
	};
	
	/**
	 * On a root change, replaces the expiration items with those of the new root and loads the
	 * first one. The expiration listener is removed first so removeAllItems and each addItem do
	 * not trigger a load per change.
	 */
	ActionListener rootActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
			expirationSelection.removeActionListener(actionListener);
			expirationSelection.removeAllItems();
			// The selected root object itself is the lookup key into the per-root expiration
			// lists.
			ArrayList<String> expStrArray = optionSeries.getExpirationsForRoot().get(rootSelection.getSelectedItem()); 
			
			for(String s: expStrArray) {
				OptionExpiration exp = optionSeries.getExpirationsMap().get(s + "|" + rootSelection.getSelectedItem());
				expirationSelection.addItem(s);
			}
			
			expirationSelection.addActionListener(actionListener);
			loadExpiration((String) expirationSelection.getItemAt(0));		
		}
	};
	
	/**
	 * Standalone entry point: loads user settings, sets 12 pt Verdana for controls and labels,
	 * installs the skin, then shows a panel without the symbol field loaded for a fixed symbol.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0F);
		WebLookAndFeel.install(DefaultSkin.class);		
		SingleExpOptionSelectorPanel os = new SingleExpOptionSelectorPanel("", false);
		os.loadData("AMZN");
		ComponentFactory.createFrame("os", os);
	}
	
	/**
	 * The top panel must be built here before any loadData call, because the data callbacks use
	 * the combos and label it creates. The one scroll pane made here is reused for every
	 * expiration, and each wheel step moves it 30 pixels.
	 */
	public SingleExpOptionSelectorPanel(String parentKey, boolean isSelectUnderlying) {
		this.isSelectUnderlying = isSelectUnderlying;
		this.parentKey = parentKey;
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		sp.setBorder(BorderFactory.createEmptyBorder());
		add(createTopPanel(), BorderLayout.NORTH);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.getVerticalScrollBar().setUnitIncrement(30);
		add(sp, BorderLayout.CENTER);
	}
	
	/**
	 * Pushes one size to every main table and every header table currently registered.
	 */
	public void setColumnSizes(int size) {
		for(OST t: tables) {
			t.setTheSize(size);
		}
		
		for(OSTH2 t: headerTables) {
			t.setTheSize(size);
		}
	}
	
	/**
	 * Clearing the lists first leaves the new table at index 0, which the deferred scroll below
	 * relies on. The key joins expiration and root, so expiration "E1" under root "ABC" is looked
	 * up as "E1|ABC".
	 */
	public void loadExpiration(String exiration) {
		tables.clear();
		models.clear();
		headerModels.clear();
		headerTables.clear();
		OptionExpiration exp = optionSeries.getExpirationsMap().get(exiration + "|" + rootSelection.getSelectedItem());
		loadExpiration(exp);
		// The scroll runs on the event dispatch thread; the size check skips it if no table is
		// registered.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                if (tables.size() > 0)
                    scrollToAtm(tables.get(0), models.get(0));                
            }
        });		
	}
	
	/**
	 * Re-fetches snapshot and greek data off the calling thread, then tells each registered model
	 * its data changed so the tables repaint with the new values.
	 */
	public void refresh() {
		new Thread() {
			public void run() {
				optionSeries.initWithSnapshot();		
				optionSeries.initWithGreeks();
				for(OSM m: models) {
					m.fireTableDataChanged();
				}
			}
		}.start();
	}
	
	/**
	 * Fetches and initializes the series on a SwingWorker's background thread; done() then
	 * rebuilds the combos on the event dispatch thread.
	 */
	public void loadData(final String symbol) {
		try {
			class Worker extends SwingWorker<Void, Void> {
				@Override
				protected Void doInBackground() throws Exception {
					optionSeries = Util.loadOptionSeriesNotNormalized(symbol);		
					optionSeries.initWithSnapshot();		
					optionSeries.initWithGreeks();
					return null;
				}

				@Override
				protected void done() {
					// get() rethrows any failure from doInBackground; returning early leaves the
					// combos and table showing the previous data.
					try {
						get();
					} catch (Exception e) {
						Util.handleException(e);
						return;
					}
					// Both listeners are detached because setModel, setSelectedIndex and the
					// addItem calls would otherwise fire root and expiration loads partway through
					// the rebuild.
					expirationSelection.removeActionListener(actionListener);
					rootSelection.removeActionListener(rootActionListener);
					rootSelection.setModel(new DefaultComboBoxModel(optionSeries.getRoots().toArray()));
					expirationSelection.removeAllItems();
					
					rootSelection.setSelectedIndex(0);
					symbolLabel.setText((String) rootSelection.getSelectedItem());
					ArrayList<String> expStrArray = optionSeries.getExpirationsForRoot().get(rootSelection.getSelectedItem());
					
					for(String s: expStrArray) {
						OptionExpiration exp = optionSeries.getExpirationsMap().get(s + "|" + rootSelection.getSelectedItem());
						expirationSelection.addItem(s);
					}
					
					expirationSelection.addActionListener(actionListener);
					rootSelection.addActionListener(rootActionListener);
					loadExpiration((String) expirationSelection.getItemAt(0));
					super.done();
				}
			}		
			new Worker().execute();			
		}catch (Exception e) {
			Util.handleException(e);
		}		
	}
	
	/**
	 * Same combo rebuild as the worker's done(), but for a series supplied by the caller, so
	 * nothing is fetched; the series field is set at once and the UI work is handed to the event
	 * dispatch thread.
	 */
	public void loadData(final OptionSeries series, final String symbol) {
		try {
			this.optionSeries = series;
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					expirationSelection.removeActionListener(actionListener);
					rootSelection.removeActionListener(rootActionListener);
					rootSelection.setModel(new DefaultComboBoxModel(optionSeries.getRoots().toArray()));
					expirationSelection.removeAllItems();
					
					rootSelection.setSelectedIndex(0);
					symbolLabel.setText((String) rootSelection.getSelectedItem());
					ArrayList<String> expStrArray = optionSeries.getExpirationsForRoot().get(rootSelection.getSelectedItem());
					
					for(String s: expStrArray) {
						OptionExpiration exp = optionSeries.getExpirationsMap().get(s + "|" + rootSelection.getSelectedItem());
						expirationSelection.addItem(s);
					}
					
					expirationSelection.addActionListener(actionListener);
					rootSelection.addActionListener(rootActionListener);
					loadExpiration((String) expirationSelection.getItemAt(0));
			});		
		}catch (Exception e) {
			Util.handleException(e);
		}		
	}	

	/**
	 * Builds the top bar: separators around a horizontal row of the label, display combo, root
	 * combo and expiration combo, with the symbol field in front when isSelectUnderlying is set.
	 */
	private WebPanel createTopPanel() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout(true,true));

    	WebPanel p = ComponentFactory.getWebPanel();
    	p.setLayout(new HorizontalFlowLayout());

		final WebTextField symbolField = new WebTextField();
		symbolField.setInputPrompt("Symbol");
		symbolField.setColumns(6);
		symbolField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Input is trimmed and upper-cased before loading, so " amzn " loads "AMZN"; the
            	// field is then cleared.
            	loadData(symbolField.getText().trim().toUpperCase());
            	symbolField.clear();
            }
		}); 

		// Inside this method this local listener shadows the field of the same name; it is the one
		// attached to the display combo.
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Lower-cases the choice, so "iVol" becomes "ivol", then sets it on every table
				// and fires a data change on every model so cells redraw in the new mode.
				columnMode = ((String)displaySelection.getSelectedItem()).toLowerCase();
				for(OST ost: tables) {
					ost.setColumnMode(columnMode);
				}
				for(OSM m: models) {
					m.fireTableDataChanged();
				}
			}
		}; 

		displaySelection = new WebComboBox();
		displaySelection.addItem("Mid");
		displaySelection.addItem("Trade");
		displaySelection.addItem("Bid");
		displaySelection.addItem("Ask");
		displaySelection.addItem("Delta");
		displaySelection.addItem("iVol");
		displaySelection.addItem("Gamma");
		displaySelection.addItem("Vega");
		displaySelection.addItem("Theta");
		displaySelection.addItem("Rho");	
		// The initial selection is made before the listener is attached, so it fires no event.
		displaySelection.setSelectedItem("Mid");
		displaySelection.addActionListener(actionListener);
		expirationSelection = new WebComboBox();
		rootSelection = new WebComboBox();
		// Attached here at creation; loadData detaches and reattaches it around its bulk updates.
		rootSelection.addActionListener(rootActionListener);
		
    	symbolLabel = ComponentFactory.getTHLabel("");
    	if(isSelectUnderlying) {
    		p.add(symbolField, 
    				Box.createHorizontalStrut(5),
    				symbolLabel,
    				Box.createHorizontalStrut(5),
    				Box.createHorizontalStrut(10),
    				ComponentFactory.getValueLabel("Display"),
    				Box.createHorizontalStrut(5),
    				displaySelection,
    				Box.createHorizontalStrut(10),
    				ComponentFactory.getValueLabel("Expiration"),
    				Box.createHorizontalStrut(5),
    				rootSelection,
    				expirationSelection);
    	}else {
    		p.add(symbolLabel,
    				Box.createHorizontalStrut(5),
    				Box.createHorizontalStrut(10),
    				ComponentFactory.getValueLabel("Display"),
    				Box.createHorizontalStrut(5),
    				displaySelection,
    				Box.createHorizontalStrut(10),
    				ComponentFactory.getValueLabel("Expiration"),
    				Box.createHorizontalStrut(5),
    				rootSelection,
    				expirationSelection);
    	}
    	
		content.add(new JSeparator(),
				Box.createVerticalStrut(5),
				p,
				Box.createVerticalStrut(5),
				Box.createVerticalStrut(5),
				new JSeparator());

		return content;
	}

	/**
	 * Builds a header table in a scroll pane with both scrollbars off, sized to the table's full
	 * preferred size. Unlike loadExpirationHeader, it registers the model and table so
	 * setColumnSizes can reach them.
	 */
	private WebPanel loadExpirationHeader2(OptionExpiration exp) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.gray));
	
		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout(new VerticalFlowLayout(true,true));
		pp.setBorder(BorderFactory.createEmptyBorder());
		
		OSMH2 osm = new OSMH2();
		OSTH2 ost = new OSTH2(osm);
		headerModels.add(osm);
		headerTables.add(ost);
		ost.setBorder(BorderFactory.createEmptyBorder());
		ost.setStyleId(DefaultStyles.thtable);
		ost.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		ost.getTableHeader().setBorder(BorderFactory.createEmptyBorder());
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane, ost);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		sp.setBorder(BorderFactory.createEmptyBorder());
		pp.add(sp);
		
		osm.setData(exp);
		ost.resizeColumns();
		ost.setPreferredScrollableViewportSize(ost.getPreferredSize());

		p.add(pp, BorderLayout.CENTER);

		// forward wheel events so the enclosing scroll pane scrolls
		sp.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				sp.getParent().dispatchEvent(e);
			}
		}); 		
		return p;
	}
	
	/**
	 * Same construction as loadExpirationHeader2, except the model and table are not added to any
	 * list, so setColumnSizes never resizes them.
	 */
	private WebPanel loadExpirationHeader(OptionExpiration exp) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.gray));
	
		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout(new VerticalFlowLayout(true,true));
		pp.setBorder(BorderFactory.createEmptyBorder());
		
		OSMH osm = new OSMH();
		OSTH ost = new OSTH(osm);
		ost.setBorder(BorderFactory.createEmptyBorder());
		ost.setStyleId(DefaultStyles.thtable);
		ost.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		ost.getTableHeader().setBorder(BorderFactory.createEmptyBorder());
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane, ost);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		sp.setBorder(BorderFactory.createEmptyBorder());
		pp.add(sp);
		
		osm.setData(exp);
		ost.resizeColumns();
		ost.setPreferredScrollableViewportSize(ost.getPreferredSize());

		p.add(pp, BorderLayout.CENTER);

		// forward wheel events so the enclosing scroll pane scrolls
		sp.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				sp.getParent().dispatchEvent(e);
			}
		}); 		
		return p;
	}	
	
	/**
	 * Builds a new model and table, applies the current column mode and registers the pair. The
	 * table becomes the view of the shared scroll pane, replacing the previous one. The returned
	 * bordered panel holds neither the table nor anything else.
	 */
	private WebPanel loadExpiration(OptionExpiration exp) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.gray));
	
		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout(new BorderLayout());
		pp.setBorder(BorderFactory.createEmptyBorder());
		
		OSM osm = new OSM();
		ost = new OST(osm);
		ost.setColumnMode(columnMode);
		ost.setStyleId(DefaultStyles.thtable);
		ost.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		ost.setBorder(BorderFactory.createEmptyBorder());
		
		tables.add(ost);
		models.add(osm);
		
		sp.setViewportView(ost);

		// Data is set after the table is in place, and columns are sized only once the model has
		// its rows.
		osm.setData(exp, parentKey);
		ost.resizeColumns();
		return p;
	}
	
	// centers the at-the-money row in the viewport
	public void scrollToAtm(OST ost, OSM osm) {
		// Half the visible height is subtracted so the row lands mid-view, and the +30 leaves it
		// 30 px above center. With a 400 px viewport and the row at y=1000 the view starts at
		// 1000-200+30=830, so the row shows 170 px from the top.
		int inc = sp.getViewport().getViewRect().height / 2;
		sp.getViewport().setViewPosition(new Point(0, ost.getCellRect(osm.findATMrow(), 0, true).y-inc+30));
	}
	
	/**
	 * Needs at least one loaded expiration; with empty lists get(0) throws.
	 */
	public void scrollToAtm() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                scrollToAtm(tables.get(0), models.get(0));                
            }
        });		
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}
	
	/**
	 * Returns the UI delegate from the superclass getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
