/*
 * Builds a Swing panel that shows an option series as side-by-side columns, one per expiration, in
 * three stacked rows: two header rows and a data row. `loadData` fetches and prepares the series
 * for a symbol and rebuilds all three rows. It keeps the data tables and models, and the
 * second-row header tables and models, in lists, so a column mode picked with the top panel's
 * toggle buttons can be pushed to each of them. After a load, the view is scrolled vertically to
 * the first expiration's at-the-money row on the event dispatch thread.
 */
package com.evvetia.tradehawk.whatif.optionselector;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.OSTH;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.OSTH2;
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
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.ComponentUI;

public class OptionSelectorPanel extends WebPanel {

	/**
	 * `sp` scrolls the data row; `headerSp` and `headerSp2` show no scrollbars and share `sp`'s
	 * horizontal model, so they move only when the data row does.
	 */
	private WebScrollPane sp, headerSp, headerSp2;
	private OptionSeries optionSeries;
	private OSM osm;
	private OST ost;
	private WebPanel content, header, header2, mainPanel, topPanel;
	/**
	 * These four lists are cleared at the start of each `loadData` and refilled per expiration;
	 * `tables` and `models` are appended together, so index i in both belongs to the same
	 * expiration.
	 */
	private ArrayList<OSM> models = new ArrayList<OSM>();
	private ArrayList<OST> tables = new ArrayList<OST>();
	private ArrayList<OSMH2> headerModels = new ArrayList<OSMH2>();
	private ArrayList<OSTH2> headerTables = new ArrayList<OSTH2>();
	private WebLabel symbolLabel;
	/**
	 * Starts as "mid" to match the preselected Mid button, and is kept across loads, so a newly
	 * loaded symbol opens in the last chosen mode.
	 */
	private String columnMode = "mid";
	/**
	 * Passed to every data model's `setData` along with its expiration.
	 */
	private String parentKey;
	/**
	 * Read by `createTopPanel` to decide whether a symbol entry field is shown.
	 */
	private boolean isSelectUnderlying = false;

	/**
	 * Test application
	 */
	public static void main( String[] args ) {
		// Settings are loaded and the look and feel installed before any component is created, so
		// the panel below is built with these fonts and skin.
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font( "Verdana", Font.PLAIN, 12 );
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont
				.deriveFont( 12f );
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont
				.deriveFont( 12f );
		WebLookAndFeel.install( DefaultSkin.class );
		OptionSelectorPanel os = new OptionSelectorPanel( "", false );
		os.loadData( "IBM" );
		ComponentFactory.createFrame( "os", os );
	}

	public OptionSelectorPanel( String parentKey, boolean isSelectUnderlying ) {
		// Must be assigned before `createTopPanel` runs further down, because that method reads
		// it.
		this.isSelectUnderlying = isSelectUnderlying;
		this.parentKey = parentKey;
		setStyleId( DefaultStyles.headerpanel );
		setLayout( new BorderLayout() );

		// Initialize content and header panels
		content = ComponentFactory.getWebPanel();
		content.setLayout( new HorizontalFlowLayout( 2 ) );
		content.setBorder( BorderFactory.createEmptyBorder() );

		header = ComponentFactory.getWebPanel();
		header.setLayout( new HorizontalFlowLayout( 2 ) );
		header.setBorder( BorderFactory.createEmptyBorder() );

		header2 = ComponentFactory.getWebPanel();
		header2.setLayout( new HorizontalFlowLayout( 2 ) );
		header2.setBorder( BorderFactory.createEmptyBorder() );

		mainPanel = ComponentFactory.getWebPanel();
		mainPanel.setLayout( new VerticalFlowLayout( true, true ) );
		mainPanel.setPreferredSize( 400, 450 );

		// Initialize data panel scrollPane
		sp = new WebScrollPane( DefaultStyles.th_scrollpane, content );
		// `createTopPanel` also creates `symbolLabel`, which `loadData` writes to, so `loadData`
		// only works once construction has finished.
		add( createTopPanel(), BorderLayout.NORTH );

		headerSp = new WebScrollPane( DefaultStyles.th_scrollpane, header );
		headerSp
				.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		headerSp
				.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		headerSp.setBorder( BorderFactory.createEmptyBorder() );

		headerSp2 = new WebScrollPane( DefaultStyles.th_scrollpane, header2 );
		headerSp2
				.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		headerSp2
				.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		headerSp2.setBorder( BorderFactory.createEmptyBorder() );

		// One wheel notch or arrow click moves the data row 30 pixels in either direction.
		sp.getVerticalScrollBar().setUnitIncrement( 30 );
		sp.getHorizontalScrollBar().setUnitIncrement( 30 );

		// Header scroll panes follow the content's horizontal scrolling
		BoundedRangeModel model = sp.getHorizontalScrollBar().getModel();
		headerSp.getHorizontalScrollBar().setModel( model );
		headerSp2.getHorizontalScrollBar().setModel( model );

		// Added top to bottom: first header row, second header row, then the scrollable data row.
		mainPanel.add( headerSp, headerSp2, sp );
		add( mainPanel );
	}

	public void loadData( String symbol ) {
		optionSeries = Util.loadOptionSeries( symbol );
		optionSeries.initWithSnapshot();
		optionSeries.initWithGreeks();
		optionSeries.normalizeOptionsSeries();
		// Without clearing, tables from a previous symbol would keep getting mode changes, and
		// `tables.get(0)` below would still point to the old series.
		tables.clear();
		models.clear();
		headerModels.clear();
		headerTables.clear();
		content.removeAll();
		header.removeAll();
		header2.removeAll();
		// Each loop walks the expirations in the same order, so the k-th panel in each of the
		// three rows belongs to the same expiration.
		for ( OptionExpiration exp : optionSeries.getExpirations() ) {
			content.add( loadExpiration( exp ) );
		}
		for ( OptionExpiration exp : optionSeries.getExpirations() ) {
			header.add( loadExpirationHeader( exp ) );
		}
		for ( OptionExpiration exp : optionSeries.getExpirations() ) {
			header2.add( loadExpirationHeader2( exp ) );
		}

		// Each data table's viewport is sized to its full preferred size, so its own scroll pane
		// never needs to scroll and all scrolling happens in `sp`; the stored mode is then
		// applied.
		for ( int i = 0; i < tables.size(); i++ ) {
			tables.get( i ).setPreferredScrollableViewportSize(
					tables.get( i ).getPreferredSize() );
			tables.get( i ).setColumnMode( columnMode );
		}

		// Columns are updated before `resizeColumns` is called, so the widths are computed for the
		// current mode's columns.
		for ( OSMH2 m : headerModels ) {
			m.updateColumns( columnMode );
		}

		for ( OSTH2 ost : headerTables ) {
			ost.resizeColumns();
		}

		symbolLabel.setText( symbol );

		CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() {
			@Override
			public void run() {
				// The check matters for a series with no expirations, where both lists are empty
				// and `get(0)` would throw; only the first column is used because all data tables
				// share one vertical scroll position.
				if ( !tables.isEmpty() && !models.isEmpty() ) {
					scrollToAtm( tables.get( 0 ), models.get( 0 ) );
				}
			}
		} );

	}

	/**
	 * The local `content` shadows the field of the same name, so this panel is separate from the
	 * data row.
	 */
	private WebPanel createTopPanel() {
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout( new VerticalFlowLayout() );

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout( new HorizontalFlowLayout() );

		final WebTextField symbolField = new WebTextField();
		symbolField.setInputPrompt( "Symbol" );
		symbolField.setColumns( 6 );
		symbolField.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				// Pressing Enter trims and uppercases the text, so " ibm " loads "IBM", and then
				// the field is emptied.
				loadData( symbolField.getText().trim().toUpperCase() );
				symbolField.clear();
			}
		} );

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout( new HorizontalFlowLayout() );

		// All twelve toggle buttons share this listener, and their action command becomes the new
		// mode. Second-row headers are updated and resized, data tables switch mode, and each data
		// model fires a full data change so its rows are redrawn.
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				columnMode = e.getActionCommand();

				for ( OSMH2 m : headerModels ) {
					m.updateColumns( columnMode );
				}

				for ( OSTH2 ost : headerTables ) {
					ost.resizeColumns();
				}

				for ( OST ost : tables ) {
					ost.setColumnMode( columnMode );
				}

				for ( OSM m : models ) {
					m.fireTableDataChanged();
				}
			}
		};

		WebToggleButton mid = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Mid", actionListener );
		// Preselected to agree with the initial value of `columnMode`.
		mid.setSelected( true );
		mid.setActionCommand( "mid" );
		WebToggleButton trade = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Trade", actionListener );
		trade.setActionCommand( "trade" );
		WebToggleButton bid = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Bid", actionListener );
		bid.setActionCommand( "bid" );
		WebToggleButton ask = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Ask", actionListener );
		ask.setActionCommand( "ask" );
		WebToggleButton delta = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Delta", actionListener );
		delta.setActionCommand( "delta" );
		WebToggleButton ivol = new WebToggleButton(
				DefaultStyles.header_togglebutton, "iVol", actionListener );
		ivol.setActionCommand( "ivol" );
		WebToggleButton gamma = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Gamma", actionListener );
		gamma.setActionCommand( "gamma" );
		WebToggleButton vega = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Vega", actionListener );
		vega.setActionCommand( "vega" );
		WebToggleButton theta = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Theta", actionListener );
		theta.setActionCommand( "theta" );
		WebToggleButton rho = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Rho", actionListener );
		rho.setActionCommand( "rho" );
		WebToggleButton vol = new WebToggleButton(
				DefaultStyles.header_togglebutton, "Volume", actionListener );
		vol.setActionCommand( "vol" );
		WebToggleButton oi = new WebToggleButton(
				DefaultStyles.header_togglebutton, "O/I", actionListener );
		oi.setActionCommand( "oi" );

		// The display order differs from the creation order: market buttons first, then iVol, then
		// the Greek buttons, with a 185-pixel strut at the end.
		GroupPane gp = new GroupPane( Box.createHorizontalStrut( 10 ),
				ComponentFactory.getSimpleLabel( "Market" ), Box.createHorizontalStrut( 5 ),
				mid, trade, bid, ask, vol, oi, Box.createHorizontalStrut( 5 ),
				ivol, Box.createHorizontalStrut( 5 ),
				ComponentFactory.getSimpleLabel( "Greeks" ), Box.createHorizontalStrut( 5 ),
				delta, gamma, vega, theta, rho,
				Box.createHorizontalStrut( 185 ) );

		// Created empty here; `loadData` sets its text to the loaded symbol.
		symbolLabel = ComponentFactory.getTHLabel( "" );

		if ( isSelectUnderlying ) {
			p.add( symbolField, Box.createHorizontalStrut( 5 ), symbolLabel,
					Box.createHorizontalStrut( 5 ), gp );
		} else {
			p.add( Box.createHorizontalStrut( 5 ), symbolLabel,
					Box.createHorizontalStrut( 5 ), gp );
		}
		content.add( p, Box.createVerticalStrut( 5 ), p1,
				Box.createVerticalStrut( 5 ) );

		return content;
	}

	/**
	 * Builds one expiration's cell in the second header row; the one-pixel gray right border
	 * separates it from the next expiration.
	 */
	private WebPanel loadExpirationHeader2( OptionExpiration exp ) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout( new BorderLayout() );
		p.setBorder( BorderFactory.createMatteBorder( 0, 0, 0, 1, Color.gray ) );

		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout( new VerticalFlowLayout( true, true ) );
		pp.setBorder( BorderFactory.createEmptyBorder() );

		OSMH2 osm = new OSMH2();

		final OSTH2 ost = new OSTH2( osm );
		// Registering these lets `loadData` and the mode buttons update this row's columns later.
		headerModels.add( osm );
		headerTables.add( ost );

		ost.setBorder( BorderFactory.createEmptyBorder() );
		ost.setStyleId( DefaultStyles.thtable );
		ost.getTableHeader().putClientProperty( "styleId",
				DefaultStyles.thtableheaderoptions );
		ost.getTableHeader().setBorder( BorderFactory.createEmptyBorder() );
		final WebScrollPane sp = new WebScrollPane(
				DefaultStyles.th_scrollpane, ost );
		sp.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		sp.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		sp.setBorder( BorderFactory.createEmptyBorder() );
		pp.add( sp );
		// Data is set before `resizeColumns` so the widths fit the loaded content, and the
		// viewport is then sized to the whole table so the inner pane never scrolls.
		osm.setData( exp );
		ost.resizeColumns();
		ost.setPreferredScrollableViewportSize( ost.getPreferredSize() );

		p.add( pp, BorderLayout.CENTER );

		// Pass wheel scrolling on to the enclosing container
		sp.addMouseWheelListener( new MouseWheelListener() {
			@Override
			public void mouseWheelMoved( MouseWheelEvent e ) {
				sp.getParent().dispatchEvent( e );
			}
		} );

		return p;
	}

	/**
	 * Builds one expiration's cell in the first header row. Unlike the second row, its model and
	 * table go into no list, so neither `loadData` nor the mode buttons change this row after it
	 * is built.
	 */
	private WebPanel loadExpirationHeader( OptionExpiration exp ) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout( new BorderLayout() );
		p.setBorder( BorderFactory.createMatteBorder( 0, 0, 0, 1, Color.gray ) );

		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout( new VerticalFlowLayout( true, true ) );
		pp.setBorder( BorderFactory.createEmptyBorder() );

		OSMH osm = new OSMH();

		final OSTH ost = new OSTH( osm );
		ost.setBorder( BorderFactory.createEmptyBorder() );
		ost.setStyleId( DefaultStyles.thtable );
		ost.getTableHeader().putClientProperty( "styleId",
				DefaultStyles.thtableheaderoptions );
		ost.getTableHeader().setBorder( BorderFactory.createEmptyBorder() );
		final WebScrollPane sp = new WebScrollPane(
				DefaultStyles.th_scrollpane, ost );
		sp.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		sp.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		sp.setBorder( BorderFactory.createEmptyBorder() );
		pp.add( sp );
		osm.setData( exp );
		ost.resizeColumns();
		ost.setPreferredScrollableViewportSize( ost.getPreferredSize() );

		p.add( pp, BorderLayout.CENTER );

		// The event goes to the scroll pane's parent panel, so a wheel turn over this header
		// reaches the enclosing containers.
		sp.addMouseWheelListener( new MouseWheelListener() {
			@Override
			public void mouseWheelMoved( MouseWheelEvent e ) {
				sp.getParent().dispatchEvent( e );
			}
		} );

		return p;
	}

	/**
	 * Builds one expiration's cell in the data row; `parentKey` is passed to its model together
	 * with the expiration.
	 */
	private WebPanel loadExpiration( OptionExpiration exp ) {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout( new BorderLayout() );
		p.setBorder( BorderFactory.createMatteBorder( 0, 0, 0, 1, Color.gray ) );

		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout( new VerticalFlowLayout( true, true ) );
		pp.setBorder( BorderFactory.createEmptyBorder() );

		OSM osm = new OSM();

		final OST ost = new OST( osm );
		ost.setStyleId( DefaultStyles.thtable );
		// The data table shows no header of its own; the two header rows above stand in its place.
		ost.setTableHeader( null );
		tables.add( ost );
		models.add( osm );
		final WebScrollPane sp = new WebScrollPane(
				DefaultStyles.th_scrollpane, ost );
		sp.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		sp.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		sp.setBorder( BorderFactory.createEmptyBorder() );
		pp.add( sp );
		// Same order as in the header builders: data first, then column sizing, then the viewport
		// sized to the full table.
		osm.setData( exp, parentKey );
		ost.resizeColumns();
		ost.setPreferredScrollableViewportSize( ost.getPreferredSize() );

		p.add( pp, BorderLayout.CENTER );

		// Forwards wheel turns to the parent panel, the same as in the header cells.
		sp.addMouseWheelListener( new MouseWheelListener() {
			@Override
			public void mouseWheelMoved( MouseWheelEvent e ) {
				sp.getParent().dispatchEvent( e );
			}
		} );

		return p;
	}

	/**
	 * Puts the row returned by `findATMrow` just above the middle of the viewport and resets
	 * horizontal scrolling to the left edge. For example, with a viewport 400 pixels high and the
	 * row at y = 1200, `inc` is 200 and the view moves to 1200 - 200 + 30 = 1030, which places the
	 * row 170 pixels below the top.
	 */
	public void scrollToAtm( OST ost, OSM osm ) {
		int inc = sp.getViewport().getViewRect().height / 2;
		sp.getViewport().setViewPosition(
				new Point( 0, ost.getCellRect( osm.findATMrow(), 0, true ).y
						- inc + 30 ) );
	}

	/**
	 * Returns this panel's UI delegate through the superclass `getUI`.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
