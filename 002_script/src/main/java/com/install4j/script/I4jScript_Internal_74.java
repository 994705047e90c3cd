/*
 * Builds the command-line argument array for a launch, choosing the mode flags from the current
 * run and always ending with -dir followed by the installation directory path.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.frontend.SplashProgressInterface;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.ArrayList;
import java.util.List;

public class I4jScript_Internal_74 extends Script
{
  private static final long serialVersionUID = 1L;


  private Object eval(InstallerContext context, InstallAction action) throws Exception {
    // The list collects arguments in their final order and is turned into a String array at the
    // end.
    List list = new ArrayList();
    String installationDirectoryAbsolute = context.getInstallationDirectory().getPath();
    // Unattended mode is checked first, so a run that is both unattended and console gets only the
    // unattended flags.
    if (context.isUnattended()) {
      list.add("-q");
      list.add("-wait");
      list.add("20");
      // The -splash pair is added only when the progress interface is a SplashProgressInterface.
      if (context.getProgressInterface() instanceof SplashProgressInterface) {
        list.add("-splash");
        list.add("Installing");
      }
    } else if (context.isConsole()) {
      list.add("-c");
    }
    // For a console run in /opt/app the result is -c, -dir, /opt/app; a graphical run gets only
    // -dir and the path.
    list.add("-dir");
    list.add(installationDirectoryAbsolute);
    return list.toArray(new String[list.size()]);
  }

  protected Object evaluate(Object[] parameters) throws Exception { return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1])); }

}
