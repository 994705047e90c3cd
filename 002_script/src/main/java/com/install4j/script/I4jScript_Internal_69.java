/*
 * Blocks on the console until the user presses Enter, then returns true.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_69 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, FormComponent screen, FormEnvironment env, Console console) throws Exception {
    // This call does not return until input arrives, so evaluation stalls while it waits.
    console.waitForEnter();
    // The result is constant and does not depend on anything the user typed.
    return true;
  }

  /**
   * The Console is cast from index 3.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (Console)parameters[3])); }

}
