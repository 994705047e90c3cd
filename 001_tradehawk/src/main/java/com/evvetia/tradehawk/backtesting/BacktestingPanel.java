/*
 * Swing panel that backtests one symbol at a time. A symbol typed into the header field is handed
 * to a background thread, which fetches daily histories and then fills the four tabbed panels. The
 * loader reads about five years of the symbol and SPY and about six years of VIXY. It trims the
 * VIXY closes to line up with SPY and turns them into a close-to-close volatility series. The SPY
 * closes and that series are stored on OP, and period and contrarian are copied to the panels
 * before their setData calls run on the event thread.
 */
package com.evvetia.tradehawk.backtesting;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;

public class BacktestingPanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener{

	/**
	 * SSP and OSP are passed into SP.setData and OP.setData, so each backtest panel receives its
	 * statistics panel.
	 */
	StockStatsPanel SSP = new StockStatsPanel();
	OptionPanel OP = new OptionPanel(); 
	OptionStatsPanel OSP = new OptionStatsPanel(); 
	StockPanel SP = new StockPanel(); 
	
	private String symbol; 
	private double stock_price; 

	private OEvvetiaHistory_Rec rec; 
	/**
	 * Rolling window for both volatility parameter sets and for the VIXY trim offset, and the
	 * period given to OP, SSP and OSP.
	 */
	private int period=  20; 
	private boolean contrarian = false;
	// Loads hold this lock, not the panel's own monitor, which AWT takes on the event thread.
	private final Object loadLock = new Object();
	
	WebLabel equityLabel; 
	private WebLabel descriptionLabel;

	/**
	 * Standalone launcher: user settings load and the fonts are set before the look and feel is
	 * installed, and paper trading is switched on before the frame is built.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
 		
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
    	WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f); 
    	WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f); 
 		WebLookAndFeel.install(DefaultSkin.class);
		Util.isPaperTrading = true;
		ComponentFactory.createFrame("Chart", new BacktestingPanel());



	}

	public BacktestingPanel() {
		init();
	}

	private void init(){

		this.setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		
		WebTabbedPane pane = new WebTabbedPane(); 
		pane.add("Stock Backtest Module", SP);
		pane.add("Stock Performance Statistics", SSP); 
		pane.add("Options Backtest Module", OP);
		pane.add("Option Performance Statistics", OSP); 
		
		content.add(header(), BorderLayout.NORTH);
		content.add(pane, BorderLayout.CENTER);
		this.add(content, BorderLayout.CENTER);

	}

	private WebPanel header(){
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout(10));

		final WebTextField txt = new WebTextField();
		txt.setColumns(10);
		txt.setInputPrompt("Symbol");
		txt.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The final copy is what the loader thread uses, so later edits to the field do
				// not affect a load already started.
				final String sym = txt.getText().trim().toUpperCase();
				txt.clear();
				// The fetch runs on a new thread so the history requests in loadData do not block
				// the event thread; each press of Enter starts its own thread.
				new Thread(){
					public void run(){
						CoreSwingUtils.invokeOnEventDispatchThread (new Runnable() 
						{
							public void run() 
							{
								SP.getOpenPanel();
								
							}
						});
						// The symbol was trimmed and upper-cased, and the text field cleared, on the
						// event dispatch thread. Loads run one at a time.
						synchronized (loadLock) {
							loadData(sym);
						}
						
						
						CoreSwingUtils.invokeOnEventDispatchThread (new Runnable() 
						{
							public void run() 
							{
								SP.getOpenPanel();
								
							}
						});
					}
				}.start();

			}

		});
		content.add(txt); 

		
		content.add(getInfoPanel());
		

		return content; 

	}

	private WebPanel getInfoPanel(){
		WebPanel p = ComponentFactory.getWebPanel(); 
		p.setLayout(new HorizontalFlowLayout());

		equityLabel = ComponentFactory.getTHLabel("");
		equityLabel.setFontSize(equityLabel.getFontSize()+4);
		equityLabel.setBoldFont();

		descriptionLabel = ComponentFactory.getSimpleLabel("");
		
		
		p.add(equityLabel, Box.createHorizontalStrut(10), descriptionLabel);
		

		return p; 

	}
	
	/**
	 * Meant to run off the event thread: it makes blocking history requests and then waits for the
	 * event thread to fill the panels.
	 */
	public void loadData(String symbol){
		DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Start date is today minus 1825 days, about five years, formatted as yyyy-MM-dd.
		c.add(Calendar.DAY_OF_YEAR, -1825);
		rec = OEvvetiaAPI.getHistory(symbol, "daily", sformatter.format(c.getTime())); 
		
		VolatilityMethodsParameters t1 = new VolatilityMethodsParameters(); 
		t1.setRolling_period(period);
		OEvvetiaHistory_Rec spy_rec = OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime())); 
		t1.init(spy_rec); 
		
		// Assigned on the loader thread, before the event-thread block that calls OP.setData.
		OP.spy = t1.getClose();
		
		VolatilityMethods VM = new VolatilityMethods(); 
		VolatilityMethodsParameters t2 = new VolatilityMethodsParameters(); 
		t2.setRolling_period(period);
		Calendar c2=Calendar.getInstance();
		// VIXY starts 365 days earlier than SPY, so its close series is longer and the trim below
		// can take period+1 extra values from it.
		c2.add(Calendar.DAY_OF_YEAR, -2190);
		OEvvetiaHistory_Rec vix_rec = OEvvetiaAPI.getHistory("VIXY", "daily", sformatter.format(c2.getTime())); 
		t2.init(vix_rec); 
		
		
		
		ArrayList<Double> vol_slice = new ArrayList<Double>(); 
		// Keeps the last t1-size plus period+1 VIXY closes. With 1500 VIXY and 1250 SPY closes and
		// period 20, diff is 250, the loop starts at 229 and keeps 1271 values. The start index is
		// negative unless VIXY has at least period+1 more closes than SPY.
		int diff = t2.getClose().size() - t1.getClose().size(); 
		for(int i=(diff-period-1); i<t2.getClose().size(); i++){
			vol_slice.add(t2.getClose().get(i)); 
		}
		t2.setClose(vol_slice);
		
		OP.vix = VM.getCloseToClose(t2);
		
		// the panels are filled on the event thread (they build components and charts)
		CoreSwingUtils.invokeAndWait(() -> {
		SP.setData(rec, symbol, SSP); 	
		OP.period = period; 
		OP.contrarian = contrarian; 
		SSP.period=period;
		OSP.period = period; 
		OP.setData(rec, symbol, OSP);
		SSP.setData(rec, symbol);
		OSP.setData(rec, symbol);
		});
		
		
		
	}

	//Events 

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public void chartChanged(ChartChangeEvent event) {

	}

	@Override
	public void chartProgress(ChartProgressEvent event) {

	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {

	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {

	}
	
	/** Returns the UI delegate of this panel. **/
	public ComponentUI getUI_2 ()
	{
		return super.getUI ();
	}
	
}
