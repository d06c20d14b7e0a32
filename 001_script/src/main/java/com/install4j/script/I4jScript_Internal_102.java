/*
 * Builds the argument array for an install action, always ending with "-dir" and the installation
 * directory path, with leading flags chosen by the installer's run mode.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_102 extends Script {
private static final long serialVersionUID = 1L;


private Object eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    String sAbsolutePath;
    sAbsolutePath = context.getInstallationDirectory().getPath();
    // Unattended is tested before console, so an unattended console run gets the unattended flags;
    // for directory /opt/app this returns {"-q", "-wait", "20", "-dir", "/opt/app"}.
    if (context.isUnattended()) {
      return new String[]{"-q", "-wait", "20", "-dir", sAbsolutePath};
    }
    else if (context.isConsole()) {
      return new String[]{"-c", "-dir", sAbsolutePath};
    }
    else {
      // Interactive runs pass only the directory, for example {"-dir", "/opt/app"}.
      return new String[]{"-dir", sAbsolutePath};
    }
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
