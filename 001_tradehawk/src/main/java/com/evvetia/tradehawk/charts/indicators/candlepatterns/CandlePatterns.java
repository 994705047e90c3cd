/*
 * Runs TA-Lib candlestick recognizers over a chart's bars and turns each flagged bar into a
 * JFreeChart pointer annotation labelled with the pattern name. Every public method follows the
 * same path. It copies the bars' open, high, low and close into parallel arrays, calls one or two
 * Core pattern functions over the whole index range, then walks the bars and hands each nonzero
 * result to createAnnotation, which picks the arrow direction from the result's sign. The public
 * methods are static synchronized, so they lock on the class and run one at a time, though each
 * builds its own Core, arrays and result list and no fields are shared.
 */
package com.evvetia.tradehawk.charts.indicators.candlepatterns;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;
import com.evvetia.tradehawk.charts.data.ChartData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.ui.TextAnchor;

/**
 * TA-Lib candle stick patterns, returned as pointer annotations for the chart.
 */
public class CandlePatterns {
	/**
	 * Dragonfly Doji and Gravestone Doji (Candle Stick Patterns)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation>  getOtherDoji(ChartData chartData){
		// TA-Lib writes its outputs into these holders: begin receives the index of the first
		// input bar that has a result, and length receives the number of results written.
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		// The four price arrays share indices with the bar list, so TA-Lib's input index k is bar
		// k. An empty bar list gives zero-length arrays, the scanning loops never run, and an
		// empty marker list is returned.
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			// Every bound and read goes back to getData(), so the bar list must keep the same size
			// and order from this copy through the scanning loops, or marker positions drift from
			// the prices that were analysed.
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		// Sized to the bar count, which is the most results TA-Lib can write; slots it does not
		// write stay zero and so never raise a marker.
		int outElement[] = new int[closePriceArray.length];
		// The range 0 to size-1 asks for every bar; TA-Lib skips the leading bars it needs as
		// history and reports the first evaluated bar in begin. Each result is zero for no pattern
		// and signed nonzero when one is found.
		RetCode retCode = c.cdlDragonflyDoji(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			// Results are packed from index 0, so bar i maps to outElement[i - begin]; with begin
			// 2, bar 5 reads outElement[3]. The skip above keeps that index from going negative.
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Dragonfly", chartData);
				markers.add(pointer);
			}
		}
		
		// A fresh zeroed array stops the Dragonfly flags from being read as Gravestone results in
		// any slot the second call leaves unwritten.
		outElement = new int[closePriceArray.length];
		// This call overwrites begin and length, so the Dragonfly loop must finish before it; the
		// loop below offsets by the Gravestone begin.
		retCode = c.cdlGravestoneDoji(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Gravestone", chartData);
				markers.add(pointer);
			}
		}
		
		// Dragonfly markers come first, then Gravestone, each group in bar order; a bar that
		// matches both gets two annotations at the same point.
		return markers;
	}
	/**
	 * Three White Soldiers (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> get3WhiteSoldiers(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// Single recognizer, single pass: the same begin offset maps each result back to its bar
		// before createAnnotation is called.
		c.cdl3WhiteSoldiers(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				// createAnnotation reads outElement again at i - begin to choose the arrow
				// direction, so it must get the same array and begin that this test used.
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "3 White Soldiers", chartData);
				markers.add(pointer);
			}
		}
		
		return markers;
	}
	/**
	 * Three Black Crows (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> get3BlackCrow(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// Same flow as get3WhiteSoldiers with TA-Lib's three black crows recognizer; the direction
		// of each marker still comes from the sign of its result, not from the method.
		c.cdl3BlackCrows(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "3 Black Crows", chartData);
				markers.add(pointer);
			}
		}
		
		return markers;
	}
	
	/**
	 * Evening Star, detected as Evening Doji Star (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getEveningStar(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// The extra 0.0 fills TA-Lib's penetration option for this recognizer. The doji form of
		// the pattern is what is matched, and its hits are labelled Evening Star.
		c.cdlEveningDojiStar(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,0.0,
				begin, length , outElement);

		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Evening Star", chartData);
				markers.add(pointer);;
			}
		}
		
		return markers;
	}
	/**
	 *  Engulfing Pattern (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getEngulfing(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// Bullish and bearish engulfing come back from this one recognizer, told apart only by the
		// sign of each result, so one pass covers both and createAnnotation turns the sign into
		// the arrow direction.
		c.cdlEngulfing(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Engulfing", chartData);
				markers.add(pointer);
			}
		}
		
		return markers;
	}
	/**
	 * Morning Star, detected as Morning Doji Star (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getMorningStar(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// Mirror of getEveningStar: the doji form of the morning star, with 0.0 passed as the
		// penetration option, and hits labelled Morning Star.
		c.cdlMorningDojiStar(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,0.0,
				begin, length , outElement);
		
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Morning Star", chartData);
				markers.add(pointer);
			}
		}
		
		return markers;
	}
	
	/**
	 * Harami Pattern and Harami Cross Pattern (Candle Stick Patterns)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getHarami(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// First of two recognizer passes sharing the same price arrays and holders; Harami markers
		// are added before any Harami Cross markers.
		RetCode retCode = c.cdlHarami(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Harami", chartData);
				markers.add(pointer);
			}
		}
		// Zeroed again so that Harami results cannot surface as Harami Cross hits in slots the
		// second call leaves unwritten.
		outElement = new int[closePriceArray.length];
		// This call resets begin and length to the Harami Cross values, which the loop below then
		// uses as its offset.
		retCode = c.cdlHaramiCross(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				// A bar flagged by both recognizers ends up with two markers stacked at the same
				// index and close.
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Harami Cross", chartData);
				markers.add(pointer);
			}
		}

		
		return markers;
	}
	/**
	 * Doji Star (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getDoji(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
	
		outElement = new int[closePriceArray.length];
		// TA-Lib's doji star recognizer matches a two-bar pattern rather than a lone doji candle;
		// hits are labelled Doji Star.
		c.cdlDojiStar(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Doji Star", chartData);
				markers.add(pointer);
			}
		}

		return markers;
	}
	
	/**
	 *  Abandoned Baby Pattern (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getAbandonedBaby(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// The 0.0 is passed as TA-Lib's penetration option for the abandoned baby recognizer;
		// everything else follows the shared scan.
		c.cdlAbandonedBaby(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,0.0,
				begin, length , outElement);
		
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Abandoned Baby", chartData);
				markers.add(pointer);
			}
		}
		
		return markers;
	}
	
	/**
	 * Creates the pointer annotation for a pattern found at the given bar;
	 * bearish hits point down, bullish hits point up.
	 * 
	 * @param outElement
	 * @param i
	 * @param begin
	 * @param patternName
	 * @param chartData
	 * @return
	 */
	private static  XYPointerAnnotation createAnnotation(int[]outElement, int i, int begin, String patternName,ChartData chartData){
		// Callers only pass bars whose result is nonzero, so the else branch below stands for a
		// positive hit.
		XYPointerAnnotation pointer=null;
		// The angle sets where the arrow comes from: 3π/2 for a negative result and π/2 otherwise.
		// With the radii set below, the arrow base sits 100 units from the point and the tip stops
		// 20 units short of it.
		if (outElement[i - begin] < 0) { 
	                // The x value is the bar index i, not the bar's date, and y is the close, so
	                // markers line up only on a plot whose x values are bar positions.
	                pointer = new XYPointerAnnotation(" "+patternName+" ",i,  chartData.getData().get(i).getClose(),3.0 * Math.PI / 2.0);
				}
   		     else {
			       pointer = new XYPointerAnnotation(" "+patternName+"  ",i,  chartData.getData().get(i).getClose(), Math.PI / 2.0);
				}
        // Every marker gets the same light gray outline, arrow and text in 9-point SansSerif,
        // centred on its anchor; only the label, position and angle vary with the hit.
        pointer.setOutlineVisible(true);
        pointer.setBaseRadius(100);
        pointer.setTipRadius(20);
        pointer.setFont(new Font("SansSerif", Font.PLAIN, 9));
        pointer.setArrowStroke(new BasicStroke(1.0f));
        pointer.setPaint(Color.LIGHT_GRAY);
        pointer.setArrowPaint(Color.LIGHT_GRAY);
        pointer.setOutlinePaint(Color.LIGHT_GRAY);
        pointer.setTextAnchor(TextAnchor.CENTER);
        
        return  pointer;
	}
	/**
	 *  Dark Cloud Cover (Candle Stick Pattern)
	 * 
	 * @param chartData
	 * @return
	 */
	public static synchronized List<XYPointerAnnotation> getDarkCloudCover(ChartData chartData){
		MInteger begin = new MInteger();
		MInteger length = new MInteger();
        Core c = new Core();
		List<XYPointerAnnotation> markers=new ArrayList<XYPointerAnnotation>();
      	
		double openPriceArray[] = new double[chartData.getData().size()];
		double closePriceArray[] = new double[chartData.getData().size()];
		double highPriceArray[] = new double[chartData.getData().size()];
		double lowPriceArray[] = new double[chartData.getData().size()];
		Date whens[] = new Date[chartData.getData().size()];

		// Quotes (open, close, high, low)
		for (int i = 0; i < chartData.getData().size(); i++) {
			closePriceArray[i]= chartData.getData().get(i).getClose();
			highPriceArray[i]= chartData.getData().get(i).getHigh();
			lowPriceArray[i]= chartData.getData().get(i).getLow();
			openPriceArray[i]= chartData.getData().get(i).getOpen();
			whens[i] = chartData.getData().get(i).getDate();
		}

		int outElement[] = new int[closePriceArray.length];
		// The 0.0 fills TA-Lib's penetration option for dark cloud cover; as elsewhere, begin from
		// this call offsets the result array in the loop below.
		c.cdlDarkCloudCover(0, closePriceArray.length - 1, openPriceArray,
				highPriceArray, lowPriceArray, closePriceArray,0.0,
				begin, length , outElement);
		
		for (int i = 0; i < chartData.getData().size(); i++) {
			if(i<begin.value)
				continue;
			if (outElement[i-begin.value] != 0) { 
				XYPointerAnnotation pointer=createAnnotation(outElement, i, begin.value, "Dark Cloud Cover", chartData);
				markers.add(pointer);
			}
		}
	
		
		// Markers come back in ascending bar order; when the bar list is empty or no bar matches,
		// an empty list is returned rather than null.
		return markers;
	}

}
