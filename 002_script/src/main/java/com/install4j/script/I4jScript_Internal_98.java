/*
 * Reads the installer's boolean variable "updaterOpenDmg" and hands it back boxed through the
 * Script evaluate entry point, which takes the installer context as its first argument.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_98 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context) throws Exception {
        return context.getBooleanVariable("updaterOpenDmg");
    }

    protected Object evaluate(Object[] _paramv) throws Exception {
        // Casts the first argument to InstallerContext, so any other type there throws
        // ClassCastException.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_paramv[0]));
    }
}
