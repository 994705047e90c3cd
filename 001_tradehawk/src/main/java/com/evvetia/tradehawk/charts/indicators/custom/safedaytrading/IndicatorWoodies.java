/*
 * Computes a set of CCI-based studies from the chart's price bars and draws them in one sub-plot.
 * The studies are a chop-zone band coloured by the slope angle of an EMA of the high-low-close
 * average, a lag CCI line and a turbo CCI line, a CCI histogram coloured by gold-bar and trend
 * flags, an LSMA band and a Sidewinder band. getWoodiesCCI does all the arithmetic and fills both
 * the XY series and the per-item lists that the two inner renderers read back by column index when
 * painting. createDataset empties every series first so they are rebuilt in full, while
 * updateDataset leaves them in place so a series that already has points gets at most one new
 * point at its end. The bands are flat lines at fixed heights, so their information lies only in
 * the colour picked for each item.
 */
package com.evvetia.tradehawk.charts.indicators.custom.safedaytrading;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * data, parameters, datasetX and subPlot are not declared in this class and come from its
 * supertypes.
 */
public class IndicatorWoodies extends BaseIndicator implements IIndicator {
	private final long serialVersionUID = -4738853593954384589L;
	/**
	 * TA-Lib writes the output start index and the count of valid outputs into these on every
	 * movingAverage and cci call, so each call overwrites what the previous one left.
	 */
	private MInteger begin = new MInteger();
	private MInteger length = new MInteger();
	private RetCode retCode;
	private Core coreLib = new Core();
	private Color colorTurquoise = new Color(64, 224, 208);
	private Color colorDarkGreen = new Color(0, 100, 0);
	private Color colorPaleGreen = new Color(152, 251, 152);
	private Color colorDarkRed = new Color(139, 0, 0);
	private Color colorLightOrange = new Color(255, 213, 128);
	private Color colorOrange = new Color(255, 165, 0);
	private Color colorBlack = Color.black;
	private Color colorLimeGreen = new Color(120, 190, 33);
	private Color colorRed = new Color(255, 0, 0);
	private Color colorSilver = new Color(192, 192, 192);
	private Color colorYellow = new Color(255, 255, 0);
	private Color colorGreen = new Color(0, 255, 0);
	private Color colorWhite = Color.white;
	private Color colorMagenta = new Color(255, 0, 255);
	/**
	 * Thresholds on the absolute Sidewinder value for MyLineRenderer: above swhigh paints green,
	 * from swmid up to but not including swhigh paints yellow, anything else red.
	 */
	private double swhigh = 1.7453;
	private double swmid = 1.0471;
	private double swlow = .5235;
	/**
	 * Signed EMA angle in whole degrees, one per chop-zone item; replaced on each getWoodiesCCI
	 * run and read by column by MyLineRenderer for series 0 and 1.
	 */
	private ArrayList<Double> CHOPZONE = new ArrayList<>();
	private org.jfree.data.xy.XYSeries ChopZoneIndicatorTop = new org.jfree.data.xy.XYSeries("ChopZoneTop");
	private org.jfree.data.xy.XYSeries ChopZoneIndicatorBottom = new org.jfree.data.xy.XYSeries("ChopZoneBottom");
	/**
	 * The gold-bar condition windows span bars_bt + 1 = 5 CCI values, and the histogram skips the
	 * first bars_bt CCI values.
	 */
	private int bars_bt = 4;
	/**
	 * Kept in step with WoodiesCCIHistogram so that index k holds cci14[k + bars_bt], the value
	 * MyBarRenderer colours at column k.
	 */
	private ArrayList<Double> CCI14_GLOBAL = new ArrayList<>();
	private org.jfree.data.xy.XYSeries WoodiesCCITurboIndicator = new org.jfree.data.xy.XYSeries("WoodiesCCITurbo");
	private org.jfree.data.xy.XYSeries WoodiesCCIIndicator = new org.jfree.data.xy.XYSeries("WoodiesCCI");
	private org.jfree.data.xy.XYSeries WoodiesCCIHistogram = new org.jfree.data.xy.XYSeries("WoodiesCCIHistogram");
	/**
	 * Sidewinder sums, one per Sidewinder band item, read by column in MyLineRenderer for series 4
	 * and 5.
	 */
	private ArrayList<Double> SIDEWINDER = new ArrayList<>();
	private org.jfree.data.xy.XYSeries SideWinderIndicatorTop = new org.jfree.data.xy.XYSeries("SideWinderTop");
	private org.jfree.data.xy.XYSeries SideWinderIndicatorBottom = new org.jfree.data.xy.XYSeries("SideWinderBottom");
	/**
	 * LSMA_STD holds the rolling volatility of the least-squares average; LSMA holds the step
	 * change of that average, and both are read by column for series 6.
	 */
	private ArrayList<Double> LSMA_STD = new ArrayList<>();
	private ArrayList<Double> LSMA = new ArrayList<>();
	private org.jfree.data.xy.XYSeries LSMAIndicator = new org.jfree.data.xy.XYSeries("LSMA");
	/**
	 * Holds only the histogram so it can use barR as dataset 1, while the line series in datasetX
	 * use r as renderer 0.
	 */
	private org.jfree.data.xy.XYSeriesCollection datasetX2 = new org.jfree.data.xy.XYSeriesCollection();
	private MyBarRenderer barR = new MyBarRenderer();
	private MyLineRenderer r = new MyLineRenderer();
	/**
	 * Per-bar flags from the gold-bar and trend passes; MyBarRenderer reads the gold-bar and trend
	 * lists by histogram column.
	 */
	private ArrayList<Boolean> BullCondition = new ArrayList<>();
	private ArrayList<Boolean> BearCondition = new ArrayList<>();
	private ArrayList<Boolean> BullGoldBar = new ArrayList<>();
	private ArrayList<Boolean> BearGoldBar = new ArrayList<>();
	private ArrayList<Boolean> BullTrend = new ArrayList<>();
	private ArrayList<Boolean> BearTrend = new ArrayList<>();
	/**
	 * Pair returned by getTotalTrend: element 0 is the bull flags, element 1 the bear flags.
	 */
	private ArrayList<ArrayList<Boolean>> Trend = new ArrayList<>();
	
    /**
     * Registers every user parameter with its default, then copies colours and widths to the
     * renderers. The series index passed to setSeriesPaint must match the order series are added
     * to datasetX below: 0 and 1 chop zone, 2 turbo CCI, 3 lag CCI, 4 and 5 Sidewinder, 6 LSMA.
     */
    public IndicatorWoodies(String name, String longName) {
        super(name, longName, 0);
    	
		IndicatorParameter p = new IndicatorParameter();
		p.setName("CCI Lag Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
    	p.setValue(14);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("CCI Lag Color");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorMagenta);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("CCI Lag Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
    	p.setValue(2.0);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("CCI Turbo Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
    	p.setValue(6);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("CCI Turbo Color");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorYellow);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("CCI Turbo Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
    	p.setValue(2.0);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Less Than Trend");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorSilver);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Equal To Trend");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorYellow);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Less Than Zero");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorRed);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Greater Than Trend");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorGreen);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
    	p.setValue(2.0);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone >= 5");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorTurquoise);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone < 5 and Chopzone >= 3.57");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorTurquoise);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone < 3.57 and Chopzone >= 2.14");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorPaleGreen);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone < 2.14 and Chopzone >= 0.71");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorLimeGreen);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone <= -5");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorDarkRed);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone > -5 and Chopzone <= -3.57");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorRed);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone > -3.57 and Chopzone <= -2.14");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorOrange);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Chopzone > -2.14 and Chopzone <= -0.71");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorLightOrange);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("LSMA Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
    	p.setValue(25);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("LSMA Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
    	p.setValue(2.0);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("|LSMA| < STD");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorWhite);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("LSMA[1] < LSMA[0]");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorRed);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("LSMA[1] > LSMA[0]");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorGreen);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Sidewinder Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
    	p.setValue(2.0);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Sum > swHigh");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorGreen);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Sum > swID and Sum < swHigh");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorYellow);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("Sum < swLow");
		p.setParameterType(IndicatorParameterType.COLOR);
    	p.setValue(colorRed);
    	addPrameter(p);
		p = new IndicatorParameter();
		p.setName("EMA Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
    	p.setValue(34);
    	addPrameter(p);
    	
		// These lookups read back the names registered just above, so a renamed parameter has to
		// be renamed in both places or the lookup fails.
		r.setSeriesPaint(0, parameters.get("Chopzone >= 5").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Chopzone Size").getDoubleValue()));

		r.setSeriesPaint(1, parameters.get("Chopzone >= 5").getColorValue());
		r.setSeriesStroke(1, new BasicStroke((float) parameters.get("Chopzone Size").getDoubleValue()));

		r.setSeriesPaint(2, parameters.get("CCI Turbo Color").getColorValue());
		r.setSeriesStroke(2, new BasicStroke((float) parameters.get("CCI Turbo Line Size").getDoubleValue()));

		r.setSeriesPaint(3, parameters.get("CCI Lag Color").getColorValue());
		r.setSeriesStroke(3, new BasicStroke((float) parameters.get("CCI Lag Line Size").getDoubleValue()));
		
		barR.setSeriesPaint(0, parameters.get("Less Than Trend").getColorValue());
		barR.setSeriesStroke(0, new BasicStroke(0.5f));
		
		r.setSeriesPaint(4, parameters.get("Sum > swHigh").getColorValue());
		r.setSeriesStroke(4, new BasicStroke((float) parameters.get("Sidewinder Size").getDoubleValue()));
		
		r.setSeriesPaint(5, parameters.get("Sum < swLow").getColorValue());
		r.setSeriesStroke(5, new BasicStroke((float) parameters.get("Sidewinder Size").getDoubleValue()));

		r.setSeriesPaint(6, parameters.get("|LSMA| < STD").getColorValue());
		r.setSeriesStroke(6, new BasicStroke((float) parameters.get("LSMA Size").getDoubleValue()));
		
		// Adding order fixes each series' index in datasetX; the histogram goes to datasetX2 so
		// the indexes of the line series stay contiguous.
		datasetX.addSeries(ChopZoneIndicatorTop);
		datasetX.addSeries(ChopZoneIndicatorBottom);
		datasetX.addSeries(WoodiesCCITurboIndicator);
		datasetX.addSeries(WoodiesCCIIndicator);
		datasetX2.addSeries(WoodiesCCIHistogram);
		datasetX.addSeries(SideWinderIndicatorTop);
		datasetX.addSeries(SideWinderIndicatorBottom);
		datasetX.addSeries(LSMAIndicator);
     
        // Flat painter, no shadow and a thin outline keep the dense histogram bars readable.
        barR.setShadowVisible(false);
		barR.setDrawBarOutline(true);
        barR.setBarPainter(new StandardXYBarPainter());
		barR.setSeriesStroke(0, new BasicStroke(0.5f)); // thin out the bars

		// Dataset 1 is drawn by barR and the inherited dataset 0 by r.
		subPlot.setDataset(1, datasetX2);
		subPlot.setRenderer(0, r);
		subPlot.setRenderer(1, barR);
    }

	@Override
	public void createDataset() {
		// Emptying every series makes each item count zero, which sends getWoodiesCCI down its
		// full-rebuild branches instead of appending a single point.
		ChopZoneIndicatorTop.clear();
		ChopZoneIndicatorBottom.clear();
		WoodiesCCITurboIndicator.clear();
		WoodiesCCIIndicator.clear();
		WoodiesCCIHistogram.clear();
		SideWinderIndicatorTop.clear();
		SideWinderIndicatorBottom.clear();
		LSMAIndicator.clear();
		
		try {
			getWoodiesCCI();
		}
		catch (Exception err) {
			// A failed calculation is handled here, so the series keep whatever points were added
			// before the failure.
			Util.handleException(err);
		}
		
		// Series are detached and re-added in the constructor's order so their indexes still match
		// the renderer settings.
		datasetX.removeAllSeries();
		datasetX2.removeAllSeries();
			
		datasetX.addSeries(ChopZoneIndicatorTop);
		datasetX.addSeries(ChopZoneIndicatorBottom);
		datasetX.addSeries(WoodiesCCITurboIndicator);
		datasetX.addSeries(WoodiesCCIIndicator);
		datasetX2.addSeries(WoodiesCCIHistogram);
		datasetX.addSeries(SideWinderIndicatorTop);
		datasetX.addSeries(SideWinderIndicatorBottom);
		datasetX.addSeries(LSMAIndicator);
	}

	@Override
	public void updateDataset() {
		try {
			// Series keep their points here, so getWoodiesCCI only appends the newest value where
			// a series length no longer matches the freshly computed data.
			getWoodiesCCI();
		}
		catch (Exception err) {
			Util.handleException(err);
		}
	}

	@Override
	public void configure() {
		// Re-applies the current parameter values with the constructor's series indexes; per-item
		// colours still come from getItemPaint on each repaint.
		r.setSeriesPaint(0, parameters.get("Chopzone >= 5").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Chopzone Size").getDoubleValue()));

		r.setSeriesPaint(1, parameters.get("Chopzone >= 5").getColorValue());
		r.setSeriesStroke(1, new BasicStroke((float) parameters.get("Chopzone Size").getDoubleValue()));

		r.setSeriesPaint(2, parameters.get("CCI Turbo Color").getColorValue());
		r.setSeriesStroke(2, new BasicStroke((float) parameters.get("CCI Turbo Line Size").getDoubleValue()));

		r.setSeriesPaint(3, parameters.get("CCI Lag Color").getColorValue());
		r.setSeriesStroke(3, new BasicStroke((float) parameters.get("CCI Lag Line Size").getDoubleValue()));
		
		barR.setSeriesPaint(0, parameters.get("Less Than Trend").getColorValue());
		barR.setSeriesStroke(0, new BasicStroke(0.5f));
		
		r.setSeriesPaint(4, parameters.get("Sum > swHigh").getColorValue());
		r.setSeriesStroke(4, new BasicStroke((float) parameters.get("Sidewinder Size").getDoubleValue()));
		
		r.setSeriesPaint(5, parameters.get("Sum < swLow").getColorValue());
		r.setSeriesStroke(5, new BasicStroke((float) parameters.get("Sidewinder Size").getDoubleValue()));

		r.setSeriesPaint(6, parameters.get("|LSMA| < STD").getColorValue());
		r.setSeriesStroke(6, new BasicStroke((float) parameters.get("LSMA Size").getDoubleValue()));
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public long getSerialversionuid() {
		return 0;
	}

	@Override
	public Object getRenderer() {
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}
	
	/**
	 * Recomputes every study from all bars on each call and then fills or extends the series. It
	 * is synchronized so two calls on one instance cannot interleave their replacement of the
	 * shared lists the renderers read.
	 */
	public synchronized void getWoodiesCCI() {
		double[] openPriceArray = new double[data.getData().size()];
		double[] closePriceArray = new double[data.getData().size()];
		double[] highPriceArray = new double[data.getData().size()];
		double[] lowPriceArray = new double[data.getData().size()];
		Date[] whens = new Date[data.getData().size()];

		for (int g = 0; g < data.getData().size(); g++) {
			// Axis-fill bars leave zeros in these arrays; getPriceAverage and
			// getAdjustedClosePrice later drop zero entries, so indexes from then on count real
			// bars only.
			if (!data.getData().get(g).isAxisFill()) {
				closePriceArray[g] = data.getData().get(g).getClose();
				highPriceArray[g] = data.getData().get(g).getHigh();
				lowPriceArray[g] = data.getData().get(g).getLow();
				openPriceArray[g] = data.getData().get(g).getOpen();
				whens[g] = data.getData().get(g).getDate();
			}
		}

		// Get calcuated values
		ArrayList<Double> avg = getPriceAverage(highPriceArray, lowPriceArray, closePriceArray);
		double pi = 3.141592653589793;
		int periods = parameters.get("EMA Period").getIntValue();
		ArrayList<Double> highestHigh = new ArrayList<Double>();
		ArrayList<Double> lowestLow = new ArrayList<Double>();
		ArrayList<Double> range_1 = new ArrayList<Double>();
		// For each window of periods averages, range_1 scales the window's low by 25 over the
		// window's height: H = 110 and L = 100 give 25 / 10 * 100 = 250. It ends with avg.size() -
		// periods entries, the same count as ema34.
		for (int i = 0; i < avg.size() - periods; i++) {
			ArrayList<Double> temp = new ArrayList<Double>();
			for (int j = i; j < (i + periods); j++) {
				temp.add(avg.get(j));
			}
			double H = Collections.max(temp);
			double L = Collections.min(temp);
			highestHigh.add(H);
			lowestLow.add(L);
			double range_temp = (25 / (H - L)) * L;
			range_1.add(range_temp);
		}
		
		double[] avg_arr = new double[avg.size()];
		int index = 0;
		for (double p: avg) {
			avg_arr[index] = p;
			index++;
		}
		
		double[] ema34_temp = new double[avg_arr.length];
		int period = parameters.get("EMA Period").getIntValue();
		// TA-Lib packs the valid EMA values from index 0, avg.length - period + 1 of them; keeping
		// avg.length - periods drops the last so ema34 matches range_1 in length. For 100 averages
		// and period 34 that is 67 outputs and 66 kept.
		coreLib.movingAverage(0, avg_arr.length - 1, avg_arr, period, MAType.Ema, begin, length, ema34_temp);
		double[] ema34 = new double[ema34_temp.length - periods];
		for (int i = 0; i < ema34.length; i++) {
			ema34[i] = ema34_temp[i];
		}
		
		// values for linear angle calculation
		int x1_ema34 = 0;
        int x2_ema34 = 1;

		int y1_ema34 = 0;
		// d1 equals periods, so ema34[i] is compared against the average at index i + periods.
		int d1 = avg.size() - ema34.length;
		ArrayList<Double> y2_ema34 = new ArrayList<Double>();
		ArrayList<Double> c_ema34 = new ArrayList<Double>();
		ArrayList<Double> ema_Angle = new ArrayList<Double>();
		// y2 is the EMA step relative to price, scaled by range_1. With the x step fixed at 1,
		// acos(1 / sqrt(1 + y2 * y2)) is the slope angle, so y2 = 1 gives 45 and y2 = -1 gives -45
		// once the sign is applied. The loop yields ema34.length - 1 angles.
		for (int i = 0; i < ema34.length - 1; i++) {
			double y2_ema34Temp = ((ema34[i + 1] - ema34[i]) / ((double) avg.get(i+d1))) * (range_1.get(i));
			y2_ema34.add(y2_ema34Temp);
			
			double c_emaTemp = Math.sqrt((x2_ema34 - x1_ema34) * (x2_ema34 - x1_ema34)
					+ (y2_ema34Temp - y1_ema34) * (y2_ema34Temp - y1_ema34));
			c_ema34.add(c_emaTemp);
			
			double emaAngle_1 = (Math.round(180 * Math.acos((x2_ema34 - x1_ema34) / c_emaTemp)/ pi));
			
			if (y2_ema34Temp > 0) {
				ema_Angle.add(emaAngle_1);
			}
			else {
				ema_Angle.add( -1 * emaAngle_1);
			}
		}
		
		//OUTPUT CHOPZONE
		CHOPZONE = new ArrayList<Double>();
		// Renderers index CHOPZONE by column, so it must line up with the chop-zone series items
		// built next.
		CHOPZONE = ema_Angle;
		
		//Show Chopzone Plot
		int emaStart = parameters.get("EMA Period").getIntValue();
		
		// A fresh series gets flat points at +100 and -100 for every angle at x = i + emaStart +
		// 1; otherwise a length change adds only the last index, so several new bars in one update
		// still add one point.
		if (ChopZoneIndicatorTop.getItemCount() == 0) {
			for (int i = 0; i < CHOPZONE.size(); i++) {
				ChopZoneIndicatorTop.add(i + emaStart + 1, 100.0);
				ChopZoneIndicatorBottom.add(i + emaStart + 1, -100.0);
			}
		}
		else if (ChopZoneIndicatorTop.getItemCount() != CHOPZONE.size()) {
			int L = CHOPZONE.size() - 1;
			ChopZoneIndicatorTop.add(L + emaStart + 1, 100.0);
			ChopZoneIndicatorBottom.add(L + emaStart + 1, -100.0);
		}

		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);

		r.setSeriesLinesVisible(1, true);
		r.setSeriesShapesVisible(1, false);
		
		// Zero closes are dropped, so this array can be shorter than closePriceArray.
		double[] newClosePriceArray = getAdjustedClosePrice(closePriceArray);
		
		//CALC CCITurbo
		double [] cciTurbo_temp = new double [newClosePriceArray.length];
		// The close array is passed as high, low and close, so the typical price is the close
		// itself. TA-Lib writes length - period + 1 values from index 0, exactly the size of
		// cciTurbo; 100 closes with period 6 give 95 values.
		coreLib.cci(0, cciTurbo_temp.length -1, newClosePriceArray, newClosePriceArray, newClosePriceArray, parameters.get("CCI Turbo Period").getIntValue(), begin, length, cciTurbo_temp);
		double[] cciTurbo = new double[cciTurbo_temp.length - parameters.get("CCI Turbo Period").getIntValue() + 1];
		for (int i = 0; i < cciTurbo.length; i++) {
			cciTurbo[i] = cciTurbo_temp[i];
		}

		//CALC CCI(LAG)
		double [] cci14_temp = new double [newClosePriceArray.length];
		coreLib.cci(0, cci14_temp.length -1, newClosePriceArray, newClosePriceArray, newClosePriceArray, parameters.get("CCI Lag Period").getIntValue(), begin, length, cci14_temp);
		double[] cci14 = new double[cci14_temp.length - parameters.get("CCI Lag Period").getIntValue()+ 1];
		for (int i = 0; i < cci14.length; i++) {
			cci14[i] = cci14_temp[i];
		}

		// Primary Conditions for Gold Bars
		BullCondition.clear();
		// Each condition covers the 5 CCI values starting at index i, and newCCI14[i] is the value
		// right after that window, cci14[i + 5], so conditions and newCCI14 share one index.
		BullCondition = getLowest(cci14, bars_bt + 1);
		BearCondition.clear();
		BearCondition = getHighest(cci14, bars_bt + 1);
		double[] newCCI14 = new double[cci14.length - bars_bt - 1];
		for (int i = 0; i < BullCondition.size(); i++) {
			newCCI14[i] = cci14[i + bars_bt + 1];
		}

		// Traditional Gold Bars
		boolean BullBarStart = false;
		boolean BearBarStart = false;
		BullGoldBar.clear();
		BullGoldBar = getBullBar(BullBarStart, newCCI14, BullCondition);
		BearGoldBar.clear();
		BearGoldBar = getBearBar(BearBarStart, newCCI14, BearCondition);
		
		// Determine Trend
		String trend_iteration = "";
		Trend.clear();
		Trend = getTotalTrend(trend_iteration, newCCI14, BullGoldBar, BearGoldBar);
		BullTrend.clear();
		BullTrend = Trend.get(0);
		BearTrend.clear();
		BearTrend = Trend.get(1);
		

		// Re-assigning indexes
		BullGoldBar.add(false);
		BearGoldBar.add(false);
		BullGoldBar.add(false);
		BearGoldBar.add(false);
		BullTrend.add(false);
		BearTrend.add(false);
		
		//Show CCI Plots
		int cciStart = parameters.get("CCI Lag Period").getIntValue();
		int cciTurboStart = parameters.get("CCI Turbo Period").getIntValue();
		// X positions start at each period value. The turbo line is extended in the same branch as
		// the lag line, so both grow only when the lag CCI length changes.
		if (WoodiesCCIIndicator.getItemCount() == 0) {
			for (int i = 0; i < cci14.length; i++) {
				WoodiesCCIIndicator.add(i + cciStart, cci14[i]);
			}
			for (int i = 0; i < cciTurbo.length; i++) {
				WoodiesCCITurboIndicator.add(i + cciTurboStart, cciTurbo[i]);
			}
		}
		else if (WoodiesCCIIndicator.getItemCount() != cci14.length) {
			int L1 = cci14.length - 1;
			int L2 = cciTurbo.length - 1;
			WoodiesCCIIndicator.add(L1 + cciStart, cci14[L1]);
			WoodiesCCITurboIndicator.add(L2 + cciTurboStart, cciTurbo[L2]);
		}
		
		r.setSeriesLinesVisible(2, true);
		r.setSeriesShapesVisible(2, false);
		
		r.setSeriesLinesVisible(3, true);
		r.setSeriesShapesVisible(3, false);
		
		// Show CCI histogram
		if (WoodiesCCIHistogram.getItemCount() == 0) {
			CCI14_GLOBAL.clear();
			// Starting at bars_bt makes the histogram and CCI14_GLOBAL both hold cci14.length -
			// bars_bt items, so a bar column indexes CCI14_GLOBAL directly.
			for (int i = bars_bt; i < cci14.length; i++) {
				WoodiesCCIHistogram.add(i + cciStart, cci14[i]);
				CCI14_GLOBAL.add(cci14[i]);
			}
		}
		else if (WoodiesCCIHistogram.getItemCount() != cci14.length - bars_bt) {
			int L = cci14.length - 1;
			WoodiesCCIHistogram.add(L + cciStart, cci14[L]);
			CCI14_GLOBAL.add(cci14[L]);
		}
		
		// Calculate LSMA
		LeastSquaresAverage lsa = new LeastSquaresAverage();
		double[] least_squares = lsa.getLeastSquaresAvg(newClosePriceArray, parameters.get("LSMA Period").getIntValue(), 0);
		
		ArrayList<Double> least_squares_list = new ArrayList<Double>();
		for (int i = 0; i < least_squares.length; i++) {
			least_squares_list.add(least_squares[i]);
		}
		
		//LSMA std
		int lsmaPeriod = parameters.get("LSMA Period").getIntValue();
		VolatilityMethods VM = new VolatilityMethods();
		VolatilityMethodsParameters P = new VolatilityMethodsParameters();
		P.setClose(least_squares_list);
		P.setRolling_period(lsmaPeriod);
		LSMA_STD = new ArrayList<Double>();
		LSMA_STD = VM.getCloseToClose(P);
		// d is how many more least-squares values there are than volatility values; adding it to
		// an LSMA_STD index reaches the least-squares value at the same distance from the end.
		int d = least_squares_list.size() - LSMA_STD.size();
		
		//Show LSMA Plot on Diff of Least Squares Average
		if (LSMAIndicator.getItemCount() == 0) {
			LSMA.clear();
			// Starting at i = 1 keeps i + d - 1 a valid index. Each entry is the step from the
			// previous least-squares value, the band is drawn flat at 0 with x shifted by twice
			// the period plus one, and LSMA ends with LSMA_STD.size() - 1 entries.
			for (int i = 1; i < LSMA_STD.size(); i++) {
				double change = least_squares_list.get(i + d) - least_squares_list.get(i + d - 1);
				LSMA.add(change);
				LSMAIndicator.add(i + (lsmaPeriod*2) + 1, 0.0);
			}
		}
		else if (LSMAIndicator.getItemCount() != LSMA_STD.size() -1) {
			int L = LSMA_STD.size() - 1;
			double change = least_squares_list.get(L + d) - least_squares_list.get(L + d - 1);
			LSMA.add(change);
			LSMAIndicator.add(L + (lsmaPeriod*2) + 1, 0.0);
		}
		
		r.setSeriesLinesVisible(6, true);
		r.setSeriesShapesVisible(6, false);
		
		//Sidewinder
		ArrayList<Double> log_returns = VM.getLogReturn(least_squares_list);
		ArrayList<Double> ema34_list = new ArrayList<Double>();
		for (int i = 0; i < ema34.length; i++)
			ema34_list.add(ema34[i]);
		ArrayList<Double> log_returns2 = VM.getLogReturn(ema34_list);
		double syminfo_mintick = 0.01;
		ArrayList<Double> final_sum = new ArrayList<Double>();
		// difference lines up the ends of the two log-return lists. Each sum is (r1 * 100 + r2 *
		// 100) / 0.01, so r1 = 0.001 and r2 = 0.0005 give (0.1 + 0.05) / 0.01 = 15.
		int difference = log_returns.size() - log_returns2.size();
		for (int i = 0; i < log_returns2.size(); i++) {
			double t = ((log_returns.get(i+difference)*100) + (log_returns2.get(i)*100)) / syminfo_mintick;
			final_sum.add(t);
		}
		SIDEWINDER = new ArrayList<Double>();
		SIDEWINDER = final_sum;
		
		//Sidewinder Plot
		if (SideWinderIndicatorBottom.getItemCount() == 0) {
			for (int i = 0; i < final_sum.size(); i++) {
				SideWinderIndicatorTop.add(i + emaStart + 1, 200.0);
				SideWinderIndicatorBottom.add(i + emaStart + 1, -200.0);
			}
		}
		else if (SideWinderIndicatorTop.getItemCount() != final_sum.size()) {
			int L = final_sum.size() - 1;
			SideWinderIndicatorTop.add(L + emaStart + 1, 200.0);
			SideWinderIndicatorBottom.add(L + emaStart + 1, -200.0);
		}
		
		r.setSeriesLinesVisible(4, true);
		r.setSeriesShapesVisible(4, false);
		
		r.setSeriesLinesVisible(5, true);
		r.setSeriesShapesVisible(5, false);
	}
	
	/**
	 * Latches a trend state across bars. Once Bull, the bull flag stays true until a bar with
	 * negative CCI and a bear gold bar switches to Bear; once Bear, the bear flag stays true until
	 * a bar with non-negative CCI and a bull gold bar switches back. Flags are set from the state
	 * before each bar's update, so a switching bar has both flags true.
	 */
	private ArrayList<ArrayList<Boolean>> getTotalTrend(String trend_iteration, double[] cci14, ArrayList<Boolean> bullGoldBar, ArrayList<Boolean> bearGoldBar) {
		ArrayList<ArrayList<Boolean>> trend = new ArrayList<ArrayList<Boolean>>();
		ArrayList<Boolean> bearTrend =  new ArrayList<Boolean>();
		ArrayList<Boolean> bullTrend =  new ArrayList<Boolean>();
		for (int i = 0; i < bullGoldBar.size(); i++) {
			boolean bull = false;
			boolean bear = false;
			if ((cci14[i] >= 0 && bullGoldBar.get(i)) || (trend_iteration.compareToIgnoreCase("Bull Trend") == 0)) {
				bull = true;
			}
			if ((cci14[i] < 0 && bearGoldBar.get(i)) || (trend_iteration.compareToIgnoreCase("Bear Trend") == 0)) {
				bear = true;
			}
			
			bullTrend.add(bull);
			bearTrend.add(bear);
			
			// Any case not matched above, such as negative CCI without a bear flag, lands on Bull,
			// which is also how the empty start state is left.
			if (cci14[i] >= 0 && bull) {
				trend_iteration = "Bull Trend";
			}
			else if (cci14[i] < 0 && bear) {
				trend_iteration = "Bear Trend";
			}
			else if (cci14[i] >= 0 && bear) {
				trend_iteration = "Bear Trend";
			}
			else {
				trend_iteration = "Bull Trend";
			}
		}
		trend.add(bullTrend);
		trend.add(bearTrend);
		return trend;
	}
	
	
	/**
	 * Counts bars in a row above zero since the last crossing up from below zero, and reports 0
	 * elsewhere. last starts at 0, so the first value cannot start a crossing, and an exact 0
	 * keeps the current run. For -1, 2, 3, -4 the result is 0, 1, 2, 0.
	 */
	private ArrayList<Integer> getDaysOverZero(double[] cci14) {
		ArrayList<Integer> count_list = new ArrayList<Integer>();
		int count = 0;
		boolean cross = false;
		double last = 0.0;
		for (double cci: cci14) {
			if (last < 0.0 && cci > 0.0) {
				cross = true;
				count = 0;
			}
			if (cci < 0) {
				cross = false;
				count = 0;
			}
			if (cross) {
				count += 1;
			}
			last = cci;
			count_list.add(count);
		}
		return count_list;
	}
	
	/**
	 * Mirror of getDaysOverZero: counts bars in a row below zero since the last crossing down from
	 * above zero, and any positive value resets the count to 0. For 1, -2, -3, 4 the result is 0,
	 * 1, 2, 0.
	 */
	private ArrayList<Integer> getDaysUnderZero(double[] cci14) {
		ArrayList<Integer> count_list = new ArrayList<Integer>();
		int count = 0;
		boolean cross = false;
		double last = 0.0;
		for (double cci: cci14) {
			if (last > 0.0 && cci < 0.0) {
				cross = true;
				count = 0;
			}
			if (cci > 0.0) {
				cross = false;
				count = 0;
			}
			if (cross) {
				count += 1;
			}
			last = cci;
			count_list.add(count);
		}
		return count_list;
	}
	
	/**
	 * Gives one flag per window of length values starting at i, true when the smallest value is at
	 * or above zero. The loop stops at cci14.length - length, which keeps cci14[i + length] in
	 * range for the caller.
	 */
	private ArrayList<Boolean> getLowest(double[] cci14, int length) {
		ArrayList<Boolean> lowest = new ArrayList<Boolean>();
		for (int i = 0; i <  cci14.length - length; i++) {
			double low = cci14[i];
			for (int j = 0; j < length; j++) {
				if (cci14[i+j] < low) {
					low = cci14[i+j];
				}
			}
			if (low >= 0) {
				lowest.add(true);
			}
			else {
				lowest.add(false);
			}
		}
		return lowest;
	}
	
	/**
	 * Same window walk as getLowest, but a flag is true when the largest value in the window is
	 * below zero.
	 */
	private ArrayList<Boolean> getHighest(double[] cci14, int length) {
		ArrayList<Boolean> highest = new ArrayList<Boolean>();
		for (int i = 0; i <  cci14.length - length; i++) {
			double high = cci14[i];
			for (int j = 0; j < length; j++) {
				if (cci14[i+j] > high) {
					high = cci14[i+j];
				}
			}
			if (high < 0) {
				highest.add(true);
			}
			else {
				highest.add(false);
			}
		}
		return highest;
	}
		
	/**
	 * Flags a bar when its CCI is negative, its condition holds and the previous bar was not
	 * flagged. A run of qualifying bars therefore alternates, so three in a row give true, false,
	 * true. A non-negative CCI writes false and clears last.
	 */
	private ArrayList<Boolean> getBearBar(boolean last, double[] cci14, ArrayList<Boolean> bearCondition1) {
		ArrayList<Boolean> bearbar = new ArrayList<Boolean>();
		for (int i = 0; i < bearCondition1.size(); i++) {
			if (cci14[i] < 0) {
				boolean tmp = bearCondition1.get(i) && !last;
				bearbar.add(tmp);
				last = tmp;
			}
			else {
				bearbar.add(false);
				last = false;
			}
		}
		return bearbar;
	}
	
	/**
	 * Mirror of getBearBar for CCI at or above zero: a run of three qualifying bars gives true,
	 * false, true.
	 */
	private ArrayList<Boolean> getBullBar(boolean last, double[] cci14, ArrayList<Boolean> bullCondition1) {
		ArrayList<Boolean> bullbar = new ArrayList<Boolean>();
		for (int i = 0; i < bullCondition1.size(); i++) {
			if (cci14[i] >= 0) {
				boolean tmp = bullCondition1.get(i) && !last;
				bullbar.add(tmp);
				last = tmp;
			}
			else {
				bullbar.add(false);
				last = false;
			}	
		}
		return bullbar;
	}
	
	/**
	 * Returns (high + low + close) / 3 per bar and skips any bar with a zero in one of the three,
	 * so the list can be shorter than the inputs. High 12, low 9 and close 12 give 11.
	 */
	private ArrayList<Double> getPriceAverage(double[] highPriceArray, double[] lowPriceArray, double[] closePriceArray) {
		ArrayList<Double> hlc3 = new ArrayList<Double>();
		
		for (int i = 0; i < highPriceArray.length; i++) {
			if (highPriceArray[i] != 0 && closePriceArray[i] != 0 && lowPriceArray[i] != 0) {
				double avg = (highPriceArray[i] + lowPriceArray[i] + closePriceArray[i] )/3;
				hlc3.add(avg);
			}
		}
		
		return hlc3;
	}
	
	/**
	 * Copies the closes in order without the zero entries, so the result is at most as long as the
	 * input.
	 */
	private double[] getAdjustedClosePrice(double[] closePriceArray) {
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (double price: closePriceArray) {
			if (price != 0)
				tmp.add(price);
		}
		
		double[] arr = new double[tmp.size()];
		int index = 0;
		for (double p: tmp) {
			arr[index] = p;
			index++;
		}
		
		return arr;
	}

	
	//****MyLineRenderer****//
	public class MyLineRenderer extends XYLineAndShapeRenderer {
	    
		/**
		 * Picks each line item's colour from the lists getWoodiesCCI fills, looked up by column
		 * x_col. Row numbers follow the datasetX order: 0 and 1 chop zone, 2 turbo CCI, 3 lag CCI,
		 * 4 and 5 Sidewinder, 6 LSMA.
		 */
		@Override
		public Paint getItemPaint(int x_row, int x_col) {
			try {
				// Resets the series shape on every paint call.
				IndicatorWoodies.this.r.setSeriesShape(x_row,DEFAULT_SHAPE);
				// Both chop-zone lines share one colour per column from the angle band; an angle
				// strictly between -0.71 and 0.71 matches no band and falls through to the fixed
				// yellow.
				if (x_row == 0 || x_row == 1) {
					double x = CHOPZONE.get(x_col);
					if (x >= 5.0) {
						return parameters.get("Chopzone >= 5").getColorValue();
					}
					else if (x < 5.0 && x >= 3.57) {
						return parameters.get("Chopzone < 5 and Chopzone >= 3.57").getColorValue();
					}
					else if (x < 3.57 && x >= 2.14) {
						return parameters.get("Chopzone < 3.57 and Chopzone >= 2.14").getColorValue();
					}
					else if (x < 2.14 && x >= .71) {
						return parameters.get("Chopzone < 2.14 and Chopzone >= 0.71").getColorValue();
					}
					else if (x <= -5.0) {
						return parameters.get("Chopzone <= -5").getColorValue();
					}
					else if (x > -5.0 && x <= -3.57) {
						return parameters.get("Chopzone > -5 and Chopzone <= -3.57").getColorValue();
					}
					else if (x > -3.57 && x <= -2.14) {
						return parameters.get("Chopzone > -3.57 and Chopzone <= -2.14").getColorValue();
					}
					else if (x > -2.14 && x <= -.71) {
						return parameters.get("Chopzone > -2.14 and Chopzone <= -0.71").getColorValue();
					}
					else {
						return colorYellow;
					}
				}
				else if (x_row == 2) {
					return parameters.get("CCI Turbo Color").getColorValue();					
				}
				else if (x_row == 3) {
					return parameters.get("CCI Lag Color").getColorValue();
				}
				else if (x_row == 4 || x_row == 5) {
					// Uses the absolute Sidewinder sum, so sums of +15 and -15 get the same
					// colour; these bands return the colour fields directly instead of parameter
					// values.
					double x = Math.abs(SIDEWINDER.get(x_col));
					if (x > swhigh) {
						return colorGreen;
					}
					else if (x < swhigh && x >= swmid) {
						return colorYellow;
					}
					else {
						return colorRed;
					}
				}
				else if (x_row == 6) {
					// White when the LSMA step is smaller in size than its volatility at the same
					// column, otherwise red for a falling step and green for a rising or flat one.
					double x = LSMA.get(x_col);
					if (Math.abs(x) < LSMA_STD.get(x_col)) {
						return colorWhite;
					}
					else if (x < 0) {
						return colorRed;
					}
					else {
						return colorGreen;
					}
				}			
			}
			catch (Exception err) {
				// A failed lookup, such as a column past the end of a list, is handled and drops
				// through to black, as do rows above 6.
				Util.handleException(err);
			}
	
			return Color.BLACK;
		} 
	}
	
	//****MyBarRenderer****//
	public class MyBarRenderer extends XYBarRenderer {

		/**
		 * Colours histogram column x_col in priority order: a bull trend with non-negative CCI,
		 * then a bear trend with negative CCI, then a gold bar at column x_col + 1, then the
		 * default colour. Any failed lookup paints black.
		 */
		@Override
		public Paint getItemPaint(final int x_row, final int x_col) {
			try {
				if (CCI14_GLOBAL.get(x_col) >= 0 && BullTrend.get(x_col)) {
					return parameters.get("Greater Than Trend").getColorValue();
				}
				else if (CCI14_GLOBAL.get(x_col) < 0 && BearTrend.get(x_col)) {
					return parameters.get("Less Than Zero").getColorValue();
				}
				else if (BullGoldBar.get(x_col+1) || BearGoldBar.get(x_col+1)) {
					return parameters.get("Equal To Trend").getColorValue();
				}
				else {
					return parameters.get("Less Than Trend").getColorValue();
				}
			}
			catch (Exception err) {
				Util.handleException(err);
				return Color.BLACK;
			}
		}
	}
}
