package com.dravatia.SPOT3FirmwareTool.server;

import com.dravatia.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class ServerInterface {
	
	
	/**
	 * Reads a big-endian 16-bit count from the first two bytes, then prints each zero-terminated
	 * segment that follows until count segments are printed. For example, bytes 00 02 'a' 'b' 00
	 * 'c' 'd' 00 print "ab" then "cd".
	 */
	private static void handleNmeaMessageResponse(byte[] rawData) {
		int printCount = ((rawData[0] & 0xFF) <<  8) | (rawData[1] & 0xFF);
		
		int prints = 0;
		
		byte[] message = new byte[500];
		int i = 0;
		// A zero count prints -1 instead of any sentences.
		if(printCount == 0) {
			System.out.println(-1);
			return;
		}
		
		for(int x = 2; x < rawData.length; x++) { //First 2 bytes are counter
			byte b = rawData[x];
			message[i] = b;
			
			// A zero byte ends the segment; i resets so the next segment starts at message[0].
			if(b == 0) { //Message has been terminated
				String msg = new String(message, 0, i);
				System.out.println(msg);
				i = 0;
				
				prints++;
				
				if(prints == printCount) {
					return;
				}
			} else {
				i++;
			}
			
		}
	}
	
	
	public static void main(String[] args) {
		
		try {
			
			System.setProperty("java.net.preferIPv4Stack","true");
			
			InetAddress addr = InetAddress.getByName("127.0.0.1");
			
			DatagramSocket outSocket = new DatagramSocket();
			// The reply socket is bound before the command is sent, so a fast reply cannot arrive
			// unheard. If another process holds the port, the bind fails and the catch prints
			// "FA".
			DatagramSocket inSocket = new DatagramSocket(SPOTDeviceServer.TRANSMITTING_PORT, addr);
			
			// 65507 bytes is the largest UDP payload over IPv4.
			byte[] inBuf = new byte[65507];
			DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length, addr, SPOTDeviceServer.TRANSMITTING_PORT);
			
			if(args.length == 0) {
				System.out.println("Expecting arguements. Received none.");
				
				System.exit(-1);
				return;
			}
			
			int size = args.length;
			// Arguments are joined with single spaces, matching the server's split(" ").
			String fullCommand = "";
			for(int i=0; i<size; i++) {
				fullCommand += args[i];
				
				if(i < size-1) {
					fullCommand += " ";
				}
			}
			
			byte[] buf = fullCommand.getBytes();
			DatagramPacket out = new DatagramPacket(buf, buf.length, addr, SPOTDeviceServer.RECEIVING_PORT);
			
			outSocket.send(out);
			
			// The default wait is 4 s. selftest and startApplication get 15 s, and
			// checkForBootloader gets 7 s, compared case-insensitively against the whole command.
			int timeout = 4000;
			if (fullCommand.equalsIgnoreCase(SPOTDeviceServer.SELF_TEST_COMMAND) && fullCommand.equalsIgnoreCase(SPOTDeviceServer.SET_TIMEOUT_20)) {
				timeout = 20000;
			}  else if  (fullCommand.equalsIgnoreCase(SPOTDeviceServer.SELF_TEST_COMMAND) && fullCommand.equalsIgnoreCase(SPOTDeviceServer.SET_TIMEOUT_30)) {
				timeout = 30000;
			} else if  (fullCommand.equalsIgnoreCase(SPOTDeviceServer.SELF_TEST_COMMAND) && fullCommand.equalsIgnoreCase(SPOTDeviceServer.SET_TIMEOUT_60)) {
				timeout = 60000;
			} else if(fullCommand.equalsIgnoreCase(SPOTDeviceServer.SELF_TEST_COMMAND) || fullCommand.equalsIgnoreCase(SPOTDeviceServer.START_APPLICATION)) {
				timeout = 15000;
			} else if(fullCommand.equalsIgnoreCase(SPOTDeviceServer.CHECK_FOR_BOOTLOADER)) {
				timeout = 7000;
			}
			
			inSocket.setSoTimeout(timeout);
			inSocket.receive(inPacket);
			
			outSocket.close();
			inSocket.close();
			
			// getData returns the whole 65507-byte buffer. Bytes past the reply are still zero,
			// because the buffer was received into only once.
			byte[] rawData = inPacket.getData();
			
			// Any reply whose first byte equals a status code is printed as that code and exits
			// with -1, even when the byte came from the device's own data.
			int singleResponse = (rawData[0] & 0xFF);
			
			switch (singleResponse) {
				case SPOTDeviceServer.DEVICE_NOT_RESPONDING_ERROR:
				case SPOTDeviceServer.UNRECOGNIZED_COMMAND_ERROR:
				case SPOTDeviceServer.NMEA_ALREADY_RUNNING:
				case SPOTDeviceServer.DEVICE_NACKED_ENTER_NMEA:
				case SPOTDeviceServer.NO_NMEA_MESSAGES_AVAILABLE:
				case SPOTDeviceServer.NMEA_NOT_RUNNING:
				case SPOTDeviceServer.NO_DEVICE_CONNECTED:
				case SPOTDeviceServer.GENERAL_ACK:
					System.out.println(Util.singleByteString((byte)singleResponse));
				
					
					
					System.exit(-1);
					return;
			}
			
			// For nmea arguments other than start, the reply is parsed as a batch. The ack for
			// "nmea start" falls through to the raw branch.
			boolean nmeaCommand = args[0].equalsIgnoreCase(SPOTDeviceServer.NMEA_COMMAND);
			
			if(nmeaCommand && !args[1].equalsIgnoreCase(SPOTDeviceServer.NMEA_START_ARGUEMENT)) {
				
				handleNmeaMessageResponse(rawData);
				
				return;
			} else {
				// Takes the second byte as the number of bytes to print, counted from index 0; a
				// reply starting 0x10 0x04 prints its first four bytes.
				size = rawData[1] & 0xFF;
				byte[] trimmedBytes = new byte[size];
				System.arraycopy(rawData, 0, trimmedBytes, 0, size);
				
				System.out.println(Util.byteString(trimmedBytes, ""));
			}
		} catch (SocketTimeoutException e) {
			// The timeout and other I/O failures print the same "FA" output.
			System.out.println("FA");
		} catch (IOException e) {
			System.out.println("FA");
		} 
	}

}
