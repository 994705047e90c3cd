/*
 * Plots the difference between a short and a long simple moving average of the median price, (high
 * + low) / 2, as a histogram in the indicator's sub-plot, with each bar colored by how it compares
 * with the previous bar. createDataset rebuilds the full series and aligns the two averages bar by
 * bar, updateDataset appends one newest bar, and configure copies colors into the inner renderer.
 * The renderer reads values straight from series 0 of datasetX at paint time, so HISTO must remain
 * the series held there.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorAWESOME extends BaseIndicator implements IIndicator {
	private static final long serialVersionUID = -1156616776338079910L;

	/**
	 * Bar renderer that picks a color per item from the item's value and the one before it;
	 * upColor and downColor are public so the outer class can set them from parameters.
	 */
	public class MyRenderer extends XYBarRenderer {

		public Color upColor = Color.green;
		public Color downColor = Color.red;

		/**
		 * The row argument is ignored and series 0 is always read. Above zero a bar is up only if
		 * it rose (2 then 3 is up, 3 then 3 is down); at or below zero it is down only if it fell
		 * (-1 then -2 is down, -2 then -2 is up).
		 */
		@Override public Paint getItemPaint( int x_row, int x_col ) {

			double x = (double) datasetX.getSeries( 0 ).getDataItem( x_col ).getY();
			double x1 = x;
			// The first item has no predecessor and is compared with itself, so it is down when
			// positive and up otherwise.
			if ( x_col > 0 ) {
				x1 = (double) datasetX.getSeries( 0 ).getDataItem( x_col - 1 ).getY();
			}
			if ( x > 0 ) {
				if ( x > x1 ) {
					return upColor;
				} else {
					return downColor;
				}
			} else {
				if ( x < x1 ) {
					return downColor;
				} else {
					return upColor;
				}
			}
		}

	}

	public XYSeries HISTO = new XYSeries( "AWSM" );
	private MyRenderer renderer = new MyRenderer();

	public IndicatorAWESOME( final String name, final String longName ) {
		super( name, longName, 0 );

		IndicatorParameter p;

		p = new IndicatorParameter();
		p.setName( "Up Color" );
		p.setParameterType( IndicatorParameterType.COLOR );
		p.setValue( Color.green );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Down Color" );
		p.setParameterType( IndicatorParameterType.COLOR );
		p.setValue( Color.red );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Short Period" );
		p.setParameterType( IndicatorParameterType.INTEGER );
		p.setValue( Integer.valueOf( 5 ) );
		addPrameter( p );

		p = new IndicatorParameter();
		p.setName( "Long Period" );
		p.setParameterType( IndicatorParameterType.INTEGER );
		p.setValue( Integer.valueOf( 34 ) );
		addPrameter( p );

		datasetX.addSeries( HISTO );
		this.renderer.upColor = parameters.get( "Up Color" ).getColorValue();
		this.renderer.downColor = parameters.get( "Down Color" ).getColorValue();
		this.renderer.setShadowVisible( false );
		this.renderer.setDrawBarOutline( true );
		this.renderer.setBarPainter( new StandardXYBarPainter() );
		this.renderer.setSeriesStroke( 0, new BasicStroke( 0.5f ) );
		this.subPlot.setRenderer( renderer );
	}

	@Override public long getSerialversionuid() {
		return -1156616776338079910L;
	}

	@Override public void createDataset() {
		HISTO.clear();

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

		// MEDPRICE
		double[] priceArray = new double[close.size()];

		for ( int i = 0; i < priceArray.length; i++ ) {
			priceArray[i] = ( high.get( i ) + low.get( i ) ) / 2;
		}

		// A period longer than the bar count is cut to the bar count: with 20 bars and a long
		// period of 34, the long average spans all 20 bars and yields one value at bar 19.
		int len1 = parameters.get( "Short Period" ).getIntValue();
		if ( priceArray.length < parameters.get( "Short Period" ).getIntValue() ) {
			len1 = priceArray.length;
		}
		double[] outS5 = new double[priceArray.length];
		// TA-Lib packs the averages from index 0 and reports the first covered bar in begin, which
		// the long average call below overwrites.
		retCode = coreLib.sma( 0, priceArray.length - 1, priceArray, len1, begin, length, outS5 );
		double _outS5 = ( length.value == 0 ? 0 : outS5[length.value - 1] );
		// first bar of the short average, kept to align it with the long one
		int beginS5 = begin.value;

		int len = parameters.get( "Long Period" ).getIntValue();
		if ( priceArray.length < parameters.get( "Long Period" ).getIntValue() ) {
			len = priceArray.length;
		}
		double[] outS34 = new double[priceArray.length];
		retCode = coreLib.sma( 0, priceArray.length - 1, priceArray, len, begin, length, outS34 );
		double _outS34 = ( length.value == 0 ? 0 : outS34[length.value - 1] );

		XYSeries _HISTO = new XYSeries( "AWSM" );

		for ( int g = 0; g < outS5.length; g++ ) {
			// Both packed arrays are shifted onto bar positions so each difference pairs averages
			// ending on the same bar: with 100 bars and periods 5 and 34, beginS5 is 4 and begin
			// is 33, so x=33 takes outS5[29] minus outS34[0].
			if ( g >= begin.value && g >= beginS5 )
				_HISTO.add( g, outS5[g - beginS5] - outS34[g - begin.value] );
		}

		// The replacement stays at index 0, which both the paint logic and the stroke setting rely
		// on.
		datasetX.removeAllSeries();
		datasetX.addSeries( _HISTO );

		HISTO = _HISTO;
	}

	@Override public XYPlot getSubPlot() {
		return subPlot;
	}

	/**
	 * New colors show at the next repaint, because getItemPaint reads the fields on each call.
	 */
	@Override public void configure() {
		this.renderer.upColor = parameters.get( "Up Color" ).getColorValue();
		this.renderer.downColor = parameters.get( "Down Color" ).getColorValue();
		this.renderer.setShadowVisible( false );
		this.renderer.setDrawBarOutline( true );
		this.renderer.setBarPainter( new StandardXYBarPainter() );
		this.renderer.setSeriesStroke( 0, new BasicStroke( 0.5f ) );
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

		// MEDPRICE
		double[] priceArray = new double[close.size()];

		for ( int i = 0; i < priceArray.length; i++ ) {
			priceArray[i] = ( high.get( i ) + low.get( i ) ) / 2;
		}

		int len1 = parameters.get( "Short Period" ).getIntValue();
		if ( priceArray.length < parameters.get( "Short Period" ).getIntValue() ) {
			len1 = priceArray.length;
		}
		double[] outS5 = new double[priceArray.length];
		retCode = coreLib.sma( 0, priceArray.length - 1, priceArray, len1, begin, length, outS5 );
		// Newest short average, read before the long call overwrites length.
		double _outS5 = ( length.value == 0 ? 0 : outS5[length.value - 1] );

		int len = parameters.get( "Long Period" ).getIntValue();
		if ( priceArray.length < parameters.get( "Long Period" ).getIntValue() ) {
			len = priceArray.length;
		}
		double[] outS34 = new double[priceArray.length];
		retCode = coreLib.sma( 0, priceArray.length - 1, priceArray, len, begin, length, outS34 );
		double _outS34 = ( length.value == 0 ? 0 : outS34[length.value - 1] );

		// The newest entries of both packed arrays end on the last bar, so they pair without an
		// offset; the point is 0 when the long average produced nothing.
		HISTO.add( ( outS5.length - 1 ), ( length.value == 0 ? 0 : _outS5 - outS34[length.value - 1] ) );

	}

}
