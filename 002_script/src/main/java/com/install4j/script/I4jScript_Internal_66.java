/*
 * Hides the NEXT and CANCEL control buttons through the wizard context and returns nothing.
 */
package com.install4j.script;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.WizardContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_66 extends Script
{
  private static final long serialVersionUID = 1L;


  private void eval(InstallerContext context, InstallerScreen screen, FormEnvironment env) throws Exception {
    // The wizard context is fetched once and reused for both calls below.
    WizardContext wizardContext = context.getWizardContext();
    wizardContext.setControlButtonVisible(ControlButtonType.NEXT, false);
    // Only these two buttons are changed; any other control button keeps its current visibility.
    wizardContext.setControlButtonVisible(ControlButtonType.CANCEL, false);
  }

  /**
   * eval is void, so evaluate returns null after the buttons are hidden.
   */
  protected Object evaluate(Object[] parameters) throws Exception { eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1], (FormEnvironment)parameters[2]); return null; }

}
