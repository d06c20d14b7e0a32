/*
 * Reads the updateDescriptor variable and returns the result of its getPossibleUpdateEntry as the
 * action's value.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_85 extends Script {
private static final long serialVersionUID = 1L;


private Object eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    // The variable must hold an UpdateDescriptor: if it is absent this throws
    // NullPointerException, and any other type makes the cast throw ClassCastException.
    return ((UpdateDescriptor)context.getVariable("updateDescriptor")).getPossibleUpdateEntry();
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
