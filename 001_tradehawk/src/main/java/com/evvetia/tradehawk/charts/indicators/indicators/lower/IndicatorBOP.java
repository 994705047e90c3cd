/*
 * Computes TA-Lib's balance of power from open, high, low and close, smooths it with an
 * exponential moving average of configurable period, and draws both as lines in the indicator's
 * sub-plot. Series index 0 holds the raw values and index 1 the average; renderer styles are bound
 * per index, so series must be added to datasetX as BOP first, then AVG. createDataset rebuilds
 * both lines starting at the average's first bar, updateDataset appends one newest point to each,
 * and configure re-applies colors and widths.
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

public class IndicatorBOP extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -1156616776338079910L;

	/**
	 * Reassigned by createDataset to the series currently held at index 0 of datasetX.
	 */
	public XYSeries BOP = new XYSeries( "BOP" );
	public XYSeries AVG = new XYSeries( "AVG" );

	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

	public IndicatorBOP( final String name, final String longName ) {
		super( name, longName, 0 );

		IndicatorParameter p;

		p = new IndicatorParameter();
		p.setName( "BOP color" );
		p.setParameterType( IndicatorParameterType.COLOR );
		p.setValue( Color.green );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "BOP Line Size" );
		p.setParameterType( IndicatorParameterType.DOUBLE );
		p.setValue( Double.valueOf( 0.5 ) );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Average color" );
		p.setParameterType( IndicatorParameterType.COLOR );
		p.setValue( Color.red );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Average Line Size" );
		p.setParameterType( IndicatorParameterType.DOUBLE );
		p.setValue( Double.valueOf( 1 ) );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Average Period" );
		p.setParameterType( IndicatorParameterType.INTEGER );
		p.setValue( Integer.valueOf( 5 ) );
		addPrameter( p );

		datasetX.addSeries( BOP );
		datasetX.addSeries( AVG );
		this.renderer.setSeriesPaint( 0, parameters.get( "BOP color" ).getColorValue() );
		this.renderer.setSeriesStroke( 0, new BasicStroke( (float) parameters.get( "BOP Line Size" ).getDoubleValue() ) );
		this.renderer.setSeriesPaint( 1, parameters.get( "Average color" ).getColorValue() );
		this.renderer.setSeriesStroke( 1, new BasicStroke( (float) parameters.get( "Average Line Size" ).getDoubleValue() ) );
		// Lines for series 1 stay at the renderer's default; only its shapes are turned off.
		this.renderer.setSeriesLinesVisible( 0, true );
		this.renderer.setSeriesShapesVisible( 0, false );
		this.renderer.setSeriesShapesVisible( 1, false );
		this.subPlot.setRenderer( renderer );
	}

	@Override public long getSerialversionuid() {
		return -1156616776338079910L;
	}

	@Override public void createDataset() {
		BOP.clear();
		AVG.clear();

		// Convert the data in to lists
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		ArrayList<Double> open = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();

		// Open prices are collected too, since balance of power needs all four prices per bar;
		// axis-fill bars are skipped.
		for ( int g = 0; g < data.getData().size(); g++ ) {
			if ( !data.getData().get( g ).isAxisFill() ) {
				close.add( data.getData().get( g ).getClose() );
				high.add( data.getData().get( g ).getHigh() );
				low.add( data.getData().get( g ).getLow() );
				open.add( data.getData().get( g ).getOpen() );
				volume.add( data.getData().get( g ).getVolume() );
			}
		}

		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		double[] openPriceArray = new double[close.size()];
		double[] volumeArray = new double[close.size()];

		for ( int i = 0; i < closePriceArray.length; i++ ) {
			closePriceArray[i] = close.get( i );
			highPriceArray[i] = high.get( i );
			lowPriceArray[i] = low.get( i );
			openPriceArray[i] = open.get( i );
			volumeArray[i] = volume.get( i );
		}

		double[] out = new double[closePriceArray.length];
		double[] out2 = new double[closePriceArray.length];

		// Raw values are packed from out[0], and out is sized to the whole input so it can hold
		// every result.
		retCode = coreLib.bop( 0, closePriceArray.length - 1, openPriceArray, highPriceArray, lowPriceArray, closePriceArray, begin, length, out );
		// first bar of the BOP values, kept before the average overwrites begin
		int bopBegin = begin.value;

		// The average is computed on the packed BOP array, so begin now counts positions in out;
		// the loop below uses it directly as the first bar for both lines.
		coreLib.movingAverage( 0, out.length - 1, out, parameters.get( "Average Period" ).getIntValue(), MAType.Ema, begin, length, out2 );
		double _out = ( length.value == 0 ? 0 : out2[length.value - 1] );

		XYSeries _BOP = new XYSeries( "BOP" );
		XYSeries _AVG = new XYSeries( "AVG" );
		// Both lines start at the average's begin: if it is 4, x=4 plots out[4 - bopBegin] and
		// out2[0], and earlier bars get no points even where BOP values exist.
		for ( int g = 0; g < out.length; g++ ) {
			if ( g >= begin.value ) {
				_BOP.add( g, out[g - bopBegin] );
				_AVG.add( g, out2[g - begin.value] );
			}
		}

		// Adding _BOP before _AVG keeps them at indices 0 and 1, where the renderer's colors and
		// strokes are bound.
		datasetX.removeAllSeries();
		datasetX.addSeries( _BOP );
		datasetX.addSeries( _AVG );
		BOP = _BOP;
		AVG = _AVG;
	}

	@Override public XYPlot getSubPlot() {
		return subPlot;
	}

	/**
	 * Only paint and stroke are re-applied; the average period takes effect on the next dataset
	 * computation.
	 */
	@Override public void configure() {
		this.renderer.setSeriesPaint( 0, parameters.get( "BOP color" ).getColorValue() );
		this.renderer.setSeriesStroke( 0, new BasicStroke( (float) parameters.get( "BOP Line Size" ).getDoubleValue() ) );
		this.renderer.setSeriesPaint( 1, parameters.get( "Average color" ).getColorValue() );
		this.renderer.setSeriesStroke( 1, new BasicStroke( (float) parameters.get( "Average Line Size" ).getDoubleValue() ) );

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
		ArrayList<Double> open = new ArrayList<Double>();
		ArrayList<Double> volume = new ArrayList<Double>();

		for ( int g = 0; g < data.getData().size(); g++ ) {
			if ( !data.getData().get( g ).isAxisFill() ) {
				close.add( data.getData().get( g ).getClose() );
				high.add( data.getData().get( g ).getHigh() );
				low.add( data.getData().get( g ).getLow() );
				open.add( data.getData().get( g ).getOpen() );
				volume.add( data.getData().get( g ).getVolume() );
			}
		}

		// Balance of Power
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		double[] openPriceArray = new double[close.size()];
		double[] volumeArray = new double[close.size()];

		for ( int i = 0; i < closePriceArray.length; i++ ) {
			closePriceArray[i] = close.get( i );
			highPriceArray[i] = high.get( i );
			lowPriceArray[i] = low.get( i );
			openPriceArray[i] = open.get( i );
			volumeArray[i] = volume.get( i );
		}

		double[] out = new double[closePriceArray.length];
		double[] out2 = new double[closePriceArray.length];

		// Recomputes the whole history only to read its newest entries.
		retCode = coreLib.bop( 0, closePriceArray.length - 1, openPriceArray, highPriceArray, lowPriceArray, closePriceArray, begin, length, out );
		// number of BOP values, kept before the average overwrites length
		int bopLength = length.value;

		coreLib.movingAverage( 0, out.length - 1, out, parameters.get( "Average Period" ).getIntValue(), MAType.Ema, begin, length, out2 );
		double _out = ( length.value == 0 ? 0 : out2[length.value - 1] );

		// Each line gets one point at the last bar: the newest raw value out[bopLength - 1] and
		// the newest average out2[length.value - 1], each 0 when its call produced nothing.
		BOP.add( ( out.length - 1 ), ( bopLength == 0 ? 0 : out[bopLength - 1] ) );
		AVG.add( ( out2.length - 1 ), ( length.value == 0 ? 0 : out2[length.value - 1] ) );

	}

}
