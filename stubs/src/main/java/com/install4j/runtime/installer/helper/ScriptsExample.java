// Example, not an install4j type: does install4j's part for the scripts of 002_script with the API stand-ins.
// Builds an installer context (mode from the first argument: gui, console or unattended) and an uninstaller
// context, loads each script by class name and runs it through evaluate(Object[]) with the parameters in the
// order that script's evaluate casts them, printing what each returns. Scripts 53 and 69 read standard input.
package com.install4j.runtime.installer.helper;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.RunContext;
import com.install4j.runtime.installer.frontend.SplashProgressInterface;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class ScriptsExample {
    /** Where the installer keeps a script's result for the scripts after it. */
    private static final Map<Integer, String> RESULT_VARIABLES =
            Map.of(54, "updateDescriptorEntry", 58, "updaterComment", 60, "isArchive", 61, "isDmg");

    public static void main(String[] args) throws Exception {
        RunContext.Mode mode = RunContext.Mode.valueOf(args.length > 0 ? args[0].toUpperCase(Locale.ROOT) : "GUI");
        File dir = new File(System.getProperty("java.io.tmpdir"), "TradeHawk");
        ProgressInterface progress = mode == RunContext.Mode.UNATTENDED
                ? new SplashProgressInterface() { } : new ProgressInterface() { };
        RunContext installer = new RunContext(mode, "TradeHawk", dir, progress);
        installer.setVariable("updateDescriptor", new UpdateDescriptor("2.0",
                new UpdateDescriptorEntry(URI.create("https://localhost/updates/TradeHawk_1_9.dmg").toURL(),
                        "1.9", 47_100_000L, true, "Older build"),
                new UpdateDescriptorEntry(URI.create("https://localhost/updates/TradeHawk_2_1.dmg").toURL(),
                        "2.1", 48_500_000L, true, "Faster option grid")));
        installer.setVariable("createDesktopLinkAction", Boolean.TRUE);
        installer.setVariable("updaterDownloadLocation", dir.getPath());
        installer.setVariable("updaterLaunchSelection", 0);
        RunContext uninstaller = new RunContext(mode, "TradeHawk", dir, progress);
        uninstaller.setMessage("ConfirmUninstall", "Remove {0} and all of its components?");
        Console console = new Console();

        for (int n = 47; n <= 76; n++) {
            Script script;
            try {
                script = (Script) Class.forName("com.install4j.script.I4jScript_Internal_" + n)
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            }
            Object result = script.evaluate(parameters(n, installer, uninstaller, console));
            if (RESULT_VARIABLES.containsKey(n)) {
                installer.setVariable(RESULT_VARIABLES.get(n), result);
            }
            System.out.println(script.getClass().getSimpleName() + " -> " + show(result, installer));
        }
    }

    /** The parameters in the order the script's evaluate casts them. */
    private static Object[] parameters(int n, RunContext installer, RunContext uninstaller, Console console) {
        InstallAction action = new InstallAction() { };
        FormComponent form = new FormComponent() { };
        FormEnvironment env = new FormEnvironment() { };
        InstallerScreen screen = new InstallerScreen() { };
        return switch (n) {
            case 48, 49, 68, 75, 76 -> new Object[] {installer, form, env, new JTextArea()};
            case 52 -> new Object[] {uninstaller, form, env, new JTextArea()};
            case 53 -> new Object[] {uninstaller, form, env, console};
            case 55, 73 -> new Object[] {installer};
            case 63 -> new Object[] {installer, form, env};
            case 64 -> new Object[] {installer, form, env, new JLabel()};
            case 65, 72 -> new Object[] {installer, screen};
            case 66, 67, 70 -> new Object[] {installer, screen, env};
            case 69 -> new Object[] {installer, form, env, console};
            default -> new Object[] {installer, action};
        };
    }

    private static String show(Object result, RunContext installer) {
        if (result instanceof String[]) {
            return Arrays.toString((String[]) result);
        }
        if (result instanceof UpdateDescriptorEntry) {
            UpdateDescriptorEntry entry = (UpdateDescriptorEntry) result;
            return "update " + entry.getNewVersion() + " (" + entry.getFileName() + ")";
        }
        if (result == null) {
            return "no result; screen " + installer.getScreenIndex() + ", hidden buttons " + Arrays.stream(
                    ControlButtonType.values()).filter(b -> !installer.isControlButtonVisible(b)).toList();
        }
        return String.valueOf(result);
    }
}
