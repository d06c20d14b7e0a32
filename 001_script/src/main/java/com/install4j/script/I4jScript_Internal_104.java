/*
 * Passes the path stored in the updaterDownloadFile variable to Util.showPath from a form
 * component callback, producing no result.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_104 extends Script {
private static final long serialVersionUID = 1L;


private void eval(InstallerContext context, FormComponent formComponent, FormEnvironment formEnvironment) throws Exception {
    // The variable must hold a String; any other type makes the cast throw ClassCastException.
    Util.showPath(((String)context.getVariable("updaterDownloadFile")));
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.formcomponents.FormComponent)_param[1],(com.install4j.api.formcomponents.FormEnvironment)_param[2]);
    // eval returns nothing, so this callback always yields null.
    return null;
  }
}
