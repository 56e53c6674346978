package com.dravatia.SPOT3FirmwareTool.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravatia.JavaProcess;

import org.junit.Test;

public class SPOTDeviceServerTest {

	private static String client(String... command) throws Exception {
		return new JavaProcess("", ServerInterface.class.getName(), command).output().trim();
	}

	@Test
	public void clientCommandsGetTheUnitsAnswers() throws Exception {
		JavaProcess server = new JavaProcess("2529101:1.8", SPOTDeviceServer.class.getName());
		try {
			assertNotNull(server.lineContaining("Waiting for command from client", 10));
			Thread.sleep(1500); // the connection runner finds the unit
			assertEquals("AA07FD0E00AEE7", client("selftest"));
			assertTrue(client("checkForBootloader").startsWith("AA066301"));
			assertTrue(client("startApplication").startsWith("AA066300"));
			// a raw packet with its CRC: the ESN request
			assertTrue(client("AA05015915").startsWith("AA09010026974D"));
			assertEquals("F0", client("nmea", "2"));
			assertTrue(client("nmea", "start").startsWith("AA06FD00"));
			assertEquals("FB", client("nmea", "start"));
			assertEquals("FE", client("nmea", "count"));
			Thread.sleep(2500);
			String two = client("nmea", "2");
			assertEquals(2, two.split("\n").length);
			assertTrue(two.startsWith("$GPGSV,"));
			assertTrue(client("nmea", "all").startsWith("$GPGSV,"));
			assertEquals("DD", client("nmea", "end"));
			assertEquals("FE", client("not-hex"));
			assertEquals("DD", client("exit"));
			assertTrue(server.hasEnded(10));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoUnitEveryCommandIsAnsweredNoDeviceConnected() throws Exception {
		JavaProcess server = new JavaProcess("", SPOTDeviceServer.class.getName());
		try {
			assertNotNull(server.lineContaining("Waiting for command from client", 10));
			assertEquals("F1", client("selftest"));
			assertEquals("F1", client("exit"));
		} finally {
			server.stop();
		}
	}
}
