package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.laf.panel.WebPanel;
import org.jfree.chart3d.Chart3D;
import org.jfree.chart3d.Chart3DFactory;
import org.jfree.chart3d.Chart3DPanel;
import org.jfree.chart3d.data.Range;
import org.jfree.chart3d.data.function.Function3D;
import org.jfree.chart3d.graphics3d.Dimension3D;
import org.jfree.chart3d.graphics3d.ViewPoint3D;
import org.jfree.chart3d.graphics3d.swing.DisplayPanel3D;
import org.jfree.chart3d.plot.XYZPlot;
import org.jfree.chart3d.renderer.GradientColorScale;
import org.jfree.chart3d.renderer.xyz.SurfaceRenderer;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.ChartPanel;

/**
 * Swing panel drawing a 3D surface of theoretical values over price (X) and expiration index (Z),
 * with the value on the Y axis.
 */
public class PNLChart3D extends WebPanel {

  private TreeMap<Date, Map<Double, PositionResult>> data = new TreeMap<Date, Map<Double, PositionResult>>();

  private ChartPanel chartPanel;

  XYZPlot plot;
  Chart3D chart;

  public PNLChart3D() {

  }

  /**
   * createChartPanel must run first, because plot is null until then. Any exception, including
   * that null, is reported through Util.handleException and the axes stay as they were.
   */
  public void setData(TreeMap<Date, Map<Double, PositionResult>> data) {
    try {
      this.data = data;

      // An empty map keeps the old axis ranges; the surface function then returns 0 everywhere.
      if (data.size() == 0) {
        return;
      }

      plot.getXAxis().setRange(minX(), maxX());
      // Z is the position of an expiration in date order, not a date. Three expirations give the
      // range 0..2; a single one gives 0..0.5, as an axis needs a length, all of it index 0.
      plot.getZAxis().setRange(0, Math.max(data.size() - 1, 0.5));
      plot.getYAxis().configureAsYAxis(plot);
      SurfaceRenderer renderer = (SurfaceRenderer) plot.getRenderer();
      renderer.setDrawFaceOutlines(false);
      // Colours run from red at the lowest theo to green at the highest, across every expiration.
      renderer.setColorScale(new GradientColorScale(new Range(minY(), maxY()), Color.RED, Color.GREEN));
    } catch (Exception e) {
      Util.handleException(e);
    }
  }

  /**
   * Starts at 9999999, so a theo above that bound is never picked as the minimum.
   */
  private double minY() {
    double result = 9999999;

    for (Map<Double, PositionResult> exp : data.values()) {
      for (PositionResult d : exp.values()) {
        if (d.getTheo() < result) {
          result = d.getTheo();
        }
      }
    }
    return result;
  }

  /**
   * Starts at -9999999, so a theo below that bound is never picked as the maximum.
   */
  private double maxY() {
    double result = -9999999;

    for (Map<Double, PositionResult> exp : data.values()) {
      for (PositionResult d : exp.values()) {
        if (d.getTheo() > result) {
          result = d.getTheo();
        }
      }
    }

    return result;
  }

  /**
   * Lowest price key across all expirations, used as the left end of the X axis.
   */
  private double minX() {
    double result = 9999999;

    for (Map<Double, PositionResult> exp : data.values()) {
      for (Double d : exp.keySet()) {
        if (d < result) {
          result = d;
        }
      }
    }
    return result;
  }

  /**
   * Highest price key across all expirations, used as the right end of the X axis.
   */
  private double maxX() {
    double result = -9999999;

    for (Map<Double, PositionResult> exp : data.values()) {
      for (Double d : exp.keySet()) {
        if (d > result) {
          result = d;
        }
      }
    }

    return result;
  }

  /**
   * Builds the chart and sets plot and chart, which setData depends on. Call this once before
   * setData.
   */
  public WebPanel createChartPanel() {
    WebPanel p = ComponentFactory.getWebPanel();

    p.setLayout(new BorderLayout());
    Function3D function = new Function3D() {

      // Step lookup with no interpolation: z is truncated to an expiration index, and x picks the
      // last price key not above it. With keys 10, 20, 30 and x=25, the value at key 20 is
      // returned. If x is below every key, the first key is used.
      @Override
      public double getValue(double x, double z) {
        try {
          int Z = (int) z;
          if (data == null || data.size() == 0) {
            return 0;
          }
          // Map order is relied on here. Keys must iterate in ascending price order, or the scan
          // below stops at the wrong key.
          Map<Double, PositionResult> exp = (Map<Double, PositionResult>) data.values().toArray()[Z];
          int X = 0;
          for (int i = 0; i < exp.values().size(); i++) {
            if ((Double) exp.keySet().toArray()[i] > x) {
              break;
            }

            X = i;
          }
          // An index out of range or a bad cast lands in the catch and gives 0.
          return ((PositionResult) ((Map<Double, PositionResult>) data.values().toArray()[Z]).values().toArray()[X]).getTheo();
        } catch (Exception e) {

        }
        return 0;

      }
    };

    chart = Chart3DFactory.createSurfaceChart("", "", function, "Price", "Value", "Expiration");

    plot = (XYZPlot) chart.getPlot();

    // Relative box size: X and Z are equal, and the value axis is flatter.
    plot.setDimensions(new Dimension3D(10, 4, 10));
    chart.setViewPoint(ViewPoint3D.createAboveLeftViewPoint(40));

    Chart3DPanel chartPanel = new Chart3DPanel(chart);

    // To put the chart into a Swing dialog, just add chartPanel to your dialog as
    // you would any component. Or you can use the DisplayPanel3D component as
    // shown below...

    p.add(new DisplayPanel3D(chartPanel));

    return p;
  }

}
