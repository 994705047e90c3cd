/*
 * Returns the boolean installer variable createDesktopLinkAction unchanged, with no negation; the
 * action argument is not read.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_51 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    return context.getBooleanVariable("createDesktopLinkAction");
  }

  /**
   * Casts index 0 to the context and index 1 to the action, then boxes the boolean result through
   * PrimitiveWrapper.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
