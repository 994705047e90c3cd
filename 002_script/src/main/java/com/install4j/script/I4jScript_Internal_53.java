/*
 * Puts a yes/no question to the user on the console and returns the answer as a boolean. The
 * question text is the localized ConfirmUninstall message with the application name as its only
 * argument.
 */
package com.install4j.script;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_53 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(UninstallerContext context, FormComponent screen, FormEnvironment env, Console console) throws Exception {
    // The message arguments are built as a one-element array, so only the first placeholder of
    // ConfirmUninstall receives a value; true is passed as the second argument of askYesNo.
    return console.askYesNo(context.getMessage("ConfirmUninstall", new Object[] { context.getApplicationName() }), true);
  }

  /**
   * The Console must be the fourth element; the boolean answer is boxed through PrimitiveWrapper.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((UninstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (Console)parameters[3])); }

}
