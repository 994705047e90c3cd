/*
 * Computes Ichimoku lines from the chart's bar data and builds the JFreeChart series that draw
 * them. The constructor registers named parameters, puts three line series into datasetX and
 * styles them in renderer r by their position. createDataset rebuilds all five series from the
 * bars, swaps fresh series into the fields and both collections, and updateDataset simply calls
 * it. The two cloud spans go into difCollection, which is drawn by the separate difference
 * renderer handed out by getDifRendere. configure reads the parameters again, removes hidden
 * series and re-styles the remaining lines by their current index, so it acts on whatever
 * createDataset last installed.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.upper;

import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.data.THOHLC;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorIchimoku extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;
	
	/**
	 * Each createDataset call replaces these five series with new objects, so a reference taken
	 * earlier no longer points at what is drawn; the first three belong to datasetX and spans A
	 * and B to difCollection.
	 */
	XYSeries tenkenSenSeries = new XYSeries("tenkenSen");
	XYSeries kinjunSenSeries = new XYSeries("kinjunSen");
	XYSeries itchiLagSeries = new XYSeries("itchiLag");
	XYSeries ASeries = new XYSeries("A");
	XYSeries BSeries = new XYSeries("B");
	
	/**
	 * Holds spans A and B for the cloud; it is empty until createDataset fills it, and configure
	 * empties it again when the cloud is hidden.
	 */
	private XYSeriesCollection difCollection = new XYSeriesCollection();
	
	private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
	/**
	 * The cyan paints given here are overwritten by the cloud colour parameters in the constructor
	 * and again in configure; the false turns off point shapes.
	 */
	private XYDifferenceRenderer difR = new XYDifferenceRenderer(Color.CYAN, Color.CYAN, false);



	public IndicatorIchimoku(String name, String longName) {
		super(name, longName, 0);
		
		/*
		 * Tenkan-sen period
		 * Kijun-sen period
		 * Senkou Span B period
		 * Chikou Span period
		 * Color of lines
		 */
		IndicatorParameter p = new IndicatorParameter();
		
		// Parameters are looked up later by these exact names, so renaming one means renaming
		// every parameters.get call that reads it.
		p.setName("Tenkan-sen Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(9);

		addPrameter(p);	
		
		p = new IndicatorParameter();
		
		p.setName("Kijun-sen Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(26);
		
		addPrameter(p);	
		
		p = new IndicatorParameter();
		
		p.setName("Senkou Span B Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(52);

		addPrameter(p);	
		
		p = new IndicatorParameter();
		
		p.setName("Chikou Span Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(52);
		
		addPrameter(p);
		
		 p = new IndicatorParameter();
	
		 p.setName("Tenkan-sen color");
		 p.setParameterType(IndicatorParameterType.COLOR);
		 p.setValue(Color.BLUE);
	
		 addPrameter(p);
		 
		 p = new IndicatorParameter();
			
		 p.setName("Tenkan-sen Line Size");
		 p.setParameterType(IndicatorParameterType.DOUBLE);
		 p.setValue(.5);
	
		 addPrameter(p);
	
		 p = new IndicatorParameter();
			
		 p.setName("Tenkan-sen visible");
		 p.setParameterType(IndicatorParameterType.BOOLEAN);
		 p.setValue(true);
	
		 addPrameter(p);
	
		 p = new IndicatorParameter();
			
		 p.setName("Kijun-sen color");
		 p.setParameterType(IndicatorParameterType.COLOR);
		 p.setValue(Color.RED);
	
		 addPrameter(p);
		
			
		 p = new IndicatorParameter();
		
		 p.setName("Kijun-sen Line Size");
		 p.setParameterType(IndicatorParameterType.DOUBLE);
		 p.setValue(.5);
	
		 addPrameter(p);
		
		 p = new IndicatorParameter();
			
		 p.setName("Kijun-sen visible");
		 p.setParameterType(IndicatorParameterType.BOOLEAN);
		 p.setValue(true);
	
		 addPrameter(p);
	
		 p = new IndicatorParameter();
			
		 p.setName("Chinkou Span color");
		 p.setParameterType(IndicatorParameterType.COLOR);
		 p.setValue(Color.GREEN);
	
		 addPrameter(p);
		
		 p = new IndicatorParameter();
		
		 p.setName("Chinkou Span Line Size");
		 p.setParameterType(IndicatorParameterType.DOUBLE);
		 p.setValue(.5);
	
		 addPrameter(p);
		
		 p = new IndicatorParameter();
			
		 p.setName("Chinkou Span visible");
		 p.setParameterType(IndicatorParameterType.BOOLEAN);
		 p.setValue(true);
	
		 addPrameter(p);
	
		
		 p = new IndicatorParameter();
			
		 p.setName("Cloud positive color");
		 p.setParameterType(IndicatorParameterType.COLOR);
		 p.setValue(Color.GREEN);
	
		 addPrameter(p);
		 
		 p = new IndicatorParameter();
			
		 p.setName("Cloud negative color");
		 p.setParameterType(IndicatorParameterType.COLOR);
		 p.setValue(Color.RED);
	
		 addPrameter(p);
	
		 p = new IndicatorParameter();
			
		 p.setName("Cloud visible");
		 p.setParameterType(IndicatorParameterType.BOOLEAN);
		 p.setValue(true);
	
		 addPrameter(p);


		// The order matters: renderer indices 0, 1 and 2 below style these series by position.
		datasetX.addSeries(tenkenSenSeries);
		datasetX.addSeries(kinjunSenSeries);
		datasetX.addSeries(itchiLagSeries);


		r.setSeriesPaint(0, parameters.get("Tenkan-sen color").getColorValue());
		r.setSeriesStroke(0, new BasicStroke((float) parameters.get("Tenkan-sen Line Size").getDoubleValue()));
		
		r.setSeriesPaint(1, parameters.get("Kijun-sen color").getColorValue());
		r.setSeriesStroke(1, new BasicStroke((float) parameters.get("Kijun-sen Line Size").getDoubleValue()));
		
		r.setSeriesPaint(2, parameters.get("Chinkou Span color").getColorValue());
		r.setSeriesStroke(2, new BasicStroke((float) parameters.get("Chinkou Span Line Size").getDoubleValue()));
		r.setSeriesLinesVisible(0, true);
		r.setSeriesShapesVisible(0, false);
		r.setSeriesShapesVisible(1, false);
		r.setSeriesShapesVisible(2, false);
		
		difR.setPositivePaint(parameters.get("Cloud positive color").getColorValue());
		difR.setNegativePaint(parameters.get("Cloud negative color").getColorValue());
			
		// Only the line renderer is installed on the subplot; the difference renderer and
		// difCollection are reached through their getters.
		subPlot.setRenderer(r);
		
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public void createDataset() {
		
		// clear data sets
		tenkenSenSeries.clear();
		kinjunSenSeries.clear();
		itchiLagSeries.clear();
		BSeries.clear();
		ASeries.clear();
		// Emptying both collections before the rebuild keeps them from holding the old series next
		// to the new ones when these are added back at the end.
		difCollection.removeAllSeries();
		datasetX.removeAllSeries();
		
		// New values go into local series and are swapped into the fields only after the loop.
		XYSeries _tenkenSenSeries = new XYSeries("tenkenSen");
		XYSeries _kinjunSenSeries = new XYSeries("kinjunSen");
		XYSeries _itchiLagSeries = new XYSeries("itchiLag");
		XYSeries _ASeries = new XYSeries("A");
		XYSeries _BSeries = new XYSeries("B");

		// find the last bar that is not an axis fill
		int end = -1;
		// The loop stops before index 0, so if every bar after the first is an axis fill, end
		// stays -1 and no points are made.
		for (int z = data.getData().size() - 1; z > 0; z--) {
			if (data.getData().get(z).isAxisFill() == false) {
				end = z;
				break;
			}
		}
		int index = 0;

		// index always equals x, so each pass covers bars 0 to x. Bar end is the last one plotted.
		for (int x = 0; x <= end; x++) {
			// s is the bar at x; its close feeds the lagging line.
			THOHLC s = data.getData().get(index);
			
		    // The arrays cover bars 0 to index and grow by one each pass; an axis-fill bar leaves
		    // its slot at 0.0, so slot g still matches bar g.
		    double highPriceArray[] = new double[index + 1];	    
		    double lowPriceArray[] = new double[index + 1];	    
		    double closePriceArray[] = new double[index + 1];
		    double AArray[] = new double[index + 1];
		    double BArray[] = new double[index + 1];
		    
			for (int g = 0; g <= index; g++) {
				if (data.getData().get(g).isAxisFill() == false) {
					highPriceArray[g] = data.getData().get(g).getHigh();
					lowPriceArray[g] = data.getData().get(g).getLow();
					closePriceArray[g] = data.getData().get(g).getClose();
				}
		    }
			
			double t = 0;
			double k = 0;
			
			int offset9 = parameters.get("Tenkan-sen Period").getIntValue();
			// With fewer bars than the period the window shrinks to all bars so far; with 9 and
			// x = 4 it covers bars 0 to 4.
			if (highPriceArray.length < offset9) {
				offset9 = highPriceArray.length;
			}
			
			
			
			
			double high = 0;
			// The starting low is above any price, so the window's lowest low replaces it.
			double low = Double.MAX_VALUE;
			// The window is the last offset9 slots; with period 9 and x = 20 the arrays have 21
			// slots and i runs from 12 to 20.
			for (int i = (highPriceArray.length - offset9); i < highPriceArray.length; i++) {
				if (high < highPriceArray[i]) {
					high = highPriceArray[i];
				}	
			}
			
			for (int i = (lowPriceArray.length - offset9); i < lowPriceArray.length; i++) {
				if (low > lowPriceArray[i]) {
					low = lowPriceArray[i];
				}	
			}
						
			// The Tenkan value is the midpoint of the window's highest high and lowest low; t
			// keeps it for span A.
			_tenkenSenSeries.add(index, (high + low) / 2);
			t = (high + low) / 2;
			
			int offset26 = parameters.get("Kijun-sen Period").getIntValue();
			if (highPriceArray.length < offset26) {
				offset26 = highPriceArray.length;
			}
			

			high = 0;
			low = Double.MAX_VALUE;
			// Same midpoint over up to the Kijun period; with 26 and x = 30 the window is slots 5
			// to 30, and k keeps the result for span A.
			for (int i = (highPriceArray.length - offset26); i < highPriceArray.length; i++) {
				if (high < highPriceArray[i]) {
					high = highPriceArray[i];
				}	
			}
			
			for (int i = (lowPriceArray.length - offset26); i < lowPriceArray.length; i++) {
				if (low > lowPriceArray[i]) {
					low = lowPriceArray[i];
				}	
			}
						
			_kinjunSenSeries.add(index, (high + low) / 2);
			k = (high + low) / 2;
			
			
            // shift forward by 26
			_ASeries.add(index+26, (t + k) / 2);

		
			// Span B's window can be the longest of the three; with 52 and x = 10 it is cut to all
			// 11 slots.
			int offset52 = parameters.get("Senkou Span B Period").getIntValue();
			if (highPriceArray.length < offset52) {
				offset52 = highPriceArray.length;
			}
			
			high = 0;
			low = Double.MAX_VALUE;
			
			for (int i = (highPriceArray.length - offset52); i < highPriceArray.length; i++) {
				if (high < highPriceArray[i]) {
					high = highPriceArray[i];
				}	
			}
			
						
			for (int i = (lowPriceArray.length - offset52); i < lowPriceArray.length; i++) {
				if (low > lowPriceArray[i]) {
					low = lowPriceArray[i];
				}	
			}
			
			// Span B uses the high-low midpoint over up to its period's bars and is plotted 26 bars ahead
			// like span A.
			_BSeries.add(index+26, (high + low) / 2);
			
			// shift back by 26
			_itchiLagSeries.add(index-26, s.getClose());
		
			index++;

		}
		
		// Swapping the new series into the fields lets configure remove and style exactly the
		// objects that are now in the collections.
		tenkenSenSeries = _tenkenSenSeries;
		kinjunSenSeries = _kinjunSenSeries;
		itchiLagSeries = _itchiLagSeries;
		ASeries = _ASeries;
		BSeries = _BSeries;
		
		// The three lines go back in the constructor's order so renderer indices 0 to 2 still
		// match, and every call restores any line that configure had removed.
		datasetX.removeAllSeries();
		datasetX.addSeries(tenkenSenSeries);
		datasetX.addSeries(kinjunSenSeries);
		datasetX.addSeries(itchiLagSeries);
		// Span A becomes series 0 and span B series 1, the pair the difference renderer compares
		// to choose the positive or negative cloud paint.
		difCollection.addSeries(ASeries);
		difCollection.addSeries(BSeries);

	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		
		// set cloud color
		difR.setPositivePaint(parameters.get("Cloud positive color").getColorValue());
		difR.setNegativePaint(parameters.get("Cloud negative color").getColorValue());
		
		// check visibility for lines
		if (parameters.get("Tenkan-sen visible").getBooleanValue() == false) {
			// Hidden lines are taken out of datasetX rather than made invisible, which shifts
			// later series down one index; they return only on the next createDataset.
			datasetX.removeSeries(tenkenSenSeries);
		}
		
		if (parameters.get("Kijun-sen visible").getBooleanValue() == false) {
			datasetX.removeSeries(kinjunSenSeries);
		}
		
		if (parameters.get("Chinkou Span visible").getBooleanValue() == false) {
			datasetX.removeSeries(itchiLagSeries);
		}
		
		if (parameters.get("Cloud visible").getBooleanValue() == false) {
			// Hiding the cloud empties difCollection; the next createDataset refills it.
			difCollection.removeAllSeries();
		}
		
		// set line size and color 
		try {
			// Paint and stroke go to each series' current index, found by key, because the
			// removals above may have moved it; a removed series gives -1, and if the call then
			// throws, the empty catch skips it so the other lines are still styled.
			r.setSeriesPaint(datasetX.getSeriesIndex("tenkenSen"), parameters.get("Tenkan-sen color").getColorValue());
			r.setSeriesStroke(datasetX.getSeriesIndex("tenkenSen"), new BasicStroke((float) parameters.get("Tenkan-sen Line Size").getDoubleValue()));
		} catch (Exception e) {}
		
		try {
			r.setSeriesPaint(datasetX.getSeriesIndex("kinjunSen"), parameters.get("Kijun-sen color").getColorValue());
			r.setSeriesStroke(datasetX.getSeriesIndex("kinjunSen"), new BasicStroke((float) parameters.get("Kijun-sen Line Size").getDoubleValue()));
		} catch (Exception e) {}
		
		try {
			r.setSeriesPaint(datasetX.getSeriesIndex("itchiLag"), parameters.get("Chinkou Span color").getColorValue());
			r.setSeriesStroke(datasetX.getSeriesIndex("itchiLag"), new BasicStroke((float) parameters.get("Chinkou Span Line Size").getDoubleValue()));
		} catch (Exception e) {}
		
	}

	@Override
	public Object getRenderer() {
		return r;
	}

	@Override
	public int getDatasetId() {
		return DataSetIds.ICHIMOKU;
	}


	/**
	 * Exposes the cloud renderer, which is not attached to subPlot in this class.
	 */
	public XYDifferenceRenderer getDifRendere() {
		return difR;
	}


	public XYSeriesCollection getDifCollection() {
		return difCollection;
	}


	/**
	 * A replacement collection gets spans only on the next createDataset, which adds them to
	 * whatever collection this field then holds.
	 */
	public void setDifCollection(XYSeriesCollection difCollection) {
		this.difCollection = difCollection;
	}

	
	@Override
	public void updateDataset() {
		
		// Rebuilds every series from all bars rather than appending the newest one.
		createDataset();
		
	}

}
