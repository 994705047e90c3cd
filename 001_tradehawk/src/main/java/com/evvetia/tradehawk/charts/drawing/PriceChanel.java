/*
 * Draws a horizontal price channel on a chart. It shows two dotted horizontal lines at point1 and
 * point2, each labelled with its price, and a translucent box between them that starts at x zero.
 * The four user settings are named parameters: the configure pop-over edits them, and
 * createDataset, updateDataset and configure read them back by name. createDataset must run before
 * updateDataset or configure, because both read the two line annotations it adds by position, and
 * setData must come before createDataset and configure. The Remove button and the pop-over's
 * Update button post chart messages carrying this drawing's key instead of changing the chart
 * themselves.
 */
package com.evvetia.tradehawk.charts.drawing;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * What this drawing puts on the chart is the list from getAxisAnnotations plus the box from
 * getBox; nothing in this class adds series to the collection getDataset returns.
 */
public class PriceChanel extends BaseDrawing implements IDrawing {

    /**
     * Bars of the chart: createDataset scans its label arrays and configure uses its data size.
     */
    private ChartData data;
    private XYSeriesCollection datasetX = new XYSeriesCollection();
    private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
    private double point1;
    private double point2;
    /**
     * Right edge of the box in x. createDataset uses only its fractional part, then replaces it
     * with the matched bar index plus that fraction, and updateDataset reuses the stored value.
     */
    private double zeroPoint;
    /**
     * Date and time labels of the bar at the box's right edge, matched case-insensitively against
     * the chart labels in createDataset.
     */
    private String zx1Date = "";
    private String zx1Time = "";
    /**
     * l1 and l2 are overwritten with point1 and point2 by createDataset and updateDataset.
     */
    private double l1 = 0.236;
    private double l2 = 0.382;
    private double l3 = 0.5;
    private double l4 = 0.618;
    private double l5 = 0.786;
    private Color z = Color.LIGHT_GRAY;
    private Color f = Color.LIGHT_GRAY;
    private Color h = Color.LIGHT_GRAY;
    private Color f1 = Color.CYAN;
    private Color f2 = Color.CYAN;
    private Color f3 = Color.CYAN;
    private Color f4 = Color.CYAN;
    /**
     * Index 0 is the line at point1 and index 1 the line at point2; updateDataset and configure
     * rely on this order.
     */
    private ArrayList<XYRangeValueAnnotation> axisAnnotations = new ArrayList<>();
    private WebPanel buttonPanel;
    private WebButton configureButton;
    private WebPopOver popOver;
    private WebPanel settingsPanel;
    private Stroke dashedStroke1;
    /**
     * Replaced with a new object by createDataset, updateDataset and configure, so a reference
     * from an earlier getBox call does not see later changes.
     */
    private XYBoxAnnotation boxAnnotation;

    public PriceChanel(String shortName, String longName) {
        super(shortName, longName);
        IndicatorParameter p = new IndicatorParameter();

        p = new IndicatorParameter();
        // Parameter names are lookup keys: later get calls use the same strings, spelling
        // included, so renaming one here breaks those lookups.
        p.setName("1st Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        this.addPrameter(p);

        p = new IndicatorParameter();
        p.setName("2nd Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        this.addPrameter(p);

        p = new IndicatorParameter();
        p.setName("Fill Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        this.addPrameter(p);

        p = new IndicatorParameter();
        // Spelled "Chanel" here and in getFillChannel; both must match.
        p.setName("Fill Chanel");
        p.setParameterType(IndicatorParameterType.BOOLEAN);
        p.setValue(true);
        this.addPrameter(p);

        // A 1-pixel dash followed by a 5-pixel gap with round caps, so the lines show as dots;
        // configure applies it to both lines.
        dashedStroke1 = new BasicStroke(
                1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.5f, new float[]{1f, 5f}, 0.0f);

        buttonPanel = ComponentFactory.getWebPanel();
        buttonPanel.setLayout(new HorizontalFlowLayout());
        ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));

        WebButton removeButton = new WebButton();
        removeButton.setStyleId(DefaultStyles.header_panelbutton);
        removeButton.setIcon(infoIcon);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // key is read when the button is clicked, not when the listener is built.
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_REMOVE_DRAWING, key);
            }
        });

        configureButton = new WebButton(shortName);
        configureButton.setStyleId(DefaultStyles.header_panelbutton);
        configureButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showConfigPopOver();
            }
        });

        // Adds, from left to right, the remove button, the configure button labelled with the
        // short name, and a vertical separator.
        buttonPanel.add(removeButton, configureButton, new JSeparator(JSeparator.VERTICAL));
    }

    private void showConfigPopOver() {
        // A new pop-over is built every time the button is pressed, after any previous one is
        // closed. The field keeps only the latest one, and that is the one the Update and Cancel
        // handlers dispose of.
        if (popOver != null) {
            popOver.dispose();
        }
        popOver = new WebPopOver(configureButton);
        WebPanel pp = createConfigPanel();
        popOver.add(pp);
        // The pop-over stays open until Update or Cancel is pressed or the configure button is
        // pressed again.
        popOver.setCloseOnFocusLoss(false);
        popOver.setPadding(1);
        popOver.setWindowOpaque(true);

        popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
        popOver.getRootPane().setOpaque(true);

        popOver.show(configureButton, PopOverDirection.down);
    }

    private WebPanel createConfigPanel() {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        p.setStyleId(DefaultStyles.headerpanel);

        p.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        p.add(Box.createHorizontalStrut(20), BorderLayout.EAST);
        p.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
        p.add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

        WebPanel main = ComponentFactory.getWebPanel();
        main.setLayout(new BorderLayout());

        WebPanel header = ComponentFactory.getWebPanel();
        header.setLayout(new VerticalFlowLayout(10, 10));
        header.add(ComponentFactory.getTHLabel("Indicators"));
        header.add(new JSeparator());
        header.add(Box.createVerticalStrut(10));

        main.add(header, BorderLayout.NORTH);

        // This must come before the next call, which fills the settingsPanel field that this call
        // sets.
        main.add(createIndicatorSettingsPanel(), BorderLayout.CENTER);

        //fill the settings panel with this drawing's parameters
        updateIndicatorSettinsPanel(this);

        WebButton update = new WebButton("Update");
        update.setStyleId(DefaultStyles.acceptbutton);

        WebButton cancel = new WebButton("Cancel");
        cancel.setStyleId(DefaultStyles.cancelbutton);

        WebPanel footer = ComponentFactory.getWebPanel();
        footer.setLayout(new VerticalFlowLayout(10, 10));
        footer.add(new JSeparator());

        WebPanel p1 = ComponentFactory.getWebPanel();
        p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p1.add(cancel, update);
        footer.add(p1);

        main.add(footer, BorderLayout.SOUTH);

        update.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The message is posted before the pop-over closes. popOver is read at click time,
                // so the latest pop-over is the one disposed.
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_DRAWING, key);
                popOver.dispose();
            }
        });

        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        });

        p.add(main, BorderLayout.CENTER);
        return p;
    }

    private WebPanel createIndicatorSettingsPanel() {
        settingsPanel = ComponentFactory.getWebPanel();
        settingsPanel.setLayout(new VerticalFlowLayout());
        settingsPanel.add(Box.createHorizontalStrut(350));

        return settingsPanel;
    }

    /**
     * Rebuilds the settings grid with one row per parameter, its name in column 0 and an editor
     * chosen by type in column 1. A type other than the four handled gets only its label. A
     * 250-wide strut spanning both columns closes the grid.
     */
    private void updateIndicatorSettinsPanel(BaseDrawing indicator) {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 10, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;

        for (IndicatorParameter param : indicator.getParametersArray()) {
            c.gridx = 0;
            p.add(ComponentFactory.getSimpleLabel(param.getName()), c);
            c.gridx = 1;
            if (param.getParameterType() == IndicatorParameterType.INTEGER) {
                p.add(param.getIntSpinner(), c);
            } else if (param.getParameterType() == IndicatorParameterType.DOUBLE) {
                p.add(param.getDoubleSpinner(), c);
            } else if (param.getParameterType() == IndicatorParameterType.COLOR) {
                p.add(param.getColorChooser(), c);
            } else if (param.getParameterType() == IndicatorParameterType.BOOLEAN) {
                p.add(param.getBooleanChooser(), c);
            }
            c.gridy++;
        }

        c.gridx = 0;
        c.gridwidth = 2;
        p.add(Box.createHorizontalStrut(250), c);

        // Clearing first means each call replaces the grid rather than stacking another below it.
        settingsPanel.removeAll();
        settingsPanel.add(p, Box.createVerticalStrut(20));
        settingsPanel.revalidate();
        settingsPanel.repaint();
    }

    @Override
    public void createDataset() {
        // Cleared so that a repeated call does not leave duplicate lines on the chart.
        this.axisAnnotations.clear();

        XYRangeValueAnnotation x = new XYRangeValueAnnotation();
        l1 = this.point1;
        x.setValue(point1);
        x.setLabel(Util.toCourency(point1));
        axisAnnotations.add(x);

        x = new XYRangeValueAnnotation();
        l2 = this.point2;
        x.setValue(point2);
        x.setLabel(Util.toCourency(point2));
        axisAnnotations.add(x);

        // Same RGB as the Fill Color parameter with alpha 20 of 255, so the band is faint and the
        // bars stay visible through it.
        Color c = new Color(getParameters().get("Fill Color").getColorValue().getRed(),
                getParameters().get("Fill Color").getColorValue().getGreen(),
                getParameters().get("Fill Color").getColorValue().getBlue(),
                20);

        // A null fill paint makes the box draw nothing inside. The outline paint is also null, so
        // the box never has a border.
        if (!this.getFillChannel()) {
            c = null;
        }

        // tx1 stays 0 when no bar matches both labels, so the box then ends at the first bar plus
        // the fractional offset.
        int tx1 = 0;
        for (int ndx = 0; ndx < this.data.getLabels().length; ndx++) {
            if (this.data.getLabels()[ndx].equalsIgnoreCase(zx1Time) && this.data.getLabelsDates()[ndx].equalsIgnoreCase(zx1Date)) {
                tx1 = ndx;
                break;
            }
        }

        java.math.BigDecimal bigDecimalX1 = new BigDecimal(String.valueOf(this.zeroPoint));
        // intValue truncates toward zero, so x1off is the fractional part with zeroPoint's sign:
        // 12.4 gives about 0.4, and -2.3 gives about -0.3.
        double x1off = bigDecimalX1.doubleValue() - bigDecimalX1.intValue();
        
        // Bars are indexed along x. For example, if bar 30 matches and zeroPoint was 12.4, x1 is
        // 30.4.
        double x1 = (double) tx1 + (x1off);

        this.boxAnnotation = new XYBoxAnnotation(0, point1, x1, point2, new BasicStroke(0), null, c);
        
        // Storing x1 lets updateDataset keep the same right edge. A later createDataset call takes
        // the fraction of 30.4, which is 0.4 again, so the edge is stable while the labels match.
        this.zeroPoint = x1;
    }

    @Override
    public void updateDataset() {

        l1 = this.point1;
        this.axisAnnotations.get(0).setValue(point1);
        this.axisAnnotations.get(0).setLabel(Util.toCourency(point1));

        l2 = this.point2;
        this.axisAnnotations.get(1).setValue(point2);
        this.axisAnnotations.get(1).setLabel(Util.toCourency(point2));

        Color c = new Color(getParameters().get("Fill Color").getColorValue().getRed(),
                getParameters().get("Fill Color").getColorValue().getGreen(),
                getParameters().get("Fill Color").getColorValue().getBlue(),
                20);

        if (!this.getFillChannel()) {
            c = null;
        }

        // The smaller price becomes the box's lower y: point1 = 105 and point2 = 100 give a box
        // from 100 to 105.
        if (point1 < point2) {
            this.boxAnnotation = new XYBoxAnnotation(0, point1, zeroPoint, point2, new BasicStroke(0), null, c);
        } else {
            this.boxAnnotation = new XYBoxAnnotation(0, point2, zeroPoint, point1, new BasicStroke(0), null, c);
        }
    }

    public XYBoxAnnotation getBox() {
        return this.boxAnnotation;
    }

    @Override
    public void configure() {
        this.axisAnnotations.get(0).setLabelPaint(getParameters().get("1st Line Color").getColorValue());
        this.axisAnnotations.get(0).setPaint(getParameters().get("1st Line Color").getColorValue());

        this.axisAnnotations.get(1).setLabelPaint(getParameters().get("2nd Line Color").getColorValue());
        this.axisAnnotations.get(1).setPaint(getParameters().get("2nd Line Color").getColorValue());

        for (XYRangeValueAnnotation x : axisAnnotations) {
            x.setStroke(dashedStroke1);
            // The label is anchored at the line's top-right corner with its text bottom-aligned,
            // so the price sits just above the line at the right edge.
            x.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
            x.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
        }

        Color c = new Color(getParameters().get("Fill Color").getColorValue().getRed(),
                getParameters().get("Fill Color").getColorValue().getGreen(),
                getParameters().get("Fill Color").getColorValue().getBlue(),
                20);

        if (!this.getFillChannel()) {
            c = null;
        }

        if (point1 < point2) {
            this.boxAnnotation = new XYBoxAnnotation(0, this.point1, this.data.getData().size(), point2, new BasicStroke(0), null, c);
        } else {
            this.boxAnnotation = new XYBoxAnnotation(0, this.point2, this.data.getData().size(), point1, new BasicStroke(0), null, c);
        }
    }

    public boolean getFillChannel() {
        // Reads the Fill Chanel parameter; the key must match the name given in the constructor
        // exactly.
        return getParameters().get("Fill Chanel").getBooleanValue();
    }

    @Override
    public Object getRenderer() {
        // No renderer is supplied; everything this class draws is held in the axis annotations and
        // the box annotation.
        return null;
    }

    @Override
    public void setData(ChartData data) {
        this.data = data;
    }

    @Override
    public WebPanel getButton() {
        return buttonPanel;
    }

    @Override
    public XYSeriesCollection getDataset() {
        return datasetX;
    }

    /**
     * @return the point1
     */
    public double getPoint1() {
        return point1;
    }

    /**
     * @param point1 the point1 to set
     */
    public void setPoint1(double point1) {
        this.point1 = point1;
    }

    /**
     * @return the point2
     */
    public double getPoint2() {
        return point2;
    }

    /**
     * @param point2 the point2 to set
     */
    public void setPoint2(double point2) {
        // The axis annotations and box pick up a new value only on the next createDataset,
        // updateDataset or configure call.
        this.point2 = point2;
    }

    @Override
    public ArrayList<XYRangeValueAnnotation> getAxisAnnotations() {
        return this.axisAnnotations;
    }

    /**
     * @return the zeroPoint
     */
    public double getZeroPoint() {
        return zeroPoint;
    }

    /**
     * @param zeroPoint the zeroPoint to set
     */
    public void setZeroPoint(double zeroPoint) {
        // The next createDataset keeps only this value's fractional part, while updateDataset uses
        // it as is.
        this.zeroPoint = zeroPoint;
    }

    /**
     * @return the zx1Date
     */
    public String getZx1Date() {
        return zx1Date;
    }

    /**
     * @param zx1Date the zx1Date to set
     */
    public void setZx1Date(String zx1Date) {
        // Must equal the date label of the target bar (ignoring case), together with zx1Time, for
        // createDataset to find that bar.
        this.zx1Date = zx1Date;
    }

    /**
     * @return the zx1Time
     */
    public String getZx1Time() {
        return zx1Time;
    }

    /**
     * @param zx1Time the zx1Time to set
     */
    public void setZx1Time(String zx1Time) {
        this.zx1Time = zx1Time;
    }
}
