// Stand-in for install4j's API type com.install4j.api.context.InstallerContext, written from the scripts' calls.
package com.install4j.api.context;

import java.io.File;

/** What an installer script sees of the running installer: its variables, mode and wizard. */
public interface InstallerContext {
    Object getVariable(String name);

    /** True when the variable is Boolean.TRUE or the text "true"; false when unset. */
    boolean getBooleanVariable(String name);

    boolean isConsole();

    boolean isUnattended();

    File getInstallationDirectory();

    ProgressInterface getProgressInterface();

    WizardContext getWizardContext();

    /** Moves forward the given number of screens. */
    boolean goForward(int screens, boolean checkCondition, boolean executeActions);

    /** Steps back the given number of screens in the history of shown screens. */
    boolean goBackInHistory(int screens);
}
