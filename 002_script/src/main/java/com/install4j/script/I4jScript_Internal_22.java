/*
 * Pauses a console installer until the user presses Enter, then reports true through the generic
 * script entry point.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_22 extends Script {
  private static final long serialVersionUID = 1L;
  
  private boolean eval(InstallerContext context, FormComponent component, FormEnvironment environment, Console console) throws Exception {
    // Blocks here, and the result is true however the wait ends.
    console.waitForEnter();
    return true;
  }
  
  /**
   * Casts args by position as context, component, environment and console, so a mismatch throws
   * ClassCastException before any waiting.
   */
  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (Console)args[3]));
  }
}
