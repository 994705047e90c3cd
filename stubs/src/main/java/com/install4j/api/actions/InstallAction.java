// Stand-in for install4j's API type com.install4j.api.actions.InstallAction, written from the scripts' calls;
// they take it as a parameter and call nothing on it.
package com.install4j.api.actions;

/** An action the installer runs. */
public interface InstallAction {
}
