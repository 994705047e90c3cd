/*
 * Builds a settings panel with two titled columns of checkboxes, Order Status and Order Type,
 * which edit the string lists held in the shared Util.userSettings order settings. The constructor
 * runs init, which puts an empty top panel above a center row from getCenterPanel. That row asks
 * getOrderStatusDisplay and getOrderTypeDisplay for their columns. Each column checks a box when
 * the enum constant's name is already in the matching list, then attaches a listener from one of
 * the two createActionListener overloads. The lists change as soon as a box is toggled.
 */
package com.evvetia.tradehawk.settings.user.orderpanelsettings;

import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.plaf.ComponentUI;

public class OrderGeneralSettingsPanel extends WebPanel {

	private static final long serialVersionUID = 1L;

	public OrderGeneralSettingsPanel() {

		init();
	}

	/**
	 * Both child panels use the headerpanel style, as this panel does. The top panel gets no
	 * children here, so it only fills the NORTH slot.
	 */
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel top = new WebPanel(DefaultStyles.headerpanel);
		WebPanel center = new WebPanel(DefaultStyles.headerpanel);
		center.add(getCenterPanel());
		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
	}

	private WebPanel getCenterPanel() {
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new HorizontalFlowLayout(10, true));
		// The row puts zero-width, 50-pixel-high struts before each of the two columns, status
		// first and type second, and ends with a plain panel from ComponentFactory.
		sp.add(Box.createVerticalStrut(50));
		sp.add(getOrderStatusDisplay());
		sp.add(Box.createVerticalStrut(50));
		sp.add(getOrderTypeDisplay());
		sp.add(ComponentFactory.getWebPanel());

		return sp;
	}

	private WebPanel getOrderTypeDisplay() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 3, 3, true, false));
		WebStyledLabel label = new WebStyledLabel("Order Type", WebStyledLabel.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);

		// Each box is labelled with the constant's name() and is checked only when that exact
		// string is in the saved type list. A freshly built OrderSettings therefore leaves just
		// All checked.
		JCheckBoxMenuItem allOrderType = new JCheckBoxMenuItem(OrderTypeEnum.All.name());
		allOrderType.setSelected(Util.userSettings.getOrderSettings().getOrderType().contains(OrderTypeEnum.All.name()));
		p.add(allOrderType);

		JCheckBoxMenuItem equityOrderType = new JCheckBoxMenuItem(OrderTypeEnum.Equity.name());
		equityOrderType.setSelected(Util.userSettings.getOrderSettings().getOrderType().contains(OrderTypeEnum.Equity.name()));
		p.add(equityOrderType);

		JCheckBoxMenuItem optionOrderType = new JCheckBoxMenuItem(OrderTypeEnum.Option.name());
		optionOrderType.setSelected(Util.userSettings.getOrderSettings().getOrderType().contains(OrderTypeEnum.Option.name()));
		p.add(optionOrderType);

		JCheckBoxMenuItem spreadsOrderType = new JCheckBoxMenuItem(OrderTypeEnum.Spreads.name());
		spreadsOrderType.setSelected(Util.userSettings.getOrderSettings().getOrderType().contains(OrderTypeEnum.Spreads.name()));
		p.add(spreadsOrderType);

		JCheckBoxMenuItem advancedOrderType = new JCheckBoxMenuItem(OrderTypeEnum.Advanced.name());
		advancedOrderType.setSelected(Util.userSettings.getOrderSettings().getOrderType().contains(OrderTypeEnum.Advanced.name()));
		p.add(advancedOrderType);

		// Passing an OrderTypeEnum selects the second createActionListener overload at compile
		// time. The listeners are attached after every setSelected call above, and Swing does not
		// fire ActionEvents for setSelected.
		allOrderType.addActionListener(createActionListener(allOrderType, OrderTypeEnum.All));
		equityOrderType.addActionListener(createActionListener(equityOrderType, OrderTypeEnum.Equity));
		optionOrderType.addActionListener(createActionListener(optionOrderType, OrderTypeEnum.Option));
		spreadsOrderType.addActionListener(createActionListener(spreadsOrderType, OrderTypeEnum.Spreads));
		advancedOrderType.addActionListener(createActionListener(advancedOrderType, OrderTypeEnum.Advanced));

		return p;
	}

	private WebPanel getOrderStatusDisplay() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 3, 3, true, false));
		WebStyledLabel label = new WebStyledLabel("Order Status", WebStyledLabel.CENTER);
		label.setStyleId(DefaultStyles.separator);
		p.add(label);

		// The checked state comes from a string match against the status list. For example, a list
		// holding only "Open" checks just the Open box.
		JCheckBoxMenuItem allOrderStatus = new JCheckBoxMenuItem(OrderStatusType.All.name());
		allOrderStatus.setSelected(Util.userSettings.getOrderSettings().getOrderStatus().contains(OrderStatusType.All.name()));
		p.add(allOrderStatus);

		JCheckBoxMenuItem openOrderStatus = new JCheckBoxMenuItem(OrderStatusType.Open.name());
		openOrderStatus.setSelected(Util.userSettings.getOrderSettings().getOrderStatus().contains(OrderStatusType.Open.name()));
		p.add(openOrderStatus);

		JCheckBoxMenuItem pendingOrderStatus = new JCheckBoxMenuItem(OrderStatusType.Pending.name());
		pendingOrderStatus.setSelected(Util.userSettings.getOrderSettings().getOrderStatus().contains(OrderStatusType.Pending.name()));
		p.add(pendingOrderStatus);

		JCheckBoxMenuItem filledOrderStatus = new JCheckBoxMenuItem(OrderStatusType.Filled.name());
		filledOrderStatus.setSelected(Util.userSettings.getOrderSettings().getOrderStatus().contains(OrderStatusType.Filled.name()));
		p.add(filledOrderStatus);

		JCheckBoxMenuItem cancelledOrderStatus = new JCheckBoxMenuItem(OrderStatusType.Canceled.name());
		cancelledOrderStatus.setSelected(Util.userSettings.getOrderSettings().getOrderStatus().contains(OrderStatusType.Canceled.name()));
		p.add(cancelledOrderStatus);

		JCheckBoxMenuItem rejectedOrderStatus = new JCheckBoxMenuItem(OrderStatusType.Rejected.name());
		rejectedOrderStatus.setSelected(Util.userSettings.getOrderSettings().getOrderStatus().contains(OrderStatusType.Rejected.name()));
		p.add(rejectedOrderStatus);

		// These calls resolve to the OrderStatusType overload. The order of registration here does
		// not change the order of the boxes, which the add calls above already fixed.
		allOrderStatus.addActionListener(createActionListener(allOrderStatus, OrderStatusType.All));
		pendingOrderStatus.addActionListener(createActionListener(pendingOrderStatus, OrderStatusType.Pending));
		openOrderStatus.addActionListener(createActionListener(openOrderStatus, OrderStatusType.Open));
		filledOrderStatus.addActionListener(createActionListener(filledOrderStatus, OrderStatusType.Filled));
		cancelledOrderStatus.addActionListener(createActionListener(cancelledOrderStatus, OrderStatusType.Canceled));
		rejectedOrderStatus.addActionListener(createActionListener(rejectedOrderStatus, OrderStatusType.Rejected));

		return p;
	}

	/**
	 * Returns a listener that reads the box's state after the click. If the box is now selected,
	 * the status name is added to the live list; if it is cleared, one occurrence of the name is
	 * removed. Selecting All leaves the other boxes and list entries as they are.
	 */
	public ActionListener createActionListener(JCheckBoxMenuItem orderStatus, OrderStatusType status) {

		ActionListener alc = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				if (orderStatus.isSelected()) {
					Util.userSettings.orderSettings.getOrderStatus().add(status.name());
				} else {
					Util.userSettings.orderSettings.getOrderStatus().remove(status.name());
				}
			}
		};

		return alc;
	}

	/**
	 * Uses the same add-or-remove logic as the status overload, applied to the order type list.
	 * For example, clearing Equity removes "Equity" from getOrderType().
	 */
	public ActionListener createActionListener(JCheckBoxMenuItem orderTypeItem, OrderTypeEnum orderType) {

		ActionListener alc = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				if (orderTypeItem.isSelected()) {
					Util.userSettings.orderSettings.getOrderType().add(orderType.name());
				} else {
					Util.userSettings.orderSettings.getOrderType().remove(orderType.name());
				}
			}
		};

		return alc;
	}

	/**
	 * Returns the UI delegate from WebPanel's getUI under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
