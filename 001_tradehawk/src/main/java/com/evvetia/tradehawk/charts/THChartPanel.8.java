package com.evvetia.tradehawk.charts;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.THExceprion;
import com.evvetia.tradehawk.util.Util;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingWorker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class THChartPanel extends WebPanel implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages {
	private ChartSettings chartSettings;

	private WebLabel openLabel;
	private WebLabel highLabel;
	private WebLabel lowLabel;
	private WebLabel closeLabel;
	
	private String equitySymbol = "SPY";
	private String optionSymbol = "";
	private ChartData chartData = new ChartData();
	private THChart webChartPanel;
	private double trade = 0d;

	private double open = 0d;
	private double high = 0d;
	private double low = 0d;
	private double close = 0d;
	private WebButton chartInterval = new WebButton("Minute");

	private WebButton removeOptionButton;
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		// Only summaries for the equity symbol update the header, so option quotes never reach
		// these labels.
		if (equitySymbol.equalsIgnoreCase(data.getSymbol())) {
			// Labels and the cached open, high, low and close values are written on the event
			// dispatch thread, because data may arrive on another thread. The previous close goes
			// into close.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				// Each field is applied only when present, so a partial summary keeps the earlier
				// values for the missing fields.
				if (data.getOpen() != null) {
					openLabel.setText(Util.ffDouble(Double.valueOf(data.getOpen())));
					open = Double.valueOf(data.getOpen());
				}
				if (data.getPrevClose() != null) {
					closeLabel.setText(Util.ffDouble(Double.valueOf(data.getPrevClose())));
					close = Double.valueOf(data.getPrevClose());
				}
				if (data.getHigh() != null) {
					highLabel.setText(Util.ffDouble(Double.valueOf(data.getHigh())));
					high = Double.valueOf(data.getHigh());
				}
				if (data.getLow() != null) {
					lowLabel.setText(Util.ffDouble(Double.valueOf(data.getLow())));
					low = Double.valueOf(data.getLow());
				}
			});
		}
	}
	
	
	@Override
	public void onSettingsChanged() {
		// The same settings object goes to both the chart and the tower, so the two stay in sync.
		webChartPanel.updateSettings(chartSettings);
		tower.updateChartSettings(chartSettings);
	}
	

	public void updateEquityTiketFromChart(double price, boolean isBuy) {
		System.out.println("TICKET");
	}
	public void updateOptionTiketFromChart(double price, boolean isBuy) {
	}
	  /**
	   * Fundamentals are fetched off the event dispatch thread. Each call starts a new worker, and
	   * results are applied in whatever order they finish.
	   */
	  public void getIEXData() {
		   class Worker extends SwingWorker<String, Void> {
				@Override
				protected String doInBackground() throws Exception {

					String responseBody = null;
					HttpClient client = HttpClientBuilder.create().build();
					try {
					String url = "https://cloud.iexapis.com/v1/stock/"+Util.getStockSymbol(equitySymbol)+"/stats?cache=true&token=pk_YOUR_IEX_TOKEN&period=quarter&last=4" ;
						HttpGet request = new HttpGet(url);

						request.addHeader("Accept", " text/event-stream");
						
						HttpResponse response = client.execute(request);
						int statusCode = response.getStatusLine().getStatusCode();
						// Only a 200 response goes on to be read. A 5xx throws, but the catch
						// below handles it, so every failure still ends as null, and done() then
						// clears the summary labels.
						if (statusCode != 200) {
							if (statusCode >= 500) {
								throw new THExceprion("IEX Get Failed with HTTP error code : " + statusCode);
							} else {
								return null;
							}
						}
						
						// The body is read through EntityUtils, and the reader is only closed
						// afterwards.
						BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						
						responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
						rd.close();
						return responseBody;

					} catch (Exception e) {
						Util.handleException(e);
					}
					return null;
				}

				@Override
				protected void done() {
						// done() runs on the event dispatch thread, so the label updates in
						// showSummary and clearSummary happen there.
						try {
							String res = get();
							if (res != null) {
								showSummary(res);
							}else {
								clearSummary();
							}
						} catch (InterruptedException | ExecutionException e) {
							Util.handleException(e);
						}
						super.done();
				}
			}
			new Worker().execute();		   
	   }


	/**
	 * The volume and average volume labels are left as they are here, since no response field sets
	 * them.
	 */
	private void clearSummary() {
		
		marketCapL.setText("");
		betaL.setText("");
		peRatioL.setText("");
		epsL.setText("");
		earningsDate.setText("");
		
		divYieldL.setText("");
		divRateL.setText("");
		exDivDateL.setText("");
		nextDivDateL.setText("");
		dayMa50L.setText("");
		dayMa200L.setText("");
	}
	private void showSummary(String res) {
		try {
			// Jackson maps JSON integers to Integer or Long depending on their size, and decimals
			// to Double. The fields below are read through Number, so either numeric type works.
			HashMap<String, Object> json = new ObjectMapper().readValue(res, HashMap.class);
			// A JSON null body parses to null, and in that case all labels keep their previous
			// text.
			if (json == null) {
				return;
			}
				// A market cap that arrives as a Long is divided by a whole billion, so the
				// fraction is dropped: 2,450,000,000,000 shows as "2450 B". An int value is
				// divided by a double: 850,000,000 shows as "0.85 B".
				if (json.containsKey("marketcap") & json.get("marketcap")!=null) {
					if (json.get("marketcap") instanceof Long) {
						marketCapL.setText(Util.fLong(((long)json.get("marketcap")/1000000000))+" B");
					}else {
						marketCapL.setText(Util.fDouble(((int)json.get("marketcap")/1000000000d))+" B");
					}
				}
				if (json.containsKey("beta") & json.get("beta")!=null) {
					betaL.setText(Util.fDouble(((Number)json.get("beta")).doubleValue()));
				}
				if (json.containsKey("peRatio") & json.get("peRatio")!=null) {
					peRatioL.setText(Util.fDouble(((Number)json.get("peRatio")).doubleValue()));
				}
				if (json.containsKey("ttmEPS") & json.get("ttmEPS")!=null) {
					epsL.setText(Util.fDouble(((Number)json.get("ttmEPS")).doubleValue()));
				}
				if (json.containsKey("nextEarningsDate") & json.get("nextEarningsDate")!=null) {
					earningsDate.setText((String)json.get("nextEarningsDate"));
				}
				
				if (json.containsKey("dividendYield") & json.get("dividendYield")!=null) {
					// The yield arrives as a fraction and is shown as a percentage: 0.0153 becomes
					// "1.53%".
					divYieldL.setText(Util.fDouble(((Number)json.get("dividendYield")).doubleValue()*100)+"%");
				}
				if (json.containsKey("ttmDividendRate") & json.get("ttmDividendRate")!=null) {
					divRateL.setText(Util.fDouble(((Number)json.get("ttmDividendRate")).doubleValue()));
				}
				if (json.containsKey("exDividendDate") & json.get("exDividendDate")!=null) {
					exDivDateL.setText((String)json.get("exDividendDate"));
				}
				if (json.containsKey("nextDividendDate") & json.get("nextDividendDate")!=null) {
					nextDivDateL.setText((String)json.get("nextDividendDate"));
				}
				if (json.containsKey("day50MovingAvg") & json.get("day50MovingAvg")!=null) {
					dayMa50L.setText(Util.fDouble(((Number)json.get("day50MovingAvg")).doubleValue()));
				}
				if (json.containsKey("day200MovingAvg") & json.get("day200MovingAvg")!=null) {
					dayMa200L.setText(Util.fDouble(((Number)json.get("day200MovingAvg")).doubleValue()));
				}
			
		} catch (JsonParseException e1) {
			Util.handleException(e1);
		} catch (JsonMappingException e1) {
			Util.handleException(e1);
		} catch (IOException e1) {
			Util.handleException(e1);
		}
		
	}
	private WebLabel volumeL = ComponentFactory.getValueLabel("");
	private WebLabel avgVolumeL = ComponentFactory.getValueLabel("");
	private WebLabel dayMa50L = ComponentFactory.getValueLabel("");
	private WebLabel dayMa200L = ComponentFactory.getValueLabel("");
	private WebLabel marketCapL = ComponentFactory.getValueLabel("");
	
	private WebLabel betaL = ComponentFactory.getValueLabel("");
	private WebLabel peRatioL = ComponentFactory.getValueLabel("");
	private WebLabel epsL = ComponentFactory.getValueLabel("");
	private WebLabel divYieldL = ComponentFactory.getValueLabel("");
	private WebLabel divRateL = ComponentFactory.getValueLabel("");
	private WebLabel exDivDateL = ComponentFactory.getValueLabel("");
	private WebLabel nextDivDateL = ComponentFactory.getValueLabel("");
	private WebLabel earningsDate = ComponentFactory.getValueLabel("");
	/**
	 * The layout is a four-column grid of label and value pairs over seven rows, and the earnings
	 * date stands alone in the last row.
	 */
	private WebPanel createFundamentalsPanel() {
		WebPanel fundPanel = ComponentFactory.getWebPanel();
		fundPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(4, 0, 0, 8);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		fundPanel.add(ComponentFactory.getSimpleLabel("Volume"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		fundPanel.add(volumeL,constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 0;
		fundPanel.add(ComponentFactory.getSimpleLabel("Avg Volume"),constraints);
		constraints.gridx = 3;
		constraints.gridy = 0;
		fundPanel.add(avgVolumeL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		fundPanel.add(ComponentFactory.getSimpleLabel("50 Day MA"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		fundPanel.add(dayMa50L,constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 1;
		fundPanel.add(ComponentFactory.getSimpleLabel("200 Day MA"),constraints);
		constraints.gridx = 3;
		constraints.gridy = 1;
		fundPanel.add(dayMa200L,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 2;
		fundPanel.add(ComponentFactory.getSimpleLabel("Market Cap"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		fundPanel.add(marketCapL,constraints);
		
		
		constraints.gridx = 2;
		constraints.gridy = 2;
		fundPanel.add(ComponentFactory.getSimpleLabel("Beta"),constraints);
		constraints.gridx = 3;
		constraints.gridy = 2;
		fundPanel.add(betaL,constraints);
		
		
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		fundPanel.add(ComponentFactory.getSimpleLabel("PE Ratio"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		fundPanel.add(peRatioL,constraints);
		
		
		constraints.gridx = 2;
		constraints.gridy = 3;
		fundPanel.add(ComponentFactory.getSimpleLabel("EPS (TTM)"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 3;
		fundPanel.add(epsL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 4;
		fundPanel.add(ComponentFactory.getSimpleLabel("Div Yield"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 4;
		fundPanel.add(divYieldL,constraints);
		
		
		constraints.gridx = 2;
		constraints.gridy = 4;
		fundPanel.add(ComponentFactory.getSimpleLabel("Div Rate"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 4;
		fundPanel.add(divRateL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 5;
		fundPanel.add(ComponentFactory.getSimpleLabel("Ex-Div Date"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 5;
		fundPanel.add(exDivDateL,constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 5;
		fundPanel.add(ComponentFactory.getSimpleLabel("Next Div Date"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 5;
		fundPanel.add(nextDivDateL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 6;
		fundPanel.add(ComponentFactory.getSimpleLabel("Earnings Date"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 6;
		fundPanel.add(earningsDate,constraints);
		
		return fundPanel;
	}
	public String getOptionSymbol() {
		return optionSymbol;
	}
	/**
	 * Changing the option symbol updates the chart and renews the market data subscription.
	 */
	public void setOptionSymbol(String optionSymbol) {
		this.optionSymbol = optionSymbol;
		webChartPanel.setOptionSymbol(optionSymbol);
		subscribe();
	}
	// Box size for Renko and point-and-figure charts, picked by price level.
	public double getDefaultBoxSize(double inLow) {
		// Each bound is exclusive: a price of exactly 20 falls in the next band and gets 0.5, and
		// 25000 or more gets 500.
		double boxSize = 1d;
		if (inLow < 0.25) {
			boxSize = .0625d;
		} else if (inLow < 1.) {
			boxSize = .625d;
		} else if (inLow < 5.) {
			boxSize = .125d;
		} else if (inLow < 20.) {
			boxSize = .25d;
		} else if (inLow < 100.) {
			boxSize = .5d;
		} else if (inLow < 200.) {
			boxSize = 1d;
		} else if (inLow < 500.) {
			boxSize = 2d;
		} else if (inLow < 1000.) {
			boxSize = 5d;
		} else if (inLow < 25000) {
			boxSize = 50d;
		} else {
			boxSize = 500d;
		}
		return boxSize;
	}
	
	
	
	private long lastCandle = 0;
	public void loadChartData() {
		removeOptionButton.setVisible(false);
		
		// In spread mode the method stops here, after hiding the remove-option button, and the
		// current chart is left untouched.
		if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_SPREAD) {
			return;
		}
		webChartPanel.cleanUpChart();

		// The flag is volatile and stays true only while the data is rebuilt and the chart
		// redrawn. An exception before the reset below leaves it true.
		loading = true;
		lastCandle = System.currentTimeMillis();
		if (chartIntervalMode == ChartIntervals.MINUTES) {
			// The days setting is stored negated, so 5 days becomes -5.
			chartData.NUMBEROFDAYS = -1*chartSettings.getDays().getValue();
			if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION || chartDisplayMode == ChartDisplayMode.EQUITY_AND_EQUITY) {
				if (overlayOptionsChart) {
					chartData.createData(optionSymbol, true, true, minutes, false, candleType);
				} else {
					chartData.createData(equitySymbol, true, true, minutes, false, candleType);
				}
			} else {
				chartData.createData(equitySymbol, true, true, minutes, false, candleType);
			}
		} else {
			// Non-minute intervals are passed as a code: 0 for days, 1 for weeks and 2 for months.
			int chartInterval = 0;
			if (chartIntervalMode == ChartIntervals.WEEKS) {
				chartInterval = 1;
			} else {
				if (chartIntervalMode == ChartIntervals.MONTHS) {
					chartInterval = 2;
				}
			}
			if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION || chartDisplayMode == ChartDisplayMode.EQUITY_AND_EQUITY) {
				if (overlayOptionsChart) {
					chartData.createDayData(optionSymbol, true, days, candleType, chartInterval);
				} else {
					chartData.createDayData(equitySymbol, true, days, candleType, chartInterval);
				}
			} else {
				chartData.createDayData(equitySymbol, true, days, candleType, chartInterval);
			}
		}
		webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
		// The volatility dataset is added only on the daily interval, matching updateSwiches,
		// which turns volatility off for every other interval.
		if (isVolatilityOn && chartIntervalMode == ChartIntervals.DAYS) {
			webChartPanel.addVolatilityDataset(chartData.getHistoricalVolatilityDatasetAll(volatilityModel, volatilityModelAdj, historicalModel, (Integer)(rollingPeriod.getSelectedItem())),includeUnderlying.isSelected());
		}
		loading = false;

		// cleanUpChart ran earlier, so orders that are still checked must have their markers drawn
		// again. The TreeMap gives ascending key order.
		for (OrderCheckBox orderBox : orderMap.values()) {
			if (orderBox.getCheckBox().isSelected()) {
				webChartPanel.addOrderMarker(orderBox.getMarker());
			}
		}
		// An empty source skips the compare and relative branches, so only the interval and
		// chart-type rules apply.
		updateSwiches("");

		// Box size comes from the last trade price. While trade is still 0, the smallest box,
		// 0.0625, is used.
		if (chartType == ChartTypes.RENCO) {
			webChartPanel.createRencoChart(getDefaultBoxSize(trade));
		} else if (chartType == ChartTypes.PNF) {
			// Renko and point-and-figure charts replace indicators and averages, so those are
			// refreshed only for the other chart types.
			webChartPanel.createPointAndFigureChart(getDefaultBoxSize(trade), 2);
		} else {
			webChartPanel.updateIndicators();
			webChartPanel.updateAverages();
		}

	}
	private volatile boolean loading = false;
	private int candleType = 1;
	private int minutes = 1;
	private int days = 365;
	private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
	private boolean overlayOptionsChart = false;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;

	private ChartTypes chartType = ChartTypes.CANDLE;

	private CheckBoxListModel<String> volatilityModel = new CheckBoxListModel<>();
	private CheckBoxListModel<String> volatilityModelAdj = new CheckBoxListModel<>();

	private CheckBoxListModel<String> historicalModel = new CheckBoxListModel<>();

	private WebCheckBox includeUnderlying = new WebCheckBox("Include underlying chart");
	private WebComboBox rollingPeriod;
	private boolean isVolatilityOn = false;
	private WebSwitch volatilitySwitch = new WebSwitch(false);
	private WebSwitch relativeToSwitch = new WebSwitch(false);
	private WebSwitch compareToSwitch = new WebSwitch(false);

	/**
	 * Checked orders are redrawn from this map after each reload.
	 */
	private Map<Long, OrderCheckBox> orderMap = new TreeMap<>();
	/**
	 * All three switches are re-enabled first, and the rules below then disable what the current
	 * state does not allow. Calling setSelected with true fires the switches' listeners.
	 */
	private void updateSwiches(String source) {
		volatilitySwitch.setEnabled(true);
		relativeToSwitch.setEnabled(true);
		compareToSwitch.setEnabled(true);
		// Compare and relative are mutually exclusive: turning one on switches the other off.
		if (source.equalsIgnoreCase("CompareOn")) {
			relativeToSwitch.setSelected(false, true);
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			webChartPanel.setOptionSymbol(optionSymbol);
			webChartPanel.restoreChartPanel();
		} else if (source.equalsIgnoreCase("RelativeOn")) {
			compareToSwitch.setSelected(false, true);
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			webChartPanel.setOptionSymbol(optionSymbol);

			// Relative mode cannot be combined with volatility, so volatility is switched off,
			// locked and its dataset removed.
			volatilitySwitch.setSelected(false, true);
			volatilitySwitch.setEnabled(false);
			webChartPanel.removeVolatilityDataset();
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			isVolatilityOn = false;
		}

		// Any interval other than days turns off and locks volatility, relative and compare.
		if (chartIntervalMode != ChartIntervals.DAYS) {

			volatilitySwitch.setSelected(false, true);
			volatilitySwitch.setEnabled(false);
			webChartPanel.removeVolatilityDataset();
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			isVolatilityOn = false;

			relativeToSwitch.setSelected(false, true);
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			webChartPanel.setOptionSymbol(optionSymbol);
			webChartPanel.restoreChartPanel();
			relativeToSwitch.setEnabled(false);
			compareToSwitch.setEnabled(false);
		}

		// Renko and point-and-figure charts also lock all three switches. The interval check above
		// may already have reset them.
		if (chartType == ChartTypes.PNF || chartType == ChartTypes.RENCO) {
			volatilitySwitch.setSelected(false, true);
			volatilitySwitch.setEnabled(false);
			webChartPanel.removeVolatilityDataset();
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			isVolatilityOn = false;

			
			relativeToSwitch.setEnabled(false);
			compareToSwitch.setEnabled(false);
		}
	}
	protected ChartTower tower;
}
