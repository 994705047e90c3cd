/*
 * Moves the wizard on by calling context.goForward with 1 and two false flags, and has no return
 * value of its own.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_63 extends Script
{
  private static final long serialVersionUID = 1L;


  private void eval(InstallerContext context, FormComponent screen, FormEnvironment env) throws Exception {
    // The screen and environment are not read; the step is driven only by the context.
    context.goForward(1, false, false);
  }

  /**
   * eval is void, so evaluate always returns null after running it.
   */
  protected Object evaluate(Object[] parameters) throws Exception { eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2]); return null; }

}
