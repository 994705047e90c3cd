/*
 * Computes the absolute price oscillator of close prices with TA-Lib, using exponential averages
 * over two configurable periods, and draws it as one line in the indicator's sub-plot. The
 * constructor registers the parameters, attaches the series to datasetX and styles series 0 of the
 * renderer. createDataset rebuilds the whole line, updateDataset appends only the newest point,
 * and configure re-applies color and width. Bars flagged as axis fill are skipped in both
 * computations, so x values are positions among the kept bars. The series field must stay the same
 * object that datasetX holds, or points added by updateDataset would not reach the chart.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorAPO extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -1156616776338079910L;

	private XYSeries series = new XYSeries( "APO" );
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	public IndicatorAPO( final String name, final String longName ) {
		super( name, longName, 0 );

		IndicatorParameter p;

		p = new IndicatorParameter();
		p.setName( "APO color" );
		p.setParameterType( IndicatorParameterType.COLOR );
		p.setValue( Color.LIGHT_GRAY );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "APO Line Size" );
		p.setParameterType( IndicatorParameterType.DOUBLE );
		p.setValue( Double.valueOf( 0.5 ) );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Fast period" );
		p.setParameterType( IndicatorParameterType.INTEGER );
		p.setValue( Integer.valueOf( 9 ) );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Slow period" );
		p.setParameterType( IndicatorParameterType.INTEGER );
		p.setValue( Integer.valueOf( 14 ) );
		addPrameter( p );

		datasetX.addSeries( series );
		// Renderer settings are keyed by series index 0, so they keep applying after createDataset
		// swaps in a new series object.
		this.renderer.setSeriesPaint( 0, parameters.get( "APO color" ).getColorValue() );
		this.renderer.setSeriesStroke( 0, new BasicStroke( (float) parameters.get( "APO Line Size" ).getDoubleValue() ) );
		this.renderer.setSeriesLinesVisible( 0, true );
		this.renderer.setSeriesShapesVisible( 0, false );
		this.subPlot.setRenderer( renderer );
	}

	@Override public long getSerialversionuid() {
		return -1156616776338079910L;
	}

	@Override public void createDataset() {
		series.clear();
		// Convert the data in to lists
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();

		// Only bars not flagged as axis fill are kept, so list positions, and the x values taken
		// from them, skip filler bars.
		for ( int g = 0; g < data.getData().size(); g++ ) {
			if ( !data.getData().get( g ).isAxisFill() ) {
				close.add( data.getData().get( g ).getClose() );
				high.add( data.getData().get( g ).getHigh() );
				low.add( data.getData().get( g ).getLow() );
				volume.add( data.getData().get( g ).getVolume() );
			}
		}

		// APO (Absolute price oscillator)
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		double[] volumeArray = new double[close.size()];

		for ( int i = 0; i < closePriceArray.length; i++ ) {
			closePriceArray[i] = close.get( i );
			highPriceArray[i] = high.get( i );
			lowPriceArray[i] = low.get( i );
			volumeArray[i] = volume.get( i );
		}

		double out[] = new double[closePriceArray.length];

		// TA-Lib writes results packed from out[0]; begin receives the bar index of the first
		// result and length the number of results, and both shared fields are overwritten on every
		// call.
		retCode = coreLib.apo( 0, closePriceArray.length - 1, closePriceArray, parameters.get( "Fast period" ).getIntValue(), parameters.get( "Slow period" ).getIntValue(), MAType.Ema, begin, length, out );

		XYSeries newSeries = new XYSeries( "APO" );

		// Shifts packed results back onto bar positions: if begin is 13, out[0] is plotted at x=13
		// and bars 0 to 12 get no point.
		for ( int g = 0; g < out.length; g++ ) {
			if ( g >= begin.value )
				newSeries.add( g, out[g - begin.value] );
		}

		// The old series is dropped and the field repointed to the new one, so later updateDataset
		// calls add to the series that is actually displayed.
		datasetX.removeAllSeries();
		datasetX.addSeries( newSeries );
		series = newSeries;
	}

	@Override public XYPlot getSubPlot() {
		return subPlot;
	}

	/**
	 * Changes only paint and stroke of series 0; the periods are read again on the next dataset
	 * computation.
	 */
	@Override public void configure() {
		this.renderer.setSeriesPaint( 0, parameters.get( "APO color" ).getColorValue() );
		this.renderer.setSeriesStroke( 0, new BasicStroke( (float) parameters.get( "APO Line Size" ).getDoubleValue() ) );
	}

	@Override public Object getRenderer() {
		return null;
	}

	@Override public int getDatasetId() {
		return 0;
	}

	/* Update the existing data set */

	@Override public void updateDataset() {

		// Convert the data in to lists
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();

		for ( int g = 0; g < data.getData().size(); g++ ) {
			if ( !data.getData().get( g ).isAxisFill() ) {
				close.add( data.getData().get( g ).getClose() );
				high.add( data.getData().get( g ).getHigh() );
				low.add( data.getData().get( g ).getLow() );
				volume.add( data.getData().get( g ).getVolume() );
			}
		}

		// APO (Absolute price oscillator or MACD variant)
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		double[] volumeArray = new double[close.size()];

		for ( int i = 0; i < closePriceArray.length; i++ ) {
			closePriceArray[i] = close.get( i );
			highPriceArray[i] = high.get( i );
			lowPriceArray[i] = low.get( i );
			volumeArray[i] = volume.get( i );
		}

		double out[] = new double[closePriceArray.length];

		// The whole history is recomputed, but only its newest value is used below.
		retCode = coreLib.apo( 0, closePriceArray.length - 1, closePriceArray, parameters.get( "Fast period" ).getIntValue(), parameters.get( "Slow period" ).getIntValue(), MAType.Ema, begin, length, out );

		// Adds one point at the last bar, using the newest packed value, or 0 when TA-Lib
		// produced nothing.
		series.add( ( out.length - 1 ), ( length.value == 0 ? 0 : out[length.value - 1] ) );

	}

}
