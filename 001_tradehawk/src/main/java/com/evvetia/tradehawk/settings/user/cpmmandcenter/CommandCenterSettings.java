/*
 * Holds command-center user preferences: a theme number, sound, font size, native windows,
 * language, a visibility flag for each of several sections, and flags for the welcome screen and
 * help icons. Each field is marked with @Expose for Gson and is reached through a plain getter and
 * setter. The field initializers set the defaults; fontSize has none and stays null until it is
 * set.
 */
package com.evvetia.tradehawk.settings.user.cpmmandcenter;

import com.google.gson.annotations.Expose;

public class CommandCenterSettings {

    @Expose
    private int theme = 0;
    @Expose
    private boolean soundOn = true;
    /**
     * This has no initializer, so it is null until it is set.
     */
    @Expose
    private String fontSize;
    @Expose
    private boolean useNativeWindows = false;
    /**
     * The language code is kept as a plain string, with "ENG" as the default.
     */
    @Expose
    private String language = "ENG";
    @Expose
    private boolean accountsVisible = true;
    @Expose
    private boolean whatIfVisible = true;
    /**
     * Each visibility flag starts as true, so every section is shown until it is turned off.
     */
    @Expose
    private boolean chartsVisible = true;
    @Expose
    private boolean volatilityVisible = true;
    @Expose
    private boolean strategiesVisible = true;
    @Expose
    private boolean showWelcomeScreen = true;
    @Expose
    private boolean showHelpIcons = true;
    

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isUseNativeWindows() {
        return useNativeWindows;
    }

    public void setUseNativeWindows(boolean useNativeWindows) {
        this.useNativeWindows = useNativeWindows;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isAccountsVisible() {
        return accountsVisible;
    }

    public void setAccountsVisible(boolean accountsVisible) {
        this.accountsVisible = accountsVisible;
    }

    public boolean isWhatIfVisible() {
        return whatIfVisible;
    }

    public void setWhatIfVisible(boolean whatIfVisible) {
        this.whatIfVisible = whatIfVisible;
    }

    public boolean isChartsVisible() {
        return chartsVisible;
    }

    public void setChartsVisible(boolean chartsVisible) {
        this.chartsVisible = chartsVisible;
    }

    public boolean isVolatilityVisible() {
        return volatilityVisible;
    }

    public void setVolatilityVisible(boolean volatilityVisible) {
        this.volatilityVisible = volatilityVisible;
    }

    public boolean isStrategiesVisible() {
        return strategiesVisible;
    }

    public void setStrategiesVisible(boolean strategiesVisible) {
        this.strategiesVisible = strategiesVisible;
    }

    public boolean isShowWelcomeScreen() {
        return showWelcomeScreen;
    }

    public void setShowWelcomeScreen(boolean showWelcomeScreen) {
        this.showWelcomeScreen = showWelcomeScreen;
    }

    public boolean isShowHelpIcons() {
        return showHelpIcons;
    }

    public void setShowHelpIcons(boolean showHelpIcons) {
        this.showHelpIcons = showHelpIcons;
    }

}
