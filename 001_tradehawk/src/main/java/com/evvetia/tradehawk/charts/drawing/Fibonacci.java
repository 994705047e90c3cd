/*
 * Draws Fibonacci retracement levels as seven horizontal range-value annotations placed between a
 * 0% price and a 100% price, which are set through setZerroLevel and setOneHundredLevel. The
 * constructor registers five percentage parameters and seven color parameters. It also builds a
 * header strip whose buttons either post a remove message or open a popover with an editor for
 * every parameter. createDataset builds the annotation list from the parameters; afterwards
 * updateDataset rewrites values and labels in place, and configure applies colors and the dotted
 * stroke. Both of those index into the list, so createDataset must run first. Slots 0 to 4 hold
 * the five inner lines, slot 5 the 0% line and slot 6 the 100% line.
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
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class Fibonacci extends BaseDrawing implements IDrawing {
    private ChartData data;
    /**
     * getDataset returns this collection, but nothing in this class adds series to it; the levels
     * are held only in axisAnnotations.
     */
    private XYSeriesCollection datasetX = new XYSeriesCollection();
    private XYLineAndShapeRenderer r = new XYLineAndShapeRenderer();
    /**
     * The 0% end. Each inner line is measured from here toward oneHundredLevel, whichever of the
     * two is larger.
     */
    private double zerroLevel;
    private double oneHundredLevel;
    /**
     * Fractions of the range (percent divided by 100) for the five inner lines. createDataset and
     * updateDataset overwrite each one from its parameter before using it.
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

    private ArrayList<XYRangeValueAnnotation> axisAnnotations = new ArrayList<XYRangeValueAnnotation>();
    private WebPanel buttonPanel;
    private WebButton configureButton;
    /**
     * The latest config popover; the Update and Cancel handlers dispose whichever one this field
     * holds at the time.
     */
    private WebPopOver popOver;
    /**
     * Holds the parameter grid. createIndicatorSettingsPanel recreates it for each popover and
     * updateIndicatorSettinsPanel refills it.
     */
    private WebPanel settingsPanel;
    private Stroke dashedStroke1;

    public Fibonacci(String shortName, String longName) {
        super(shortName, longName);

        IndicatorParameter p = new IndicatorParameter();

        // Levels are stored as percents, so 23.6 means 23.6% and createDataset divides it by 100.
        // These names are the keys that createDataset and updateDataset look up, so renaming one
        // here needs the same change there.
        p = new IndicatorParameter();
        p.setName("1st Line");
        p.setParameterType(IndicatorParameterType.DOUBLE);
        p.setValue(23.6);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("2nd Line");
        p.setParameterType(IndicatorParameterType.DOUBLE);
        p.setValue(38.2);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("3rd Line");
        p.setParameterType(IndicatorParameterType.DOUBLE);
        p.setValue(50.0);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("4th Line");
        p.setParameterType(IndicatorParameterType.DOUBLE);
        p.setValue(61.8);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("5th Line");
        p.setParameterType(IndicatorParameterType.DOUBLE);
        p.setValue(78.6);
        addPrameter(p);

        // These names are the lookup keys used in configure. "0% Line Color" and "100% Line Color"
        // style slots 5 and 6; the numbered ones style slots 0 to 4.
        p = new IndicatorParameter();
        p.setName("0% Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.lightGray);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("1st Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("2nd Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("3rd Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.lightGray);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("4th Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("5th Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.colorRed);
        addPrameter(p);
        p = new IndicatorParameter();
        p.setName("100% Line Color");
        p.setParameterType(IndicatorParameterType.COLOR);
        p.setValue(ComponentFactory.lightGray);
        addPrameter(p);

        // A 1-pixel stroke that draws 1 unit and skips 5, with round caps, so it looks dotted.
        // configure puts it on every annotation.
        dashedStroke1 = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.5f, new float[] { 1.0f, 5.0f }, 0.0f);

        // The header strip returned by getButton: a remove button, a configure button captioned
        // with the short name, then a vertical separator.
        buttonPanel = ComponentFactory.getWebPanel();
        buttonPanel.setLayout(new HorizontalFlowLayout());
        ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
        WebButton removeButton = new WebButton();
        removeButton.setStyleId(DefaultStyles.header_panelbutton);
        removeButton.setIcon(infoIcon);

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removal is only requested, by posting to the message dispatcher with this
                // drawing's inherited key; nothing is torn down here.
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

        buttonPanel.add(removeButton, configureButton, new JSeparator(SwingConstants.VERTICAL));
    }

    /**
     * Builds a fresh popover on every click, after closing any previous one. The popOver field
     * always points at the latest one, which the Update and Cancel handlers dispose.
     */
    private void showConfigPopOver() {
        if (popOver != null) {
            popOver.dispose();
        }
        popOver = new WebPopOver(configureButton);
        WebPanel pp = createConfigPanel();
        popOver.add(pp);
        // Closing on focus loss is off, so the popover stays open while focus moves into its
        // spinners and color choosers. It closes through Update, Cancel or the next configure
        // click.
        popOver.setCloseOnFocusLoss(false);
        popOver.setPadding(1);
        popOver.setWindowOpaque(true);
        popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
        popOver.getRootPane().setOpaque(true);
        popOver.show(configureButton, PopOverDirection.down);
    }

    /**
     * Builds the popover content: a 20-pixel margin on every side around a header titled
     * "Indicators", the parameter grid in the centre, and a right-aligned Cancel/Update row at the
     * bottom.
     */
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

        main.add(createIndicatorSettingsPanel(), BorderLayout.CENTER);
        // This call must follow createIndicatorSettingsPanel, which assigns the settingsPanel
        // field being filled here. Reversed, it would fill the previous popover's panel, or fail
        // on a null field the first time the popover opens.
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

        // showConfigPopOver assigns popOver before calling this method, so both handlers dispose
        // the popover that holds this panel. Update posts MSG_CHART_UPDATE_DRAWING with the key
        // and then closes; Cancel only closes.
        update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_DRAWING, key);
                popOver.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popOver.dispose();
            }
        });

        p.add(main, BorderLayout.CENTER);
        return p;
    }

    /**
     * Creates a fresh settingsPanel for each popover. The 350-pixel strut sets its width until
     * updateIndicatorSettinsPanel clears it.
     */
    private WebPanel createIndicatorSettingsPanel() {
        settingsPanel = ComponentFactory.getWebPanel();
        settingsPanel.setLayout(new VerticalFlowLayout());
        settingsPanel.add(Box.createHorizontalStrut(350));
        return settingsPanel;
    }

    /**
     * Lays out one grid row per parameter, with the label in column 0 and a type-matched editor in
     * column 1. A type other than INTEGER, DOUBLE or COLOR gets a label and an empty editor cell.
     * With only the twelve parameters the constructor adds, rows 0 to 11 hold them and row 12
     * holds a 250-pixel strut spanning both columns.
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
            }
            c.gridy++;
        }

        c.gridx = 0;
        c.gridwidth = 2;
        p.add(Box.createHorizontalStrut(250), c);

        // removeAll drops the earlier strut and any old grid, so repeated calls do not stack rows.
        // revalidate and repaint make Swing lay out and redraw the replaced children.
        settingsPanel.removeAll();
        settingsPanel.add(p, Box.createVerticalStrut(20));
        settingsPanel.revalidate();
        settingsPanel.repaint();
    }

    /**
     * Rebuilds the list with new annotation objects, so entries fetched earlier through
     * getAxisAnnotations are no longer in it. When zerroLevel is below oneHundredLevel the offsets
     * are added, otherwise they are subtracted, so each percent moves from the 0% price toward the
     * 100% price. Example: with 0% at 100 and 100% at 200, the range is 100; a "1st Line" of 23.6
     * gives l1 = 0.236 and a line at 123.6. With 0% at 200 and 100% at 100, the same line lands at
     * 176.4.
     */
    @Override
    public void createDataset() {
        axisAnnotations.clear();

        // Equal levels fall into the else branch with a range of 0, so all seven lines sit on the
        // same price. A percent above 100 places its line beyond the 100% price.
        double range = Math.abs(zerroLevel - oneHundredLevel);
        if (zerroLevel < oneHundredLevel) {
            XYRangeValueAnnotation x = new XYRangeValueAnnotation();
            l1 = getParameters().get("1st Line").getDoubleValue() / 100;
            x.setValue(zerroLevel + (range * l1));
            // The label is the price formatted by Util.toCourency, two spaces, then the percent
            // formatted by Util.fDouble followed by "%".
            x.setLabel(Util.toCourency(zerroLevel + (range * l1)) + "  " + Util.fDouble(l1 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l2 = getParameters().get("2nd Line").getDoubleValue() / 100;
            x.setValue(zerroLevel + (range * l2));
            x.setLabel(Util.toCourency(zerroLevel + (range * l2)) + "  " + Util.fDouble(l2 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l3 = getParameters().get("3rd Line").getDoubleValue() / 100;
            x.setValue(zerroLevel + (range * l3));
            x.setLabel(Util.toCourency(zerroLevel + (range * l3)) + "  " + Util.fDouble(l3 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l4 = getParameters().get("4th Line").getDoubleValue() / 100;
            x.setValue(zerroLevel + (range * l4));
            x.setLabel(Util.toCourency(zerroLevel + (range * l4)) + "  " + Util.fDouble(l4 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l5 = getParameters().get("5th Line").getDoubleValue() / 100;
            x.setValue(zerroLevel + (range * l5));
            x.setLabel(Util.toCourency(zerroLevel + (range * l5)) + "  " + Util.fDouble(l5 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            // The 0% and 100% lines are added last, landing at indexes 5 and 6 after the five
            // inner lines.
            x.setValue(zerroLevel);
            x.setLabel(Util.toCourency(zerroLevel) + "  " + Util.fDouble(0.0) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            x.setValue(oneHundredLevel);
            x.setLabel(Util.toCourency(oneHundredLevel) + "  " + Util.fDouble(100.0) + "%");
            axisAnnotations.add(x);
        } else {
            XYRangeValueAnnotation x = new XYRangeValueAnnotation();
            l1 = getParameters().get("1st Line").getDoubleValue() / 100;
            x.setValue(zerroLevel - (range * l1));
            x.setLabel(Util.toCourency(zerroLevel - (range * l1)) + "  " + Util.fDouble(l1 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l2 = getParameters().get("2nd Line").getDoubleValue() / 100;
            x.setValue(zerroLevel - (range * l2));
            x.setLabel(Util.toCourency(zerroLevel - (range * l2)) + "  " + Util.fDouble(l2 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l3 = getParameters().get("3rd Line").getDoubleValue() / 100;
            x.setValue(zerroLevel - (range * l3));
            x.setLabel(Util.toCourency(zerroLevel - (range * l3)) + "  " + Util.fDouble(l3 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l4 = getParameters().get("4th Line").getDoubleValue() / 100;
            x.setValue(zerroLevel - (range * l4));
            x.setLabel(Util.toCourency(zerroLevel - (range * l4)) + "  " + Util.fDouble(l4 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            l5 = getParameters().get("5th Line").getDoubleValue() / 100;
            x.setValue(zerroLevel - (range * l5));
            x.setLabel(Util.toCourency(zerroLevel - (range * l5)) + "  " + Util.fDouble(l5 * 100) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            x.setValue(zerroLevel);
            x.setLabel(Util.toCourency(zerroLevel) + "  " + Util.fDouble(0.0) + "%");
            axisAnnotations.add(x);
            x = new XYRangeValueAnnotation();
            x.setValue(oneHundredLevel);
            x.setLabel(Util.toCourency(oneHundredLevel) + "  " + Util.fDouble(100.0) + "%");
            axisAnnotations.add(x);
        }
    }

    /**
     * Uses the same formulas as createDataset but writes into the existing seven annotations, so
     * the objects stay the same. An ArrayList throws IndexOutOfBoundsException if fewer than seven
     * entries exist, which is the case before createDataset has run.
     */
    @Override
    public void updateDataset() {
        double range = Math.abs(zerroLevel - oneHundredLevel);
        if (zerroLevel < oneHundredLevel) {
            l1 = getParameters().get("1st Line").getDoubleValue() / 100;
            axisAnnotations.get(0).setValue(zerroLevel + (range * l1));
            axisAnnotations.get(0).setLabel(Util.toCourency(zerroLevel + (range * l1)) + "  " + Util.fDouble(l1 * 100) + "%");
            l2 = getParameters().get("2nd Line").getDoubleValue() / 100;
            axisAnnotations.get(1).setValue(zerroLevel + (range * l2));
            axisAnnotations.get(1).setLabel(Util.toCourency(zerroLevel + (range * l2)) + "  " + Util.fDouble(l2 * 100) + "%");
            l3 = getParameters().get("3rd Line").getDoubleValue() / 100;
            axisAnnotations.get(2).setValue(zerroLevel + (range * l3));
            axisAnnotations.get(2).setLabel(Util.toCourency(zerroLevel + (range * l3)) + "  " + Util.fDouble(l3 * 100) + "%");
            l4 = getParameters().get("4th Line").getDoubleValue() / 100;
            axisAnnotations.get(3).setValue(zerroLevel + (range * l4));
            axisAnnotations.get(3).setLabel(Util.toCourency(zerroLevel + (range * l4)) + "  " + Util.fDouble(l4 * 100) + "%");
            l5 = getParameters().get("5th Line").getDoubleValue() / 100;
            axisAnnotations.get(4).setValue(zerroLevel + (range * l5));
            axisAnnotations.get(4).setLabel(Util.toCourency(zerroLevel + (range * l5)) + "  " + Util.fDouble(l5 * 100) + "%");
            axisAnnotations.get(5).setValue(zerroLevel);
            axisAnnotations.get(5).setLabel(Util.toCourency(zerroLevel) + "  " + Util.fDouble(0.0) + "%");
            axisAnnotations.get(6).setValue(oneHundredLevel);
            axisAnnotations.get(6).setLabel(Util.toCourency(oneHundredLevel) + "  " + Util.fDouble(100.0) + "%");
        } else {
            l1 = getParameters().get("1st Line").getDoubleValue() / 100;
            axisAnnotations.get(0).setValue(zerroLevel - (range * l1));
            axisAnnotations.get(0).setLabel(Util.toCourency(zerroLevel - (range * l1)) + "  " + Util.fDouble(l1 * 100) + "%");
            l2 = getParameters().get("2nd Line").getDoubleValue() / 100;
            axisAnnotations.get(1).setValue(zerroLevel - (range * l2));
            axisAnnotations.get(1).setLabel(Util.toCourency(zerroLevel - (range * l2)) + "  " + Util.fDouble(l2 * 100) + "%");
            l3 = getParameters().get("3rd Line").getDoubleValue() / 100;
            axisAnnotations.get(2).setValue(zerroLevel - (range * l3));
            axisAnnotations.get(2).setLabel(Util.toCourency(zerroLevel - (range * l3)) + "  " + Util.fDouble(l3 * 100) + "%");
            l4 = getParameters().get("4th Line").getDoubleValue() / 100;
            axisAnnotations.get(3).setValue(zerroLevel - (range * l4));
            axisAnnotations.get(3).setLabel(Util.toCourency(zerroLevel - (range * l4)) + "  " + Util.fDouble(l4 * 100) + "%");
            l5 = getParameters().get("5th Line").getDoubleValue() / 100;
            axisAnnotations.get(4).setValue(zerroLevel - (range * l5));
            axisAnnotations.get(4).setLabel(Util.toCourency(zerroLevel - (range * l5)) + "  " + Util.fDouble(l5 * 100) + "%");
            axisAnnotations.get(5).setValue(zerroLevel);
            axisAnnotations.get(5).setLabel(Util.toCourency(zerroLevel) + "  " + Util.fDouble(0.0) + "%");
            axisAnnotations.get(6).setValue(oneHundredLevel);
            axisAnnotations.get(6).setLabel(Util.toCourency(oneHundredLevel) + "  " + Util.fDouble(100.0) + "%");
        }

    }

    /**
     * Maps each color parameter onto its slot, for both line and label. Then every annotation gets
     * the dotted stroke, a top-right label anchor and a bottom-right text anchor. This needs the
     * seven entries that createDataset creates.
     */
    @Override
    public void configure() {

        axisAnnotations.get(0).setLabelPaint(getParameters().get("1st Line Color").getColorValue());
        axisAnnotations.get(0).setPaint(getParameters().get("1st Line Color").getColorValue());
        axisAnnotations.get(1).setLabelPaint(getParameters().get("2nd Line Color").getColorValue());
        axisAnnotations.get(1).setPaint(getParameters().get("2nd Line Color").getColorValue());
        axisAnnotations.get(2).setLabelPaint(getParameters().get("3rd Line Color").getColorValue());
        axisAnnotations.get(2).setPaint(getParameters().get("3rd Line Color").getColorValue());
        axisAnnotations.get(3).setLabelPaint(getParameters().get("4th Line Color").getColorValue());
        axisAnnotations.get(3).setPaint(getParameters().get("4th Line Color").getColorValue());
        axisAnnotations.get(4).setLabelPaint(getParameters().get("5th Line Color").getColorValue());
        axisAnnotations.get(4).setPaint(getParameters().get("5th Line Color").getColorValue());
        axisAnnotations.get(5).setLabelPaint(getParameters().get("0% Line Color").getColorValue());
        axisAnnotations.get(5).setPaint(getParameters().get("0% Line Color").getColorValue());
        axisAnnotations.get(6).setLabelPaint(getParameters().get("100% Line Color").getColorValue());
        axisAnnotations.get(6).setPaint(getParameters().get("100% Line Color").getColorValue());

        for (XYRangeValueAnnotation x : axisAnnotations) {
            x.setStroke(dashedStroke1);
            x.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
            x.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
        }
    }

    /**
     * Always returns null; the level lines exist only as entries in axisAnnotations.
     */
    @Override
    public Object getRenderer() {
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

    public double getZerroLevel() {
        return zerroLevel;
    }

    /**
     * Setting a level does not move any line. createDataset or updateDataset must run afterwards
     * to recompute the seven annotations.
     */
    public void setZerroLevel(double zerroLevel) {
        this.zerroLevel = zerroLevel;
    }

    public double getOneHundredLevel() {
        return oneHundredLevel;
    }

    /**
     * Like setZerroLevel, nothing is recomputed until createDataset or updateDataset runs.
     */
    public void setOneHundredLevel(double oneHandredLevel) {
        this.oneHundredLevel = oneHandredLevel;
    }

    @Override
    public ArrayList<XYRangeValueAnnotation> getAxisAnnotations() {
        return axisAnnotations;
    }
}
