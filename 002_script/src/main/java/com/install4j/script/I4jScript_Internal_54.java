/*
 * Reads the installer variable updateDescriptor, casts it to UpdateDescriptor and returns whatever
 * getPossibleUpdateEntry yields, typed only as Object.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_54 extends Script
{
  private static final long serialVersionUID = 1L;


  private Object eval(InstallerContext context, InstallAction action) throws Exception {
    // If the variable holds null, the cast succeeds but the next line throws NullPointerException;
    // a value of another type fails right here with ClassCastException.
    UpdateDescriptor updateDescriptor = (UpdateDescriptor)context.getVariable("updateDescriptor");
    return updateDescriptor.getPossibleUpdateEntry();
  }

  /**
   * The Object result is passed through PrimitiveWrapper.wrap even though it is not a primitive.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
