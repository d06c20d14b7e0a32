/*
 * Returns the negation of sys.confirmedUpdateInstallation for a screen, the same logic as
 * I4jScript_Internal_77 and the inverse of I4jScript_Internal_76; a true variable gives false and
 * a false variable gives true.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_79 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, com.install4j.api.screens.InstallerScreen screen) throws Exception {
    return !context.getBooleanVariable("sys.confirmedUpdateInstallation");
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.screens.InstallerScreen)_param[1]));
  }
}
