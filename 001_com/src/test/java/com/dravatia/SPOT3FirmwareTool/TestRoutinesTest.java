/*
 * Tests the TestRoutines loops, which never return, by running each one through main in its own
 * JVM with a mode word. The test reads that JVM's output until an expected line appears, then
 * kills the process. The CRC check runs the same way through TestRoutines' own main. The
 * invalid-file case and logVibrationOutput run in this JVM.
 */
package com.dravatia.SPOT3FirmwareTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravatia.JavaProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

public class TestRoutinesTest {

	/**
	 * Runs one of the TestRoutines loops, which never return, in a JVM of its own.
	 */
	public static void main(String[] args) throws Exception {
		// The mode word chooses the loop; any word other than update, query or timers runs the
		// vibration test with args[1] parsed as its number.
		if (args[0].equals("update"))
			TestRoutines.continuouslyUpdateFirmware(args[1]);
		else if (args[0].equals("query"))
			TestRoutines.continuouslyQueryTheDevice();
		else if (args[0].equals("timers"))
			TestRoutines.checkTimers();
		else
			TestRoutines.vibrationTest(Integer.parseInt(args[1]));
	}

	private static String _loopLine(String text, String... args) throws Exception {
		// Each loop works with unit 2529110 at firmware 1.8.
		JavaProcess loop = new JavaProcess("2529110:1.8", TestRoutinesTest.class.getName(), args);
		try {
			return loop.lineContaining(text, 30);
		} finally {
			// Stopped in finally, since the loop would otherwise keep running.
			loop.stop();
		}
	}

	@Test
	public void mainLogsTheCrcCheck() throws Exception {
		String out = new JavaProcess("", TestRoutines.class.getName()).output();
		assertTrue(out.contains("TestRoutine | ..."));
		assertTrue(out.contains("crc | ____________________"));
		// CRC-24, polynomial 0x131FF19 from 0xFFFFFF, inverted: 25 72 02, logged as signed bytes
		// from the last one
		assertTrue(out, out.contains("CRC | 2114370\n"));
	}

	@Test
	public void continuouslyUpdateFirmwareUploadsUntilTheFileIsInvalid() throws Exception {
		assertNotNull(_loopLine("UPLOAD_COMPLETED_SUCCESSFULLY", "update", "hxfl/SpotTrace_V1_8.hex"));
		File notHex = File.createTempFile("firmware", ".hex");
		notHex.deleteOnExit();
		// This case runs in this JVM, with a unit of its own, because an invalid file throws
		// before any loop starts.
		System.setProperty("standin.units", "2529111:1.8");
		try {
			TestRoutines.continuouslyUpdateFirmware(notHex.getPath());
			fail();
		} catch (IOException e) {
			assertEquals("File is not valid intel hex format", e.getMessage());
		} finally {
			System.clearProperty("standin.units");
		}
	}

	@Test
	public void continuouslyQueryTheDeviceReadsModeEsnFirmwareAndSettings() throws Exception {
		assertNotNull(_loopLine("Dock Mode", "query"));
	}

	@Test
	public void checkTimersLogsBothWakeUpTimers() throws Exception {
		assertNotNull(_loopLine("A: 60 B: 30", "timers"));
	}

	@Test
	public void vibrationTestLogsTheUnitsCounts() throws Exception {
		assertTrue(_loopLine("\t0\t2\t2", "vibration", "10").contains(" | AA 07 08 00 02 "));
	}

	@Test
	public void logVibrationOutputShowsBothBytesAndTheirValue() {
		PrintStream console = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			TestRoutines.logVibrationOutput(new byte[] {(byte) 0xAA, 7, 8, 1, 2, 0, 0});
		} finally {
			System.setOut(console);
		}
		// The bytes 01 and 02 give the value 258, 1 × 256 + 2, logged after each byte on its own.
		assertTrue(captured.toString().contains("AA 07 08 01 02 00 00\t1\t2\t258"));
	}
}
