/*
 * Runs a UDP command server that lets local clients talk to a connected SPOT device. The
 * constructor binds the receive socket and starts a SPOTDeviceConnectionRunner thread, whose
 * callbacks set or clear currentDevice. run then loops: it reads a datagram as text and either
 * answers with a one-byte status code or passes the command to the device and returns its reply.
 * "nmea start" launches a passthrough thread that fills a bounded buffer of sentences, which
 * clients later pull with "nmea all" or "nmea <count>". That buffer is guarded by the server's own
 * monitor, and the two boolean flags tell the passthrough thread when to stop.
 */
package com.dravatia.SPOT3FirmwareTool.server;

import com.dravatia.Log;
import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.SPOT3FirmwareTool.SPOTDeviceConnectionRunner;
import com.dravatia.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SPOTDeviceServer implements Runnable, SPOTDeviceConnectionRunner.SPOT3ConnectionRunnerListener {
	static String TAG = "SpotTerminal"; 
	
	//ERROR Constants
	public static final int DEVICE_NOT_RESPONDING_ERROR = 255;
	/**
	 * Each code is sent alone as a one-byte datagram. All are in 0..255, so the (byte) cast used
	 * in replies is undone by the client's & 0xFF.
	 */
	public static final int UNRECOGNIZED_COMMAND_ERROR = 254;
	public static final int DEVICE_NACKED_ENTER_NMEA = 253;
	public static final int NO_NMEA_MESSAGES_AVAILABLE = 252;
	public static final int NMEA_ALREADY_RUNNING = 251; // Returned if NMEA passthrough has already been started
	public static final int NMEA_NOT_RUNNING = 240;
	public static final int NO_DEVICE_CONNECTED = 241;
	public static final int GENERAL_ACK = 221;
	
	//PORT Constants
	public static final int RECEIVING_PORT = 5101;
	/**
	 * Commands arrive on RECEIVING_PORT. Every reply goes to the sender's address but on this
	 * fixed port, whatever port the request came from, so a client must be listening on 5102.
	 */
	public static final int TRANSMITTING_PORT = 5102;
	
	//COMMAND Constants
	public static final String NMEA_COMMAND = "nmea";
	public static final String NMEA_START_ARGUEMENT = "start";
	public static final String NMEA_END_ARGUEMENT = "end";
	public static final String NMEA_ALL_ARGUEMENT = "all";
	public static final String EXIT_COMMAND = "exit";
	public static final String SELF_TEST_COMMAND = "selftest";
	public static final String CHECK_FOR_BOOTLOADER = "checkForBootloader";
	public static final String START_APPLICATION = "startApplication";
	/**
	 * Only ServerInterface reads these, when choosing its receive timeout. handleCommand has no
	 * branch for them.
	 */
	public static final String SET_TIMEOUT_20 = "timeout20";
	public static final String SET_TIMEOUT_30 = "timeout30";
	public static final String SET_TIMEOUT_60 = "timeout60";
	
	/**
	 * Caps the NMEA buffer. It also keeps any batch count within one byte.
	 */
	private static final int MAX_MESSAGE_COUNT = 255;
	
	
	private DatagramSocket socket;
	/**
	 * Oldest sentence at index 0. The passthrough thread appends and the receive loop drains, both
	 * inside synchronized blocks on this server.
	 */
	private ArrayList<byte[]> nmeaMessages;
	
	/**
	 * Set when passthrough starts. Cleared by "nmea end", by the failed or ended callbacks, and by
	 * stopProcesses. The delegate polls it to decide whether to continue.
	 */
	private boolean continueNMEA;
	/**
	 * Written from the connection runner thread through deviceDidConnect and deviceDidDisconnect,
	 * and read by the receive loop. While it is null, every request is answered with
	 * NO_DEVICE_CONNECTED.
	 */
	private SPOTDevice currentDevice;
	private SPOTDeviceConnectionRunner deviceRunner;
	
	private boolean continueRunning;
	
	public SPOTDeviceServer(InetAddress address, int port) throws IOException {
		nmeaMessages = new ArrayList<byte[]>();
		continueNMEA = false;
		currentDevice = null;
		
		socket = new DatagramSocket(port, address);
		// The runner starts here rather than in run, so device callbacks can arrive before the
		// receive loop begins.
		deviceRunner = new SPOTDeviceConnectionRunner(this);
		Thread t = new Thread(deviceRunner);
		t.start();
	}
	
	
	@Override
	public void run() {
		continueRunning = true;
		
		while(continueRunning) {
			// A fresh 100-byte buffer each pass; DatagramSocket truncates longer datagrams to 100
			// bytes.
			byte[] buf = new byte[100];
			DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
			
			try {
				Log.createLog(TAG, "Waiting for command from client");
				socket.receive(inPacket);
				
				// Only the sender's address is kept; replies ignore the sender's port and go to
				// TRANSMITTING_PORT.
				InetAddress listenerAddress = inPacket.getAddress();
				
				// The device check comes before parsing, so with no device even "exit" only gets
				// NO_DEVICE_CONNECTED.
				if(currentDevice != null) {
					//Will need to add checks for exit command to ensure data transmitted is actually a string
					String command = new String(inPacket.getData(), 0, inPacket.getLength());
					
					Log.createLog(TAG, "Received Command: " + command);
					
					// The ACK is sent before stopProcesses closes the socket and the device, then
					// System.exit ends the JVM with status 1.
					if(command.equalsIgnoreCase(EXIT_COMMAND)) {
						respondToClient(new byte[]{(byte) GENERAL_ACK}, listenerAddress);
						stopProcesses();
						System.exit(1);
						continue;
					}
					
					handleCommand(command, listenerAddress);
				} else {
					Log.createLog(TAG, "No Device Connected");
					respondToClient(new byte[]{(byte) NO_DEVICE_CONNECTED}, listenerAddress);
				}
				
			} catch (IOException e) {
				// A failed receive is printed and the loop keeps going.
				e.printStackTrace();
			}
		}
		
		Log.createLog(TAG, "TestServer is shutting down");
	}
	
	@Override
	public void deviceWouldNotRespond() {
	}

	@Override
	public void deviceFound() {
	}

	@Override
	public void deviceDidConnect(SPOTDevice connectedDevice) {
		this.currentDevice = connectedDevice;
	}

	@Override
	public void deviceDidDisconnect() {
		this.currentDevice = null;
	}

	
	/**
	 * Multi-word input is accepted only as an nmea command. A single word is either one of three
	 * named device calls or is handed whole to Util.stringToHex and sent to the device as raw
	 * data. A null result or an IOException from the device becomes DEVICE_NOT_RESPONDING_ERROR.
	 */
	private void handleCommand(String command, InetAddress listenerAddress) {
		
		//Most commands are only one word
		//It's easier to know if it's an NMEA command this way
		String[] cArgs = command.split(" ");
		
		// The split is on single spaces, so "nmea 10" gives ["nmea","10"], while "nmea  start"
		// with two spaces gives an empty second element and is not read as start.
		if(cArgs.length > 1) {
			if(cArgs[0].equalsIgnoreCase(NMEA_COMMAND)) {
				handleNmeaCommand(cArgs, listenerAddress);
			} else {
				Log.createLog(TAG, "Unrecognized command " + cArgs[0] + " received");
				respondToClient(new byte[]{(byte) UNRECOGNIZED_COMMAND_ERROR}, listenerAddress);
			}
		} else {
		
			// output stays null if a device call throws; the empty catch below leaves that to the
			// null check.
			byte[] output = null;
			try {
				if(cArgs[0].equalsIgnoreCase(SELF_TEST_COMMAND)) {
					output = currentDevice.selfTest();
				} else if(cArgs[0].equalsIgnoreCase(CHECK_FOR_BOOTLOADER)) {
					output = currentDevice.loadBootloaderState();
				} else if(cArgs[0].equalsIgnoreCase(START_APPLICATION)) {
					output = currentDevice.startApplication();
				} else {
					// The whole command string is converted, not cArgs[0]. A null result is
					// answered with UNRECOGNIZED_COMMAND_ERROR and never reaches the device.
					byte[] data = Util.stringToHex(command);
					
					if(data == null) {
						output = new byte[]{(byte) UNRECOGNIZED_COMMAND_ERROR};
					} else {
						output = currentDevice.transferRawData(data);
					}
					
				}
			} catch (IOException e) {
			}
			
			if(output == null) {
				output = new byte[]{(byte) DEVICE_NOT_RESPONDING_ERROR};
				Log.createLog(TAG, "Device not responding");
			}
			
			respondToClient(output, listenerAddress);
		}
		
	}
	
	/**
	 * Only cArgs[1] is read, so extra words are ignored. Every argument other than start requires
	 * passthrough to be running, and "end" sends no reply from this method.
	 */
	private void handleNmeaCommand(String[] cArgs, InetAddress listenerAddress) {
		//NMEA commands: nmea [start, end, all, <int>]
		
		if(cArgs[1].equalsIgnoreCase(NMEA_START_ARGUEMENT)) {
			if(!continueNMEA) {
				Log.createLog(TAG, "Starting NMEA Passthrough");
				starNmeaPassThrough(currentDevice, listenerAddress);
			} else {
				Log.createLog(TAG, "NMEA Passthrough already started");
				respondToClient(new byte[]{(byte) NMEA_ALREADY_RUNNING}, listenerAddress);
			}
		} else {
		
			if(!continueNMEA) {
				Log.createLog(TAG, "NMEA has not been started");
				respondToClient(new byte[]{(byte) NMEA_NOT_RUNNING}, listenerAddress);
			} else {
			
				if(cArgs[1].equalsIgnoreCase(NMEA_ALL_ARGUEMENT)) {
					// Asks for every buffered sentence; respondToNmeaMessages caps count at the
					// buffer size anyway.
					int count = nmeaMessages.size();
					respondToNmeaMessages(count, listenerAddress);
					
				} else if(cArgs[1].equalsIgnoreCase(NMEA_END_ARGUEMENT)) {
					synchronized (this) { nmeaMessages.clear(); }
					continueNMEA = false;
				} else {
					//Should be an integer now
					try {
						// Zero or negative counts parse fine and end in
						// NO_NMEA_MESSAGES_AVAILABLE; for example, "nmea -3" gets that code.
						int count = Integer.parseInt(cArgs[1]);
						respondToNmeaMessages(count, listenerAddress);
						
					} catch(NumberFormatException e) {
						Log.createLog(TAG, "Unrecognized command " + cArgs[1] + " received");
						respondToClient(new byte[]{(byte) UNRECOGNIZED_COMMAND_ERROR}, listenerAddress);
					}
				}
			
			}
			
		}
		
		
	}
	
	/**
	 * continueNMEA is set before the thread starts, so a second "nmea start" that arrives
	 * meanwhile gets NMEA_ALREADY_RUNNING. The reply to start is sent from the passthrough thread:
	 * the device's ack on success, or DEVICE_NACKED_ENTER_NMEA on failure.
	 */
	private void starNmeaPassThrough(final SPOTDevice device, final InetAddress listenerAddress) {
		continueNMEA = true;
		Thread t = new Thread() {
			@Override
			public void run() {
				// Runs on this new thread, so the receive loop keeps serving commands. The device
				// captured at start is used even if currentDevice later changes.
				device.enterNMEAPassthrough(new SPOTDevice.NMEAPassThroughDelegate() {
					
					@Override
					public boolean shouldContinuePassthrough() {
						// Returns false once either "nmea end" or shutdown clears its flag.
						if(continueNMEA && continueRunning) {
							return true;
						} else {
							return false;
						}
					}
					
					@Override
					public void receivedMessage(byte[] message) {
						//Only keep GSV sentences
						if(message[3] == 71 && message[4] == 83 && message[5] == 86) {
							// The buffer holds at most MAX_MESSAGE_COUNT entries and drops the
							// oldest first. Each sentence arrives on a thread of its own.
							synchronized (SPOTDeviceServer.this) {
								if(nmeaMessages.size() == MAX_MESSAGE_COUNT) {
									nmeaMessages.remove(0);
								}
								
								nmeaMessages.add(message);
							}
						}
					}
					
					@Override
					public void receivedInvalidMessage(byte[] message) {
						Log.createLog(TAG, "Recevied Invalid message " + Util.byteString(message));
					}
					
					@Override
					public void didEnterPassThrough(byte[] ack) {
						Log.createLog(TAG, "NMEA Passthrough started");
						// The device's ack bytes are forwarded unchanged as the answer to "nmea
						// start".
						respondToClient(ack, listenerAddress);
					}
					
					@Override
					public void passThroughFailed() {
						Log.createLog(TAG, "NMEA Passthrough failed");
						// Clearing the flag lets a later "nmea start" try again.
						continueNMEA = false;
						respondToClient(new byte[]{(byte) DEVICE_NACKED_ENTER_NMEA}, listenerAddress);
					}

					@Override
					public void passThroughEnded(boolean success) {
						Log.createLog(TAG, "Passthrough has ended " + success);
						continueNMEA = false;
						respondToClient(new byte[]{(byte) GENERAL_ACK}, listenerAddress);
						// Clearing under the same monitor as respondToNmeaMessages prevents a
						// drain and a clear from running at once.
						synchronized (SPOTDeviceServer.this) { nmeaMessages.clear(); }
					}
				});
				
			}
		};
		
		t.start();
	}
	
	/**
	 * The flags are cleared first, so the passthrough delegate and the receive loop both see the
	 * stop before their resources close.
	 */
	private void stopProcesses() {
		continueNMEA = false; //Stop any passthroughs
		continueRunning = false; //Stop Threads
	
		socket.close(); //Close receive socket
		currentDevice.close(); //Close currentDevice
		deviceRunner.stop(); //Stop Runner
	}
	
	/**
	 * Sends each reply from a new socket on a system-chosen port. Send errors are only printed, so
	 * callers never learn a reply was lost.
	 */
	private void respondToClient(byte[] payload, InetAddress outgoingAddress) {
		try {
			DatagramSocket receiver = new DatagramSocket();
			
			DatagramPacket outpacket = new DatagramPacket(payload, payload.length, outgoingAddress, TRANSMITTING_PORT);
			
			receiver.send(outpacket);
			receiver.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends up to count buffered sentences, oldest first, and removes them from the buffer. The
	 * layout is two count bytes, the sentences back to back, then a trailing zero byte. A count
	 * above the buffer size is cut to the size: with 5 buffered, "all" sends 5.
	 */
	private synchronized void respondToNmeaMessages(int count, InetAddress listenerAddress) {
		int size = nmeaMessages.size();
		
		if(count > size) {
			count = size;
		}
		
		if(count <= 0) {
			Log.createLog(TAG, "No Messages available to send");
			respondToClient(new byte[]{(byte) NO_NMEA_MESSAGES_AVAILABLE}, listenerAddress);
		} else {
		
			ArrayList<byte[]> outgoingMessages = new ArrayList<byte[]>(count);
			int payloadSize = 0;
							
			// Each pass takes index 0 after the previous one was removed, so sentences leave in
			// arrival order.
			for(int i=0; i<count; i++) {
				byte[] b = nmeaMessages.get(0);
				nmeaMessages.remove(0);
				outgoingMessages.add(b);
								
				payloadSize += b.length;
			}
							
			int sizeByteOffset = 2; //for number of messages we're transferring
			
			int x = sizeByteOffset;
			// For example, three sentences of 20, 21 and 22 bytes give payloadSize 63 and a
			// 66-byte array: bytes 0-1 hold the count, bytes 2-64 the sentences, and byte 65 stays
			// zero.
			byte[] fullPayload = new byte[payloadSize + sizeByteOffset + 1]; //Plus one for null termination character
							
			for(byte[] b: outgoingMessages) {
				for(int i=0; i<b.length; i++) {
					byte m = b[i];
								
					fullPayload[x] = m;
								
					x++;
				}
			}
								
			// The buffer cap keeps count at 255 or less, so it fits in the second byte.
			fullPayload[0] = (byte)(count & 0x00FF0000);
			// With count 3, byte 1 is 3.
			fullPayload[1] = (byte)(count & 0x000000FF);
								
			Log.createLog(TAG, "Responding with " + count + " NMEA messages");
			respondToClient(fullPayload, listenerAddress);
		}
	}
	
	
	
	/**
	 * Starts the server standalone on loopback, so only local clients reach it. The IPv4 property
	 * is set before any socket is created so that it takes effect.
	 */
	public static void main(String[] args) {
		System.setProperty("java.net.preferIPv4Stack", "true");
		
		try {
			InetAddress addr = InetAddress.getByName("127.0.0.1");
			SPOTDeviceServer server = new SPOTDeviceServer(addr, RECEIVING_PORT);
			
			Thread t = new Thread(server);
			t.start();
		} catch (UnknownHostException e) { 
			Log.createLog(TAG, "UnknownHostException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.createLog(TAG, "SocketException");
			e.printStackTrace();
		}	
	}

}
