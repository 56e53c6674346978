/*
 * Stand-in for a device: one simulated MCP2210 USB-to-SPI bridge with a SPOT unit behind it as SPI
 * slave, used in place of real hardware. Units are named by the system property standin.units and
 * keep their state, by ESN, for the life of the process.
 */
package com.codeminders.hidapi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StandInUnit {
	static final int VENDOR_ID = 0x04D8;
	static final int PRODUCT_ID = 0x00DE;
	private static final int LEADER = 0xAA;
	private static final String EOF_LINE = ":00000001FF\r\n";
	private static final Map<Integer, StandInUnit> UNITS = new HashMap<Integer, StandInUnit>();

	// MCP2210 bridge
	// 1 MHz, 8-bit chip selects idle high, one byte a transfer, mode 0
	private final byte[] _spiSettings = {0x40, 0x42, 0x0F, 0, (byte) 0xFF, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0};
	private final ArrayDeque<Byte> _pendingMiso = new ArrayDeque<Byte>();

	// SPOT unit
	private final int _esn;
	private final int _major;
	private final int _minor;
	private final long _startTime = System.currentTimeMillis();
	private int _options = 0, _interval = 0, _newMovementInterval = 3, _statusInterval = 24;
	private int _toggle = 8, _hits = 5, _autoOn = 0, _onOff = 1, _mode = 0, _vibrationCount = 0;
	private byte[] _thresholds = {3, 4, 10, 6, 3, 2, 0x1C, 0, (byte) 0xFA};
	private byte[] _register = {5, (byte) 0xDC, 0, 0};
	private List<byte[]> _image = new ArrayList<byte[]>();
	private List<byte[]> _download = null;
	private boolean _downloadRejected = false;
	private final ByteArrayOutputStream _request = new ByteArrayOutputStream();
	private final ArrayDeque<Byte> _queue = new ArrayDeque<Byte>();
	private boolean _nmeaStreaming = false;
	private long _lastNmeaBurst = 0;
	private List<String> _bundleLines = null;
	private int _bundleLine = 0;

	private StandInUnit(int esn, int major, int minor) {
		_esn = esn;
		_major = major;
		_minor = minor;
		for (int address = 0; address < 64; address += 16) {
			byte[] record = new byte[21];
			record[0] = 16;
			record[2] = (byte) address;
			for (int i = 0; i < 16; i++)
				record[4 + i] = (byte) (esn + address + i);
			_image.add(_withChecksum(record));
		}
	}

	static synchronized List<StandInUnit> listedUnits() {
		String property = System.getProperty("standin.units", "2529100:1.8");
		List<StandInUnit> units = new ArrayList<StandInUnit>();
		for (String entry : property.split(",")) {
			entry = entry.trim();
			if (entry.isEmpty())
				continue;
			String[] esnAndVersion = entry.split(":");
			String[] version = esnAndVersion[1].split("\\.");
			int esn = Integer.parseInt(esnAndVersion[0]);
			StandInUnit unit = UNITS.get(esn);
			if (unit == null) {
				unit = new StandInUnit(esn, Integer.parseInt(version[0]), Integer.parseInt(version[1]));
				UNITS.put(esn, unit);
			}
			units.add(unit);
		}
		return units;
	}

	String path() {
		return "standin-mcp2210-" + _esn;
	}

	/**
	 * One HID report to the bridge (index 0 is the report id); gives the bridge's reply.
	 */
	synchronized byte[] handleReport(byte[] report) {
		int command = report[1] & 0xFF;
		byte[] reply = new byte[64];
		reply[0] = (byte) command;
		switch (command) {
		case 0x40:
			System.arraycopy(report, 5, _spiSettings, 0, _spiSettings.length);
			// falls through: the reply holds the stored settings
		case 0x41:
			reply[2] = 0x11;
			System.arraycopy(_spiSettings, 0, reply, 4, _spiSettings.length);
			break;
		case 0x42:
			int m = Math.min(60, _pendingMiso.size());
			reply[2] = (byte) m;
			reply[3] = (byte) (m > 0 ? 0x10 : 0x20);
			for (int i = 0; i < m; i++)
				reply[4 + i] = _pendingMiso.poll();
			int n = report[2] & 0xFF;
			for (int i = 0; i < n; i++)
				_pendingMiso.add(_clock(report[5 + i]));
			break;
		case 0x11:
			_nmeaStreaming = false;
			_bundleLines = null;
			_queue.clear();
			_request.reset();
			_pendingMiso.clear();
			break;
		default:
			reply[1] = (byte) 0xF7;
		}
		return reply;
	}

	/**
	 * One byte clocked into the unit; gives the byte it clocks out.
	 */
	private byte _clock(byte mosi) {
		if (_request.size() > 0 || (mosi & 0xFF) == LEADER) {
			_request.write(mosi);
			byte[] request = _request.toByteArray();
			if (request.length >= 2 && request.length >= (request[1] & 0xFF)) {
				_request.reset();
				try {
					_handleRequest(request);
				} catch (ArrayIndexOutOfBoundsException e) {
					// too short for its command: no reply
				}
			}
			return 0;
		}
		if (_queue.isEmpty() && _nmeaStreaming && System.currentTimeMillis() - _lastNmeaBurst >= 500) {
			_lastNmeaBurst = System.currentTimeMillis();
			int second = (int) ((_lastNmeaBurst - _startTime) / 1000);
			_queueText(_nmeaSentence(String.format("GPGGA,%06d,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,", second % 240000)));
			_queueText(_nmeaSentence("GPGSV,1,1,04,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45"));
		}
		Byte next = _queue.poll();
		if (next == null)
			return 0;
		if (_bundleLines != null && next == '\n' && _queue.isEmpty())
			_bundleLine++; // the line is out; wait for its acknowledgement
		return next;
	}

	private void _handleRequest(byte[] request) {
		int length = request.length;
		if (length < 5 || !_hasValidCrc(request))
			return;
		int command = request[2] & 0xFF;
		int arg = request[3] & 0xFF;
		switch (command) {
		case 0x01:
			_reply(command, _esn >> 24, _esn >> 16, _esn >> 8, _esn);
			break;
		case 0x05:
			_reply(command, _major, _minor);
			break;
		case 0xFD:
			if (arg == 0x19) {
				_reply(command, arg, 0, 2);
			} else if (arg == 0x0E) {
				_reply(command, arg, 0);
			} else if (arg == 0x00) {
				_reply(command, arg);
				_nmeaStreaming = true;
				_lastNmeaBurst = 0;
			}
			break;
		case 0x13:
			_reply(command, _options, _interval, _newMovementInterval);
			break;
		case 0x12:
			_options = arg;
			_interval = request[4] & 0xFF;
			_newMovementInterval = request[5] & 0xFF;
			_reply(command, 0);
			break;
		case 0x15:
			_reply(command, _statusInterval >> 8, _statusInterval);
			break;
		case 0x14:
			_statusInterval = (arg << 8) | (request[4] & 0xFF);
			_reply(command, 0);
			break;
		case 0x1B:
			_reply(command, _toggle, _hits);
			break;
		case 0x1A:
			_toggle = arg;
			_hits = request[4] & 0xFF;
			_reply(command, 0);
			break;
		case 0xDF:
			_replyBytes(command, _thresholds);
			break;
		case 0xDE:
			System.arraycopy(request, 3, _thresholds, 0, 9);
			_reply(command, 0);
			break;
		case 0x23:
			System.arraycopy(request, 3, _register, 0, Math.min(4, length - 5));
			_reply(command, 0);
			break;
		case 0x24:
			_replyBytes(command, _register);
			break;
		case 0x1C:
			_reply(command, _onOff);
			break;
		case 0x34:
			_reply(command, _autoOn);
			break;
		case 0x33:
			_autoOn = arg;
			_reply(command, 0);
			break;
		case 0x16:
			int seconds = (int) ((System.currentTimeMillis() - _startTime) / 1000);
			_reply(command, seconds >> 8, seconds, (seconds + 60) >> 8, seconds + 60,
					(seconds + 120) >> 8, seconds + 120, (seconds + 150) >> 8, seconds + 150);
			break;
		case 0x08:
			_vibrationCount++;
			_reply(command, _vibrationCount >> 8, _vibrationCount);
			break;
		case 0x63:
			_reply(command, _mode);
			break;
		case 0x60:
			_mode = 1;
			_download = new ArrayList<byte[]>();
			_downloadRejected = false;
			_reply(command, 1);
			break;
		case 0x61:
			byte[] record = new byte[length - 6];
			System.arraycopy(request, 4, record, 0, record.length);
			boolean whole = record.length >= 5 && record.length == (record[0] & 0xFF) + 5 && _checksumIsRight(record);
			if (_download != null && whole)
				_download.add(record);
			else
				_downloadRejected = true;
			_reply(command, whole ? 0 : 2);
			break;
		case 0x62:
			if (_download == null || _download.isEmpty()) {
				_mode = 0;
			} else if (!_downloadRejected && _download.get(_download.size() - 1)[3] == 1) {
				_image = new ArrayList<byte[]>(_download.subList(0, _download.size() - 1));
				_mode = 0;
			}
			_download = null;
			_reply(command, _mode);
			break;
		case 0x66:
			_reply(command, 0);
			_bundleLines = _imageAsHexLines();
			_bundleLine = 0;
			_queueText(_bundleLines.get(0));
			break;
		case 0x67:
			if (_bundleLines == null)
				break;
			if (arg == 0x01)
				_bundleLine--;
			if (arg == 0xFF || _bundleLine >= _bundleLines.size())
				_bundleLines = null;
			else
				_queueText(_bundleLines.get(_bundleLine));
			break;
		default:
			// no reply
		}
	}

	/**
	 * The image as Intel HEX lines of at most 16 data bytes, then the end-of-file record.
	 */
	private List<String> _imageAsHexLines() {
		List<String> lines = new ArrayList<String>();
		for (byte[] record : _image) {
			int count = record[0] & 0xFF;
			int address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
			for (int offset = 0; offset == 0 || offset < count; offset += 16) {
				int size = Math.min(16, count - offset);
				byte[] line = new byte[size + 5];
				line[0] = (byte) size;
				line[1] = (byte) ((address + offset) >> 8);
				line[2] = (byte) (address + offset);
				line[3] = record[3];
				System.arraycopy(record, 4 + offset, line, 4, size);
				StringBuilder text = new StringBuilder(":");
				for (byte b : _withChecksum(line))
					text.append(String.format("%02X", b & 0xFF));
				lines.add(text.append("\r\n").toString());
			}
		}
		lines.add(EOF_LINE);
		return lines;
	}

	private static byte[] _withChecksum(byte[] record) {
		int sum = 0;
		for (int i = 0; i < record.length - 1; i++)
			sum += record[i];
		record[record.length - 1] = (byte) -sum;
		return record;
	}

	private static boolean _checksumIsRight(byte[] record) {
		int sum = 0;
		for (byte b : record)
			sum += b;
		return (sum & 0xFF) == 0;
	}

	private static String _nmeaSentence(String body) {
		int checksum = 0;
		for (char c : body.toCharArray())
			checksum ^= c;
		return String.format("$%s*%02X\r\n", body, checksum);
	}

	private void _queueText(String text) {
		for (char c : text.toCharArray())
			_queue.add((byte) c);
	}

	private void _reply(int command, int... args) {
		byte[] bytes = new byte[args.length];
		for (int i = 0; i < args.length; i++)
			bytes[i] = (byte) args[i];
		_replyBytes(command, bytes);
	}

	/**
	 * Queues AA, length, command, args and the CRC (CRC-16/CCITT-FALSE, high byte first).
	 */
	private void _replyBytes(int command, byte[] args) {
		byte[] packet = new byte[args.length + 5];
		packet[0] = (byte) LEADER;
		packet[1] = (byte) packet.length;
		packet[2] = (byte) command;
		System.arraycopy(args, 0, packet, 3, args.length);
		int crc = _crc(packet, packet.length - 2);
		packet[packet.length - 2] = (byte) (crc >> 8);
		packet[packet.length - 1] = (byte) crc;
		for (byte b : packet)
			_queue.add(b);
	}

	private static boolean _hasValidCrc(byte[] packet) {
		int crc = _crc(packet, packet.length - 2);
		return (byte) (crc >> 8) == packet[packet.length - 2] && (byte) crc == packet[packet.length - 1];
	}

	private static int _crc(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}
}
