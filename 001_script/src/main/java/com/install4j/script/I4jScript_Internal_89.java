/*
 * Returns the comment text of the update entry stored in updateDescriptorEntry, as the action's
 * value.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_89 extends Script {
private static final long serialVersionUID = 1L;


private Object eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    // A null or wrongly typed entry makes this line throw, so callers rely on the non-null check
    // in I4jScript_Internal_86 or _93.
    return ((UpdateDescriptorEntry)context.getVariable("updateDescriptorEntry")).getComment();
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
