/*
 * Builds a file path by joining the installer variable updaterDownloadLocation and the update
 * entry's file name with the platform separator.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_71 extends Script
{
  private static final long serialVersionUID = 1L;


  private Object eval(InstallerContext context, InstallAction action) throws Exception {
    // With location /tmp/dl and file name app.sh on a system whose separator is /, the result is
    // /tmp/dl/app.sh; a null location becomes the text null in the concatenation, while a null
    // entry throws NullPointerException.
    return context.getVariable("updaterDownloadLocation") + File.separator + ((UpdateDescriptorEntry)context.getVariable("updateDescriptorEntry")).getFileName();
  }

  /**
   * The resulting String is wrapped and returned.
   */
  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
