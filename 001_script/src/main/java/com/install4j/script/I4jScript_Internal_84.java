/*
 * Returns true whenever the installer is not running unattended, giving the action a condition
 * based on the run mode alone; evaluate unpacks the context and action and delegates to eval.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_84 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    return !context.isUnattended();
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
