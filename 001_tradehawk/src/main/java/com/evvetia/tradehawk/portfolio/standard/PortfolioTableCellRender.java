/*
 * Paints each portfolio table cell. It maps the view column to the model, takes the column's id
 * from PortfolioTHModel, resets the shared label, and formats the PortfolioRowModel field that
 * matches that id. Total rows go through prepareTotalRow instead. The symbol column may hand back
 * a separate styled label carrying in-the-money and open-order tags. A single label instance is
 * reused for every cell, which is why its state is reset on each call and why its
 * change-notification and validation methods are emptied.
 */
package com.evvetia.tradehawk.portfolio.standard;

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
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections.CollectionUtils;

public class PortfolioTableCellRender extends WebLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * Loaded once per renderer from the current theme's folder, so a theme change needs a new
	 * renderer to pick up a different icon.
	 */
	ImageIcon iconQuick = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));

	public PortfolioTableCellRender() {
		setHorizontalAlignment(SwingConstants.CENTER);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 * java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {

		// The table may have moved columns, so the view index is mapped back to the model before
		// the column id is looked up.
		int ndx = table.convertColumnIndexToModel(columnIndex);
		// The style is reset on every call, because the positive and negative styles set by signed
		// cells would otherwise carry over to the next cell painted.
		setStyleId(DefaultStyles.tabledata.at(table));

		PortfolioRowModel data = (PortfolioRowModel) value;
		int id = ((PortfolioTHModel) table.getModel()).getActualColumnOrder(ndx);

		// One label paints every cell, so icon, text and alignment are cleared before each use.
		setIcon(null);

		setText("");
		setHorizontalAlignment(SwingConstants.CENTER);

		// Total rows use their own layout, which blanks most columns.
		if (data.isTotalRow()) {

			prepareTotalRow(id, data, table);
			return this;

		}

		switch (id) {

			case 0:

				setIcon(iconQuick);
				break;
			case 1:
				setHorizontalAlignment(SwingConstants.LEFT);

				setText(Util.getContractName(data.getSymbol() == null ? "" : data.getSymbol()));

				// May return a new styled label instead of this renderer; see getStyledLabel.
				return getStyledLabel(data, this);

			case 2:
				setText(data.getOptionContract() == null ? "" : Util.fInteger(data.getOptionContract().getDTE()));

				// A negative days-to-expiry value gets the expired background.
				if (data.getOptionContract() != null && data.getOptionContract().getDTE() < 0) {
					setStyleId(DefaultStyles.optionOrderExpiredBackground);

				}
				break;

			case 3:
				setText(Util.fInteger(data.getQuantity()));
				break;

			case 4:

				double pandl = data.getPandlDollar();

				if (pandl >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}

				// Absolute values above 1000 use the P&L format, e.g. -2500 or 1500. Exactly 1000
				// or less uses the plain decimal format.
				if (Math.abs(pandl) > 1000) {
					setText(Util.fPandlFormat(pandl));
				} else {
					setText(Util.fDouble(pandl));
				}
				break;

			case 5:

				Double change = data.getPandlPercentage();

				if (change >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}

				setText(String.valueOf(Util.fDouble(change)) + " %");

				break;

			case 6:

				setText("");

				Double val = data.getDisplayValue();

				// Null leaves the cell blank. The model's default is zero, so a blank cell needs
				// an explicit null.
				if (val != null) {

					if (Math.abs(val) > 1000) {
						setText(Util.fPandlFormat(val));
					} else {
						setText(Util.fDouble(val));
					}
				}
				break;

			case 7:
				setText("");
				Double cost = data.getDisplayCost();

				if (cost != null) {

					if (Math.abs(cost) > 1000) {
						setText(Util.fPandlFormat(cost));
					} else {
						setText(Util.fDouble(cost));
					}
				}
				break;

			case 8:
				setText(Util.fDouble(data.getBid()));
				break;

			case 9:
				setText(Util.fDouble(data.getAsk()));
				break;

			case 10:
				setText(Util.fDouble(data.getTrade()));
				break;

			case 11:

				Double change_dollar = data.getChangeDollar();
				if (change_dollar >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}

				setText(String.valueOf(Util.toCourency(change_dollar)));

				break;

			case 12:

				Double change_percentage = data.getChangePercentage();
				if (change_percentage >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}

				setText(String.valueOf(Util.fDouble(change_percentage)) + " %");

				break;

			case 13:
				setText(Util.fLong(data.getVolume()));
				break;

			case 14:
				setText(Util.fInteger(data.getOpenInterest()));
				break;

			case 15:

				// In single mode, option greeks are shown per contract
				if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {

					// Divides the stored figure by quantity, e.g. delta 150 with quantity 3 shows
					// 50, and -80 with -2 shows 40. A zero quantity gives an infinite or NaN
					// result. Non-option rows and the other display mode show the stored value
					// unchanged.
					Double delta = data.getDelta() / data.getQuantity();
					setText(Util.fDouble(delta));

				} else {

					setText(Util.fDouble(data.getDelta()));
				}
				break;

			case 16:

				// Gamma, vega, theta and rho follow the same per-contract rule as delta.
				if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {

					Double gamma = data.getGamma() / data.getQuantity();
					setText(String.valueOf(Util.fDouble(gamma)));

				} else {

					setText(Util.fDouble(data.getGamma()));
				}
				break;

			case 17:

				if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {

					Double vega = data.getVega() / data.getQuantity();
					setText(String.valueOf(Util.fDouble(vega)));

				} else {

					setText(Util.fDouble(data.getVega()));
				}

				break;
			case 18:

				if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {

					Double theta = data.getTheta() / data.getQuantity();
					setText(String.valueOf(Util.fDouble(theta)));

				} else {

					setText(Util.fDouble(data.getTheta()));
				}
				break;

			case 19:

				if (Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(GreekDisplayEnum.SINGLE) && Util.isOption(data.getSymbol())) {

					Double rho = data.getRho() / data.getQuantity();
					setText(String.valueOf(Util.fDouble(rho)));

				} else {

					setText(Util.fDouble(data.getRho()));
				}
				break;

			case 20:

				setText(Util.fDouble(data.getBeta()));
				break;

			case 21:

				setIcon(null);

				setText("");

				setText(Util.fDouble(data.getMidPoint()));
				break;

			default:

				setText("");
				break;
		}

		return this;
	}

	/**
	 * Builds the symbol cell with tags. For option positions it adds an ITM tag when the
	 * underlying's last trade is beyond the strike (a call strike below it, a put strike above
	 * it), red for a negative quantity and green otherwise. For any position it adds an ORD tag
	 * when open orders remain for its symbol. Option rows, and other rows with orders, get a fresh
	 * WebStyledLabel carrying the current style; any other row gets the passed component back.
	 */
	public Component getStyledLabel(PortfolioRowModel data, Component cmp) {

		WebStyledLabel webStyledLabel = null;
		EvvetiaOrderActivities orderManager = Util.orderManager;
		// Open orders are fetched for the position's symbol and then filtered by that same symbol
		// before the emptiness test.
		List<TradeHawkOrder> orders = EvvetiaOrderActivities.getAccountOpenOrdersBySymbol(data.getStockPosition().getPosition().getSymbol());
		List<TradeHawkOrder> filterorders = PortfolioUtils.filterByOrdersBySymbol(data.getStockPosition().getPosition().getSymbol(), orders);

		if (Util.isOption(data.getStockPosition().getPosition().getSymbol())) {

			// Example: a call with strike 100, underlying 105 and quantity -2 gets a red ITM tag.
			// A strike equal to the price gets no tag.
			double lastPrice = data.getUnderlyingTrade();
			String s = data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol());

			// Mark in-the-money contracts: red for short positions, green for long ones
			if (data.getOptionContract().isCall() && data.getOptionContract().getStrike() < lastPrice) {

				if (data.getQuantity() < 0) {

					// The braces are styled-text markup that WebStyledLabel parses to format the
					// tag and its colour.
					s = s + " {ITM:sup;c(" + ComponentFactory.itmRedColor + ")}";
				} else {

					s = s + " {ITM:sup;c(" + ComponentFactory.itmGreenColor + ")}";
				}

			} else if (data.getOptionContract().isPut() && data.getOptionContract().getStrike() > lastPrice) {

				if (data.getQuantity() < 0) {

					s = s + " {ITM:sup;c(" + ComponentFactory.itmRedColor + ")}";

				} else {

					s = s + " {ITM:sup;c(" + ComponentFactory.itmGreenColor + ")}";
				}
			}
			if (CollectionUtils.isNotEmpty(filterorders)) {

				s = s + " {ORD:sup;c(" + ComponentFactory.ordYellowColor + ")}";

			}
			// Option rows always get a new label, even with no tag, so the style id is copied from
			// this renderer.
			webStyledLabel = new WebStyledLabel(getStyleId(), s);
			return webStyledLabel;

		} else {

			String s = data.getSymbol() == null ? "" : Util.getContractName(data.getSymbol());
			if (CollectionUtils.isNotEmpty(filterorders)) {

				s = s + " {ORD:sup;c(" + ComponentFactory.ordYellowColor + ")}";
				webStyledLabel = new WebStyledLabel(getStyleId(), s);
				return webStyledLabel;

			}

		}
		// Non-option rows without open orders return the renderer itself, which already holds the
		// contract name.
		return cmp;

	}

	/**
	 * Fills a total-row cell. Only P&L, value, cost, delta, theta and beta show figures, and delta
	 * and theta are not divided by quantity. The change columns keep their sign colour but show no
	 * text. Ids with no case keep the empty text the caller set.
	 */
	private void prepareTotalRow(int id, PortfolioRowModel data, JTable table) {

		switch (id) {

			case 0:

				setIcon(null);
				setText("");
				break;

			case 1:
				setText("");
				break;

			case 2:
				setText("");
				break;

			case 3:
				setText("");

				break;

			case 4:

				double pandl = data.getPandlDollar();
				if (pandl >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}

				if (Math.abs(pandl) > 1000) {
					setText(Util.fPandlFormat(pandl));
				} else {
					setText(Util.fDouble(pandl));
				}
				break;

			case 5:

				setText("");
				break;

			case 6:

				setText("");

				Double value = data.getDisplayValue();

				if (value != null) {

					if (Math.abs(value) > 1000) {
						setText(Util.fPandlFormat(value));
					} else {
						setText(Util.fDouble(value));
					}
				}
				break;

			case 7:
				setText("");
				Double cost = data.getDisplayCost();

				if (cost != null) {

					if (Math.abs(cost) > 1000) {
						setText(Util.fPandlFormat(cost));
					} else {
						setText(Util.fDouble(cost));
					}
				}
				break;

			case 8:
				setText("");
				break;

			case 9:
				setText("");
				break;

			case 10:
				setText("");
				break;

			case 11:

				Double change_dollar = data.getChangeDollar();
				if (change_dollar >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				setText("");
				break;

			case 12:

				Double change_percentage = data.getChangePercentage();
				if (change_percentage >= 0) {
					setStyleId(DefaultStyles.tablepositivedata.at(table));
				} else {
					setStyleId(DefaultStyles.tablenegativedata.at(table));
				}
				setText("");
				break;

			case 13:
				setText("");
				break;

			case 14:
				setText("");
				break;

			case 15:
				setText(Util.fDouble(data.getDelta()));

				break;

			case 16:
				setText("");
				break;

			case 17:
				setText("");
				break;

			case 18:
				setText(Util.fDouble(data.getTheta()));
				break;

			case 19:
				setText("");
				break;

			case 20:

				setText(Util.fDouble(data.getBeta()));
				break;

			case 21:

				setIcon(null);

				setText("");
				break;

		}

	}

	/**
	 * Left empty because the label is only stamped onto the table, so the many setText and setIcon
	 * calls per cell need not fire property events or trigger layout.
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {

	}

	@Override
	public void validate() {

	}

	@Override
	public void revalidate() {

	}

	/**
	 * Exposes the label's UI delegate under a separate method name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
