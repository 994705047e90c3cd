package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.jfree.chart.plot.XYPlot;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {

	private XYPlot buyPlot;
	private XYPlot sellPlot;
	private double bid = 0.0;
	private double ask = 0.0;
	private String symbol;
	private WebComboBox tf;
	private WebSpinner qty;
	private ADANCED_STATE ocoState = ADANCED_STATE.off;
	private ADVANCED_TYPE advancedType = ADVANCED_TYPE.oco;

	private WebPanel ocoPanel;
	private WebLabel ocoLimit;
	private WebLabel ocoStop;
	private double ocoTrigger = 0.0;
	private WebSwitch ocoOnOff;
	private boolean isBuyOco = true;
	private double lastMousePrice = 0.0;
	private WebPanel markerPanel;

	private WebButton spreadBidSend;
	private WebButton spreadMidSend;
	private WebButton spreadAskSend;

	private enum ADVANCED_TYPE {
		oco,
		otoco
	}

	private enum ADANCED_STATE {
		updating,
		set,
		off
	}

	private void loadMarkers() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {

				// Runs on the event dispatch thread because it rebuilds Swing components; rows are
				// cleared first so each call redraws the full marker list for the current symbol.
				markerPanel.removeAll();
				final ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
				// With no marker list for the symbol the panel stays empty and displayMarkers is
				// not called.
				if (data == null) {
					return;
				}
				// The separator and trailing strut appear only when at least one marker row
				// exists, so an empty list leaves just the top strut.
				if (data.size() > 0) {
					markerPanel.add(new JSeparator());
				}
				markerPanel.add(Box.createVerticalStrut(10));
				for (final ChartTowerMarkRecord rec : data) {
					WebPanel p = ComponentFactory.getWebPanel();
					p.setStyleId(DefaultStyles.headerpanelgray);
					p.setLayout(new HorizontalFlowLayout());
					// The spinner is bounded to 0.0 through 1000.0 in steps of 0.01, so a marker
					// priced outside that range is limited by the spinner.
					final WebSpinner s = ComponentFactory.getDoubleSpinnerFormat(rec.getValue(), 0.0, 1000.0, .01, 0);
					ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/tower/Red-Cancel.png"));
					WebButton remove = new WebButton(DefaultStyles.header_panelbutton_gray, infoIcon);
					infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/color-wheel.png"));
					final WebButton l = new WebButton(DefaultStyles.header_panelbutton_gray);
					l.setIcon(infoIcon);
					p.add(s, l, remove);
					markerPanel.add(p);
					l.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// A cancelled color dialog returns null, which leaves the marker color
							// unchanged.
							final Color c = JColorChooser.showDialog(l, null, Color.WHITE);
							if (c != null) {
								rec.setColor(c);
								l.setForeground(c);
								displayMarkers();
							}
						}
					});
					s.addChangeListener(new ChangeListener() {

						@Override
						public void stateChanged(ChangeEvent e) {
							// Each spinner change writes straight into the shared record, so the
							// chart lines follow the spinner without any save step.
							rec.setValue((Double) s.getValue());
							displayMarkers();

						}
					});

					remove.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// The plot annotations are removed before the record leaves the list,
							// because afterwards nothing would still reference those lines.
							removeMarker(rec);
							ChartTowerUtil.getMarkers(symbol).remove(rec);
							// Rebuilding the whole panel drops this row and its listeners rather
							// than removing the single component.
							loadMarkers();

						}
					});
				}
				if (data.size() > 0) {
					markerPanel.add(Box.createVerticalStrut(5));
				}
				markerPanel.revalidate();
				markerPanel.repaint();
				displayMarkers();
			}
		});

	}

	/**
	 * Builds the marker section with Add and Clear buttons in a header above the rows filled by
	 * loadMarkers.
	 */
	private WebPanel createMarkers() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new BorderLayout());
		WebPanel h = ComponentFactory.getWebPanel();
		h.setStyleId(DefaultStyles.headerpanelgray);
		h.setLayout(new HorizontalFlowLayout());
		ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
		WebButton add = new WebButton(DefaultStyles.header_panelbutton_gray, infoIcon);
		add.setText("Add");
		infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		WebButton clear = new WebButton(DefaultStyles.header_panelbutton_gray, infoIcon);
		clear.setText("Clear");
		h.add(add, clear);
		WebPanel header = ComponentFactory.getWebPanel();
		header.setStyleId(DefaultStyles.headerpanelgray);
		header.setLayout(new VerticalFlowLayout());
		header.add(Box.createVerticalStrut(10), h, Box.createVerticalStrut(10));
		markerPanel = ComponentFactory.getWebPanel();
		markerPanel.setLayout(new VerticalFlowLayout());
		markerPanel.setStyleId(DefaultStyles.headerpanelgray);
		p.add(header, BorderLayout.NORTH);
		p.add(markerPanel, BorderLayout.CENTER);
		add.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
				ChartTowerMarkRecord rec = new ChartTowerMarkRecord();
				// A new marker starts at the bid and ask midpoint, for example bid 10.00 and ask
				// 10.10 give 10.05; with no quote yet both are 0.0, so it starts at 0.0.
				rec.setValue((bid + ask) / 2.0);
				rec.setColor(ComponentFactory.white);
				// Adds to the list returned for the symbol, so this code relies on getMarkers
				// returning a non-null list here, unlike loadMarkers and Clear, which check for
				// null.
				data.add(rec);
				loadMarkers();
			}
		});
		clear.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				ArrayList<ChartTowerMarkRecord> data = ChartTowerUtil.getMarkers(symbol);
				if (data != null) {
					// Each record's annotations are removed from both plots before the list is
					// emptied, otherwise the lines would stay drawn with no row to remove them.
					for (ChartTowerMarkRecord rec : data) {
						removeMarker(rec);
					}
					data.clear();
				}
				loadMarkers();
			}
		});

		return p;
	}

	/**
	 * Removes a marker's buy line from the buy plot and its sell line from the sell plot; any
	 * failure is printed and ignored so list cleanup can continue.
	 */
	private void removeMarker(ChartTowerMarkRecord rec) {
		try {
			buyPlot.removeAnnotation(rec.getObline());
			sellPlot.removeAnnotation(rec.getOsline());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Buy and sell buttons sit side by side in a six-row, two-column grid: header, Bid, Mid, Ask,
	 * separator, Market.
	 */
	private WebPanel createQuickButtons() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(6, 2));

		WebLabel bl = ComponentFactory.getSimpleLabel("Buy");
		bl.setStyleId(DefaultStyles.positivedata);
		bl.setHorizontalAlignment(WebLabel.CENTER);

		WebLabel sl = ComponentFactory.getSimpleLabel("Sell");
		sl.setStyleId(DefaultStyles.negativedata);
		sl.setHorizontalAlignment(WebLabel.CENTER);

		WebButton bb = new WebButton(DefaultStyles.acceptbutton, "Bid");
		WebButton bm = new WebButton(DefaultStyles.acceptbutton, "Mid");
		WebButton ba = new WebButton(DefaultStyles.acceptbutton, "Ask");
		WebButton bmarket = new WebButton(DefaultStyles.acceptbutton, "Mrkt");

		WebButton sb = new WebButton(DefaultStyles.cancelbutton, "Bid");
		WebButton sm = new WebButton(DefaultStyles.cancelbutton, "Mid");
		WebButton sa = new WebButton(DefaultStyles.cancelbutton, "Ask");
		WebButton smarket = new WebButton(DefaultStyles.cancelbutton, "Mrkt");

		p.add(bl, sl);
		p.add(bb, sb);
		p.add(bm, sm);
		p.add(ba, sa);
		p.add(new JSeparator(), new JSeparator());
		p.add(bmarket, smarket);

		bmarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A price of 0 together with the market flag sends a market order, so the price is
				// not used.
				sendOrder(0, true, true);
			}
		});

		smarket.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0, false, true);
			}
		});

		bb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(bid, true, false);
			}
		});

		sb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(bid, false, false);
			}
		});
		bm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The mid price is rounded to two decimals, for example bid 1.23 and ask 1.26 give
				// 1.245, which rounds to 1.25 if Util.round rounds half up.
				sendOrder(Util.round((bid + ask) / 2.0, 2), true, false);
			}
		});

		sm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(Util.round((bid + ask) / 2.0, 2), false, false);
			}
		});
		ba.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(ask, true, false);
			}
		});

		sa.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(ask, false, false);
			}
		});
		WebPanel content = ComponentFactory.getWebPanel();
		content.setStyleId(DefaultStyles.headerpanelgray);
		content.setLayout(new VerticalFlowLayout());
		content.add(Box.createVerticalStrut(10), p, Box.createVerticalStrut(10));
		return content;
	}

	/**
	 * Every button in this spread column sends as a buy, which is the second argument true.
	 */
	private WebPanel createQuickSpreadButtons() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(5, 1));

		spreadBidSend = new WebButton(DefaultStyles.acceptbutton, "Bid");
		spreadMidSend = new WebButton(DefaultStyles.acceptbutton, "Mid");
		spreadAskSend = new WebButton(DefaultStyles.acceptbutton, "Ask");
		WebButton spreadMarketSend = new WebButton(DefaultStyles.whitebutton, "Market");

		p.add(spreadBidSend);
		p.add(spreadMidSend);
		p.add(spreadAskSend);
		p.add(new JSeparator());
		p.add(spreadMarketSend);

		spreadMarketSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(0, true, true);
			}
		});
		spreadBidSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(bid, true, false);
			}
		});
		spreadMidSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(Util.round((bid + ask) / 2.0, 2), true, false);
			}
		});

		spreadAskSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendOrder(ask, true, false);
			}
		});

		WebPanel content = ComponentFactory.getWebPanel();
		content.setStyleId(DefaultStyles.headerpanelgray);
		content.setLayout(new VerticalFlowLayout());
		content.add(Box.createVerticalStrut(10), p, Box.createVerticalStrut(10));
		return content;
	}

	/**
	 * Builds the OCO and OT-OCO panel and stores it in ocoPanel instead of returning it.
	 */
	private void createOCOOrdersPanel() {

		WebPanel content = ComponentFactory.getWebPanel();
		content.setStyleId(DefaultStyles.headerpanelgray);
		content.setLayout(new VerticalFlowLayout());

		final WebToggleButton ocoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "OCO");
		final WebToggleButton otocoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "OT-OCO");

		GroupPane pane = new GroupPane(ocoButton, otocoButton);
		// OCO is selected at start to match the initial advancedType value.
		ocoButton.setSelected(true);

		ocoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				advancedType = ADVANCED_TYPE.oco;
			}
		});

		otocoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				advancedType = ADVANCED_TYPE.otoco;
			}
		});

		ocoOnOff = new WebSwitch();
		ocoOnOff.setSwitchComponents("On", "Off");

		// Toggles between off and updating; switching off clears the OCO lines
		ocoOnOff.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (ocoState == ADANCED_STATE.off) {
					ocoState = ADANCED_STATE.updating;
				} else {
					ocoState = ADANCED_STATE.off;
				}
				if (ocoState == ADANCED_STATE.off) {
					clearOco();
				}

			}
		});

		content.add(Box.createVerticalStrut(5), ocoOnOff, Box.createVerticalStrut(5), pane, Box.createVerticalStrut(5));

		ImageIcon infoIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Edit.png"));
		final WebButton infoButton = new WebButton("Settings");
		infoButton.setIcon(infoIcon);
		infoButton.setStyleId(DefaultStyles.header_panelbutton_gray);
		infoButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver p = new WebPopOver(ChartTower.this);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				// The edit popover opens with the last price seen under the mouse, which is 0.0
				// until a mouse price is recorded.
				container.add(createEdidtOCO(lastMousePrice, p), BorderLayout.CENTER);
				p.add(container);
				p.setCloseOnFocusLoss(true);
				p.setWindowOpaque(true);
				p.setPadding(1);
				p.getRootPane().setBackground(ComponentFactory.colorBackGround);
				p.getRootPane().setOpaque(true);
				p.show(infoButton, PopOverDirection.down);
			}
		});

		WebButton send = new WebButton(DefaultStyles.acceptbutton, "Send");

		WebPanel p = ComponentFactory.getWebPanel();
		p.setStyleId(DefaultStyles.headerpanelgray);
		p.setLayout(new GridLayout(2, 2));
		WebLabel l = ComponentFactory.getSimpleLabel("Limit");
		l.setHorizontalAlignment(WebLabel.CENTER);
		WebLabel s = ComponentFactory.getSimpleLabel("Stop");
		s.setHorizontalAlignment(WebLabel.CENTER);
		p.add(l, s);
		ocoLimit = ComponentFactory.getValueLabel("0.00");
		ocoLimit.setHorizontalAlignment(WebLabel.CENTER);
		ocoStop = ComponentFactory.getValueLabel("0.00");
		ocoStop.setHorizontalAlignment(WebLabel.CENTER);
		p.add(ocoLimit, ocoStop);

		content.add(infoButton, Box.createVerticalStrut(5), p, Box.createVerticalStrut(5), send, Box.createVerticalStrut(5));

		send.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The side string depends on whether the symbol is an option and on isBuyOco; the
				// send calls below use the same arguments on both branches apart from this side.
				String side = "";
				if (Util.isOption(symbol)) {
					side = isBuyOco ? getOptionBuyType() : getOptionSellType();
				} else {
					side = isBuyOco ? getBuyType() : getSellType();
				}
				if (isBuyOco) {
					if (advancedType == ADVANCED_TYPE.oco) {
						// The stop and limit prices are sent as the text shown in the labels, so
						// the labels must always hold a valid price and start at "0.00".
						OEvvetiaAPI.sendOCO(symbol, ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					} else {
						// OT-OCO also sends the trigger price that opens the bracket.
						OEvvetiaAPI.sendOTOCO(symbol, Util.fDouble(ocoTrigger), ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					}
				} else {
					if (advancedType == ADVANCED_TYPE.oco) {
						OEvvetiaAPI.sendOCO(symbol, ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					} else {
						OEvvetiaAPI.sendOTOCO(symbol, Util.fDouble(ocoTrigger), ocoStop.getText(), ocoLimit.getText(), String.valueOf((int) qty.getValue()), (String) tf.getSelectedItem(), side);
					}
				}
				// After sending, the switch, the state and the drawn lines are reset together so
				// the next toggle starts from off.
				ocoOnOff.setSelected(false);
				ocoState = ADANCED_STATE.off;
				clearOco();
			}
		});
		ocoPanel = content;

	}
}
