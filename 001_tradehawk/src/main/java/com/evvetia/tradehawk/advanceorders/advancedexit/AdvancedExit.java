/*
 * Shows a position summary for one symbol. The constructor stores symbol, size and cost in an
 * AdvancedExitData, then init builds the UI on the event dispatch thread. The center column holds
 * a heading, a row with an info button and the position, symbol, cost, value and P&L labels, and a
 * separator. The east side holds a chart panel. Values are formatted into label text once, at
 * build time, so later changes to the settings do not show until the panel is rebuilt.
 */
package com.evvetia.tradehawk.advanceorders.advancedexit;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

public class AdvancedExit extends WebPanel {
	private AdvancedExitData settings = new AdvancedExitData();

	// Entry point for standalone testing
	public static void main(String[] args) {

		// Settings and services are started first. The global font fields are assigned before
		// install so that the installed look and feel uses them.
		Util.userSettings.loadSettings();
		Util.start();
		Util.messageDispacher.start();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.setLightTheme();

		AdvancedExit ts = new AdvancedExit("AAPL", 100, 234.56);
		// queued after init's layout on the event thread, so the frame packs to the built panel
		CoreSwingUtils.invokeAndWait(() -> ComponentFactory.createFrame("TS", ts));

	}

	public AdvancedExit(String symbol, int size, double cost) {
		settings.setSymbol(symbol);
		settings.setPosition(size);
		settings.setCost(cost);
		init();
	}

	public void init() {
		// The build runs inside a Runnable on the event dispatch thread. Callers on other threads
		// should not assume the panel is filled when the constructor returns.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				try {

					setStyleId(DefaultStyles.headerpanel);
					setLayout(new BorderLayout());

					WebPanel content = ComponentFactory.getWebPanel();
					content.setLayout(new VerticalFlowLayout());

					content.add(ComponentFactory.getTHLabel("Position"), Box.createVerticalStrut(5),
							createPositionPanel(), Box.createVerticalStrut(5), new JSeparator());

					add(content, BorderLayout.CENTER);
					add(createChartPanel(), BorderLayout.EAST);

				} catch (Exception e) {
					// Errors go to Util.handleException instead of propagating, so a failure
					// partway leaves a partly built panel.
					Util.handleException(e);
				}

			}
		});
	}

	private WebPanel createPositionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(10));

		// The icon path depends on the theme name. If the resource is missing, getResource returns
		// null and the ImageIcon constructor throws, which ends up in init's catch block.
		ImageIcon infoIcon = new ImageIcon(
				this.getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		WebButton infoButton = new WebButton();
		infoButton.setStyleId(DefaultStyles.header_panelbutton);
		infoButton.setIcon(infoIcon);

		// The argument order sets the left-to-right order of the row, with 10 px gaps from the
		// layout.
		p.add(infoButton, ComponentFactory.getValueLabel(Util.fInteger(settings.getPosition())),
				ComponentFactory.getTHLabel(settings.getSymbol()), ComponentFactory.getSimpleLabel("Cost"),
				ComponentFactory.getValueLabel(Util.fDouble(settings.getCost())), ComponentFactory.getSimpleLabel("Value"),
				ComponentFactory.getValueLabel(Util.fDouble(settings.getValue())),
				ComponentFactory.getSimpleLabel("P&L"), ComponentFactory.getValueLabel(Util.fDouble(settings.getPnl())));

		return p;
	}

	private WebPanel createChartPanel() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		return p;
	}

}
