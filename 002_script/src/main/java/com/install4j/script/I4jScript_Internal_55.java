/*
 * True exactly when the installer variable updateDescriptorEntry is non-null; the if/else is
 * equivalent to returning that comparison directly.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_55 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context) throws Exception {
    if (context.getVariable("updateDescriptorEntry") != null) {
      return true;
    }
    return false;
  }

  /**
   * Only the context is passed, so the array needs just one element.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0])); }

}
