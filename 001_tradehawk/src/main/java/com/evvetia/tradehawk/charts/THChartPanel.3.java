package com.evvetia.tradehawk.charts;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorAverage;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorDema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorEma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorKama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorMama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorSma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorT3;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTrima;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorWma;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class THChartPanel extends WebPanel implements IDrawingEvents,
		MarketDataEvents, ISettingsevent, IDispachMessages {

	// Core
	private ChartSettings chartSettings;
	/**
	 * chartData is created once and reused for every reload and volatility calculation.
	 */
	private ChartData chartData = new ChartData();
	private THChart webChartPanel;

	/**
	 * The last trade price. It seeds the default box size for P&F and Renko.
	 */
	private double trade = 0;
	private int candleType = 1;
	private int minutes = 1;
	private int days = 365;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
	private ChartTypes chartType = ChartTypes.CANDLE;
	private CheckBoxListModel<String> volatilityModel = new CheckBoxListModel<String>();
	private CheckBoxListModel<String> volatilityModelAdj = new CheckBoxListModel<String>();
	private CheckBoxListModel<String> historicalModel = new CheckBoxListModel<String>();
	private WebCheckBox includeUnderlying = new WebCheckBox(
			"Include underlying chart");
	private WebComboBox rollingPeriod;
	private boolean isVolatilityOn = false;

	private WebPanel secondRowPanel;

	private void createChartIntervalMenu(final WebButton button) {
		ActionListener minutesListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// This array is never passed to the dialog. Passing null as the selection values
				// gives a free-text field with "1" prefilled.
				String[] possibleInputs = new String[] { "1" };
				String result = (String) JOptionPane.showInputDialog(button,
						"Number of minutes", "Minutes",
						JOptionPane.QUESTION_MESSAGE, null, null, "1");
				// A cancelled dialog returns null. Returning here leaves the mode, count and
				// button exactly as they were.
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.MINUTES;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				// Integer.valueOf throws NumberFormatException on a non-numeric or empty entry.
				// The mode and settings above have already changed by then, so the interval stays
				// MINUTES while minutes keeps its old value.
				minutes = Integer.valueOf(result);
				// updateSwiches runs after the mode and count are set and before the reload, so
				// the switches reflect the new interval.
				updateSwiches("");
				ImageIcon micon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/m.png"));
				button.setText(result + " Minutes");
				button.setIcon(micon);
				loadChartData();

			}
		};

		ActionListener daysListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String result = (String) JOptionPane
						.showInputDialog(button, "Number of days", "Days",
								JOptionPane.QUESTION_MESSAGE, null, null, "522");
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.DAYS;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				days = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon dicon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/d.png"));
				button.setText(result + " Days");
				button.setIcon(dicon);
				loadChartData();
				// Only the Days choice rebuilds the volatility dataset after reloading. It must
				// run after loadChartData so it reads the freshly loaded chartData. rollingPeriod
				// must hold an Integer, or the cast fails.
				if (isVolatilityOn) {
					webChartPanel.addVolatilityDataset(chartData
							.getHistoricalVolatilityDatasetAll(volatilityModel,
									volatilityModelAdj, historicalModel,
									(Integer) rollingPeriod.getSelectedItem()),
							includeUnderlying.isSelected());
				}

			}
		};

		ActionListener weeksListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String result = (String) JOptionPane.showInputDialog(button,
						"Number of weeks", "Weeks",
						JOptionPane.QUESTION_MESSAGE, null, null, "52");
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.WEEKS;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				// Weeks are stored in the same days field as the Days and Months choices. Only
				// chartIntervalMode tells loadChartData how to read that count.
				days = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon wicon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/w.png"));
				button.setText(result + " Weeks");
				button.setIcon(wicon);
				loadChartData();
			}
		};

		ActionListener monthsListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String result = (String) JOptionPane.showInputDialog(button,
						"Number of months", "Months",
						JOptionPane.QUESTION_MESSAGE, null, null, "120");
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.MONTHS;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				// Months also reuse the days field. For example, the default entry 120 stores days
				// = 120 with mode MONTHS.
				days = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon micon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/m.png"));
				button.setText(result + " Months");
				button.setIcon(micon);
				loadChartData();
			}
		};

		// The catch covers building and showing the menu, including a missing theme icon. It does
		// not cover work done later inside the listeners.
		try {
			WebPopupMenu menu = new WebPopupMenu();

			ImageIcon micon = new ImageIcon(this.getClass().getResource(
					Util.getThemeName() + "/images/charts/m.png"));
			ImageIcon dicon = new ImageIcon(this.getClass().getResource(
					Util.getThemeName() + "/images/charts/d.png"));
			ImageIcon wicon = new ImageIcon(this.getClass().getResource(
					Util.getThemeName() + "/images/charts/w.png"));

			WebMenuItem item = new WebMenuItem(
					Util.languageUtil.getString("Minutes"), micon);
			item.addActionListener(minutesListener);
			item.setActionCommand("1");
			menu.add(item);

			item = new WebMenuItem(Util.languageUtil.getString("Days"), dicon);
			item.setActionCommand("2");
			item.addActionListener(daysListener);
			menu.add(item);

			item = new WebMenuItem(Util.languageUtil.getString("Weeks"), wicon);
			item.setActionCommand("3");
			item.addActionListener(weeksListener);
			menu.add(item);

			// Months reuses the minutes icon; there is no separate months image.
			item = new WebMenuItem(Util.languageUtil.getString("Months"), micon);
			// Weeks and Months share the action command "3". Their listeners are distinct objects,
			// so the command is not used to tell them apart.
			item.setActionCommand("3");
			item.addActionListener(monthsListener);
			menu.add(item);

			menu.showBelow(button);
		} catch (Exception exception) {
			Util.handleException(exception);
		}
	}

	private void showDrawingMenu(final WebButton button) {
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each branch matches the item's short name, case-insensitively. A drawing whose
				// short name matches none of these strings leaves the chart mode unchanged.
				if (e.getActionCommand().equalsIgnoreCase("Fibonacci"))
					webChartPanel.setChartMode(ChartMode.FIB_FIRST_POINT);
				else if (e.getActionCommand().equalsIgnoreCase("Price Chanel"))
					webChartPanel
							.setChartMode(ChartMode.PRICE_CHANNEL_FIRST_POINT);
				else if (e.getActionCommand().equalsIgnoreCase("Support"))
					webChartPanel.setChartMode(ChartMode.SUPPORT_POINT);
				else if (e.getActionCommand().equalsIgnoreCase("Resistance"))
					webChartPanel.setChartMode(ChartMode.RESISTANCE_POINT);
			}
		};

		WebPopupMenu menu = new WebPopupMenu();
		// Items come from the shared IndicatorUtil.drawingsMenu list. The long name is what the
		// user sees; the short name is what the listener dispatches on.
		for (BaseDrawing drawing : IndicatorUtil.drawingsMenu) {
			WebMenuItem item = new WebMenuItem(drawing.getLongName());
			item.addActionListener(listener);
			item.setActionCommand(drawing.getShortName());
			menu.add(item);
		}

		// Notes and Line get their own listeners instead of the shared one, so their action
		// commands are labels only.
		WebMenuItem item = ComponentFactory.getWebMenuItem("Notes");
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.setChartMode(ChartMode.NOTES);

			}
		});
		item.setActionCommand("Notes");
		menu.add(item);

		item = ComponentFactory.getWebMenuItem("Line");
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.setChartMode(ChartMode.LINE_NEW_POINT1);

			}
		});
		item.setActionCommand("Line");
		menu.add(item);
		menu.showBelow(button);
	}

	private void showAveragesMenu(final WebButton button) {
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each branch creates a new indicator instance on every click. Picking the same
				// average twice adds two button panels and two list entries.
				if (e.getActionCommand().equalsIgnoreCase("Sma")) {
					IndicatorAverage ind = new IndicatorSma("SMA",
							"Simple Moving Average");
					// The panel is added here without revalidate, so it shows when the layout next
					// updates. The indicator goes into the shared selected list before
					// MSG_CHART_ADD_AVG is dispatched with its key, so receivers of that message
					// can find it.
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("Ema")) {
					IndicatorAverage ind = new IndicatorEma("EMA",
							"Exponential Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("DEMA")) {
					IndicatorAverage ind = new IndicatorDema("DEMA",
							"Double Exponential Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("KAMA")) {
					IndicatorAverage ind = new IndicatorKama("KAMA",
							"Kaufman Adaptive Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("MAMA")) {
					IndicatorAverage ind = new IndicatorMama("MAMA",
							"MESA Adaptive Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("T3")) {
					IndicatorAverage ind = new IndicatorT3("T3",
							"Triple Exponential Moving Average (T3)");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("TEMA")) {
					IndicatorAverage ind = new IndicatorTema("TEMA",
							"Triple Exponential Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("TRIMA")) {
					IndicatorAverage ind = new IndicatorTrima("TRIMA",
							"Triangular Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("WMA")) {
					IndicatorAverage ind = new IndicatorWma("WMA",
							"Weighted Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				}
			}
		};

		WebPopupMenu menu = new WebPopupMenu();
		for (BaseIndicator indicator : IndicatorUtil.avg_indicators) {

			WebMenuItem item = new WebMenuItem(indicator.getLongName());
			item.addActionListener(listener);
			// The action command is the indicator's name, which must match one of the listener's
			// strings. Otherwise the click does nothing.
			item.setActionCommand(indicator.getName());
			menu.add(item);
		}

		menu.showBelow(button);
	}

	private void showChartTypeMenu(final WebButton button) {
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("1")) {
					button.setText("Candle");
					// Renderer codes are 1 for the candle body (Candle, Heikin-Ashi, Renko), 2 for
					// OHLC, 3 for Line and 4 for P&F. candleType is 2 only for Heikin-Ashi.
					webChartPanel.setRenderer(1);
					candleType = 1;
					chartType = ChartTypes.CANDLE;
					// The first four types redraw the current panel and then fall through to
					// loadChartData at the end of the listener.
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("2")) {
					button.setText("Heikin-Ashi");
					webChartPanel.setRenderer(1);
					candleType = 2;
					chartType = ChartTypes.HA;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("3")) {
					button.setText("OHLC");
					webChartPanel.setRenderer(2);
					candleType = 1;
					chartType = ChartTypes.OHLC;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("4")) {
					button.setText("Line");
					webChartPanel.setRenderer(3);
					candleType = 1;
					chartType = ChartTypes.LINE;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("5")) {
					button.setText("P&F");
					webChartPanel.setRenderer(4);
					candleType = 1;
					chartType = ChartTypes.PNF;
					updateSwiches("");

					JTextField xField = new JTextField(5);
					JTextField yField = new JTextField(5);

					JPanel pnfpanel = new JPanel();
					pnfpanel.add(new JLabel("Box"));
					pnfpanel.add(xField);
					pnfpanel.add(Box.createHorizontalStrut(10));
					pnfpanel.add(new JLabel("# of reversal boxes"));
					pnfpanel.add(yField);
					yField.setText("2");
					// The box size default comes from the last trade price. The reversal count
					// defaults to 2.
					xField.setText(String.valueOf(getDefaultBoxSize(trade)));
					int result = JOptionPane.showConfirmDialog(button,
							pnfpanel, "Point and Figure",
							JOptionPane.OK_CANCEL_OPTION);
					if (result == JOptionPane.OK_OPTION) {
						// Double.valueOf and Integer.valueOf throw on empty or non-numeric fields.
						// Cancel leaves the renderer and type already switched to P&F without
						// building the chart.
						webChartPanel.createPointAndFigureChart(
								Double.valueOf(xField.getText()),
								Integer.valueOf(yField.getText()));
					}

					// P&F and Renko return early so loadChartData does not reload and replace the
					// derived chart they just built.
					return;

				} else if (e.getActionCommand().equalsIgnoreCase("6")) {
					button.setText("Renco");
					// Renko
					webChartPanel.setRenderer(1);
					candleType = 1;
					chartType = ChartTypes.RENCO;
					updateSwiches("");
					// getDefaultBoxSize is passed as the initial value, so its string form
					// prefills the field.
					String result = (String) JOptionPane.showInputDialog(
							button, "Box size", "Renko",
							JOptionPane.QUESTION_MESSAGE, null, null,
							getDefaultBoxSize(trade));
					// On cancel, the renderer and chartType have already switched to Renko, but no
					// Renko chart is created.
					if (result == null)
						return;
					webChartPanel.createRencoChart(Double.valueOf(result));
					return;
				}
				loadChartData();
			}
		};

		WebPopupMenu menu = new WebPopupMenu();
		WebMenuItem item = new WebMenuItem(
				Util.languageUtil.getString("Candles"));
		item.addActionListener(listener);
		item.setActionCommand("1");
		menu.add(item);

		// Menu order differs from the command numbers: OHLC ("3") is listed before Heikin-Ashi
		// ("2"). The listener dispatches on the command, not the position.
		item = new WebMenuItem("OHLC");
		item.setActionCommand("3");
		item.addActionListener(listener);
		menu.add(item);

		item = new WebMenuItem("Heikin-Ashi");
		item.setActionCommand("2");
		item.addActionListener(listener);
		menu.add(item);

		item = new WebMenuItem(Util.languageUtil.getString("Line"));
		item.setActionCommand("4");
		item.addActionListener(listener);
		menu.add(item);

		menu.add(new JSeparator());

		item = new WebMenuItem(Util.languageUtil.getString("Point and Figure"));
		item.setActionCommand("5");
		item.addActionListener(listener);
		menu.add(item);

		item = new WebMenuItem("Renko");
		item.setActionCommand("6");
		item.addActionListener(listener);
		menu.add(item);

		menu.showBelow(button);
	}

}
