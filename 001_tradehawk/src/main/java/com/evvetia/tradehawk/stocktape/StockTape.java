/*
 * Shows a strip of stock symbols, each with its last trade and its change from the previous close,
 * either scrolling in a marquee or laid out in a fixed row, depending on the lock setting. Trade,
 * quote and summary callbacks write the new prices into every component whose symbol matches, then
 * refresh its label on the event thread. Dispatcher messages about settings, symbols, chart
 * option, speed and visibility rebuild or adjust the view on the event thread. The constructor
 * builds the components and schedules the first layout. loadData must be called afterwards to
 * subscribe to market data and start the daemon thread that redraws the sparkline charts every 330
 * seconds.
 */
package com.evvetia.tradehawk.stocktape;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.marqueepanel.MarqueePanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.math.NumberUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.DateRange;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class StockTape extends WebPanel implements IDispachMessages, MarketDataEvents
{
	public static void main(String[] args)
    {
    }
    
	 /**
	  * Scrolling container used when the tape is not locked; its scroll frequency is 20 times the
	  * speed setting.
	  */
	 private MarqueePanel marquee;
	 /**
	  * One label per configured symbol. The list is replaced as a whole when the symbols change
	  * rather than edited in place, and it is volatile so the chart thread sees the new list on
	  * its next pass.
	  */
	 private volatile ArrayList<StockTapeComponent> components;
	 /**
	  * Fixed row with 20 pixel gaps, used in place of the marquee when the tape is locked.
	  */
	 private WebPanel staticView;
	 /**
	  * Mode currently on screen; setView compares against it to skip a relayout when the mode has
	  * not changed.
	  */
	 private boolean isStaticView;
	 /**
	  * When true, setView rebuilds even if the mode is unchanged; the symbol and chart option
	  * handlers set it so their changes are laid out.
	  */
	 private boolean firstTime;
	 
	 /**
	  * Comma-joined symbol string last passed to addStockSubscription, kept so the next subscribe
	  * can remove exactly that subscription.
	  */
	 String oldSubscription = "";
	 
	 /**
	  * Record tags passed to updateStockTapeComponents; only SUMMARY is checked there.
	  */
	 protected static final String SUMMARY = "SUMMARY";
	 protected static final String QUOTE 	= "QUOTE";
	 protected static final String TRADE 	= "TRADE";
	 private static final String EMPTY_STRING = "";
	 
	 /**
	  * Random per instance, so several tapes can register with the client and dispatcher without
	  * clashing; getKey returns it.
	  */
	 String KEY = "StockTape_"+UUID.randomUUID().toString() ; //the key used to subscribe to the notification service

	 public StockTape() 
	 {
		 firstTime = true;
		 // Read before init so the mode flag matches the setting; firstTime still forces the first
		 // setView to lay out.
		 isStaticView = Util.userSettings.stockTapeSettings.isLock();
		 
		 init();
	}
	 
	 public void loadData()
	 {
		 // Registration comes before subscribe so the client knows this listener under KEY before
		 // symbols are added.
		 Util.theClient.addStockSubscriber(this,KEY);
		 subscribe();
		 
		 Util.messageDispacher.addListener(this);
		 
		 Thread chartTimer = new Thread(new Runnable(){

			@Override
			public void run()
			{
				// The chart is drawn right away, then every 330000 ms; updateChart itself does
				// nothing before the market start time.
				while(true)
				{
					updateChart();
					
					//330000 ms = 5:30 minutes
					try
					{Thread.sleep(330000);}
					catch (InterruptedException e)
					{Util.handleException(e);}
				}
			}
			 
		 });
		 
		 chartTimer.setName("stock chart ");
		 // Daemon, so this endless loop does not keep the JVM alive on exit.
		 chartTimer.setDaemon(true);
		 chartTimer.start();
		 
		 // For example, a speed setting of 3 gives a frequency of 60; the speed-change message
		 // applies the same formula.
		 marquee.setScrollFrequency( 20*Util.userSettings.stockTapeSettings.getSpeed());
	 }
	 
	 
	 ActionListener taskChart = new ActionListener()
	 {
		  @Override
		  public void actionPerformed(ActionEvent evt)
		  {
			  updateChart();
		  }
	  };
	 
	 /**
	  * Returns at once if there are no components or the chart market start time has not been
	  * reached. Otherwise it starts a worker thread that fetches each symbol's series and either
	  * creates its chart or swaps the new series into the existing dataset.
	  */
	 public void updateChart()
	 {
		 
		 try
			{
			if(components ==null)
				return;
				
			if(new Date().after(Util.userSettings.getWatchListSettings().getMarketStartDateForChart()))
			{
				
				Thread ct = new Thread(new Runnable(){

					@Override
					public void run()
					{
						
						// Iterates the list held when the loop starts; a symbols-changed message
						// replaces the list on the EDT instead of changing this one.
						for(StockTapeComponent stockTapeObj:components)
						{
							StockTapeComponent stockTape = stockTapeObj;
							
							long t1 = System.currentTimeMillis();
							// The component builds its series collection only from the first
							// series it is given, so on the first pass this call also seeds the
							// chart dataset.
							stockTape.setChartTimeSeries(updateChartData(stockTape.getSymbol()));
							long t2 = System.currentTimeMillis();
								
								
								// First pass for this symbol: build the chart, and setChart wraps
								// it in a ChartPanel for setUpPanel to place.
								if(stockTape.getChart() == null)
								{
									stockTape.setChart(createSparklineGraphForSeries(stockTape.getSymbol(),stockTape.getChartTimeSeries(),stockTape));
								}
								else {
									
									// Later passes keep the same collection, and so the same chart
									// and panel, and only exchange its series, so nothing needs to
									// be re-added to the layout.
									TimeSeriesCollection timeSeriesCollection = stockTape.getTimeSeriesCollection();
									timeSeriesCollection.removeAllSeries();
									timeSeriesCollection.addSeries(stockTape.getChartTimeSeries());
									
									stockTape.getChartTimeSeries().fireSeriesChanged();
									
								}
						  }	
					
					}

					// Builds a bare time-series chart (no title, axis labels, legend, tooltips or
					// URLs) over the component's own collection, with hidden axes and the x range
					// fixed to the session window from the watch list settings. When a chart
					// already exists it only swaps the series in and returns null.
					private JFreeChart createSparklineGraphForSeries(String symbol,TimeSeries series,final StockTapeComponent stockTapeComponent)
					{
						
						  JFreeChart sparkLineGraph = null;
						if(stockTapeComponent.getChart() == null)
						{
							
							TimeSeriesCollection dataset = stockTapeComponent.getTimeSeriesCollection();
							
							sparkLineGraph = ChartFactory.createTimeSeriesChart(null, null, null,
									dataset, false, false, false);

							// points at or above the previous close are drawn green, below it red
							XYLineAndShapeRenderer r = new XYLineAndShapeRenderer() {
								@Override
								public Paint getItemPaint(int series, int item) {
									
									 XYDataset dataset = getPlot().getDataset();
									 // The close is read at paint time, so a later setClose
									 // recolours the line on the next repaint. With a close of
									 // 100, a point at 100 is green and one at 99.5 is red.
									 double value = dataset.getYValue(series,item);
									 double close = 0.0;
									
									 close = stockTapeComponent.getClose();
									
									 
									 if(value >= close)
									    return Color.green;
									  	else
									    return Color.red;
								}
							};
							
							// A thick stroke with point shapes keeps the line readable in the 100
							// by 25 panel.
							r.setSeriesStroke(0, new BasicStroke(4.0f));
							r.setSeriesShapesVisible(0, true);
							sparkLineGraph.setBorderVisible(false);
							sparkLineGraph.setBorderPaint(Color.BLACK);
							

							XYPlot plot = sparkLineGraph.getXYPlot();
							plot.setRenderer(r);
							plot.setOutlineVisible(true);

							// Zero insets let the plot fill the whole small panel.
							plot.setInsets(new RectangleInsets(0, 0, 0, 0));
							
							
							plot.setBackgroundPaint(ComponentFactory.colorBackGround);
							plot.setDomainGridlinesVisible(false);
							plot.setDomainCrosshairVisible(false);
							plot.setRangeGridlinesVisible(false);
							plot.setRangeCrosshairVisible(false);
							plot.setOutlinePaint(new Color(31,38,51));

							ValueAxis domainAxis = plot.getDomainAxis();
							domainAxis.setVisible(false);
							// Auto range is turned off so the fixed session range set below stays
							// in place as points arrive.
							domainAxis.setAutoRange(false);
							
							DateAxis axis = (DateAxis)plot.getDomainAxis();
							 
							  // If the settings cannot supply both dates, the axis keeps its
							  // current range.
							  try {
								DateRange dateRange = new DateRange(
								  Util.userSettings.getWatchListSettings().getMarketStartDateForChart().getTime(),
								  Util.userSettings.getWatchListSettings().getMarketEndDate().getTime());
							  
								axis.setRange(dateRange);
					            
							} catch (Exception e) {
							}

							NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
							rangeAxis.setVisible(false);
							// Auto range stays on for the y axis, so the value range follows
							// prices.
							rangeAxis.setAutoRange(true);
							// Without this the axis would start at zero, and prices between 150
							// and 152 would appear as a flat line at the top.
							rangeAxis.setAutoRangeIncludesZero(false);

							
							sparkLineGraph.setBackgroundPaint(plot.getBackgroundPaint());
							
							
						}else
						{
							TimeSeriesCollection timeSeriesCollection = stockTapeComponent.getTimeSeriesCollection();
							timeSeriesCollection.removeAllSeries();
							timeSeriesCollection.addSeries(series);
							
							series.fireSeriesChanged();
						}
						return sparkLineGraph;
					  
					}

					
					// Builds a 09:30 to 16:00 window for today, or for the previous day before the
					// open, and asks the API for time and sales at the chart interval. Each datum
					// becomes a point in a per-minute series, and addOrUpdate keeps the last price
					// when two data fall in the same minute.
					private TimeSeries updateChartData(String symbol)
					{
						
						TimeSeries series = new TimeSeries("Chart");
						
						OEvvetiaTimeAndSales_Rec records = null;
						
						try {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat timeSeriesFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							
							String currentDateStr = formatter.format(new Date());
							String startDayTime = currentDateStr + " 09:30";
							Date startTime = timeSeriesFormatter.parse(startDayTime);
							String endDayTime = currentDateStr + " 16:00";
							Date endTime = timeSeriesFormatter.parse(endDayTime);
							
							// before the market opens, show the previous day's session
							if (new Date().before(startTime)) {
								// One day is subtracted from the current instant. The date string
								// is then formatted in the default zone, so at 08:00 the window
								// becomes the previous day's 09:30 to 16:00.
								Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
								
								cal.add(Calendar.DAY_OF_MONTH, -1);
								currentDateStr = formatter.format(cal.getTime());
								startDayTime = currentDateStr + " 09:30";
								startTime = timeSeriesFormatter.parse(startDayTime);
								endDayTime = currentDateStr + " 16:00";
								endTime = timeSeriesFormatter.parse(endDayTime);
							}
							if(!new Date().after(endTime) && new Date().after(startTime))
							{
									endTime = new Date();
							}

							long t1 = System.currentTimeMillis();
							records = StockTapeUtil.API.getTimeAndSales(symbol,Util.userSettings.getWatchListSettings().getIntervalForChart(), startDayTime, endDayTime);
							long t2 = System.currentTimeMillis();
						} catch (Exception e)
						{
							// A parse or API failure leaves records null, which sends the method
							// to the else branch below.
							Util.handleException(e);
						}
						long t3 = System.currentTimeMillis();

						if (records != null && records.getSeries()	!= null && records.getSeries().getData() != null)
						{
							for (int i = 0; i < records.getSeries().getData().size(); i++)
							{
								
								Datum data = records.getSeries().getData().get(i);
								
								try
								{
									// The API time carries a 'T' between the date and the time; it
									// is replaced with a space before being parsed with the shared
									// formatter.
									series.addOrUpdate(new Minute(Util.apiSeriesFormatter.parse(data.getTime().replace('T',
											' '))), data.getPrice().doubleValue());

								} catch (ParseException e)
								{
									// A datum whose time cannot be parsed is skipped, and the loop
									// goes on with the rest.
									Util.handleException(e);
								}
							}
						} else
						{
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*5)), Math.random()*100);
							
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*10)), Math.random()*100);
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*15)), Math.random()*-100);
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*20)), Math.random()*-100);
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*25)), Math.random()*100);
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*30)), Math.random()*100);
							series.addOrUpdate(new Minute(new Date(new  Date().getTime() + 1000*60*35)), Math.random()*100);
							
						}
						 
						
						long t4 = System.currentTimeMillis();
					
						return series;
					}
				  });
				 ct.start();
			}
			}catch(Exception e)
			{
				Util.handleException(e);
			}
		 
	 }

	 
	 /**
	  * Styles the panel, builds both containers and creates one component per configured symbol.
	  * The first layout is queued on the event thread rather than done here.
	  */
	 public void init() 
	 {
		 	setStyleId(DefaultStyles.headerpanel);
		 	setLayout(new BorderLayout());
		 	staticView = new WebPanel(DefaultStyles.headerpanel,new HorizontalFlowLayout(20,false));
		 
            marquee = new MarqueePanel(20,1);
            marquee.setScrollWhenFocused(false);
            // Only the height is fixed, at 35; the width is left to the layout.
            marquee.setPreferredWidth(-1);
            marquee.setPreferredHeight(35);
            marquee.setWrap(true);
		 	components = new ArrayList<StockTapeComponent>();
		 	
		 	// The map values are used as the symbols; the keys are not read.
		 	for(Map.Entry<String, String> entry: Util.userSettings.stockTapeSettings.getSymbols().entrySet())
		 	{
		 		StockTapeComponent comp = new StockTapeComponent(entry.getValue());
		 		components.add(comp);
		 	}
		 	
		 	CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() 
	        {

	                @Override
	                public void run()
	                {
	                	setView(Util.userSettings.stockTapeSettings.isLock());
	                }
	            });
	 }
 
	 /**
	  * Clears p and refills a container with each component's optional chart wrapper and label.
	  * The container that is filled comes from the lock setting, not from p, so callers pass the
	  * panel that matches that setting, as setView does.
	  */
	 private void setUpPanel(WebPanel p)
	 {
		 try
		 {
		 
			 
			 p.removeAll();
			 
			
			 
			 for(StockTapeComponent comp:components)
			 {
				 if(Util.userSettings.stockTapeSettings.isLock())
				 {
					 if(Util.userSettings.stockTapeSettings.isDisplayChart())
					 {
						 // The wrapper is added even when the component has no chart yet, so the
						 // row stays empty there until a later rebuild.
						 WebPanel x = ComponentFactory.getWebPanel();
						 x.setLayout(new BorderLayout());
						 
						 ChartPanel cp = comp.getChartPanel();
						
						 if(cp != null)
						 {
							 cp.setPreferredSize(new Dimension(100,25));
							 if(cp!=null)
								 x.add(cp);
						 }
						 	
						 staticView.add(x);
					 }
					 staticView.add(comp);
				 }
				 else 
				 {
					 if(Util.userSettings.stockTapeSettings.isDisplayChart())
					 {
						 
						 WebPanel x = ComponentFactory.getWebPanel();
						 x.setLayout(new BorderLayout());
						 // In the marquee each chart wrapper is 760 by 25, much wider than in the
						 // fixed row.
						 x.setPreferredSize(new Dimension(760, 25));
						 ChartPanel cp = comp.getChartPanel();
						
						 if(cp != null)
							 x.add(cp);
			    	
						 marquee.add(x);
					 }
					 marquee.add(comp);
					 // Spacer that separates one symbol from the next while scrolling.
					 marquee.add(new JLabel("     "));
				 }
			 }
		 }catch(Exception e)
		 {
			 Util.handleException(e);
		 }
	 }
 
	public MarqueePanel getM() {
		return marquee;
	}
	public void setM(MarqueePanel m) {
		this.marquee = m;
	}

	 
	 /**
	  * Rebuilds each label's text from its current prices and the current display settings,
	  * without touching the layout.
	  */
	 private void updateComponents()
	 {
		if(components != null)
			for(StockTapeComponent comp:components)
			{
			 comp.updateText();
			}
	 }

	 /**
	  * Rebuilds the container for the requested mode, swaps it into the centre of this panel, and
	  * starts or stops scrolling. A repeated call in the same mode is skipped unless firstTime was
	  * set.
	  */
	 public void setView(boolean isStatic) 
	 {
		 
		 
		 if(isStaticView ==	isStatic && !firstTime)
			 return ;
		 
		 firstTime = false;
		 
		 isStaticView = isStatic;
		 if(isStatic)
		 {
			 setUpPanel(staticView);
			 marquee.stopScrolling();
			 
			 // Removing a component that is not a child leaves the container unchanged, so this
			 // works whichever view was shown before.
			 remove(marquee);
			 add(staticView);
			 repaint();
		 }
		 else 
		 {
			 	setUpPanel(marquee);
				remove(staticView);
				add(marquee);
				marquee.startScrolling();
				repaint();
		 }
		 // The parent is revalidated afterwards so it lays out the child that was just swapped in.
		 CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() 
	        {

	                @Override
	                public void run()
	                {	
		 
		 				refreshScreen();
	                }
	        });
	}
	 
	/**
	 * A tape that is not yet in a window has no parent, so there is nothing to relayout.
	 */
	private void refreshScreen()
	{
		 if(this.getParent() != null)
		 {
			 this.getParent().validate();
			 this.getParent().repaint();
		 }
	}

	/**
	 * Runs on the dispatcher's thread and hands every handled message type to the event thread,
	 * because each one touches Swing components or the component list.
	 */
	@Override()
	public void onNewMessage(final MessageDispacherQueueItem item) 
	{
		if(item.getMsg() == MessageDispacherMessageType.MSG_STOCK_TAPE_SETTINGS_CHANGED)
		{
			CoreSwingUtils.invokeOnEventDispatchThread( ()-> 
	        {
	              // Texts are refreshed first; setView then relayouts only if the lock setting
	              // changed.
	              updateComponents();
	              setView(Util.userSettings.stockTapeSettings.isLock());
	                
	        });
		}
		else if ( item.getMsg() == MessageDispacherMessageType.MSG_STOCK_TAPE_SYMBOLS_CHANGED)
		{
			CoreSwingUtils.invokeOnEventDispatchThread( ()-> 
	        {
				
		 		// New components start with default values until market data
		 		// arrives, and they have no charts until the next updateChart.
		 		ArrayList<StockTapeComponent> newComponents = new ArrayList<StockTapeComponent>();
		 		
		 		for(Map.Entry<String, String> entry: Util.userSettings.stockTapeSettings.getSymbols().entrySet())
			 	{
			 		StockTapeComponent comp = new StockTapeComponent(entry.getValue());
			 		newComponents.add(comp);
			 	}	
		 		// Replaces the whole list, so a chart pass already iterating the old list is not
		 		// disturbed; the new components get charts on the next pass.
		 		components = newComponents;
		 		firstTime = true;
		 		setView(Util.userSettings.stockTapeSettings.isLock());
		 		
		 		// Re-subscribes so data arrives for the new symbols and stops for the old ones.
		 		subscribe();
	        });
		}
		else if ( item.getMsg() == MessageDispacherMessageType.MSG_STOCK_TAPE_CHART_OPTION_CHANGED)
		{
			CoreSwingUtils.invokeOnEventDispatchThread( ()-> 
	        {
		 		// Forces a rebuild so chart wrappers are added or dropped to match the new option.
		 		firstTime = true;
		 		setView(Util.userSettings.stockTapeSettings.isLock());
		 		updateComponents();
	        });
	
			
		}
		else if ( item.getMsg() == MessageDispacherMessageType.MSG_STOCK_TAPE_SPEED_CHANGED)
		{
			CoreSwingUtils.invokeOnEventDispatchThread( ()-> marquee.setScrollFrequency( 20*Util.userSettings.stockTapeSettings.getSpeed()));
		}
		else if ( item.getMsg() == MessageDispacherMessageType.MSG_STOCK_TAPE_SHOW_HIDE)
		{
			CoreSwingUtils.invokeOnEventDispatchThread( ()-> 
			{
				// Scrolling is stopped while the tape is hidden and started again when it is
				// shown.
				if(Util.userSettings.stockTapeSettings.isDisplayTape())
				{
					marquee.startScrolling();
					this.setVisible(true);
				}
				else
				{
					marquee.stopScrolling();
					this.setVisible(false);
				}
			});
		}
		
		
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

	@Override
	public void onTrade(OEvvetiaMarketData_Rec data)
	{
		updateStockTapeComponents(data,TRADE);
	}

	@Override
	public void onQuote(OEvvetiaMarketData_Rec data)
	{
	
		updateStockTapeComponents(data,QUOTE);
	}

	@Override
	public void onSummary(OEvvetiaMarketData_Rec data)
	{
		updateStockTapeComponents(data,SUMMARY);
	}
	
	/**
	 * Drops the previous subscription and subscribes to a string with a leading comma; for
	 * example, AAPL and MSFT give ",AAPL,MSFT", and an empty list gives "".
	 */
	public void subscribe()
	{
		Util.theClient.removeStockSubscription(this, oldSubscription);
		
		String symbols = "";
		
		for(Object stTapeComp: components)
		{
			StockTapeComponent stockTapeComponent = (StockTapeComponent)stTapeComp;
			symbols += ","+stockTapeComponent.getSymbol();
		}
		
		oldSubscription = symbols;
		Util.theClient.addStockSubscription(this, symbols);
	}
	
	/**
	 * Every component whose symbol equals the record's symbol is updated, so duplicates in the
	 * list all change. The fields are written on the callback thread and the text is redrawn on
	 * the event thread.
	 */
	private void updateStockTapeComponents(OEvvetiaMarketData_Rec data,String recType)
	{	
		components.forEach(stockTapeComponent->{
			if(stockTapeComponent.getSymbol().equals(data.getSymbol()))
			{
				// The close changes only when prevClose is a number other than "NaN"; missing,
				// empty or other text keeps the close.
				stockTapeComponent.setClose(data.getPrevClose() == null ? stockTapeComponent.getClose(): !"NaN".equals(data.getPrevClose()) ? NumberUtils.toDouble(data.getPrevClose(), stockTapeComponent.getClose())  : stockTapeComponent.getClose());
				
				if(SUMMARY.equals(recType))
				{
					stockTapeComponent.setClose(data.getPrevClose() == null ? stockTapeComponent.getClose(): !"NaN".equals(data.getPrevClose()) ? NumberUtils.toDouble(data.getPrevClose(), stockTapeComponent.getClose())  : stockTapeComponent.getClose());
				}
				
				// A missing or empty last price keeps the previous one; any other text is parsed
				// with Double.valueOf.
				stockTapeComponent.setLastTrade(data.getLast() == null || EMPTY_STRING.equals(data.getLast()) ?  stockTapeComponent.getLastTrade() : Double.valueOf(data.getLast()));
				
				if("AAPL".equals(data.getSymbol()))
				{
				}
				
				// Only the text is redrawn here; the sparkline picks up the new close the next
				// time it is painted.
				CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() {

                    @Override
                    public void run()
                    {
                    	stockTapeComponent.updateText();
                    	
                    }
                });
				
			}
		});
		
	}
	 
	    public ComponentUI getUI_2()
	    {
	        return super.getUI();
	    }
}
