/*
 * Computes a default document folder path by choosing a base directory from the compile-time
 * platform, then appending a fixed folder name, or its "-testing" variant when the IsTesting
 * compiler variable is true.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class I4jScript_Internal_74 extends Script {
private static final long serialVersionUID = 1L;


private Object eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    String sAbsolutePath;
    // Equality is exact, so only the platform values "windows" and "macos" use the sys.docsDir
    // runtime variable; every other value uses the Swing file system view's default directory.
    if ((context.getCompilerVariable("sys.platform").equals("windows")) || 
      (context.getCompilerVariable("sys.platform").equals("macos"))) {
      sAbsolutePath = (String)context.getVariable("sys.docsDir");
    }
    else {
      sAbsolutePath = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
    }
    // Boolean.parseBoolean is true only for "true" in any letter case and false for null, so "yes"
    // or an unset IsTesting selects the normal folder name.
    if (Boolean.parseBoolean(context.getCompilerVariable("IsTesting"))) {
      return new File(sAbsolutePath, "WelleliaGIS-testing").getAbsolutePath();
    }
    // For example a base of /home/u yields /home/u joined with the fixed folder name, made
    // absolute by getAbsolutePath.
    return new File(sAbsolutePath, "WelleliaGIS").getAbsolutePath();
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
