package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.Datum;
import com.evvetia.tradehawk.evvetiaApi.marketData.timeAndSales.OEvvetiaTimeAndSales_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.ImageIcon;
import javax.swing.SwingWorker;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {
	
    private ArrayList<OptionLegRecord> legs;
    private boolean isChart = false;
    private JFreeChart buyChart;
    private ArrayList<XYTextAnnotation> buyOrdersText = new ArrayList<XYTextAnnotation>();
    private ArrayList<XYImageAnnotation> buyOrdersImage = new ArrayList<XYImageAnnotation>();
    private ArrayList<XYTextAnnotation> sellOrdersText = new ArrayList<XYTextAnnotation>();
    private ArrayList<XYImageAnnotation> sellOrdersImage = new ArrayList<XYImageAnnotation>();
    private XYPlot buyPlot;
    private XYPlot sellPlot;
    private String symbol;
    private ChartPanel buyChartPanel;
    private ConcurrentHashMap<Double, VolumeAtPrice> buyVolumeAnnotations = new ConcurrentHashMap<Double, VolumeAtPrice>();
    private volatile boolean zoomTrade = false;
    private double vwap = 0;
    private XYSeriesCollection dayChartDataset;
    
    // Check if a multi leg order has the same legs as this ticket
    private boolean spreadOrderFound(TradeHawkOrder o) {
    	try {
	    	// Pre-requisite. The order MUST have the same number of legs
	    	if (legs.size() != o.getEvvetiaOrder().getNumLegs()){
	    		return false;
	    	}
	    	// Now loop through all legs and make sure each leg is the same as our leg
	    	// following minimum requirements
	    	// 1. Must have the same OCC symbol
	    	// 2. Must have the same quantity
	    	// 3. Must have the same direction
	    	// If all is met, then return true
	    	for (OptionLegRecord l : legs){
	    		// This only checks that each ticket leg has some matching order leg. Two ticket
	    		// legs could both match the same order leg.
	    		boolean tmp = false;
	    		for (Leg orderLeg : o.getEvvetiaOrder().getLeg()){
	    			// The order's quantity is truncated to an int before it is compared. Sides are
	    			// matched by substring, so "buy_to_open" counts as BUY, and so do other buy
	    			// variants.
	    			if (orderLeg.getOptionSymbol().equalsIgnoreCase(l.optionContract.getSymbol()) && 
	    					Double.valueOf(orderLeg.getQuantity()).intValue() == l.size &&
	    					((orderLeg.getSide().contains("buy") && l.side.contains("BUY")) || (orderLeg.getSide().contains("sell")
	    					&& l.side.contains("SELL")))){
	    				tmp = true; // we found the leg
	    			}
	    		}
	    		if (tmp == false){
	    			// We could not find the leg
	    			return false;
	    		}
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
    	// Exited the loop, hence all legs are the same then we must return true
    	return true;
    }
    
	// Update the entire chart for orders
	private void updateOrders(){
		
		// Annotations are removed and added on the event thread because JFreeChart plots are Swing
		// state. The removals must come before the new adds so that labels do not pile up.
		CoreSwingUtils.invokeOnEventDispatchThread(() ->{
			// The tracking lists are never cleared here. Objects removed in this step stay listed
			// and get removed again on every later refresh.
			for (XYTextAnnotation a: buyOrdersText){
				buyPlot.removeAnnotation(a);
			}
			for (XYTextAnnotation a : sellOrdersText){
				sellPlot.removeAnnotation(a);
			}
			for (XYImageAnnotation a : buyOrdersImage){
				buyPlot.removeAnnotation(a);
			}
			for (XYImageAnnotation a : sellOrdersImage){
				sellPlot.removeAnnotation(a);
			}

			EvvetiaOrderActivities orderManager = Util.orderManager;
			List<TradeHawkOrder> orders = orderManager.getAccountOpenOrdersBySymbol(symbol);
			// Matching multileg orders go on the sell plot, OCO/OTOCO legs and simple buy orders are drawn here,
			// simple sell orders further below
			for (TradeHawkOrder o : orders){
				// Only multileg orders whose legs match this ticket's legs in symbol, quantity and
				// side are drawn. Every spread label goes on the sell plot at the right edge.
				if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")){
					// Process it if the order is a spread order
					if (spreadOrderFound(o) == true){
						// Calculate the GCD
						long input[] = new long[legs.size()];
						int ii = 0;
						for (Leg rec :  o.getEvvetiaOrder().getLeg()){
							input[ii] = Double.valueOf(rec.getRemainingQuantity()).longValue();
							ii++;
						}
						// With one leg the divisor is that leg's remaining quantity. For example,
						// remaining 10 and 20 give gcd 10, so the label reads "10 - price".
						long l = 1;
						if (input.length > 0){
							l = gcd(input);
						}
						int mult = 1;
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("credit")){
							// We need the negative sign to represent a credit
							mult = -1;
						}
						XYTextAnnotation b;
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("debit")){
							b = new BuyOrderAnnotation(l + " - " + 
									Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(),  
									mult * o.getEvvetiaOrder().getPrice(), 0, false);
						}else{
							b = new SellOrderAnnotation(l + " - " + 
									Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), 
									mult * o.getEvvetiaOrder().getPrice(), 0, false);
						}
						
						b.setPaint(ComponentFactory.white);
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("debit")){
							b.setBackgroundPaint(new Color(100, 0, 0));
						}else{
							b.setBackgroundPaint(new Color(0, 100, 0));
						}
						
						b.setTextAnchor(TextAnchor.CENTER_RIGHT);
						b.setFont(new Font("Verdana", Font.PLAIN, 10));
						b.setURL(String.valueOf(o.getEvvetiaOrder().getId()));
						sellPlot.addAnnotation(b);
						sellOrdersText.add(b);
					}
				}else{
					if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") || 
							o.getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco")){
						XYTextAnnotation a;
						for (Leg leg : o.getEvvetiaOrder().getLeg()){
							// Filled legs are skipped, so only legs still working are drawn.
							if (leg.getStatus().equalsIgnoreCase("filled")){
								continue;
							}
							
							if (leg.getSide().contains("buy")){
								boolean isPending = false;
								// A pending or held leg is drawn with isPending set to true. Every
								// other unfilled status is drawn as not pending.
								if (leg.getStatus().equalsIgnoreCase("pending") || leg.getStatus().equalsIgnoreCase("held")){
									isPending = true;
								}
								// Stop legs are placed at their stop price with kind 1. All other
								// legs are placed at their limit price with kind 0.
								if (leg.getType().equalsIgnoreCase("stop")){
									a = new BuyOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getStop_Price()).doubleValue()), 
											buyPlot.getDomainAxis().getLowerBound(), Double.valueOf(leg.getStop_Price()), 1, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_LEFT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									// The URL "orderId:legId" lets a click name a single leg of an
									// OCO order. Simple orders carry only the order id.
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									buyPlot.addAnnotation(a);
									buyOrdersText.add(a); // Add this object to the array
								}else{
									a = new BuyOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getPrice()).doubleValue()), 
											buyPlot.getDomainAxis().getLowerBound(), Double.valueOf(leg.getPrice()), 0, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_LEFT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									buyPlot.addAnnotation(a);
									buyOrdersText.add(a);
								} // if it is an oco, then it is a limit order
							}else{
								boolean isPending = false;
								if (leg.getStatus().equalsIgnoreCase("pending") || leg.getStatus().equalsIgnoreCase("held")){
									isPending = true;
								}
								if (leg.getType().equalsIgnoreCase("stop")){
									a = new SellOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getStop_Price()).doubleValue()), 
											sellPlot.getDomainAxis().getUpperBound(), Double.valueOf(leg.getStop_Price()), 1, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_RIGHT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									sellPlot.addAnnotation(a);
									sellOrdersText.add(a); // Add this object to the array
								}else{
									a = new SellOrderAnnotation("OCO " + Util.fInteger(Double.valueOf(leg.getRemainingQuantity()).doubleValue()) + " - " + Util.fDouble(Double.valueOf(leg.getPrice()).doubleValue()), 
											sellPlot.getDomainAxis().getUpperBound(), Double.valueOf(leg.getPrice()), 0, isPending);
									a.setOutlineStroke(new BasicStroke(1f));
									a.setPaint(ComponentFactory.white);
									a.setBackgroundPaint(new Color(0,30,0));
									a.setTextAnchor(TextAnchor.CENTER_RIGHT);
									a.setFont(new Font("Verdana", Font.PLAIN, 10));
									a.setURL(String.valueOf(o.getEvvetiaOrder().getId()) + ":" + String.valueOf(leg.getId()));
									sellPlot.addAnnotation(a);
									sellOrdersText.add(a);
								}
							}
						}
					}else{
						if (o.getEvvetiaOrder().getSide().contains("buy")){
							XYTextAnnotation a;
							if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop")){
								a = new BuyOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()), 
									buyPlot.getDomainAxis().getLowerBound(), o.getEvvetiaOrder().getStop_price(), 1, false);
							}else if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop_limit")){
								a = new BuyOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()) + 
										" LMT "+ Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
										buyPlot.getDomainAxis().getLowerBound(), o.getEvvetiaOrder().getStop_price(), 2, false);
							}else{
								a = new BuyOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									buyPlot.getDomainAxis().getLowerBound(), (o.getEvvetiaOrder().getPrice()), 0, false);
							}
							a.setPaint(ComponentFactory.white);
							a.setBackgroundPaint(new Color(0,30,0));
							a.setTextAnchor(TextAnchor.CENTER_LEFT);
							a.setFont(new Font("Verdana", Font.PLAIN, 10));
							a.setURL(String.valueOf(o.getEvvetiaOrder().getId()));
							buyPlot.addAnnotation(a);
							buyOrdersText.add(a);
						}
					}
				}
				
				// Now process the sell side of all orders other than oco, otoco and oto
				if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oco") || 
						o.getEvvetiaOrder().getClass_().equalsIgnoreCase("otoco") ||
						o.getEvvetiaOrder().getClass_().equalsIgnoreCase("oto")){
					// Already processed
				}else{
					if (o.getEvvetiaOrder().getSide().contains("sell")){
						XYTextAnnotation b;
						if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop")){
							b = new SellOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), o.getEvvetiaOrder().getStop_price(), 1, false);
						}else if (o.getEvvetiaOrder().getType().equalsIgnoreCase("stop_limit")){
							b = new SellOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getStop_price().doubleValue()) + 
									" LMT " + Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), o.getEvvetiaOrder().getStop_price(), 2,  false);
						}else{
							b = new SellOrderAnnotation(o.getEvvetiaOrder().getRemainingQuantity().intValue() + " - " + Util.ffDouble(o.getEvvetiaOrder().getPrice().doubleValue()), 
									sellPlot.getDomainAxis().getUpperBound(), o.getEvvetiaOrder().getPrice(), 0, false);
						}

						b.setPaint(ComponentFactory.white);
						b.setBackgroundPaint(new Color(100, 0, 0));
						
						b.setTextAnchor(TextAnchor.CENTER_RIGHT);
						b.setFont(new Font("Verdana", Font.PLAIN, 10));
						b.setURL(String.valueOf(o.getEvvetiaOrder().getId()));
						sellPlot.addAnnotation(b);
						sellOrdersText.add(b);
					}
				}
				
			} // For loop
		});

	}
	
    private XYImageAnnotation createImageBuy(double x1, double y1, String id) {
        Rectangle2D dataArea = this.buyChartPanel.getScreenDataArea();
        XYPlot plot = (XYPlot) this.buyChart.getPlot();
        ValueAxis xAxis = buyPlot.getDomainAxis();
        double xx = xAxis.valueToJava2D(x1, dataArea, RectangleEdge.BOTTOM);
        double yy = buyPlot.getRangeAxis().valueToJava2D(y1, dataArea, 
                RectangleEdge.RIGHT);
        xAxis.java2DToValue(xx, dataArea, RectangleEdge.BOTTOM);
        buyPlot.getRangeAxis().java2DToValue(yy, dataArea, RectangleEdge.RIGHT);
        // getResource returns null when the theme image is missing, and then ImageIcon
        // construction fails.
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
        XYImageAnnotation imageannotation = new XYImageAnnotation(x1, y1,
        		icon.getImage(), RectangleAnchor.LEFT);
        // The "CANCEL|" prefix sets the image's URL apart from the order-label URLs, which hold
        // only ids.
        imageannotation.setURL("CANCEL|" + id);
        return imageannotation;
    }

    private XYImageAnnotation createImageSell(double x1, double y1, String id) {
        Rectangle2D dataArea = this.buyChartPanel.getScreenDataArea();
        XYPlot plot = (XYPlot) this.buyChart.getPlot();
        ValueAxis xAxis = buyPlot.getDomainAxis();
        double xx = xAxis.valueToJava2D(x1, dataArea, RectangleEdge.BOTTOM);
        double yy = buyPlot.getRangeAxis().valueToJava2D(y1, dataArea, 
                RectangleEdge.RIGHT);
        xAxis.java2DToValue(xx, dataArea, RectangleEdge.BOTTOM);
        buyPlot.getRangeAxis().java2DToValue(yy, dataArea, RectangleEdge.RIGHT);
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
        XYImageAnnotation imageannotation = new XYImageAnnotation(x1, y1,
        		icon.getImage(), RectangleAnchor.RIGHT);
        imageannotation.setURL("CANCEL|" + id);
        return imageannotation;
    }

    private void updateVolumeBars(){
    	CoreSwingUtils.invokeOnEventDispatchThread(() ->{
			// Find the current total volume
	        long maxVolume = 0;
	        for (VolumeAtPrice v : buyVolumeAnnotations.values()){
	        	if (maxVolume < v.getTotalVolume()){
	        		maxVolume = (long) v.getTotalVolume();
	        	}
	        }
	        
	        for (VolumeAtPrice v : buyVolumeAnnotations.values()){
	        	// The old bar and text are removed before the new ones are added, so each price
	        	// shows a single bar.
	        	if (v.getOldAnnotation() != null){
	        		buyPlot.getRenderer().removeAnnotation(v.getOldAnnotation());
	        	}
	        	v.setMaxVolume(maxVolume);
	        	buyPlot.getRenderer().addAnnotation(v.getAnnotation(), Layer.BACKGROUND);
	        	if (v.getOldTextAnnotation() != null){
	        		buyPlot.getRenderer().removeAnnotation(v.getOldTextAnnotation());
	        	}
	        	// Only add the text when not in zoom trade and at or above 20%
	        	if (zoomTrade == false && v.getPct() >= 0.2){
	        		buyPlot.getRenderer().addAnnotation(v.getTextAnnotation(), Layer.BACKGROUND);
	        	}
	        }
    	
    	});
    }
    
    // Reload today's minute prices into the day chart dataset and show them on the sell plot
    private void updatePriceChart(){
    	// Do not update the chart if it is a chart
    	if (isChart == true){
    		return;
    	}
		SwingWorker sw1 = new SwingWorker<XYSeriesCollection,XYSeriesCollection>(){
			@Override
			protected XYSeriesCollection doInBackground() throws Exception {
				
				// Get historical data
		    	DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar now = Calendar.getInstance();
				// The end is moved back one minute, and seconds are zeroed, so that the window
				// ends on a completed minute bar.
				now.add(Calendar.MINUTE, -1);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				DateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				if (Util.isPaperTrading == true){
					// Paper trading moves the date back a further 15 minutes. The request end
					// itself uses the current time.
					now.add(Calendar.MINUTE, -15);
				}
				String x = "1";
        	    OEvvetiaTimeAndSales_Rec rec = OEvvetiaAPI.getTimeAndSales(symbol, x, 
        	    		sformatter.format(now.getTime()) + " 09:30", nowFormat.format(new Date()));
    	    	if (rec != null && rec.getSeries() != null && rec.getSeries().getData() != null){
    	    		// Bars are spread evenly across x from 0 up to but not including 1, whatever
    	    		// the time span. For example, 4 bars get x = 0, 0.25, 0.5 and 0.75.
    	    		double xInc = 1d / (double) rec.getSeries().getData().size();
            	    final XYSeries series1 = new XYSeries("First");
            	    // Add the data point
                	for (int i = 0; i < rec.getSeries().getData().size(); i++){
                		series1.add(xInc * i, ((Datum) rec.getSeries().getData().get(i)).getClose());
                	}
                	// The VWAP is taken from the last bar only. An empty data list reaches this
                	// line and throws IndexOutOfBoundsException, which get() in done() rethrows
                	// and the catch prints.
                	vwap  = ((Datum) rec.getSeries().getData().get(rec.getSeries().getData().size() - 1)).getVwap();
    	            dayChartDataset.removeAllSeries();
    	            dayChartDataset.addSeries(series1);
    	            // The shared dataset is changed on the worker thread, not the event thread. It
    	            // is the same object that is later set on the plot.
    	            return dayChartDataset;
       			}
    	    	return null;
			}
			 
			@Override 
			protected void done(){
				XYSeriesCollection dataset;
				try {
					dataset = (XYSeriesCollection) get();
					// When the chart setting is off, the dataset is still refreshed but is not
					// attached to the plot. A null result is attached as null.
					if (ChartTowerUtil.getGlobalSettings().isShowChart()){
						sellPlot.setDataset(dataset);
					}
					// Change the color
					sellPlot.getRenderer().setSeriesPaint(0, new Color(173,216,230));
				} catch (Exception e) {
					e.printStackTrace();
				}
		        

			}					
		};
		sw1.execute();
    }
}
