/*
 * Returns true whenever the installer is not running in console mode, by negating
 * context.isConsole(); the screen, environment and text area arguments are cast but never read.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JTextArea;

public class I4jScript_Internal_48 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, FormComponent screen, FormEnvironment env, JTextArea filePathDesc) throws Exception {
    return (!context.isConsole());
  }

  /**
   * The four arguments must arrive in this fixed order; an array with fewer than four elements
   * throws ArrayIndexOutOfBoundsException, and an element of the wrong type throws
   * ClassCastException before isConsole is reached.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (JTextArea)parameters[3])); }

}
