/*
 * Stand-in for the HID library (com.codeminders:hidapi): an opened simulated MCP2210 bridge.
 * write() hands the report to the bridge and its SPOT unit (StandInUnit); read() gives the reply
 * to the last write; close() ends the handle.
 */
package com.codeminders.hidapi;

import java.io.IOException;

public class HIDDevice {
	private final StandInUnit _unit;
	private byte[] _lastReply = new byte[0];
	private boolean _closed = false;

	HIDDevice(StandInUnit unit) {
		_unit = unit;
	}

	public int write(byte[] report) throws IOException {
		if (_closed)
			throw new IOException("Device closed");
		_lastReply = _unit.handleReport(report);
		return report.length;
	}

	/**
	 * Takes about one USB frame, as a real HID read does.
	 */
	public int read(byte[] buffer) throws IOException {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		int length = Math.min(buffer.length, _lastReply.length);
		System.arraycopy(_lastReply, 0, buffer, 0, length);
		return length;
	}

	public void close() throws IOException {
		_closed = true;
	}
}
