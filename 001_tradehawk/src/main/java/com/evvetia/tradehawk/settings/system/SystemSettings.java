package com.evvetia.tradehawk.settings.system;

import com.evvetia.tradehawk.settings.user.cpmmandcenter.CommandCenterSettings;
import com.evvetia.tradehawk.util.Util;

import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fonts shared by the whole program. No font files ship with it, so the fonts are logical
 * Verdana fonts (the JVM falls back to Dialog where Verdana is missing).
 */
public class SystemSettings {

	/**
	 * Keys are "&lt;use&gt;_&lt;points&gt;": LogIn_14, LogIn_16, LogIn_18, LogIn_24 and Button_12.
	 */
	public static Map<String, Font> fonts = new ConcurrentHashMap<String, Font>();

	/**
	 * Points added to the fixed label and tab sizes; follows the Command Center font size setting
	 * (Medium = 0) once loadFonts runs with the user's settings loaded.
	 */
	public static int fontIncrement = 0;

	/**
	 * Fills the fonts map only, so it can run before Util is touched (LaunchMenu does).
	 */
	public SystemSettings() {
		fillFonts();
	}

	/**
	 * Fills the fonts map and takes fontIncrement from the loaded Command Center settings.
	 */
	public static void loadFonts() {
		fillFonts();
		try {
			CommandCenterSettings cs = Util.userSettings == null ? null : Util.userSettings.getCommandCenterSettings();
			// The increment is relative to Medium, so "Large" gives +2 and a 12-point label
			// becomes 14.
			fontIncrement = cs == null ? 0 : increment(cs.getFontSize());
		} catch (Exception e) {
			// A failure leaves the Medium increment, so the fonts filled above are still used.
			fontIncrement = 0;
			Util.handleException(e);
		}
	}

	/**
	 * Very Small 8, Small 10, Medium 12, Large 14, Extra Large 16 points, as CommandCenter maps
	 * them; the increment is the difference from Medium. Null or unknown gives 0.
	 */
	static int increment(String fontSize) {
		if (fontSize == null)
			return 0;
		// Matching ignores case, so "Extra Large" and "extra large" both give 4.
		switch (fontSize.toLowerCase()) {
		case "very small":
			return -4;
		case "small":
			return -2;
		case "large":
			return 2;
		case "extra large":
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * put replaces existing keys, so running both the constructor and loadFonts still leaves five
	 * entries.
	 */
	private static void fillFonts() {
		fonts.put("LogIn_14", new Font("Verdana", Font.PLAIN, 14));
		fonts.put("LogIn_16", new Font("Verdana", Font.PLAIN, 16));
		fonts.put("LogIn_18", new Font("Verdana", Font.PLAIN, 18));
		fonts.put("LogIn_24", new Font("Verdana", Font.BOLD, 24));
		fonts.put("Button_12", new Font("Verdana", Font.PLAIN, 12));
	}
}
