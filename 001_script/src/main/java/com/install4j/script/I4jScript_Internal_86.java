/*
 * Returns true when the updateDescriptorEntry variable is non-null; I4jScript_Internal_87 through
 * _92 dereference that variable with no check, so a null there makes them throw
 * NullPointerException.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_86 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context) throws Exception {
    if ((context.getVariable("updateDescriptorEntry")) != null) {
      return true;
    }
    return false;
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0]));
  }
}
