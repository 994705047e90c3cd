/*
 * Draws upper, middle and lower bands from bar closes with coreLib.bbands, using a simple moving
 * average, a period and separate upper and lower deviation multipliers. The constructor registers
 * eleven parameters, places the three series in datasetX as indices 0, 1 and 2, and styles each
 * index from its colour and line-size parameters. createDataset rebuilds all three bands and also
 * puts the upper and lower series into difCollection. That collection and difR, whose paints come
 * from the fill colour, are exposed for shading between the bands. updateDataset recomputes over
 * all bars and appends one point per band at the last bar, and configure reapplies colours, widths
 * and fill colour.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorBolllinger extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -1156616776338079910L;
	/**
	 * createDataset reassigns Upper, Midle and Lower to the series it builds, so updateDataset
	 * appends to the series that datasetX and difCollection now hold.
	 */
	private XYSeries Upper = new XYSeries("Upper");
	private XYSeries Midle = new XYSeries("Middle");
	private XYSeries Lower = new XYSeries("Lower");
	/**
	 * Pairs upper and lower in that order, the two-series form that XYDifferenceRenderer draws
	 * between. createDataset empties and refills it.
	 */
	private XYSeriesCollection difCollection = new XYSeriesCollection();
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	/**
	 * Built with both paints cyan and shapes off. The constructor and configure then replace both
	 * paints with the Fill color parameter.
	 */
	private XYDifferenceRenderer difR = new XYDifferenceRenderer(Color.CYAN, Color.CYAN, false);

	public IndicatorBolllinger(String name, String longName) {
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();
		p.setName("Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(20);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Upper SD");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(2.0);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Lower SD");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(2.0);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Upper color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Lower color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Average color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.LIGHT_GRAY);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Upper Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Lower Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Average Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Fill");
		p.setParameterType(IndicatorParameterType.BOOLEAN);
		p.setValue(false);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Fill color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.CYAN);
		addPrameter(p);

		// The add order fixes the renderer indices: 0 upper, 1 middle, 2 lower, and every
		// setSeries call below relies on it.
		datasetX.addSeries(Upper);
		datasetX.addSeries(Midle);
		datasetX.addSeries(Lower);

		renderer.setSeriesPaint(0, parameters.get("Upper color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Upper Line Size").getDoubleValue()));

		renderer.setSeriesPaint(1, parameters.get("Average color").getColorValue());
		renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("Average Line Size").getDoubleValue()));

		renderer.setSeriesPaint(2, parameters.get("Lower color").getColorValue());
		renderer.setSeriesStroke(2, new BasicStroke((float) parameters.get("Lower Line Size").getDoubleValue()));

		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesShapesVisible(2, false);

		difR.setPositivePaint(parameters.get("Fill color").getColorValue());
		difR.setNegativePaint(parameters.get("Fill color").getColorValue());

		subPlot.setRenderer(renderer);

	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		Upper.clear();
		Midle.clear();
		Lower.clear();
		// Emptied first because the series it held are about to be replaced, and adding without
		// this would stack old and new pairs.
		difCollection.removeAllSeries();

		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		// Only non-fill bars are kept. High and low are collected, but bbands reads only the
		// close.
		for (int index = 0; index < data.getData().size(); index++) {

			if (data.getData().get(index).isAxisFill() == false) {
				close.add(data.getData().get(index).getClose());
				high.add(data.getData().get(index).getHigh());
				low.add(data.getData().get(index).getLow());
			}
		}

		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {

			closePriceArray[i] = (double) close.get(i);
			highPriceArray[i] = (double) high.get(i);
			lowPriceArray[i] = (double) low.get(i);

		}

		double outUpperBand[] = new double[closePriceArray.length];
		double outMiddleBand[] = new double[closePriceArray.length];
		double outLowerBand[] = new double[closePriceArray.length];

		// Bands are computed over 0 to n-1. begin receives the first bar that has a value, length
		// the count written, and retCode keeps the library's return code.
		retCode = coreLib.bbands(0, closePriceArray.length - 1, closePriceArray,
				parameters.get("Period").getIntValue(), parameters.get("Upper SD").getDoubleValue(),
				parameters.get("Lower SD").getDoubleValue(), MAType.Sma, begin, length, outUpperBand, outMiddleBand,
				outLowerBand);

		XYSeries upperSeries = new XYSeries("Upper");
		XYSeries middleSeries = new XYSeries("Middle");
		XYSeries lowerSeries = new XYSeries("Lower");

		// Output j belongs to bar begin.value + j. With 100 bars and begin.value of 19, x = 19
		// takes element 0 and x = 99 takes element 80.
		for (int index = 0; index < outUpperBand.length; index++) {

			if (index >= begin.value) {
				upperSeries.add(index, outUpperBand[index - begin.value]);
				middleSeries.add(index, outMiddleBand[index - begin.value]);
				lowerSeries.add(index, outLowerBand[index - begin.value]);
			}
		}

		Upper = upperSeries;
		Midle = middleSeries;
		Lower = lowerSeries;

		// datasetX ends with exactly the three new series, in the order the renderer indices
		// expect.
		datasetX.removeAllSeries();
		datasetX.addSeries(Upper);
		datasetX.addSeries(Midle);
		datasetX.addSeries(Lower);

		// The same series objects sit in datasetX, so points appended by updateDataset show in
		// both collections.
		difCollection.addSeries(Upper);
		difCollection.addSeries(Lower);

	}

	@Override
	public XYPlot getSubPlot() {

		return subPlot;
	}

	@Override
	public void configure() {
		renderer.setSeriesPaint(0, parameters.get("Upper color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Upper Line Size").getDoubleValue()));

		renderer.setSeriesPaint(1, parameters.get("Average color").getColorValue());
		renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("Average Line Size").getDoubleValue()));

		renderer.setSeriesPaint(2, parameters.get("Lower color").getColorValue());
		renderer.setSeriesStroke(2, new BasicStroke((float) parameters.get("Lower Line Size").getDoubleValue()));

		difR.setPositivePaint(parameters.get("Fill color").getColorValue());
		difR.setNegativePaint(parameters.get("Fill color").getColorValue());
	}

	@Override
	public Object getRenderer() {
		return this.renderer;
	}

	@Override
	public int getDatasetId() {

		return DataSetIds.BOLLINGER;
	}

	public XYDifferenceRenderer getDifRendere() {
		return difR;
	}

	public XYSeriesCollection getDifCollection() {
		return difCollection;
	}

	/**
	 * createDataset empties and refills whatever collection is set here at the time it runs.
	 */
	public void setDifCollection(XYSeriesCollection difCollection) {
		this.difCollection = difCollection;
	}

	@Override
	public void updateDataset() {

		// Rebuilds the full close array each time, and only the last output per band is used
		// below.
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int index = 0; index < data.getData().size(); index++) {

			if (data.getData().get(index).isAxisFill() == false) {
				close.add(data.getData().get(index).getClose());
				high.add(data.getData().get(index).getHigh());
				low.add(data.getData().get(index).getLow());
			}
		}

		double closePriceArray[] = new double[close.size()];
		double highPriceArray[] = new double[close.size()];
		double lowPriceArray[] = new double[close.size()];

		for (int i = 0; i < closePriceArray.length; i++) {

			closePriceArray[i] = (double) close.get(i);
			highPriceArray[i] = (double) high.get(i);
			lowPriceArray[i] = (double) low.get(i);

		}

		double outUpperBand[] = new double[closePriceArray.length];
		double outMiddleBand[] = new double[closePriceArray.length];
		double outLowerBand[] = new double[closePriceArray.length];

		// Reads the current Period and SD parameters, so a change made without a later
		// createDataset affects only the points appended from then on.
		retCode = coreLib.bbands(0, closePriceArray.length - 1, closePriceArray,
				parameters.get("Period").getIntValue(), parameters.get("Upper SD").getDoubleValue(),
				parameters.get("Lower SD").getDoubleValue(), MAType.Sma, begin, length, outUpperBand, outMiddleBand,
				outLowerBand);

		// Each band gets x = n - 1 and the last written value at length - 1, or 0 when nothing was
		// written. With 100 bars and 81 outputs, x = 99 takes element 80.
		Upper.add(outUpperBand.length - 1, this.length.value == 0 ? 0 : outUpperBand[this.length.value - 1]);
		Midle.add(outMiddleBand.length - 1, this.length.value == 0 ? 0 : outMiddleBand[this.length.value - 1]);
		Lower.add(outLowerBand.length - 1, this.length.value == 0 ? 0 : outLowerBand[this.length.value - 1]);

	}

}
