package com.dravatia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Static helpers shared by the device, the loaders, the server and the windows: sleeping, the
 * packet CRC, hex strings, files and Intel HEX records.
 */
public class Util {
	
	/**
	 * Sleeps; an interrupt only cuts the sleep short.
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) of data[0..length), high byte first.
	 */
	public static byte[] createCRC(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return new byte[] {(byte) (crc >> 8), (byte) crc};
	}
	
	/**
	 * Writes the CRC of all bytes but the last two into the last two.
	 */
	public static void appendCRC(byte[] packet) {
		byte[] crc = createCRC(packet, packet.length - 2);
		packet[packet.length - 2] = crc[0];
		packet[packet.length - 1] = crc[1];
	}
	
	/**
	 * True for a whole packet (5 bytes or more) whose last two bytes are the CRC of the rest.
	 */
	public static boolean dataHasValidCRC(byte[] data) {
		if (data == null || data.length < 5)
			return false;
		byte[] crc = createCRC(data, data.length - 2);
		return crc[0] == data[data.length - 2] && crc[1] == data[data.length - 1];
	}
	
	public static String byteString(byte[] bytes) {
		return byteString(bytes, " ");
	}
	
	public static String byteString(byte[] bytes, String separator) {
		if (bytes == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(singleByteString(bytes[i]));
		}
		return sb.toString();
	}
	
	public static String singleByteString(byte b) {
		return String.format("%02X", b & 0xFF);
	}
	
	public static String intToByteString(int value) {
		return singleByteString((byte) value);
	}
	
	public static String readFileAsString(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] content = new byte[(int) file.length()];
			int read = 0;
			while (read < content.length) {
				int n = in.read(content, read, content.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return new String(content, 0, read);
		} finally {
			in.close();
		}
	}
	
	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
	
	/**
	 * Bytes from pairs of hex digits, high digit first; a lone last digit is left out. Null when
	 * any character is not a hex digit.
	 */
	public static byte[] stringToHex(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (!isCharValidHexValue(text.charAt(i)))
				return null;
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
	
	public static boolean isCharValidHexValue(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
	
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("win");
	}
	
	/**
	 * The record of one Intel HEX line (count, address, type, data, checksum), or null when the
	 * line is not a whole record with a right checksum.
	 */
	private static byte[] _intelHexRecord(String line) {
		if (line.endsWith("\r\n"))
			line = line.substring(0, line.length() - 2);
		if (line.length() < 11 || line.charAt(0) != ':')
			return null;
		byte[] record = stringToHex(line.substring(1));
		if (record == null || line.length() != 1 + 2 * ((record[0] & 0xFF) + 5))
			return null;
		int sum = 0;
		for (byte b : record)
			sum += b;
		return ((sum & 0xFF) == 0) ? record : null;
	}
	
	public static boolean stringIsValidIntelHex(String line) {
		return _intelHexRecord(line) != null;
	}
	
	/**
	 * One record a line, in order; blank lines are skipped. Null when a line is not a valid record
	 * or there is no end-of-file record.
	 */
	public static byte[][] parseIntelStandardHex(String text) {
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		boolean hasEnd = false;
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			byte[] record = _intelHexRecord(line);
			if (record == null)
				return null;
			hasEnd |= record[3] == 0x01;
			records.add(record);
		}
		return hasEnd ? records.toArray(new byte[0][]) : null;
	}
}
