/*
 * Logs the compile-time platform, then maps it to a short code, "win" or "mac", with "lin" as the
 * fallback for anything else.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_82 extends Script {
private static final long serialVersionUID = 1L;


private Object eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    Util.logInfo(null, "Platform: " + context.getCompilerVariable("sys.platform"));
    // The substring tests run in order, so a value containing "windows" wins even if it also
    // contains "macos"; for example "macos" gives "mac", while "linux" or "unix" gives "lin".
    if (context.getCompilerVariable("sys.platform").contains("windows")) {
      return "win";
    }
    else if (context.getCompilerVariable("sys.platform").contains("macos")) {
      return "mac";
    }
    return "lin";
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
