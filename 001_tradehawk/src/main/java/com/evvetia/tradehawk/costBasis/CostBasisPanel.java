/*
 * Shows the closed positions and their gains and losses for the current account as a sortable
 * table and a running P&L line chart, side by side. Data comes from CostBasisUtil.API into rec.
 * init builds the header, the table and the chart from that data, and it runs again on refresh
 * when no chart exists and on an account change. Criteria from the filter popover arrive through
 * onFilter. applyFilter then narrows the full list by underlying, option prefix and date range,
 * and stores the result in dataDateFiltered for the table and the CSV export. The chart is cut
 * further by the selected timeframe toggle. Open and close dates are strings, parsed everywhere
 * with one pattern after a trailing Z is rewritten to +0000.
 */
package com.evvetia.tradehawk.costBasis;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.ClosedPosition;
import com.evvetia.tradehawk.evvetiaApi.accountData.costBasis.OEvvetiaAccountCostBasis_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Implements ICostBasis so filter criteria arrive through onFilter, and IDispachMessages so
 * account changes arrive through onNewMessage.
 */
public class CostBasisPanel extends WebPanel implements ICostBasis, IDispachMessages{

	/**
	 * Cost basis record for the active account. Its getGainloss() can be null when there is no
	 * gain/loss data; getTable, createChart, applyFilter and the refresh button test for that.
	 */
	OEvvetiaAccountCostBasis_Rec rec;
	/**
	 * Table model for t. Every cell value is the row's whole ClosedPosition, since the renderer
	 * casts each value to that type.
	 */
	THModel m;
	THTable t;
	/**
	 * Plot of the running P&L chart. It stays null when createChart found no data, and the refresh
	 * button uses that null to decide to rebuild the whole panel.
	 */
	XYPlot plot;
	/**
	 * Set only by createDailyChart and createBarChart.
	 */
	CategoryPlot plotDaily;
	CategoryPlot plotSymbol;
	WebPanel chartPanel;
	WebScrollPane tablePanel;
	GroupPane chartTimeframeButtons;
	int lastFilter = 0;
	CostBasisFilter filter;
	
	/**
	 * "<ALL>" for underlying or option, and null for either date, each turn off that part of the
	 * filter.
	 */
	String underlying = "<ALL>";
	String option = "<ALL>";
	Date fromDate = null;
	Date toDate = null;
    WebButton removeFilterButton;
    
	/**
	 * Rows that passed the underlying, option and date-range filters, before the chart timeframe
	 * cut. exportData writes this list; it is null until a filter runs or exportData fills it, and
	 * it is reset to null on an account change.
	 */
	ArrayList<ClosedPosition> dataDateFiltered;
	
	/**
	 * rec is fetched before init because getTable and createChart read it. The filter is created
	 * after init; the filter button reads that field only when clicked.
	 */
	public CostBasisPanel() {
		rec = CostBasisUtil.API.getAccountCostBasis(Util.userSettings.brokerInfo.getAccount());
		
		init();
		filter = new CostBasisFilter(this);
		Util.messageDispacher.addListener(this);
	}
	
	private void init() {
		// removeAll lets init run again on refresh or account change without stacking a second
		// copy of the layout.
		removeAll();
		setLayout(new BorderLayout());
		WebPanel mid = new WebPanel(DefaultStyles.headerpanel, new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		WebPanel bot = new WebPanel(DefaultStyles.headerpanel, new FlowLayout(FlowLayout.LEFT, 10, 12));
		// bot holds the header controls and is added at BorderLayout.NORTH below.
		createTopPanel(bot);
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;

		// getTable also creates m and t, which applyFilter and the refresh button later refill.
		tablePanel = getTable();
		mid.add(tablePanel, c);

		chartPanel = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		createChartPanel(chartPanel);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 0;
		// The table weight is 1 and the chart weight is 0.3, so spare width splits about 77% to
		// the table (1/1.3) and 23% to the chart (0.3/1.3).
		c.weightx = 0.3;
		c.weighty = 1;
		mid.add(chartPanel, c);
		
		add(mid, BorderLayout.CENTER);
		add(bot, BorderLayout.NORTH);
		// revalidate and repaint are needed when init replaces the contents of a panel that is
		// already on screen.
		revalidate();
		repaint();
	}
	
	/**
	 * Puts the timeframe toggles above the chart and lets createChart fill the centre. When there
	 * is no data, the centre stays empty.
	 */
	public void createChartPanel(WebPanel chartPanel) {
		WebPanel mid = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		WebPanel top = new WebPanel(DefaultStyles.headerpanel, new FlowLayout());
        
		chartTimeframeButtons = createChartButtons();
        top.add(chartTimeframeButtons);
		
		chartPanel.add(top, BorderLayout.NORTH);
		chartPanel.add(mid, BorderLayout.CENTER);
		
		createChart(mid);
	}

	/**
	 * Builds the eight timeframe toggles. applyChartTimeFilter reads each model's action command
	 * back from the group's selected model, so these commands must match the strings it tests.
	 */
	public GroupPane createChartButtons() {
		final WebToggleButton group1 = new WebToggleButton(DefaultStyles.header_togglebutton, "1D");
        final WebToggleButton group2 = new WebToggleButton(DefaultStyles.header_togglebutton, "5D" );
        final WebToggleButton group3 = new WebToggleButton(DefaultStyles.header_togglebutton, "1M" );
        final WebToggleButton group4 = new WebToggleButton(DefaultStyles.header_togglebutton, "3M" );
        final WebToggleButton group5 = new WebToggleButton(DefaultStyles.header_togglebutton, "6M" );
        final WebToggleButton group6 = new WebToggleButton(DefaultStyles.header_togglebutton, "YTD");
        final WebToggleButton group7 = new WebToggleButton(DefaultStyles.header_togglebutton, "1Y" );
        final WebToggleButton group8 = new WebToggleButton(DefaultStyles.header_togglebutton, "ALL" );
        
        ActionListener actionListener = new ActionListener()
        {
            @Override
            public void actionPerformed ( ActionEvent actionEvent )
            {
            	// re-apply the current filter so the chart picks up the selected timeframe
            	CostBasisPanel.this.applyFilter(underlying, option, fromDate, toDate);
            }
        };
        
        group1.getModel().setActionCommand("1D");
        group2.getModel().setActionCommand("5D");
        group3.getModel().setActionCommand("1M");
        group4.getModel().setActionCommand("3M");
        group5.getModel().setActionCommand("6M");
        group6.getModel().setActionCommand("YTD");
        group7.getModel().setActionCommand("1Y");
        group8.getModel().setActionCommand("ALL");
        
        group1.getModel().addActionListener ( actionListener );
        group2.getModel().addActionListener ( actionListener );
        group3.getModel().addActionListener ( actionListener );
        group4.getModel().addActionListener ( actionListener );
        group5.getModel().addActionListener ( actionListener );
        group6.getModel().addActionListener ( actionListener );
        group7.getModel().addActionListener ( actionListener );
        group8.getModel().addActionListener(actionListener);
        
        // ALL starts selected, so the first chart shows the whole history.
        group8.setSelected(true);
		return new GroupPane(group1, group2, group3, group4, group5, group6, group7, group8);
	
	}


	public void createTopPanel(WebPanel top) {
		final WebToggleButton group1 = new WebToggleButton(DefaultStyles.header_togglebutton, "List");
        final WebToggleButton group2 = new WebToggleButton(DefaultStyles.header_togglebutton, "Chart");
        final WebToggleButton group3 = new WebToggleButton(DefaultStyles.header_togglebutton, "Both");
        group1.setFont(SystemSettings.fonts.get("Button_12"));
        group2.setFont(SystemSettings.fonts.get("Button_12"));
        group3.setFont(SystemSettings.fonts.get("Button_12"));
        // List, Chart and Both only switch the visibility of panels init already built. Both is
        // preselected to match that starting layout.
        group3.setSelected(true);
        
        group1.addActionListener ( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartPanel.setVisible(false);
				tablePanel.setVisible(true);
				// The timeframe toggles hide with the chart, because they only affect the chart.
				chartTimeframeButtons.setVisible(false);
			}
		});
        
        group2.addActionListener ( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartPanel.setVisible(true);
				tablePanel.setVisible(false);
				chartTimeframeButtons.setVisible(true);
			}
		});
        
        group3.addActionListener ( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartPanel.setVisible(true);
				tablePanel.setVisible(true);
				chartTimeframeButtons.setVisible(true);
			}
		});
        
        GroupPane pane = new GroupPane(group1, group2, group3);
        top.add(pane);
        
        WebPanel spacer = new WebPanel(DefaultStyles.headerpanel, new FlowLayout(FlowLayout.LEFT, 10, 12));
        spacer.setPreferredWidth(30);
        
        top.add(spacer);
        
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/filter.png"));
    	WebButton filterButton = new WebButton(DefaultStyles.header_panelbutton);
    	filterButton.setIcon(icon);
    	filterButton.setToolTip("Filter");
    	filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any earlier popover is closed first, so repeated clicks do not leave several
				// open. The popover gets every closed position, or an empty list when there is no
				// gain/loss data.
				filter.closeOldWindow();
				WebPopOver popOver = filter.getFilterPanel(CoreSwingUtils.getNonNullWindowAncestor ( filterButton ), rec.getGainloss() == null ? new ArrayList<ClosedPosition>() : rec.getGainloss().getClosedPosition()); 
		        popOver.show ( filterButton, PopOverDirection.down );
			}
		});
        
    	
        top.add(filterButton);
        icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/removeFilter.png"));
        removeFilterButton = new WebButton(DefaultStyles.header_panelbutton);
        removeFilterButton.setIcon(icon);
        removeFilterButton.setVisible(false);
        removeFilterButton.setToolTip("Remove Filter");
        removeFilterButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Resets all four criteria to their no-restriction values, which also redraws the
				// table and the chart.
				applyFilter("<ALL>", "<ALL>", null, null);
			    removeFilterButton.setVisible(false);
			    dataDateFiltered = (ArrayList<ClosedPosition>) rec.getGainloss().getClosedPosition();
				
			}
		});
        
        top.add(removeFilterButton);
        
        icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));
    	final WebButton dlButton = new WebButton(DefaultStyles.header_panelbutton);
    	dlButton.setIcon(icon);
    	dlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WebFileChooser fileChooser = new WebFileChooser();
		        
		        // Suggests costbasis.csv inside an export folder under the working directory.
		        fileChooser.setSelectedFile(new File("costbasis.csv"));
		        fileChooser.setCurrentDirectory(new File(
		        		System.getProperty("user.dir") + System.getProperty("file.separator") + "export"));
		        
		        int result = fileChooser.showSaveDialog(dlButton);
		        String message = "";
		        switch (result) 
		        {
		            case WebFileChooser.CANCEL_OPTION: return;
		            case WebFileChooser.APPROVE_OPTION:
		                // Only the first selected file is written. A failed export logs the
		                // exception and shows an error notification instead of the success
		                // message.
		                File[] selectedFiles = fileChooser.getSelectedFiles();
		                
		                // When the chooser returns no files, nothing is exported and no message is shown.
		                if (selectedFiles != null && selectedFiles.length > 0)
		                {
			                try {
								exportData(selectedFiles[0]);
							} catch (Exception e1) {
								Util.handleException(e1);
								message = "An error occured.  The data was not exported.";
								NotificationManager.showNotification ( null, message, NotificationIcon.error.getIcon() );
								return;
							}
		                }
		                else return;
		                message = "Cost basis data exported successfully.  " + selectedFiles[0];
		                NotificationManager.showNotification ( null, message);
		            break;
		            // Any result other than cancel or approve, such as a chooser error, is
		            // reported as a failed export.
		            default:
		            	message = "An error occured.  The data was not exported.";
		            	NotificationManager.showNotification ( null, message, NotificationIcon.error.getIcon() );
		            break;
		        }
				
				
			}
		});
		top.add(dlButton);
        
        icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/refresh.png"));
    	WebButton loadButton = new WebButton(DefaultStyles.header_panelbutton);
    	loadButton.setIcon(icon);
    	loadButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Refetches the account's record and shows every closed position in both table and
				// chart. It does not reapply the stored criteria or the timeframe.
				rec = CostBasisUtil.API.getAccountCostBasis(Util.userSettings.getBrokerInfo().getAccount());
				
				// No plot means the chart was never built for lack of data, so the whole panel is
				// rebuilt from the new record instead.
				if (plot == null) {
					init();
					return;
				}
				
				// When the new record has no gain/loss data, the table is emptied and the chart
				// dataset is cleared.
				if (rec.getGainloss() == null) {
					m.setData(new ArrayList<ClosedPosition>());
					plot.setDataset(null);
					return;
				}
				
				m.setData((ArrayList<ClosedPosition>) rec.getGainloss().getClosedPosition());
				
				XYDataset ds = plot.getDataset();
				ds = createDataset((ArrayList<ClosedPosition>)rec.getGainloss().getClosedPosition()); 
				plot.setDataset(ds);
			}
		});
    	
    	top.add(loadButton);
	}
	
	/**
	 * Cuts the chart rows to the selected timeframe, ending now. from starts at the current time
	 * and is moved back, for example by three months for 3M. A row stays when its close time lies
	 * between from and now, both ends included. ALL returns the same list object unfiltered, and a
	 * close date that fails to parse is logged and its row dropped.
	 */
	public ArrayList<ClosedPosition> applyChartTimeFilter(ArrayList<ClosedPosition> data) {
		String timeFrame = chartTimeframeButtons.getButtonGroup().getSelection().getActionCommand();
		ArrayList<ClosedPosition> tmp = new ArrayList<ClosedPosition>();
		
		if (timeFrame.equalsIgnoreCase("ALL")) {
			return data;
		}
		
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		if (timeFrame.equalsIgnoreCase("1D")) from.add(Calendar.DAY_OF_YEAR, -1);
		if (timeFrame.equalsIgnoreCase("5D")) from.add(Calendar.DAY_OF_YEAR, -5);
		if (timeFrame.equalsIgnoreCase("1M")) from.add(Calendar.MONTH, -1);
		if (timeFrame.equalsIgnoreCase("3M")) from.add(Calendar.MONTH, -3);
		if (timeFrame.equalsIgnoreCase("6M")) from.add(Calendar.MONTH, -6);
		if (timeFrame.equalsIgnoreCase("1Y")) from.add(Calendar.YEAR, -1);
		// YTD sets from to the first of January of the current year instead of subtracting a span.
		if (timeFrame.equalsIgnoreCase("YTD")) {
			from.set(Calendar.YEAR, to.get(Calendar.YEAR));
			from.set(Calendar.MONTH, 0);
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		
		for (ClosedPosition p : data) {
			try {
				// A trailing Z is rewritten to +0000 because Z in this pattern reads a numeric
				// offset, not the letter.
				Date check = formatter.parse(p.getCloseDate().replaceAll("Z$", "+0000"));
				
				if (check.compareTo(from.getTime()) >= 0 && check.compareTo(to.getTime()) <= 0) {
					tmp.add(p);
				}
			} catch (ParseException e) {
				Util.handleException(e);
			}
		}
		
		return tmp;
	}
	
	/**
	 * Stores the criteria so a timeframe button can re-run the same filter later. With no
	 * gain/loss data it stops after storing them.
	 */
	public void applyFilter(String underlying , String option, Date fromDate, Date toDate) {
		this.underlying = underlying;
		this.option = option;
		this.fromDate = fromDate;
		this.toDate = toDate;
		if (rec.getGainloss() == null) return;
		// Works on a new list, so the clears below never touch the record's own list.
		ArrayList<ClosedPosition> data = new ArrayList<ClosedPosition>();
		
		for (ClosedPosition p : rec.getGainloss().getClosedPosition()) {
			data.add(p);
		}
		
		//apply senario 2 - Underlying
		if (!underlying.equalsIgnoreCase("<ALL>")) {
			data.clear();
			for (ClosedPosition p : rec.getGainloss().getClosedPosition()) {
				// The underlying must not run on into more letters, so "AA" does not keep "AAPL".
				if (p.getSymbol().startsWith(underlying) && (p.getSymbol().length() == underlying.length() || !Character.isLetter(p.getSymbol().charAt(underlying.length())))) data.add(p);
			}
		}
		
		//apply senario 3 - Option
		if (!option.equalsIgnoreCase("<ALL>")) {
			data.clear();
			for (ClosedPosition p : rec.getGainloss().getClosedPosition()) {
				// Keeps positions whose symbol begins with the chosen option text. The match is
				// case-sensitive.
				if (p.getSymbol().startsWith(option)) data.add(p);
			}
		}
		
		//apply senario 4 - Date Range
		dataDateFiltered = new ArrayList<ClosedPosition>();
		
		for (ClosedPosition p : data) {
			dataDateFiltered.add(p);
		}
		
		// The range applies only when both ends are set, and both ends are exclusive: a close
		// exactly at fromDate or toDate is dropped. A parse failure stops the loop and keeps the
		// rows collected before it.
		if (fromDate != null && toDate != null) {
			try {
				dataDateFiltered.clear();
				Date d1 = fromDate;
				Date d2 = toDate;
				
			    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			    
				for (ClosedPosition p : data) {
					if (d1.before(formatter.parse(p.getCloseDate().replaceAll("Z$", "+0000"))) &&
							d2.after(formatter.parse(p.getCloseDate().replaceAll("Z$", "+0000")))) {
						dataDateFiltered.add(p);
					}
				}
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
		
		// The table shows the date-filtered rows. Only the chart is cut further by the timeframe
		// toggles, so the table and the chart can show different rows.
		m.setData(dataDateFiltered);
		
		XYDataset ds = plot.getDataset();
		ds = createDataset(applyChartTimeFilter(dataDateFiltered));
		plot.setDataset(ds);
		plot.getChart().fireChartChanged();
	}
	
	/**
	 * Builds the P&L time-series chart from every closed position. Its plot is kept in the plot
	 * field, which applyFilter and the refresh button later feed with new datasets.
	 */
	public void createChart(WebPanel panel) {
        // With no gain/loss data no chart is built and plot stays null; refresh then rebuilds the
        // panel and applyFilter stops early.
        if (rec.getGainloss() == null) return;
        
		JFreeChart lineChart = ChartFactory.createTimeSeriesChart("P&L","Date", "Dollars",createDataset((ArrayList<ClosedPosition>)rec.getGainloss().getClosedPosition()), false, true, false);
		
		// points are green at or above zero, red below
		XYLineAndShapeRenderer r = new XYLineAndShapeRenderer(){
			// The colour follows the sign of the plotted value, which is the running total. A
			// losing trade still draws green while the total stays at or above zero.
			public Paint getItemPaint(int series, int item) {
				XYDataset dataset = this.getPlot().getDataset();
			
				double value = dataset.getYValue(series, item);
			
				if (value >= 0) {
					return Color.green;
				}
				else {
					return Color.red;
				}
			}
		};
		
		// Series 0 is the only series createDataset produces.
		r.setSeriesStroke ( 0, new BasicStroke ( 4f ) );
		r.setSeriesShapesVisible(0, true);
		
        plot = lineChart.getXYPlot();
        plot.setDomainGridlinesVisible ( false );
        plot.setRangeGridlinesVisible ( false );
        plot.setRenderer ( r );
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setOutlinePaint(null);
        // A marker line at zero separates an overall profit from an overall loss.
        plot.addRangeMarker(new ValueMarker(0));
        
        plot.getDomainAxis().setLabelPaint(Color.LIGHT_GRAY);
        plot.getDomainAxis().setTickLabelPaint(Color.LIGHT_GRAY);
        plot.getRangeAxis().setLabelPaint(Color.LIGHT_GRAY);
        plot.getRangeAxis().setTickLabelPaint(Color.LIGHT_GRAY);
        // Both crosshairs snap to the nearest data point and use the accent colour set below.
        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairLockedOnData(true);
        plot.setDomainCrosshairPaint(new Color(224, 154, 30));
        plot.setRangeCrosshairPaint(new Color(224, 154, 30));
        lineChart.setTitle("P&L Over Time");
        lineChart.getTitle().setPaint(Color.LIGHT_GRAY);
		
        ChartPanel chartPanel = new ChartPanel(lineChart);
        
        lineChart.setBackgroundPaint(ComponentFactory.colorBackGround);
        panel.add(chartPanel);
	}
	
	/**
	 * Bar chart of gain/loss summed per close day from createDailyCategoryDataset. Its plot is
	 * kept in plotDaily.
	 */
	public void createDailyChart(WebPanel panel) {
		JFreeChart lineChart = ChartFactory.createBarChart("P&L","Date", "Dollars",createDailyCategoryDataset((ArrayList<ClosedPosition>)rec.getGainloss().getClosedPosition()), PlotOrientation.VERTICAL, false, true, false);
		
		XYSplineRenderer r = new XYSplineRenderer();
		r.setSeriesStroke ( 0, new BasicStroke ( 2.0f ) );
		r.setSeriesPaint(0, Color.blue);
		
        plotDaily = lineChart.getCategoryPlot();
        ChartPanel chartPanel = new ChartPanel(lineChart);
        chartPanel.setPreferredSize(null);
        panel.add(chartPanel);
	}
	
	/**
	 * Bar chart of gain/loss summed per root symbol from createCategoryDataset. Its plot is kept
	 * in plotSymbol.
	 */
	public void createBarChart(WebPanel panel) {
		JFreeChart lineChart = ChartFactory.createBarChart("P&L","Date", "Dollars",createCategoryDataset((ArrayList<ClosedPosition>)rec.getGainloss().getClosedPosition()), PlotOrientation.VERTICAL, false, true, false);
		
		XYSplineRenderer r = new XYSplineRenderer();
		r.setSeriesStroke ( 0, new BasicStroke ( 2.0f ) );
		r.setSeriesPaint(0, Color.blue);
		
        plotSymbol = lineChart.getCategoryPlot();
        ChartPanel chartPanel = new ChartPanel(lineChart);
        chartPanel.setPreferredSize(null);
        panel.add(chartPanel);
	}
	
	/**
	 * Totals gain/loss per root symbol. toOurSymbol pads option symbols so getStockSymbol can cut
	 * the first six characters. For example, an XYZ stock position of +100 and an XYZ option of
	 * -30 give one XYZ bar of 70. The TreeMap orders the bars by symbol text.
	 */
	public CategoryDataset createCategoryDataset(ArrayList<ClosedPosition> data) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		TreeMap<String, Double> map = new TreeMap<String, Double>();
		
		for (int i = data.size()-1; i >= 0; i--) {
			ClosedPosition p = data.get(i);
			String symbol = getStockSymbol(toOurSymbol(p.getSymbol()));
			if (map.containsKey(symbol)) {
				double x = map.get(symbol);
				x += p.getGainLoss();
				map.put(symbol, x);
			}
			else {
				map.put(symbol, p.getGainLoss());
			}
		}
		
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			// All values share the empty row key, so the chart has one series with one category
			// per symbol.
			dataset.addValue(entry.getValue(), "",  entry.getKey());
		}
		
		
		return dataset;
	}
	
	/**
	 * Totals gain/loss per close day, keyed by the formatted day text, so trades closed at
	 * different times on one day share a bar. Any exception, such as a date that fails to parse,
	 * is logged and the method returns null instead of a dataset.
	 */
	public CategoryDataset createDailyCategoryDataset(ArrayList<ClosedPosition> data) {
		try {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		TreeMap<String, Double> map = new TreeMap<String, Double>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");
		
		for (int i = data.size()-1; i >= 0; i--) {
			ClosedPosition p = data.get(i);
			String date = f.format(formatter.parse(p.getCloseDate().replaceAll("Z$", "+0000")));
			if (map.containsKey(date)) {
				double x = map.get(date);
				x += p.getGainLoss();
				map.put(date, x);
			}
			else {
				map.put(date, p.getGainLoss());
			}
		}
		
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			dataset.addValue(entry.getValue(), "",  entry.getKey());
		}
		
		
		
		return dataset;
		} catch (Exception e) {
			Util.handleException(e);
		}
		
		return null;
	}
	
	// pads the root symbol with spaces to six characters when the symbol is an option contract
	public synchronized String toOurSymbol(String s) {
		// i counts the characters written so far, starting at 1. Once it passes 6, no more padding
		// can happen.
		String tmp = "";
		int i = 1;
		
		for (char c : s.toCharArray()) {
			boolean skip = false;
			if (Character.isDigit(c) && i <= 6) {
				String tst = s.substring(i-1);
				if (tst.length() > 15) {
					tmp += c;
					i++;
					skip = true;
				}
				
				// Pads with spaces until six characters are written. For XYZ123456C00050000, the
				// first digit comes at i = 4 with 15 characters left, so three spaces are added
				// and the result is XYZ   123456C00050000. A symbol with no digit, such as XYZ, is
				// returned unchanged.
				for ( ; i <= 6; i++) {
					tmp += " ";
				}
			}

			if (skip == false) {
				tmp += c;
				i++;
			}
			
			skip = false;
		}
		
		return tmp;
	}
	
	/**
	 * A symbol of at most six characters after trimming is returned trimmed. A longer one is taken
	 * to start with a six-character padded root, which is cut and trimmed, so XYZ
	 * 123456C00050000 gives XYZ. BRKB is the one root rewritten, to BRK/B.
	 */
	public String getStockSymbol(String symbol) {
			
		if (symbol.trim().length() <= 6) return symbol.trim();
		
		String tmp = symbol.substring(0, 6).trim();
		if (tmp.equalsIgnoreCase("BRKB"))
			tmp = "BRK/B";
		
		return tmp;
	}
	/**
	 * Builds one time series of the running P&L total for the line chart, with at most one point
	 * per minute.
	 */
	public XYDataset createDataset(ArrayList<ClosedPosition> data) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
        TimeSeries series1 = new TimeSeries("Data");
		
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        
		// The total is a double, so fractional gains and losses are kept; 10.75 and 2.50 sum
		// to 13.25.
		double pnl = 0;

		// Walks the list from its last element to its first, so each point's total covers that row
		// and every row after it in the list. For values +5, -2, +10 in list order, the points
		// read 10, 8, then 13. Two closes in the same minute leave one point carrying the later
		// total, through addOrUpdate. A row whose date fails to parse still counts toward later
		// totals but adds no point.
		for (int i = data.size()-1; i >= 0; i--) {
			try {
				ClosedPosition p = data.get(i);
				pnl += p.getGainLoss();
				series1.addOrUpdate(new Minute(formatter.parse(p.getCloseDate().replaceAll("Z$", "+0000"))), pnl);
			} catch (ParseException e) {
				Util.handleException(e);
			}
		}
    
    dataset.addSeries(series1);
      
		return dataset;
	}
	
	/**
	 * Builds the eight-column table and fills it from rec when data exists. It installs a sorter
	 * whose comparators, by column index, match the renderer's cases.
	 */
	public WebScrollPane getTable() {
		WebScrollPane scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		ArrayList<THColumnInfo> columnInfo = new ArrayList<THColumnInfo>();
		
		THColumnInfo info = new THColumnInfo();
		info.setName("Symbol");
		info.setWidth(120);
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Size");
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Open");
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Close");
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Term");
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Cost");
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Proceeds");
		columnInfo.add(info);
		
		info = new THColumnInfo();
		info.setName("Gain/Loss");
		columnInfo.add(info);
		
		m = new THModel();
		m.setColumns(columnInfo);
		
		t = new THTable(m, new MyTableCellRenderer(), columnInfo);
		
		if (rec != null && rec.getGainloss() != null)
			m.setData((ArrayList<ClosedPosition>) rec.getGainloss().getClosedPosition());
		
		scrollPane.getViewport().setView(t);
		scrollPane.setPreferredWidth(1000);
		
		JPanel corner = new JPanel(new BorderLayout());
		corner.setOpaque(false);
		corner.setBackground(Color.red);
		corner.add(new JLabel(""), BorderLayout.CENTER);
		scrollPane.setCorner("UPPER_RIGHT_CORNER", corner);
		
		// Each comparator receives whole ClosedPosition values, because each cell holds one.
		// Indexes 0 to 7 follow the order the columns were added above.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>( m);
		sorter.setComparator(0, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				return o1.getSymbol().compareTo(o2.getSymbol());
			}
		}); 
		
		sorter.setComparator(1, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				return Double.compare(o1.getQuantity(), o2.getQuantity());
			}
		});
		
		sorter.setComparator(2, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				// Open dates that fail to parse are logged and treated as equal, so the sort still
				// completes.
				try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				
				Date d1 = formatter.parse(o1.getOpenDate().replaceAll("Z$", "+0000"));
				Date d2 = formatter.parse(o2.getOpenDate().replaceAll("Z$", "+0000"));
				return d1.compareTo(d2);
				} catch (Exception e) {
					Util.handleException(e);
					return 0;
				}
			}
		});
		
		sorter.setComparator(3, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				// Same rule as the open-date comparator, applied to close dates.
				try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				
				Date d1 = formatter.parse(o1.getCloseDate().replaceAll("Z$", "+0000"));
				Date d2 = formatter.parse(o2.getCloseDate().replaceAll("Z$", "+0000"));
				return d1.compareTo(d2);
				} catch (Exception e) {
					Util.handleException(e);
					return 0;
				}
			}
		});
		
		sorter.setComparator(4, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				return Long.compare(o1.getTerm(), o2.getTerm());
			}
		});
		
		sorter.setComparator(5, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				return Double.compare(o1.getCost(), o2.getCost());
			}
		});
		
		sorter.setComparator(6, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				return Double.compare(o1.getProceeds(), o2.getProceeds());
			}
		});
		
		sorter.setComparator(7, new Comparator<ClosedPosition>() {
			public int compare(ClosedPosition o1, ClosedPosition o2) {
				return Double.compare(o1.getGainLoss(), o2.getGainLoss());
			}
		});
		
		t.setSorter(sorter);
		
    	return scrollPane;
	}


	/**
	 * One label is reused for every cell. The style is reset at the start of each call because
	 * column 7 switches it to the positive or negative style.
	 */
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");
		public Component getTableCellRendererComponent(JTable table,
				Object value, 
				boolean isSelected, 
				boolean hasFocus, 
				int rowIndex, 
				int vColIndex) {
			
			setStyleId(DefaultStyles.tabledata.at ( table ));
			
			// Maps the view column to the model column, so the right field shows after the user
			// drags columns around.
			int ndx = table.convertColumnIndexToModel(vColIndex);
			
			ClosedPosition data = (ClosedPosition) value;
			
			
			switch (ndx) {
			case 0:
				setText(Util.getContractName(data.getSymbol()));
				break;
			case 1:
				setText(Util.fDouble(data.getQuantity()));
				break;
			case 2:
				try {
					setText(f.format(formatter.parse(data.getOpenDate().replaceAll("Z$", "+0000"))));
				} catch (ParseException e) {
					Util.handleException(e);
				}
				break;
			case 3:
				try {
					setText(f.format(formatter.parse(data.getCloseDate().replaceAll("Z$", "+0000"))));
				} catch (ParseException e) {
					Util.handleException(e);
				}
				break;
			case 4:
				setText(Util.fLong(data.getTerm()) + " Days");
				break;
			case 5:
				setText("$" + Util.ffDouble(data.getCost()));
				break;
			case 6:
				setText("$" + Util.ffDouble(data.getProceeds()));
				break;
			case 7:
				// A zero gain takes the positive style. The text is the currency amount followed
				// by the percentage in brackets.
				if (data.getGainLoss() >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
					setText("" + Util.toCourency(data.getGainLoss()) +" ("+Util.ffDouble(data.getGainLossPercent()) + "%)");
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
					setText("" + Util.toCourency(data.getGainLoss()) +" ("+Util.ffDouble(data.getGainLossPercent()) + "%)");
				}
				break;
			}
		
		return this;
		}
		/**
		 * These empty overrides skip layout and property-change work, the usual renderer shortcut,
		 * since the label is only stamped while painting.
		 */
		public void validate() {
	    }
		public void revalidate() {}
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {} 

		public ComponentUI getUI_2() {
			return super.getUI();
		}
	}
	
	/**
	 * Writes dataDateFiltered as CSV, with dates cut to yyyy-MM-dd and the display contract name
	 * beside the raw symbol. A date that fails to parse throws out of the method, and the export
	 * button then reports a failure.
	 */
	public void exportData(File file) throws Exception {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		
		FileWriter fileWriter = new FileWriter(file);
		// Ten header names, in the same order as the ten values written for each row.
		fileWriter.write("CloseDate,OpenDate,Symbol,Raw,Cost,GainLoss,GainLossPercent,Proceeds,Quantity,Term()\n");
		
		//no filter applied yet, so export every closed position
		if (dataDateFiltered == null) {
		    // The filled list stays in the field, so later exports reuse it until a filter runs.
		    dataDateFiltered = new ArrayList<ClosedPosition>();
		    for (ClosedPosition p : rec.getGainloss().getClosedPosition()) {
		    	dataDateFiltered.add(p);
		    }
		}
		
		for (ClosedPosition p : dataDateFiltered) {
			fileWriter.write(f.format(formatter.parse(p.getCloseDate().replaceAll("Z$", "+0000"))) + "," +
			f.format(formatter.parse(p.getOpenDate().replaceAll("Z$", "+0000")))+","+
			Util.getContractName(p.getSymbol())+","+
			p.getSymbol()+","+
			p.getCost()+","+
			p.getGainLoss()+","+
			p.getGainLossPercent()+","+
			p.getProceeds()+","+
			p.getQuantity()+","+
			p.getTerm() + "\n");
		}
		
		fileWriter.flush();
		fileWriter.close();
	}
	
	/**
	 * Runs the new criteria and shows the remove-filter button, which hides itself again when
	 * pressed.
	 */
	@Override
	public void onFilter(String underlying, String option, Date fromDate, Date toDate) {
		applyFilter(underlying, option, fromDate, toDate);
		
		removeFilterButton.setVisible(true);
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		// Only account changes are handled; other message types are ignored.
		if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT) {
			rec = CostBasisUtil.API.getAccountCostBasis(Util.userSettings.getBrokerInfo().getAccount());
			// Fetching runs on the dispatcher's thread; only the rebuild is moved to the event
			// dispatch thread. The filter criteria and cached filtered list are reset there.
			CoreSwingUtils.invokeOnEventDispatchThread ( () -> {
				underlying = "<ALL>";
				option = "<ALL>";
				fromDate = null;
				toDate = null;
				dataDateFiltered = null;
				init();
			});
		}
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
