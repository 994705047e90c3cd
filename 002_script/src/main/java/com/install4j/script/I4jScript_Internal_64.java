/*
 * Returns true when the installer variable updaterComment holds a non-empty String; the label
 * argument is not read.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JLabel;

public class I4jScript_Internal_64 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, FormComponent screen, FormEnvironment env, JLabel label) throws Exception {
    // The cast needs the variable to hold a String; a null value passes the cast but makes
    // length() throw NullPointerException on the next line.
    String updaterComment = (String)context.getVariable("updaterComment");
    // An empty string gives length 0 and so false, while a one-character comment such as "x" gives
    // 1 and so true.
    if (updaterComment.length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * The JLabel is the fourth element, and the boolean is boxed through PrimitiveWrapper.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (FormComponent)parameters[1], (FormEnvironment)parameters[2], (JLabel)parameters[3])); }

}
