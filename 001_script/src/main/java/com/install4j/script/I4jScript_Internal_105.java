/*
 * Returns true when the installer is not running in console mode; evaluate unpacks the context,
 * form component, form environment and label and delegates to eval.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JLabel;

public class I4jScript_Internal_105 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, FormComponent formComponent, FormEnvironment formEnvironment, javax.swing.JLabel label) throws Exception {
    // Only the context decides the result, so a console run gives false and any other run gives
    // true whatever the label holds.
    return !context.isConsole();
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.formcomponents.FormComponent)_param[1],(com.install4j.api.formcomponents.FormEnvironment)_param[2],(javax.swing.JLabel)_param[3]));
  }
}
