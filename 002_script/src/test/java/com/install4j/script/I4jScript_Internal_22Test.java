/*
 * Checks that the hosted script waits on the console for a line and then prints true. ScriptHost
 * runs on its own thread while the test types into a pipe that replaces System.in and captures
 * standard output. Both streams are put back in finally.
 */
package com.install4j.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.install4j.runtime.installer.helper.ScriptHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class I4jScript_Internal_22Test {

	@Test
	public void waitsForEnterOnTheConsoleThenGivesTrue() throws Exception {
		PrintStream console = System.out;
		InputStream keyboard = System.in;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PipedOutputStream typed = new PipedOutputStream();
		// Replaced before the host thread starts, because the Console that ScriptHost.main creates
		// opens its reader on System.in when it is built.
		System.setIn(new PipedInputStream(typed));
		System.setOut(new PrintStream(printed, true));
		try {
			Thread host = new Thread() {
				public void run() {
					try {
						ScriptHost.main(new String[] {I4jScript_Internal_22.class.getName()});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			host.start();
			host.join(500);
			assertTrue(host.isAlive());
			typed.write('\n');
			typed.flush();
			host.join(5000);
		} finally {
			System.setOut(console);
			System.setIn(keyboard);
		}
		assertEquals("true", printed.toString().trim());
	}
}
