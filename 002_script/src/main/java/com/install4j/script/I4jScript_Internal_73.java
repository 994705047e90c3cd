/*
 * True only when the installer variable isArchive is false and updaterLaunchSelection equals 0.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_73 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context) throws Exception {
    // Because && short-circuits, the Integer cast and intValue run only when isArchive is false,
    // and a null updaterLaunchSelection then throws NullPointerException.
    if (!context.getBooleanVariable("isArchive") && (((Integer)context.getVariable("updaterLaunchSelection")).intValue() == 0)) {
      return true;
    }
    return false;
  }

  /**
   * Only the context is read from the array.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0])); }

}
