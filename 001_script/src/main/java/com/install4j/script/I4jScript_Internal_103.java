/*
 * Returns true when the isArchive variable is not set; the form component, form environment and
 * button group are cast from the parameter slots, but the result depends on the context alone.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.ButtonGroup;

public class I4jScript_Internal_103 extends Script {
private static final long serialVersionUID = 1L;


private boolean eval(InstallerContext context, FormComponent formComponent, FormEnvironment env, javax.swing.ButtonGroup buttonGroup) throws Exception {
    return !context.getBooleanVariable("isArchive");
  }
  @Override
protected Object evaluate(Object[] _param) throws Exception {
    // The four slots must arrive in this order and with these types, or the casts throw
    // ClassCastException before eval runs.
    return PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)_param[0],(com.install4j.api.formcomponents.FormComponent)_param[1],(com.install4j.api.formcomponents.FormEnvironment)_param[2],(javax.swing.ButtonGroup)_param[3]));
  }
}
