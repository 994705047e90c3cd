package com.evvetia.tradehawk.charts;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.accordion.WebAccordion;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.components.trademarkers.OrderMarker;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.CheckBoxField;
import com.evvetia.tradehawk.charts.settings.components.FieldBase;
import com.evvetia.tradehawk.charts.settings.components.ISettingsComponent;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.charts.settings.components.LabelField;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.SingleExpOptionSelectorPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class THChartPanel extends WebPanel implements IDrawingEvents,
		MarketDataEvents, ISettingsevent, IDispachMessages {
	/**
	 * contains all settings for the chart, has an interface (ISettingsevent) to
	 * update chart when a setting is changed.
	 */
	private ChartSettings chartSettings;
	private WebLabel symbolLabel;
	private String equitySymbol = "SPY";
	private String optionSymbol = "";
	private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;
	private ChartData chartData = new ChartData();
	/**
	 * the main panel in the centre that shows the chart
	 */
	private THChart webChartPanel;
	/**
	 * panel that contains all the positions related to selected contract.
	 */
	private WebPanel positionsPanel;
	private WebPanel ordersPanel;
	private WebPanel positionsContainerPanel;

	private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");
	private WebCollapsiblePane collapsiblePane;
	private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
	private boolean overlayOptionsChart = false;
	private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;

	private Map<Long, OrderCheckBox> orderMap = new TreeMap<Long, OrderCheckBox>();

	/**
	 * Builds the collapsible "Details" side panel. The tab order fixes the index used by the
	 * change listener below, so "Options" must stay at index 2.
	 */
	private Component createEastPanel() {
		WebPanel content = ComponentFactory.getWebPanel();
		WebTabbedPane tabPane = new WebTabbedPane(StyleId.tabbedpaneVertical);
		content.setBorder(BorderFactory.createEmptyBorder());
		tabPane.setBorder(BorderFactory.createEmptyBorder());

		WebCollapsiblePane collapsiblePane = new WebCollapsiblePane(content);
		collapsiblePane.setHeaderPosition(BoxOrientation.left);
		collapsiblePane.setStyleId(DefaultStyles.thcollapsiblepane);
		collapsiblePane.setTitle("Details");

		content.setLayout(new BorderLayout());
		content.add(createComonlPanel(), BorderLayout.NORTH);
		content.add(tabPane, BorderLayout.CENTER);
		content.add(Box.createHorizontalStrut(10), BorderLayout.EAST);

		// Tabs are added after the placement is set. The listener is attached after all tabs
		// exist, so adding the tabs fires no selection event through it.
		tabPane.setTabPlacement(JTabbedPane.RIGHT);
		tabPane.add("General", createGeneralPanel());
		tabPane.add("Trading", createTradingPanel());
		tabPane.add("Options", createOptionsPanel2());
		tabPane.add("Settings", createSettingsPanel());
		tabPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
				int index = sourceTabbedPane.getSelectedIndex();
				// scroll the option selector to the at-the-money strike when the Options tab is shown
				if (index == 2) {
					singleExpOptionSelectorPanel.scrollToAtm();
				}
			}
		});

		collapsiblePane.setExpanded(true);
		return collapsiblePane;
	}

	/**
	 * Builds the Trading tab as an accordion with a POSITIONS pane and an ORDERS pane. It also
	 * assigns positionsContainerPanel and positionsPanel, which later position updates fill.
	 */
	private WebPanel createTradingPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebAccordion accordion = new WebAccordion(BoxOrientation.top);
		accordion.setBorder(BorderFactory.createEmptyBorder());
		// Two panes may be open at once, so both POSITIONS and ORDERS can stay expanded together.
		accordion.setMaximumExpandedPaneCount(2);

		positionsContainerPanel = ComponentFactory.getWebPanel();
		positionsContainerPanel.setLayout(new BorderLayout());

		WebScrollPane pane = new WebScrollPane();
		positionsContainerPanel.add(pane, BorderLayout.CENTER);
		pane.setBorder(BorderFactory.createEmptyBorder());

		positionsPanel = ComponentFactory.getWebPanel();
		positionsPanel.setLayout(new VerticalFlowLayout());

		// The positions list lives inside the scroll pane. The accordion shows the scroll pane
		// itself, not positionsContainerPanel, so positionsContainerPanel's content is not what
		// the accordion displays.
		pane.setViewportView(positionsPanel);

		accordion.addPane("POSITIONS", pane);
		accordion.addPane("ORDERS", createOrdersPanel());
		accordion.expandPanes(new int[] { 0, 1 });
		p.add(accordion, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Assigns ordersPanel. populateOrders refills it, so this must run before any order update
	 * arrives.
	 */
	private WebPanel createOrdersPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebScrollPane pane = new WebScrollPane();
		p.add(pane, BorderLayout.CENTER);
		pane.setBorder(BorderFactory.createEmptyBorder());

		ordersPanel = ComponentFactory.getWebPanel();
		ordersPanel.setLayout(new VerticalFlowLayout());

		pane.setViewportView(ordersPanel);

		return p;
	}

	/**
	 * Applies an update for an order that already has a checkbox. Orders whose id is not in
	 * orderMap, or whose class is not equity, option or multileg, are ignored.
	 */
	private void updateOrder(TradeHawkOrder o) {
		if (orderMap.containsKey(o.getEvvetiaOrder().getId())&&
				(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")
				|| o.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")
				|| o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg"))
				) {
			 // Only open, partially_filled and pending orders count as working. A working order
			 // keeps its checkbox and only has its order object replaced.
			 if(o.getEvvetiaOrder().getStatus().equalsIgnoreCase("open")
					 ||o.getEvvetiaOrder().getStatus().equalsIgnoreCase("partially_filled")
					 ||o.getEvvetiaOrder().getStatus().equalsIgnoreCase("pending")) {
				 
				 OrderCheckBox cb = orderMap.get(o.getEvvetiaOrder().getId());
				 cb.setO(o);
				 
			 }else {
				//if order is no longer working, rebuild the order list without it.
				 
				 OrderCheckBox cb = orderMap.get(o.getEvvetiaOrder().getId());
				 // If the finished order was shown on the chart, its marker and any strike markers
				 // are removed first. The chart then falls back to equity mode with renderer 1, so
				 // no stale option or spread view remains.
				 if(cb.getCheckBox().isSelected()) {
					 this.webChartPanel.removeOrderMarker(cb.getMarker());
					 if(cb.getStrikeMarkers() != null) {
						 for (OrderMarker m : cb.getStrikeMarkers()) {
							this.webChartPanel.removeStrikeMarker(m);
						}
					 }
					 this.chartDisplayMode = ChartDisplayMode.EQUITY;
					 this.webChartPanel.setRenderer(1);
						this.webChartPanel.updateChart(chartDisplayMode,
								overlayOptionsChart, chartIntervalMode);
						
				 }
				 // Rebuilds the whole order list, which drops the finished order and its orderMap
				 // entry.
				 this.populateOrders();
				 
			 }
		}
	}

	/**
	 * Rebuilds the orders list in three groups: EQUITY, OPTIONS and SPREADS. Each group appears
	 * only when the account has orders of that type for the current equity symbol. All UI changes
	 * are queued on the event dispatch thread. The clear is queued before the groups, so if called
	 * off that thread, the rebuild still follows the clear.
	 */
	private void populateOrders() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			public void run() {
				ordersPanel.removeAll();
				ordersPanel.revalidate();
				ordersPanel.repaint();
				// orderMap is cleared together with the panel so that it holds only checkboxes
				// that are currently shown. updateOrder relies on this to find an order's checkbox
				// by id.
				orderMap.clear();
			}
		});

		// The order list is fetched once here to decide whether to show the group, and again
		// inside the runnable. The two lists may differ if orders change in between.
		if (EvvetiaOrderActivities.getAccountOrdersByUnderlyingSymbl(
				EvvetiaOrderType.equity, true, this.equitySymbol).size() > 0) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					ordersPanel.add(Box.createVerticalStrut(10));
					// The strut is passed as a layout constraint, not added as a component. Only
					// the label is added here.
					ordersPanel.add(
							ComponentFactory.getValueLabel("EQUITY"),
							Box.createVerticalStrut(5));
					for (TradeHawkOrder o : EvvetiaOrderActivities
							.getAccountOrdersByUnderlyingSymbl(
									EvvetiaOrderType.equity, true,
									equitySymbol)) {
						OrderCheckBox cb = new OrderCheckBox(o);
						ordersPanel.add(cb);
						orderMap.put(o.getEvvetiaOrder().getId(), cb);
						cb.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Selecting an order makes it the only one shown. All other
								// markers and selections are cleared before its own marker is
								// added.
								if (((WebCheckBox) e.getSource()).isSelected()) {
									webChartPanel.removeAllOrderMarkers();
									webChartPanel.removeAllStrikeMarkers();
									clearOrderSelection(cb);
									clearPositionSelection(null);
									webChartPanel.addOrderMarker(cb.getMarker());

								} else {
									// remove only that checkbox order icon
									webChartPanel.removeOrderMarker(cb
											.getMarker());

								}

							}
						});
					}

					ordersPanel.revalidate();
					ordersPanel.repaint();
				}
			});
		}

		if (EvvetiaOrderActivities.getAccountOrdersByUnderlyingSymbl(
				EvvetiaOrderType.option, true, equitySymbol).size() > 0) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					ordersPanel.add(Box.createVerticalStrut(10));
					ordersPanel.add(
							ComponentFactory.getValueLabel("OPTIONS"),
							Box.createVerticalStrut(5));
					List<TradeHawkOrder> orders = EvvetiaOrderActivities
							.getAccountOrdersByUnderlyingSymbl(
									EvvetiaOrderType.option, true,
									equitySymbol);
					for (TradeHawkOrder o : orders) {
						OrderCheckBox cb = new OrderCheckBox(o);
						ordersPanel.add(cb);
						orderMap.put(o.getEvvetiaOrder().getId(), cb);
						cb.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Selecting an option order switches the chart to
								// equity-plus-option mode for that contract. The symbol is set
								// before loadChartData and subscribe so that both use the new
								// contract.
								if (((WebCheckBox) e.getSource()).isSelected()) {
									webChartPanel.removeAllOrderMarkers();
									webChartPanel.removeAllStrikeMarkers();
									clearOrderSelection(cb);
									clearPositionSelection(null);
									webChartPanel.addOrderMarker(cb.getMarker());
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;
									optionSymbol = cb.getSymbol();
									loadChartData();
									webChartPanel.setOptionSymbol(optionSymbol);
									symbolLabel
											.setText(Util
													.getContractName(optionSymbol));
									headerSymbol.setText(Util.getContractName(optionSymbol));
									subscribe();

								} else {
									// remove only that checkbox order icon
									webChartPanel.removeOrderMarker(cb
											.getMarker());
									// Deselecting restores the plain equity chart. The option
									// symbol is reset to the empty string, and the subscription is
									// renewed for the equity alone.
									chartDisplayMode = ChartDisplayMode.EQUITY;
									webChartPanel.updateChart(chartDisplayMode,
											overlayOptionsChart,
											chartIntervalMode);
									symbolLabel.setText(equitySymbol);
									headerSymbol.setText(equitySymbol);
									optionSymbol = "";
									webChartPanel.setOptionSymbol(optionSymbol);
									subscribe();

								}

							}
						});
					}

					ordersPanel.revalidate();
					ordersPanel.repaint();

				}
			});
		}

		if (EvvetiaOrderActivities.getAccountOrdersByUnderlyingSymbl(
				EvvetiaOrderType.multileg, true, equitySymbol).size() > 0) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					// Unlike the other two groups, no spacing strut is added before the SPREADS
					// label.
					ordersPanel.add(ComponentFactory.getValueLabel("SPREADS"),
							Box.createVerticalStrut(5));
					List<TradeHawkOrder> orders = EvvetiaOrderActivities
							.getAccountOrdersByUnderlyingSymbl(
									EvvetiaOrderType.multileg, true,
									equitySymbol);
					for (TradeHawkOrder o : orders) {
						OrderCheckBox cb = new OrderCheckBox(o);
						ordersPanel.add(cb);
						orderMap.put(o.getEvvetiaOrder().getId(), cb);
						cb.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// In this group the selections are cleared before the markers are
								// removed, which is the reverse of the other groups.
								if (((WebCheckBox) e.getSource()).isSelected()) {
									clearOrderSelection(cb);
									clearPositionSelection(null);
									webChartPanel.removeAllOrderMarkers();
									webChartPanel.removeAllStrikeMarkers();
									webChartPanel.addOrderMarker(cb.getMarker());
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_SPREAD;
									optionSymbol = "";
									// The spread dataset is added before updateChart so that the
									// redraw in spread mode includes it.
									webChartPanel.addSpreadDataset(
											chartData.getSpreadDataset(cb
													.getO()), cb.getMarker());
									webChartPanel.updateChart(chartDisplayMode,
											overlayOptionsChart,
											chartIntervalMode);
									webChartPanel.setOptionSymbol(optionSymbol);
									symbolLabel.setText(Util
											.getContractName(equitySymbol));
									headerSymbol.setText(Util.getContractName(equitySymbol));
									subscribe();
									// Strike markers are looped over without a null check, whereas
									// updateOrder checks for null first. A spread checkbox is
									// expected to always have strike markers.
									for (OrderMarker m : cb.getStrikeMarkers()) {
										webChartPanel.addStrikeMarker(m);
									}

								} else {
									// remove only that checkbox order icon
									webChartPanel.removeOrderMarker(cb
											.getMarker());
									for (OrderMarker m : cb.getStrikeMarkers()) {
										webChartPanel.removeStrikeMarker(m);
									}
									// Deselecting removes the spread dataset and resets the
									// renderer to 1 before the equity redraw.
									webChartPanel.removeSpreadDataset();
									chartDisplayMode = ChartDisplayMode.EQUITY;
									webChartPanel.setRenderer(1);
									webChartPanel.updateChart(chartDisplayMode,
											overlayOptionsChart,
											chartIntervalMode);
									symbolLabel.setText(equitySymbol);
									headerSymbol.setText(equitySymbol);
									optionSymbol = "";
									webChartPanel.setOptionSymbol(optionSymbol);
									subscribe();

								}

							}
						});
					}

					ordersPanel.revalidate();
					ordersPanel.repaint();

				}
			});
		}

	}

	/**
	 * Builds the Settings tab from chartSettings.settings in list order. Each LabelField starts a
	 * new collapsible section with its own GridBagLayout grid. Only the first section starts
	 * expanded.
	 */
	private WebPanel createSettingsPanel() {
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout(true, false));

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		int y = 0;
		WebPanel colapsibleContainer = ComponentFactory.getWebPanel();
		colapsibleContainer.setLayout(new BorderLayout());
		boolean expand = true;
		// Fields that come before the first LabelField go into a grid that is never added to the
		// container, so they are not shown.
		for (ISettingsComponent comp : chartSettings.settings) {
			if (comp instanceof LabelField) {
				colapsibleContainer = ComponentFactory.getWebPanel();
				colapsibleContainer.setLayout(new BorderLayout());
				WebCollapsiblePane collapsiblePane = new WebCollapsiblePane(
						((LabelField) comp).getLabel().getText(),
						colapsibleContainer, expand);
				container.add(collapsiblePane);
				p = ComponentFactory.getWebPanel();
				p.setLayout(new GridBagLayout());
				colapsibleContainer.add(p);
				expand = false;
				// The row counter restarts for each section. The y++ below then moves the first
				// field to row 1, leaving row 0 empty.
				y = 0;
				c.fill = GridBagConstraints.BOTH;

				c.gridx = 0;
				c.gridy = 0;
				c.gridwidth = 1;
				c.insets = new Insets(5, 5, 0, 5);
			} else if (comp instanceof CheckBoxField) {
				c.gridx = 0;
				c.weightx = 0;
				c.gridy = y;

				p.add(comp.getComponent(), c);

			} else {
				c.gridx = 0;
				c.gridy = y;
				c.weightx = 1;
				p.add(comp.getLabel(), c);
				c.gridx = 1;
				c.weightx = 0;
				p.add(comp.getComponent(), c);
			}

			y++;

			((FieldBase) comp).addSettingsListener(this);

		}

		return container;
	}

}
