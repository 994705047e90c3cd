/*
 * Shows a symbol-entry header above five tabbed analysis panels and fills them from a symbol typed
 * by the user. Pressing Enter starts a background thread that calls loadData, which fetches five
 * years of daily history and an option series for the symbol and for SPY, computes Yang-Zhang
 * volatility for both, and hands the results to the panels on the event dispatch thread. Loads are
 * serialized through loadLock, and CP.getLongAVolShortBVol is called on the event thread before
 * and after each load. The chart and action listener methods are empty.
 */
package com.evvetia.tradehawk.arbitrage;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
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

/**
 * The interfaces are implemented with empty bodies, so registering this panel as a chart or action
 * listener has no effect.
 */
public class ArbitragePanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener   {

 	  
 	  /**
 	   * The five tab panels are created once with the panel and reused; each new symbol replaces
 	   * their data rather than the panels.
 	   */
 	  private RelativeSkewPanel VS=new RelativeSkewPanel();
 	  private CholeskyPanel CP=new CholeskyPanel();
 	  private AveragePanel AP=new AveragePanel();
 	  private ExpectationPanel EP=new ExpectationPanel();
	  private StatisticsPanel SP=new StatisticsPanel();
	  // Loads hold this lock, not the panel's own monitor, which AWT takes on the event thread.
	  private final Object loadLock=new Object();
	  
	  private WebLabel equityLabel;
	  private WebLabel descriptionLabel;
	  
	 
	 /**
	  * Standalone entry point: settings are loaded and fonts set before the look and feel is
	  * installed, so the skin picks them up, and paper trading is switched on before the frame is
	  * built.
	  */
	 public static void main(String[] args) {
 	 	Util.userSettings.loadSettings();
		Font font = new Font("Verdana", Font.PLAIN, 12);
 		WebLookAndFeel.globalControlFont = font; 
 		WebLookAndFeel.globalControlFont=WebLookAndFeel.globalControlFont.deriveFont(12f);
 	 	WebLookAndFeel.labelFont=WebLookAndFeel.globalControlFont.deriveFont(12f);
 	
 		WebLookAndFeel.install(DefaultSkin.class);
 		Util.isPaperTrading=true;
 		ComponentFactory.createFrame("Chart",new ArbitragePanel());
 	}
	 
	 public ArbitragePanel() {
		 super();
		 init();
		 
	 }
	    
     /**
      * Header goes north and the tabs fill the centre, inside an inner panel from
      * ComponentFactory.
      */
     private void init() {
    	 setLayout(new BorderLayout());
    	 WebPanel content=ComponentFactory.getWebPanel();
    	 content.setLayout(new BorderLayout());
     	 final WebTabbedPane pane=new WebTabbedPane();
     	 pane.add("Relative Volatility Skew", VS);	 
      	 pane.add("Cholesky Monte Carlo", CP);
      	 pane.add("Average Cholesky Monte Carlo", AP);
      	 pane.add("Theoretical Growth",EP);
       	 pane.add("Strategy Statistics",SP);
       	 
       	 content.add(header(),BorderLayout.NORTH);
       	 content.add(pane,BorderLayout.CENTER);
       	 add(content,BorderLayout.CENTER);
      }
     
 
     
     private WebPanel header() {
    	 WebPanel content=ComponentFactory.getWebPanel();
    	 content.setLayout(new HorizontalFlowLayout(10));
    	 final WebTextField txt=new WebTextField();
 		 txt.setColumns(10);
 		 txt.setInputPrompt("Symbol");
 		 
 		 ActionListener al=new ActionListener()  {
    		  
  		    @Override
 			public void actionPerformed(ActionEvent e)
 			{
  		       //load the data off the event dispatch thread
  		       final String sym = txt.getText().trim().toUpperCase();
  		       txt.clear();
  		       // A plain new thread per Enter press; overlapping presses queue on loadLock instead
  		       // of loading in parallel.
  		       Thread t1=new Thread() {
  		    	   @Override
  		    	   public void run() {
  		    		   CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
  		    			   @Override
  		    			   public void run() {
  		    				   CP.getLongAVolShortBVol();
  		    			   }
  		    		   });
  		    		   // Symbol was trimmed and upper-cased, and the field cleared, on the EDT.
  		    		   // Loads run one at a time.
  		    		   synchronized (loadLock) {
  		    		   loadData(sym);
  		    		   }
  		    		   CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
  		    			   @Override
  		    			   public void run() {
  		    				   CP.getLongAVolShortBVol();
  		    			   }
  		    		   });
  		    	   }
  		       };
  		       t1.start();
 			}
 		 };

 		 txt.addActionListener(al);
 		 content.add(txt);
 		 
     	 content.add(getInfoPanel());
     	 
    	 return content;
     }
     
     private WebPanel getInfoPanel() {
 		 WebPanel p=ComponentFactory.getWebPanel();
 		 p.setLayout(new HorizontalFlowLayout());
 		 equityLabel=ComponentFactory.getTHLabel("");
 		 equityLabel.setFontSize(equityLabel.getFontSize()+4);
  		 equityLabel.setBoldFont();
 		 
  		 descriptionLabel=ComponentFactory.getSimpleLabel("");
 		 p.add(equityLabel,Box.createHorizontalStrut(10),descriptionLabel);
 		 return p;
 		 
 	 }
 	 
      /**
       * Runs on the loading thread; the network and computation work stays off the event thread,
       * and only panel updates are sent to it through invokeAndWait, which also blocks this thread
       * until they finish.
       */
      public void loadData(String symbol) 
      {
    	 DateFormat sformatter= new SimpleDateFormat("yyyy-MM-dd");
  		 Calendar c=Calendar.getInstance();
  		 // The start date is 1825 days back, which ignores leap days, so it is close to but not
  		 // exactly five calendar years.
  		 c.add(Calendar.DAY_OF_YEAR, -(365*5));
 		 
 		 OEvvetiaHistory_Rec rec1=OEvvetiaAPI.getHistory(symbol, "daily", sformatter.format(c.getTime()));   	
  	     VolatilityMethodsParameters t1=new VolatilityMethodsParameters();
 		 t1.init(rec1);
 		 
 		 OptionSeries oc1=Util.loadOptionSeries(symbol);
 		 oc1.initWithSnapshot();
 		 // the panels are filled on the event thread (they build components and charts)
 		 CoreSwingUtils.invokeAndWait(() -> VS.setData(t1.getClose(),oc1,symbol));
 		
 		 // SPY is the fixed second leg that the symbol is compared against in the remaining
 		 // panels.
 		 OEvvetiaHistory_Rec rec2=OEvvetiaAPI.getHistory("SPY", "daily", sformatter.format(c.getTime()));   	//Regular Symbol
 	     VolatilityMethodsParameters t2=new VolatilityMethodsParameters();
		 t2.init(rec2);
		 
		 OptionSeries oc2=Util.loadOptionSeries("SPY");
		 oc2.initWithSnapshot();
		 
 		 VolatilityMethods VM=new VolatilityMethods();
 		 // Yang-Zhang volatility series for both legs, computed from the prepared parameter
 		 // objects.
 		 ArrayList<Double> volA=VM.getYangZhang(t1);
 		 ArrayList<Double> volB=VM.getYangZhang(t2);
  
		 // The remaining tabs are filled in one event-thread task; CP, AP and EP also receive SP.
		 CoreSwingUtils.invokeAndWait(() -> {
		 CP.setData(t1.getClose(),volA,oc1,t2.getClose(),volB,oc2,SP);
		 AP.setData(t1.getClose(),volA,oc1,t2.getClose(),volB,oc2,SP);
 		 SP.setData(t1.getClose());
 		 EP.setData(t1.getClose(),volA,oc1,t2.getClose(),volB,oc2,SP);
		 });
   		 

    }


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
	

	/**
	 * Returns the UI delegate of this panel.
	 * 
	 * @return ui component
	 */
	public ComponentUI getUI_2() {
		// Exposes the inherited UI delegate under a separate name.
		return super.getUI();
	}
}
