/*
 * Renders every cell of the portfolio grouping table with one reused label. For each cell,
 * getTableCellRendererComponent turns the view column into the table model's logical column id. It
 * then sends total rows to prepareTotalRow, group rows to prepareGroupRow, and formats position
 * rows in its own switch. Text, icon and style id are set per column, and the style depends on the
 * sign of values such as P&L and change. For the symbol column, getStyledLabel can return a
 * separate styled label that carries ITM and ORD superscript markers. Because the same instance
 * paints every cell, each branch resets whatever the previous cell left behind.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.extended.label.WebStyledLabel;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections.CollectionUtils;

/**
 * Being a WebLabel itself, the renderer returns itself for almost every cell, so its state
 * persists from one painted cell to the next.
 */
public class PortfolioGroupTableCellRender extends WebLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both icons are resolved once, when the renderer is built, from the theme folder current at
	 * that moment; a later theme change is not picked up by an existing renderer.
	 */
	ImageIcon iconQuick = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/quick-menu.png"));
	
	ImageIcon tradeIcon = new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/ticket-Icon2.png"));
	
	public PortfolioGroupTableCellRender() {
		setHorizontalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int rowIndex,
			int columnIndex) {
		// Converting to the model index keeps the logical id stable when the user drags columns
		// into a different order.
		int ndx = table.convertColumnIndexToModel(columnIndex);
		// Resets the style for every cell, so a negative-value style set for a previous cell does
		// not carry over to this one.
		setStyleId(DefaultStyles.tabledata.at(table));
		// The cast requires the model to return the whole PortfolioGroupRow as the value of every
		// column; any other type throws ClassCastException.
		PortfolioGroupRow data = (PortfolioGroupRow)value;
		// logical column id as mapped by the table model
		int columnId = ((PortfolioGroupTHModel)table.getModel()).getActualColumnOrder(ndx);
		setHorizontalAlignment(CENTER);
		// The total-row test comes first, so a row flagged as both total and group is rendered as
		// a total.
		if(data.isTotalRow()) {
			prepareTotalRow(columnId, data, table);
			return this;
		}
		if(data.isGroup()){
			return prepareGroupRow(columnId, data, table);
		}
		switch (columnId) {
		case 0:
			setIcon(null);
			setText("");
			break;
		case 1:
			setIcon(null);
			setText("");
			setIcon(iconQuick);
			break;			
		case 2:
			setIcon(null);
			setText("");
			setHorizontalAlignment(LEFT);
			setText(Util.getContractName(data.getSymbol() == null ? "" : data.getSymbol()));
			if(data.isParentAvailable()){
				setStyleId(DefaultStyles.atm.at(table));
			}else{
				setStyleId(DefaultStyles.tabledata.at(table));
			}
			// Position symbols may come back as a different component than this label, depending
			// on getStyledLabel.
			return getStyledLabel(data, this, table);

		case 3:
			setIcon(null);
			setText("");
			setText(data.getOptionContract() == null ? "" : Util.fInteger(data.getOptionContract().getDTE()));
			if(data.getOptionContract() != null && data.getOptionContract().getDTE() < 0){
				setStyleId(DefaultStyles.optionOrderExpiredBackground);
			}
			break;
		case 4:
			setIcon(null);
			setText("");
			setText(Util.fInteger(data.getQuantity().doubleValue()));
			break;
		case 5:
			setIcon(null);
			setText("");
			double pandl = data.getPandlDollar();
			if(pandl >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			if(Math.abs(pandl) > 1000){
				setText(Util.fInteger(pandl));
			}else{
				setText(Util.fDouble(pandl));
			}
			break;
		case 6:
			setIcon(null);
			setText("");
			Double change = data.getPandlPercentage();
			if(change >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			setText(String.valueOf(Util.fDouble(change.doubleValue()))+" %");
			break;
		case 7:
			setIcon(null);
			setText("");
			Double val = data.getDisplayValue();
			if(val != null){
				if(Math.abs(val) > 1000){
					setText(Util.fPandlFormat(val.doubleValue()));
				}else{
					setText(Util.fDouble(val));
				}
			}
			break;
		case 8:
			setIcon(null);
			setText("");
			Double cost = data.getDisplayCost();
			if(cost != null){
				if(Math.abs(cost) > 1000){
					setText(Util.fInteger(cost.doubleValue()));
				}else{
					setText(Util.fDouble(cost));
				}
			}
			break;
		case 9:
			setIcon(null);
			setText("");
			setText(Util.fDouble(data.getBid()));
			break;
		case 10:
			setIcon(null);
			setText("");
			setText(Util.fDouble(data.getAsk()));
			break;
		case 11:
			setIcon(null);
			setText("");
			setText(Util.fDouble(data.getTrade()));
			break;
		case 12:
			// Reuses the change variable declared under case 6, since all cases share the switch's
			// scope; no text reset is needed because setText always follows.
			setIcon(null);
			change = data.getChangeDollar();
			if(change >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			setText(String.valueOf(Util.toCourency(change.doubleValue())));
			break;
		case 13:
			setIcon(null);
			change = data.getChangePercentage();
			if(change >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			setText(String.valueOf(Util.fDouble(change.doubleValue()))+" %");
			break;
		case 14:
			setIcon(null);
			setText(Util.fLong(data.getVolume()));
			break;
		case 15:
			setText(Util.fInteger(data.getOpenInterest()));
			break;
		case 16:
			setIcon(null);
			// With the SINGLE greek display and an option symbol, the position greek is divided by
			// quantity to show a per-contract figure. For example, delta 150 over quantity 3 shows
			// 50. The result is a Double, so a zero quantity gives Infinity or NaN rather than an
			// exception.
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())){
				val = (data.getDelta() / data.getQuantity());
				setText(Util.fDouble(val));
			}else{
				setText(Util.fDouble(data.getDelta()));
			}
			break;
		case 17:
			setIcon(null);
			setText("");
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())){
				val = (data.getGamma() / data.getQuantity());
				setText(String.valueOf(Util.fDouble(val.doubleValue())));
			}else{
				setText(Util.fDouble(data.getGamma()));
			}
			break;
		case 18:
			setIcon(null);
			setText("");
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())){
				val = (data.getVega() / data.getQuantity());
				setText(String.valueOf(Util.fDouble(val.doubleValue())));
			}else{
				setText(Util.fDouble(data.getVega()));
			}
			break;
		case 19:
			setIcon(null);
			setText("");
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())){
				val = (data.getTheta() / data.getQuantity());
				setText(String.valueOf(Util.fDouble(val.doubleValue())));
			}else{
				setText(Util.fDouble(data.getTheta()));
			}
			break;
		case 20:
			setIcon(null);
			setText("");
			if(Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())){
				val = (data.getRho() / data.getQuantity());
				setText(String.valueOf(Util.fDouble(val.doubleValue())));
			}else{
				setText(Util.fDouble(data.getRho()));
			}
			break;		
		case 21:
			setIcon(null);
			setText("");
			setText(Util.fDouble(data.getBeta()));
			break;
		case 22:
			setIcon(null);
			setText("");
			setText(Util.fDouble(data.getMidPoint()));
			break;
		default:
			break;
		}
	return this;
	}

	/**
	 * Looks up open orders for the row's symbol and filters them against the underlying position's
	 * symbol. It then builds WebLaF styled-label text in which {text:sup;c(color)} draws a
	 * coloured superscript. An option is marked ITM when a call's strike is below the underlying's
	 * last trade, or a put's strike is above it. The marker is red for a short (negative) quantity
	 * and green for a long one. For example, a call with strike 100, underlying 105 and quantity
	 * -2 gets a red ITM.
	 */
	public Component getStyledLabel(PortfolioGroupRow data, Component cmp,JTable table){
		WebStyledLabel webStyledLabel = null;
		EvvetiaOrderActivities orderManager = Util.orderManager;
		List<TradeHawkOrder> orders = orderManager.getAccountOpenOrdersBySymbol(data.getSymbol());
		List<TradeHawkOrder> filterorders = PortfolioUtils.filterByOrdersBySymbol(data.getStockPosition().getPosition().getSymbol(), orders);
		if(Util.isOption(data.getStockPosition().getPosition().getSymbol())){
			double lastPrice = data.getUnderlyingTrade();
			String s = data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol());
			if(data.getOptionContract().isCall() && data.getOptionContract().getStrike() < lastPrice){
				if(data.getQuantity() < 0){
					s = s + " {ITM:sup;c("+ComponentFactory.itmRedColor+")}";
				}else{
					s = s + " {ITM:sup;c("+ComponentFactory.itmGreenColor+")}";
				}
			} else if(data.getOptionContract().isPut() && data.getOptionContract().getStrike() > lastPrice){
				if(data.getQuantity() < 0){
					s = s + " {ITM:sup;c("+ComponentFactory.itmRedColor+")}";
				}else{
					s = s + " {ITM:sup;c("+ComponentFactory.itmGreenColor+")}";
				}
			}
			// ORD is appended after any ITM marker, so an in-the-money option with open orders
			// shows both, in that order.
			if(CollectionUtils.isNotEmpty(filterorders)){
				s = s + " {ORD:sup;c("+ComponentFactory.ordYellowColor+")}";
			}
			if(data.isParentAvailable()){
				webStyledLabel = new WebStyledLabel(DefaultStyles.atmStyleLabel.at(table), s);
			}else{
				webStyledLabel = new WebStyledLabel(DefaultStyles.tabledata.at(table), s);
			}
			return webStyledLabel;
		}else{
			String s = data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol());
			if(CollectionUtils.isNotEmpty(filterorders)){
				s = s + " {ORD:sup;c("+ComponentFactory.ordYellowColor+")}";
			}else{
				return cmp;
			}
			webStyledLabel = new WebStyledLabel(getStyleId(), s);
			// The parent-available flag picks the same ATM-style split used for the plain symbol
			// text in the caller.
			if(data.isParentAvailable()){
				webStyledLabel = new WebStyledLabel(DefaultStyles.atmStyleLabel.at(table), s);
			}else{
				webStyledLabel = new WebStyledLabel(DefaultStyles.tabledata.at(table), s);
			}
			return webStyledLabel;
		}
	}
	
	/**
	 * Fills only aggregate columns on the total row: P&L, value, cost, open interest, delta, theta
	 * and beta. The change columns 12 and 13 get sign colouring but blank text. Columns other than
	 * 5, 12 and 13 keep the tabledata style set by the caller.
	 */
	private void prepareTotalRow(int id, PortfolioGroupRow data, JTable table) {
		switch (id) {
		case 0:
			setIcon(null);
			setText("");
			break;
		case 1:
			setIcon(null);
			setText("");
			break;
		case 2:
			setText("");
			break;
		case 3:
			setText("");
			break;
		case 4:
			setText("");
			break;
		case 7:
			setText("");
			Double value = data.getDisplayValue();
			if(value != null){
				if(Math.abs(value) > 1000){
					setText(Util.fPandlFormat(value.doubleValue()));
				}else{
					setText(Util.fDouble(value));
				}
			}
			break;
		case 8:
			setText("");
			Double cost = data.getDisplayCost();
			if(cost != null){
				if(Math.abs(cost) > 1000){
					setText(Util.fInteger(cost.doubleValue()));
				}else{
					setText(Util.fDouble(cost));
				}
			}
			break;
		case 5:
			double pandl = data.getPandlDollar();
			if(pandl >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			if(Math.abs(pandl) > 1000){
				setText(Util.fPandlFormat(pandl));
			}else{
				setText(Util.fDouble(pandl));
			}
			break;
		case 6:
			setText("");
			break;
		case 9:
			setText("");
			break;
		case 10:
			setText("");
			break;
		case 11:
			setText("");
			break;
		case 12:
			Double change = data.getChangeDollar();
			if(change >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			setText("");
			break;
		case 13:
			change = data.getChangePercentage();
			if(change >= 0){
				setStyleId(DefaultStyles.tablepositivedata.at(table));
			}else{
				setStyleId(DefaultStyles.tablenegativedata.at(table));
			}
			setText("");
			break;
		case 14:
			setText("");
			break;
		case 15:
			// Open interest is formatted with fDouble here, whereas position rows use fInteger for
			// the same column.
			setText(Util.fDouble(data.getOpenInterest()));
			break;
		case 16:
			setText(Util.fDouble(data.getDelta()));
			break;
		case 17:
			setText("");
			break;
		case 18:
			setText("");
			break;
		case 19:
			setText(Util.fDouble(data.getTheta()));
			break;
		case 20:
			setText("");
			break;		
		case 21:
			setText(Util.fDouble(data.getBeta()));
			break;
		case 22:
			setIcon(null);
			setText("");
			break;
		}
	}
	
	/**
	 * Group rows use the shaded style for every column, and the value and P&L columns get no
	 * positive or negative colouring. The greeks are shown as the stored group totals, with no
	 * per-quantity division.
	 */
	private Component prepareGroupRow(int id, PortfolioGroupRow data, JTable table) {
		
		setStyleId(DefaultStyles.shaded.at(table));
		setHorizontalAlignment(CENTER);
		setIcon(null);
		
		switch (id) {
		case 0:
			setIcon(null);
			setText("");
			break;
		case 1:
			setIcon(null);
			// The ticket icon appears only when the group allows a trade ticket; otherwise the
			// column stays blank.
			if(data.isTradeTicketAvailable()){
				setIcon(tradeIcon);
			}
			setText("");
			break;
		case 2:
			setText(data.getGroupName());
			break;
		case 3:
			setText("");
			break;
		case 4:
			// A group whose legs are mixed shows no quantity, since a single summed figure would
			// not describe it.
			if(data.isMixedLegs()){
				setText("");
				break;
			}
			setText(Util.fInteger(data.getQuantity().doubleValue()));
			break;
		case 7:
			setText("");
			Double value = data.getDisplayValue();
			if(value != null){
				if(Math.abs(value) > 1000){
					setText(Util.fPandlFormat(value.doubleValue()));
				}else{
					setText(Util.fDouble(value));
				}
			}
			break;
		case 8:
			Double cost = data.getDisplayCost();
			setText("");
			if(cost != null){
				if(Math.abs(cost) > 1000){
					setText(Util.fInteger(cost.doubleValue()));
				}else{
					setText(Util.fDouble(cost));
				}
			}
			break;
		case 5:
			double pandl = data.getPandlDollar();
			if(Math.abs(pandl) > 1000){
				setText(Util.fPandlFormat(pandl));
			}else{
				setText(Util.fDouble(pandl));
			}
			break;
		case 6:
			setIcon(null);
			setText("");
			Double change = data.getPandlPercentage();
			setText(String.valueOf(Util.fDouble(change.doubleValue()))+" %");
			break;
		case 9:
			setText("");
			break;
		case 10:
			setText("");
			break;
		case 11:
			setText("");
			break;
		case 12:
			setText("");
			change = data.getChangeDollar();
			if(change >= 0){
				
			}
			setText(String.valueOf(Util.toCourency(change.doubleValue())));
			break;
		case 13:
			setText("");
			change = data.getChangePercentage();
			if(change >= 0){
				
			}
			setText(String.valueOf(Util.fDouble(change.doubleValue()))+" %");
			break;
		case 14:
			setText("");
			break;
		case 15:
			setText("");
			break;
		case 16:
			setText(Util.fDouble(data.getDelta()));
			break;
		case 17:
			setText(Util.fDouble(data.getGamma()));
			break;
		case 18:
			setText(Util.fDouble(data.getVega()));
			break;
		case 19:
			setText(Util.fDouble(data.getTheta()));
			break;
		case 20:
			setText(Util.fDouble(data.getRho()));
			break;
		case 21:
			setText("");
			break;
		case 22:
			setIcon(null);
			setText("");
			break;
		}
		return this;
	}
	
	/**
	 * These empty overrides follow the standard Swing renderer approach: the label is only used as
	 * a stamp for painting cells, so layout passes and property-change events would be wasted work
	 * on every paint.
	 */
	@Override
	public void validate() {
	}

	@Override
	public void revalidate() {
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {		
	}
	
	/**
	 * Exposes the UI delegate through the superclass accessor, bypassing any override of getUI in
	 * this class hierarchy.
	 */
	public ComponentUI getUI_2() { return super.getUI(); }
}
