/*
 * Builds the main dashboard panel. A top strip holds a logo, the stock tape and the horizontal
 * account view. A left column has two icon buttons pinned to its bottom, and the center is a split
 * pane whose left side is a tabbed pane of feature panels. Construction only creates and arranges
 * components; data is pulled in a separate loadData step, which reaches the child panels that init
 * stored in fields. main runs the standalone sequence: load fonts and user settings, set global
 * fonts, install the skin, then build the panel, frame it and load its data.
 */
package com.evvetia.tradehawk.commandcenter;

import com.alee.api.data.Orientation;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.split.WebMultiSplitPane;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.evvetia.tradehawk.accountview.HorizontalAccountViewPanel;
import com.evvetia.tradehawk.components.marqueepanel.MarqueePanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.costBasis.CostBasisPanel;
import com.evvetia.tradehawk.history.HistoryPanel;
import com.evvetia.tradehawk.optionsgrid.OptionsGridPanel;
import com.evvetia.tradehawk.portfolio.PortfolioPanel;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.stocktape.StockTape;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;

/**
 * The application's command center panel.
 * 
 */
public class CommandCenterPanel extends WebPanel {

	/**
	 * Created in init and kept as fields so that loadData can reach the same instances that were
	 * placed into the tabs.
	 */
	WatchListPanel watchListPanel;
	PortfolioPanel portfolioPanel;
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned inside getTopPanel, which init calls during construction; both stay null until that
	 * call returns.
	 */
	private StockTape stockTape;
	private HorizontalAccountViewPanel horizontalAccountViewPanel;

	/**
	 * Testing the command center panel.
	 * 
	 * @param args
	 * @throws FontFormatException
	 * @throws Exception
	 */
	public static void main(final String[] args) throws FontFormatException, Exception {
		// Fonts and user settings are loaded before any component is built.
		SystemSettings.loadFonts();
		
		Util.userSettings.loadSettings();
		// The static WebLookAndFeel fonts are assigned before install() so they are in place when
		// the look and feel is installed.
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);

		WebLookAndFeel.install(DefaultSkin.class);

		final CommandCenterPanel commandCenterPanel = new CommandCenterPanel();
		ComponentFactory.createFrame("CommandCenter", commandCenterPanel);

		// Runs after the frame is created, so the panel is first shown with its children unfilled
		// and then populated.
		commandCenterPanel.loadData();
	}

	/**
	 * Fans out to the four child panels in a fixed order. All four are assigned during
	 * construction, so this works on any constructed instance.
	 */
	private void loadData() {
		horizontalAccountViewPanel.loadData();
		watchListPanel.loadData();
		portfolioPanel.loadData();
		stockTape.loadData();
	}

	/**
	 * Constructor for the command center panel.
	 */
	public CommandCenterPanel() {
		init();
	}

	/**
	 * Initialize the command center panel.
	 */
	private void init() {		
		// The panel uses BorderLayout regions: the top strip goes NORTH, the button column WEST,
		// and the split pane CENTER.
		setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());

		// Besides returning the strip, getTopPanel assigns the stockTape and
		// horizontalAccountViewPanel fields as a side effect.
		final WebPanel top = getTopPanel();
		add(top, BorderLayout.NORTH);

		final WebPanel left = getLeftPanel();
		add(left, BorderLayout.WEST);

		// These two are kept in fields, unlike the other tab panels, which are created inline and
		// are not reachable afterwards.
		watchListPanel = new WatchListPanel();
		portfolioPanel = new PortfolioPanel();

		final WebTabbedPane tabPane = new WebTabbedPane();

		tabPane.add("CostBasis", new CostBasisPanel());
		tabPane.add("Other Stuff", new WebPanel());
		tabPane.add("Option Grid", new OptionsGridPanel());
		tabPane.add("History", new HistoryPanel());
		tabPane.add("Watch List", watchListPanel);
		tabPane.add("Portfolio", portfolioPanel);

		// The tabbed pane goes on the left and an empty panel from ComponentFactory on the right;
		// both are added with the same weight argument.
		final WebMultiSplitPane splitPane = new WebMultiSplitPane(Orientation.horizontal);
		splitPane.add(tabPane, -1.0);
		splitPane.add(ComponentFactory.getWebPanel(), -1.0);

		add(splitPane, BorderLayout.CENTER);
	}

	private WebPanel getLeftPanel() {
		// The buttons panel sits in the SOUTH region of a BorderLayout, which keeps the buttons at
		// the bottom edge of the column.
		final WebPanel left = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
		final WebPanel bottomLeft = new WebPanel(DefaultStyles.headerpanel, new VerticalFlowLayout(40, 20, true, false));

		left.add(bottomLeft, BorderLayout.SOUTH);

		// The resource path is prefixed with the current theme name. If the image is missing,
		// getResource returns null and the ImageIcon(URL) constructor throws a
		// NullPointerException, which aborts construction.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/support.png"));
		final WebButton support = new WebButton(DefaultStyles.header_panelbutton);
		support.setIcon(icon);
		bottomLeft.add(support);

		// The same icon variable is reused for the second button's image.
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/settings.png"));
		final WebButton settings = new WebButton(DefaultStyles.header_panelbutton);
		settings.setIcon(icon);

		settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
			}

		});

		bottomLeft.add(settings);

		return left;
	}

	/**
	 * Creates the stockTape and horizontalAccountViewPanel fields and returns the strip that holds
	 * them.
	 */
	private WebPanel getTopPanel() {
		/* Stock Tape Panel */

		stockTape = new StockTape();
		horizontalAccountViewPanel = new HorizontalAccountViewPanel();
		final WebPanel top = new WebPanel(DefaultStyles.testpanel, new HorizontalFlowLayout(30, true));
		// Fixes the strip's preferred height at 80 pixels.
		top.setPreferredHeight(80);
		final ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/tradehawk-gray.png"));
		final WebLabel label = new WebLabel();
		label.setIcon(icon);
		label.setHorizontalAlignment(WebLabel.CENTER);
		label.setVerticalAlignment(WebLabel.CENTER);
		top.add(label);

		// This column stacks the stock tape above the account view, to the right of the logo.
		final WebPanel contentPanel = new WebPanel(new VerticalFlowLayout(true, false));
		top.add(contentPanel);

		final WebPanel comboPanel = new WebPanel(new HorizontalFlowLayout());

		contentPanel.add(stockTape);
		contentPanel.add(horizontalAccountViewPanel);

		return top;
	}

	/**
	 * Fills the given marquee with HTML ticker labels, each followed by a blank spacer label. The
	 * whole ticker list is added twice before wrapping is turned on.
	 */
	private void createMarquee(final MarqueePanel m) {
		m.setScrollWhenFocused(false);
		m.setPreferredWidth(-1);

		
		m.add(new JLabel("<HTML>LEX<font color=lime> +1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>JSON<font color=lime> +1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>PTR<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>ANDR<font color=lime> +1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>JEY<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>KOS<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>SPY<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>QQQ<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>DIA<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>RUT<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>LEX<font color=lime> +1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>JSON<font color=lime> +1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>PTR<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>ANDR<font color=lime> +1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>JEY<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>KOS<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>SPY<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>QQQ<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>DIA<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));
		m.add(new JLabel("<HTML>RUT<font color=red> -1.23%</font></html>     "));
		m.add(new JLabel("     "));		
		
		// Wrapping is enabled only after all labels have been added.
		m.setWrap(true);
	}

	/**
	 * Returns the superclass's UI delegate under a separate name, calling WebPanel's getUI
	 * directly rather than any override.
	 */
	public ComponentUI getUI_2() {

		return super.getUI();
	}
}
