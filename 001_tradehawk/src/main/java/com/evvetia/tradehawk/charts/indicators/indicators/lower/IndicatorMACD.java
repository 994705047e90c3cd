/*
 * Computes a MACD lower-chart indicator from the chart's closing prices and draws it on its own
 * subplot. The MACD and signal lines go through a line renderer on dataset 0, and the histogram is
 * drawn as bars on dataset 1. The constructor registers tunable parameters, builds the series and
 * binds each renderer to its series index, and configure pushes later parameter edits into those
 * renderers. createDataset recomputes everything and swaps in fresh series. updateDataset
 * recomputes and appends only the newest point to the series that createDataset last installed.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorMACD extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;

    /**
     * These fields always refer to the series the datasets currently hold. createDataset replaces
     * them, and updateDataset appends to them.
     */
    private XYSeries signalSeries = new XYSeries("Signal");
    private XYSeries macdSeries = new XYSeries("MACD");
    private XYSeries histoSeries = new XYSeries("Histo");
	
	private XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
	private XYBarRenderer barRenderer = new XYBarRenderer();
	private XYSeriesCollection histoDataset = new XYSeriesCollection();
    
	public IndicatorMACD(String name, String longName) {
		
		super(name, longName, 0);
		
		// Parameters are looked up later by these exact name strings, both in the renderer setup
		// below and in both dataset methods, so renaming one here means renaming every matching
		// get call.
		IndicatorParameter p = new IndicatorParameter();
		p.setName("Fast");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(12);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Slow");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(26);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Signal");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(9);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("MACD color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.BLUE);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("MACD Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Signal color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Signal Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Over bought value");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(80);
		this.addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("Histo color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.LIGHT_GRAY);
		this.addPrameter(p);
		
		//Add the series we just made
		datasetX.addSeries(signalSeries);
		// Add order sets the series index: signal is 0 and MACD is 1 in datasetX, which is what
		// the paint and stroke indexes below refer to.
		datasetX.addSeries(macdSeries);
		histoDataset.addSeries(histoSeries);
		
		lineRenderer.setSeriesPaint(0, this.parameters.get("Signal color").getColorValue());		
		// The line width is the DOUBLE parameter cast to float, because BasicStroke takes a float.
		// The default is 0.5.
		lineRenderer.setSeriesStroke(0, new BasicStroke((float) this.parameters.get("Signal Line Size").getDoubleValue()));

		lineRenderer.setSeriesPaint(1, this.parameters.get("MACD color").getColorValue());		
		lineRenderer.setSeriesStroke(1, new BasicStroke((float) this.parameters.get("MACD Line Size").getDoubleValue()));

		// Bars are drawn flat, with an outline and no shadow. StandardXYBarPainter paints plain
		// fills instead of JFreeChart's default gradient.
		barRenderer.setShadowVisible(false);
		barRenderer.setDrawBarOutline(true);
		barRenderer.setBarPainter(new StandardXYBarPainter());
		barRenderer.setSeriesPaint(0, this.parameters.get("Histo color").getColorValue());		
		barRenderer.setSeriesStroke(0, new BasicStroke(0.5f));

		lineRenderer.setSeriesLinesVisible(0, true);
		lineRenderer.setSeriesShapesVisible(0, false);
		lineRenderer.setSeriesShapesVisible(1, false);
		
		//Apply the histogram dataset and the renderers to the subplot
		subPlot.setDataset(1, histoDataset);
		// Renderer index matches dataset index: the lines draw dataset 0, and the bars draw
		// dataset 1, the histogram.
		subPlot.setRenderer(0, lineRenderer);
		subPlot.setRenderer(1, barRenderer);
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		//Empty the old series
		signalSeries.clear();
		macdSeries.clear();
		histoSeries.clear(); 
		
		
		ArrayList<Double> tmp = new ArrayList<Double>();
		// Bars flagged as axis fill are skipped, so the close array, and every x value plotted
		// from it, counts only real bars.
		for (int g = 0; g < this.data.getData().size(); g++) {
	    	//Only for none axis fill
			if (!this.data.getData().get(g).isAxisFill()) tmp.add(this.data.getData().get(g).getClose());	    		
	    }
			
		//Conver ot a double array
	    double [] closePriceArray = new double[tmp.size()];
	    for (int i = 0; i < closePriceArray.length; i++) {
	      closePriceArray[i] = tmp.get(i);
	    }
	    
		//Now do the MACD calculation
	    double[] outMACD = new double[closePriceArray.length];
	    double[] outMACDSignal = new double[closePriceArray.length];
	    double[] outMACDHist = new double[closePriceArray.length];

	    // The call fills the output arrays from index 0. It reports in begin the index of the
	    // first close that has a result, and in length how many results there are; the earliest
	    // closes have none.
	    retCode = this.coreLib.macd(0, closePriceArray.length-1, closePriceArray, this.parameters.get("Fast").getIntValue(), this.parameters.get("Slow").getIntValue(), this.parameters.get("Signal").getIntValue(), this.begin, this.length, outMACD, outMACDSignal, outMACDHist);

		//Create a new one and replace the old
		XYSeries newSignal = new XYSeries("Signal");
	    XYSeries newMacd = new XYSeries("MACD");
	    XYSeries newHisto = new XYSeries("Histo");
	    
		//now push seriies
		for (int g = 0; g < outMACDSignal.length; g++) {
			// Output i belongs to close begin+i, so each x is shifted back by begin. Example: 100
			// closes with begin 33 and length 67 plot x 33 to 99, with x 33 taking outMACD[0] and
			// x 99 taking outMACD[66].
			if (g >= this.begin.value && g - this.begin.value < this.length.value) {
				newSignal.add(g, outMACDSignal[g - this.begin.value]);				
				newMacd.add(g, outMACD[g - this.begin.value]);				
				newHisto.add(g, outMACDHist[g - this.begin.value]);
			}
		}
		
		// The series are re-added in the constructor's order, so index 0 stays the signal and
		// index 1 the MACD, and each keeps its color and stroke.
		datasetX.removeAllSeries();
		histoDataset.removeAllSeries();
		
		datasetX.addSeries(newSignal);
		datasetX.addSeries(newMacd);
    	histoDataset.addSeries(newHisto);
		
		//Reset whats storred
		signalSeries = newSignal;
		macdSeries = newMacd;
		histoSeries = newHisto;
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
        // Re-applies the color and width parameters to the renderers after they are edited. The
        // period parameters are read by the dataset methods on each call instead.
        lineRenderer.setSeriesPaint(0, this.parameters.get("Signal color").getColorValue());
		lineRenderer.setSeriesStroke(0, new BasicStroke((float) this.parameters.get("Signal Line Size").getDoubleValue()));

        lineRenderer.setSeriesPaint(1, this.parameters.get("MACD color").getColorValue());		
		lineRenderer.setSeriesStroke(1, new BasicStroke((float) this.parameters.get("MACD Line Size").getDoubleValue()));
		
		lineRenderer.setSeriesPaint(2, this.parameters.get("Histo color").getColorValue());
		
		barRenderer.setSeriesPaint(0, this.parameters.get("Histo color").getColorValue());
		barRenderer.setBarPainter(new StandardXYBarPainter());
		barRenderer.setShadowVisible(false);
		barRenderer.setDrawBarOutline(true);
	}

	@Override
	public Object getRenderer() {
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}

	@Override
	public void updateDataset() {
		ArrayList<Double> tmp = new ArrayList<Double>();
		for (int g = 0; g < this.data.getData().size(); g++) {
	    	//Only for none axis fill
			if (!this.data.getData().get(g).isAxisFill()) tmp.add(this.data.getData().get(g).getClose());	    		
	    }
			
		//Conver ot a double array
	    double [] closePriceArray = new double[tmp.size()];
	    for (int i = 0; i < closePriceArray.length; i++) {
	      closePriceArray[i] = tmp.get(i);
	    }
	    
		//Now do the MACD calculation
	    double[] outMACD = new double[closePriceArray.length];
	    double[] outMACDSignal = new double[closePriceArray.length];
	    double[] outMACDHist = new double[closePriceArray.length];

	    retCode = this.coreLib.macd(0, closePriceArray.length-1, closePriceArray, this.parameters.get("Fast").getIntValue(), this.parameters.get("Slow").getIntValue(), this.parameters.get("Signal").getIntValue(), this.begin, this.length, outMACD, outMACDSignal, outMACDHist);
		
	    //Now add the most recent not zero value.
	    signalSeries.add(outMACDSignal.length - 1, this.length.value == 0 ? 0 : outMACDSignal[this.length.value - 1]);
	    macdSeries.add(outMACD.length - 1, this.length.value == 0 ? 0 : outMACD[this.length.value - 1]);
	    histoSeries.add(outMACDHist.length - 1, this.length.value == 0 ? 0 : outMACDHist[this.length.value - 1]);
	}

}
