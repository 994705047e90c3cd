package com.evvetia.tradehawk.login.launchmenu;

import static com.evvetia.tradehawk.commandcenter.DemoStart.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.evvetia.tradehawk.TestServers;
import com.evvetia.tradehawk.commandcenter.CommandCenter;
import com.evvetia.tradehawk.login.createtradehawkuser.CreateTradeHawkUser;
import com.evvetia.tradehawk.responseObjects.TraderResponse;
import com.evvetia.tradehawk.settings.user.UserSettings;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

/**
 * The program's start (LaunchMenu.main) against the stand-ins for a new user: no email.txt, so Paper opens the
 * paper-account sign-up; then Live is refused and Paper loads the trader's saved settings and opens the Command Center
 * in the saved language.
 */
class LaunchMenuTest {

	@Test
	void newUserSignsUpForPaperThenPaperOpensTheCommandCenterWithTheSavedSettings() throws Exception {
		TestServers.start();
		Files.deleteIfExists(Path.of("email.txt"));
		String email = "paper." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		LaunchMenu.main(new String[0]);

		edt(shown("Start Paper Trading")::doClick);
		CreateTradeHawkUser signUp = shown(CreateTradeHawkUser.class);
		// the user types once the form has the focus (a field clears its placeholder when it first gets it)
		await("the focus in the form", () -> find(signUp, JTextField.class).get(0).isFocusOwner());
		assertTrue(find(signUp, JTextField.class).get(3) instanceof JPasswordField, "the password is typed masked");
		edt(() -> {
			List<JTextField> f = find(signUp, JTextField.class);
			String[] values = { "Paula", "Paper", email, "secret-1", "Promo" };
			for (int i = 0; i < values.length; i++)
				f.get(i).setText(values[i]);
		});
		pick(button(signUp, "Create Account"), true);
		answer("User successfully created", null, "OK");
		await("the sign-up closed", () -> !signUp.isShowing());
		assertEquals(email, Util.getEmail("email.txt"));
		TraderResponse trader = THAPI.getTraderforEmail(email);
		assertEquals("Paula", trader.getFirstname());
		assertEquals("secret-1", trader.getPassword(), "the password as typed");

		// the trader's saved settings, as the settings pop-over saves them: no Strategies tab, a 3% rate, Spanish
		UserSettings saved = new UserSettings();
		saved.loadSettings();
		saved.getCommandCenterSettings().setLanguage("ESP");
		saved.getCommandCenterSettings().setStrategiesVisible(false);
		saved.getTradingSettings().setIntRate(0.03);
		THAPI.saveUserSettings(trader.getPpt_id(), saved.toJson());

		pick(shown("Start Live Trading"), true);
		answer("does not have live trading account", null, "OK");
		edt(shown("Start Paper Trading")::doClick);
		CommandCenter cc = commandCenter();
		assertTrue(Util.isPaperTrading);
		assertEquals(trader.getPpt_account(), Util.getAccount(), "the new paper account");
		assertEquals(0.03, Util.userSettings.getTradingSettings().getIntRate());
		assertEquals(List.of("Trading", "Account View", "What if", "Charts", "Volatility"), tabs(cc));
		await("the saved language", () -> onEdt(() -> labels(cc)).containsAll(List.of("Operativa", "Vista de cuenta", "Precio límite")));
	}
}
