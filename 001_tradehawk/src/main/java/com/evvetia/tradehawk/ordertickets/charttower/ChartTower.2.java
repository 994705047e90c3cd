package com.evvetia.tradehawk.ordertickets.charttower;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.THChart;
import com.evvetia.tradehawk.charts.components.YCrossHairMarker;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

public class ChartTower extends WebPanel implements IChartZoomed, MarketDataEvents, IDispachMessages {

	/* Variables */
	private boolean isSpread = false;

	/**
	 * Used only when the tower shows a spread; updateSpreadPrice and the name getters read it.
	 */
	private ArrayList<OptionLegRecord> legs; // NOT NULL WHEN USED IS A SPREAD
												// CHART

	private boolean isChart = false;

	private XYPlot buyPlot;

	private XYPlot sellPlot;

	private double lastTrade = 0.0;

	private double bid = 0.0;

	private double ask = 0.0;

	private double high = 0.0;

	private double low = 0.0;

	private boolean firstTime = true;

	private ConcurrentHashMap<Double, VolumeAtPrice> buyVolumeAnnotations = new ConcurrentHashMap<>();

	private WebPanel headerPanel;

	private WebPanel headerMiniPanel;

	private WebTextField txt;

	private YCrossHairMarker bHair;
	private YCrossHairMarker sHair;

	private THChart theChart;

	/**
	 * Switches the tower into charting mode. All work is posted to the Swing event thread because
	 * it changes components and plot state. It expects headerPanel, txt, buyPlot and sellPlot to
	 * be built already.
	 */
	public void setUpForCharting(THChart c) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				theChart = c;
				ChartTower.this.setPreferredHeight(-1);
				headerPanel.setVisible(false);
				isChart = true;
				txt.setVisible(false);
				// The domain axes are made visible here, but their ticks, labels and axis line are
				// painted in the background colour, so they keep their space while staying
				// visually blank.
				sellPlot.getDomainAxis().setVisible(true);
				buyPlot.getDomainAxis().setVisible(true);

				buyPlot.setOutlinePaint(null);
				sellPlot.setOutlinePaint(null);

				buyPlot.getDomainAxis().setMinorTickMarksVisible(false);
				buyPlot.getDomainAxis().setTickMarksVisible(false);

				sellPlot.getDomainAxis().setMinorTickMarksVisible(false);
				sellPlot.getDomainAxis().setTickMarksVisible(false);

				buyPlot.getDomainAxis().setTickLabelPaint(ComponentFactory.colorBackGround);
				sellPlot.getDomainAxis().setTickLabelPaint(ComponentFactory.colorBackGround);

				buyPlot.getDomainAxis().setAxisLinePaint(ComponentFactory.colorBackGround);
				sellPlot.getDomainAxis().setAxisLinePaint(ComponentFactory.colorBackGround);

				// New crosshair markers are created and added to both plots on each call.
				bHair = new YCrossHairMarker();
				sHair = new YCrossHairMarker();

				sellPlot.addAnnotation(sHair);
				buyPlot.addAnnotation(bHair);

			}

		});

	}

	/**
	 * Header Panel
	 */

	private void createHeaderPanel() {
		this.headerPanel = ComponentFactory.getWebPanel();
		this.headerPanel.setLayout(new VerticalFlowLayout(5));

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout(new HorizontalFlowLayout(5));
		p1.setStyleId(DefaultStyles.headerpanelgray);

		WebButton charButton = new WebButton(DefaultStyles.header_panelbutton_gray);
		charButton.setToolTip(ComponentFactory.getValueLabel("Display price line chart"));
		charButton.setPreferredWidth(35);
		ImageIcon icon;
		if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
			ImageIcon icon1 = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Chart.png"));
			charButton.setIcon(icon1);
		} else {
			icon = new ImageIcon(
					this.getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-Display Price Line Chart.png"));
			charButton.setIcon(icon);
		}

		WebButton tradesButton = new WebButton(DefaultStyles.header_panelbutton_gray);
		tradesButton.setToolTip(ComponentFactory.getValueLabel("Display volume at price"));
		tradesButton.setPreferredWidth(35);
		if (ChartTowerUtil.getGlobalSettings().isShowVolume()) {
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Volume.png"));
			tradesButton.setIcon(icon);
		} else {
			icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-Volume.png"));
			tradesButton.setIcon(icon);
		}

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Zoom-In.png"));
		WebButton zIn = new WebButton(DefaultStyles.header_panelbutton_gray);
		zIn.setIcon(icon);
		zIn.setToolTip(ComponentFactory.getValueLabel("Zoom In"));
		zIn.setPreferredWidth(35);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Yellow-Zoom-Out.png"));
		WebButton zOut = new WebButton(DefaultStyles.header_panelbutton_gray);
		zOut.setIcon(icon);
		zOut.setToolTip(ComponentFactory.getValueLabel("Zoom Out"));
		zOut.setPreferredWidth(35);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/SetRangetoDayHighLow.png"));
		WebButton center = new WebButton(DefaultStyles.header_panelbutton_gray);
		center.setIcon(icon);
		center.setToolTip(ComponentFactory.getValueLabel("Set range to day High/Low"));
		center.setPreferredWidth(35);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/ResetRangeandCenter.png"));
		WebButton reset = new WebButton(DefaultStyles.header_panelbutton_gray);
		reset.setIcon(icon);
		reset.setToolTip(ComponentFactory.getValueLabel("Reset range and center"));
		reset.setPreferredWidth(35);
		WebButton pnl = new WebButton(DefaultStyles.header_panelbutton_gray);
		pnl.setToolTip(ComponentFactory.getValueLabel("Display/Hide P&L next to Bid/Ask"));
		pnl.setPreferredWidth(35);

		if (ChartTowerUtil.getGlobalSettings().isShowPnl()) {
			icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/Yellow-ShowPL.png"));
			pnl.setIcon(icon);
		} else {
			icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-ShowPL.png"));
			pnl.setIcon(icon);
		}

		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		WebButton menu = new WebButton(DefaultStyles.header_panelbutton_gray);
		menu.setIcon(icon);
		menu.setToolTip(ComponentFactory.getValueLabel("Display/Hide P&L next to Bid/Ask"));
		menu.setPreferredWidth(35);

		p1.add(Box.createVerticalStrut(40), menu,
				charButton, tradesButton, center, zIn, zOut, reset, pnl);

		this.headerPanel.add(p, p1);

		pnl.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				ChartTowerUtil.getGlobalSettings().setShowPnl(!ChartTowerUtil.getGlobalSettings().isShowPnl());
				if (ChartTowerUtil.getGlobalSettings().isShowPnl()) {
					ImageIcon icon = new ImageIcon(
							getClass().getResource(Util.getThemeName() + "/images/buttons/Yellow-ShowPL.png"));
					pnl.setIcon(icon);
				} else {
					ImageIcon icon = new ImageIcon(
							getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-ShowPL.png"));
					pnl.setIcon(icon);
				}
			}

		});

		charButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The setting is flipped before it is read back. Hiding the chart clears only the
				// sell plot's dataset.
				ChartTowerUtil.getGlobalSettings().setShowChart(!ChartTowerUtil.getGlobalSettings().isShowChart());
				if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
					updatePriceChart();
				} else {
					sellPlot.setDataset(null);
				}

				if (ChartTowerUtil.getGlobalSettings().isShowChart()) {
					ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Chart.png"));
					charButton.setIcon(icon);
				} else {
					ImageIcon icon = new ImageIcon(
							getClass()
									.getResource(Util.getThemeName() + "/images/buttons/OFF-Display Price Line Chart.png"));
					charButton.setIcon(icon);
				}

			}

		});

		zIn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Zooms to the middle 60% of the current sell-plot range. Its result is then
				// pushed through updateRange so both plots stay in step.
				sellPlot.getRangeAxis().zoomRange(.20, .80);
				Range x = sellPlot.getRangeAxis().getRange();
				Range r = new Range(x.getLowerBound(), x.getUpperBound());
				ChartTower.this.updateRange(r);
			}

		});

		zOut.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Widens the current range by 20% on each side. For example, 1.00 to 2.00 becomes
				// 0.80 to 2.20.
				sellPlot.getRangeAxis().zoomRange(-.20, 1.20);
				Range x = sellPlot.getRangeAxis().getRange();
				Range r = new Range(x.getLowerBound(), x.getUpperBound());
				ChartTower.this.updateRange(r);
			}

		});

		reset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Centres a fixed 0.50-wide range on the midpoint of the stored bid and ask.
				Range r = new Range((bid + ask) / 2 - .25, (bid + ask) / 2 + .25);
				ChartTower.this.updateRange(r);
			}

		});

		center.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Uses the stored day low and high. Both start at 0.0, so before any quote this
				// gives an empty range at zero.
				Range r = new Range(low, high);
				ChartTower.this.updateRange(r);
			}

		});

		tradesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ChartTowerUtil.getGlobalSettings().setShowVolume(!ChartTowerUtil.getGlobalSettings().isShowVolume());

				// Hiding the volume removes each bar annotation and its text annotation, if any,
				// from the buy renderer. The map itself is kept, so updateVolumeBars can redraw
				// the bars when volume is shown again.
				if (!ChartTowerUtil.getGlobalSettings().isShowVolume()) {
					for (VolumeAtPrice v : buyVolumeAnnotations.values()) {
						buyPlot.getRenderer().removeAnnotation(v.getOldAnnotation());
						if (v.getOldTextAnnotation() != null) {
							buyPlot.getRenderer().removeAnnotation(v.getOldTextAnnotation());
						}

					}

				} else {
					updateVolumeBars();
				}

				if (ChartTowerUtil.getGlobalSettings().isShowVolume()) {

					ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/Volume.png"));
					tradesButton.setIcon(icon);
				} else {
					ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/OFF-Volume.png"));
					tradesButton.setIcon(icon);
				}
			}

		});

		menu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new popup is built on every click, so each checkbox shows the current global
				// setting. Each checkbox only writes its setting back.
				WebPopupMenu m = new WebPopupMenu();

				WebCheckBoxMenuItem sVwap = new WebCheckBoxMenuItem("VWAP", ChartTowerUtil.getGlobalSettings().isShowVwap());
				sVwap.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowVwap(sVwap.isSelected());
					}

				});

				WebCheckBoxMenuItem sTrade = new WebCheckBoxMenuItem("Last Trade",
						ChartTowerUtil.getGlobalSettings().isShowLastTrade());
				sTrade.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowLastTrade(sTrade.isSelected());
					}

				});

				WebCheckBoxMenuItem sAvgPrice = new WebCheckBoxMenuItem("Position Price",
						ChartTowerUtil.getGlobalSettings().isShowPositionPrice());
				sAvgPrice.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowPositionPrice(sAvgPrice.isSelected());
					}

				});
				WebCheckBoxMenuItem sClose = new WebCheckBoxMenuItem("Close", ChartTowerUtil.getGlobalSettings().isShowClose());
				sClose.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowClose(sClose.isSelected());
					}

				});

				WebCheckBoxMenuItem sHl = new WebCheckBoxMenuItem("Day High/Low", ChartTowerUtil.getGlobalSettings().isShowHighLow());
				sHl.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowHighLow(sHl.isSelected());
					}

				});

				WebCheckBoxMenuItem sOpen = new WebCheckBoxMenuItem("Open", ChartTowerUtil.getGlobalSettings().isShowOpen());
				sOpen.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ChartTowerUtil.getGlobalSettings().setShowOpen(sOpen.isSelected());
					}

				});

				m.add(sVwap);

				m.add(sTrade);

				m.add(sAvgPrice);

				m.add(sOpen);

				m.add(sClose);

				m.add(sHl);

				m.showBelow(menu);

			}

		});

	}

	/**
	 * A compact header that offers only the reset-and-centre action. It starts hidden.
	 */
	private void createMiniHeaderPanel() {
		this.headerMiniPanel = ComponentFactory.getWebPanel();
		this.headerMiniPanel.setVisible(false);
		this.headerMiniPanel.setLayout(new VerticalFlowLayout(5));

		WebPanel p1 = ComponentFactory.getWebPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));
		p1.setStyleId(DefaultStyles.headerpanelgray);

		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tower/ResetRangeandCenter.png"));
		WebButton reset = new WebButton(DefaultStyles.header_panelbutton_gray);
		reset.setIcon(icon);
		reset.setToolTip(ComponentFactory.getValueLabel("Reset range and center"));
		reset.setPreferredWidth(35);

		p1.add(ComponentFactory.getSimpleLabel("Center"), Box.createHorizontalStrut(5), reset);

		this.headerMiniPanel.add(p1);

		reset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Range r = new Range((bid + ask) / 2 - .25, (bid + ask) / 2 + .25);

				ChartTower.this.updateRange(r);
			}

		});

	}

	/**
	 * Euclid's algorithm. The loop runs only while b is positive, so gcd(a, 0) returns a.
	 */
	private long gcd(long a, long b) {
		while (b > 0) {
			long temp = b;
			b = a % b; // % is remainder
			a = temp;
		}
		return a;
	}

	/**
	 * Folds the pairwise gcd across the array. It needs at least one element, because input[0] is
	 * read unconditionally.
	 */
	private long gcd(long[] input) {
		long result = input[0];
		for (int i = 1; i < input.length; i++)
			result = gcd(result, input[i]);
		return result;
	}

	/**
	 * Recomputes the spread's quote from its legs. Each leg price is weighted by its size divided
	 * by the gcd of all leg sizes, so a 2x4 spread is priced like a 1x2 spread. With a single leg
	 * the loop is skipped, so bid, ask and mid stay at zero.
	 */
	private void updateSpreadPrice() {
		long[] input = new long[this.legs.size()];

		int ii = 0;
		for (OptionLegRecord rec : this.legs) {
			input[ii] = rec.size;
			ii++;
		}

		// Stays 1 when there are no legs, so the division below never sees the empty-array case.
		long l = 1;
		if (input.length > 0) {
			l = gcd(input);
		}

		// Get Basic Values
		double bid = 0, ask = 0, mid = 0, delta = 0, theta = 0;

		if (this.legs.size() > 1) {

			for (int i = 0; i < this.legs.size(); i++) {
				OptionLegRecord x = this.legs.get(i);

				// Any side string without "BUY" is treated as a sell leg and subtracts from the
				// spread price.
				if (!x.side.contains("BUY")) {
					if (x.optionContract != null) {
						bid = bid - ((x.bid * x.size) / l);
						ask = ask - ((x.ask * x.size) / l);
					} else {
						// A leg without an option contract is scaled by size / 100, so 100 shares
						// weigh like one contract. For example, 200 shares at bid 50.0 with a gcd
						// of 1 subtracts 100.0.
						bid = bid - ((x.bid * (x.size / 100.0)) / l);
						ask = ask - ((x.ask * (x.size / 100.0)) / l);
					}

				} else {

					if (x.optionContract != null) {
						// A bought leg adds its ask to the running bid and its bid to the running
						// ask. This is the reverse of the sell branch above.
						bid = bid + ((x.ask * x.size) / l);
						ask = ask + ((x.bid * x.size) / l);
					} else {
						bid = bid + ((x.ask * (x.size / 100.0)) / l);
						ask = ask + ((x.bid * (x.size / 100.0)) / l);
					}

				}

			}
		}

		mid = (bid + ask) / 2;
		// The running totals are stored crosswise, so the field bid receives the computed ask and
		// the field ask receives the computed bid. The reset button and the quote update read
		// these fields.
		this.bid = ask;
		this.ask = bid;
		lastTrade = mid;

		// Only on the first quote is the range centred on mid ±0.15 and the orders drawn. Later
		// quotes keep whatever range the user has set.
		if (this.firstTime) {

			// These are the local bid and ask, not the swapped fields, but their mid is the same.
			// For example, 1.00 and 1.20 give a range of 0.95 to 1.25.
			Range r = new Range((bid + ask) / 2 - .15, (bid + ask) / 2 + .15);

			updateRange(r);
			this.firstTime = false;

			updateOrders();
		}

		if (isSpread) {
			updateSpreadBidAsk();
			calculateSpreadPnl();
		} else {
			updateBidAsk();
			calculatePnl();
		}

	}

	/**
	 * Builds a throwaway order from the legs only to obtain its short display name. Sides are
	 * lower-cased, and stock legs carry a null option symbol.
	 */
	public String getSpreadName() {
		TradeHawkOrder o = new TradeHawkOrder();

		Order t = new Order();
		List<Leg> l = new ArrayList<Leg>();

		for (OptionLegRecord rec : this.legs) {

			Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity(String.valueOf(rec.size));

			if (rec.optionContract == null) {
				leg.setOptionSymbol(null);

			} else {
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			}

			l.add(leg);
		}

		t.setLeg(l);
		o.setEvvetiaOrder(t);

		String name = OSpreadUtils.getShortName(o);
		return name;
	}

	/**
	 * Same leg conversion as getSpreadName, but it returns the full name.
	 */
	public String getFullSpreadName() {
		TradeHawkOrder o = new TradeHawkOrder();

		Order t = new Order();
		List<Leg> l = new ArrayList<Leg>();

		for (OptionLegRecord rec : this.legs) {

			Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity(String.valueOf(rec.size));

			if (rec.optionContract == null) {
				leg.setOptionSymbol(null);

			} else {
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			}

			l.add(leg);
		}

		t.setLeg(l);
		o.setEvvetiaOrder(t);

		String name = OSpreadUtils.getName(o);
		return name;
	}

}
