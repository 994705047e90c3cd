// Stand-in for install4j's API type com.install4j.api.context.WizardContext, written from the scripts' calls.
package com.install4j.api.context;

/** The wizard around the screens: its control buttons. */
public interface WizardContext {
    void setControlButtonVisible(ControlButtonType button, boolean visible);
}
