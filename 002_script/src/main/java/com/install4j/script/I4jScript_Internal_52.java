/*
 * Returns true when the uninstaller is not in console mode, negating context.isConsole(); this
 * variant takes an UninstallerContext, and its form component, environment and header text area
 * are not read.
 */
package com.install4j.script;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JTextArea;

public class I4jScript_Internal_52 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(UninstallerContext context, FormComponent screen, FormEnvironment env, JTextArea headerTextArea) throws Exception {
    return (!context.isConsole());
  }

  /**
   * The first element must be an UninstallerContext, not an InstallerContext, or the cast throws
   * ClassCastException; the remaining three follow in fixed order.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((UninstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (JTextArea)parameters[3])); }

}
