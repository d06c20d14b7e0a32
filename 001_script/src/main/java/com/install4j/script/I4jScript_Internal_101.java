/*
 * Returns true only when isArchive is not set and the updaterLaunchSelection variable holds the
 * integer 0; evaluate takes the context from the first parameter slot.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_101 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context) throws Exception {
    if (!context.getBooleanVariable("isArchive")) {
      // This line is reached only for non-archive runs, and there the cast and intValue call throw
      // if the variable is missing or is not an Integer.
      if (((Integer)context.getVariable("updaterLaunchSelection")).intValue() == 0) {
        return true;
      }
    }
    return false;
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0]));
  }
}
