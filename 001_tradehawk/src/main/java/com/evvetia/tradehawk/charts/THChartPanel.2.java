package com.evvetia.tradehawk.charts;
import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.components.trademarkers.OrderMarker;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.indicators.panel.IndicatorSelectionPanel;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Chart panel with a header row (symbol entry, interval, chart type, drawing, indicators,
 * averages, screen grab), a second row, and a candle data line above the chart in webChartPanel.
 */
public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages
{

	private ChartSettings chartSettings;
	private WebLabel symbolLabel;
	private String equitySymbol = "SPY";
	private String optionSymbol = "";
	private THChart webChartPanel;
	private WebLabel headerSymbol =ComponentFactory.getValueLabel("HQWK");
	private WebLabel headerDescription = ComponentFactory.getSimpleLabel("TradeHawk");
	private WebButton chartInterval = new WebButton("Minute");
	private WebButton chartTypeButton = new WebButton("Candle");
	private WebButton chartDrawing = new WebButton("Drawing");
	private WebButton chartIndicators = new WebButton("Indicators");
	private WebButton chartAverages = new WebButton("Averages");
	private WebButton chartScreeenGrab = new WebButton("Screen Grab");	
	private WebButton removeOptionButton;	
	
	/**
	 * Starts at 1, the same value the remove-option handler restores along with setRenderer(1) and
	 * ChartTypes.CANDLE, so these three stay in step.
	 */
	private int candleType = 1;
	private int minutes =  1;
	private int days = 365;

	/**
	 * The symbol entry and the remove-option button both set this back to EQUITY before the chart
	 * is reloaded or redrawn.
	 */
	private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
	private boolean overlayOptionsChart = false;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;

	private ChartTypes chartType = ChartTypes.CANDLE;
	private OrderCheckBox spreadMarker = null;
	
	private WebPanel secondRowPanel;
	
	private WebPanel candleDataPanel;
	private WebStyledLabel candleDataLabel;
	

	
	
	/**
	 * Builds the vertical drawing tool column. Each tool button only switches webChartPanel into a
	 * starting ChartMode; the chart handles the points that follow.
	 */
	private WebPanel createDrawingPanel()
	{
		WebPanel drawingPanel = ComponentFactory.getWebPanel();
		drawingPanel.setLayout(new VerticalFlowLayout());
		// Icons are looked up under the current theme folder. If a resource is absent, getResource
		// returns null and the ImageIcon(URL) constructor throws, so every theme must ship each of
		// these images.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Fibonacci-2.png"));
		WebButton fibonacciButton = new WebButton(icon);
		fibonacciButton.setToolTip("Fibonacci");
		fibonacciButton.setStyleId(DefaultStyles.header_panelbutton);
		fibonacciButton.setHorizontalAlignment(SwingConstants.CENTER);
		fibonacciButton.setHorizontalTextPosition(SwingConstants.CENTER);
		fibonacciButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		fibonacciButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.FIB_FIRST_POINT);				
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Channel-2.png"));
		WebButton channelButton = new WebButton(icon);
		channelButton.setToolTip("Channel");
		channelButton.setStyleId(DefaultStyles.header_panelbutton);
		channelButton.setHorizontalAlignment(SwingConstants.CENTER);
		channelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		channelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		channelButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.PRICE_CHANNEL_FIRST_POINT);
				
			}
		});
		
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Support-2.png"));
		WebButton supportButton = new WebButton(icon);
		supportButton.setToolTip("Support");
		supportButton.setStyleId(DefaultStyles.header_panelbutton);
		supportButton.setHorizontalAlignment(SwingConstants.CENTER);
		supportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		supportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		supportButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.SUPPORT_POINT);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Resistance-2.png"));
		WebButton resistanceButton = new WebButton(icon);
		resistanceButton.setToolTip("Resistance");
		resistanceButton.setStyleId(DefaultStyles.header_panelbutton);
		resistanceButton.setHorizontalAlignment(SwingConstants.CENTER);
		resistanceButton.setHorizontalTextPosition(SwingConstants.CENTER);
		resistanceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		resistanceButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.RESISTANCE_POINT);
			}
		});
		
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Notes-2.png"));
		WebButton notesButton = new WebButton(icon);
		notesButton.setToolTip("Notes");
		notesButton.setStyleId(DefaultStyles.header_panelbutton);
		notesButton.setHorizontalAlignment(SwingConstants.CENTER);
		notesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		notesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		notesButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.NOTES);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Line-2.png"));
		WebButton lineButton = new WebButton(icon);
		lineButton.setToolTip("Line");
		lineButton.setStyleId(DefaultStyles.header_panelbutton);
		lineButton.setHorizontalAlignment(SwingConstants.CENTER);
		lineButton.setHorizontalTextPosition(SwingConstants.CENTER);
		lineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		lineButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.LINE_NEW_POINT1);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel@1.png"));
		WebButton cancel = new WebButton(icon );
		cancel.setToolTip("Cancel");
		cancel.setStyleId(DefaultStyles.header_panelbutton);
		cancel.setHorizontalAlignment(SwingConstants.CENTER);
		cancel.setHorizontalTextPosition(SwingConstants.CENTER);
		cancel.setVerticalTextPosition(SwingConstants.BOTTOM);
		cancel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				// The drawing in progress is cancelled before the mode goes back to NORMAL, so no
				// half-placed points are left behind.
				THChartPanel.this.webChartPanel.cancelDrawing();
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.NORMAL);
				
			}
		});
		
		
		
		
		// Tools are separated by 5 pixel struts, with a separator between the drawing tools and
		// the cancel button.
		drawingPanel.add( fibonacciButton,Box.createVerticalStrut(5),
				channelButton ,
				Box.createVerticalStrut(5),
				 supportButton ,
				Box.createVerticalStrut(5),
				resistanceButton ,
				Box.createVerticalStrut(5),
				 notesButton ,
				Box.createVerticalStrut(5),
				lineButton ,
				Box.createVerticalStrut(5),
				 new JSeparator(),
				Box.createVerticalStrut(5), cancel );
		
		
		return drawingPanel;
	}
	
	/**
	 * Builds the header. As a side effect it assigns secondRowPanel and, through
	 * createCandleDataPanel, candleDataPanel and candleDataLabel, so it must run before anything
	 * uses those fields.
	 */
	private WebPanel createHeaderPanel()
	{
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		secondRowPanel = ComponentFactory.getWebPanel();
		secondRowPanel.setLayout(new HorizontalFlowLayout());
			
		WebPanel controlPanel = ComponentFactory.getWebPanel();
		controlPanel.setLayout(new HorizontalFlowLayout(10, true));
		WebTextField symbolEntry = new WebTextField();
		symbolEntry.setInputPrompt("Symbol");
		symbolEntry.setColumns(10);
		controlPanel.add(symbolEntry);
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/refresh.png"));
		WebButton refresh = new WebButton( icon 	);
		refresh.setStyleId(DefaultStyles.chart_panelbutton);
		controlPanel.add(refresh);
		refresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// loadData runs on the event thread between these calls, so the wait cursor shows
				// for the whole load and the default cursor comes back when it returns.
				THChartPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				THChartPanel.this.loadData();
				THChartPanel.this.setCursor(Cursor.getDefaultCursor());
			}

		});

		symbolEntry.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				THChartPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The order matters here. Display mode goes back to EQUITY and the upper-cased
				// symbol goes to the settings and the chart before loadData, so the load uses the
				// new symbol. The field is cleared so the prompt shows again.
				THChartPanel.this.chartDisplayMode = ChartDisplayMode.EQUITY;
				equitySymbol = symbolEntry.getText().toUpperCase();
				THChartPanel.this.chartSettings.setSymbol(equitySymbol);
				symbolEntry.setText("");
				THChartPanel.this.webChartPanel.setSymbol(equitySymbol);
				THChartPanel.this.loadData();
				THChartPanel.this.setCursor(Cursor.getDefaultCursor());
			}
		});
			
		
		// These labels are the instances added to controlPanel below; the field initialisers are
		// replaced here.
		headerSymbol =ComponentFactory.getValueLabel("HAWK");
		headerDescription = ComponentFactory.getSimpleLabel("TradeHawk");	
		
		//chartInterval
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/m.png"));
		// The "1  Minute" text is a placeholder; the chain below replaces it with the current
		// interval mode. Minute mode shows minutes, and the other modes show days.
		chartInterval = new WebButton("1  Minute", icon);
		chartInterval.setStyleId(DefaultStyles.chart_panelbutton);
		if(chartIntervalMode == ChartIntervals.MINUTES)
			chartInterval.setText("Minutes " + minutes);
		else if(chartIntervalMode == ChartIntervals.DAYS)
			chartInterval.setText("Days " + days);
		else if(chartIntervalMode == ChartIntervals.WEEKS)
			chartInterval.setText("Weeks " + days);
		else if(chartIntervalMode == ChartIntervals.MONTHS)
			chartInterval.setText("Months " + days);
		
		chartInterval.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				THChartPanel.this.createChartIntervalMenu(chartInterval);
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/candle.png"));
		chartTypeButton = new WebButton("Candle", icon);
		chartTypeButton.setStyleId(DefaultStyles.chart_panelbutton);
		chartTypeButton.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				THChartPanel.this.showChartTypeMenu(chartTypeButton);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing.png"));
		chartDrawing = new WebButton("Drawing", icon);
		chartDrawing.setStyleId(DefaultStyles.chart_panelbutton );
		chartDrawing.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
		
				THChartPanel.this.showDrawingMenu(chartDrawing);
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/indicators.png"));
		chartIndicators = new WebButton("Indicators", icon);
		chartIndicators.setStyleId(DefaultStyles.chart_panelbutton );
		chartIndicators.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
		
				// The pop-over is built and shown on the event dispatch thread.
				CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() {

                    @Override
                    public void run()
                    {
                    	WebPopOver popOver = new WebPopOver (THChartPanel.this);	
                        // The selection panel is given the pop-over it lives in.
                        WebPanel selectionPanel = new IndicatorSelectionPanel(popOver );                        
                        popOver.add (selectionPanel);
                        // The pop-over stays open when focus moves away.
                        popOver.setCloseOnFocusLoss (false);
                        popOver.setPadding (1);
                        popOver.setWindowOpaque (true);
                        popOver.getRootPane ().setBackground (ComponentFactory.colorBackGround);
                        popOver.getRootPane ().setOpaque (true);                        
                        // Opens below the Indicators button.
                        popOver.show (THChartPanel.this.chartIndicators, PopOverDirection.down );
                    }
                } );
				
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/x-icon.png"));
		chartAverages = new WebButton("Averages", icon);
		chartAverages.setStyleId(DefaultStyles.chart_panelbutton);
		chartAverages.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				THChartPanel.this.showAveragesMenu(chartAverages );
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/camera.png"));
		chartScreeenGrab = new WebButton("Screen Grab", icon);	
		chartScreeenGrab.setStyleId(DefaultStyles.chart_panelbutton);
		chartScreeenGrab.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				
				
				ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/tradehawk-logo-chart.png"));
				
				// The logo is set as the background only while the copy is made, and only when
				// Util.isTraderOasis is false. It is then cleared to null, so it never stays on
				// the on-screen chart. The clear runs in both cases.
				if(!Util.isTraderOasis)
					webChartPanel.getCandlestickSubplot().setBackgroundImage(icon.getImage())   ;
				
					webChartPanel.getPanel().doCopy();
					webChartPanel.getCandlestickSubplot().setBackgroundImage(null);
					NotificationManager.showNotification("Chart copied to clipboard") ;
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		removeOptionButton = new WebButton(icon );
		removeOptionButton.setStyleId(DefaultStyles.header_panelbutton);
		removeOptionButton.setVisible(false);
		removeOptionButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{	 
				// Removing the option returns the chart to the candle renderer and equity mode
				// before the chart is updated.
				THChartPanel.this.candleType = 1;
				THChartPanel.this.chartType = ChartTypes.CANDLE;
				THChartPanel.this.webChartPanel.setRenderer(1);
				
				THChartPanel.this.chartDisplayMode = ChartDisplayMode.EQUITY;
				// spreadMarker can be null when no spread was attached; then there are no strike
				// markers to remove.
				if(spreadMarker != null)
				{
					for(OrderMarker om : spreadMarker.getStrikeMarkers())
					{
						// Strike markers are taken off before updateChart, so the redraw in equity
						// mode does not include them.
						THChartPanel.this.webChartPanel.removeStrikeMarker(om);
					}
				}
				THChartPanel.this.webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);	           
		
				symbolLabel.setText(equitySymbol);
				headerSymbol.setText (equitySymbol);
				// The option symbol is cleared both here and on the chart, so later updates treat
				// the panel as equity-only.
				THChartPanel.this.optionSymbol = "";
				THChartPanel.this.webChartPanel.setOptionSymbol(optionSymbol);
				// The button hides itself; whatever sets an option symbol is expected to show it
				// again.
				removeOptionButton.setVisible(false );
				System.out.println("TICKET");
			}
		});

		
		WebPanel removeOptionPanel = ComponentFactory.getWebPanel();
		removeOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Glue pushes the remove-option button to the far side of its cell.
		removeOptionPanel.add(Box.createHorizontalGlue(), removeOptionButton );
		
		// The order of the arguments is the left-to-right order of the header controls.
		controlPanel.add(headerSymbol, headerDescription, chartInterval, chartTypeButton, chartDrawing, chartIndicators, chartAverages, chartScreeenGrab, removeOptionPanel );
			
		// Rows stack top to bottom: controls, then secondRowPanel, then the candle data line.
		content.add(controlPanel, secondRowPanel , createCandleDataPanel());
		return content;
	}
	
	/**
	 * candleDataLabel exists only after createHeaderPanel has run. Calling this method before then
	 * throws a NullPointerException.
	 */
	public void updateCandleDataLabel(String text)
	{
		candleDataLabel.setText(text);
	}
	private WebPanel createCandleDataPanel()
	{
		candleDataPanel = ComponentFactory.getWebPanel();
		candleDataPanel.setLayout(new HorizontalFlowLayout());
		candleDataLabel = new WebStyledLabel();
		candleDataLabel.setForeground(ComponentFactory.white);
		// The 20 pixel vertical strut keeps the row height when the label text is empty.
		candleDataPanel.add(Box.createVerticalStrut(20), candleDataLabel);
		return candleDataPanel;
	}
	
}
