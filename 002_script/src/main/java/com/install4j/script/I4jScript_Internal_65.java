/*
 * Always returns false, whatever context and screen are passed in.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_65 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
    // The result is constant; neither argument is read.
    return false;
  }

  /**
   * Both casts still run, so a wrongly typed argument throws ClassCastException even though eval
   * ignores its arguments.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1])); }

}
