/*
 * Opens an MCP2210 over HID and runs its commands as fixed-layout packets: each command is written
 * to the device and one 65-byte reply is read back. A cached SPITransferSetting mirrors the
 * device's transfer settings. loadSPISettingsFromDevice must run before transferSPIData or
 * receiveSPIData, because both call _updateSpiBytesPerTransfer on that cache, which is null until
 * then. Before a transfer the byte count is stored in the cache, and when the cache is marked
 * changed a settings packet is written ahead of the data packet.
 */
package com.dravatia.MCP2210;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDManager;
import com.dravatia.Log;
import com.dravatia.MCP2210.SPI.SPIData;
import com.dravatia.MCP2210.SPI.SPITransferSetting;

import java.io.IOException;

public class MCP2210Device {
	public static final int PRODUCT_ID = 0x00DE;
	public static final int VENDOR_ID = 0x04D8;
	protected HIDDevice _device;
	
	/**
	 * SPI Settings cached from device.
	 */
	private SPITransferSetting _spiSettings = null;


	public MCP2210Device(HIDDevice _device) {
		this._device = _device;
	}
	
	public static MCP2210Device getDevice() throws IOException {
		return getDevice(null);
	}
	
	public static MCP2210Device getDevice(String serialNumber) throws IOException {
		return getDevice(VENDOR_ID, PRODUCT_ID, serialNumber);
	}
	
	/**
	 * Returns null when openById yields null or throws NullPointerException, so callers get null
	 * rather than an exception when no device matches.
	 */
	public static MCP2210Device getDevice(int vid, int pid, String serialNumber) throws IOException {
		HIDManager manager = HIDManager.getInstance();
		try {
			HIDDevice dev = manager.openById(vid, pid, serialNumber);
			if (dev == null)
				throw new NullPointerException();
			return new MCP2210Device(dev);
			
		} catch (NullPointerException e) {
			return null;
		}
	}
	
	public void close() {
		Log.createLog("MCP2210Device", "Device close called");
		// The HID handle is closed and the reference dropped. Every later command throws
		// IOException from _writeAndReceive.
		try {
			this._device.close();
		} catch (IOException e) {
			Log.logException(e);
		}
		this._device = null;
	}
	
	/**
	 * Each call is one request and reply pair. The reply is read into a fresh COMMAND_BUFFER_SIZE
	 * (65) byte buffer, and callers treat byte 1 of it as the command status.
	 */
	private byte[] _writeAndReceive(byte[] data) throws IOException {
		if (this._device == null)
			throw new IOException();
		this._device.write(data);
		byte[] output = new byte[MCP2210Protocol.COMMAND_BUFFER_SIZE];
		if (this._device == null)
			throw new IOException();
		this._device.read(output);
		return output;
	}
	
	/**
	 * Example: data {0x0A, 0x0B, 0x0C} gives {0x00, 0x42, 0x03, 0x00, 0x00, 0x0A, 0x0B, 0x0C}. The
	 * length byte holds only the low 8 bits of data.length.
	 */
	private byte[] _formatDataForSpiTransfer(byte[] data) {
		final int dataLength = data.length;
		final int commandHeaderLength = 5;
		final byte[] fullCommand = new byte[dataLength + commandHeaderLength];
		fullCommand[0] = MCP2210Protocol.RESERVED;
		fullCommand[1] = MCP2210Protocol.SPI_TRANSFER_DATA_COMMAND;
		fullCommand[2] = (byte) dataLength;
		fullCommand[3] = MCP2210Protocol.RESERVED;
		fullCommand[4] = MCP2210Protocol.RESERVED;
		System.arraycopy(data, 0, fullCommand, commandHeaderLength, dataLength);
		return fullCommand;
	}
	
	/**
	 * The settings update runs first so that the device's bytes-per-transfer equals data.length
	 * before the data packet goes out. The reply is wrapped in SPIData without checking its error
	 * code.
	 */
	public SPIData transferSPIData(byte[] data) throws IOException {
		this._updateSpiBytesPerTransfer(data.length);
		final byte[] command = this._formatDataForSpiTransfer(data);
		final byte[] output = this._writeAndReceive(command);
		return new SPIData(output);
	}
	
	/**
	 * Reads count bytes in two round trips. First, count zero bytes are clocked out through
	 * transferSPIData, then an empty transfer fetches what the device received. The second
	 * settings update inside transferSPIData sees the same count with the flag already cleared, so
	 * it writes nothing.
	 */
	public SPIData receiveSPIData(int count) throws IOException {
		this._updateSpiBytesPerTransfer(count);
		if (!this.cycleSPIClock(count))
			throw new IOException("Could Not Cycle Registers");
		SPIData output = _receiveSPIData();
		if (output.containsError())
			throw new IOException("Could Not Send Data :" + output.getErrorCode());
		return output;
	}
	
	private SPIData _receiveSPIData() throws IOException {
		byte[] command = this._formatDataForSpiTransfer(new byte[0]);
		byte[] output = this._writeAndReceive(command);
		return new SPIData(output);
	}
 	
	/**
	 * Sends an empty transfer without updating the settings and returns the reply as it comes.
	 */
	public SPIData receiveStaleData() throws IOException {
		return this._receiveSPIData();
	}
	
	private boolean cycleSPIClock(int cycles) throws IOException {
		final byte[] cycleBytes = new byte[cycles];
		for (int i = 0; i < cycles; i++ )
			cycleBytes[i] = 0x00;
		SPIData tx = this.transferSPIData(cycleBytes);
		return !tx.containsError();
	}
	
	/**
	 * The reply to the 5-byte cancel packet is read but not inspected.
	 */
	public void cancelSPITransfer() throws IOException {
		final byte[] cancelCommand = new byte[5];
		cancelCommand[1] = MCP2210Protocol.CANCEL_SPI_TRANSFER_COMMAND;
		this._writeAndReceive(cancelCommand);
	}
	
	/**
	 * On success the cache is replaced by a new object built from the reply, so its change flag
	 * starts clear. On failure the previous cache is kept.
	 */
	public boolean loadSPISettingsFromDevice() throws IOException {
		final byte[] data = SPITransferSetting.getSettingsPacket();
		byte[] output = this._writeAndReceive(data);
		if (output[1] == MCP2210Protocol.COMMAND_COMPLETED_SUCCESSFULLY) {
			_spiSettings = SPITransferSetting.settingsFromBytes(output);
			return true;
		}
		return false;
		
	}
	
	/**
	 * Repeated transfers of the same length leave the change flag clear, so no settings packet is
	 * sent. A settings write that the device refuses throws IOException.
	 */
	private void _updateSpiBytesPerTransfer(int count) throws IOException {
		this._spiSettings.setBytesPerTransfer(count);
		if(_spiSettings.hasChanges() && !writeSPISettingsToDevice())
			throw new IOException("Could Not Write SPI Settings");
	}
	
	/**
	 * On success the reply's fields overwrite the cache and clear its change flag. On failure the
	 * flag stays set, so the next transfer tries the write again.
	 */
	public boolean writeSPISettingsToDevice() throws IOException {
		byte[] data = _spiSettings.createSetSettingsPacket();
		byte[] output = this._writeAndReceive(data);
		if (output[1] == MCP2210Protocol.COMMAND_COMPLETED_SUCCESSFULLY) {
			_spiSettings.setSettingsFromBytes(output);
			return true;
		}
		return false;
	}
	
	/**
	 * The cached object itself is returned, so setter calls on it mark it changed and the next
	 * transfer writes it to the device.
	 */
	public SPITransferSetting getSPISettings() {
		return this._spiSettings;
	}
}
