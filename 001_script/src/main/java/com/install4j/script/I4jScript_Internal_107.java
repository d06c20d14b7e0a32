/*
 * Reports the updaterOpenDmg installer variable as a boolean; evaluate takes the context from the
 * first parameter slot and passes the result through PrimitiveWrapper.wrap.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_107 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context) throws Exception {
      return context.getBooleanVariable("updaterOpenDmg");
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0]));
  }
}
