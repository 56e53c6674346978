/*
 * Computes a yes/no condition for an installer action: true only when the boolean variable
 * executeLauncherAction is set and the installer is not running unattended.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_42 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        // In unattended mode the result is false even when the variable is set.
        if (context.getBooleanVariable("executeLauncherAction") && !context.isUnattended()) {
            return true;
        }
        return false;
    }

    protected Object evaluate(Object[] params) throws Exception {
        // params must hold the context first and the action second; eval ignores the action.
        return PrimitiveWrapper.wrap(eval((InstallerContext)params[0], (InstallAction)params[1]));
    }
}
