package com.evvetia.tradehawk.portfolio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioGroupSettings;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioSettings;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

/**
 * The portfolio pane as the Trading window holds it, for a trader with the default column settings: its Flat and
 * Custom view buttons show every default column, in the default order.
 */
class PortfolioDefaultColumnsTest {

	private static JFrame frame;
	private static PortfolioPanel portfolio;

	@BeforeAll
	static void signIn() throws Exception {
		TestServers.start();
		TimeZone.setDefault(TimeZone.getTimeZone("US/Eastern"));
		Locale.setDefault(Locale.US);
		Files.writeString(Path.of("email.txt"), "demo.trader@mail.example\n");
		Util.isPaperTrading = true;
		assertNotNull(Util.getTraderRecord(), "demo trader from the backend");
		Util.userSettings.loadSettings();
		Util.userSettings.portfolioSettings = new PortfolioSettings();
		Util.userSettings.portfolioGroupSettings = new PortfolioGroupSettings();
		Util.setBrokerSettings();
		SwingUtilities.invokeAndWait(() -> WebLookAndFeel.install(DefaultSkin.class));
		Util.start();
		SwingUtilities.invokeAndWait(() -> {
			portfolio = new PortfolioPanel();
			frame = new JFrame("Portfolio");
			frame.add(portfolio);
			frame.setSize(1400, 500);
			frame.setVisible(true);
		});
	}

	@AfterAll
	static void close() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** Clicks the view button with the given icon and returns the header of the table it shows. */
	private static List<String> view(String icon) throws Exception {
		AtomicReference<List<String>> names = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			find(portfolio, AbstractButton.class).stream()
					.filter(b -> b.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) b.getIcon()).getDescription()).endsWith(icon))
					.findFirst().orElseThrow().doClick();
			portfolio.validate();
			JTable table = find(portfolio, JTable.class).stream().filter(Component::isShowing).findFirst().orElseThrow();
			List<String> header = new ArrayList<>();
			for (int i = 0; i < table.getColumnCount(); i++)
				header.add(table.getColumnName(i));
			names.set(header);
		});
		return names.get();
	}

	private static <T> List<T> find(Component root, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(root))
			out.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				out.addAll(find(c, type));
		return out;
	}

	@Test
	void flatAndCustomViewsShowTheirDefaultColumnsInOrder() throws Exception {
		assertEquals(List.of("Actions", "Symbol", "DTE", "Quantity", "P&L $", "Value", "Cost", "Delta", "Theta", "Mid-Point"),
				view("FlatView-Icon.png"));
		assertEquals(List.of("Select", "Actions", "Symbol", "DTE", "Quantity", "P&L $", "Value", "Cost", "Delta", "Theta", "Mid-Point"),
				view("CustomView-Icon.png"));
	}
}
