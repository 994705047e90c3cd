/*
 * Returns true in every case, and in console mode first asks the context to step back one entry in
 * its history.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_67 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, InstallerScreen screen, FormEnvironment env) throws Exception {
    if (context.isConsole()) {
      // This is the only side effect, and it runs only when isConsole reports true; in graphical
      // mode nothing happens.
      context.goBackInHistory(1);
    }
    // true is returned whether or not the history step was taken.
    return true;
  }

  /**
   * Three positional arguments are cast, and the boolean result is boxed.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1], (FormEnvironment)parameters[2])); }

}
