/*
 * Builds a tabbed dialog panel where the user picks chart indicators and candle patterns and edits
 * indicator parameters, then writes the choice back into static lists on IndicatorUtil. Each tab
 * pairs a check-box list, prefilled from the currently selected lists, with a settings panel that
 * is rebuilt whenever a row is selected. The settings always show the shared instance from
 * IndicatorUtil's pool for that area, creating and registering one on first use, so Update later
 * finds that same instance by name. Update snapshots the old selections, rebuilds the selected
 * lists from the checked rows, posts MSG_CHART_INDICATORS_UPDATED and disposes the pop-over;
 * Cancel only disposes it.
 */
package com.evvetia.tradehawk.charts.indicators.panel;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.list.CheckBoxCellData;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.extended.list.WebCheckBoxList;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;

public class IndicatorSelectionPanel extends WebPanel
{
	/**
	 * Check-box models, one per tab; theModel backs the "Lower" tab. The Update handler reads
	 * their checked values.
	 */
	private CheckBoxListModel theModel;
	private CheckBoxListModel theModel_upper;
	private CheckBoxListModel theModel_daily;
	/**
	 * Stays null unless the SafeDay tab is built, which is why the Update handler tests it before
	 * use.
	 */
	private CheckBoxListModel theModel_SafeDay;
	private CheckBoxListModel theModel_pattern;
	private CheckBoxListModel theModel_avg;
	/**
	 * Settings panels whose contents the updateIndicatorSettinsPanel methods replace. Each is
	 * created in the same add call as its list, so it exists before any selection event can fire.
	 */
	private WebPanel settingsPanel;
	private WebPanel settingsPanel_SafeDay;
	private WebPanel settingsPanel_upper;
	private WebPanel settingsPanel_daily;
	private WebPanel settingsPanel_avg;
	private WebPanel settingsPanel_pattern;

	/**
	 * Pop-over that both buttons dispose; main passes null.
	 */
	private WebPopOver parent;

	/**
	 * Standalone launcher. The constructor reads IndicatorUtil's lists while building the models,
	 * so IndicatorUtil.load() is called before it.
	 */
	public static void main(String[] args)
	{
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12F);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12F);

		WebLookAndFeel.install(DefaultSkin.class);

		IndicatorUtil.load();

		ComponentFactory.createFrame("Indicators", new IndicatorSelectionPanel(null));
	}

	public IndicatorSelectionPanel(WebPopOver parent)
	{
		this.parent = parent;
		init();
	}

	/**
	 * Lays out 20px struts on all four sides around a header, the tabbed pane and a footer, then
	 * wires the two buttons.
	 */
	private void init()
	{
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.headerpanel);
		setMinimumHeight(700);

		add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		add(Box.createHorizontalStrut(20), BorderLayout.EAST);
		add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

		WebPanel main = ComponentFactory.getWebPanel();
		main.setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);

		WebPanel header = ComponentFactory.getWebPanel();

		header.setLayout(new VerticalFlowLayout(10, 10));

		header.add(ComponentFactory.getTHLabel("Indicators"));
		header.add(new JSeparator());
		header.add(Box.createVerticalStrut(10));

		main.add(header, BorderLayout.NORTH);

		// Content
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new HorizontalFlowLayout());

		// The selection list is built first, which assigns theModel, and its settings panel
		// second; HorizontalFlowLayout places them side by side.
		content.add(createIndicatorSelection(), createIndicatorSettingsPanel());
		
		WebPanel upper_content = ComponentFactory.getWebPanel();
		upper_content.setLayout(new HorizontalFlowLayout());

		upper_content.add(createIndicatorSelection_upper(), createIndicatorSettingsPanel_upper());
		
		WebPanel pattern_content = ComponentFactory.getWebPanel();
		pattern_content.setLayout(new HorizontalFlowLayout());

		pattern_content.add(createIndicatorSelection_pattern(), createIndicatorSettingsPanel_pattern());

		WebPanel daily_content = ComponentFactory.getWebPanel();
		daily_content.setLayout(new HorizontalFlowLayout());
		
		daily_content.add(createIndicatorSelection_daily(), createIndicatorSettingsPanel_daily());
		
		// Tabs appear in this order; the SafeDay tab, when present, is added last.
		WebTabbedPane pane = new WebTabbedPane();
		pane.add("Lower", content);
		pane.add("Upper", upper_content);
		pane.add("Daily", daily_content);
		pane.add("Candle Patterns", pattern_content);

		// The SafeDay tab is built only when Util.partnerId equals 4. It uses BorderLayout so that
		// the settings side, which later holds a scroll pane, fills the space the list leaves.
		if (Util.partnerId == 4)
		{
			WebPanel safeday = ComponentFactory.getWebPanel();

			safeday.setLayout(new BorderLayout());
			safeday.add(createIndicatorSelection_SafeDay(), BorderLayout.WEST);
			safeday.add(createIndicatorSettingsPanel_SafeDay(), BorderLayout.CENTER);

			pane.add("SafeDay", safeday);

		}

		main.add(pane, BorderLayout.CENTER);

		// Footer
		WebButton update = new WebButton("Update");
		update.setStyleId(DefaultStyles.acceptbutton);

		WebButton cancel = new WebButton("Cancel");
		cancel.setStyleId(DefaultStyles.cancelbutton);

		WebPanel footer = ComponentFactory.getWebPanel();

		footer.setLayout(new VerticalFlowLayout(10, 10));
		footer.add(new JSeparator());

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// FlowLayout.RIGHT right-aligns the buttons, with Cancel to the left of Update.
		p.add(cancel, update);

		footer.add(p);

		main.add(footer, BorderLayout.SOUTH);

		// Step order matters. Each old list is filled before its selected list is cleared, so the
		// previous selection survives. SafeDay entries are appended only after the lower and upper
		// lists have been rebuilt.
		update.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Copies the elements rather than the list reference, because selectedIndicators
				// is cleared and refilled below.
				IndicatorUtil.oldIndicators.clear();
				for (Object i : IndicatorUtil.selectedIndicators)
				{
					IndicatorUtil.oldIndicators.add((BaseIndicator) i);
				}
				
				IndicatorUtil.daily_oldIndicators.clear();
				for (Object i : IndicatorUtil.daily_selectedIndicators)
				{
					IndicatorUtil.daily_oldIndicators.add((BaseIndicator) i);
				}

				// Checked values are replaced by the matching instance from
				// IndicatorUtil.indicators by case-insensitive name, so the parameters edited in
				// the settings panel are the ones kept; if several match, the last one wins, and
				// if none match, a new instance is created and registered.
				IndicatorUtil.selectedIndicators.clear();
				for (Object i : theModel.getCheckedValues())
				{
					BaseIndicator tmp = null;
					for (BaseIndicator indicator : IndicatorUtil.indicators)
					{
						if (indicator.getName().equalsIgnoreCase(((BaseIndicator) i).getName()))
						{
							tmp = indicator;
						}
					}

					if (tmp == null)
					{
						tmp = IndicatorUtil.createIndicator(((BaseIndicator) i).getName());
						IndicatorUtil.indicators.add(tmp);
					}

					IndicatorUtil.selectedIndicators.add(tmp);
				}
				
				// Same rebuild as for the lower area, matched against the daily_indicators pool.
				IndicatorUtil.daily_selectedIndicators.clear();
				for (Object i : theModel_daily.getCheckedValues())
				{
					BaseIndicator tmp = null;
					for (BaseIndicator indicator : IndicatorUtil.daily_indicators)
					{
						if (indicator.getName().equalsIgnoreCase(((BaseIndicator) i).getName()))
						{
							tmp = indicator;
						}
					}

					if (tmp == null)
					{
						tmp = IndicatorUtil.createIndicator(((BaseIndicator) i).getName());
						IndicatorUtil.daily_indicators.add(tmp);
					}

					IndicatorUtil.daily_selectedIndicators.add(tmp);
				}
				
				// The upper snapshot is taken here, after the lower and daily lists were rebuilt
				// but before upper_selectedIndicators is cleared.
				IndicatorUtil.upper_oldIndicators.clear();
				for (Object i : IndicatorUtil.upper_selectedIndicators)
				{
					IndicatorUtil.upper_oldIndicators.add((BaseIndicator) i);
				}

				IndicatorUtil.upper_selectedIndicators.clear();
				for (Object i : theModel_upper.getCheckedValues())
				{
					BaseIndicator tmp = null;
					for (BaseIndicator indicator : IndicatorUtil.upper_indicators)
					{
						if (indicator.getName().equalsIgnoreCase(((BaseIndicator) i).getName()))
						{
							tmp = indicator;
						}
					}

					if (tmp == null)
					{
						tmp = IndicatorUtil.createIndicator(((BaseIndicator) i).getName());
						IndicatorUtil.upper_indicators.add(tmp);
					}

					IndicatorUtil.upper_selectedIndicators.add(tmp);
				}

				// Candle patterns are plain strings stored as checked, with no instance lookup.
				IndicatorUtil.selectedCandlePatterns.clear();
				for (Object i : theModel_pattern.getCheckedValues())
				{
					IndicatorUtil.selectedCandlePatterns.add((String) i);
				}

				// Checked SafeDay names other than WCCI and DOT are not added anywhere. Both
				// lookups use the separate indicators_SafeDay pool, so parameters edited in the
				// SafeDay tab are the ones kept.
				if (theModel_SafeDay != null)
				{
					// SafeDay WCCI is drawn in the lower area, DOT in the upper one
					for (Object i : theModel_SafeDay.getCheckedValues())
					{
						if (((BaseIndicator) i).getName().equalsIgnoreCase("WCCI"))
						{
							BaseIndicator tmp = null;
							for (BaseIndicator indicator1 : IndicatorUtil.indicators_SafeDay)
							{
								if (indicator1.getName().equalsIgnoreCase(((BaseIndicator) i).getName()))
								{
									tmp = indicator1;
								}
							}
							if (tmp == null)
							{
								tmp = IndicatorUtil.createIndicator(((BaseIndicator) i).getName());
								IndicatorUtil.indicators_SafeDay.add(tmp);
							}
							IndicatorUtil.selectedIndicators.add(tmp);
						}
						if (((BaseIndicator) i).getName().equalsIgnoreCase("DOT"))
						{
							BaseIndicator tmp = null;
							for (BaseIndicator indicator1 : IndicatorUtil.indicators_SafeDay)
							{
								if (indicator1.getName().equalsIgnoreCase(((BaseIndicator) i).getName()))
								{
									tmp = indicator1;
								}
							}
							if (tmp == null)
							{
								tmp = IndicatorUtil.createIndicator(((BaseIndicator) i).getName());
								IndicatorUtil.indicators_SafeDay.add(tmp);
							}
							IndicatorUtil.upper_selectedIndicators.add(tmp);
						}
					}
				}

				// Posted with a null payload, only after every list has been rebuilt, so anything
				// reacting sees the complete new selection.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHART_INDICATORS_UPDATED, null);

				// Closes the pop-over only after the lists and the message are done.
				parent.dispose();
			}
		});

		cancel.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				parent.dispose();
			}
		});
	}

	/**
	 * Builds a two-column GridBag form with the parameter name in column 0 and its editor in
	 * column 1, one row per parameter. Editors exist for INTEGER, DOUBLE, COLOR, BOOLEAN and LIST;
	 * other types get only the label. With three parameters, rows 0 to 2 hold them and row 3 holds
	 * the 250px strut spanning both columns.
	 */
	private void updateIndicatorSettinsPanel_daily(BaseIndicator indicator)
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		// A 10px left inset keeps labels and editors apart.
		c.insets = new Insets(0, 10, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		// The constraints object is reused for every add; GridBagLayout copies it on each add, so
		// changing gridx and gridy afterwards does not affect rows already placed.
		c.gridy = 0;

		for (IndicatorParameter param : indicator.getParametersArray())
		{
			c.gridx = 0;

			p.add(ComponentFactory.getSimpleLabel(param.getName()), c);

			c.gridx = 1;
			
			if (param.getParameterType() == IndicatorParameterType.INTEGER)
			{
				p.add(param.getIntSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.DOUBLE)
			{
				p.add(param.getDoubleSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.COLOR)
			{
				p.add(param.getColorChooser(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.BOOLEAN)
			{
				p.add(param.getBooleanChooser(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.LIST)
			{
				p.add(param.getComboBox(), c);
			}

			c.gridy++;
		}

		c.gridx = 0;
		// The width strut spans both columns so it sets the form's minimum width without widening
		// either column alone.
		c.gridwidth = 2;

		p.add(Box.createHorizontalStrut(250), c);

		// The previous form is removed first. Because the children change after the panel is
		// shown, revalidate and repaint are needed for the new form to appear.
		settingsPanel_daily.removeAll();

		settingsPanel_daily.add(p);
		settingsPanel_daily.revalidate();
		settingsPanel_daily.repaint();

	}

	/**
	 * Same form as the daily version (the same editor types and a 250px strut), written into
	 * settingsPanel_upper.
	 */
	private void updateIndicatorSettinsPanel_upper(BaseIndicator indicator)
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(0, 10, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;

		for (IndicatorParameter param : indicator.getParametersArray())
		{
			c.gridx = 0;

			p.add(ComponentFactory.getSimpleLabel(param.getName()), c);

			c.gridx = 1;
			
			if (param.getParameterType() == IndicatorParameterType.INTEGER)
			{
				p.add(param.getIntSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.DOUBLE)
			{
				p.add(param.getDoubleSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.COLOR)
			{
				p.add(param.getColorChooser(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.BOOLEAN)
			{
				p.add(param.getBooleanChooser(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.LIST)
			{
				p.add(param.getComboBox(), c);
			}

			c.gridy++;
		}

		c.gridx = 0;
		c.gridwidth = 2;

		p.add(Box.createHorizontalStrut(250), c);

		settingsPanel_upper.removeAll();

		settingsPanel_upper.add(p);
		settingsPanel_upper.revalidate();
		settingsPanel_upper.repaint();

	}

	/**
	 * Editors exist for INTEGER, DOUBLE, COLOR and LIST; other types get only their label. The
	 * form uses a 350px strut and is wrapped in a scroll pane, and the panel's layout is switched
	 * to BorderLayout so the scroll pane fills it.
	 */
	private void updateIndicatorSettinsPanel_SafeDay(BaseIndicator indicator)
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(0, 10, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;

		for (IndicatorParameter param : indicator.getParametersArray())
		{
			c.gridx = 0;

			p.add(ComponentFactory.getSimpleLabel(param.getName()), c);

			c.gridx = 1;
			
			if (param.getParameterType() == IndicatorParameterType.INTEGER)
			{
				p.add(param.getIntSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.DOUBLE)
			{
				p.add(param.getDoubleSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.COLOR)
			{
				p.add(param.getColorChooser(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.LIST)
			{
				p.add(param.getComboBox(), c);
			}

			c.gridy++;
		}

		c.gridx = 0;
		c.gridwidth = 2;

		p.add(Box.createHorizontalStrut(350), c);

		WebScrollPane sc = new WebScrollPane(p);
		sc.setStyleId(DefaultStyles.th_scrollpane);
		
		settingsPanel_SafeDay.removeAll();
		settingsPanel_SafeDay.setLayout(new BorderLayout());

		settingsPanel_SafeDay.add(sc, BorderLayout.CENTER);
		settingsPanel_SafeDay.revalidate();
		settingsPanel_SafeDay.repaint();

	}

	/**
	 * Form for the Lower tab: editors for INTEGER, DOUBLE, COLOR and LIST, with other types
	 * getting only their label, and a 250px strut, placed in settingsPanel.
	 */
	private void updateIndicatorSettinsPanel(BaseIndicator indicator)
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(0, 10, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;

		for (IndicatorParameter param : indicator.getParametersArray())
		{
			c.gridx = 0;

			p.add(ComponentFactory.getSimpleLabel(param.getName()), c);

			c.gridx = 1;
			
			if (param.getParameterType() == IndicatorParameterType.INTEGER)
			{
				p.add(param.getIntSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.DOUBLE)
			{
				p.add(param.getDoubleSpinner(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.COLOR)
			{
				p.add(param.getColorChooser(), c);
			}
			else if (param.getParameterType() == IndicatorParameterType.LIST)
			{
				p.add(param.getComboBox(), c);
			}

			c.gridy++;
		}

		c.gridx = 0;
		c.gridwidth = 2;

		p.add(Box.createHorizontalStrut(250), c);

		settingsPanel.removeAll();

		settingsPanel.add(p);
		settingsPanel.revalidate();
		settingsPanel.repaint();

	}
	
	/**
	 * Holds only a 350px strut; no method here replaces its contents.
	 */
	private WebPanel createIndicatorSettingsPanel_pattern()
	{
		settingsPanel_pattern = ComponentFactory.getWebPanel();
		settingsPanel_pattern.setLayout(new VerticalFlowLayout());

		settingsPanel_pattern.add(Box.createHorizontalStrut(350));

		return settingsPanel_pattern;
	}
	
	/**
	 * The 350px strut reserves width before any row is selected; the update method's removeAll
	 * later replaces it with the form.
	 */
	private WebPanel createIndicatorSettingsPanel_upper()
	{
		settingsPanel_upper = ComponentFactory.getWebPanel();
		settingsPanel_upper.setLayout(new VerticalFlowLayout());

		settingsPanel_upper.add(Box.createHorizontalStrut(350));

		return settingsPanel_upper;
	}
	
	private WebPanel createIndicatorSettingsPanel_daily()
	{
		settingsPanel_daily = ComponentFactory.getWebPanel();
		settingsPanel_daily.setLayout(new VerticalFlowLayout());

		settingsPanel_daily.add(Box.createHorizontalStrut(350));

		return settingsPanel_daily;
	}

	/**
	 * Starts with a 350px strut that keeps the area wide until a row is selected;
	 * updateIndicatorSettinsPanel then removes it.
	 */
	private WebPanel createIndicatorSettingsPanel()
	{
		settingsPanel = ComponentFactory.getWebPanel();
		settingsPanel.setLayout(new VerticalFlowLayout());

		settingsPanel.add(Box.createHorizontalStrut(350));

		return settingsPanel;
	}
	
	/**
	 * The wider 450px placeholder strut matches the wider SafeDay form.
	 */
	private WebPanel createIndicatorSettingsPanel_SafeDay()
	{
		settingsPanel_SafeDay = ComponentFactory.getWebPanel();
		settingsPanel_SafeDay.setLayout(new VerticalFlowLayout());

		settingsPanel_SafeDay.add(Box.createHorizontalStrut(450));

		return settingsPanel_SafeDay;
	}

	
	/**
	 * The list shows candle-pattern strings, checked from selectedCandlePatterns.
	 */
	private WebPanel createIndicatorSelection_pattern()
	{
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new VerticalFlowLayout());

		WebScrollPane s = new WebScrollPane();
		s.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorTHColor));
		// A minimum of 550 by 400 keeps the scroll pane from collapsing inside VerticalFlowLayout.
		s.setMinimumHeight(550);
		s.setMinimumWidth(400);

		p.add(s);

		p.add(Box.createVerticalStrut(10));

		theModel_pattern = createModel_string(IndicatorUtil.candlePatterns);
		@SuppressWarnings("rawtypes")
		final WebCheckBoxList list = new WebCheckBoxList(this.getStyleId(), theModel_pattern);
		list.setVisibleRowCount(4);
		list.setStyleId(StyleId.checkboxlist);
		s.setViewportView(list);
		list.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
				{
					return;
				}

			}
		});
		return p;
	}
	
	/**
	 * When a row is selected, looks up the shared instance with the same case-insensitive name in
	 * daily_indicators; the last match wins. If there is none, one is created and registered so
	 * the Update handler finds the same instance, and its parameters are shown. Selecting a row is
	 * separate from checking it.
	 */
	private WebPanel createIndicatorSelection_daily()
	{
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new VerticalFlowLayout());

		WebScrollPane s = new WebScrollPane();
		s.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorTHColor));
		s.setMinimumHeight(550);
		s.setMinimumWidth(400);

		p.add(s);

		p.add(Box.createVerticalStrut(10));

		theModel_daily = createModel(IndicatorUtil.dList);
		@SuppressWarnings("rawtypes")
		final WebCheckBoxList list = new WebCheckBoxList(this.getStyleId(), theModel_daily);
		list.setVisibleRowCount(4);
		list.setStyleId(StyleId.checkboxlist);
		s.setViewportView(list);
		list.addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Ignores intermediate events while the selection is still being adjusted, so the
				// form is rebuilt once per settled selection.
				if (e.getValueIsAdjusting())
				{
					return;
				}

				// Each row is a CheckBoxCellData whose user object is the BaseIndicator taken from
				// dList.
				BaseIndicator ind = (BaseIndicator) ((CheckBoxCellData) list.getSelectedValue()).getUserObject();

				BaseIndicator tmp = null;
				boolean found = false;

				for (BaseIndicator b : IndicatorUtil.daily_indicators)
				{
					if (b.getName().equalsIgnoreCase(ind.getName()))
					{
						found = true;
						tmp = b;
					}
				}

				if (!found)
				{
					tmp = IndicatorUtil.createIndicator(ind.getName());

					IndicatorUtil.daily_indicators.add(tmp);
				}

				updateIndicatorSettinsPanel_daily(tmp);
			}
		});
		return p;
	}
	
	/**
	 * Same selection flow as the daily list, using uList for the rows and upper_indicators as the
	 * pool.
	 */
	private WebPanel createIndicatorSelection_upper()
	{
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new VerticalFlowLayout());

		WebScrollPane s = new WebScrollPane();
		s.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorTHColor));
		s.setMinimumHeight(550);
		s.setMinimumWidth(400);

		p.add(s);

		p.add(Box.createVerticalStrut(10));

		theModel_upper = createModel(IndicatorUtil.uList);
		@SuppressWarnings("rawtypes")
		final WebCheckBoxList list = new WebCheckBoxList(this.getStyleId(), theModel_upper);
		list.setVisibleRowCount(4);
		list.setStyleId(StyleId.checkboxlist);
		s.setViewportView(list);
		list.addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
				{
					return;
				}

				BaseIndicator ind = (BaseIndicator) ((CheckBoxCellData) list.getSelectedValue()).getUserObject();

				BaseIndicator tmp = null;
				boolean found = false;

				for (BaseIndicator b : IndicatorUtil.upper_indicators)
				{
					if (b.getName().equalsIgnoreCase(ind.getName()))
					{
						found = true;
						tmp = b;
					}
				}

				if (!found)
				{
					tmp = IndicatorUtil.createIndicator(ind.getName());

					IndicatorUtil.upper_indicators.add(tmp);
				}

				updateIndicatorSettinsPanel_upper(tmp);
			}
		});
		return p;
	}
	
	/**
	 * Same selection flow, using iList for the rows and the indicators pool, feeding the Lower
	 * tab's settings panel.
	 */
	private WebPanel createIndicatorSelection()
	{
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new VerticalFlowLayout());

		WebScrollPane s = new WebScrollPane();
		s.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorTHColor));
		s.setMinimumHeight(550);
		s.setMinimumWidth(400);

		p.add(s);

		p.add(Box.createVerticalStrut(10));

		theModel = createModel(IndicatorUtil.iList);
		@SuppressWarnings("rawtypes")
		final WebCheckBoxList list = new WebCheckBoxList(this.getStyleId(), theModel);
		list.setVisibleRowCount(4);
		list.setStyleId(StyleId.checkboxlist);
		s.setViewportView(list);
		list.addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
				{
					return;
				}

				BaseIndicator ind = (BaseIndicator) ((CheckBoxCellData) list.getSelectedValue()).getUserObject();

				BaseIndicator tmp = null;
				boolean found = false;

				for (BaseIndicator b : IndicatorUtil.indicators)
				{
					if (b.getName().equalsIgnoreCase(ind.getName()))
					{
						found = true;
						tmp = b;
					}
				}

				if (!found)
				{
					tmp = IndicatorUtil.createIndicator(ind.getName());

					IndicatorUtil.indicators.add(tmp);
				}

				updateIndicatorSettinsPanel(tmp);
			}
		});
		return p;
	}

	/**
	 * Same selection flow, using safeDayList for the rows and the indicators_SafeDay pool, feeding
	 * the scrollable SafeDay form.
	 */
	private WebPanel createIndicatorSelection_SafeDay()
	{
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new VerticalFlowLayout());

		WebScrollPane s = new WebScrollPane();
		s.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorTHColor));
		s.setMinimumHeight(550);
		s.setMinimumWidth(400);

		p.add(s);

		p.add(Box.createVerticalStrut(10));

		theModel_SafeDay = createModel(IndicatorUtil.safeDayList);

		@SuppressWarnings("rawtypes")
		final WebCheckBoxList list = new WebCheckBoxList(this.getStyleId(), theModel_SafeDay);
		list.setVisibleRowCount(4);
		list.setStyleId(StyleId.checkboxlist);
		s.setViewportView(list);
		list.addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
				{
					return;
				}

				BaseIndicator ind = (BaseIndicator) ((CheckBoxCellData) list.getSelectedValue()).getUserObject();

				BaseIndicator tmp = null;
				boolean found = false;
				
				for (BaseIndicator b: IndicatorUtil.indicators_SafeDay)
				{
					if (b.getName().equalsIgnoreCase(ind.getName()))
					{
						found = true;
						tmp = b;
					}
				}
				
				if (!found)
				{
					tmp = IndicatorUtil.createIndicator(ind.getName());

					IndicatorUtil.indicators_SafeDay.add(tmp);
				}

				updateIndicatorSettinsPanel_SafeDay(tmp);
			}
		});
		return p;
	}

	/**
	 * Wraps each element in a CheckBoxCellData, then checks every row whose name matches,
	 * case-insensitively, an entry in any of the three selected lists, whichever tab the model is
	 * for. If "RSI" is in selectedIndicators and also appears in uList, the Upper tab's RSI row
	 * starts checked as well.
	 */
	@SuppressWarnings("rawtypes")
	private CheckBoxListModel createModel(List<BaseIndicator> data)
	{
		final CheckBoxListModel model = new CheckBoxListModel();

		for (BaseIndicator element : data)
		{
			model.add(new CheckBoxCellData(element));
		}

		for (BaseIndicator i : IndicatorUtil.selectedIndicators)
		{
			for (Object o : model.getElements())
			{
				if (i.getName().equalsIgnoreCase(((BaseIndicator) ((CheckBoxCellData<?>) o).getUserObject()).getName()))
				{
					((CheckBoxCellData<?>) o).setSelected(true);
				}
			}
		}
		
		for (BaseIndicator i : IndicatorUtil.daily_selectedIndicators)
		{
			for (Object o : model.getElements())
			{
				if (i.getName().equalsIgnoreCase(((BaseIndicator) ((CheckBoxCellData<?>) o).getUserObject()).getName()))
				{
					((CheckBoxCellData<?>) o).setSelected(true);
				}
			}
		}
		
		for (BaseIndicator i : IndicatorUtil.upper_selectedIndicators)
		{
			for (Object o : model.getElements())
			{
				if (i.getName().equalsIgnoreCase(((BaseIndicator) ((CheckBoxCellData<?>) o).getUserObject()).getName()))
				{
					((CheckBoxCellData<?>) o).setSelected(true);
				}
			}
		}

		return model;
	}

	/**
	 * Rows are checked when they match an entry of selectedCandlePatterns, ignoring case.
	 */
	private CheckBoxListModel createModel_string(List<String> data)
	{
		final CheckBoxListModel model = new CheckBoxListModel();

		for (String element : data)
		{
			model.add(new CheckBoxCellData(element));
		}

		for (String i : IndicatorUtil.selectedCandlePatterns)
		{
			for (Object o : model.getElements())
			{
				if (i.equalsIgnoreCase(((String) ((CheckBoxCellData<?>) o).getUserObject())))
				{
					((CheckBoxCellData<?>) o).setSelected(true);
				}
			}
		}

		return model;
	}

	/**
	 * Returns the superclass UI delegate through a second accessor name.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI();
	}

}
