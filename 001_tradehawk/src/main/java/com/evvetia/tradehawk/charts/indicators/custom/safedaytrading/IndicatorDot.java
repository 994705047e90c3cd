/*
 * Computes a crossover-dot study from the chart's price bars and exposes it as two JFreeChart
 * datasets. getDotIndicator builds an HLC/3 series and smooths it with a chain of six TA-Lib EMAs
 * combined into one line. It builds a second line the same way from values derived from the
 * open_candles of HeikinAshiCandles, and datasetX holds both lines aligned by bar index. Bars
 * where the two lines cross become dots in datasetX2, with a parallel list per dot series
 * recording direction, and confirmed dots are added one bar later when an SMA test passes.
 * MyLineRenderer reads those lists by item index to color each dot, so lists and series must be
 * filled together.
 */
package com.evvetia.tradehawk.charts.indicators.custom.safedaytrading;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;
import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Date;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Holds both datasets and both renderers; getDotIndicator is synchronized on the instance, which
 * also covers the shared MInteger outputs and dot lists it rewrites.
 */
public class IndicatorDot extends BaseIndicator implements IIndicator {
	
	private static final long serialVersionUID = 7831715315702121905L;

	/**
	 * Output begin index and element count for every TA-Lib call here; each call overwrites them
	 * and nothing here reads them afterwards, because outputs are trimmed by computed lengths
	 * instead.
	 */
	MInteger              begin           = new MInteger();
	MInteger              length          = new MInteger();

	RetCode               retCode;
	
	Core  				 coreLib 	= new Core();
	HeikinAshiCandles 	 ha	= new HeikinAshiCandles(); 
	/**
	 * Direction flags kept in step with the Dots, ConfirmedUpDots and ConfirmedDownDots series:
	 * entry k belongs to item k of the matching series and holds 1.0 for a buy cross or -1.0 for a
	 * sell cross. MyLineRenderer indexes them by item, so a series item without a list entry
	 * throws when painted.
	 */
	public ArrayList<Double> 	DotsList = new ArrayList<Double>();
	public ArrayList<Double> 	DotsGapUpList = new ArrayList<Double>();
	public ArrayList<Double> 	DotsGapDownList = new ArrayList<Double>();
	
	 
	/**
	 * r styles datasetX series by position: index 0 is this TEMA-chain line and index 1 the line
	 * built from Heikin Ashi values; the three dot series sit in datasetX2 as rows 0 to 2 of rDot.
	 */
	public XYSeries             TripleMovingAverage = new XYSeries("Triple");
	public XYSeries             HeikinAshiCandles = new XYSeries("HeikinAshi");
	public XYSeries             Dots = new XYSeries("Dots");
	public XYSeries             ConfirmedUpDots = new XYSeries("ConfirmedUpDots");
	public XYSeries             ConfirmedDownDots = new XYSeries("ConfirmedDownDots");
	public XYSeries             SimpleMovingAverage = new XYSeries("Simple");
	
	/**
	 * Renderer for datasetX, installed on the subplot as its slot-0 renderer by the constructor.
	 */
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();   
	/**
	 * Dot renderer for datasetX2; its shapes are set at the end of each getDotIndicator run, and
	 * it is handed out through getDifRendere rather than set on the subplot here.
	 */
	private MyLineRenderer rDot = new MyLineRenderer();  
	private XYSeriesCollection datasetX2 = new XYSeriesCollection();
	/**
	 * Price step for the confirmation tolerance: a cross still counts as confirmed when TMA and
	 * SMA differ by at most 2 * 0.01 = 0.02.
	 */
	private double systemMinTick = 0.01;
	
	/**
	 * Registers nine parameters with their defaults, attaches the series and applies the first
	 * line styling; the parameters must exist before the renderer calls below read them by name.
	 */
	public IndicatorDot(String x_name, String x_longName) {
		super(x_name, x_longName, 0);
		IndicatorParameter p = new IndicatorParameter();
		p.setName("Buy Dot Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.green);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Sell Dot Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.red);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Neutral Dot Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.gray);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Dot Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(5.0);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("EMA Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(55);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("EMA Gap Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(8);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("TEMA Line Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.darkGray);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("HATMA Line Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.blue);
		this.addPrameter(p);
	
		// The order of these addSeries calls fixes the series indices that r and MyLineRenderer
		// rely on.
		datasetX.addSeries(TripleMovingAverage);
		datasetX.addSeries(HeikinAshiCandles);
		datasetX2.addSeries(Dots);
		datasetX2.addSeries(ConfirmedUpDots);
		datasetX2.addSeries(ConfirmedDownDots);
		datasetX.addSeries(SimpleMovingAverage);
		
		r.setSeriesPaint(0, this.parameters.get("TEMA Line Color").getColorValue());  
		r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue() ) );
		r.setSeriesPaint(1, this.parameters.get("HATMA Line Color").getColorValue());  
		r.setSeriesStroke(1, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue() ) );
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		r.setSeriesShapesVisible(1, true);
		r.setSeriesShapesVisible(1,  false);
		r.setSeriesShapesVisible(2, true);
		r.setSeriesShapesVisible(2,  false);
		
		// datasetX2 goes into dataset slot 1 of the subplot, while r becomes the renderer for slot
		// 0; no renderer is set for slot 1 here.
		subPlot.setDataset(1,  datasetX2);
		subPlot.setRenderer(r);
	}
	
	/**
	 * Empties every series, detaches them from both collections, recomputes, then re-adds them in
	 * the constructor's order so series indices, and with them colors and shapes, stay the same.
	 * updateDataset does exactly the same; nothing is updated incrementally.
	 */
	@Override
	public void createDataset(){
		TripleMovingAverage.clear();
		HeikinAshiCandles.clear();
		Dots.clear();
		ConfirmedUpDots.clear();
		ConfirmedDownDots.clear();
		SimpleMovingAverage.clear();
		datasetX.removeAllSeries();
		datasetX2.removeAllSeries();
		getDotIndicator();
		datasetX.addSeries(TripleMovingAverage);
		datasetX.addSeries(HeikinAshiCandles);
		datasetX2.addSeries(Dots);
		datasetX2.addSeries(ConfirmedUpDots);
		datasetX2.addSeries(ConfirmedDownDots);
		datasetX.addSeries(SimpleMovingAverage);
	}
	
	@Override
	public void updateDataset(){
		TripleMovingAverage.clear();
		HeikinAshiCandles.clear();
		Dots.clear();
		ConfirmedUpDots.clear();
		ConfirmedDownDots.clear();
		SimpleMovingAverage.clear();
		datasetX.removeAllSeries();
		datasetX2.removeAllSeries();
		getDotIndicator();
		datasetX.addSeries(TripleMovingAverage);
		datasetX.addSeries(HeikinAshiCandles);
		datasetX2.addSeries(Dots);
		datasetX2.addSeries(ConfirmedUpDots);
		datasetX2.addSeries(ConfirmedDownDots);
		datasetX.addSeries(SimpleMovingAverage);
	}
	
	/**
	 * Re-applies the two line colors and the stroke width after parameter edits. Dot colors need
	 * no refresh because MyLineRenderer reads them on each paint, while Dot Size only takes effect
	 * on the next getDotIndicator run.
	 */
	@Override
	public void configure() {
		r.setSeriesPaint(0, this.parameters.get("TEMA Line Color").getColorValue());  
		r.setSeriesStroke(0, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue() ) );
		r.setSeriesPaint(1, this.parameters.get("HATMA Line Color").getColorValue());  
		r.setSeriesStroke(1, new BasicStroke((float)this.parameters.get("Line Size").getDoubleValue() ) );
	}
	
	@Override
	public XYPlot getSubPlot() {
		return this.subPlot;
	}
	
	/**
	 * Builds all indicator series from data in one pass. With the default periods 55 and 8 and 500
	 * real bars, both smoothed lines have 175 points plotted at x = 325 to 499, and crosses are
	 * tested from the second of those points on. Too few bars for the chained periods make a
	 * computed array size negative, and that exception is caught at the end.
	 */
	public synchronized void getDotIndicator(){ 
        // Arrays cover every bar in data, but axis-fill bars are skipped below and keep 0, which
        // later steps treat as no bar.
        double[] openPriceArray  = new double[data.getData().size()];
        double[] closePriceArray = new double[data.getData().size()];
        double[] highPriceArray = new double[data.getData().size()];         
        double[] lowPriceArray = new double[data.getData().size()];  
        Date[] whens  = new Date[data.getData().size()];  
       
        for(int g = 0; g < data.getData().size(); g++){
        	if(!data.getData().get(g).isAxisFill() ){
        		closePriceArray[g] = data.getData().get(g).getClose();
        		highPriceArray[g] = data.getData().get(g).getHigh();
        		lowPriceArray[g] = data.getData().get(g).getLow();
        		openPriceArray[g] = data.getData().get(g).getOpen();
        		whens[g] = data.getData().get(g).getDate();
    		} 
        }

        int period = this.parameters.get("EMA Period").getIntValue();
        // avg keeps only bars with a nonzero high, so its length is the count of real bars and
        // serves as the working length for every later array.
        double[] avg = getPriceAverage(highPriceArray, lowPriceArray, closePriceArray);
      
        TripleMovingAverage.clear();  
        HeikinAshiCandles.clear();
        Dots.clear();
        SimpleMovingAverage.clear();
        
        try {
	        double[] tma = getTripleExponentialIndicator(avg, period );
	        // Dropping the first TMA value makes newTma one shorter than the TMA output, matching
	        // hatma, whose input haclose is one element shorter than avg; both end up n - 6 *
	        // period + 5 long for n = avg.length.
	        double[] newTma = new double[tma.length - 1];	
	        for(int i = 1; i < tma.length; i++){
	        	newTma[i-1] = tma[i];
	        }
	        
	        HeikinAshiCandles.Candles c = ha.getHeikinAshiCandles(openPriceArray, highPriceArray, lowPriceArray, closePriceArray, avg.length);
	        
	        // ohlc4 is indexed by raw bar position over the first avg.length bars, not compacted
	        // like avg, and holds 0 for a bar with any zero price.
	        double[] ohlc4 = getAverageCandle(openPriceArray, highPriceArray, lowPriceArray, closePriceArray, avg.length);
	        // haclose has one slot fewer than avg; the loop below writes c.open_candles.length
	        // entries into it, so that count must not exceed avg.length - 1.
	        double[] haclose = new double[ohlc4.length - 1];
	        
	        // High and low are compacted to avg.length so position i refers to the i-th real bar,
	        // as in avg.
	        double[] adjustedHighPriceArray = removeZeros(highPriceArray, avg.length);
	        double[] adjustedLowPriceArray = removeZeros(lowPriceArray, avg.length);
	        
	        // Each value averages four numbers: the bar's OHLC mean, the Heikin Ashi open, the
	        // larger of high and that open, and the smaller of low and that open. Example: ohlc4
	        // 10, open 9.8, high 10.4, low 9.6 gives (10 + 9.8 + 10.4 + 9.6) / 4 = 9.95.
	        for(int i = 0; i < c.open_candles.length; i++){
		        double max1 = Math.max(adjustedHighPriceArray[i], c.open_candles[i] );
		        double min1 = Math.min(adjustedLowPriceArray[i], c.open_candles[i] );
	        	haclose[i] = ( ohlc4[i] + c.open_candles[i] + max1 + min1 )/4;       	
	        }
	        
	        // Same six-EMA combination as the TMA, run on haclose.
	        double[] hatma = getHeikinAshiIndicator(haclose, period);
	        
	        // diff equals 6 * period - 5 and is the x of the first plotted point: with 500 bars
	        // and period 55, 500 - 175 = 325, so both lines end at the last real bar.
	        int diff = avg.length - newTma.length;
  
	        int index = 0; 
        	// index walks newTma and hatma in step with bar position i, which becomes the x value.
        	for(  int i = diff; i < avg.length; i++){ 
        		TripleMovingAverage.add(i, newTma[index] );
        		HeikinAshiCandles.add(i, hatma[index] );
	        	   
        		index++; 
        	}
        	
        	r.setSeriesLinesVisible(0, true);
    		r.setSeriesShapesVisible(0, false);
    		r.setSeriesLinesVisible(1, true);
    		r.setSeriesShapesVisible(1, false);
        	
    		// short_period sets the window of the confirmation SMA over compacted closes.
    		int short_period = this.parameters.get("EMA Gap Period").getIntValue();
    		double[] adjustedClosePriceArray = removeZeros(closePriceArray, avg.length);
            double[] sma_temp = new double[adjustedClosePriceArray.length];
            // TA-Lib writes the valid SMA values from index 0, avg.length - short_period + 1 of
            // them; begin receives both the begin index and the count, and neither is read.
            coreLib.sma(0, sma_temp.length-1, adjustedClosePriceArray,short_period , begin, begin, sma_temp);
            // Drops the last "EMA Gap Period" entries. The copy loop below shifts the values left
            // by one, so sma[i-1] takes sma_temp[i] and the last slot of sma holds the newest bar's SMA.
            double[] sma = new double[sma_temp.length - this.parameters.get("EMA Gap Period").getIntValue()];
            
            for(int i = 1; i <= sma.length; i++){
 	        	sma[i-1] = sma_temp[i];
 	        }
            
            DotsList.clear();
            DotsGapUpList.clear();
            DotsGapDownList.clear();
            
            // diff3 aligns sma with newTma by bar: sma[j] is the SMA ending at bar j +
            // short_period, so sma[diff3 + i] ends at bar diff + i, the same bar as newTma[i].
            // With defaults and 500 bars: 492 - 175 = 317, and 317 + i + 8 = 325 + i.
            int diff3 = sma.length - newTma.length;
           
        	// Starts at 1 because each test compares the current pair with the previous one.
        	for(  int i = 1; i < hatma.length; i++){
        		// buyGap is the absolute TMA to SMA distance and serves as the tolerance test for
        		// both directions.
        		double buyGap = Math.abs( newTma[i] - sma[diff3 + i] );
        		// Buy cross: TMA moves from at or below the Heikin Ashi line to above it; the
        		// plain dot sits on the Heikin Ashi line at the crossing bar.
        		if( newTma[i] > hatma[i] && newTma[i-1] <= hatma[i-1]){
        			Dots.add( i + diff, hatma[i] ); 
        			DotsList.add( 1.0 );
        			// Confirmed when TMA is at or below the SMA, or above it by no more than two
        			// ticks; TMA 100.01 against SMA 100.00 passes, 100.05 does not.
        			if(newTma[i] <= sma[diff3 + i]) {
           				// Confirmed markers go one bar after the cross, at the TMA value.
           				ConfirmedUpDots.add(i + diff + 1, newTma[i] );
           				DotsGapUpList.add( 1.0 );
        			}else if(newTma[i] > sma[diff3 + i] && buyGap <= (2 * systemMinTick) ) {
        				ConfirmedUpDots.add(i + diff + 1, newTma[i] ); 
        				DotsGapUpList.add( 1.0 );
        			}
        		}else if( newTma[i] < hatma[i] && newTma[i-1] >= hatma[i-1]) {
        			Dots.add( i + diff, hatma[i] ); 
        			DotsList.add( -1.0 );
        			// Confirmed when TMA is above the SMA, or below it by at most two ticks.
        			if(newTma[i] > sma[diff3 + i]) {
           				ConfirmedDownDots.add(i + diff + 1, newTma[i] );
           				DotsGapDownList.add( -1.0 );
        			}else if(newTma[i] < sma[diff3 + i] && buyGap <= (2 * systemMinTick) ) {
        				ConfirmedDownDots.add(i + diff + 1, newTma[i] ); 
        				DotsGapDownList.add( -1.0 );
        			}
        		}
        	}
        	
        	// Row 0 gets a circle of Dot Size, rows 1 and 2 up and down triangles of the same
        	// size.
        	double dotSize = this.parameters.get("Dot Size").getDoubleValue();
        	rDot.setSeriesLinesVisible(0, false);
        	rDot.setSeriesShape(0, new Ellipse2D.Double(dotSize,dotSize,dotSize ,dotSize ));
        	rDot.setSeriesLinesVisible(1, false);
        	rDot.setSeriesShape(1, ShapeUtilities.createUpTriangle((float)(dotSize)));
        	rDot.setSeriesLinesVisible(2, false);
        	rDot.setSeriesShape(2, ShapeUtilities.createDownTriangle((float)(dotSize)));
        }catch(Exception err) {
			Util.handleException(err);
		}
     }
	
	/**
	 * Copies nonzero values in order into a new array of the given length; unfilled positions stay
	 * 0, and more nonzero values than length overflow the array. Example: [0, 5, 0, 7] with length
	 * 2 gives [5, 7].
	 */
	private double[] removeZeros(double[] timeSeries, int length) {
		int index = 0;
		double[] arr = new double[length];
		
		for(int i = 0; i < timeSeries.length; i++) {
			if(timeSeries[i] != 0){
				arr[index] = timeSeries[i];
				index++;
			}
		}
		
		return arr;
	}

	/**
	 * Mean of open, high, low and close at each position below length, left 0 when any of the four
	 * is 0; 10, 11, 9, 10 gives 10.
	 */
	private double[] getAverageCandle(double[] openPriceArray, double[] highPriceArray, double[] lowPriceArray,
			double[] closePriceArray, int length) {
		double[] arr = new double[length];
		
		for(int i = 0; i < arr.length; i++) {
			if(openPriceArray[i] != 0 && highPriceArray[i] != 0 && lowPriceArray[i] != 0 && closePriceArray[i] != 0 ) 
				arr[i] = (openPriceArray[i] + highPriceArray[i] + lowPriceArray[i] + closePriceArray[i]) / 4;
		}
		
		return arr;
	}

	/**
	 * Runs EMA three times to form 3*e1 - 3*e2 + e3, runs the same triple EMA on that result, and
	 * returns 2 * tma1 - tma2 aligned at the end. Each EMA keeps input length - period + 1 values,
	 * so n inputs yield n - 6 * period + 6 outputs; with n 500 and period 55 that is 176.
	 */
	private double[] getTripleExponentialIndicator(double[] avg, int period) {
		double[] ema55_temp = new double[avg.length];
        // TA-Lib stores the first valid EMA at index 0, so the copy below keeps exactly the valid
        // prefix.
        coreLib.ema(0, ema55_temp.length-1, avg, period, begin, length, ema55_temp); 
        double[] ema55 = new double[ema55_temp.length - period + 1];	
        for(int i = 0; i < ema55.length; i++) {
        	ema55[i] = ema55_temp[i];
        }
        
        double[] ema55_temp2 = new double[ema55.length];
        coreLib.ema(0, ema55_temp2.length-1, ema55, period, begin, length, ema55_temp2); 
        double[] ema55_2 = new double[ema55_temp2.length - period + 1]; 
        for(int i = 0; i < ema55_2.length; i++) {
        	ema55_2[i] = ema55_temp2[i];
        }
        
        double[] ema55_temp3 = new double[ema55_2.length];
        coreLib.ema(0, ema55_temp3.length-1, ema55_2, period, begin, length, ema55_temp3); 
        double[] ema55_3 = new double[ema55_temp3.length - period + 1]; 
        for(int i = 0; i < ema55_3.length; i++) {
        	ema55_3[i] = ema55_temp3[i];
        }
        
        // Each further EMA is period - 1 shorter; these offsets shift the longer arrays so every
        // term refers to the same bar.
        int diff1 = ema55.length - ema55_3.length;
        int diff2 = ema55_2.length - ema55_3.length;
        
        double[] tma1 = new double[ema55_3.length];
        
        for(  int i = 0; i < ema55_3.length; i++){
        	double temp = (3 * ema55[diff1 + i] )- ( 3 * ema55_2[diff2 + i] ) + ema55_3[i];
        	tma1[i] = temp;
        }
        
        // Second pass: the same triple EMA over tma1.
        double[] ema55_temp4 = new double[tma1.length];
        coreLib.ema(0, ema55_temp4.length-1, tma1, period, begin, length, ema55_temp4); 
        double[] ema55_4 = new double[ema55_temp4.length - period + 1]; 
        for(int i = 0; i < ema55_4.length; i++) {
        	ema55_4[i] = ema55_temp4[i];
        }
        
        double[] ema55_temp5 = new double[ema55_4.length];
        coreLib.ema(0, ema55_temp5.length-1, ema55_4, period, begin, length, ema55_temp5); 
        double[] ema55_5 = new double[ema55_temp5.length - period + 1]; 
        for(int i = 0; i < ema55_5.length; i++) {
        	ema55_5[i] = ema55_temp5[i];
        }
        
        double[] ema55_temp6 = new double[ema55_5.length];
        coreLib.ema(0, ema55_temp6.length-1, ema55_5, period, begin, length, ema55_temp6); 
        double[] ema55_6 = new double[ema55_temp6.length - period + 1]; 
        for(int i = 0; i < ema55_6.length; i++) {
        	ema55_6[i] = ema55_temp6[i];
        }
        
        int diff3 = ema55_4.length - ema55_6.length;
        int diff4 = ema55_5.length - ema55_6.length;
        
        double[] tma2 = new double[ema55_6.length];
        
        for(  int i = 0; i < ema55_6.length; i++){
        	double temp = (3 * ema55_4[diff3 + i] )- ( 3 * ema55_5[diff4 + i] ) + ema55_6[i];
        	tma2[i] = temp;
        }

        // tma2 is shorter than tma1 by 3 * (period - 1), so diff5 lines tma1 up with it at the
        // end.
        int diff5 = tma1.length - tma2.length;
        double[] TMA = new double[tma2.length];
        for(int i = 0; i < tma2.length; i++){
        	double temp = tma1[diff5 + i] - tma2[i];
        	TMA[i] = temp;
        }
        
        double[] finalArray = new double[TMA.length];
        
        // tma1 + (tma1 - tma2), that is 2 * tma1 - tma2.
        for(int i = 0; i < finalArray.length; i++){
        	finalArray[i] = tma1[diff5 + i] + TMA[i];
        }
        
        return finalArray;
	}

	/**
	 * Same computation as getTripleExponentialIndicator, on haclose; changing one without the
	 * other breaks the equal lengths getDotIndicator relies on.
	 */
	private double[] getHeikinAshiIndicator(double[] haclose, int period) {
		double[] ema55_temp = new double[haclose.length];
        coreLib.ema(0, ema55_temp.length-1, haclose, period, begin, length, ema55_temp); 
        double[] ema55 = new double[ema55_temp.length - period + 1];	
        for(int i = 0; i < ema55.length; i++) {
        	ema55[i] = ema55_temp[i];
        }
        
        double[] ema55_temp2 = new double[ema55.length];
        coreLib.ema(0, ema55_temp2.length-1, ema55, period, begin, length, ema55_temp2); 
        double[] ema55_2 = new double[ema55_temp2.length - period + 1]; 
        for(int i = 0; i < ema55_2.length; i++) {
        	ema55_2[i] = ema55_temp2[i];
        }
        
        double[] ema55_temp3 = new double[ema55_2.length];
        coreLib.ema(0, ema55_temp3.length-1, ema55_2, period, begin, length, ema55_temp3); 
        double[] ema55_3 = new double[ema55_temp3.length - period + 1]; 
        for(int i = 0; i < ema55_3.length; i++) {
        	ema55_3[i] = ema55_temp3[i];
        }
        
        int diff1 = ema55.length - ema55_3.length;
        int diff2 = ema55_2.length - ema55_3.length;
        
        double[] tma1 = new double[ema55_3.length];
        
        for(  int i = 0; i < ema55_3.length; i++){
        	double temp = (3 * ema55[diff1 + i] )- ( 3 * ema55_2[diff2 + i] ) + ema55_3[i];
        	tma1[i] = temp;
        }
        
        double[] ema55_temp4 = new double[tma1.length];
        coreLib.ema(0, ema55_temp4.length-1, tma1, period, begin, length, ema55_temp4); 
        double[] ema55_4 = new double[ema55_temp4.length - period + 1]; 
        for(int i = 0; i < ema55_4.length; i++) {
        	ema55_4[i] = ema55_temp4[i];
        }
        
        double[] ema55_temp5 = new double[ema55_4.length];
        coreLib.ema(0, ema55_temp5.length-1, ema55_4, period, begin, length, ema55_temp5); 
        double[] ema55_5 = new double[ema55_temp5.length - period + 1]; 
        for(int i = 0; i < ema55_5.length; i++) {
        	ema55_5[i] = ema55_temp5[i];
        }
        
        double[] ema55_temp6 = new double[ema55_5.length];
        coreLib.ema(0, ema55_temp6.length-1, ema55_5, period, begin, length, ema55_temp6); 
        double[] ema55_6 = new double[ema55_temp6.length - period + 1]; 
        for(int i = 0; i < ema55_6.length; i++) {
        	ema55_6[i] = ema55_temp6[i];
        }
        
        int diff3 = ema55_4.length - ema55_6.length;
        int diff4 = ema55_5.length - ema55_6.length;
        
        double[] tma2 = new double[ema55_6.length];
        
        for(  int i = 0; i < ema55_6.length; i++){
        	double temp = (3 * ema55_4[diff3 + i] )- ( 3 * ema55_5[diff4 + i] ) + ema55_6[i];
        	tma2[i] = temp;
        }

        int diff5 = tma1.length - tma2.length;
        double[] TMA = new double[tma2.length];
        for(int i = 0; i < tma2.length; i++){
        	double temp = tma1[diff5 + i] - tma2[i];
        	TMA[i] = temp;
        }
        
        double[] finalArray = new double[TMA.length];
        
        for(int i = 0; i < finalArray.length; i++){
        	finalArray[i] = tma1[diff5 + i] + TMA[i];
        }
        
        return finalArray;
	}

	/**
	 * Returns (high + low + close) / 3 for every bar with a nonzero high, in order, skipping
	 * axis-fill bars left at 0; 11, 9, 10 gives 10.
	 */
	private static double[] getPriceAverage(double[] highPriceArray, double[] lowPriceArray,
			double[] closePriceArray) {
		ArrayList<Double> hlc3 = new ArrayList<Double>();
		
		for(int i = 0; i < highPriceArray.length; i++) {
			if(highPriceArray[i] != 0 ) {
				double avg = (highPriceArray[i] + lowPriceArray[i] + closePriceArray[i]) /3;
				hlc3.add(avg);
			}
		}
		
		double[] arr = new double[hlc3.size()];
		
		for(int i = 0; i < arr.length; i++) {
			arr[i] = hlc3.get(i);
		}
		
		return arr;
	}
	
	/**
	 * Colors each item from the direction lists of the enclosing indicator; row is the series
	 * index in datasetX2 and column the item index.
	 */
	public class MyLineRenderer extends XYLineAndShapeRenderer {
		 
        public Color colorGreen = new Color(0,255,0);
        public Color colorRed = new Color(255,0,0);
 
        @Override
        public Paint getItemPaint(int x_row, int x_col) {
            // Row 0 is the plain Dots series: buy, sell or neutral color from DotsList.
            if(x_row == 0) {
            	if (DotsList.get(x_col) == 1.0) {
                    return IndicatorDot.this.parameters.get("Buy Dot Color").getColorValue();
                } else if (DotsList.get(x_col) == -1.0) {
                    return IndicatorDot.this.parameters.get("Sell Dot Color").getColorValue();
                } else {
                    return IndicatorDot.this.parameters.get("Neutral Dot Color").getColorValue();
                }
            }else if(x_row == 1 ) {
            	if (DotsGapUpList.get(x_col) == 1.0) {
            		return IndicatorDot.this.parameters.get("Buy Dot Color").getColorValue();
            	}else {
            		return IndicatorDot.this.parameters.get("Neutral Dot Color").getColorValue();
            	}
            }else {
            	if (DotsGapDownList.get(x_col) == -1.0) {
            		return IndicatorDot.this.parameters.get("Sell Dot Color").getColorValue();
            	}else {
            		return IndicatorDot.this.parameters.get("Neutral Dot Color").getColorValue();
            	}	
            }
        }
    }

	/**
	 * Exposes rDot so a caller can render datasetX2 with it.
	 */
	public MyLineRenderer getDifRendere() {
		return rDot;
	}

	public XYSeriesCollection getDifCollection() {
		return datasetX2;
	}

	/**
	 * Replaces the collection that createDataset and updateDataset fill; the subplot keeps the
	 * dataset given to it in the constructor.
	 */
	public void setDifCollection(XYSeriesCollection difCollection) {
		this.datasetX2 = difCollection;
	}
	
	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public Object getRenderer() {
		return this.r;
	}
	
	@Override
	public int getDatasetId() {
		return DataSetIds.DOT_OG;
	}
}
