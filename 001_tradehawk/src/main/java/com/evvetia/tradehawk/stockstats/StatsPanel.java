/*
 * Builds a tabbed Swing panel for one ticker at a time. The first tab shows gauges for equity
 * prices, option activity, implied volatility and historical volatility, and six other tabs
 * receive the same loaded data. Pressing Enter in the header field starts a worker thread that
 * runs loadData, which fetches quotes, the option chain, ORATs rows and daily history, computes
 * greeks, and hands the gauge redraws to the event dispatch thread. The data lives in shared
 * fields (oratsList and the seven hvol objects), and the toggle choices live in isEarnings,
 * isRank, isPercentile and hvolMode. The toggle handlers and loadData redraw through showOratsData
 * and showHvolData, which read both the data fields and the flags, so a symbol must be loaded
 * before any toggle redraws.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.meters.MeterChart;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsObj;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.Day;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

/**
 * Keeps every gauge, toggle flag and loaded data set in instance fields, so the show methods can
 * refresh gauges built once in init. Each new symbol changes only the gauges' contents; the
 * components themselves are reused.
 */
public class StatsPanel extends WebPanel{

	/**
	 * Implied-volatility gauges, one per tenor, filled from the latest ORATs row. Each reads the
	 * plain column or the earnings-adjusted column depending on isEarnings, and shows it as a raw
	 * value, a rank or a percentile.
	 */
	MeterChart oratsChart10d;
	MeterChart oratsChart20d;
	MeterChart oratsChart30d;
	MeterChart oratsChart60d;
	MeterChart oratsChart90d;
	MeterChart oratsChart6m;
	MeterChart oratsChart1y;

	/**
	 * Historical-volatility gauges for windows of 10, 20, 30, 60, 90, 180 and 365 days, paired in
	 * order with hvol10 through hvol365. Which series of each object they display is chosen by
	 * hvolMode.
	 */
	MeterChart hvolChart10d;
	MeterChart hvolChart20d;
	MeterChart hvolChart30d;
	MeterChart hvolChart60d;
	MeterChart hvolChart90d;
	MeterChart hvolChart6m;
	MeterChart hvolChart1y;

	/**
	 * Equity gauges. high places the last price between today's low and high, high52 places it
	 * between the 52-week low and high, and volume shows today's volume as a percentage of the
	 * average.
	 */
	MeterChart high;
	MeterChart high52;
	MeterChart volume;

	/**
	 * Option activity gauges. Their values are sums over every contract, produced by the getCall,
	 * getPut and getTotal helpers near the end of the class.
	 */
	MeterChart callVolume;
	MeterChart putVolume;
	MeterChart callOI;
	MeterChart putOI;

	/**
	 * Call/put split gauges. updateCallPutPctChart receives the call sum, the put sum and the
	 * total for volume and for open interest.
	 */
	MeterChart cpVolPct;
	MeterChart cpOiPct;

	/**
	 * ORATs history rows for the loaded symbol, null until the first load. The last element is the
	 * row every IV view treats as current and compares with the others. The list is assigned on
	 * the event dispatch thread, which is also where the toggle handlers read it.
	 */
	List<ORATsModel> oratsList;
	/**
	 * When true, the IV views read the earnings-adjusted columns, selected by codes 11 to 77. When
	 * false they read the plain columns, selected by codes 1 to 7. Kept as a field so later loads
	 * and rank or percentile redraws use the same columns as the last toggle.
	 */
	boolean isEarnings = false;
	/**
	 * Historical-volatility results for the 10 to 365 day windows. Each object holds the
	 * intraday_vol, overnight_vol, close_to_close_vol, rogers_vol and yang_vol lists that hvolMode
	 * chooses between. All seven are replaced together at the end of loadData.
	 */
	VolatilityMethodsObj hvol10;
	VolatilityMethodsObj hvol20;
	VolatilityMethodsObj hvol30;
	VolatilityMethodsObj hvol60;
	VolatilityMethodsObj hvol90;
	VolatilityMethodsObj hvol180;
	VolatilityMethodsObj hvol365;
	/**
	 * Selects the historical series: 0 intraday_vol, 1 overnight_vol, 2 close_to_close_vol, 3
	 * rogers_vol, 4 yang_vol. The five HVol toggle handlers are the only writers, and each sets
	 * one of these five codes.
	 */
	int hvolMode = 0;

	/**
	 * isRank and isPercentile are never both true, because every IV toggle handler assigns both of
	 * them. When both are false, the gauges show raw values with data-derived bounds.
	 */
	boolean isRank = false;
	boolean isPercentile = false;

	/**
	 * Header labels for the symbol and the quote description. They are created in getInfoPanel
	 * during init and written on the event dispatch thread by loadData.
	 */
	WebLabel equityLabel;
	WebLabel descriptionLabel;
	/**
	 * Latest quote record for the loaded symbol. showStockData and loadData read only the first
	 * quote in it.
	 */
	OEvvetiaQuotes_Rec eqtRec;

	OptionSeries oc;

	/**
	 * Analysis panels shown as tabs. Each is created once in init, and loadData pushes each
	 * symbol's data into the same instances.
	 */
	VolCurve volCurve;

	ImpliedDensityPanel pdf;

	DealerPanel mmInfo;
	TermStructurePanel term;
	RegressionsPanel reg;
	InterpolatedVolCurve3D surface;

	/**
	 * Runs the panel alone in a frame. Settings are loaded and the global fonts assigned before
	 * the look and feel is installed. Util.isPaperTrading is set before the panel is constructed.
	 */
	public static void main(String[] args) {

		
		Util.userSettings.loadSettings();

		WebLookAndFeel.globalControlFont =  new Font("Verdana", Font.PLAIN, 12);  
		// Both fonts end up as 12-point plain Verdana, since deriving at 12.0 from a 12-point font
		// keeps the size.
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);

		WebLookAndFeel.install (DefaultSkin.class);

		Util.isPaperTrading = true;

		ComponentFactory.createFrame("Chart", new StatsPanel());

	}

	public StatsPanel()
	{
		// The constructor only builds components; no data is loaded until a symbol is entered in
		// the header field.
		init();
	}

	// initializes the gui
		private void init()
		{

			// The outer panel holds one content panel. Its north holds the symbol header and its
			// center holds the tab pane.
			setLayout(new BorderLayout());

			
			WebPanel content = ComponentFactory.getWebPanel();
			content.setLayout(new BorderLayout());

			// The panels are created here and stored in fields before being added as tabs, so
			// loadData can reach them later without going through the tab pane.
			volCurve = new VolCurve();
			surface = new InterpolatedVolCurve3D();
			mmInfo = new DealerPanel();
			pdf = new ImpliedDensityPanel();
			reg = new RegressionsPanel();
			term = new TermStructurePanel();

			final WebTabbedPane pane = new WebTabbedPane();
			pane.add("Stats", statsPanel());
			pane.add("Volatility Curve", volCurve);
			pane.add("Volatility Curve 3D", surface);
			pane.add("Dealer Exposure", mmInfo);
			pane.add("Implied Distribution", pdf);
			pane.add("Regression Lab", reg);
			pane.add("Term Structure", term);

			// Records a usage event named after the newly selected tab. The indexes follow the
			// order of the add calls above, 0 Stats through 6 Term Structure, so reordering those
			// calls needs the same change here. An index outside 0 to 6 records nothing.
			pane.addChangeListener(new ChangeListener(){
				public void stateChanged(final ChangeEvent e)
				{
					if(pane.getSelectedIndex() == 0)
					{
						Util.mixPanelInterface.addEvent("volatility_stats");
					}
					else if(pane.getSelectedIndex() == 1)
					{
						Util.mixPanelInterface.addEvent("volatility_curve");
					}
					else if(pane.getSelectedIndex() == 2)
					{
						Util.mixPanelInterface.addEvent("volatility_curve_3d");
					}
					else if(pane.getSelectedIndex() == 3)
					{
						Util.mixPanelInterface.addEvent("volatility_dealer_exposure");
					}
					else if(pane.getSelectedIndex() == 4)
					{
						Util.mixPanelInterface.addEvent("volatility_implied_distribution");
					}
					else if(pane.getSelectedIndex() == 5)
					{
						Util.mixPanelInterface.addEvent("volatility_regression_lab");
					}
					else if(pane.getSelectedIndex() == 6)
					{
						Util.mixPanelInterface.addEvent("volatility_term_structure\ufeff");
					}
				}
				});

			
			// The header sits north, so the symbol field and labels stay visible above whichever
			// tab is selected.
			content.add(header(), BorderLayout.NORTH);
			content.add(pane, BorderLayout.CENTER);

			add(content, BorderLayout.CENTER);

		}
		
		/**
		 * Builds the IV toggle row. One group switches between actual and earnings-adjusted
		 * values; the other switches between raw IV, rank and percentile.
		 */
		private WebPanel volSelectionPanel(){
			WebPanel p = ComponentFactory.getWebPanel();
			p.setLayout(new VerticalFlowLayout());
			WebLabel l1 = ComponentFactory.getValueLabel("Volatility");
			WebToggleButton actualVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Actual");
			WebToggleButton earningsVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Adjusted For Earnings");
			GroupPane pane = new GroupPane(actualVol, earningsVol);
			// Actual starts selected, matching isEarnings' initial false.
			actualVol.setSelected(true);

			WebToggleButton iv = new WebToggleButton(DefaultStyles.header_togglebutton, "IV");
			WebToggleButton rank = new WebToggleButton(DefaultStyles.header_togglebutton, "IV Rank");
			WebToggleButton pct = new WebToggleButton(DefaultStyles.header_togglebutton, "IV Percentile");
			GroupPane pane2 = new GroupPane(iv, rank, pct);
			// IV starts selected, matching the initial false values of isRank and isPercentile,
			// which mean the raw view.
			iv.setSelected(true);

			WebPanel pp = ComponentFactory.getWebPanel();
			pp.setLayout(new HorizontalFlowLayout());
			// The two toggle groups sit side by side with a 10-pixel strut, under the Volatility
			// label.
			pp.add(pane, Box.createHorizontalStrut(10), pane2);
			p.add(l1, pp);
			
			// The rank and percentile handlers redraw both gauge rows, because isRank and
			// isPercentile also decide how showHvolData draws the historical gauges. They need a
			// loaded symbol, since both show methods read oratsList and the hvol fields.
			pct.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					isRank = false;
					isPercentile = true;
					showHvolData();
					showOratsData(isEarnings);
				}});

			iv.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					isRank = false;
					isPercentile = false;
					showHvolData();
					showOratsData(isEarnings);
				}});

			rank.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					isRank = true;
					isPercentile = false;
					showHvolData();
					showOratsData(isEarnings);
				}});

			// The earnings toggles redraw only the IV gauges, since the hvol series are not split
			// by earnings. Storing isEarnings first lets a later load or a rank or percentile
			// redraw pick the same columns.
			actualVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					isEarnings = false;
					// Passing false here is the same as passing isEarnings, which was just set to
					// false.
					showOratsData(false);
				}});

			earningsVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					isEarnings = true;
					showOratsData(true);
				}});
			return p;
		}
		
		/**
		 * Builds the HVol toggle row. Each of the five buttons stores its hvolMode code and
		 * redraws only the historical gauges. Intra Day starts selected, matching hvolMode's
		 * initial 0.
		 */
		private WebPanel hvolSelectionPanel(){
			WebPanel p = ComponentFactory.getWebPanel();
			p.setLayout(new VerticalFlowLayout());
			WebLabel l1 = ComponentFactory.getValueLabel("HVol");
			WebToggleButton idVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Intra Day");
			WebToggleButton onVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Over Night");
			WebToggleButton ccVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Close To Close");
			WebToggleButton rVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Rogers Satchell");
			WebToggleButton yVol = new WebToggleButton(DefaultStyles.header_togglebutton, "Yang Zhang");

			GroupPane pane = new GroupPane(idVol, onVol, ccVol, rVol, yVol);
			idVol.setSelected(true);
			
			p.add(l1, Box.createHorizontalStrut(10), pane);
			
			// Codes follow the button order, from 0 for Intra Day to 4 for Yang Zhang. Every
			// hvolMode branch in the show and bound helpers uses this same order.
			idVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					hvolMode = 0;
					showHvolData();
				}});

			onVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					hvolMode = 1;
					showHvolData();
				}});

			ccVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					hvolMode = 2;
					showHvolData();
				}});

			rVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					hvolMode = 3;
					showHvolData();
				}});

			yVol.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent e){
					hvolMode = 4;
					showHvolData();
				}});
			return p;
		}

		/**
		 * Creates the symbol and description labels and stores them in fields. header calls it
		 * during init, so the labels exist before loadData writes to them.
		 */
		private WebPanel getInfoPanel()
		{
			WebPanel p = ComponentFactory.getWebPanel();
			p.setLayout(new HorizontalFlowLayout());
			equityLabel = ComponentFactory.getTHLabel("");
			// The symbol label is four points larger than the factory default and bold.
			equityLabel.setFontSize(equityLabel.getFontSize() + 4);
			equityLabel.setBoldFont();
			descriptionLabel = ComponentFactory.getSimpleLabel("");
			p.add(equityLabel, Box.createHorizontalStrut(10), descriptionLabel);
			return p;
		}

		/**
		 * Lays out the Stats tab in a GridBagLayout inside a scroll pane. From y 1 downward the
		 * rows are: spacer, Equity Stats label, three equity gauges, spacer, Option Stats label,
		 * six option gauges, spacer, IV toggles, seven IV gauges, spacer, HVol toggles, seven HVol
		 * gauges. Gauge columns start at x 1.
		 */
		private WebPanel statsPanel(){

			WebPanel p1 = ComponentFactory.getWebPanel();
			p1.setLayout(new BorderLayout());

			WebPanel content = ComponentFactory.getWebPanel();

			
			content.setLayout(new GridBagLayout());
			// One constraints object is reused for every cell. Each property set on it (gridx,
			// gridy, fill, gridwidth) carries over to all later adds until it is assigned again.
			GridBagConstraints c = new GridBagConstraints();

			int x = 0;
			int y = 0;

			y++;
			c.gridy = y;
			// fill stays HORIZONTAL from here until it is set back to NONE after the IV toggle
			// row. So the equity and option gauges stretch across their cells, while the IV and
			// HVol gauges keep their preferred width.
			c.fill = GridBagConstraints.HORIZONTAL; 
			// gridx has not been assigned yet, so this first spacer uses the default RELATIVE
			// column.
			content.add(Box.createVerticalStrut(20),c);

			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			content.add(ComponentFactory.getValueLabel("Equity Stats"),c);

			// x is reset to 0 and then incremented, so each gauge row starts in column 1.
			x = 0;
			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			high = new MeterChart("Today Range");
			// Only the chart panel goes into the grid. The MeterChart stays in a field so the show
			// methods can change its bounds and dataset later.
			content.add(high.getChartPanel(), c);
			x++;
			c.gridx = x;
			high52 = new MeterChart("52 Week Range");
			content.add(high52.getChartPanel(), c);

			x++;
			c.gridx = x;
			volume = new MeterChart("Relative Volume");
			content.add(volume.getChartPanel(), c);

			x = 0;
			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			c.fill = GridBagConstraints.HORIZONTAL; 
			content.add(Box.createVerticalStrut(20),c);

			x = 0;
			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			content.add(ComponentFactory.getValueLabel("Option Stats"),c);
			// The option gauges go one row below the Option Stats label and fill columns 1 to 6.
			y++;
			c.gridy = y;

			x = 0;
			x++;
			c.gridx = x;
			callVolume = new MeterChart("Call Volume");
			content.add(callVolume.getChartPanel(), c);

			x++;
			c.gridx = x;
			putVolume = new MeterChart("Put Volume");
			content.add(putVolume.getChartPanel(), c);

			x++;
			c.gridx = x;
			callOI = new MeterChart("Call OI");
			content.add(callOI.getChartPanel(), c);

			x++;
			c.gridx = x;
			putOI = new MeterChart("Put OI");
			content.add(putOI.getChartPanel(), c);

			x++;
			c.gridx = x;
			cpVolPct= new MeterChart("C/P Volume %");
			content.add(cpVolPct.getChartPanel(), c);

			x++;
			c.gridx = x;
			cpOiPct= new MeterChart("C/P OI %");
			content.add(cpOiPct.getChartPanel(), c);
			
			x = 0;
			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			c.fill = GridBagConstraints.HORIZONTAL; 
			content.add(Box.createVerticalStrut(20),c);
			

            x = 0;
			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			c.fill = GridBagConstraints.HORIZONTAL; 
			// The toggle panel spans six columns. gridwidth and fill are restored right after it,
			// so the gauge row below gets single-column cells.
			c.gridwidth = 6;
			content.add(volSelectionPanel(),c);
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            
            x = 0;
            x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			// Seven IV gauges in columns 1 to 7, in the same tenor order as selector codes 1 to 7
			// and 11 to 77.
			oratsChart10d = new MeterChart("iv 10 Day");
			content.add(oratsChart10d.getChartPanel(), c);

			x++;
			c.gridx = x;
			oratsChart20d = new MeterChart("iv 20 Day");
			content.add(oratsChart20d.getChartPanel(), c);

			x++;
			c.gridx = x;
			oratsChart30d = new MeterChart("iv 30 Day");
			content.add(oratsChart30d.getChartPanel(), c);

			x++;
			c.gridx = x;
			oratsChart60d = new MeterChart("iv 60 Day");
			content.add(oratsChart60d.getChartPanel(), c);

			x++;
			c.gridx = x;
			oratsChart90d = new MeterChart("iv 90 Day");
			content.add(oratsChart90d.getChartPanel(), c);

			x++;
			c.gridx = x;
			oratsChart6m = new MeterChart("iv 6 Month");
			content.add(oratsChart6m.getChartPanel(), c);

			x++;
			c.gridx = x;
			oratsChart1y = new MeterChart("iv 1 Year");
			content.add(oratsChart1y.getChartPanel(), c);

			x = 0;
            x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			c.fill = GridBagConstraints.HORIZONTAL; 
			content.add(Box.createVerticalStrut(20),c);
			
            x = 0;
            x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			c.fill = GridBagConstraints.HORIZONTAL; 
            c.gridwidth = 6;
			// Same six-column span as the IV toggles, with gridwidth and fill restored before the
			// gauge row.
			content.add(hvolSelectionPanel(),c);
			c.gridwidth = 1;
	        c.fill = GridBagConstraints.NONE;
            
			x = 0;
			x++;
			c.gridx = x;
			y++;
			c.gridy = y;
			// Seven HVol gauges in columns 1 to 7, in window order 10 to 365 days, matching
			// getHvolMin and getHvolMax codes 1 to 7.
			hvolChart10d = new MeterChart("iv 10 Day");
			content.add(hvolChart10d.getChartPanel(), c);

			x++;
			c.gridx = x;
			hvolChart20d = new MeterChart("iv 20 Day");
			content.add(hvolChart20d.getChartPanel(), c);

			x++;
			c.gridx = x;
			hvolChart30d = new MeterChart("iv 30 Day");
			content.add(hvolChart30d.getChartPanel(), c);

			x++;
			c.gridx = x;
			hvolChart60d = new MeterChart("iv 60 Day");
			content.add(hvolChart60d.getChartPanel(), c);

			x++;
			c.gridx = x;
			hvolChart90d = new MeterChart("iv 90 Day");
			content.add(hvolChart90d.getChartPanel(), c);

			x++;
			c.gridx = x;
			hvolChart6m = new MeterChart("iv 6 Month");
			content.add(hvolChart6m.getChartPanel(), c);

			x++;
			c.gridx = x;
			hvolChart1y = new MeterChart("iv 1 Year");
			content.add(hvolChart1y.getChartPanel(), c);

			// The whole grid is wrapped in one scroll pane, so the Stats tab scrolls when the
			// window is smaller than the grid.
			WebScrollPane scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane,content);
			p1.add(scrollPane);

			return p1;

		}

	/**
	 * Builds the symbol field and the info labels. Pressing Enter in the field runs loadData on a
	 * new thread, so the fetching and greek calculations stay off the event dispatch thread.
	 */
	private WebPanel header(){
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(10));
		final WebTextField txt = new WebTextField();
		txt.setColumns(10);

		txt.setInputPrompt("Symbol");
		txt.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e){

				// Each Enter starts its own thread. Cursor changes are posted to the event
				// dispatch thread because Swing components are changed there.
				new Thread() {
					public void run() {
						CoreSwingUtils.invokeOnEventDispatchThread(new Runnable () {
							public void run () {
								setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							}
						});

						
						// If loadData throws, the error is reported and the wait cursor and the
						// text are still reset.
						try {
							// The entered text is trimmed and upper-cased before the load, so "
							// abc " loads ABC.
							loadData(txt.getText().trim().toUpperCase());
						} catch (final Exception ex) {
							CoreSwingUtils.invokeOnEventDispatchThread(() -> Util.handleException(ex));
						} finally {

						CoreSwingUtils.invokeOnEventDispatchThread(new Runnable () {
							public void run () {
								txt.clear();
								setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

							}
						});
						}
					}
				}.start();
				
				System.out.println();

			}
		});

		content.add(txt);

		content.add(getInfoPanel());

		return content;
	}

	/**
	 * Returns how many entries are strictly less than the given value. Equal values are not counted.
	 */
	private int countHvolLess(final List<Double> list, final double close){
		int count = 0;
		// For [0.2, 0.3, 0.25, 0.4, 0.28] and close 0.28 the count is 2, from 0.2 and 0.25.
		for(final double tmp:list){
			if(tmp < close){
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts the rows whose selected tenor is strictly less than the value. The selector i uses
	 * 1 to 7 for plain IV (10d, 20d, 30d, 60d, 90d, 6m, 1y) and 11 to 77 for the matching
	 * earnings-adjusted values. Any other code returns 0.
	 */
	private int getOratsLess(final List<ORATsModel> list, final int i, final double close){
		int count = 0;
		for(final ORATsModel tmp:list){
			// Every condition is tested for every row, but at most one can match a given selector,
			// so each row adds at most one to the count.
			if((i == 1) && (tmp.getIv10d() < close)){
				count++;
			}
			if((i == 2) && (tmp.getIv20d() < close)){
				count++;
			}
			if((i == 3) && (tmp.getIv30d() < close)){
				count++;
			}
			if((i == 4) && (tmp.getIv60d() < close)){
				count++;
			}
			if((i == 5) && (tmp.getIv90d() < close)){
				count++;
			}
			if((i == 6) && (tmp.getIv6m() < close)){
				count++;
			}
			if((i == 7) && (tmp.getIv1y() < close)){
				count++;
			}
			if((i == 11) && (tmp.getExerniv10d() < close)){
				count++;
			}
			if((i == 22) && (tmp.getExerniv20d() < close)){
				count++;
			}
			if((i == 33) && (tmp.getExerniv30d() < close)){
				count++;
			}
			if((i == 44) && (tmp.getExerniv60d() < close)){
				count++;
			}
			if((i == 55) && (tmp.getExerniv90d() < close)){
				count++;
			}
			if((i == 66) && (tmp.getExerniv6m() < close)){
				count++;
			}
			if((i == 77) && (tmp.getExerniv1y() < close)){
				count++;
			}
		}
		return count;
	}

	/**
	 * IV rank of the latest row for each tenor: (latest - min) / (max - min) * 100 over every row
	 * of that column. With min 0.20, max 0.60 and latest 0.35 this gives 37.5. The values are not
	 * scaled by 100 first, because the ratio has no unit and the scaling would cancel. If every
	 * row holds the same value, numerator and denominator are both 0 and the double division gives
	 * NaN.
	 */
	private void showOratsRank(){
		ORATsModel m = oratsList.get(oratsList.size()-1);
		// Rank results lie between 0 and 100 because the latest row is itself in the list. So the
		// gauges get the fixed arguments 0, 20, 80, 100 instead of bounds taken from the data.
		oratsChart10d.updateRankChart(0, 20, 80, 100);
		oratsChart20d.updateRankChart(0, 20, 80, 100);
		oratsChart30d.updateRankChart(0, 20, 80, 100);
		oratsChart60d.updateRankChart(0, 20, 80, 100);
		oratsChart90d.updateRankChart(0, 20, 80, 100);
		oratsChart6m.updateRankChart(0, 20, 80, 100);
		oratsChart1y.updateRankChart(0, 20, 80, 100);

		// isEarnings picks the earnings-adjusted codes 11 to 77 for the latest value and the min
		// and max alike, so all three always come from the same column.
		if(isEarnings){
			oratsChart10d.getDataset().setValue(((m.getExerniv10d() - getMin(oratsList, 11)) / (getMax(oratsList, 11) - getMin(oratsList, 11)) * 100));
			oratsChart20d.getDataset().setValue(((m.getExerniv20d() - getMin(oratsList, 22)) / (getMax(oratsList, 22) - getMin(oratsList, 22)) * 100));
			oratsChart30d.getDataset().setValue(((m.getExerniv30d() - getMin(oratsList, 33)) / (getMax(oratsList, 33) - getMin(oratsList, 33)) * 100));
			oratsChart60d.getDataset().setValue(((m.getExerniv60d() - getMin(oratsList, 44)) / (getMax(oratsList, 44) - getMin(oratsList, 44)) * 100));
			oratsChart90d.getDataset().setValue(((m.getExerniv90d() - getMin(oratsList, 55)) / (getMax(oratsList, 55) - getMin(oratsList, 55)) * 100));
			oratsChart6m.getDataset().setValue(((m.getExerniv6m() - getMin(oratsList, 66)) / (getMax(oratsList, 66) - getMin(oratsList, 66)) * 100));
			oratsChart1y.getDataset().setValue(((m.getExerniv1y() - getMin(oratsList, 77)) / (getMax(oratsList, 77) - getMin(oratsList, 77)) * 100));
		}
		else{

			// Plain columns use codes 1 to 7, the same codes the percentile and raw views use.
			oratsChart10d.getDataset().setValue(((m.getIv10d() - getMin(oratsList, 1)) / (getMax(oratsList, 1) - getMin(oratsList, 1)) * 100));
			oratsChart20d.getDataset().setValue(((m.getIv20d() - getMin(oratsList, 2)) / (getMax(oratsList, 2) - getMin(oratsList, 2)) * 100));
			oratsChart30d.getDataset().setValue(((m.getIv30d() - getMin(oratsList, 3)) / (getMax(oratsList, 3) - getMin(oratsList, 3)) * 100));
			oratsChart60d.getDataset().setValue(((m.getIv60d() - getMin(oratsList, 4)) / (getMax(oratsList, 4) - getMin(oratsList, 4)) * 100));
			oratsChart90d.getDataset().setValue(((m.getIv90d() - getMin(oratsList, 5)) / (getMax(oratsList, 5) - getMin(oratsList, 5)) * 100));
			oratsChart6m.getDataset().setValue(((m.getIv6m() - getMin(oratsList, 6)) / (getMax(oratsList, 6) - getMin(oratsList, 6)) * 100));
			oratsChart1y.getDataset().setValue(((m.getIv1y() - getMin(oratsList, 7)) / (getMax(oratsList, 7) - getMin(oratsList, 7)) * 100));
		}
	}

	/**
	 * IV percentile: the share of history rows whose value for that tenor is strictly below the
	 * latest value, times 100. For example, 30 of 120 rows below gives 25. The latest row is part
	 * of the denominator but never counts itself, because the comparison is strict.
	 */
	private void showOratsPercentile(){
		ORATsModel m = oratsList.get(oratsList.size()-1);
		oratsChart10d.updateRankChart(0, 20, 80, 100);
		oratsChart20d.updateRankChart(0, 20, 80, 100);
		oratsChart30d.updateRankChart(0, 20, 80, 100);
		oratsChart60d.updateRankChart(0, 20, 80, 100);
		oratsChart90d.updateRankChart(0, 20, 80, 100);
		oratsChart6m.updateRankChart(0, 20, 80, 100);
		oratsChart1y.updateRankChart(0, 20, 80, 100);

		// Each line passes getOratsLess the code of the column it reads from m, so the compared
		// value and the history it is ranked against come from the same column.
		if(isEarnings){
			oratsChart10d.getDataset().setValue(((double)getOratsLess(oratsList, 11, m.getExerniv10d()) / (double)oratsList.size() * 100));
			oratsChart20d.getDataset().setValue(((double)getOratsLess(oratsList, 22, m.getExerniv20d()) / (double)oratsList.size() * 100));
			oratsChart30d.getDataset().setValue(((double)getOratsLess(oratsList, 33, m.getExerniv30d()) / (double)oratsList.size() * 100));
			oratsChart60d.getDataset().setValue(((double)getOratsLess(oratsList, 44, m.getExerniv60d()) / (double)oratsList.size() * 100));
			oratsChart90d.getDataset().setValue(((double)getOratsLess(oratsList, 55, m.getExerniv90d()) / (double)oratsList.size() * 100));
			oratsChart6m.getDataset().setValue(((double)getOratsLess(oratsList, 66, m.getExerniv6m()) / (double)oratsList.size() * 100));
			oratsChart1y.getDataset().setValue(((double)getOratsLess(oratsList, 77, m.getExerniv1y()) / (double)oratsList.size() * 100));
		}
		else{
			oratsChart10d.getDataset().setValue(((double)getOratsLess(oratsList, 1, m.getIv10d()) / (double)oratsList.size() * 100));
			oratsChart20d.getDataset().setValue(((double)getOratsLess(oratsList, 2, m.getIv20d()) / (double)oratsList.size() * 100));
			oratsChart30d.getDataset().setValue(((double)getOratsLess(oratsList, 3, m.getIv30d()) / (double)oratsList.size() * 100));
			oratsChart60d.getDataset().setValue(((double)getOratsLess(oratsList, 4, m.getIv60d()) / (double)oratsList.size() * 100));
			oratsChart90d.getDataset().setValue(((double)getOratsLess(oratsList, 5, m.getIv90d()) / (double)oratsList.size() * 100));
			oratsChart6m.getDataset().setValue(((double)getOratsLess(oratsList, 6, m.getIv6m()) / (double)oratsList.size() * 100));
			oratsChart1y.getDataset().setValue(((double)getOratsLess(oratsList, 7, m.getIv1y()) / (double)oratsList.size() * 100));
		}
	}

	/**
	 * Historical-volatility rank for each window: (latest - min) / (max - min) * 100. The latest
	 * value is the last element of the series chosen by hvolMode, and min and max come from
	 * getHvolMin and getHvolMax for window codes 1 to 7. With min 0.15, max 0.45 and latest 0.30
	 * the result is 50. The method also reads the last ORATs row, so oratsList must be non-empty.
	 */
	private void showHvolRank(){
		ORATsModel m = oratsList.get(oratsList.size()-1);
		hvolChart10d.updateRankChart(0, 20, 80, 100);
		hvolChart20d.updateRankChart(0, 20, 80, 100);
		hvolChart30d.updateRankChart(0, 20, 80, 100);
		hvolChart60d.updateRankChart(0, 20, 80, 100);
		hvolChart90d.updateRankChart(0, 20, 80, 100);
		hvolChart6m.updateRankChart(0, 20, 80, 100);
		hvolChart1y.updateRankChart(0, 20, 80, 100);

		// getHvolMin and getHvolMax branch on the same hvolMode, so each window's value and its
		// bounds are read from the same kind of series.
		if (hvolMode == 0){
			hvolChart10d.getDataset().setValue(((hvol10.intraday_vol.get(hvol10.intraday_vol.size()-1) - getHvolMin(1)) / (getHvolMax(1) - getHvolMin(1)) * 100));
			hvolChart20d.getDataset().setValue(((hvol20.intraday_vol.get(hvol20.intraday_vol.size()-1) - getHvolMin(2)) / (getHvolMax(2) - getHvolMin(2)) * 100));
			hvolChart30d.getDataset().setValue(((hvol30.intraday_vol.get(hvol30.intraday_vol.size()-1) - getHvolMin(3)) / (getHvolMax(3) - getHvolMin(3)) * 100));
			hvolChart60d.getDataset().setValue(((hvol60.intraday_vol.get(hvol60.intraday_vol.size()-1) - getHvolMin(4)) / (getHvolMax(4) - getHvolMin(4)) * 100));
			hvolChart90d.getDataset().setValue(((hvol90.intraday_vol.get(hvol90.intraday_vol.size()-1) - getHvolMin(5)) / (getHvolMax(5) - getHvolMin(5)) * 100));
			hvolChart6m.getDataset().setValue(((hvol180.intraday_vol.get(hvol180.intraday_vol.size()-1) - getHvolMin(6)) / (getHvolMax(6) - getHvolMin(6)) * 100));
			hvolChart1y.getDataset().setValue(((hvol365.intraday_vol.get(hvol365.intraday_vol.size()-1) - getHvolMin(7)) / (getHvolMax(7) - getHvolMin(7)) * 100));
		}
		else if (hvolMode == 1){
			hvolChart10d.getDataset().setValue(((hvol10.overnight_vol.get(hvol10.intraday_vol.size()-1) - getHvolMin(1)) / (getHvolMax(1) - getHvolMin(1)) * 100));
			hvolChart20d.getDataset().setValue(((hvol20.overnight_vol.get(hvol20.intraday_vol.size()-1) - getHvolMin(2)) / (getHvolMax(2) - getHvolMin(2)) * 100));
			hvolChart30d.getDataset().setValue(((hvol30.overnight_vol.get(hvol30.intraday_vol.size()-1) - getHvolMin(3)) / (getHvolMax(3) - getHvolMin(3)) * 100));
			hvolChart60d.getDataset().setValue(((hvol60.overnight_vol.get(hvol60.intraday_vol.size()-1) - getHvolMin(4)) / (getHvolMax(4) - getHvolMin(4)) * 100));
			hvolChart90d.getDataset().setValue(((hvol90.overnight_vol.get(hvol90.intraday_vol.size()-1) - getHvolMin(5)) / (getHvolMax(5) - getHvolMin(5)) * 100));
			hvolChart6m.getDataset().setValue(((hvol180.overnight_vol.get(hvol180.intraday_vol.size()-1) - getHvolMin(6)) / (getHvolMax(6) - getHvolMin(6)) * 100));
			hvolChart1y.getDataset().setValue(((hvol365.overnight_vol.get(hvol365.intraday_vol.size()-1) - getHvolMin(7)) / (getHvolMax(7) - getHvolMin(7)) * 100));
		}
		else if (hvolMode == 2){
			hvolChart10d.getDataset().setValue(((hvol10.close_to_close_vol.get(hvol10.intraday_vol.size()-1) - getHvolMin(1)) / (getHvolMax(1) - getHvolMin(1)) * 100));
			hvolChart20d.getDataset().setValue(((hvol20.close_to_close_vol.get(hvol20.intraday_vol.size()-1) - getHvolMin(2)) / (getHvolMax(2) - getHvolMin(2)) * 100));
			hvolChart30d.getDataset().setValue(((hvol30.close_to_close_vol.get(hvol30.intraday_vol.size()-1) - getHvolMin(3)) / (getHvolMax(3) - getHvolMin(3)) * 100));
			hvolChart60d.getDataset().setValue(((hvol60.close_to_close_vol.get(hvol60.intraday_vol.size()-1) - getHvolMin(4)) / (getHvolMax(4) - getHvolMin(4)) * 100));
			hvolChart90d.getDataset().setValue(((hvol90.close_to_close_vol.get(hvol90.intraday_vol.size()-1) - getHvolMin(5)) / (getHvolMax(5) - getHvolMin(5)) * 100));
			hvolChart6m.getDataset().setValue(((hvol180.close_to_close_vol.get(hvol180.intraday_vol.size()-1) - getHvolMin(6)) / (getHvolMax(6) - getHvolMin(6)) * 100));
			hvolChart1y.getDataset().setValue(((hvol365.close_to_close_vol.get(hvol365.intraday_vol.size()-1) - getHvolMin(7)) / (getHvolMax(7) - getHvolMin(7)) * 100));
		}
		else if (hvolMode == 3){
			hvolChart10d.getDataset().setValue(((hvol10.rogers_vol.get(hvol10.rogers_vol.size()-1) - getHvolMin(1)) / (getHvolMax(1) - getHvolMin(1)) * 100));
			hvolChart20d.getDataset().setValue(((hvol20.rogers_vol.get(hvol20.rogers_vol.size()-1) - getHvolMin(2)) / (getHvolMax(2) - getHvolMin(2)) * 100));
			hvolChart30d.getDataset().setValue(((hvol30.rogers_vol.get(hvol30.rogers_vol.size()-1) - getHvolMin(3)) / (getHvolMax(3) - getHvolMin(3)) * 100));
			hvolChart60d.getDataset().setValue(((hvol60.rogers_vol.get(hvol60.rogers_vol.size()-1) - getHvolMin(4)) / (getHvolMax(4) - getHvolMin(4)) * 100));
			hvolChart90d.getDataset().setValue(((hvol90.rogers_vol.get(hvol90.rogers_vol.size()-1) - getHvolMin(5)) / (getHvolMax(5) - getHvolMin(5)) * 100));
			hvolChart6m.getDataset().setValue(((hvol180.rogers_vol.get(hvol180.rogers_vol.size()-1) - getHvolMin(6)) / (getHvolMax(6) - getHvolMin(6)) * 100));
			hvolChart1y.getDataset().setValue(((hvol365.rogers_vol.get(hvol365.rogers_vol.size()-1) - getHvolMin(7)) / (getHvolMax(7) - getHvolMin(7)) * 100));
		}
		else if (hvolMode == 4){
			hvolChart10d.getDataset().setValue(((hvol10.yang_vol.get(hvol10.yang_vol.size()-1) - getHvolMin(1)) / (getHvolMax(1) - getHvolMin(1)) * 100));
			hvolChart20d.getDataset().setValue(((hvol20.yang_vol.get(hvol20.yang_vol.size()-1) - getHvolMin(2)) / (getHvolMax(2) - getHvolMin(2)) * 100));
			hvolChart30d.getDataset().setValue(((hvol30.yang_vol.get(hvol30.yang_vol.size()-1) - getHvolMin(3)) / (getHvolMax(3) - getHvolMin(3)) * 100));
			hvolChart60d.getDataset().setValue(((hvol60.yang_vol.get(hvol60.yang_vol.size()-1) - getHvolMin(4)) / (getHvolMax(4) - getHvolMin(4)) * 100));
			hvolChart90d.getDataset().setValue(((hvol90.yang_vol.get(hvol90.yang_vol.size()-1) - getHvolMin(5)) / (getHvolMax(5) - getHvolMin(5)) * 100));
			hvolChart6m.getDataset().setValue(((hvol180.yang_vol.get(hvol180.yang_vol.size()-1) - getHvolMin(6)) / (getHvolMax(6) - getHvolMin(6)) * 100));
			hvolChart1y.getDataset().setValue(((hvol365.yang_vol.get(hvol365.yang_vol.size()-1) - getHvolMin(7)) / (getHvolMax(7) - getHvolMin(7)) * 100));
		}
	}

	/**
	 * Historical-volatility percentile: the count of series values strictly below the latest
	 * value, divided by the series length, times 100. An empty series throws at get(size-1).
	 */
	private void showHvolPercentile(){
		ORATsModel m = oratsList.get(oratsList.size()-1);
		hvolChart10d.updateRankChart(0, 20, 80, 100);
		hvolChart20d.updateRankChart(0, 20, 80, 100);
		hvolChart30d.updateRankChart(0, 20, 80, 100);
		hvolChart60d.updateRankChart(0, 20, 80, 100);
		hvolChart90d.updateRankChart(0, 20, 80, 100);
		hvolChart6m.updateRankChart(0, 20, 80, 100);
		hvolChart1y.updateRankChart(0, 20, 80, 100);

		// Each window is ranked only against its own series, while the raw view's outer bounds
		// span all seven windows. The latest value cannot count itself, so for a series of 100
		// values the highest possible result is 99.
		if (hvolMode == 0){
			hvolChart10d.getDataset().setValue(((double)countHvolLess(hvol10.intraday_vol, hvol10.intraday_vol.get(hvol10.intraday_vol.size()-1)) / (double)hvol10.intraday_vol.size() * 100));
			hvolChart20d.getDataset().setValue(((double)countHvolLess(hvol20.intraday_vol, hvol20.intraday_vol.get(hvol20.intraday_vol.size()-1)) / (double)hvol20.intraday_vol.size() * 100));
			hvolChart30d.getDataset().setValue(((double)countHvolLess(hvol30.intraday_vol, hvol30.intraday_vol.get(hvol30.intraday_vol.size()-1)) / (double)hvol30.intraday_vol.size() * 100));
			hvolChart60d.getDataset().setValue(((double)countHvolLess(hvol60.intraday_vol, hvol60.intraday_vol.get(hvol60.intraday_vol.size()-1)) / (double)hvol60.intraday_vol.size() * 100));
			hvolChart90d.getDataset().setValue(((double)countHvolLess(hvol90.intraday_vol, hvol90.intraday_vol.get(hvol90.intraday_vol.size()-1)) / (double)hvol90.intraday_vol.size() * 100));
			hvolChart6m.getDataset().setValue(((double)countHvolLess(hvol180.intraday_vol, hvol180.intraday_vol.get(hvol180.intraday_vol.size()-1)) / (double)hvol180.intraday_vol.size() * 100));
			hvolChart1y.getDataset().setValue(((double)countHvolLess(hvol365.intraday_vol, hvol365.intraday_vol.get(hvol365.intraday_vol.size()-1)) / (double)hvol365.intraday_vol.size() * 100));
		}
		else if (hvolMode == 1){
			hvolChart10d.getDataset().setValue(((double)countHvolLess(hvol10.overnight_vol, hvol10.overnight_vol.get(hvol10.overnight_vol.size()-1)) / (double)hvol10.overnight_vol.size() * 100));
			hvolChart20d.getDataset().setValue(((double)countHvolLess(hvol20.overnight_vol, hvol20.overnight_vol.get(hvol20.overnight_vol.size()-1)) / (double)hvol20.overnight_vol.size() * 100));
			hvolChart30d.getDataset().setValue(((double)countHvolLess(hvol30.overnight_vol, hvol30.overnight_vol.get(hvol30.overnight_vol.size()-1)) / (double)hvol30.overnight_vol.size() * 100));
			hvolChart60d.getDataset().setValue(((double)countHvolLess(hvol60.overnight_vol, hvol60.overnight_vol.get(hvol60.overnight_vol.size()-1)) / (double)hvol60.overnight_vol.size() * 100));
			hvolChart90d.getDataset().setValue(((double)countHvolLess(hvol90.overnight_vol, hvol90.overnight_vol.get(hvol90.overnight_vol.size()-1)) / (double)hvol90.overnight_vol.size() * 100));
			hvolChart6m.getDataset().setValue(((double)countHvolLess(hvol180.overnight_vol, hvol180.overnight_vol.get(hvol180.overnight_vol.size()-1)) / (double)hvol180.overnight_vol.size() * 100));
			hvolChart1y.getDataset().setValue(((double)countHvolLess(hvol365.overnight_vol, hvol365.overnight_vol.get(hvol365.overnight_vol.size()-1)) / (double)hvol365.overnight_vol.size() * 100));
		}
		else if (hvolMode == 2){
			hvolChart10d.getDataset().setValue(((double)countHvolLess(hvol10.close_to_close_vol, hvol10.close_to_close_vol.get(hvol10.close_to_close_vol.size()-1)) / (double)hvol10.close_to_close_vol.size() * 100));
			hvolChart20d.getDataset().setValue(((double)countHvolLess(hvol20.close_to_close_vol, hvol20.close_to_close_vol.get(hvol20.close_to_close_vol.size()-1)) / (double)hvol20.close_to_close_vol.size() * 100));
			hvolChart30d.getDataset().setValue(((double)countHvolLess(hvol30.close_to_close_vol, hvol30.close_to_close_vol.get(hvol30.close_to_close_vol.size()-1)) / (double)hvol30.close_to_close_vol.size() * 100));
			hvolChart60d.getDataset().setValue(((double)countHvolLess(hvol60.close_to_close_vol, hvol60.close_to_close_vol.get(hvol60.close_to_close_vol.size()-1)) / (double)hvol60.close_to_close_vol.size() * 100));
			hvolChart90d.getDataset().setValue(((double)countHvolLess(hvol90.close_to_close_vol, hvol90.close_to_close_vol.get(hvol90.close_to_close_vol.size()-1)) / (double)hvol90.close_to_close_vol.size() * 100));
			hvolChart6m.getDataset().setValue(((double)countHvolLess(hvol180.close_to_close_vol, hvol180.close_to_close_vol.get(hvol180.close_to_close_vol.size()-1)) / (double)hvol180.close_to_close_vol.size() * 100));
			hvolChart1y.getDataset().setValue(((double)countHvolLess(hvol365.close_to_close_vol, hvol365.close_to_close_vol.get(hvol365.close_to_close_vol.size()-1)) / (double)hvol365.close_to_close_vol.size() * 100));
		}
		else if (hvolMode == 3){
			hvolChart10d.getDataset().setValue(((double)countHvolLess(hvol10.rogers_vol, hvol10.rogers_vol.get(hvol10.rogers_vol.size()-1)) / (double)hvol10.rogers_vol.size() * 100));
			hvolChart20d.getDataset().setValue(((double)countHvolLess(hvol20.rogers_vol, hvol20.rogers_vol.get(hvol20.rogers_vol.size()-1)) / (double)hvol20.rogers_vol.size() * 100));
			hvolChart30d.getDataset().setValue(((double)countHvolLess(hvol30.rogers_vol, hvol30.rogers_vol.get(hvol30.rogers_vol.size()-1)) / (double)hvol30.rogers_vol.size() * 100));
			hvolChart60d.getDataset().setValue(((double)countHvolLess(hvol60.rogers_vol, hvol60.rogers_vol.get(hvol60.rogers_vol.size()-1)) / (double)hvol60.rogers_vol.size() * 100));
			hvolChart90d.getDataset().setValue(((double)countHvolLess(hvol90.rogers_vol, hvol90.rogers_vol.get(hvol90.rogers_vol.size()-1)) / (double)hvol90.rogers_vol.size() * 100));
			hvolChart6m.getDataset().setValue(((double)countHvolLess(hvol180.rogers_vol, hvol180.rogers_vol.get(hvol180.rogers_vol.size()-1)) / (double)hvol180.rogers_vol.size() * 100));
			hvolChart1y.getDataset().setValue(((double)countHvolLess(hvol365.rogers_vol, hvol365.rogers_vol.get(hvol365.rogers_vol.size()-1)) / (double)hvol365.rogers_vol.size() * 100));
		}
		else if (hvolMode == 4){
			hvolChart10d.getDataset().setValue(((double)countHvolLess(hvol10.yang_vol, hvol10.yang_vol.get(hvol10.yang_vol.size()-1)) / (double)hvol10.yang_vol.size() * 100));
			hvolChart20d.getDataset().setValue(((double)countHvolLess(hvol20.yang_vol, hvol20.yang_vol.get(hvol20.yang_vol.size()-1)) / (double)hvol20.yang_vol.size() * 100));
			hvolChart30d.getDataset().setValue(((double)countHvolLess(hvol30.yang_vol, hvol30.yang_vol.get(hvol30.yang_vol.size()-1)) / (double)hvol30.yang_vol.size() * 100));
			hvolChart60d.getDataset().setValue(((double)countHvolLess(hvol60.yang_vol, hvol60.yang_vol.get(hvol60.yang_vol.size()-1)) / (double)hvol60.yang_vol.size() * 100));
			hvolChart90d.getDataset().setValue(((double)countHvolLess(hvol90.yang_vol, hvol90.yang_vol.get(hvol90.yang_vol.size()-1)) / (double)hvol90.yang_vol.size() * 100));
			hvolChart6m.getDataset().setValue(((double)countHvolLess(hvol180.yang_vol, hvol180.yang_vol.get(hvol180.yang_vol.size()-1)) / (double)hvol180.yang_vol.size() * 100));
			hvolChart1y.getDataset().setValue(((double)countHvolLess(hvol365.yang_vol, hvol365.yang_vol.get(hvol365.yang_vol.size()-1)) / (double)hvol365.yang_vol.size() * 100));
		}
	}

	/**
	 * Draws the IV gauges. Rank and percentile views return early and read isEarnings themselves;
	 * only the raw view uses the earnings parameter. In the raw view each gauge receives, in
	 * order, the overall minimum, its column's minimum, its column's maximum and the overall
	 * maximum, then the latest row's value. All of these are multiplied by 100, so a latest 0.32
	 * shows as 32.
	 */
	private void showOratsData(final boolean earnings){

		if(isRank){
			showOratsRank();
			return;
		}
		else if(isPercentile){
			showOratsPercentile();
			return;
		}

		// getGlobalMin and getGlobalMax scan both the plain and the earnings-adjusted columns
		// whichever mode is shown. All seven gauges therefore share one outer scale, and that
		// scale does not move when the earnings toggle flips.
		double min = getGlobalMin(oratsList) * 100;
		double max = getGlobalMax(oratsList) * 100;
		// The latest row is fetched only after the global scans. An empty list first yields 999999
		// and -999999 from those scans and then throws IndexOutOfBoundsException here.
		ORATsModel m = oratsList.get(oratsList.size()-1);

		if(earnings){
			oratsChart10d.updateChart(min, (getMin(oratsList, 11) * 100), (getMax(oratsList, 11) * 100), max);
			oratsChart20d.updateChart(min, (getMin(oratsList, 22) * 100), (getMax(oratsList, 22) * 100), max);
			oratsChart30d.updateChart(min, (getMin(oratsList, 33) * 100), (getMax(oratsList, 33) * 100), max);
			oratsChart60d.updateChart(min, (getMin(oratsList, 44) * 100), (getMax(oratsList, 44) * 100), max);
			oratsChart90d.updateChart(min, (getMin(oratsList, 55) * 100), (getMax(oratsList, 55) * 100), max);
			oratsChart6m.updateChart(min, (getMin(oratsList, 66) * 100), (getMax(oratsList, 66) * 100), max);
			oratsChart1y.updateChart(min, (getMin(oratsList, 77) * 100), (getMax(oratsList, 77) * 100), max);

			oratsChart10d.getDataset().setValue((m.getExerniv10d()*100));
			oratsChart20d.getDataset().setValue((m.getExerniv20d()*100));
			oratsChart30d.getDataset().setValue((m.getExerniv30d()*100));
			oratsChart60d.getDataset().setValue((m.getExerniv60d()*100));
			oratsChart90d.getDataset().setValue((m.getExerniv90d()*100));
			oratsChart6m.getDataset().setValue((m.getExerniv6m()*100));
			oratsChart1y.getDataset().setValue((m.getExerniv1y()*100));
		}
		else{
			oratsChart10d.updateChart(min, (getMin(oratsList, 1) * 100), (getMax(oratsList, 1) * 100), max);
			oratsChart20d.updateChart(min, (getMin(oratsList, 2) * 100), (getMax(oratsList, 2) * 100), max);
			oratsChart30d.updateChart(min, (getMin(oratsList, 3) * 100), (getMax(oratsList, 3) * 100), max);
			oratsChart60d.updateChart(min, (getMin(oratsList, 4) * 100), (getMax(oratsList, 4) * 100), max);
			oratsChart90d.updateChart(min, (getMin(oratsList, 5) * 100), (getMax(oratsList, 5) * 100), max);
			oratsChart6m.updateChart(min, (getMin(oratsList, 6) * 100), (getMax(oratsList, 6) * 100), max);
			oratsChart1y.updateChart(min, (getMin(oratsList, 7) * 100), (getMax(oratsList, 7) * 100), max);

			oratsChart10d.getDataset().setValue((m.getIv10d()*100));
			oratsChart20d.getDataset().setValue((m.getIv20d()*100));
			oratsChart30d.getDataset().setValue((m.getIv30d()*100));
			oratsChart60d.getDataset().setValue((m.getIv60d()*100));
			oratsChart90d.getDataset().setValue((m.getIv90d()*100));
			oratsChart6m.getDataset().setValue((m.getIv6m()*100));
			oratsChart1y.getDataset().setValue((m.getIv1y()*100));
		}
	}
	/**
	 * Raw view of the historical gauges. Each gauge receives, in order, the lowest value among the
	 * seven series of the current mode, its own series' minimum and maximum, and the overall
	 * maximum, all times 100. It then gets the last element of its own series times 100.
	 */
	private void showHvolData(){

		if(isRank){
			showHvolRank();
			return;
		}
		else if(isPercentile){
			showHvolPercentile();
			return;
		}

		// The overall bounds cover the seven windows of the current hvolMode only, so switching
		// mode rescales every HVol gauge.
		double min = getGlobalHvolMin() * 100;
		double max = getGlobalHvolMax() * 100;

		hvolChart10d.updateChart(min, (getHvolMin(1) * 100), (getHvolMax(1) * 100), max);
		hvolChart20d.updateChart(min, (getHvolMin(2) * 100), (getHvolMax(2) * 100), max);
		hvolChart30d.updateChart(min, (getHvolMin(3) * 100), (getHvolMax(3) * 100), max);
		hvolChart60d.updateChart(min, (getHvolMin(4) * 100), (getHvolMax(4) * 100), max);
		hvolChart90d.updateChart(min, (getHvolMin(5) * 100), (getHvolMax(5) * 100), max);
		hvolChart6m.updateChart(min, (getHvolMin(6) * 100), (getHvolMax(6) * 100), max);
		hvolChart1y.updateChart(min, (getHvolMin(7) * 100), (getHvolMax(7) * 100), max);

		if (hvolMode == 0){
			hvolChart10d.getDataset().setValue((hvol10.intraday_vol.get(hvol10.intraday_vol.size()-1)*100.0));
			hvolChart20d.getDataset().setValue((hvol20.intraday_vol.get(hvol20.intraday_vol.size()-1)*100.0));
			hvolChart30d.getDataset().setValue((hvol30.intraday_vol.get(hvol30.intraday_vol.size()-1)*100.0));
			hvolChart60d.getDataset().setValue((hvol60.intraday_vol.get(hvol60.intraday_vol.size()-1)*100.0));
			hvolChart90d.getDataset().setValue((hvol90.intraday_vol.get(hvol90.intraday_vol.size()-1)*100.0));
			hvolChart6m.getDataset().setValue((hvol180.intraday_vol.get(hvol180.intraday_vol.size()-1)*100.0));
			hvolChart1y.getDataset().setValue((hvol365.intraday_vol.get(hvol365.intraday_vol.size()-1)*100.0));
		}
		else if (hvolMode == 1){
			hvolChart10d.getDataset().setValue((hvol10.overnight_vol.get(hvol10.overnight_vol.size()-1)*100.0));
			hvolChart20d.getDataset().setValue((hvol20.overnight_vol.get(hvol20.overnight_vol.size()-1)*100.0));
			hvolChart30d.getDataset().setValue((hvol30.overnight_vol.get(hvol30.overnight_vol.size()-1)*100.0));
			hvolChart60d.getDataset().setValue((hvol60.overnight_vol.get(hvol60.overnight_vol.size()-1)*100.0));
			hvolChart90d.getDataset().setValue((hvol90.overnight_vol.get(hvol90.overnight_vol.size()-1)*100.0));
			hvolChart6m.getDataset().setValue((hvol180.overnight_vol.get(hvol180.overnight_vol.size()-1)*100.0));
			hvolChart1y.getDataset().setValue((hvol365.overnight_vol.get(hvol365.overnight_vol.size()-1)*100.0));
		}
		else if (hvolMode == 2){
			hvolChart10d.getDataset().setValue((hvol10.close_to_close_vol.get(hvol10.close_to_close_vol.size()-1)*100.0));
			hvolChart20d.getDataset().setValue((hvol20.close_to_close_vol.get(hvol20.close_to_close_vol.size()-1)*100.0));
			hvolChart30d.getDataset().setValue((hvol30.close_to_close_vol.get(hvol30.close_to_close_vol.size()-1)*100.0));
			hvolChart60d.getDataset().setValue((hvol60.close_to_close_vol.get(hvol60.close_to_close_vol.size()-1)*100.0));
			hvolChart90d.getDataset().setValue((hvol90.close_to_close_vol.get(hvol90.close_to_close_vol.size()-1)*100.0));
			hvolChart6m.getDataset().setValue((hvol180.close_to_close_vol.get(hvol180.close_to_close_vol.size()-1)*100.0));
			hvolChart1y.getDataset().setValue((hvol365.close_to_close_vol.get(hvol365.close_to_close_vol.size()-1)*100.0));
		}
		else if (hvolMode == 3){
			hvolChart10d.getDataset().setValue((hvol10.rogers_vol.get(hvol10.rogers_vol.size()-1)*100.0));
			hvolChart20d.getDataset().setValue((hvol20.rogers_vol.get(hvol20.rogers_vol.size()-1)*100.0));
			hvolChart30d.getDataset().setValue((hvol30.rogers_vol.get(hvol30.rogers_vol.size()-1)*100.0));
			hvolChart60d.getDataset().setValue((hvol60.rogers_vol.get(hvol60.rogers_vol.size()-1)*100.0));
			hvolChart90d.getDataset().setValue((hvol90.rogers_vol.get(hvol90.rogers_vol.size()-1)*100.0));
			hvolChart6m.getDataset().setValue((hvol180.rogers_vol.get(hvol180.rogers_vol.size()-1)*100.0));
			hvolChart1y.getDataset().setValue((hvol365.rogers_vol.get(hvol365.rogers_vol.size()-1)*100.0));
		}
		else if (hvolMode == 4){
			hvolChart10d.getDataset().setValue((hvol10.yang_vol.get(hvol10.yang_vol.size()-1)*100.0));
			hvolChart20d.getDataset().setValue((hvol20.yang_vol.get(hvol20.yang_vol.size()-1)*100.0));
			hvolChart30d.getDataset().setValue((hvol30.yang_vol.get(hvol30.yang_vol.size()-1)*100.0));
			hvolChart60d.getDataset().setValue((hvol60.yang_vol.get(hvol60.yang_vol.size()-1)*100.0));
			hvolChart90d.getDataset().setValue((hvol90.yang_vol.get(hvol90.yang_vol.size()-1)*100.0));
			hvolChart6m.getDataset().setValue((hvol180.yang_vol.get(hvol180.yang_vol.size()-1)*100.0));
			hvolChart1y.getDataset().setValue((hvol365.yang_vol.get(hvol365.yang_vol.size()-1)*100.0));
		}
	}

	/**
	 * Fills the equity and option gauges from the first quote in eqtRec and from the contracts of
	 * oc. loadData queues this on the event dispatch thread after both fields are assigned.
	 */
	private void showStockData(){
		// The 52-week gauge uses the 52-week low and high as its range and the last price as its
		// value. The today gauge below does the same with today's low and high.
		high52.updateSimpleChart(Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getWeek52Low()), Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getWeek52High()));
		high52.getDataset().setValue(Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getLast()));

		high.updateSimpleChart(Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getLow()), Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getHigh()));
		high.getDataset().setValue(Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getLast()));

		// Relative volume is today's volume over average volume, times 100, on a gauge with fixed
		// arguments 0, 50, 150, 200. For example, 4,000,000 against an average of 2,000,000 gives
		// 200. When the average's long value is 0, the divisor becomes 1.
		volume.updateRankChart(0, 50, 150, 200);
		volume.getDataset().setValue(100*(Util.zeroIfNull(eqtRec.getQuotes().getQuote().get(0).getVolume()) / (Util.zeroIfNull(Double.valueOf(eqtRec.getQuotes().getQuote().get(0).getAverageVolume().longValue()))==0 ? 1:eqtRec.getQuotes().getQuote().get(0).getAverageVolume().longValue())));

		// The call and put gauges run from 0 to the total over every contract. With 600 calls and
		// 400 puts traded, the call gauge shows 600 of 1,000 and the put gauge 400 of 1,000.
		callVolume.updateSimpleChart(0, Util.zeroIfNull(getTotalOptVolume()));
		callVolume.getDataset().setValue(Util.zeroIfNull(getCallOptVolume()));

		putVolume.updateSimpleChart(0, Util.zeroIfNull(getTotalOptVolume()));
		putVolume.getDataset().setValue(Util.zeroIfNull(getPutOptVolume()));

		callOI.updateSimpleChart(0, Util.zeroIfNull(getTotalOptOI()));
		callOI.getDataset().setValue(Util.zeroIfNull(getCallOptOI()));

		putOI.updateSimpleChart(0, Util.zeroIfNull(getTotalOptOI()));
		putOI.getDataset().setValue(Util.zeroIfNull(getPutOptOI()));
		
		// The split gauges get the raw call, put and total sums; the gauge itself turns them into
		// its displayed split.
		cpVolPct.updateCallPutPctChart(getCallOptVolume(), getPutOptVolume(), getTotalOptVolume());
		cpOiPct.updateCallPutPctChart(getCallOptOI(), getPutOptOI(), getTotalOptOI());
	}

	/**
	 * Sums open interest over all contracts regardless of type. The call and put helpers below run
	 * the same loop with isCall or isPut filters. A contract that is neither counts only in the
	 * totals, so call plus put can be less than the total.
	 */
	private double getTotalOptOI(){
		double x =0;
		for(OptionContract c:oc.getContracts().values()){
			x+=(double)c.getOpenInterest();
		}
		return x;
	}

	/**
	 * Open interest of calls only. Summing into a double keeps large totals from overflowing an
	 * int accumulator.
	 */
	private double getCallOptOI(){
		double x =0;
		for(OptionContract c:oc.getContracts().values()){
			if (c.isCall()){
				x+=(double)c.getOpenInterest();
			}
		}
		return x;
	}

	private double getPutOptOI(){
		double x =0;
		for(OptionContract c:oc.getContracts().values()){
			if(c.isPut()){
				x+=(double)c.getOpenInterest();
			}
		}
		return x;
	}

	/**
	 * Total traded volume over all contracts. It is used both as the upper bound of the call and
	 * put volume gauges and as the total passed to the call/put split gauge.
	 */
	private double getTotalOptVolume(){
		double x =0;
		for(OptionContract c:oc.getContracts().values()){
			x+=(double)c.getVolume();
		}
		return x;
	}

	private double getCallOptVolume(){
		double x =0;
		for(OptionContract c:oc.getContracts().values()){
			if (c.isCall()){
				x+=(double)c.getVolume();
			}
		}
		return x;
	}

	private double getPutOptVolume(){
		double x =0;
		for(OptionContract c:oc.getContracts().values()){
			if(c.isPut()){
				x+=(double)c.getVolume();
			}
		}
		return x;
	}

	/**
	 * Loads everything for one symbol. It runs on the worker thread started from the symbol field,
	 * and the label text, the gauges with the ORATs and hvol fields they read, and the pdf, term
	 * and reg panel updates are handed to the event
	 * dispatch thread. Several steps depend on earlier ones. The greeks must be computed before
	 * the option series is given to the curve, surface and dealer panels. oratsList must be
	 * assigned before showOratsData. All seven hvol objects must exist before showHvolData.
	 */
	@SuppressWarnings("deprecation")
	private void loadData(final String symbol) {
		// initWithSnapshot is called on the loaded series before any of its contracts are read.
		oc = Util.loadOptionSeries(symbol);
		oc.initWithSnapshot();
		// The first quote supplies the description, bid, ask and last price. An empty quote list
		// therefore throws on this worker thread before any tab panel receives data.
		eqtRec = OEvvetiaAPI.getQuotes(symbol);
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            equityLabel.setText(symbol.toUpperCase());
            descriptionLabel.setText(eqtRec.getQuotes().getQuote().get(0).getDescription());
		});
		double bid = eqtRec.getQuotes().getQuote().get(0).getBid();
		double ask = eqtRec.getQuotes().getQuote().get(0).getAsk();
		// The last trade price is the underlying price for every greek calculation and panel
		// update below.
		double stock_price = eqtRec.getQuotes().getQuote().get(0).getLast();

		// For each contract, the implied volatility is computed before the greeks from the mid
		// price; bid 1.20 and ask 1.30 give 1.25. The clock is read again for every call, so
		// contracts may carry timestamps a few milliseconds apart.
		final OGreeks g = new OGreeks();
		for(final OptionContract c:oc.getContracts().values()){
			g.calcImplied(c, stock_price, (c.getBid() + c.getAsk()) / 2, System.currentTimeMillis());
			g.calcGreeks(c, stock_price, (c.getBid() + c.getAsk()) / 2, System.currentTimeMillis(), 0.01);
		}

		volCurve.setOc(oc, stock_price);
		surface.setOc(oc, stock_price);

		// The call and put implied-volatility tables are built once from the priced series. The
		// call table goes to both the dealer and implied-distribution panels; the put table goes
		// only to the dealer panel.
		VolParameters volParams = new VolParameters();
		ArrayList<ArrayList<Double>> call_ivol = volParams.getCallImpliedVolatility(oc, stock_price);
		ArrayList<ArrayList<Double>> put_ivol = volParams.getPutImpliedVolatility(oc, stock_price);
		mmInfo.setData(oc, call_ivol, put_ivol, stock_price);
		// The task captures this load's call table and price as effectively final locals, so these
		// panels get the values computed above.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			pdf.setData(oc, call_ivol, stock_price);
			term.setData(oc, stock_price, 0);
			reg.setData(symbol);

		});

		CoreSwingUtils.invokeOnEventDispatchThread(() -> showStockData());
		// The ORATs rows are fetched on the worker thread. Only the assignment to oratsList and
		// the redraw run on the event dispatch thread, which is the same thread that reads
		// oratsList in the toggle handlers.
		final List<ORATsModel> orats = THAPI.getORATsForTicker(symbol, 1);
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			oratsList = orats;

			// isEarnings is read when the task runs, not when it was queued, so a toggle pressed
			// during loading decides which columns are drawn.
			if(isEarnings){
				showOratsData(true);
			}

			else{
				showOratsData(false);
			}
		});

		// The daily history starts 700 days before today, formatted yyyy-MM-dd. That span is
		// longer than the longest window of 365 days used below.
		final DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -700);
		OEvvetiaHistory_Rec rec = OEvvetiaAPI.getHistory(symbol, "daily", sformatter.format(c.getTime()));
		final VolatilityMethods vm = new VolatilityMethods();

		final ArrayList<Double> close = new ArrayList<>();
		for(final Day d:rec.getHistory().getDay()){
			close.add(d.getClose());
		}
		// All seven windows are computed from the same history record on the worker thread, so
		// they describe the same days.
		final VolatilityMethodsObj h10 = vm.getVolatilityMethods(rec, 10);
		final VolatilityMethodsObj h20 = vm.getVolatilityMethods(rec, 20);
		final VolatilityMethodsObj h30 = vm.getVolatilityMethods(rec, 30);
		final VolatilityMethodsObj h60 = vm.getVolatilityMethods(rec, 60);
		final VolatilityMethodsObj h90 = vm.getVolatilityMethods(rec, 90);
		final VolatilityMethodsObj h180 = vm.getVolatilityMethods(rec, 180);
		final VolatilityMethodsObj h365 = vm.getVolatilityMethods(rec, 365);

		// All seven fields are replaced in one event-dispatch task. Toggle handlers also run on
		// that thread, so they never see windows from two different loads mixed together.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			hvol10 = h10;
			hvol20 = h20;
			hvol30 = h30;
			hvol60 = h60;
			hvol90 = h90;
			hvol180 = h180;
			hvol365 = h365;
			showHvolData();
		});
	}

	/**
	 * Lowest value across the seven series of the current mode. In every mode from 0 to 4, the
	 * 999999 start is replaced by the first Collections.min. Collections.min throws
	 * NoSuchElementException if any of those series is empty.
	 */
	private double getGlobalHvolMin(){
		double min = 999999;

		if (hvolMode == 0){
			min = Collections.min(hvol10.intraday_vol);
			min = Math.min(Collections.min(hvol20.intraday_vol), min);
			min = Math.min(Collections.min(hvol30.intraday_vol), min);
			min = Math.min(Collections.min(hvol60.intraday_vol), min);
			min = Math.min(Collections.min(hvol90.intraday_vol), min);
			min = Math.min(Collections.min(hvol180.intraday_vol), min);
			min = Math.min(Collections.min(hvol365.intraday_vol), min);
		}
		else if (hvolMode == 1){
			min = Collections.min(hvol10.overnight_vol);
			min = Math.min(Collections.min(hvol20.overnight_vol), min);
			min = Math.min(Collections.min(hvol30.overnight_vol), min);
			min = Math.min(Collections.min(hvol60.overnight_vol), min);
			min = Math.min(Collections.min(hvol90.overnight_vol), min);
			min = Math.min(Collections.min(hvol180.overnight_vol), min);
			min = Math.min(Collections.min(hvol365.overnight_vol), min);
		}
		else if (hvolMode == 2){
			min = Collections.min(hvol10.close_to_close_vol);
			min = Math.min(Collections.min(hvol20.close_to_close_vol), min);
			min = Math.min(Collections.min(hvol30.close_to_close_vol), min);
			min = Math.min(Collections.min(hvol60.close_to_close_vol), min);
			min = Math.min(Collections.min(hvol90.close_to_close_vol), min);
			min = Math.min(Collections.min(hvol180.close_to_close_vol), min);
			min = Math.min(Collections.min(hvol365.close_to_close_vol), min);
		}
		else if (hvolMode == 3){
			min = Collections.min(hvol10.rogers_vol);
			min = Math.min(Collections.min(hvol20.rogers_vol), min);
			min = Math.min(Collections.min(hvol30.rogers_vol), min);
			min = Math.min(Collections.min(hvol60.rogers_vol), min);
			min = Math.min(Collections.min(hvol90.rogers_vol), min);
			min = Math.min(Collections.min(hvol180.rogers_vol), min);
			min = Math.min(Collections.min(hvol365.rogers_vol), min);
		}
		else if (hvolMode == 4){
			min = Collections.min(hvol10.yang_vol);
			min = Math.min(Collections.min(hvol20.yang_vol), min);
			min = Math.min(Collections.min(hvol30.yang_vol), min);
			min = Math.min(Collections.min(hvol60.yang_vol), min);
			min = Math.min(Collections.min(hvol90.yang_vol), min);
			min = Math.min(Collections.min(hvol180.yang_vol), min);
			min = Math.min(Collections.min(hvol365.yang_vol), min);
		}
		return min;
	}

	/**
	 * Highest value across the seven series of the current mode, found the same way as
	 * getGlobalHvolMin. The 0 start is returned only for a mode outside 0 to 4.
	 */
	private double getGlobalHvolMax(){
		double max = 0;

		if (hvolMode == 0){
			max = Collections.max(hvol10.intraday_vol);
			max = Math.max(Collections.max(hvol20.intraday_vol), max);
			max = Math.max(Collections.max(hvol30.intraday_vol), max);
			max = Math.max(Collections.max(hvol60.intraday_vol), max);
			max = Math.max(Collections.max(hvol90.intraday_vol), max);
			max = Math.max(Collections.max(hvol180.intraday_vol), max);
			max = Math.max(Collections.max(hvol365.intraday_vol), max);
		}

		else if (hvolMode == 1){
			max = Collections.max(hvol10.overnight_vol);
			max = Math.max(Collections.max(hvol20.overnight_vol), max);
			max = Math.max(Collections.max(hvol30.overnight_vol), max);
			max = Math.max(Collections.max(hvol60.overnight_vol), max);
			max = Math.max(Collections.max(hvol90.overnight_vol), max);
			max = Math.max(Collections.max(hvol180.overnight_vol), max);
			max = Math.max(Collections.max(hvol365.overnight_vol), max);
		}
		else if (hvolMode == 2){
			max = Collections.max(hvol10.close_to_close_vol);
			max = Math.max(Collections.max(hvol20.close_to_close_vol), max);
			max = Math.max(Collections.max(hvol30.close_to_close_vol), max);
			max = Math.max(Collections.max(hvol60.close_to_close_vol), max);
			max = Math.max(Collections.max(hvol90.close_to_close_vol), max);
			max = Math.max(Collections.max(hvol180.close_to_close_vol), max);
			max = Math.max(Collections.max(hvol365.close_to_close_vol), max);
		}
		else if (hvolMode == 3){
			max = Collections.max(hvol10.rogers_vol);
			max = Math.max(Collections.max(hvol20.rogers_vol), max);
			max = Math.max(Collections.max(hvol30.rogers_vol), max);
			max = Math.max(Collections.max(hvol60.rogers_vol), max);
			max = Math.max(Collections.max(hvol90.rogers_vol), max);
			max = Math.max(Collections.max(hvol180.rogers_vol), max);
			max = Math.max(Collections.max(hvol365.rogers_vol), max);
		}
		else if (hvolMode == 4){
			max = Collections.max(hvol10.yang_vol);
			max = Math.max(Collections.max(hvol20.yang_vol), max);
			max = Math.max(Collections.max(hvol30.yang_vol), max);
			max = Math.max(Collections.max(hvol60.yang_vol), max);
			max = Math.max(Collections.max(hvol90.yang_vol), max);
			max = Math.max(Collections.max(hvol180.yang_vol), max);
			max = Math.max(Collections.max(hvol365.yang_vol), max);
		}
		return max;
	}

	/**
	 * Minimum of one window's series for the current mode. Code 1 to 7 picks the 10, 20, 30, 60,
	 * 90, 180 or 365 day object. An unknown code or mode returns 999999.
	 */
	private double getHvolMin(final int i){
		double min = 999999;

		if (hvolMode == 0){
			if(i == 1){
				min = Collections.min(hvol10.intraday_vol);
			}
			if(i == 2){
				min = Collections.min(hvol20.intraday_vol);
			}
			if(i == 3){
				min = Collections.min(hvol30.intraday_vol);
			}
			if(i == 4){
				min = Collections.min(hvol60.intraday_vol);
			}
			if(i == 5){
				min = Collections.min(hvol90.intraday_vol);
			}
			if(i == 6){
				min = Collections.min(hvol180.intraday_vol);
			}
			if(i == 7){
				min = Collections.min(hvol365.intraday_vol);
			}
		}
		else if (hvolMode == 1){
			if(i == 1){
				min = Collections.min(hvol10.overnight_vol);
			}
			if(i == 2){
				min = Collections.min(hvol20.overnight_vol);
			}
			if(i == 3){
				min = Collections.min(hvol30.overnight_vol);
			}
			if(i == 4){
				min = Collections.min(hvol60.overnight_vol);
			}
			if(i == 5){
				min = Collections.min(hvol90.overnight_vol);
			}
			if(i == 6){
				min = Collections.min(hvol180.overnight_vol);
			}
			if(i == 7){
				min = Collections.min(hvol365.overnight_vol);
			}
		}
		else if (hvolMode == 2){
			if(i == 1){
				min = Collections.min(hvol10.close_to_close_vol);
			}
			if(i == 2){
				min = Collections.min(hvol20.close_to_close_vol);
			}
			if(i == 3){
				min = Collections.min(hvol30.close_to_close_vol);
			}
			if(i == 4){
				min = Collections.min(hvol60.close_to_close_vol);
			}
			if(i == 5){
				min = Collections.min(hvol90.close_to_close_vol);
			}
			if(i == 6){
				min = Collections.min(hvol180.close_to_close_vol);
			}
			if(i == 7){
				min = Collections.min(hvol365.close_to_close_vol);
			}
		}
		else if (hvolMode == 3){
			if(i == 1){
				min = Collections.min(hvol10.rogers_vol);
			}
			if(i == 2){
				min = Collections.min(hvol20.rogers_vol);
			}
			if(i == 3){
				min = Collections.min(hvol30.rogers_vol);
			}
			if(i == 4){
				min = Collections.min(hvol60.rogers_vol);
			}
			if(i == 5){
				min = Collections.min(hvol90.rogers_vol);
			}
			if(i == 6){
				min = Collections.min(hvol180.rogers_vol);
			}
			if(i == 7){
				min = Collections.min(hvol365.rogers_vol);
			}
		}
		else if (hvolMode == 4){
			if(i == 1){
				min = Collections.min(hvol10.yang_vol);
			}
			if(i == 2){
				min = Collections.min(hvol20.yang_vol);
			}
			if(i == 3){
				min = Collections.min(hvol30.yang_vol);
			}
			if(i == 4){
				min = Collections.min(hvol60.yang_vol);
			}
			if(i == 5){
				min = Collections.min(hvol90.yang_vol);
			}
			if(i == 6){
				min = Collections.min(hvol180.yang_vol);
			}
			if(i == 7){
				min = Collections.min(hvol365.yang_vol);
			}
		}
		return min;
	}

	/**
	 * Maximum counterpart of getHvolMin, with the same mode and code selection. An unknown code or
	 * mode returns 0.
	 */
	private double getHvolMax(final int i){
		double max = 0;

		if (hvolMode == 0){
			if(i == 1){
				max = Collections.max(hvol10.intraday_vol);
			}
			if(i == 2){
				max = Collections.max(hvol20.intraday_vol);
			}
			if(i == 3){
				max = Collections.max(hvol30.intraday_vol);
			}
			if(i == 4){
				max = Collections.max(hvol60.intraday_vol);
			}
			if(i == 5){
				max = Collections.max(hvol90.intraday_vol);
			}
			if(i == 6){
				max = Collections.max(hvol180.intraday_vol);
			}
			if(i == 7){
				max = Collections.max(hvol365.intraday_vol);
			}
		}
		else if (hvolMode == 1){
			if(i == 1){
				max = Collections.max(hvol10.overnight_vol);
			}
			if(i == 2){
				max = Collections.max(hvol20.overnight_vol);
			}
			if(i == 3){
				max = Collections.max(hvol30.overnight_vol);
			}
			if(i == 4){
				max = Collections.max(hvol60.overnight_vol);
			}
			if(i == 5){
				max = Collections.max(hvol90.overnight_vol);
			}
			if(i == 6){
				max = Collections.max(hvol180.overnight_vol);
			}
			if(i == 7){
				max = Collections.max(hvol365.overnight_vol);
			}
		}
		else if (hvolMode == 2){
			if(i == 1){
				max = Collections.max(hvol10.close_to_close_vol);
			}
			if(i == 2){
				max = Collections.max(hvol20.close_to_close_vol);
			}
			if(i == 3){
				max = Collections.max(hvol30.close_to_close_vol);
			}
			if(i == 4){
				max = Collections.max(hvol60.close_to_close_vol);
			}
			if(i == 5){
				max = Collections.max(hvol90.close_to_close_vol);
			}
			if(i == 6){
				max = Collections.max(hvol180.close_to_close_vol);
			}
			if(i == 7){
				max = Collections.max(hvol365.close_to_close_vol);
			}
		}
		else if (hvolMode == 3){
			if(i == 1){
				max = Collections.max(hvol10.rogers_vol);
			}
			if(i == 2){
				max = Collections.max(hvol20.rogers_vol);
			}
			if(i == 3){
				max = Collections.max(hvol30.rogers_vol);
			}
			if(i == 4){
				max = Collections.max(hvol60.rogers_vol);
			}
			if(i == 5){
				max = Collections.max(hvol90.rogers_vol);
			}
			if(i == 6){
				max = Collections.max(hvol180.rogers_vol);
			}
			if(i == 7){
				max = Collections.max(hvol365.rogers_vol);
			}
		}
		else if (hvolMode == 4){
			if(i == 1){
				max = Collections.max(hvol10.yang_vol);
			}
			if(i == 2){
				max = Collections.max(hvol20.yang_vol);
			}
			if(i == 3){
				max = Collections.max(hvol30.yang_vol);
			}
			if(i == 4){
				max = Collections.max(hvol60.yang_vol);
			}
			if(i == 5){
				max = Collections.max(hvol90.yang_vol);
			}
			if(i == 6){
				max = Collections.max(hvol180.yang_vol);
			}
			if(i == 7){
				max = Collections.max(hvol365.yang_vol);
			}
		}
		return max;
	}

	/**
	 * Smallest value in any of the fourteen IV columns, plain and earnings-adjusted, over all
	 * rows. showOratsData uses it as the shared lower bound of every raw IV gauge. An empty list
	 * returns 999999.
	 */
	private double getGlobalMin(final List<ORATsModel> list){
		double min = 999999;
		for(final ORATsModel tmp:list){
			if(min > tmp.getIv10d()){
				min = tmp.getIv10d();
			}
			if(min > tmp.getIv20d()){
				min = tmp.getIv20d();
			}
			if(min > tmp.getIv30d()){
				min = tmp.getIv30d();
			}
			if(min > tmp.getIv60d()){
				min = tmp.getIv60d();
			}
			if(min > tmp.getIv90d()){
				min = tmp.getIv90d();
			}
			if(min > tmp.getIv6m()){
				min = tmp.getIv6m();
			}
			if(min > tmp.getIv1y()){
				min = tmp.getIv1y();
			}

			if(min > tmp.getExerniv10d()){
				min = tmp.getExerniv10d();
			}
			if(min > tmp.getExerniv20d()){
				min = tmp.getExerniv20d();
			}
			if(min > tmp.getExerniv30d()){
				min = tmp.getExerniv30d();
			}
			if(min > tmp.getExerniv60d()){
				min = tmp.getExerniv60d();
			}
			if(min > tmp.getExerniv90d()){
				min = tmp.getExerniv90d();
			}
			if(min > tmp.getExerniv6m()){
				min = tmp.getExerniv6m();
			}
			if(min > tmp.getExerniv1y()){
				min = tmp.getExerniv1y();
			}
		}
		return min;
	}

	/**
	 * Largest value in any of the fourteen columns over all rows, used as the shared upper bound
	 * of the raw IV gauges. An empty list returns -999999.
	 */
	private double getGlobalMax(final List<ORATsModel> list){
		double max = -999999;
		for(final ORATsModel tmp:list){
			if(max < tmp.getIv10d()){
				max = tmp.getIv10d();
			}
			if(max < tmp.getIv20d()){
				max = tmp.getIv20d();
			}
			if(max < tmp.getIv30d()){
				max = tmp.getIv30d();
			}
			if(max < tmp.getIv60d()){
				max = tmp.getIv60d();
			}
			if(max < tmp.getIv90d()){
				max = tmp.getIv90d();
			}
			if(max < tmp.getIv6m()){
				max = tmp.getIv6m();
			}
			if(max < tmp.getIv1y()){
				max = tmp.getIv1y();
			}

			if(max < tmp.getExerniv10d()){
				max = tmp.getExerniv10d();
			}
			if(max < tmp.getExerniv20d()){
				max = tmp.getExerniv20d();
			}
			if(max < tmp.getExerniv30d()){
				max = tmp.getExerniv30d();
			}
			if(max < tmp.getExerniv60d()){
				max = tmp.getExerniv60d();
			}
			if(max < tmp.getExerniv90d()){
				max = tmp.getExerniv90d();
			}
			if(max < tmp.getExerniv6m()){
				max = tmp.getExerniv6m();
			}
			if(max < tmp.getExerniv1y()){
				max = tmp.getExerniv1y();
			}
		}
		return max;
	}

	/**
	 * Minimum of the one column chosen by the same codes as getOratsLess. Only one condition can
	 * match a code, so each row is compared once. Unknown codes and empty lists return 999999.
	 */
	private double getMin(final List<ORATsModel> list, final int i){
		double min = 999999;

		for(final ORATsModel tmp:list){

			if((i == 1) && (min > tmp.getIv10d())){
				min = tmp.getIv10d();
			}

			if((i == 2) && (min > tmp.getIv20d())){
				min = tmp.getIv20d();
			}

			if((i == 3) && (min > tmp.getIv30d())){
				min = tmp.getIv30d();
			}

			if((i == 4) && (min > tmp.getIv60d())){
				min = tmp.getIv60d();
			}

			if((i == 5) && (min > tmp.getIv90d())){
				min = tmp.getIv90d();
			}

			if((i == 6) && (min > tmp.getIv6m())){
				min = tmp.getIv6m();
			}

			if((i == 7) && (min > tmp.getIv1y())){
				min = tmp.getIv1y();
			}

			if((i == 11) && (min > tmp.getExerniv10d())){
				min = tmp.getExerniv10d();
			}

			if((i == 22) && (min > tmp.getExerniv20d())){
				min = tmp.getExerniv20d();
			}

			if((i == 33) && (min > tmp.getExerniv30d())){
				min = tmp.getExerniv30d();
			}

			if((i == 44) && (min > tmp.getExerniv60d())){
				min = tmp.getExerniv60d();
			}

			if((i == 55) && (min > tmp.getExerniv90d())){
				min = tmp.getExerniv90d();
			}

			if((i == 66) && (min > tmp.getExerniv6m())){
				min = tmp.getExerniv6m();
			}

			if((i == 77) && (min > tmp.getExerniv1y())){
				min = tmp.getExerniv1y();
			}			
		}
		return min;
	}

	/**
	 * Maximum of the one column chosen by code. For 30-day values 0.31, 0.28 and 0.35 with code 3,
	 * the result is 0.35. Unknown codes and empty lists return -999999.
	 */
	private double getMax(final List<ORATsModel> list, final int i){
		double max = -999999;
		for(final ORATsModel tmp:list){

			if((i == 1) && (max < tmp.getIv10d())){
				max = tmp.getIv10d();
			}

			if((i == 2) && (max < tmp.getIv20d())){
				max = tmp.getIv20d();
			}

			if((i == 3) && (max < tmp.getIv30d())){
				max = tmp.getIv30d();
			}

			if((i == 4) && (max < tmp.getIv60d())){
				max = tmp.getIv60d();
			}

			if((i == 5) && (max < tmp.getIv90d())){
				max = tmp.getIv90d();
			}

			if((i == 6) && (max < tmp.getIv6m())){
				max = tmp.getIv6m();
			}

			if((i == 7) && (max < tmp.getIv1y())){
				max = tmp.getIv1y();
			}

			if((i == 11) && (max < tmp.getExerniv10d())){
				max = tmp.getExerniv10d();
			}

			if((i == 22) && (max < tmp.getExerniv20d())){
				max = tmp.getExerniv20d();
			}

			if((i == 33) && (max < tmp.getExerniv30d())){
				max = tmp.getExerniv30d();
			}

			if((i == 44) && (max < tmp.getExerniv60d())){
				max = tmp.getExerniv60d();
			}

			if((i == 55) && (max < tmp.getExerniv90d())){
				max = tmp.getExerniv90d();
			}

			if((i == 66) && (max < tmp.getExerniv6m())){
				max = tmp.getExerniv6m();
			}

			if((i == 77) && (max < tmp.getExerniv1y())){
				max = tmp.getExerniv1y();
			}			
		}

		return max;
	}

	/**
	 * Orders ORATs rows by trade date, earliest first, by parsing yyyy-MM-dd strings with a
	 * SimpleDateFormat held per comparator instance. Equal dates return -1 rather than 0. An
	 * unparseable date is passed to Util.handleException and compared as equal.
	 */
	class Sorter implements Comparator<ORATsModel>{
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int compare(final ORATsModel s1, final ORATsModel s2) {
			try {
				if(sformatter.parse(s1.getTradedate()).after(sformatter.parse(s2.getTradedate())))
					return 1;

				return -1;
			} catch (ParseException e) {
				Util.handleException(e);
				return 0;
			}
		}
	}

	/**
	 * Returns the superclass UI delegate under a separate method name.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}


}
