/*
 * Caches the MCP2210's SPI transfer settings and converts them to and from the device's settings
 * packets. Each setter raises a change flag only when the new value differs from the stored one.
 * The flag clears only in setSettingsFromBytes, so once raised it stays up even if a value is
 * later set back. Chip-select idle and active states are bit masks with one bit per pin.
 * createSetSettingsPacket writes values low byte first from byte 5, while setSettingsFromBytes
 * reads a layout starting at byte 4.
 */
package com.dravatia.MCP2210.SPI;

import com.dravatia.MCP2210.MCP2210Protocol;

public class SPITransferSetting {

	private int _bitrate;
	private int _bytesPerTransfer;
	/**
	 * Bit n holds pin n's state. Bits 0 to 8 reach the packets, with bit 8 carried alone in the
	 * byte after the low eight bits.
	 */
	private int _idleChipSelect;
	private int _activeChipSelect;
	private int _delayOfDataToChipSelect;
	private int _delayOfDataToData;
	private int _delayOfChipSelectToData;
	private int _spiMode;
	private boolean _settingsDidChange;
	
	public void setSPIMode(int mode) {
		if (mode != _spiMode)
			_settingsDidChange = true;
		this._spiMode = mode;
	}
	
	public int getSPIMode() {
		return this._spiMode;
	}
	
	/**
	 * Bitrate of the SPI device.
	 * 
	 * @param bitrate
	 */
	public void setBitRate(int bitrate) {
		if (bitrate != this._bitrate)
			_settingsDidChange = true;
		this._bitrate = bitrate;
	}
	
	public int getBitRate() {
		return this._bitrate;
	}
	
	/**
	 * Number of bytes that will be sent per transfer.
	 * 
	 * @param bytes
	 */
	public void setBytesPerTransfer(int bytes) {
		if (bytes != this._bytesPerTransfer)
			_settingsDidChange = true;
		this._bytesPerTransfer = bytes;
	}
	
	public int getBytesPerTransfer() {
		return this._bytesPerTransfer;
	}
	
	/**
	 * Example: with a mask of 0x005, setPinIdle(1, true) gives 0x007 and marks a change. Repeating
	 * the call leaves 0x007 and does not touch the flag.
	 */
	public void setPinIdle(int pin, boolean idle) {
		final int temp = this._setPin(this._idleChipSelect, pin, idle);
		if (this._idleChipSelect != temp)
			_settingsDidChange = true;
		this._idleChipSelect = temp;
	}
	
	public boolean isPinIdle(int pin) {
		return this._isPinInState(this._idleChipSelect, pin);
	}
	
	public void setPinActive(int pin, boolean active) {
		final int temp = this._setPin(this._activeChipSelect, pin, active);
		if (this._activeChipSelect != temp)
			_settingsDidChange = true;
		this._activeChipSelect = temp;
	}
	
	public boolean isPinActive(int pin) {
		return this._isPinInState(this._activeChipSelect, pin);
	}
	
	/**
	 * Delay from the last data byte to the chip select.
	 * 
	 * @param delay
	 */
	public void setDelayOfDataToChipSelect(int delay) {
		if (delay != this._delayOfDataToChipSelect)
			_settingsDidChange = true;
		this._delayOfDataToChipSelect = delay;
	}
	
	public int getDelayOfDataToChipSelect() {
		return this._delayOfDataToChipSelect;
	}
	
	/**
	 * Delay between 2 bytes of data
	 * 
	 * @param delay
	 */
	public void setDelayOfDataToData(int delay) {
		if (delay != this._delayOfDataToData)
			_settingsDidChange = true;
		this._delayOfDataToData = delay;
	}
	
	public int getDelayOfDataToData() {
		return this._delayOfDataToData;
	}
	
	/**
	 * Delay from the chip select to the first data byte.
	 * 
	 * @param delay
	 */
	public void setDelayOfChipSelectToData(int delay) {
		if (delay != this._delayOfChipSelectToData)
			_settingsDidChange = true;
		this._delayOfChipSelectToData = delay;
	}
	
	public int getDelayOfChipSelectToData() {
		return this._delayOfChipSelectToData;
	}
	
	public boolean hasChanges() {
		return this._settingsDidChange;
	}
	
	public byte[] createSetSettingsPacket() {
		final byte[] settings = new byte[22];
		// Set Bytes That Contain Data For The Device
		settings[1] = MCP2210Protocol.SET_SPI_TRANSFER_SETTINGS;
		// Example: a bitrate of 12000000 (0x00B71B00) fills bytes 5 to 8 with 0x00, 0x1B, 0xB7,
		// 0x00.
		settings[5] = (byte) (this._bitrate & 0x000000FF);
		settings[6] = (byte) ((this._bitrate & 0x0000FF00) >> 8);
		settings[7] = (byte) ((this._bitrate & 0x00FF0000) >> 16);
		settings[8] = (byte) ((this._bitrate & 0xFF000000) >> 24);
		settings[9] = (byte) (this._idleChipSelect & 0xFF);
		// Only mask bit 8 goes into this byte, shifted down to bit 0. Setting pin 8 on an empty
		// mask therefore gives 0x00 in byte 9 and 0x01 in byte 10.
		settings[10] = (byte) ((this._idleChipSelect & 0x100) >> 8);
		settings[11] = (byte) (this._activeChipSelect & 0xFF);
		settings[12] = (byte) ((this._activeChipSelect & 0x100) >> 8);
		settings[13] = (byte) (this._delayOfChipSelectToData & 0xFF);
		settings[14] = (byte) ((this._delayOfChipSelectToData & 0xFF00) >> 8);
		settings[15] = (byte) (this._delayOfDataToChipSelect & 0xFF);
		settings[16] = (byte) ((this._delayOfDataToChipSelect & 0xFF00) >> 8);
		settings[17] = (byte) (this._delayOfDataToData & 0xFF);
		settings[18] = (byte) ((this._delayOfDataToData & 0xFF00) >> 8);
		// Bytes-per-transfer is sent as its low 16 bits, low byte first.
		settings[19] = (byte) (this._bytesPerTransfer & 0xFF);
		settings[20] = (byte) ((this._bytesPerTransfer & 0xFF00) >> 8);
		settings[21] = (byte) this._spiMode;
		return settings;
	}
	
	public void setSettingsFromBytes(byte[] bytes) {
		// Reply fields sit one byte earlier than in the set packet, so the bitrate comes from
		// bytes 4 to 7 rather than 5 to 8. The masks again keep only bit 0 of their high byte.
		this._bitrate 					= ((bytes[7] & 0xFF) << 24) | ((bytes[6] & 0xFF) << 16) | ((bytes[5] & 0xFF) << 8) | (bytes[4] & 0xFF);
		this._idleChipSelect 			= ((bytes[9] & 0x01) << 8 ) | (bytes[8] & 0xFF);
		this._activeChipSelect 			= ((bytes[11] & 0x01) << 8 ) | (bytes[10] & 0xFF);
		this._delayOfChipSelectToData 	=  ((bytes[13] & 0xFF) << 8) | (bytes[12] & 0xFF);
		this._delayOfDataToChipSelect	=  ((bytes[15] & 0xFF) << 8) | (bytes[14] & 0xFF);
		this._delayOfDataToData			=  ((bytes[17] & 0xFF) << 8) | (bytes[16] & 0xFF);
		this._bytesPerTransfer			=  ((bytes[19] & 0xFF) << 8) | (bytes[18] & 0xFF);
		// The mode byte is taken as a signed value. Clearing the flag marks the cache as matching
		// the device.
		this._spiMode					= bytes[20];
		this._settingsDidChange = false;
	}
	
	/**
	 * The new object's flag is clear because setSettingsFromBytes ends by clearing it.
	 */
	public static SPITransferSetting settingsFromBytes(byte[] bytes) {
		SPITransferSetting settings = new SPITransferSetting();
		settings.setSettingsFromBytes(bytes);
		return settings;
	}
	
	/**
	 * Only byte 1, the get command, is set; byte 0 stays zero.
	 */
	public static byte[] getSettingsPacket() {
		final byte[] packet = new byte[2];
		packet[1] = MCP2210Protocol.GET_SPI_TRANSFER_SETTINGS;
		return packet;
	}
	
	/**
	 * Returns a new mask rather than storing it, so callers compare it with the old mask to decide
	 * on a change. Example: set 0x5, pin 0, state false gives 0x4.
	 */
	private int _setPin(int set, int pin, boolean state) {
		if (state)
			return set | (1 << pin);
		return set & ~(1 << pin);
	}
	
	/**
	 * Tests bit pin of set. Example: set 0x100 and pin 8 gives true, while pin 0 gives false.
	 */
	private boolean _isPinInState(int set, int pin) {
		if (((set >> pin) & 1) == 1) 
			return true;
		return false;
	}
	
}
