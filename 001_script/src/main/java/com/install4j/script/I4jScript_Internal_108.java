/*
 * Passes the path in updaterDownloadFile to Util.showPath as an action, then reports success by
 * returning true.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_108 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    // An exception from the String cast or from showPath propagates out of eval, so true is
    // returned only after the call completes.
    Util.showPath(((String)context.getVariable("updaterDownloadFile")));
    return true;
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
