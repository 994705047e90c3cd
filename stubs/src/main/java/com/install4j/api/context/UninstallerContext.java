// Stand-in for install4j's API type com.install4j.api.context.UninstallerContext, written from the scripts' calls.
package com.install4j.api.context;

/** What an uninstaller script sees of the running uninstaller. */
public interface UninstallerContext {
    boolean isConsole();

    /** The message of that key with its {0}, {1} ... filled from the arguments. */
    String getMessage(String key, Object[] arguments);

    String getApplicationName();
}
