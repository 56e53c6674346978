/*
 * Tests Log's console output, tag blocking, operating system and HTTP request logging, redirection
 * to a new log file and the merged ESN list. Tests that read output replace System.out with a
 * print stream over a buffer. The After method puts the saved console back, so one test's capture
 * cannot swallow another test's output.
 */
package com.dravatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.junit.After;
import org.junit.Test;

public class LogTest {
	/**
	 * Taken when the test object is made, before any capture replaces System.out.
	 */
	private final PrintStream _console = System.out;

	@After
	public void restoreConsole() {
		System.setOut(_console);
	}

	private ByteArrayOutputStream _capture() {
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before the test reads it.
		System.setOut(new PrintStream(captured, true));
		return captured;
	}

	@Test
	public void blockedTagIsLeftOutWhileOtherTagsAreStamped() {
		ByteArrayOutputStream captured = _capture();
		Log.disableLoggingOfTag("LogTest.blocked");
		Log.createLog("LogTest.blocked", "hidden");
		Log.createLog("LogTest.open", "shown");
		String out = captured.toString();
		assertFalse(out.contains("hidden"));
		// Only the open tag's line may appear: a timestamp with milliseconds, then the tag and the
		// message.
		assertTrue(out, out.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} - LogTest.open \\| shown\\s*"));
	}

	@Test
	public void operatingSystemAndHttpRequestsAreLogged() {
		ByteArrayOutputStream captured = _capture();
		Log.logOperatingSystemInformation();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("major", "1");
		Log.logHttpRequest("LogTest", new HttpPost("http://localhost/public/device"), params);
		String out = captured.toString();
		assertTrue(out.contains("OS | " + System.getProperty("os.name")));
		assertTrue(out.contains("java | " + System.getProperty("java.version")));
		assertTrue(out.contains("LogTest | POST http://localhost/public/device"));
		assertTrue(out.contains("major : 1"));
	}

	@Test
	public void redirectSendsLaterOutputToANewLogFile() throws Exception {
		// The log file's name holds nothing the test can predict but its suffix, so the file is
		// found by that suffix and by a modification time no earlier than a second before the
		// redirect.
		long before = System.currentTimeMillis();
		Log.redirectOutputToLogFile("logtest.run");
		Log.createLog("LogTest", "into the file");
		// Flushed so the line is in the file before it is read.
		System.out.flush();
		File found = null;
		for (File f : new File(Log._logFileDirectory()).listFiles()) {
			if (f.getName().endsWith("_logtest-run.log") && f.lastModified() >= before - 1000)
				found = f;
		}
		assertTrue(Util.readFileAsString(found).contains("LogTest | into the file"));
		found.delete();
	}

	@Test
	public void logEsnsMergesIntoASortedFileAndKeepsABackup() throws Exception {
		File esns = new File(Log._logFileDirectory() + "ESNS.txt");
		File backup = new File(Log._logFileDirectory() + "ESNS_bak.txt");
		// Both files are removed first so the first call starts with no list.
		esns.delete();
		backup.delete();
		Log.logEsns(new ArrayList<Integer>(Arrays.asList(2529100, 2471184)));
		assertEquals("2471184\n2529100\n", Util.readFileAsString(esns));
		// No backup is made when there was no earlier list.
		assertFalse(backup.exists());

		// Merges with the list on file: 2529100 appears once, 3000001 is added in order, and the
		// previous list becomes the backup.
		Log.logEsns(new ArrayList<Integer>(Arrays.asList(3000001, 2529100)));
		assertEquals("2471184\n2529100\n3000001\n", Util.readFileAsString(esns));
		assertEquals("2471184\n2529100\n", Util.readFileAsString(backup));
	}
}
