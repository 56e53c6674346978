/*
 * Each test starts the device server in a child JVM and waits for its "Waiting for command from
 * client" line before sending anything. Commands go one of two ways. Through ServerInterface, each
 * command starts its own JVM and its output comes back as trimmed hex text. As raw UDP datagrams,
 * they go to RECEIVING_PORT and the reply is read on TRANSMITTING_PORT. The server process is
 * stopped in finally whatever the outcome.
 */
package com.dravatia.SPOT3FirmwareTool.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravatia.JavaProcess;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class SPOTDeviceServerTest {

	/**
	 * Gives the child's whole output trimmed, so a multi-line answer keeps its inner newlines for
	 * the split further down.
	 */
	private static String client(String... command) throws Exception {
		return new JavaProcess("", ServerInterface.class.getName(), command).output().trim();
	}

	@Test
	public void clientCommandsGetTheUnitsAnswers() throws Exception {
		// The first argument has the ESN:MAJOR.MINOR form that StandInUnit reads from
		// standin.units, and ESN 2529101 comes back below in the ESN reply.
		JavaProcess server = new JavaProcess("2529101:1.8", SPOTDeviceServer.class.getName());
		try {
			assertNotNull(server.lineContaining("Waiting for command from client", 10));
			Thread.sleep(1500); // the connection runner finds the unit
			// The reply is a whole packet in hex: leader AA, length 07, command FD, arguments 0E
			// 00, then the two CRC bytes AE E7.
			assertEquals("AA07FD0E00AEE7", client("selftest"));
			assertTrue(client("checkForBootloader").startsWith("AA066301"));
			assertTrue(client("startApplication").startsWith("AA066300"));
			// a raw packet with its CRC: the ESN request
			assertTrue(client("AA05015915").startsWith("AA09010026974D"));
			assertEquals("F0", client("nmea", "2"));
			assertTrue(client("nmea", "start").startsWith("AA06FD00"));
			assertEquals("FB", client("nmea", "start"));
			assertEquals("FE", client("nmea", "count"));
			// Leaves the streaming unit time for several bursts; StandInUnit queues at most one
			// GPGGA-then-GPGSV burst each 500 ms.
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

	/**
	 * A command sent as the client sends it, without a JVM start in between; gives the reply.
	 */
	private static byte[] _udp(DatagramSocket replies, String command) throws Exception {
		InetAddress server = InetAddress.getByName("127.0.0.1");
		DatagramSocket out = new DatagramSocket();
		// The character count equals the byte count only because the commands are ASCII.
		out.send(new DatagramPacket(command.getBytes(), command.length(), server, SPOTDeviceServer.RECEIVING_PORT));
		out.close();
		DatagramPacket reply = new DatagramPacket(new byte[65507], 65507);
		replies.receive(reply);
		byte[] data = new byte[reply.getLength()];
		System.arraycopy(reply.getData(), 0, data, 0, data.length);
		return data;
	}

	@Test
	public void theOnlyBufferedSentenceIsSent() throws Exception {
		JavaProcess server = new JavaProcess("2529103:1.8", SPOTDeviceServer.class.getName());
		// Bound before the first command, so no reply is missed; with the timeout set next, a lost
		// reply fails the test instead of blocking it.
		DatagramSocket replies = new DatagramSocket(SPOTDeviceServer.TRANSMITTING_PORT, InetAddress.getByName("127.0.0.1"));
		try {
			replies.setSoTimeout(4000);
			assertNotNull(server.lineContaining("Waiting for command from client", 10));
			Thread.sleep(1500); // the connection runner finds the unit
			assertEquals((byte) 0xAA, _udp(replies, "nmea start")[0]);
			Thread.sleep(200); // the unit's first second: one $GPGSV sentence
			byte[] one = _udp(replies, "nmea all");
			assertTrue("not FC, no messages", one.length > 2);
			assertEquals(1, one[1]);
			assertTrue(new String(one, 2, one.length - 2).startsWith("$GPGSV,"));
			assertEquals((byte) SPOTDeviceServer.GENERAL_ACK, _udp(replies, "nmea end")[0]);
		} finally {
			replies.close();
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
