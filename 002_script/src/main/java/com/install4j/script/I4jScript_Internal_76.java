/*
 * Yields true whenever the run is not in console mode, through the negation of
 * context.isConsole(); the welcomeHeader text area and the other form arguments do not affect the
 * outcome.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JTextArea;

public class I4jScript_Internal_76 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, FormComponent screen, FormEnvironment env, JTextArea welcomeHeader) throws Exception {
    return (!context.isConsole());
  }

  /**
   * Casts by position, context first and text area last, then wraps the boolean so it can be
   * returned as an Object.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (JTextArea)parameters[3])); }

}
