/*
 * Returns true only when the context gives null for the installer variable sys.responseFile, and
 * false for any non-null value of any type.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_47 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    if (context.getVariable("sys.responseFile") == null) {
      return true;
    }
    return false;
  }

  /**
   * The context sits at index 0 and the action at index 1; the boolean is boxed by
   * PrimitiveWrapper before it is returned as an Object.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
