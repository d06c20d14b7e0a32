/*
 * Returns one of two fixed strings: "testing" when the IsTesting compiler variable parses as true,
 * and the other string otherwise.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_75 extends Script {
private static final long serialVersionUID = 1L;


private Object eval(InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
    // parseBoolean gives true for "TRUE" or "true" but false for "1", "yes" or null, and each of
    // those takes the non-testing branch.
    if (Boolean.parseBoolean(context.getCompilerVariable("IsTesting"))) {
      return "testing";
    }
    return "blablub";
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.actions.InstallAction)_param[1]));
  }
}
