/*
 * Stand-in for the install4j runtime, which no registry here serves: only what the project's
 * install4j scripts use.
 */
package com.install4j.runtime.installer.helper;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.Console;

import java.util.Arrays;
import java.util.List;

/**
 * The installer's part: ScriptHost <script class> [name=value ...] [--unattended] loads the script,
 * hands it the context, nothing for the form component, form environment or action it ignores,
 * and a console on standard input, then prints what evaluate gives.
 */
public class ScriptHost {
	public static void main(String[] args) throws Exception {
		final List<String> options = Arrays.asList(args).subList(1, args.length);
		InstallerContext context = new InstallerContext() {
			public boolean getBooleanVariable(String name) {
				return options.contains(name + "=true");
			}

			public boolean isUnattended() {
				return options.contains("--unattended");
			}
		};
		Script script = (Script) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		System.out.println(script.evaluate(new Object[] {context, null, null, new Console()}));
	}
}
