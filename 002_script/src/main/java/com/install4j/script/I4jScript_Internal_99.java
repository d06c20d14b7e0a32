/*
 * Shows the file path held in the installer variable "updaterDownloadFile" through Util.showPath,
 * then reports true, boxed, through the Script evaluate entry point.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_99 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext context, InstallAction current) throws Exception {
        // The variable's value is cast to String, so a non-String value throws ClassCastException
        // before the path is shown.
        Util.showPath((String)context.getVariable("updaterDownloadFile"));
        return true;
    }

    protected Object evaluate(Object[] _paramv) throws Exception {
        // Expects the installer context at index 0 and the current install action at index 1.
        return PrimitiveWrapper.wrap(eval((InstallerContext) _paramv[0], (InstallAction) _paramv[1]));
    }
}
