/*
 * Shows a portfolio in one of three views, a flat table, a tree of system groups or user-defined
 * custom groups, and lets the user switch between them from a header bar. The header holds an
 * actions menu, a CSV export button and one button per view. The menu's radio items write cost,
 * P&L, greek and beta choices into the three settings objects under Util.userSettings. Each view
 * panel is created the first time its view is entered, then shown, subscribed and placed in
 * gridPanel while the others are hidden. The field portfolioViewEnum names the active view and is
 * read by the menu, the export and the background threads. The constructor only builds the header
 * and an empty grid, so loadData must be called afterwards to show a view and start the refresh
 * threads.
 */
package com.evvetia.tradehawk.portfolio;

import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.portfolio.custom.PortfolioGroupPanel;
import com.evvetia.tradehawk.portfolio.custom.PortfolioGroupRow;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioStandardPanel;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupPanel;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.settings.user.portfoliosettings.BetaCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostCalculationEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.CostDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.GreekDisplayEnum;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PandLCalculationEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromGroupPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang.StringUtils;

/**
 * At most one of the three view panel fields is made visible by the switch methods. A panel field
 * stays null until its view is first entered, so code that touches a view panel first checks
 * portfolioViewEnum, and the background threads also check for null.
 */
public class PortfolioPanel extends WebPanel
{

	private static final long serialVersionUID = 1L;
	/**
	 * The three view buttons are fields, not locals, because createActionPanel, loadData and each
	 * button's own listener all swap their style ids to mark the active view.
	 */
	private WebButton standardView = new WebButton(DefaultStyles.header_panelbutton);
	private WebButton customGroupView = new WebButton(DefaultStyles.header_panelbutton);
	private WebButton systemView = new WebButton(DefaultStyles.header_panelbutton);
	/**
	 * Starts as STANDARD and is replaced in createActionPanel by the view name stored in
	 * portfolioSettings, if there is one.
	 */
	private PortfolioViewEnum portfolioViewEnum = PortfolioViewEnum.STANDARD;
	/**
	 * Holds the last beta mode chosen from the menu, or the one read at startup, so that
	 * updateBetaCalculation can replay it on the panel of a view the user switches to.
	 */
	private BetaCalculationEnum betaCalculationEnum = BetaCalculationEnum.NORMAL;

	/**
	 * Receives the active view panel at BorderLayout.CENTER from loadData or from a view button;
	 * it stays empty until one of those runs.
	 */
	private WebPanel gridPanel = ComponentFactory.getWebPanel();

	private WebPanel header = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());

	private WebPanel leftActionPanel = new WebPanel(DefaultStyles.headerpanel, new FlowLayout());
	/**
	 * Holds the tree-view-only buttons; it is attached to leftActionPanel once, on the first entry
	 * into the system view, and afterwards only shown or hidden.
	 */
	private WebPanel portfolioSystemViewsPanel = new WebPanel(DefaultStyles.headerpanel, new FlowLayout());

	/**
	 * Built lazily by getPortfolioStandardVeiwPanel; like the two fields below it, it is kept once
	 * built, so switching back to a view reuses the panel and its data.
	 */
	private PortfolioStandardPanel portfolioStandardPanel = null;
	private PortfolioSystemGroupPanel portfolioSystemGroupPanel = null;
	private PortfolioGroupPanel portfolioGroupPanel = null;

	/**
	 * The shared instance from THMath.getTHMath(); it is handed to each view panel and read and
	 * filled by the market data thread in loadData.
	 */
	private THMath thMath;

	/**
	 * One instance shared by all three view panels through their setGreeks calls.
	 */
	private OGreeks greeks = new OGreeks();

	public PortfolioPanel()
	{
		thMath = THMath.getTHMath();
		init();
	}

	/**
	 * Places the header at the top and the grid in the centre; no view panel exists at this point.
	 */
	private void init()
	{

		createActionPanel(header);

		add(header, BorderLayout.NORTH);

		gridPanel.setLayout(new BorderLayout());

		add(gridPanel, BorderLayout.CENTER);

	}

	/**
	 * Fills the header's left side in a fixed order: actions menu, export, a 10 px gap, then the
	 * flat, tree and custom view buttons. It also restores the starting view and beta mode from
	 * the user settings and highlights the matching view button. The view panel itself is not
	 * built here.
	 */
	private void createActionPanel(WebPanel header)
	{

		WebButton filterButton = createQuickMenu();
		leftActionPanel.add(filterButton);

		WebButton exportButton = createExportButton();
		leftActionPanel.add(exportButton);

		leftActionPanel.add(Box.createHorizontalStrut(10));

		// The starting beta mode is read from the group settings object; the beta menu actions
		// write the same value into all three settings objects.
		betaCalculationEnum = Util.userSettings.getPortfolioGroupSettings().getBetaCalculation();

		leftActionPanel.add(createStandardViewButton());
		leftActionPanel.add(createSystemViewButton());
		leftActionPanel.add(createCustomViewButton());

		header.add(leftActionPanel, BorderLayout.WEST);

		if ( Util.userSettings.portfolioSettings.getViewName() != null )
		{
			// valueOf needs an exact enum constant name; the view buttons store
			// portfolioViewEnum.name(), so a value saved by them reads back to the same view.
			portfolioViewEnum = PortfolioViewEnum.valueOf(Util.userSettings.portfolioSettings.getViewName());
		}

		// Only the button styles are set here; the matching panel is shown later by loadData.
		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			standardView.setStyleId(DefaultStyles.header_panelbuttonselected);
			systemView.setStyleId(DefaultStyles.header_panelbutton);
			customGroupView.setStyleId(DefaultStyles.header_panelbutton);
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			standardView.setStyleId(DefaultStyles.header_panelbutton);
			systemView.setStyleId(DefaultStyles.header_panelbuttonselected);
			customGroupView.setStyleId(DefaultStyles.header_panelbutton);
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			standardView.setStyleId(DefaultStyles.header_panelbutton);
			systemView.setStyleId(DefaultStyles.header_panelbutton);
			customGroupView.setStyleId(DefaultStyles.header_panelbuttonselected);
		}

	}

	/**
	 * Needs portfolioSystemGroupPanel to exist. It adds the strut and buttons only the first time
	 * it runs, although it is called on each switch into the system view.
	 */
	private void createSystemViewActionPanel()
	{
		// Once portfolioSystemViewsPanel has been added to leftActionPanel it has a parent, so
		// later calls return here and the buttons are not added twice.
		if ( portfolioSystemViewsPanel.getParent() != null )
			return;
		// Adding collapse, expand buttons for the tree view
		portfolioSystemViewsPanel.setBorder(BorderFactory.createEmptyBorder());
		// portfolioSystemGroupPanel must already exist, because the three buttons are created by
		// it; getPortfolioSystemVeiwPanel builds that panel before it calls this method.
		portfolioSystemViewsPanel.add(portfolioSystemGroupPanel.createCollepseButton());
		portfolioSystemViewsPanel.add(portfolioSystemGroupPanel.createShrinkButton());
		portfolioSystemViewsPanel.add(portfolioSystemGroupPanel.createEquityOrOptionLevelButton());

		leftActionPanel.add(Box.createHorizontalStrut(10));
		leftActionPanel.add(portfolioSystemViewsPanel);
	}

	/**
	 * Returns the actions button. Its popup is rebuilt on every click, so the radio items always
	 * reflect the current settings and the current view, and the Portfolio Groups section appears
	 * only while the custom view is active.
	 */
	private WebButton createQuickMenu()
	{

		// The icon is loaded from the classpath under the current theme's folder; if the resource
		// is missing, getResource returns null and the ImageIcon constructor throws.
		ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		WebButton quickMenuButton = new WebButton(DefaultStyles.header_panelbutton);
		quickMenuButton.setIcon(icon);
		quickMenuButton.setToolTip("Actions");
		quickMenuButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{

				// Creating Quick Filter Menu
				final WebPopupMenu menu = new WebPopupMenu();

				WebMenu costDisplay = ComponentFactory.getWebMenu("Cost Display");
				menu.add(costDisplay);

				// Each radio item is marked only when it matches the value stored for the active
				// view, and its action writes the choice to all three settings objects, so every
				// view shares the same choice.
				WebRadioButtonMenuItem r = ComponentFactory.getWebRadioButtonMenuItem("Position Cost ");
				updatePositionCostDisplyRadioButton(r, CostDisplayEnum.POSITION_COST);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsCostDisply(CostDisplayEnum.POSITION_COST);
					}
				});
				costDisplay.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Average Price ");
				updatePositionCostDisplyRadioButton(r, CostDisplayEnum.COST_PER_SHARE);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsCostDisply(CostDisplayEnum.COST_PER_SHARE);
					}
				});
				costDisplay.add(r);

				WebMenu pandlCalc = ComponentFactory.getWebMenu("P&L Calculation");
				menu.add(pandlCalc);

				r = ComponentFactory.getWebRadioButtonMenuItem("Last Trade ");
				updatePositionLastTradeRadioButton(r, PandLCalculationEnum.LAST_TRADE);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsLastTrade(PandLCalculationEnum.LAST_TRADE);
					}
				});
				pandlCalc.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Mid Point ");
				updatePositionLastTradeRadioButton(r, PandLCalculationEnum.MID_POINT);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsLastTrade(PandLCalculationEnum.MID_POINT);
					}
				});
				pandlCalc.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Market ");
				updatePositionLastTradeRadioButton(r, PandLCalculationEnum.MARKET);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsLastTrade(PandLCalculationEnum.MARKET);
					}
				});
				pandlCalc.add(r);

				// The separator splits the price source for P&L (last trade, mid point, market)
				// from the basis it is measured against (position cost or the previous day's
				// close).
				pandlCalc.addSeparator();
				r = ComponentFactory.getWebRadioButtonMenuItem("Position Cost ");
				updatePositionCloseRadioButton(r, CostCalculationEnum.COST);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsCostCalculation(CostCalculationEnum.COST);
					}
				});
				pandlCalc.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Previous Day Close ");
				updatePositionCloseRadioButton(r, CostCalculationEnum.PREV_CLOSE);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsCostCalculation(CostCalculationEnum.PREV_CLOSE);
					}
				});
				pandlCalc.add(r);

				menu.addSeparator();
				WebMenu greekDisplayMenu = ComponentFactory.getWebMenu("Greek Display");
				menu.add(greekDisplayMenu);

				r = ComponentFactory.getWebRadioButtonMenuItem("Cumulative ");
				updatePositionGreekDisplayRadioButton(r, GreekDisplayEnum.CUMULATIVE);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsGreekDisply(GreekDisplayEnum.CUMULATIVE);
					}
				});
				greekDisplayMenu.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Single ");
				updatePositionGreekDisplayRadioButton(r, GreekDisplayEnum.SINGLE);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						updateSettingsGreekDisply(GreekDisplayEnum.SINGLE);
					}
				});
				greekDisplayMenu.add(r);

				greekDisplayMenu.addSeparator();

				// The three beta items differ from the other radio items: they also update the
				// betaCalculationEnum field and call an updater that renames the active table's
				// delta column.
				r = ComponentFactory.getWebRadioButtonMenuItem("Dollar Delta ");
				updatePositionDollarDataRadioButton(r, BetaCalculationEnum.DOLLAR_DELTA);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// The field is set before the settings call so that a later view switch,
						// through updateBetaCalculation, reapplies dollar delta to the newly shown
						// table.
						betaCalculationEnum = BetaCalculationEnum.DOLLAR_DELTA;
						updateSettingsDollarData(BetaCalculationEnum.DOLLAR_DELTA);
					}
				});
				greekDisplayMenu.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Beta weighted Delta ");
				updatePositionDollarDataRadioButton(r, BetaCalculationEnum.BETA_WEIGHTED_DELTA);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						betaCalculationEnum = BetaCalculationEnum.BETA_WEIGHTED_DELTA;
						updateSettingsBetaDollarData(BetaCalculationEnum.BETA_WEIGHTED_DELTA);
					}
				});
				greekDisplayMenu.add(r);

				r = ComponentFactory.getWebRadioButtonMenuItem("Normal ");
				updatePositionDollarDataRadioButton(r, BetaCalculationEnum.NORMAL);
				r.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						betaCalculationEnum = BetaCalculationEnum.NORMAL;
						updateSettingsNormalDollarData(BetaCalculationEnum.NORMAL);
					}
				});
				greekDisplayMenu.add(r);

				// The group menu reads portfolioGroupPanel, which exists once the custom view has
				// been entered; this view check keeps the menu away from a null panel.
				if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
				{
					menu.addSeparator();
					createMenuForGroupView(menu, quickMenuButton);
				}

				menu.showBelow(quickMenuButton);
			}
		});

		return quickMenuButton;
	}

	/**
	 * Adds group actions to the quick menu and expects portfolioGroupPanel to be built, which
	 * holds while the custom view is active. "Send Group to WhatIf" goes on the top-level menu;
	 * New Group always goes in the Portfolio Groups submenu, and Edit Group and Delete Group are
	 * added only when a group row is selected when the menu is built.
	 */
	public void createMenuForGroupView(WebPopupMenu menu, WebButton quickMenuButton)
	{

		WebMenu portfolioGroup = ComponentFactory.getWebMenu("Portfolio Groups");
		menu.add(portfolioGroup);

		WebMenuItem item1 = ComponentFactory.getWebMenuItem("Send Group to WhatIf");

		item1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The pop-over is tied to this panel's window, shows a new
				// CreatePositionFromGroupPanel each time, and closes when it loses focus.
				WebPopOver popOver = new WebPopOver(PortfolioPanel.this);
				WebPanel pp = new CreatePositionFromGroupPanel(true);
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);

				popOver.setPadding(1);
				popOver.setWindowOpaque(true);

				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(quickMenuButton, PopOverDirection.down);

			}
		});

		menu.add(item1);

		WebMenuItem newGroup = ComponentFactory.getWebMenuItem("New Group");
		portfolioGroup.add(newGroup);
		newGroup.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// A fresh action panel is asked for on each click, anchored to the window that
				// holds the actions button.
				WebPopOver popOver = portfolioGroupPanel.getPortfolioGroupActions().getActionPanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton));
				popOver.show(quickMenuButton, PopOverDirection.down);

			}
		});

		// The selection is checked while the menu is being built, not when an item is clicked, so
		// Edit and Delete reflect the state at the moment the menu opened.
		boolean isGroupSelected = portfolioGroupPanel.checkForGroupSelection();
		if ( isGroupSelected )
		{
			WebMenuItem existingGroup = ComponentFactory.getWebMenuItem("Edit Group");
			portfolioGroup.add(existingGroup);
			existingGroup.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// getSelectedGroup re-reads the selection at click time and returns null when
					// no group row is selected by then; that result is passed on unchanged.
					GroupPortfolioPositions groupPortfolioPositions = getSelectedGroup();
					WebPopOver popOver = portfolioGroupPanel.getPortfolioGroupActions().getExistingGroupActionPanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton), groupPortfolioPositions);
					popOver.show(quickMenuButton, PopOverDirection.down);
				}
			});

			WebMenuItem deleteGroup = ComponentFactory.getWebMenuItem("Delete Group");
			portfolioGroup.add(deleteGroup);
			deleteGroup.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The delete panel receives every group name, not only the selected group.
					List<String> groupNameList = portfolioGroupPanel.getGroupNames();

					WebPopOver popOver = portfolioGroupPanel.getPortfolioGroupActions().deleteGroupActionPanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton), groupNameList);
					popOver.show(quickMenuButton, PopOverDirection.down);
				}
			});
		}

	}

	/**
	 * Walks the custom model's rows in order and returns the positions of the first row that is
	 * both a group row and selected, or null if there is none. Each row is cast to
	 * PortfolioGroupRow, so any other row type in that model would throw ClassCastException.
	 */
	private GroupPortfolioPositions getSelectedGroup()
	{

		for (Object portfolioGroupRowObj : portfolioGroupPanel.getPortfolioGroupTHModel().getData())
		{
			PortfolioGroupRow portfolioGroupRow = ( PortfolioGroupRow ) portfolioGroupRowObj;

			if ( portfolioGroupRow.isGroup() && portfolioGroupRow.isSelected() )
				return portfolioGroupPanel.getPortfolioGroupList(portfolioGroupRow.getGroupName());
		}
		return null;
	}

	/**
	 * Reads the cost display setting of whichever view is active and marks the item when it
	 * matches. It only ever sets the item to selected and never clears it; because each menu is
	 * built fresh, unmatched items stay unselected.
	 */
	public void updatePositionCostDisplyRadioButton(WebRadioButtonMenuItem r, CostDisplayEnum costDisplayEnum)
	{

		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSettings().getCostDisplay().equals(costDisplayEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioGroupSettings().getCostDisplay().equals(costDisplayEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSystemGroupSettings().getCostDisplay().equals(costDisplayEnum) )
			{
				r.setSelected(true);
			}
		}
	}

	/**
	 * Writes the same value into the flat, system and group settings so that all three views share
	 * one cost display.
	 */
	private void updateSettingsCostDisply(CostDisplayEnum positionCost)
	{
		Util.userSettings.getPortfolioSettings().setCostDisplay(positionCost);
		Util.userSettings.getPortfolioGroupSettings().setCostDisplay(positionCost);
		Util.userSettings.getPortfolioSystemGroupSettings().setCostDisplay(positionCost);
	}

	/**
	 * Same matching as the cost display method, for the P&L price source; with three items and one
	 * stored value, only the matching item is marked.
	 */
	public void updatePositionLastTradeRadioButton(WebRadioButtonMenuItem r, PandLCalculationEnum pandLCalculationEnum)
	{
		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSettings().getPandLCalcuationEnum().equals(pandLCalculationEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioGroupSettings().getPandLCalcuationEnum().equals(pandLCalculationEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSystemGroupSettings().getPandLCalcuationEnum().equals(pandLCalculationEnum) )
			{
				r.setSelected(true);
			}
		}
	}

	/**
	 * Same matching for the P&L basis, position cost or previous day close, read from the active
	 * view's settings.
	 */
	public void updatePositionCloseRadioButton(WebRadioButtonMenuItem r, CostCalculationEnum costCalculationEnum)
	{
		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSettings().getCostCalculationEnum().equals(costCalculationEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioGroupSettings().getCostCalculationEnum().equals(costCalculationEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSystemGroupSettings().getCostCalculationEnum().equals(costCalculationEnum) )
			{
				r.setSelected(true);
			}
		}
	}

	/**
	 * Keeps the P&L price source identical across all three settings objects.
	 */
	private void updateSettingsLastTrade(PandLCalculationEnum pandLCalculationEnum)
	{
		Util.userSettings.getPortfolioSettings().setPandLCalcuationEnum(pandLCalculationEnum);
		Util.userSettings.getPortfolioGroupSettings().setPandLCalcuationEnum(pandLCalculationEnum);
		Util.userSettings.getPortfolioSystemGroupSettings().setPandLCalcuationEnum(pandLCalculationEnum);
	}

	/**
	 * Keeps the P&L basis identical across all three settings objects.
	 */
	private void updateSettingsCostCalculation(CostCalculationEnum costCalculationEnum)
	{
		Util.userSettings.getPortfolioSettings().setCostCalculationEnum(costCalculationEnum);
		Util.userSettings.getPortfolioGroupSettings().setCostCalculationEnum(costCalculationEnum);
		Util.userSettings.getPortfolioSystemGroupSettings().setCostCalculationEnum(costCalculationEnum);
	}

	/**
	 * Same matching for cumulative versus single greek display.
	 */
	public void updatePositionGreekDisplayRadioButton(WebRadioButtonMenuItem r, GreekDisplayEnum greekDisplayEnum)
	{
		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSettings().getGreekDisplay().equals(greekDisplayEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioGroupSettings().getGreekDisplay().equals(greekDisplayEnum) )
			{
				r.setSelected(true);
			}
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			if ( Util.userSettings.getPortfolioSystemGroupSettings().getGreekDisplay().equals(greekDisplayEnum) )
			{
				r.setSelected(true);
			}
		}
	}

	/**
	 * Keeps the greek display mode identical across all three settings objects.
	 */
	private void updateSettingsGreekDisply(GreekDisplayEnum greekDisplayEnum)
	{
		Util.userSettings.getPortfolioSettings().setGreekDisplay(greekDisplayEnum);
		Util.userSettings.getPortfolioGroupSettings().setGreekDisplay(greekDisplayEnum);
		Util.userSettings.getPortfolioSystemGroupSettings().setGreekDisplay(greekDisplayEnum);
	}

	/**
	 * Unlike the other matchers, this one always reads the flat view's settings, whatever view is
	 * active, and also copies a matching value into the field. Example: if the stored value is
	 * BETA_WEIGHTED_DELTA, the three calls made while the menu is built mark only the second item
	 * and leave the field at BETA_WEIGHTED_DELTA.
	 */
	public void updatePositionDollarDataRadioButton(WebRadioButtonMenuItem r, BetaCalculationEnum betaCalculationEnum)
	{

		if ( Util.userSettings.getPortfolioSettings().getBetaCalculation().equals(betaCalculationEnum) )
		{
			r.setSelected(true);
			// The this qualifier is needed because the parameter has the same name as the field.
			this.betaCalculationEnum = betaCalculationEnum;
		}
	}

	/**
	 * Stores dollar delta in all three settings objects, then relabels only the active view's
	 * table. The table work runs through invokeOnEventDispatchThread because it changes Swing
	 * model and column state. It is also called by updateBetaCalculation on each view switch, and
	 * it expects the active view's panel to exist.
	 */
	private void updateSettingsDollarData(BetaCalculationEnum betaCalculationEnum)
	{
		Util.userSettings.getPortfolioGroupSettings().setBetaCalculation(betaCalculationEnum);
		Util.userSettings.getPortfolioSystemGroupSettings().setBetaCalculation(betaCalculationEnum);
		Util.userSettings.getPortfolioSettings().setBetaCalculation(betaCalculationEnum);

		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioStandardPanel.getPortfolioFlatModel().changeToDollerDeltaName();
					// A structure change makes the table rebuild its columns from the model, which
					// is why the resize and sorter calls follow it.
					portfolioStandardPanel.getPortfolioFlatModel().fireTableStructureChanged();
					portfolioStandardPanel.getPortfolioFlatTable().resizeColumns();
					portfolioStandardPanel.assignSorter();
				}
			});

		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioGroupSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioGroupPanel.getPortfolioGroupTHModel().changeToDollerDeltaName();
					portfolioGroupPanel.getPortfolioGroupTHModel().fireTableStructureChanged();
					portfolioGroupPanel.getPortfolioGroupTable().resizeColumns();
					portfolioGroupPanel.assignSorter();
				}
			});
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioSystemGroupSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().changeToDollerDeltaName();
					portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().fireTableStructureChanged();
					portfolioSystemGroupPanel.getPortfolioSystemGroupTable().resizeColumns();
					portfolioSystemGroupPanel.assignSorter();
				}
			});
		}
	}

	/**
	 * Same steps as the dollar delta updater, but the active table's delta column is relabelled
	 * with changeToBetaDeltaName.
	 */
	private void updateSettingsBetaDollarData(BetaCalculationEnum betaCalculationEnum)
	{
		Util.userSettings.getPortfolioSettings().setBetaCalculation(betaCalculationEnum);
		Util.userSettings.getPortfolioGroupSettings().setBetaCalculation(betaCalculationEnum);
		Util.userSettings.getPortfolioSystemGroupSettings().setBetaCalculation(betaCalculationEnum);

		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioStandardPanel.getPortfolioFlatModel().changeToBetaDeltaName();
					portfolioStandardPanel.getPortfolioFlatModel().fireTableStructureChanged();
					portfolioStandardPanel.getPortfolioFlatTable().resizeColumns();
					portfolioStandardPanel.assignSorter();
				}
			});
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioGroupSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioGroupPanel.getPortfolioGroupTHModel().changeToBetaDeltaName();
					portfolioGroupPanel.getPortfolioGroupTHModel().fireTableStructureChanged();
					portfolioGroupPanel.getPortfolioGroupTable().resizeColumns();
					portfolioGroupPanel.assignSorter();
				}
			});
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioSystemGroupSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().changeToBetaDeltaName();
					portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().fireTableStructureChanged();
					portfolioSystemGroupPanel.getPortfolioSystemGroupTable().resizeColumns();
					portfolioSystemGroupPanel.assignSorter();
				}
			});
		}

	}

	/**
	 * Same steps for the plain delta mode, plus setColumnOrder after the structure change. The
	 * flat view resizes before reordering, while the group and system views reorder before
	 * resizing.
	 */
	private void updateSettingsNormalDollarData(BetaCalculationEnum betaCalculationEnum)
	{
		Util.userSettings.getPortfolioSettings().setBetaCalculation(betaCalculationEnum);
		Util.userSettings.getPortfolioGroupSettings().setBetaCalculation(betaCalculationEnum);
		Util.userSettings.getPortfolioSystemGroupSettings().setBetaCalculation(betaCalculationEnum);

		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioStandardPanel.getPortfolioFlatModel().changeToDeltaName();
					portfolioStandardPanel.getPortfolioFlatModel().fireTableStructureChanged();
					portfolioStandardPanel.getPortfolioFlatTable().resizeColumns();
					portfolioStandardPanel.setColumnOrder();
					portfolioStandardPanel.assignSorter();
				}
			});
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioGroupSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioGroupPanel.getPortfolioGroupTHModel().changeToDeltaName();
					portfolioGroupPanel.getPortfolioGroupTHModel().fireTableStructureChanged();
					portfolioGroupPanel.setColumnOrder();
					portfolioGroupPanel.getPortfolioGroupTable().resizeColumns();
					portfolioGroupPanel.assignSorter();
				}
			});
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			Util.userSettings.getPortfolioSystemGroupSettings().setBetaCalculation(betaCalculationEnum);
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().changeToDeltaName();
					portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().fireTableStructureChanged();
					portfolioSystemGroupPanel.setColumnOrder();
					portfolioSystemGroupPanel.getPortfolioSystemGroupTable().resizeColumns();
					portfolioSystemGroupPanel.assignSorter();
				}
			});
		}
	}


	/**
	 * Returns the export button. On click, a save dialog opens with portfolio.csv preselected in
	 * an "export" folder under the working directory. Approve exports to the first selected file
	 * and shows a success note. Cancel returns without a note. Any other result, or an exception
	 * thrown from exportData, shows an error notification instead.
	 */
	private WebButton createExportButton()
	{
		// Exporting data into csv format.
		ImageIcon icon = new ImageIcon(PortfolioPanel.this.getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));
		WebButton dlButton = new WebButton(DefaultStyles.header_panelbutton);
		dlButton.setIcon(icon);
		dlButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				WebFileChooser fileChooser = new WebFileChooser();

				fileChooser.setSelectedFile(new File("portfolio.csv"));

				fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "export"));
				int result = fileChooser.showSaveDialog(dlButton);
				String message = "";
				switch ( result )
				{
					case JFileChooser.APPROVE_OPTION :

						File[] selectedFiles = fileChooser.getSelectedFiles();
						// When the chooser returns no file, the case falls through to the break
						// without any notification.
						if ( selectedFiles != null && selectedFiles.length > 0 )
						{
							try
							{
								exportData(selectedFiles[0]);
							}
							catch (Exception e1)
							{
								Util.handleException(e1);
								message = "An error occured.  The data was not exported.";
								NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
								// The return skips the success message below, so only the error
								// notification is shown.
								return;
							}

							message = "Portfolio data exported successfully.  " + selectedFiles[0];
							NotificationManager.showNotification(null, message);
						}
						break;
					case JFileChooser.CANCEL_OPTION :
						return;

					default :
						message = "An error occured.  The data was not exported.";
						NotificationManager.showNotification(null, message, NotificationIcon.error.getIcon());
						break;
				}
			}
		});

		return dlButton;
	}

	/** Export data to a file **/
	protected void exportData(File file) throws Exception
	{
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		new SimpleDateFormat("yyyy-MM-dd");

		// A FileWriter on an existing file replaces its contents rather than appending.
		FileWriter fileWriter = new FileWriter(file);

		fileWriter.write("Symbol,DTE,Quantity,P&L $,P&L %,Value,Cost,Bid,Ask,Trade,Change $,Change %,Volume,Open interest,Delta,Gamma,Vega,Theta,Rho");
		fileWriter.write("\n");

		List<Object> listData = new ArrayList<>();

		// The rows come from whichever view is active, so the same 19 columns are written for
		// flat, tree and custom views alike.
		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			listData = portfolioStandardPanel.getPortfolioFlatModel().getData();
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			listData = portfolioGroupPanel.getPortfolioGroupTHModel().getData();
		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			listData = portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().getData();
		}

		for (Object p : listData)
		{
			try
			{
				PortfolioRowModel data = ( PortfolioRowModel ) p;
				double pandl = data.getPandlDollar();
				String pandlStr = "";
				// Only values strictly above 1000 are formatted with Util.fInteger. For example,
				// 1500 goes through fInteger, while 1000, 250.5 and any negative amount such as
				// -5000 go through Util.fDouble.
				if ( pandl > 1000 )
				{
					pandlStr = Util.fInteger(pandl);
				}
				else
				{
					pandlStr = Util.fDouble(pandl);
				}

				Double pandlPer = data.getPandlPercentage();
				Double cost = data.getCost();
				String costStr = "";
				// Cost is a Double, so this comparison unboxes it; a null cost throws here and the
				// row is skipped by the catch below.
				if ( cost > 1000 )
				{
					costStr = Util.fInteger(cost);
				}
				else
				{
					costStr = Util.fDouble(cost);
				}

				Double change = data.getChangeDollar();
				Double changePer = data.getChangePercentage();

				// Builds the CSV line. The symbol column shows the contract name unless
				// Util.getContractName answers "n/a", in which case the raw symbol is used; a null
				// symbol gives an empty field. Every number has its commas removed, so a formatted
				// "1,500" cannot split into two CSV fields. The dollar change is formatted with
				// Util.toCourency; the other numbers use fInteger, fDouble or fLong.
				String line = (data.getSymbol() != null ? ( "n/a".equals(Util.getContractName(data.getSymbol())) ? data.getSymbol() : Util.getContractName(data.getSymbol())) : "") + "," + (StringUtils.isEmpty(data.getDaysOfExpiriation()) ? "" : data.getDaysOfExpiriation()) + "," + Util.fInteger(data.getQuantity().doubleValue()).replaceAll(",", "") + "," + pandlStr.replaceAll(",", "") + "," + String.valueOf(Util.fDouble(pandlPer)).replaceAll(",", "") + "," + Util.fInteger(data.getValue()).replaceAll(",", "") + "," + costStr.replaceAll(",", "") + "," + Util.fDouble(data.getBid()).replaceAll(",", "") + "," + Util.fDouble(data.getAsk()).replaceAll(",", "") + "," + Util.fDouble(data.getTrade()).replaceAll(",", "") + "," + Util.toCourency(change).replaceAll(",", "") + "," + Util.fDouble(changePer).replaceAll(",", "") + "," + Util.fLong(data.getVolume()).replaceAll(",", "") + "," + Util.fDouble(data.getOpenInterest()).replaceAll(",", "") + "," + Util.fDouble(data.getDelta()).replaceAll(",", "") + "," + Util.fDouble(data.getGamma()).replaceAll(",", "") + "," + Util.fDouble(data.getVega()).replaceAll(",", "") + "," + Util.fDouble(data.getTheta()).replaceAll(",", "") + "," + Util.fDouble(data.getRho()).replaceAll(",", "") + "\n";

				fileWriter.write(line);

			}
			catch (Exception e)
			{
				Util.handleException(e);
			}
		}

		// Flushes and closes so the file is complete before the success notification is shown.
		fileWriter.flush();
		fileWriter.close();
	}


	/**
	 * Switches to the flat view. The panel is built and loaded only on the first call, but
	 * subscribe runs on every call. The custom panel is hidden and disposed, the tree panel is
	 * only hidden, and the tree buttons are hidden. Adding the panel to gridPanel is left to the
	 * caller.
	 */
	public void getPortfolioStandardVeiwPanel()
	{
		if ( portfolioStandardPanel == null )
		{
			portfolioStandardPanel = new PortfolioStandardPanel();
			portfolioStandardPanel.loadData();
		}

		portfolioStandardPanel.setVisible(true);
		portfolioStandardPanel.subscribe();

		if ( portfolioGroupPanel != null )
		{
			portfolioGroupPanel.setVisible(false);
			// The custom panel is disposed whenever another view is entered;
			// getPortfolioCustomVeiwPanel calls subscribe on it again when it returns.
			portfolioGroupPanel.disposePanel();
		}

		if ( portfolioSystemGroupPanel != null )
		{
			portfolioSystemGroupPanel.setVisible(false);
		}
		portfolioSystemViewsPanel.setVisible(false);

	}

	/**
	 * Switches to the tree view. On first use, the panel gets thMath and greeks before loadData,
	 * and createSystemViewActionPanel runs only after the panel exists, because the header buttons
	 * come from it. The tree buttons are then made visible.
	 */
	public void getPortfolioSystemVeiwPanel()
	{
		if ( portfolioStandardPanel != null )
		{
			portfolioStandardPanel.setVisible(false);
		}

		if ( portfolioGroupPanel != null )
		{
			portfolioGroupPanel.setVisible(false);
			portfolioGroupPanel.disposePanel();
		}

		if ( portfolioSystemGroupPanel == null )
		{
			portfolioSystemGroupPanel = new PortfolioSystemGroupPanel();

			portfolioSystemGroupPanel.setThMath(thMath);
			portfolioSystemGroupPanel.setGreeks(greeks);
			portfolioSystemGroupPanel.loadData();
		}
		portfolioSystemGroupPanel.setVisible(true);
		createSystemViewActionPanel();
		portfolioSystemGroupPanel.subscribe();
		portfolioSystemViewsPanel.setVisible(true);

	}

	/**
	 * Switches to the custom view. On first use, the panel is loaded, given its sorter and then
	 * disposed at once. After that, and on every later entry, it is made visible and subscribed.
	 */
	public void getPortfolioCustomVeiwPanel()
	{
		if ( portfolioStandardPanel != null )
		{
			portfolioStandardPanel.setVisible(false);
		}
		if ( portfolioSystemGroupPanel != null )
		{
			portfolioSystemGroupPanel.setVisible(false);
		}

		if ( portfolioGroupPanel == null )
		{
			portfolioGroupPanel = new PortfolioGroupPanel();
			portfolioGroupPanel.setThMath(thMath);
			portfolioGroupPanel.setGreeks(greeks);
			portfolioGroupPanel.loadData();
			portfolioGroupPanel.assignSorter();
			portfolioGroupPanel.disposePanel();
		}

		portfolioGroupPanel.setVisible(true);
		portfolioGroupPanel.subscribe();
		portfolioSystemViewsPanel.setVisible(false);

	}

	/**
	 * Wires the custom view button. On click it records CUSTOM, shows the group panel in the grid,
	 * moves the highlight, replays the beta mode on the new table and saves the view name. The
	 * header is revalidated because the tree buttons may have just been hidden.
	 */
	private WebButton createCustomViewButton()
	{
		customGroupView.setToolTip("Custom View");
		customGroupView.setIcon(new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/portfolio/CustomView-Icon.png")));
		customGroupView.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				portfolioViewEnum = PortfolioViewEnum.CUSTOM;
				getPortfolioCustomVeiwPanel();
				// The switch methods only create and show panels; the caller adds the chosen panel
				// to gridPanel.
				gridPanel.add(portfolioGroupPanel, BorderLayout.CENTER);
				standardView.setStyleId(DefaultStyles.header_panelbutton);
				systemView.setStyleId(DefaultStyles.header_panelbutton);
				customGroupView.setStyleId(DefaultStyles.header_panelbuttonselected);
				// Replays the current beta mode so the delta column on the newly shown table has
				// the same name and layout as in the other views.
				updateBetaCalculation();
				leftActionPanel.revalidate();
				leftActionPanel.repaint();
				// The stored name is read back by createActionPanel, through valueOf, the next
				// time this panel is built.
				Util.userSettings.portfolioSettings.setViewName(portfolioViewEnum.name());
			}
		});

		return customGroupView;
	}

	/**
	 * Same sequence for the tree view, except that the panel is switched in before
	 * portfolioViewEnum is set to SYSTEM.
	 */
	private WebButton createSystemViewButton()
	{
		systemView.setToolTip("Tree View");
		systemView.setIcon(new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/portfolio/TreeView-Icon.png")));
		systemView.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				getPortfolioSystemVeiwPanel();
				portfolioViewEnum = PortfolioViewEnum.SYSTEM;
				gridPanel.add(portfolioSystemGroupPanel, BorderLayout.CENTER);
				standardView.setStyleId(DefaultStyles.header_panelbutton);
				systemView.setStyleId(DefaultStyles.header_panelbuttonselected);
				customGroupView.setStyleId(DefaultStyles.header_panelbutton);
				updateBetaCalculation();
				leftActionPanel.revalidate();
				leftActionPanel.repaint();
				Util.userSettings.portfolioSettings.setViewName(portfolioViewEnum.name());
			}
		});

		return systemView;
	}

	/**
	 * Same sequence for the flat view; this listener does not revalidate or repaint
	 * leftActionPanel.
	 */
	private WebButton createStandardViewButton()
	{
		standardView.setToolTip("Flat View");
		standardView.setIcon(new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/portfolio/FlatView-Icon.png")));
		standardView.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				getPortfolioStandardVeiwPanel();
				portfolioViewEnum = PortfolioViewEnum.STANDARD;
				gridPanel.add(portfolioStandardPanel, BorderLayout.CENTER);
				standardView.setStyleId(DefaultStyles.header_panelbuttonselected);
				systemView.setStyleId(DefaultStyles.header_panelbutton);
				customGroupView.setStyleId(DefaultStyles.header_panelbutton);
				updateBetaCalculation();
				Util.userSettings.portfolioSettings.setViewName(portfolioViewEnum.name());
			}
		});

		return standardView;
	}

	/**
	 * Replays the field's beta mode through its updater, which writes the value to all three
	 * settings objects and relabels the active table. Example: with BETA_WEIGHTED_DELTA and a
	 * switch into the tree view, the tree table's delta column is renamed by
	 * changeToBetaDeltaName. If the field is null, no branch matches and nothing changes.
	 */
	public void updateBetaCalculation()
	{
		if ( BetaCalculationEnum.DOLLAR_DELTA.equals(betaCalculationEnum) )
		{
			updateSettingsDollarData(betaCalculationEnum);
		}
		else if ( BetaCalculationEnum.BETA_WEIGHTED_DELTA.equals(betaCalculationEnum) )
		{
			updateSettingsBetaDollarData(betaCalculationEnum);
		}
		else if ( BetaCalculationEnum.NORMAL.equals(betaCalculationEnum) )
		{
			updateSettingsNormalDollarData(betaCalculationEnum);
		}
	}

	/**
	 * Shows the view chosen at startup and starts three background threads. The view branch builds
	 * or reuses the panel, highlights its button, puts it in the grid and sets thMath and greeks
	 * on it; the tree and custom panels already received these at creation. Each call starts a new
	 * set of threads, and main calls this once.
	 */
	public void loadData()
	{
		if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) )
		{
			getPortfolioStandardVeiwPanel();
			standardView.setStyleId(DefaultStyles.header_panelbuttonselected);
			systemView.setStyleId(DefaultStyles.header_panelbutton);
			customGroupView.setStyleId(DefaultStyles.header_panelbutton);
			gridPanel.add(portfolioStandardPanel, BorderLayout.CENTER);
			portfolioStandardPanel.setThMath(thMath);
			portfolioStandardPanel.setGreeks(greeks);

		}
		else if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) )
		{
			getPortfolioSystemVeiwPanel();
			standardView.setStyleId(DefaultStyles.header_panelbutton);
			systemView.setStyleId(DefaultStyles.header_panelbuttonselected);
			customGroupView.setStyleId(DefaultStyles.header_panelbutton);
			gridPanel.add(portfolioSystemGroupPanel, BorderLayout.CENTER);
			portfolioSystemGroupPanel.setThMath(thMath);
			portfolioSystemGroupPanel.setGreeks(greeks);
		}
		else if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) )
		{
			getPortfolioCustomVeiwPanel();
			standardView.setStyleId(DefaultStyles.header_panelbutton);
			systemView.setStyleId(DefaultStyles.header_panelbutton);
			customGroupView.setStyleId(DefaultStyles.header_panelbuttonselected);
			gridPanel.add(portfolioGroupPanel, BorderLayout.CENTER);
			portfolioGroupPanel.setThMath(thMath);
			portfolioGroupPanel.setGreeks(greeks);
		}
		// Registers market data for the shown symbols that don't have any yet
		Thread marketDataThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// For each flat-view row that is not a total row, has a symbol and has no
					// market data entry yet, it stores one under the row's symbol. Options take
					// the market data of their underlying symbol; other rows take their own.
					if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) && portfolioStandardPanel != null && portfolioStandardPanel.getPortfolioFlatModel() != null )
					{
						for (Object p : portfolioStandardPanel.getPortfolioFlatModel().getData())
						{
							PortfolioRowModel data = ( PortfolioRowModel ) p;
							if ( !data.isTotalRow() && data.getSymbol() != null && thMath.getSymbolMarketData(data.getSymbol()) == null )
							{
								thMath.addSymbolMarketData(data.getSymbol(), thMath.getSymbolMktData(Util.isOption(data.getSymbol()) ? data.getUnderlyingSymbol() : data.getSymbol()));
							}
						}
					}

					if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) && portfolioSystemGroupPanel != null )
					{
						for (Object p : portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().getData())
						{
							PortfolioSystemGroupRow data = ( PortfolioSystemGroupRow ) p;
							// The tree model picks rows with isDataRow instead of isTotalRow; the
							// rest of the check and the store are the same as for the flat view.
							if ( portfolioSystemGroupPanel.isDataRow(data) && data.getSymbol() != null && thMath.getSymbolMarketData(data.getSymbol()) == null )
							{
								thMath.addSymbolMarketData(data.getSymbol(), thMath.getSymbolMktData(Util.isOption(data.getSymbol()) ? data.getUnderlyingSymbol() : data.getSymbol()));
							}
						}
					}

					if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) && portfolioGroupPanel != null )
					{
						for (Object p : portfolioGroupPanel.getPortfolioGroupTHModel().getData())
						{
							PortfolioGroupRow data = ( PortfolioGroupRow ) p;
							if ( !data.isTotalRow() && data.getSymbol() != null && thMath.getSymbolMarketData(data.getSymbol()) == null )
							{
								thMath.addSymbolMarketData(data.getSymbol(), thMath.getSymbolMktData(Util.isOption(data.getSymbol()) ? data.getUnderlyingSymbol() : data.getSymbol()));
							}
						}
					}
					// The three checks run once; this thread does not loop and ends after the 15
					// second sleep.
					Thread.sleep(15000);
				}
				catch (Exception e)
				{
				}
			}
		});
		marketDataThread.setName("Market data thread");
		marketDataThread.start();

		// Once a second this thread posts a fireTableDataChanged for the active view's model to
		// the Swing event thread, so the table shows values changed by the calculation thread. As
		// a daemon it does not keep the JVM running, and an interrupt is logged and the loop
		// continues.
		Thread timer = new Thread(new Runnable()
		{
			public void run()
			{
				while ( true )
				{
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
					{
						@Override
						public void run()
						{
					if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) && portfolioStandardPanel != null && portfolioStandardPanel.getPortfolioFlatModel() != null )
					{
						portfolioStandardPanel.getPortfolioFlatModel().fireTableDataChanged();
					}

					if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) && portfolioSystemGroupPanel != null && portfolioSystemGroupPanel != null && portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel() != null )
					{
						portfolioSystemGroupPanel.getPortfolioSystemGroupTHModel().fireTableDataChanged();
					}

					if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) && portfolioGroupPanel != null && portfolioGroupPanel != null && portfolioGroupPanel.getPortfolioGroupTHModel() != null )
					{
						portfolioGroupPanel.getPortfolioGroupTHModel().fireTableDataChanged();
					}
						}
					});

					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						Util.handleException(e);
					}
				}
			}
		});
		timer.setDaemon(true);
		timer.setName("Portfolio UI render");
		timer.start();

		// Runs the calculation method of the active view, which updates its column values

		Thread calcTimer = new Thread(new Runnable()
		{
			public void run()
			{
				while ( true )
				{
					if ( PortfolioViewEnum.STANDARD.equals(portfolioViewEnum) && portfolioStandardPanel != null )
						portfolioStandardPanel.calculateValues();

					if ( PortfolioViewEnum.SYSTEM.equals(portfolioViewEnum) && portfolioSystemGroupPanel != null )
						portfolioSystemGroupPanel.calculateValues();

					if ( PortfolioViewEnum.CUSTOM.equals(portfolioViewEnum) && portfolioGroupPanel != null )
						portfolioGroupPanel.calculateValues();
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						Util.handleException(e);
					}
				}
			}

		});
		calcTimer.setDaemon(true);
		calcTimer.setName("portofolio calculation");
		calcTimer.start();

	}

	/**
	 * Main method.
	 *
	 * @param args
	 *            Unused
	 */
	public static void main(String[] args)
	{

		// Initialize data
		Util.userSettings.loadSettings();
		// Util.start runs after the user settings are loaded and before any panel is created.
		Util.start();

		// The global control font is set to Verdana at 12 points before the look and feel is
		// installed; the derived label font keeps the same size.
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);

		// Install WebLaF skin
		WebLookAndFeel.install(DefaultSkin.class);

		// Position data is loaded before the panel is created and its views are built.
		TradePositionActivities tradePositionActivities = new TradePositionActivities();
		tradePositionActivities.loadData();

		PortfolioPanel portfolioPanel = new PortfolioPanel();
		// Without this call the window would show an empty grid, and no market data, render or
		// calculation thread would run.
		portfolioPanel.loadData();

		ComponentFactory.createFrame("Portfolio", portfolioPanel);
	}

	/**
	 * Gives outside code the UI delegate that WebPanel returns from getUI.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}
}
