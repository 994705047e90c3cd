/*
 * Calls each script's evaluate with an Object[] whose first slot is a RunContext, followed by the
 * action, form, screen or component arguments that script takes. Each test builds a context in
 * GUI, CONSOLE or UNATTENDED mode for "TradeHawk" in DIR and sets context variables. It then
 * asserts either the returned value or the context state afterwards, such as the screen index or
 * which buttons are visible. Console tests feed answers from a byte array and read the prompts
 * back from a byte stream.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.RunContext;
import com.install4j.runtime.installer.frontend.SplashProgressInterface;
import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;

import static com.install4j.api.context.ControlButtonType.CANCEL;
import static com.install4j.api.context.ControlButtonType.NEXT;
import static com.install4j.api.context.ControlButtonType.PREVIOUS;
import static com.install4j.runtime.installer.RunContext.Mode.CONSOLE;
import static com.install4j.runtime.installer.RunContext.Mode.GUI;
import static com.install4j.runtime.installer.RunContext.Mode.UNATTENDED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the scripts through evaluate(Object[]) as install4j does, on the install4j stand-in. */
class ScriptsTest {
    /**
     * Only its path is used, in the expected installer arguments; nothing here touches the disk
     * there.
     */
    private static final File DIR = new File("/opt/tradehawk");
    /**
     * These empty anonymous instances just fill parameter slots and are shared by every test.
     */
    private static final InstallAction ACTION = new InstallAction() { };
    private static final FormComponent FORM = new FormComponent() { };
    private static final FormEnvironment ENV = new FormEnvironment() { };
    private static final InstallerScreen SCREEN = new InstallerScreen() { };

    /**
     * The progress interface is null; only arguments passes one.
     */
    private static RunContext context(RunContext.Mode mode) {
        return new RunContext(mode, "TradeHawk", DIR, null);
    }

    /**
     * The file name ends the URL, so tests vary only the name and the archive flag; 3_145_728
     * bytes is 3 × 1,048,576, which the test expects shown as "3.0 MB".
     */
    private static UpdateDescriptorEntry entry(String file, boolean archive) throws Exception {
        return new UpdateDescriptorEntry(URI.create("https://localhost/updates/" + file).toURL(), "2.1",
                3_145_728L, archive, "Faster option grid");
    }

    /**
     * Each readLine takes one line of input, so "\nn\n" answers a first question with an empty
     * line and a second with "n".
     */
    private static Console console(String input, ByteArrayOutputStream out) {
        return new Console(new ByteArrayInputStream(input.getBytes()), new PrintStream(out));
    }

    @Test
    void responseFileRunGetsFalse() throws Exception {
        RunContext c = context(UNATTENDED);
        // The same context is reused, so the only change between the two calls is
        // sys.responseFile.
        assertEquals(true, new I4jScript_Internal_47().evaluate(new Object[] {c, ACTION}));
        c.setVariable("sys.responseFile", "/tmp/response.varfile");
        assertEquals(false, new I4jScript_Internal_47().evaluate(new Object[] {c, ACTION}));
    }

    @Test
    void headersShowOnlyOutsideConsole() throws Exception {
        Object[] console = {context(CONSOLE), FORM, ENV, new JTextArea()};
        Object[] gui = {context(GUI), FORM, ENV, new JTextArea()};
        assertEquals(false, new I4jScript_Internal_48().evaluate(console));
        assertEquals(false, new I4jScript_Internal_49().evaluate(console));
        assertEquals(false, new I4jScript_Internal_52().evaluate(console));
        assertEquals(true, new I4jScript_Internal_68().evaluate(gui));
        assertEquals(true, new I4jScript_Internal_75().evaluate(gui));
        assertEquals(true, new I4jScript_Internal_76().evaluate(gui));
    }

    @Test
    void programGroupAndDesktopLinkVariables() throws Exception {
        RunContext c = context(GUI);
        // With neither variable set, 50 gives true and 51 gives false; setting both variables
        // reverses the two answers.
        assertEquals(true, new I4jScript_Internal_50().evaluate(new Object[] {c, ACTION}));
        assertEquals(false, new I4jScript_Internal_51().evaluate(new Object[] {c, ACTION}));
        c.setVariable("sys.programGroupDisabled", Boolean.TRUE);
        c.setVariable("createDesktopLinkAction", Boolean.TRUE);
        assertEquals(false, new I4jScript_Internal_50().evaluate(new Object[] {c, ACTION}));
        assertEquals(true, new I4jScript_Internal_51().evaluate(new Object[] {c, ACTION}));
    }

    @Test
    void consoleUninstallConfirmationDefaultsToYes() throws Exception {
        RunContext c = context(CONSOLE);
        // "{0}" is filled with the application name, and askYesNo with default true appends "
        // [Y/n] ", giving the "Remove TradeHawk? [Y/n]" start.
        c.setMessage("ConfirmUninstall", "Remove {0}?");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console console = console("\nn\n", out);
        // Both calls share one console: the first reads the empty line and takes the default true,
        // the second reads "n" and gets false.
        assertEquals(true, new I4jScript_Internal_53().evaluate(new Object[] {c, FORM, ENV, console}));
        assertEquals(false, new I4jScript_Internal_53().evaluate(new Object[] {c, FORM, ENV, console}));
        assertTrue(out.toString().startsWith("Remove TradeHawk? [Y/n]"));
    }

    @Test
    void consoleWaitGoesOnAfterEnter() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object[] p = {context(CONSOLE), FORM, ENV, console("\n", out)};
        assertEquals(true, new I4jScript_Internal_69().evaluate(p));
        // The prompt "Press Enter to continue " contains "Enter"; the single "\n" ends the wait.
        assertTrue(out.toString().contains("Enter"));
    }

    @Test
    void updateEntryIsFoundAndRead() throws Exception {
        RunContext c = context(GUI);
        // Before any update variables are set, 55 gives false.
        assertEquals(false, new I4jScript_Internal_55().evaluate(new Object[] {c}));
        UpdateDescriptorEntry e = entry("TradeHawk_2_1.exe", false);
        c.setVariable("updateDescriptor", new UpdateDescriptor("2.0", e));
        Object[] p = {c, ACTION};
        // assertSame requires the very entry held by the descriptor, not an equal copy.
        assertSame(e, new I4jScript_Internal_54().evaluate(p));
        c.setVariable("updateDescriptorEntry", e);
        c.setVariable("updaterDownloadLocation", "/tmp");
        assertEquals(true, new I4jScript_Internal_55().evaluate(new Object[] {c}));
        assertEquals("2.1", new I4jScript_Internal_56().evaluate(p));
        assertEquals("3.0 MB", new I4jScript_Internal_57().evaluate(p));
        assertEquals("Faster option grid", new I4jScript_Internal_58().evaluate(p));
        assertEquals("https://localhost/updates/TradeHawk_2_1.exe", new I4jScript_Internal_59().evaluate(p));
        // The expected path joins the download location and file name with the platform separator.
        assertEquals("/tmp" + File.separator + "TradeHawk_2_1.exe", new I4jScript_Internal_71().evaluate(p));
    }

    @Test
    void archiveAndDmgAnswers() throws Exception {
        RunContext c = context(GUI);
        Object[] p = {c, ACTION};
        c.setVariable("updateDescriptorEntry", entry("TradeHawk_2_1.DMG", true));
        // The upper-case ".DMG" name marked as an archive makes both 60 and 61 true; a non-archive
        // ".tar.gz" makes both false.
        assertEquals(true, new I4jScript_Internal_60().evaluate(p));
        assertEquals(true, new I4jScript_Internal_61().evaluate(p));
        c.setVariable("updateDescriptorEntry", entry("TradeHawk_2_1.tar.gz", false));
        assertEquals(false, new I4jScript_Internal_60().evaluate(p));
        assertEquals(false, new I4jScript_Internal_61().evaluate(p));
    }

    @Test
    void guiNavigation() throws Exception {
        RunContext c = context(GUI);
        // After 63 the index is 1; 67 then returns true and leaves it at 1.
        new I4jScript_Internal_63().evaluate(new Object[] {c, FORM, ENV});
        assertEquals(1, c.getScreenIndex());
        assertEquals(false, new I4jScript_Internal_65().evaluate(new Object[] {c, SCREEN}));
        assertEquals(true, new I4jScript_Internal_67().evaluate(new Object[] {c, SCREEN, ENV}));
        assertEquals(1, c.getScreenIndex());
    }

    @Test
    void consoleStepsBackOneScreen() throws Exception {
        RunContext c = context(CONSOLE);
        // Two forward moves come first, and 67 is expected to bring the index back to 1.
        c.goForward(1, false, false);
        c.goForward(2, false, false);
        assertEquals(true, new I4jScript_Internal_67().evaluate(new Object[] {c, SCREEN, ENV}));
        assertEquals(1, c.getScreenIndex());
    }

    @Test
    void buttonsHiddenBeforeLeaving() throws Exception {
        // Separate contexts keep the button state of one script from showing in the other: 66
        // leaves only PREVIOUS visible and stays on screen 0, while 70 leaves only CANCEL visible
        // and moves to screen 1.
        RunContext stay = context(GUI);
        new I4jScript_Internal_66().evaluate(new Object[] {stay, SCREEN, ENV});
        assertFalse(stay.isControlButtonVisible(NEXT) || stay.isControlButtonVisible(CANCEL));
        assertTrue(stay.isControlButtonVisible(PREVIOUS));
        assertEquals(0, stay.getScreenIndex());
        RunContext advance = context(GUI);
        new I4jScript_Internal_70().evaluate(new Object[] {advance, SCREEN, ENV});
        assertFalse(advance.isControlButtonVisible(NEXT) || advance.isControlButtonVisible(PREVIOUS));
        assertTrue(advance.isControlButtonVisible(CANCEL));
        assertEquals(1, advance.getScreenIndex());
    }

    @Test
    void updaterCommentLabelOnlyWhenNotEmpty() throws Exception {
        RunContext c = context(GUI);
        Object[] p = {c, FORM, ENV, new JLabel()};
        c.setVariable("updaterComment", "Faster option grid");
        assertEquals(true, new I4jScript_Internal_64().evaluate(p));
        // An empty comment counts as no comment, so the label is not shown.
        c.setVariable("updaterComment", "");
        assertEquals(false, new I4jScript_Internal_64().evaluate(p));
    }

    @Test
    void onlyAnArchivedDmgIsFalse() throws Exception {
        RunContext c = context(GUI);
        Object[] p = {c, SCREEN};
        // Of the three cases checked, only isArchive and isDmg both true give false.
        assertEquals(true, new I4jScript_Internal_72().evaluate(p));
        c.setVariable("isArchive", Boolean.TRUE);
        assertEquals(true, new I4jScript_Internal_72().evaluate(p));
        c.setVariable("isDmg", Boolean.TRUE);
        assertEquals(false, new I4jScript_Internal_72().evaluate(p));
    }

    @Test
    void launchOnlyNonArchiveWithSelectionZero() throws Exception {
        RunContext c = context(GUI);
        Object[] p = {c};
        c.setVariable("updaterLaunchSelection", 0);
        assertEquals(true, new I4jScript_Internal_73().evaluate(p));
        c.setVariable("updaterLaunchSelection", 1);
        assertEquals(false, new I4jScript_Internal_73().evaluate(p));
        // With a non-numeric selection, the expected false has to come from isArchive alone.
        c.setVariable("isArchive", Boolean.TRUE);
        c.setVariable("updaterLaunchSelection", "not read");
        assertEquals(false, new I4jScript_Internal_73().evaluate(p));
    }

    @Test
    void installerArguments() throws Exception {
        // Unattended runs start with "-q -wait 20", and a splash progress interface adds "-splash
        // Installing". Console mode adds "-c", and GUI passes only "-dir".
        String dir = DIR.getPath();
        assertArrayEquals(new String[] {"-q", "-wait", "20", "-splash", "Installing", "-dir", dir},
                arguments(UNATTENDED, new SplashProgressInterface() { }));
        assertArrayEquals(new String[] {"-q", "-wait", "20", "-dir", dir},
                arguments(UNATTENDED, new ProgressInterface() { }));
        assertArrayEquals(new String[] {"-c", "-dir", dir}, arguments(CONSOLE, null));
        assertArrayEquals(new String[] {"-dir", dir}, arguments(GUI, null));
    }

    private static Object[] arguments(RunContext.Mode mode, ProgressInterface progress) throws Exception {
        RunContext c = new RunContext(mode, "TradeHawk", DIR, progress);
        // The result is cast to Object[] so assertArrayEquals compares it element by element.
        return (Object[]) new I4jScript_Internal_74().evaluate(new Object[] {c, ACTION});
    }
}
