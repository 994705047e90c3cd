/*
 * Turns the download URL of the update entry in the installer variable updateDescriptorEntry into
 * its string form through URL.toExternalForm.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_59 extends Script
{
  private static final long serialVersionUID = 1L;


  private Object eval(InstallerContext context, InstallAction action) throws Exception {
    UpdateDescriptorEntry updateDescriptorEntry = (UpdateDescriptorEntry)context.getVariable("updateDescriptorEntry");
    // Two calls are chained, so either a null entry or a null URL throws NullPointerException
    // here.
    return updateDescriptorEntry.getURL().toExternalForm();
  }

  /**
   * Both arguments are cast by position, and the resulting String is wrapped and returned.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
