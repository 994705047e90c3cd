/*
 * Shows an option chain's implied-volatility surface as two 3D surface charts: one is sampled from
 * an interpolated grid indexed by delta, and the other is read straight from market quotes. A
 * checkbox swaps which of the two is shown. setOc is the entry point: it clears the per-expiration
 * lists, recomputes implied volatility and greeks for the chain's contracts, builds the
 * interpolated rows in interpolateDelta, then resizes both plots' axes and colour scales and
 * rebuilds the checkbox panel. The two Function3D instances read the shared fields interpolated,
 * oc and stockPrice whenever the charts render, and setOc fills these fields before widening the
 * axes beyond their initial 0 to 1 range. The chart and action listener methods the class
 * implements have empty bodies.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DFactory;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.data.function.Function3D;
import org.jfree.chart3d.graphics3d.Dimension3D;
import org.jfree.chart3d.graphics3d.ViewPoint3D;
import org.jfree.chart3d.graphics3d.swing.DisplayPanel3D;
import org.jfree.chart3d.legend.LegendBuilder;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart3d.renderer.RainbowScale;
import org.jfree.chart3d.renderer.xyz.SurfaceRenderer;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.Box;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;

/**
 * This class is designed to show the interpolated implied volatility surface.
 * A checkbox toggles between the interpolated surface and the market surface.
 */
public class InterpolatedVolCurve3D extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener {
	/**
	 * calcGreeks calls this object's calcImplied and calcGreeks on each contract, and
	 * interpolateDelta later reads getIvol and getDelta from those contracts.
	 */
	OGreeks g = new OGreeks();
	/**
	 * Null until setOc runs; the market function checks for this and returns 0.
	 */
	private OptionSeries oc;
	
	/**
	 * Splits each strike: below this price the put is used, at or above it the call.
	 */
	private double stockPrice = 0.00;
	
	private Chart3D interpolated_chart;
	private Chart3D market_chart;
	
	private XYZPlot interpolated_plot;
	private XYZPlot market_plot;
	
	private int nPoints = 10; //number of partitions in the curve (# is 1 less than this variable)
	
	private int count = 0; //this is used for checkbox events
	
	/**
	 * Highest value in the first interpolated row; times 100 it tops the colour range of both
	 * renderers, so equal colours mean equal volatility on either chart.
	 */
	private double iv_scale = 0.00;
	
	/**
	 * Size of each interpolated row; its minimum sets the interpolated X axis so every row can be
	 * indexed at every sampled X.
	 */
	private ArrayList<Integer> lengths = new ArrayList<Integer>();
	private ArrayList<ArrayList<Double>> sigmas = new ArrayList<ArrayList<Double>>(); //list of implied volatilities for specific expirations
	private ArrayList<ArrayList<Double>> deltas = new ArrayList<ArrayList<Double>>(); //list of deltas for specific expirations (used in interpolation scheme)
	/**
	 * Strike per collected point, row-parallel to sigmas and deltas; its row count drives the
	 * interpolation pass, one row per expiration.
	 */
	private ArrayList<ArrayList<Double>> strikes = new ArrayList<ArrayList<Double>>();
	
	private ArrayList<ArrayList<Double>> interpolated = new ArrayList<ArrayList<Double>>(); //final list of interpolated implied volatilities
	
	private WebPanel content;
	private WebPanel criteriaPanel;
	private WebPanel interpolated_surface;
	private WebPanel market_surface;
	
	
	public InterpolatedVolCurve3D() {
		init();
	}//end default constructor
	
	public void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		
		content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		
		criteriaPanel = ComponentFactory.getWebPanel();
		criteriaPanel.setLayout(new VerticalFlowLayout());
		criteriaPanel.setBorder(new EmptyBorder(0,10,0,10));
		
		// Both surfaces are built once, but only the interpolated one is added here; the checkbox
		// listener from updatePanels swaps the market one in.
		interpolated_surface = getChartPanel3DInterpolated();
		market_surface = getChartPanel3D();
		
		content.add(criteriaPanel,"West");
		content.add(interpolated_surface,"Center");
		
		add(content);
	}
	
	
	/**
     * Creates the interpolated surface chart.
     * 
     * @return A panel holding the interpolated surface chart.
     */
    private WebPanel getChartPanel3DInterpolated() {
    	WebPanel p = ComponentFactory.getWebPanel();
    	p.setLayout(new BorderLayout());
		
		// Samples by truncating the chart coordinates to indexes: z picks the row and x the point
		// within it, and the value is scaled by 100 to show percent; before setOc fills
		// interpolated every sample is 0.
		Function3D function = new Function3D() {

            @Override
            public double getValue(double x, double z) {
           	
            	int X = (int) x;
            	int Z = (int) z;
            	
            	
            	if (interpolated.size() == 0)
            		return 0.00;
            	
            	// Rows can differ in length; setOc limits the X axis to the shortest row's last
            	// index so this lookup stays within each row.
            	return 100.00 * interpolated.get(Z).get(X);
            }
        };

        interpolated_chart = Chart3DFactory.createSurfaceChart(
            "Implied Volatility Surface", "Interpolated Surface", function, 
            "Delta", "Implied Volatility", "Expiration");
        LegendBuilder legend = interpolated_chart.getLegendBuilder();
        legend.createLegend(interpolated_plot, null, null, null);
        
        interpolated_plot = (XYZPlot) interpolated_chart.getPlot();
        interpolated_plot.setDimensions(new Dimension3D(10, 4, 10));
        // These 0 to 1 ranges hold until setOc resizes the axes to the row and point counts.
        interpolated_plot.getXAxis().setRange(0, 1); 
        interpolated_plot.getZAxis().setRange(0, 1);
        interpolated_plot.setGridlinePaintX(Color.WHITE);
        interpolated_plot.setGridlinePaintY(Color.WHITE);
        interpolated_plot.setGridlinePaintZ(Color.WHITE);
        
        interpolated_chart.setViewPoint(ViewPoint3D.createAboveLeftViewPoint(40));
        
        Chart3DPanel chartPanel = new Chart3DPanel(interpolated_chart);
        
        p.add(new DisplayPanel3D(chartPanel));
        return p;
    }
    
    /**
     * Creates the market surface chart.
     * 
     * @return A panel holding the market surface chart.
     */
    private WebPanel getChartPanel3D() {
    	WebPanel p = ComponentFactory.getWebPanel();
    	p.setLayout(new BorderLayout());
		
		// Reads volatility straight from the chain, with z as the expiration index and x as the
		// strike index within it; out-of-range indexes or a missing chain give 0 instead of
		// throwing.
		Function3D function = new Function3D() {

            @Override
            public double getValue(double x, double z) {
            
            	int X = (int) x;
            	int Z = (int) z;
            	
            	if (oc == null )
            		return 0.00;
            	
            	if (Z >= oc.getExpirations().size() || Z < 0)
            		return 0.00;
            	
            	if (X >= oc.getExpirations().get(Z).getExpiration().size() || X < 0)
            		return 0.00;
            	
            	// Each strike shows its out-of-the-money side: with the stock at 100, strike 95
            	// plots the put's volatility and strike 105 the call's.
            	if (oc.getExpirations().get(Z).getExpiration().get(X).getStrike() >= stockPrice)
            		return 100.00 * oc.getExpirations().get(Z).getExpiration().get(X).getCall().getIvol();
            	else
            		return 100.00 * oc.getExpirations().get(Z).getExpiration().get(X).getPut().getIvol();
            }
        };

        market_chart = Chart3DFactory.createSurfaceChart(
            "Implied Volatility Surface", "Market Surface", function, 
            "Strike", "Implied Volatility", "Expiration");
        
        market_plot = (XYZPlot) market_chart.getPlot();
        market_plot.setDimensions(new Dimension3D(10, 4, 10));
        market_plot.getXAxis().setRange(0, 1); 
        market_plot.getZAxis().setRange(0, 1);
        market_plot.setGridlinePaintX(Color.white);
        market_plot.setGridlinePaintY(Color.white);
        market_plot.setGridlinePaintZ(Color.white);
        
        market_chart.setViewPoint(ViewPoint3D.createAboveLeftViewPoint(40));
        
        Chart3DPanel chartPanel = new Chart3DPanel(market_chart);
        
        p.add(new DisplayPanel3D(chartPanel));
        return p;
    }
	
    /**
     * Calculate the greek parameters
     */
	private void calcGreeks() {
		//calculate implied volatility and greeks for each option contract
    	for (OptionContract c : oc.getContracts().values() ) {
			// Uses the mid price for both calls; both complete for every contract before
			// interpolateDelta reads the volatilities and deltas.
			g.calcImplied(c, stockPrice, ((c.getBid() + c.getAsk()) / 2.00), System.currentTimeMillis());

			g.calcGreeks(c, stockPrice, ((c.getBid() + c.getAsk()) / 2.00), System.currentTimeMillis(), .01);
		}
	}
	
	
	/**
	 * Find the least negative value in an array list of doubles
	 */
	private double findLeastNegativeValue(ArrayList<Double> arr) {
		// Starts at -1, so a list with no negative value yields -1; for example [-0.30, -0.08,
		// 0.40] gives -0.08, the negative delta nearest zero.
		double n = -1.00;
		
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i) > n && arr.get(i) < 0.00)
				n = arr.get(i);
		}

		return n;
	}
	
	/**
	 * Find the least positive value in an array list of doubles
	 */
	private double findLeastPositiveValue(ArrayList<Double> arr) {
		// Returns the smallest positive value below 0.30, or 0.30 when there is none; for example
		// [0.60, 0.12, 0.04] gives 0.04, which interpolateDelta then raises to 0.05.
		double n = 0.30; //30% is greater than expected
		
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i) < n && arr.get(i) > 0.00)
				n = arr.get(i);
		}
		
		return n;
	}
	
	/**
	 * This function interpolates the implied vol curves by Greek delta
	 */
	private ArrayList<ArrayList<Double>> interpolateDelta() {
		// First pass: builds one row per expiration of volatility, delta and strike, taking only
		// non-fake contracts, with each strike adding at most one point (its put or its call).
		for (OptionExpiration exp : oc.getExpirations() ) {
	    	ArrayList<Double> temp_delta = new ArrayList<Double>();
	    	ArrayList<Double> temp_sigma = new ArrayList<Double>();
	    	ArrayList<Double> temp_strikes = new ArrayList<Double>();
	    	
	    	for (OptionPair op : exp.getExpiration()) {
	    		
	    		Date d = new Date();
	    		
	    		// An expiration not after the current time contributes nothing, leaving its rows
	    		// empty.
	    		if (exp.getDateExpiration().after(d)) {
			    	double strike = op.getStrike();

			    	if (strike < stockPrice) {
			    		
			    		if (!op.getPut().isFake()) {
				    		temp_sigma.add(op.getPut().getIvol());
				    		temp_delta.add(op.getPut().getDelta());
				    		temp_strikes.add(op.getPut().getStrike());
			    		}
			    	}
			    	
			    	if (strike >= stockPrice) {
			    		
			    		if (!op.getCall().isFake()) {
				    		temp_sigma.add(op.getCall().getIvol());
				    		temp_delta.add(op.getCall().getDelta());
				    		temp_strikes.add(op.getCall().getStrike());
			    		}
			    	}
	    		}
	        }
	    	
	    	sigmas.add(temp_sigma);
			deltas.add(temp_delta);
			strikes.add(temp_strikes);
		}

		// Second pass: for each row, builds nPoints target deltas on each side and linearly
		// interpolates volatility at each target, giving up to 2 * nPoints values with the put
		// targets first.
		for (int i = 0; i < strikes.size(); i++) {
			// The put side spans from the negative delta nearest zero, capped at -0.05, out to the
			// most negative delta; the call side runs from the largest delta down to the smallest
			// positive one, floored at 0.05.
			Double put_bound = findLeastNegativeValue(deltas.get(i));
			if (put_bound > -0.05)
				put_bound = -0.05;
			Double call_bound = findLeastPositiveValue(deltas.get(i));
			if (call_bound < 0.05)
				call_bound = 0.05;
			
			// Collections.min and max throw on an empty row, for example an expired expiration.
			// Such a row is skipped and adds no row to the interpolated surface.
			if (deltas.get(i).isEmpty())
				continue;
			Double put_flip = Collections.min(deltas.get(i));
			Double call_flip = Collections.max(deltas.get(i));

			double[] call_arr = new double[nPoints];
			double[] put_arr = new double[nPoints];

			// Example with nPoints 10 and call deltas from 0.55 to 0.05: the increment is 0.50 / 9
			// ≈ 0.0556, so call_arr runs 0.55, 0.494, ..., 0.05, and put_arr likewise falls from
			// put_bound to put_flip, e.g. -0.05 to -0.45. Both descend, matching the bracket test
			// below.
			double call_increment = (call_flip - call_bound) / ((double) nPoints - 1.00);
			double put_increment = (put_flip - put_bound) / ((double) nPoints - 1.00);

			call_arr[0] = call_flip;
			put_arr[0] = put_bound;

			for (int k = 1; k < nPoints; k++) {
				call_arr[k] = call_flip - (call_increment * k);
				put_arr[k] = put_bound + (put_increment * k);
			}

			int index = 0;
			ArrayList<Double> temp = new ArrayList<Double>();
			//add put curve
			for (int j = 0; j < deltas.get(i).size() - 1; j++) {
				// A target matches when delta[j] >= target >= delta[j+1] on the negative side.
				// Example: deltas -0.04 and -0.10 with volatilities 0.30 and 0.26 and target -0.05
				// give 0.30 + (-0.01)(-0.04 / -0.06) ≈ 0.2933.
				if ((deltas.get(i).get(j) < 0.00) && (deltas.get(i).get(j) >= put_arr[index]) && (deltas.get(i).get(j + 1) <= put_arr[index])){
					double x = put_arr[index];
					double x0 = deltas.get(i).get(j);
					double x1 = deltas.get(i).get(j + 1);
					double y0 = sigmas.get(i).get(j);
					double y1 = sigmas.get(i).get(j + 1);
					
					double itr = y0 + ((x - x0) * ((y1 - y0) / (x1 - x0)));
					
					temp.add(itr);
					// Inserting after j means the next iteration compares this point, equal to the
					// matched target, with the following delta, so several targets in one gap are
					// all found; the loop bound re-reads the growing size.
					sigmas.get(i).add(j + 1, itr);
					deltas.get(i).add(j + 1, x);
					index++;
				}
				
				// Stops once every target has a value, since index would otherwise run past
				// put_arr.
				if (index == nPoints)
					break;
			}

			// The call scan restarts at the first target over the row as enlarged by the put
			// insertions, and the positive-delta test limits matches to calls.
			index = 0;
			
			//add call curve
			for (int j = 0; j < deltas.get(i).size() - 1; j++) {
				if ((deltas.get(i).get(j) > 0.00) && (deltas.get(i).get(j) >= call_arr[index]) && (deltas.get(i).get(j + 1) <= call_arr[index])){
					double x = call_arr[index];
					double x0 = deltas.get(i).get(j);
					double x1 = deltas.get(i).get(j + 1);
					double y0 = sigmas.get(i).get(j);
					double y1 = sigmas.get(i).get(j + 1);
					
					double itr = y0 + ((x - x0) * ((y1 - y0) / (x1 - x0)));
					
					temp.add(itr);
					sigmas.get(i).add(j + 1, itr);
					deltas.get(i).add(j + 1, x);
					index++;
				}
				
				if (index == nPoints)
					break;
			}
			
			// Empty rows were skipped above, so after such a skip interpolated row indexes no
			// longer line up with expiration indexes in oc.
			interpolated.add(temp);
		}
		
		return interpolated;
	}
	
	/**
	 * Update panels needed for the view
	 */
	private void updatePanels() {
		// Each click bumps count: odd counts show the market surface, even counts the interpolated
		// one, so the first click, which unticks the initially ticked box, gives 1 and shows the
		// market chart.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				count++;
				
				if (count % 2 == 0) { 
					content.remove(market_surface);
					content.add(interpolated_surface,"Center");
				}
				else {
					content.remove(interpolated_surface);
					content.add(market_surface,"Center");
				}
				
				// Swapping children needs revalidate so the layout places the new centre panel;
				// repaint then redraws it.
				content.revalidate();
				content.repaint();
			}
		};
		
		// The checkbox panel is rebuilt on the event dispatch thread, replacing controls from any
		// earlier setOc call, while count keeps its value.
		CoreSwingUtils.invokeOnEventDispatchThread( () -> {
			criteriaPanel.removeAll();
			criteriaPanel.add(Box.createVerticalStrut(40));
			criteriaPanel.add(ComponentFactory.getValueLabel("Interpolated Surface"));
			criteriaPanel.add(Box.createVerticalStrut(10));
			
			WebCheckBox c = new WebCheckBox("True");
			c.setActionCommand("True");
			c.addActionListener(al);
			c.setSelected(true);
			criteriaPanel.add(c);
			
			criteriaPanel.add(Box.createVerticalStrut(5));
			
			criteriaPanel.revalidate();
			criteriaPanel.repaint();
		});
	}
	
	/**
	 * Main driver.  Sets the option chain and build the surfaces.
	 * @param oc
	 */
	public void setOc(OptionSeries oc, double stkPrice) {
		// Exceptions are caught and printed; for example, when no expiration yields a row,
		// Collections.min on the empty lengths list throws at the print, before any axis or colour
		// scale changes.
		try {
		  //clear all previous values
		  lengths.clear();
		  // interpolateDelta appends to these fields, so they are emptied first; otherwise rows
		  // from an earlier chain would sit in front of the new ones.
		  sigmas.clear();
		  deltas.clear();
		  strikes.clear();
		  interpolated.clear();
		  
		  this.oc = oc;
		  stockPrice = stkPrice;
		  
		  // Must precede interpolateDelta, which reads the volatilities and deltas set here.
		  calcGreeks();
		
		  //Calculate an interpolated surface for the current stock price 
		  interpolated = interpolateDelta();
		  
		  //Find the minimum length of the interpolated curves
		  for (int i = 0; i < interpolated.size(); i++) {
			 lengths.add(interpolated.get(i).size());
		  }
		
		  System.out.println("Interpolated Length: " + (interpolated.size() - 1));
		  System.out.println("Minimum Length: " + (Collections.min(lengths) - 1));
		  
		  interpolated_plot.getZAxis().setRange(0,interpolated.size() - 1);
		  // Z runs over row indexes and X only to the shortest row's last index; for example, rows
		  // of 18, 20 and 16 points give X from 0 to 15.
		  interpolated_plot.getXAxis().setRange(0,Collections.min(lengths) - 1);
		  
		  market_plot.getZAxis().setRange(0, oc.getExpirations().size() - 1);
		  // The market X axis is sized from the first expiration's pair count; beyond a shorter
		  // expiration's pairs the function returns 0.
		  market_plot.getXAxis().setRange(0, oc.getExpirations().get(0).getExpiration().size() - 1);
		  // The volatility axis is fitted to the surfaces over the new X and Z ranges.
		  interpolated_plot.getYAxis().configureAsYAxis(interpolated_plot);
		  market_plot.getYAxis().configureAsYAxis(market_plot);
		  
		  //find the highest iv in the first expiration for scaling purposes
		  iv_scale = interpolated.get(0).get(0);

		  for (int i = 1; i < interpolated.get(0).size(); i++) {
			  final double iv = interpolated.get(0).get(i);
			  if (iv > iv_scale)
				  iv_scale = iv;
		  }
		  
		  SurfaceRenderer renderer1 = (SurfaceRenderer) interpolated_plot.getRenderer();
			
		  renderer1.setDrawFaceOutlines(false);
		  renderer1.setColorScale( new RainbowScale(new Range(0, iv_scale * 100.00)));
		  
		  SurfaceRenderer renderer2 = (SurfaceRenderer) market_plot.getRenderer();
		  renderer2.setDrawFaceOutlines(false);
		  renderer2.setColorScale( new RainbowScale(new Range(0, iv_scale * 100.00)));
			  
		  updatePanels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Empty; the checkbox is wired to the anonymous listener in updatePanels instead.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	@Override
	public void chartChanged(ChartChangeEvent event) {
		
	}

	@Override
	public void chartProgress(ChartProgressEvent event) {
		
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		
	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
		
	}
	
	public ComponentUI getUI_2() {
		return super.getUI();
	}
	
}
