/*
 * Hides the NEXT and PREVIOUS buttons and then calls goForward with 1 and two true flags.
 */
package com.install4j.script;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_70 extends Script
{
  private static final long serialVersionUID = 1L;


  private void eval(InstallerContext context, InstallerScreen screen, FormEnvironment env) throws Exception {
    // Each line fetches the wizard context again instead of keeping it in a local variable; only
    // NEXT and PREVIOUS are affected.
    context.getWizardContext().setControlButtonVisible(ControlButtonType.NEXT, false);
    context.getWizardContext().setControlButtonVisible(ControlButtonType.PREVIOUS, false);
    // Because this comes after the two visibility calls, both buttons are already hidden when
    // goForward runs.
    context.goForward(1, true, true);
  }

  /**
   * evaluate returns null, since eval produces no value.
   */
  protected Object evaluate(Object[] parameters) throws Exception { eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1], (FormEnvironment)parameters[2]); return null; }

}
