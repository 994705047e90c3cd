/*
 * Base for moving-average chart overlays. The constructor builds a header panel whose remove
 * button posts MSG_CHART_REMOVE_AVG with this indicator's key and whose configure button opens a
 * pop-over of parameter editors, registers Period, Color and Line Size parameters, and adds an
 * empty series and a line renderer to the sub-plot. createDataset and updateDataset only collect
 * close prices; subclasses extend them to compute the average itself. configure() pushes colour,
 * width and period into the renderer and button label, and the pop-over's Update button posts
 * MSG_CHART_UPDATE_AVG.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.DataSetIds;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorAverage extends BaseIndicator implements IIndicator
{

	private static final long serialVersionUID = -1156616776338079910L;
	private XYSeriesCollection difCollection;
	private XYLineAndShapeRenderer lineRenderer;
	private XYDifferenceRenderer difR;
	/**
	 * Series shown on the chart under key; subclasses replace it whenever they rebuild the
	 * average.
	 */
	protected XYSeries avgSeries;
	/**
	 * Close prices of the bars whose isAxisFill is false, in bar order; rebuilt in full by
	 * createDataset and updateDataset.
	 */
	protected double[] closePriceArray;
	/**
	 * Random UUID string, used as the series key and sent with the remove message to identify this
	 * indicator.
	 */
	protected String key;
	private WebPanel buttonPanel;
	private WebButton configureButton;
	/**
	 * Pre-incremented from the shared IndicatorUtil.AVG_DATASET_START counter, so each new
	 * instance takes the next number.
	 */
	private int avgDatasetId;
	private WebPopOver popOver;

	/**
	 * Holder for the parameter editors; createIndicatorSettingsPanel creates it and
	 * updateIndicatorSettinsPanel refills it.
	 */
	private WebPanel settingsPanel;

	public IndicatorAverage(String name, String longName)
	{
		super(name, longName, 0);

		this.difCollection = new XYSeriesCollection();
		lineRenderer = new XYLineAndShapeRenderer();
		difR = new XYDifferenceRenderer(Color.CYAN, Color.CYAN, false);
		// The key is set before avgSeries is built because the series takes it as its key.
		setKey(UUID.randomUUID().toString());
		avgSeries = new XYSeries(key);
		avgDatasetId = ++IndicatorUtil.AVG_DATASET_START;
		buttonPanel = ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new HorizontalFlowLayout());
		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));

		WebButton removeButton = new WebButton();
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.setIcon(infoIcon);
		removeButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// This button does not touch the chart; the key in the message identifies which
				// average is meant.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_REMOVE_AVG, key);
			}
		});

		// The label starts as the name plus the default period 20; configure() later rewrites it
		// from the Period parameter.
		configureButton = new WebButton(name + " " + 20);
		configureButton.setStyleId(DefaultStyles.header_panelbutton);
		configureButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				showConfigPopOver();
			}
		});

		buttonPanel.add(new Component[]
		{ removeButton, configureButton, new JSeparator(SwingConstants.VERTICAL) });

		// Defaults are Period 20, Color red and Line Size 1.0, each boxed to the type its getter
		// later casts to; the names are the lookup keys configure() and the subclasses use in
		// parameters.
		IndicatorParameter p = new IndicatorParameter();
		p.setName("Period");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(20);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);

		p = new IndicatorParameter();
		p.setName("Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(1.0);
		addPrameter(p);

		// avgSeries goes into datasetX before the renderer is styled; series index 0 in the
		// renderer calls refers to the first series of that dataset.
		datasetX.addSeries(avgSeries);
		lineRenderer.setSeriesPaint(0, parameters.get("Color").getColorValue());
		lineRenderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Line Size").getDoubleValue()));
		lineRenderer.setSeriesLinesVisible(0, true);
		lineRenderer.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(lineRenderer);

	}

	private void showConfigPopOver()
	{
		// A new pop-over and panel are built on every click; editors are the same parameter
		// widgets, so unsaved edits still change the parameter values. Any previous pop-over is
		// closed first.
		if (popOver != null) {
			popOver.dispose();
		}
		popOver = new WebPopOver(configureButton);

		WebPanel pp = createConfigPanel();

		popOver.add(pp);
		popOver.setCloseOnFocusLoss(false);
		popOver.setPadding(1);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		popOver.show(configureButton, PopOverDirection.down);
	}

	/**
	 * Builds a two-column grid, one row per parameter: the name on the left and, for INTEGER,
	 * DOUBLE and COLOR types, its editor widget on the right. A Swing component has one parent, so
	 * adding the shared widgets here moves them out of any earlier pop-over.
	 */
	private void updateIndicatorSettinsPanel(BaseIndicator indicator)
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 10, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;

		for (IndicatorParameter param : indicator.getParametersArray())
		{
			c.gridx = 0;
			p.add(ComponentFactory.getSimpleLabel(param.getName()), c);
			c.gridx = 1;
			if (param.getParameterType() == IndicatorParameterType.INTEGER)
			{
				p.add(param.getIntSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.DOUBLE)
			{
				p.add(param.getDoubleSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.COLOR)
			{
				p.add(param.getColorChooser(), c);
			}
			c.gridy++;
		}

		// A 250-pixel strut spanning both columns below the last row sets a minimum width for the
		// grid.
		c.gridx = 0;
		c.gridwidth = 2;
		p.add(Box.createHorizontalStrut(250), c);

		// removeAll drops the 350-pixel strut and any earlier grid before the new grid goes in;
		// revalidate and repaint then lay the panel out again.
		settingsPanel.removeAll();
		settingsPanel.add(p);

		settingsPanel.revalidate();
		settingsPanel.repaint();
	}

	private WebPanel createConfigPanel()
	{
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

		header.add(ComponentFactory.getTHLabel(getLongName()));
		header.add(new JSeparator());
		header.add(Box.createVerticalStrut(10));

		main.add(header, BorderLayout.NORTH);

		// This has to run before updateIndicatorSettinsPanel below, which fills the settingsPanel
		// field created here.
		main.add(createIndicatorSettingsPanel(), BorderLayout.CENTER);

		updateIndicatorSettinsPanel(this);

		WebButton update = new WebButton("Update");
		update.setStyleId(DefaultStyles.acceptbutton);
		WebButton cancel = new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);
		WebPanel footer = ComponentFactory.getWebPanel();

		footer.setLayout(new VerticalFlowLayout(10, 10));
		footer.add(Box.createVerticalStrut(10), new JSeparator());

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p1.add(cancel, update);
		footer.add(p1);
		main.add(footer, BorderLayout.SOUTH);

		update.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// No payload is sent; the editors have already written their values into the
				// parameters, so nothing is copied here.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_UPDATE_AVG, null);
				popOver.dispose();
			}
		});

		cancel.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				popOver.dispose();
			}
		});

		p.add(main, BorderLayout.CENTER);
		return p;
	}

	private WebPanel createIndicatorSettingsPanel()
	{
		settingsPanel = ComponentFactory.getWebPanel();
		settingsPanel.setLayout(new VerticalFlowLayout());
		settingsPanel.add(Box.createHorizontalStrut(350));

		return settingsPanel;
	}

	@Override
	public long getSerialversionuid()
	{
		// Returns the same constant as serialVersionUID.
		return -1156616776338079910L;
	}

	@Override
	public void createDataset()
	{
		// Only bars whose isAxisFill is false are kept, so array indices count real bars: 10 bars
		// including 3 fill bars give a 7-element array.
		ArrayList<Double> close = new ArrayList<>();

		for (int g = 0; g < data.getData().size(); g++)
		{
			if (!data.getData().get(g).isAxisFill())
			{
				close.add(data.getData().get(g).getClose());
			}
		}

		closePriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++)
		{
			closePriceArray[i] = close.get(i);
		}
	}

	@Override
	public XYPlot getSubPlot()
	{
		return subPlot;
	}

	@Override
	public void configure()
	{
		// Line width is cast to float because BasicStroke takes a float; the button then shows
		// name and period, e.g. name "EMA" with Period 14 reads "EMA 14", in the series colour.
		lineRenderer.setSeriesPaint(0, parameters.get("Color").getColorValue());
		lineRenderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Line Size").getDoubleValue()));

		configureButton.setText(this.getName() + " " + parameters.get("Period").getIntValue());
		configureButton.setForeground(parameters.get("Color").getColorValue());
	}

	@Override
	public Object getRenderer()
	{
		return lineRenderer;
	}

	@Override
	public int getDatasetId()
	{
		return DataSetIds.BOLLINGER;
	}

	public XYDifferenceRenderer getDifRendere()
	{
		return difR;
	}

	public XYSeriesCollection getDifCollection()
	{
		return difCollection;
	}

	public void setDifCollection(XYSeriesCollection difCollection)
	{
		this.difCollection = difCollection;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public WebPanel getButtonPanel()
	{
		return buttonPanel;
	}

	@Override
	public void setButtonPanel(WebPanel buttonPanel)
	{
		this.buttonPanel = buttonPanel;
	}

	public int getAvgDatasetId()
	{
		return avgDatasetId;
	}

	public void setAvgDatasetId(int avgDatasetId)
	{
		this.avgDatasetId = avgDatasetId;
	}

	@Override
	public void updateDataset()
	{
		// Rebuilds closePriceArray in full, the same way as createDataset; subclasses then compute
		// only the newest average point from it.
		ArrayList<Double> close = new ArrayList<>();
		for (int g = 0; g < data.getData().size(); g++)
		{
			if (!data.getData().get(g).isAxisFill())
			{
				close.add(data.getData().get(g).getClose());
			}
		}
		closePriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++)
		{
			closePriceArray[i] = close.get(i);
		}

	}

}
