/*
 * Registers DefaultDocDir as a response-file variable and returns true as the action's result.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_73 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    // Nothing is checked afterwards, so the action reports true whenever this call returns without
    // throwing.
    context.registerResponseFileVariable("DefaultDocDir");
    return true;
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
