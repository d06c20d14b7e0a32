/*
 * Decides a screen condition from two installer variables, returning true unless both isArchive
 * and isDmg are set; evaluate unpacks the context and screen from the parameter array and
 * delegates to eval.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_100 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
    // A non-archive run returns true before isDmg is read; isArchive true with isDmg false also
    // returns true, so only the true/true pair gives false.
    if (!context.getBooleanVariable("isArchive")) {
      return true;
    }
    else if (!context.getBooleanVariable("isDmg")) {
      return true;
    }
    return false;
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.screens.InstallerScreen)_param[1]));
  }
}
