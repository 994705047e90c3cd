/*
 * Yields the negation of the boolean installer variable sys.programGroupDisabled, so it is true
 * unless that flag reads as true.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_50 extends Script
{
  private static final long serialVersionUID = 1L;


  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    return (!context.getBooleanVariable("sys.programGroupDisabled"));
  }

  /**
   * Index 0 must hold the context and index 1 the action; the boolean result is boxed through
   * PrimitiveWrapper.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
