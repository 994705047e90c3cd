// Stand-in for install4j's API type com.install4j.api.screens.InstallerScreen, written from the scripts' calls;
// they take it as a parameter and call nothing on it.
package com.install4j.api.screens;

/** A screen of the installer wizard. */
public interface InstallerScreen {
}
