/*
 * Runs the script through ScriptHost with different option lists and compares the text it prints.
 * System.out is captured only for the length of each call.
 */
package com.install4j.script;

import static org.junit.Assert.assertEquals;

import com.install4j.runtime.installer.helper.ScriptHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class I4jScript_Internal_42Test {

	private static String _hosted(String... options) throws Exception {
		String[] args = new String[options.length + 1];
		args[0] = I4jScript_Internal_42.class.getName();
		System.arraycopy(options, 0, args, 1, options.length);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ScriptHost.main(args);
		} finally {
			System.setOut(console);
		}
		return printed.toString().trim();
	}

	@Test
	public void trueOnlyWhenTheLauncherActionIsSetAndTheRunIsAttended() throws Exception {
		assertEquals("true", _hosted("executeLauncherAction=true"));
		assertEquals("false", _hosted("executeLauncherAction=true", "--unattended"));
		// ScriptHost's context reads a variable as true only when the exact option name=true is
		// given, so no option and executeLauncherAction=false both read false.
		assertEquals("false", _hosted());
		assertEquals("false", _hosted("executeLauncherAction=false"));
	}
}
