/*
 * Builds a Swing panel that shows one brokerage account's balances: a ring chart of cash, stock
 * and option value with a summary under it, and a grid of account, margin, PDT, cash and position
 * figures beside it. init fetches the balance record for the account in the user settings and
 * rebuilds the whole panel from it. It then calls updateBalances to fill the value labels that the
 * build methods create and keep in fields. The grid builders share one GridBagLayout and pass the
 * last used row index from one section to the next, so the sections stack in call order. The panel
 * listens to the message dispatcher and reruns init on the event dispatch thread when the account
 * changes or an order or position changes.
 */
package com.evvetia.tradehawk.accountview;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.separator.WebSeparator;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.accountData.balances.OEvvetiaAccountBalances_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.RingPlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class AccountPanelFull extends WebPanel implements IDispachMessages{
	
	/**
	 * Column that holds the stats grid. init creates it anew on each rebuild and
	 * createBalancesStatsPanel fills it.
	 */
	WebPanel accountStats;
	/**
	 * The value labels from here on are created by the grid builders and written by
	 * updateBalances. A label stays null until the section that creates it has been built once.
	 * The margin, PDT and cash sections are built only when the record has that block, which is
	 * why updateBalances checks each of these labels for null.
	 */
	WebLabel portfolioValue;
	WebLabel pendingCash;
	WebLabel unrealizedPL;
	WebLabel unclearedFunds;
	WebLabel accountType;
	WebLabel realizedPL;
	WebLabel stockBuyingPower;
	WebLabel sweep;
	WebLabel fedCall;
	WebLabel optionBuyingPower;
	WebLabel maintenanceCall;
	WebLabel longStockValue;
	WebLabel shortStockValue;
	WebLabel longOptionValue;
	WebLabel shortOptionValue;
	WebLabel dayTradeBuyingPower;
	WebLabel unsettledFunds;
	WebLabel fundsAvailable;
	/**
	 * Large total equity figure above the ring chart, created by createChartPanel.
	 */
	WebLabel totalLabel;
	
	/**
	 * Value cells of the three-row summary under the chart. createChartPanel creates them empty
	 * and updateBalances sets their text.
	 */
	WebLabel chartStock;
	WebLabel chartOption;
	WebLabel chartCash;

	/**
	 * Stand-alone entry point that shows the panel in its own frame. Settings are loaded first
	 * because init reads the account from them. The fonts and skin are set before any component is
	 * made, so the panel is created under that look and feel.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont=new Font("Verdana",Font.PLAIN,12);     
        WebLookAndFeel.globalControlFont= WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont= WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        ComponentFactory.createFrame("Account", new AccountPanelFull());
	}
	
	/**
	 * Registration follows the first build, so this panel receives dispatcher messages only after
	 * it has been filled once.
	 */
	public AccountPanelFull(){
		init();
		Util.messageDispacher.addListener(this);
	}
	
	/**
	 * Rebuilds the panel from scratch for the current account. It fetches the balance record, adds
	 * the chart column, the stats column and an empty third panel, builds the stats grid, then
	 * fills every label. It runs from the constructor and from onNewMessage, which puts it on the
	 * event dispatch thread.
	 */
	private void init(){
		// removeAll must come before the null check so a failed fetch after an account switch
		// leaves an empty panel instead of the previous account's figures. The panel may already
		// be shown, so it is laid out and painted again once this rebuild is done.
		removeAll();
		revalidate();
		repaint();
		// Each rebuild fetches a fresh record through the API for the account currently held in
		// the user settings, so an account switch is picked up here.
		OEvvetiaAccountBalances_Rec rec = AccountUtil.API.getAccountBalances(Util.userSettings.brokerInfo.getAccount());
		// On a null record the method stops before setting style and layout, leaving the already
		// cleared panel empty.
		if(rec == null){
			return;
		}
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new HorizontalFlowLayout(0, true));
		// The chart column must be built before updateBalances runs. It creates totalLabel and the
		// three chart labels, which updateBalances writes without null checks.
		add(createChartPanel(rec));		
		accountStats = ComponentFactory.getWebPanel();
		accountStats.setLayout(new VerticalFlowLayout());
		add(accountStats);
		add(ComponentFactory.getWebPanel());
		
		// The build must come before updateBalances: the builders create the labels with
		// placeholder text, and updateBalances then replaces that text with the record's figures.
		createBalancesStatsPanel(rec);
		updateBalances(rec);
	}
	
	/**
	 * Writes the record's figures into the labels as currency text. A figure missing from the
	 * record (null) is shown as 0 in currency form, and a label that is still null is skipped;
	 * only the total and chart labels are written unchecked. The margin, PDT and cash blocks are
	 * read in that order and share some labels, so the later block's value is the one left
	 * showing. PDT overrides margin for buying power, calls and short stock value, and cash
	 * overrides margin for sweep. The method is synchronized on the panel instance.
	 */
	public synchronized void updateBalances(OEvvetiaAccountBalances_Rec rec){
		totalLabel.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
		// The stock total adds the long stock value to the short stock value taken from the margin
		// block, else the PDT block, else 0 (a block without a short stock value counts as absent).
		// For example, long 1500.75 and short -200.0 gives 1300.75.
		chartStock.setText(Util.toCourency(rec.getBalances().getStockLongValue() 
				+ (rec.getBalances().getMargin() != null && rec.getBalances().getMargin().getStockShortValue() != null ? Double.valueOf(rec.getBalances().getMargin().getStockShortValue()).doubleValue() :
					(rec.getBalances().getPdt() != null && rec.getBalances().getPdt().getStockShortValue() != null ? Double.valueOf(rec.getBalances().getPdt().getStockShortValue()).doubleValue() : 0))
					));
		// The option total is the long value plus the short value, with the short value counted as
		// 0 when absent. For example, long 800.0 and short -300.0 give 500.0 before formatting.
		chartOption.setText(Util.toCourency(rec.getBalances().getOptionLongValue() + (rec.getBalances().getOptionShortValue() != null ? rec.getBalances().getOptionShortValue() : 0)));
		chartCash.setText(Util.toCourency(rec.getBalances().getTotalCash()));
		if(portfolioValue != null){
			if(rec.getBalances().getTotalEquity() != null)  portfolioValue.setText(Util.toCourency(rec.getBalances().getTotalEquity()));
			else portfolioValue.setText(Util.toCourency(0.0));
		}
		if(pendingCash != null){
			if(rec.getBalances().getPendingCash() != null)  pendingCash.setText(Util.toCourency(rec.getBalances().getPendingCash()));
			else pendingCash.setText(Util.toCourency(0.0));
		}
		// Open and closed P/L also get a style that ComponentFactory.setStyle picks from the
		// value. When the value is null, only the text is reset and the label keeps whatever style
		// it already has.
		if(unrealizedPL != null){
			if(rec.getBalances().getOpenPl() != null){
				unrealizedPL.setText(Util.toCourency(rec.getBalances().getOpenPl()));
				ComponentFactory.setStyle(unrealizedPL, rec.getBalances().getOpenPl());
			}
			else unrealizedPL.setText(Util.toCourency(0.0));
		}
		if(unclearedFunds != null){
			if(rec.getBalances().getUnclearedFunds() != null)  unclearedFunds.setText(Util.toCourency(rec.getBalances().getUnclearedFunds()));
			else unclearedFunds.setText(Util.toCourency(0.0));
		}
		
		if(accountType != null){
			// Upper-cases the first character of the account type and keeps the rest as received,
			// so margin becomes Margin.
			if(rec.getBalances().getAccountType() != null)  accountType.setText(rec.getBalances().getAccountType().substring(0,1).toUpperCase() + rec.getBalances().getAccountType().substring(1));
			else accountType.setText("");
		}

		if(realizedPL != null){
			if(rec.getBalances().getClosePl() != null){
				realizedPL.setText(Util.toCourency(rec.getBalances().getClosePl()));
				ComponentFactory.setStyle(realizedPL, rec.getBalances().getClosePl());
			}
			else realizedPL.setText(Util.toCourency(0.0));
		}
		
		// Margin block: fills stock and option buying power, sweep, fed and maintenance calls, and
		// short stock value from the margin figures.
		if(rec.getBalances().getMargin() != null){
			if(stockBuyingPower != null){
				if(rec.getBalances().getMargin().getStockBuyingPower() != null)
					stockBuyingPower.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getStockBuyingPower())));
				else stockBuyingPower.setText(Util.toCourency(0.0));
			}
			if(sweep != null){
				if(rec.getBalances().getMargin().getSweep() != null)
					sweep.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getSweep())));
				else sweep.setText(Util.toCourency(0.0));
			}
			if(fedCall != null){
				if(rec.getBalances().getMargin().getFedCall() != null)
					fedCall.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getFedCall())));
				else fedCall.setText(Util.toCourency(0.0));
			}
			if(optionBuyingPower != null){
				if(rec.getBalances().getMargin().getOptionBuyingPower() != null)  
					optionBuyingPower.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getOptionBuyingPower())));
				else optionBuyingPower.setText(Util.toCourency(0.0));
			}
			if(maintenanceCall != null){
				if(rec.getBalances().getMargin().getMaintenanceCall() != null)
					maintenanceCall.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getMaintenanceCall())));
				else maintenanceCall.setText(Util.toCourency(0.0));
			}
			
			if(shortStockValue != null){
				if(rec.getBalances().getMargin().getStockShortValue() != null)
					shortStockValue.setText(Util.toCourency(Double.valueOf(rec.getBalances().getMargin().getStockShortValue())));
				else shortStockValue.setText(Util.toCourency(0.0));
			}
		}
			
		// Read after the margin block, so when a record carries both blocks these PDT values
		// replace the margin ones in the five shared labels.
		if(rec.getBalances().getPdt() != null){
			if(stockBuyingPower != null){
				if(rec.getBalances().getPdt().getStockBuyingPower() != null)
					stockBuyingPower.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getStockBuyingPower())));
				else stockBuyingPower.setText(Util.toCourency(0.0));
			}
			
			if(dayTradeBuyingPower != null){
				if(rec.getBalances().getPdt().getDayTradeBuyingPower() != null)
					dayTradeBuyingPower.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getDayTradeBuyingPower())));
				else dayTradeBuyingPower.setText(Util.toCourency(0.0));
			}
			
			if(fedCall != null){			
				if(rec.getBalances().getPdt().getFedCall() != null)  
					fedCall.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getFedCall())));
				else fedCall.setText(Util.toCourency(0.0));
			}
			
			if(optionBuyingPower != null){
				if(rec.getBalances().getPdt().getOptionBuyingPower() != null)
					optionBuyingPower.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getOptionBuyingPower())));
				else optionBuyingPower.setText(Util.toCourency(0.0));
			}
			
			if(maintenanceCall != null){
				if(rec.getBalances().getPdt().getMaintenanceCall() != null)
					maintenanceCall.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getMaintenanceCall())));
				else maintenanceCall.setText(Util.toCourency(0.0));
			}
			
			if(shortStockValue != null){
				if(rec.getBalances().getPdt().getStockShortValue() != null)
					shortStockValue.setText(Util.toCourency(Double.valueOf(rec.getBalances().getPdt().getStockShortValue())));
				else shortStockValue.setText(Util.toCourency(0.0));
			}
		}
			
		// The cash block comes last, so its sweep value replaces the margin block's sweep when
		// both blocks are present.
		if(rec.getBalances().getCash() != null){
			
			if(fundsAvailable != null){	
				if(rec.getBalances().getCash().getCashAvailable() != null)
					fundsAvailable.setText(Util.toCourency(Double.valueOf(rec.getBalances().getCash().getCashAvailable())));
				else fundsAvailable.setText(Util.toCourency(0.0));
			}
			
			if(sweep != null){
				if(rec.getBalances().getCash().getSweep() != null)
					sweep.setText(Util.toCourency(Double.valueOf(rec.getBalances().getCash().getSweep())));		
				else sweep.setText(Util.toCourency(0.0));		
			}

			if(unsettledFunds != null){
				if(rec.getBalances().getCash().getUnsettledFunds() != null)
					unsettledFunds.setText(Util.toCourency(Double.valueOf(rec.getBalances().getCash().getUnsettledFunds())));
				else unsettledFunds.setText(Util.toCourency(0.0));
			}
		}
			
		// Long stock and long option value are written when total equity is present, and shown as
		// 0 otherwise.
		if(longStockValue != null){
			if(rec.getBalances().getTotalEquity() != null) 
				longStockValue.setText(Util.toCourency(rec.getBalances().getStockLongValue()));
			else longStockValue.setText(Util.toCourency(0.0));
		}
		if(longOptionValue != null){
			if(rec.getBalances().getTotalEquity() != null) 
				longOptionValue.setText(Util.toCourency(rec.getBalances().getOptionLongValue()));
			else longOptionValue.setText(Util.toCourency(0.0));
		}
		if(shortOptionValue != null){
			if(rec.getBalances().getOptionShortValue() != null) 
				shortOptionValue.setText(Util.toCourency(rec.getBalances().getOptionShortValue()));
			else shortOptionValue.setText(Util.toCourency(0.0));
		}
	}
	
	
	/**
	 * Builds the left column: a 30-pixel top gap, the total equity label, the ring chart, and a
	 * three-row summary for Cash, Stock and Option. Each summary row is a colored bullet, a name
	 * and a value label. The bullet colors are the same ComponentFactory colors that createChart
	 * gives the matching ring sections, so the summary acts as the chart's legend.
	 */
	private WebPanel createChartPanel(OEvvetiaAccountBalances_Rec rec){
		 
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new VerticalFlowLayout(0, 0, true, false));
		p.add(Box.createVerticalStrut(30));

		// The font size is 20 plus the user's font increment. The text is set here and set again
		// by updateBalances.
		totalLabel = ComponentFactory.getWebLabel(Util.toCourency(rec.getBalances().getTotalEquity()));
		totalLabel.setFontSize(20 + SystemSettings.fontIncrement);
		totalLabel.setFontStyle(Font.BOLD);
		totalLabel.setHorizontalAlignment(SwingConstants.CENTER);
		p.add(totalLabel);

		// The dataset and chart are built from the same record, so the ring reflects the balances
		// as of this rebuild.
		JFreeChart chart = createChart(createDataset(rec), rec);
		ChartPanel panel = new ChartPanel(chart);
		panel.setMouseWheelEnabled(true);
		panel.setPreferredSize(new Dimension(300, 250));
		p.add(panel);
		
		// Created empty; init's call to updateBalances fills them after the whole panel is built.
		chartStock = ComponentFactory.getValueLabel("");
		chartOption = ComponentFactory.getValueLabel("");
		chartCash = ComponentFactory.getValueLabel("");
		
		WebPanel summary = ComponentFactory.getWebPanel();
		summary.setLayout(new GridBagLayout());
		// One constraints object is reused for every cell. GridBagLayout stores a copy on each
		// add, so changing c afterwards does not move cells already placed. Column 0 holds the
		// bullet (anchored east, ipadx 5), column 1 the name (west, ipadx 20) and column 2 the
		// value (west, no padding).
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.VERTICAL;
		c.ipady = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 5;
		WebLabel bCash = ComponentFactory.getValueLabel("•");
		bCash.setFontSize(20 + SystemSettings.fontIncrement);
		bCash.setFontStyle(Font.BOLD);
		bCash.setForeground(ComponentFactory.accountViewCash);
		summary.add(bCash, c);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 20;
		summary.add(ComponentFactory.getValueLabel("Cash"), c);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 2;
		c.gridy = 0;
		c.ipadx = 0;
		summary.add(chartCash, c);
		
		
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 1;
		c.ipadx = 5;
		WebLabel bStock = ComponentFactory.getValueLabel("•");
		bStock.setFontSize(20 + SystemSettings.fontIncrement);
		bStock.setFontStyle(Font.BOLD);
		bStock.setForeground(ComponentFactory.accountViewStock);
		summary.add(bStock, c);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 1;
		c.ipadx = 20;
		summary.add(ComponentFactory.getValueLabel("Stock"), c);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 2;
		c.gridy = 1;
		c.ipadx = 0;
		summary.add(chartStock, c);
		
		
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 2;
		c.ipadx = 5;
		WebLabel bOption = ComponentFactory.getValueLabel("•");
		bOption.setFontSize(20 + SystemSettings.fontIncrement);
		bOption.setFontStyle(Font.BOLD);
		bOption.setForeground(ComponentFactory.accountViewOption);
		summary.add(bOption, c);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 2;
		c.ipadx = 20;
		summary.add(ComponentFactory.getValueLabel("Option"), c);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 2;
		c.gridy = 2;
		c.ipadx = 0;		
		summary.add(chartOption, c);
		// Fixes the summary's preferred height at 80 pixels for its three rows.
		summary.setPreferredHeight(80);

		p.add(summary);
		return p;
	}
	
	/**
	 * Clears the stats column and fills it with a freshly built grid. init always passes a new,
	 * empty column, so the clear has an effect only when the column already holds content.
	 */
	private void createBalancesStatsPanel(OEvvetiaAccountBalances_Rec rec){
		
		accountStats.removeAll();
		
		accountStats.add(createAccountStats(rec));
		
	}
	
	/**
	 * Builds the stats grid on a five-column GridBagLayout. Columns 0 and 1 hold a label and its
	 * right-aligned value, column 2 a 30-pixel spacer, and columns 3 and 4 a second label and
	 * value. Data rows alternate with separator rows, and separators skip column 2 so the gap
	 * stays open. The fixed top part uses rows 0 to 6 with a strut at row 7, and each optional
	 * section starts on the row after the index the previous one returned.
	 */
	private WebPanel createAccountStats(OEvvetiaAccountBalances_Rec rec){
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = ComponentFactory.componentSpacingY;
		// From the first separator row on, ipadx stays 0 for the rest of the cells this method
		// adds.
		c.ipadx = 40;
		c.weightx = 1;
		
		c.gridx = 0;
		c.gridy = 0;
		
		p.add(ComponentFactory.getValueLabel("ACCOUNT STATS"), c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Portfolio Value"), c);
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		// Placeholder text shown until updateBalances runs.
		portfolioValue = ComponentFactory.getValueLabel("$0,000.00");
		portfolioValue.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(portfolioValue, c);
		
		c.gridx = 2;
		c.gridy = 1;
		c.ipadx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// Column 2 gets only this strut, with no fill and zero weight, which keeps a fixed
		// 30-pixel gap between the two label/value pairs.
		p.add(Box.createHorizontalStrut(30), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 40;
		c.gridx = 3;
		c.gridy = 1;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Pending Cash"), c);
		c.gridx = 4;
		c.gridy = 1;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		pendingCash = ComponentFactory.getValueLabel("$0,000.00");
		pendingCash.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(pendingCash, c);
		
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Unrealized P/L"), c);
		c.gridx = 1;
		c.gridy = 3;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		unrealizedPL = ComponentFactory.getValueLabel("$0,000.00");
		unrealizedPL.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(unrealizedPL, c);
		
		c.gridx = 3;
		c.gridy = 3;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Uncleared Funds"), c);
		c.gridx = 4;
		c.gridy = 3;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		unclearedFunds = ComponentFactory.getValueLabel("$0,000.00");
		unclearedFunds.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(unclearedFunds, c);
						
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
	
		
		c.gridx = 0;
		c.gridy = 5;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Realized P/L"), c);
		c.gridx = 1;
		c.gridy = 5;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		realizedPL = ComponentFactory.getValueLabel("$0,000.00");
		realizedPL.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(realizedPL, c);
		
		c.gridx = 3;
		c.gridy = 5;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Account Type"), c);
		c.gridx = 4;
		c.gridy = 5;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		// Placeholder Margin until updateBalances sets the record's account type.
		accountType = ComponentFactory.getValueLabel("Margin");
		accountType.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(accountType, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		c.gridy = 6;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		// gy tracks the last used row. Each section adds rows after it and returns its own last
		// row, so the call order below fixes the order on screen.
		int gy = 7;
		
		c.gridx = 0;
		c.gridy = gy;
		p.add(Box.createVerticalStrut(10), c);
		
		// Each section is built only when the record has its block, which leaves the matching
		// label fields null for updateBalances to skip. For example, with margin and cash blocks,
		// margin uses rows 8 to 14, cash rows 15 to 19, the strut goes to row 20 and the position
		// section to rows 21 to 25.
		if(rec.getBalances().getMargin() != null) gy = createMarginStats(gy, p);
		if(rec.getBalances().getPdt() != null) gy = createPDTStats(gy, p);
		if(rec.getBalances().getCash() != null) gy = createCashStats(gy, p);
		
		// A strut on the next free row separates the sections above from the position section.
		// With no optional block present it lands on row 8.
		gy++;
		c.gridx = 0;
		c.gridy = gy;
		p.add(Box.createVerticalStrut(10), c);
		
		createPositionStats(gy,  p);
		
		
		return p;
		
	}
	
	/**
	 * Appends the cash section below row gy: a heading, Funds Available with Sweep, a separator
	 * row, Unsettled Funds alone, and a closing separator under columns 0 and 1 only, since that
	 * row has no right-hand pair. It returns the last row used, five past gy; from gy 7 it uses
	 * rows 8 to 12 and returns 12. It assigns the sweep field, so when the margin section is also
	 * built the field ends up on this section's label.
	 */
	private int createCashStats(int gy, WebPanel p ){
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = ComponentFactory.componentSpacingY;
		c.ipadx = 40;
		gy++;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = gy;
		// Section headings use the value-label style and take only column 0.
		p.add(ComponentFactory.getValueLabel("CASH STATS"), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Funds Available"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		fundsAvailable = ComponentFactory.getValueLabel("$0,000.00");
		fundsAvailable.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(fundsAvailable, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Sweep"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		sweep = ComponentFactory.getValueLabel("$0,000.00");
		sweep.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(sweep, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Unsettled Funds"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		unsettledFunds = ComponentFactory.getValueLabel("$0,000.00");
		unsettledFunds.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(unsettledFunds, c);

		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		return gy;
	}
	
	/**
	 * Appends the position section: a heading, long and short stock value, a separator, long and
	 * short option value, and a separator. That is five rows after gy, and the method returns the
	 * last one. createAccountStats always calls it, so these four label fields are set on every
	 * build that gets a record.
	 */
	private int createPositionStats(int gy, WebPanel p ){
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = ComponentFactory.componentSpacingY;
		c.ipadx = 40;
		gy++;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = gy;
		p.add(ComponentFactory.getValueLabel("POSITION STATS"), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Long Stock Value"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		longStockValue = ComponentFactory.getValueLabel("$0,000.00");
		longStockValue.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(longStockValue, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Short Stock Value"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		shortStockValue = ComponentFactory.getValueLabel("$0,000.00");
		shortStockValue.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(shortStockValue, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Long Option Value"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		longOptionValue = ComponentFactory.getValueLabel("$0,000.00");
		longOptionValue.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(longOptionValue, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Short Option Value"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		shortOptionValue = ComponentFactory.getValueLabel("$0,000.00");
		shortOptionValue.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(shortOptionValue, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		return gy;
	}
	
	/**
	 * Appends the PDT section: a heading, Stock Buying Power with Fed Call, a separator, Option
	 * Buying Power with Day Trade Buying Power, a separator, Maintenance Call alone, and a
	 * separator under columns 0 and 1. That is seven rows after gy, and the method returns the
	 * last one. It assigns the same four label fields as createMarginStats and runs after it, so
	 * those fields refer to this section's labels when both sections are built.
	 */
	private int createPDTStats(int gy, WebPanel p ){
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = ComponentFactory.componentSpacingY;
		c.ipadx = 40;
		gy++;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = gy;
		p.add(ComponentFactory.getValueLabel("PDT STATS"), c);
		gy++;
		
		c.gridx = 0;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Stock Buying Power"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		stockBuyingPower = ComponentFactory.getValueLabel("$0,000.00");
		stockBuyingPower.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(stockBuyingPower, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Fed Call"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		fedCall = ComponentFactory.getValueLabel("$0,000.00");
		fedCall.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(fedCall, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Option Buying Power"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		optionBuyingPower = ComponentFactory.getValueLabel("$0,000.00");
		optionBuyingPower.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(optionBuyingPower, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Day Trade Buying Power"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		dayTradeBuyingPower = ComponentFactory.getValueLabel("$0,000.00");
		dayTradeBuyingPower.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(dayTradeBuyingPower, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Maintenance Call"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		maintenanceCall = ComponentFactory.getValueLabel("$0,000.00");
		maintenanceCall.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(maintenanceCall, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);

		return gy;
	}
	
	/**
	 * Appends the margin section in the same seven-row shape as the PDT section, with Sweep in
	 * place of Day Trade Buying Power. From gy 7 it uses rows 8 to 14 and returns 14.
	 */
	private int createMarginStats(int gy, WebPanel p ){
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = ComponentFactory.componentSpacingY;
		c.ipadx = 40;
		gy++;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = gy;
		p.add(ComponentFactory.getValueLabel("MARGIN STATS"), c);
		gy++;
		
		c.gridx = 0;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Stock Buying Power"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		stockBuyingPower = ComponentFactory.getValueLabel("$0,000.00");
		stockBuyingPower.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(stockBuyingPower, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Fed Call"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		fedCall = ComponentFactory.getValueLabel("$0,000.00");
		fedCall.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(fedCall, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Option Buying Power"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		optionBuyingPower = ComponentFactory.getValueLabel("$0,000.00");
		optionBuyingPower.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(optionBuyingPower, c);
		
		c.gridx = 3;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Sweep"), c);
		c.gridx = 4;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		sweep = ComponentFactory.getValueLabel("$0,000.00");
		sweep.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(sweep, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 3;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 4;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(ComponentFactory.getSimpleLabel("Maintenance Call"), c);
		c.gridx = 1;
		c.gridy = gy;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		maintenanceCall = ComponentFactory.getValueLabel("$0,000.00");
		maintenanceCall.setHorizontalAlignment(WebLabel.RIGHT);
		p.add(maintenanceCall, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.gridx = 0;
		gy++;
		c.gridy = gy;
		c.weightx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);
		c.gridx = 1;
		p.add(new WebSeparator(SwingConstants.HORIZONTAL), c);

		return gy;
	}
		
	/**
	 * Builds the three ring sections from the record. Cash keeps its fraction, but the stock and
	 * option long values pass through longValue and lose theirs, so 1500.75 becomes 1500.0. The
	 * keys must match the names createChart uses for section colors.
	 */
	private static PieDataset createDataset(OEvvetiaAccountBalances_Rec rec) {
		
		DefaultPieDataset dataset = new DefaultPieDataset();
		dataset.setValue("Cash", new Double(rec.getBalances().getTotalCash().doubleValue()));
		dataset.setValue("Stock", new Double(rec.getBalances().getStockLongValue().longValue()));
		dataset.setValue("Option", new Double(rec.getBalances().getOptionLongValue().longValue())); 
        return dataset;         
    }
	
	/**
	 * Builds a ring chart with no title and no legend (the last constructor argument is false);
	 * the colored summary in createChartPanel stands in for the legend.
	 */
	private static JFreeChart createChart(PieDataset dataset, OEvvetiaAccountBalances_Rec rec) {
        
        RingPlot plot = new RingPlot(dataset);
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        
        // Both gradient points use the same color, so the chart background is a plain fill of
        // colorBackGround. The plot background is cleared so that this fill shows through.
        chart.setBackgroundPaint(new GradientPaint(
                  new Point(0, 0),
                  ComponentFactory.colorBackGround,
                  new Point(400, 200),
                  ComponentFactory.colorBackGround));
        plot.setBackgroundPaint(null);
    
        plot.setOutlineVisible(false);
        // No section labels are drawn around the ring.
        plot.setLabelGenerator(null);

        // Colors are keyed by section name, so they take effect only while these names match the
        // keys that createDataset uses.
        plot.setSectionPaint("Option", ComponentFactory.accountViewOption);
        plot.setSectionPaint("Stock", ComponentFactory.accountViewStock);
        plot.setSectionPaint("Cash", ComponentFactory.accountViewCash);
        // Sets the thickness of the ring as a fraction of the plot's radius.
        plot.setSectionDepth(0.13);
        plot.setSectionOutlinesVisible(false);
        plot.setShadowPaint(null);
        
        return chart;
        
    }

	/**
	 * Runs init through CoreSwingUtils.invokeOnEventDispatchThread, so the rebuild happens on the
	 * event dispatch thread whichever thread delivers the message. An account change and any new,
	 * changed or closed order or position message each cause a full init, which fetches a fresh
	 * record and rebuilds every component. All other message types are ignored.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT)
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {init();});
		if(item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED || item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER
				|| item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED || item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED 
				|| item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION)
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {init();});
	}
	
	/**
	 * Returns the UI delegate that the superclass getUI reports.
	 */
	public ComponentUI getUI_2(){
		return super.getUI();
	}

}
