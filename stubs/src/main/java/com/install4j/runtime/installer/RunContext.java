// Stand-in for install4j's runtime context, the object install4j hands the scripts as InstallerContext,
// UninstallerContext and WizardContext; written from the scripts' calls.
package com.install4j.runtime.installer;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.WizardContext;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** One run of the installer or uninstaller: its mode, variables, messages, wizard buttons and screen history. */
public class RunContext implements InstallerContext, UninstallerContext, WizardContext {
    public enum Mode { GUI, CONSOLE, UNATTENDED }

    private final Mode mode;
    private final String applicationName;
    private final File installationDirectory;
    private final ProgressInterface progress;
    private final Map<String, Object> variables = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    private final Set<ControlButtonType> hiddenButtons = EnumSet.noneOf(ControlButtonType.class);
    private final Deque<Integer> history = new ArrayDeque<>();
    private int screen;

    public RunContext(Mode mode, String applicationName, File installationDirectory, ProgressInterface progress) {
        this.mode = mode;
        this.applicationName = applicationName;
        this.installationDirectory = installationDirectory;
        this.progress = progress;
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    /** A message pattern in MessageFormat form, e.g. "Remove {0}?". */
    public void setMessage(String key, String pattern) {
        messages.put(key, pattern);
    }

    /** The screen shown now, counted from 0. */
    public int getScreenIndex() {
        return screen;
    }

    public boolean isControlButtonVisible(ControlButtonType button) {
        return !hiddenButtons.contains(button);
    }

    @Override
    public Object getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public boolean getBooleanVariable(String name) {
        Object value = variables.get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    @Override
    public boolean isConsole() {
        return mode == Mode.CONSOLE;
    }

    @Override
    public boolean isUnattended() {
        return mode == Mode.UNATTENDED;
    }

    @Override
    public File getInstallationDirectory() {
        return installationDirectory;
    }

    @Override
    public ProgressInterface getProgressInterface() {
        return progress;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    /** An unknown key is its own pattern. */
    @Override
    public String getMessage(String key, Object[] arguments) {
        return MessageFormat.format(messages.getOrDefault(key, key), arguments);
    }

    @Override
    public WizardContext getWizardContext() {
        return this;
    }

    @Override
    public void setControlButtonVisible(ControlButtonType button, boolean visible) {
        // Here the choice is only recorded in a set that isControlButtonVisible reads; no wizard
        // window exists, whereas install4j shows or hides the button on the screen.
        if (visible) {
            hiddenButtons.remove(button);
        } else {
            hiddenButtons.add(button);
        }
    }

    /** The stand-in's screens carry no conditions or actions, so the two flags have nothing to act on. */
    @Override
    public boolean goForward(int screens, boolean checkCondition, boolean executeActions) {
        if (screens < 1) {
            return false;
        }
        // Only the screen index and the history change here: no screen is displayed, whereas
        // install4j's wizard shows the screen it moves to.
        history.push(screen);
        screen += screens;
        return true;
    }

    @Override
    public boolean goBackInHistory(int screens) {
        if (screens < 1 || screens > history.size()) {
            return false;
        }
        for (int i = 0; i < screens; i++) {
            screen = history.pop();
        }
        return true;
    }
}
