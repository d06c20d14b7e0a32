/*
 * Returns true only when both isArchive and isDmg are set, which is the exact negation of the
 * condition in I4jScript_Internal_100.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_106 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, com.install4j.api.screens.InstallerScreen screen) throws Exception {
    // isDmg is read only after isArchive is found true; isArchive true with isDmg false falls
    // through to false.
    if (context.getBooleanVariable("isArchive")) {
      if (context.getBooleanVariable("isDmg")) {
        return true;
      }
    }
    return false;
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.screens.InstallerScreen)_param[1]));
  }
}
