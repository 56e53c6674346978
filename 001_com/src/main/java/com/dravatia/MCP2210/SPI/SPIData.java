package com.dravatia.MCP2210.SPI;

import com.dravatia.MCP2210.MCP2210Protocol;
import com.dravatia.Util;

/**
 * SPIData represents the data that is returned during an SPI transfer to/from the MCP2210
 */
public class SPIData {
	
	//There are various status, errors, etc..  
	//We only care about the status and errors atm.
	//Keeping track of each of the status and errors is useless 
	//without any knowledge of the SPI bus as a whole / others implementations.
	//When the correct component or person needs to use this data he/she can
	//examine the status flags.
	private int _status = 0;
	private int _receivedLength = 0;
	private int _error = 0;
	
	
	private byte[] _receivedData;
	
	
	/**
	 * Reply layout is error at 1, payload length at 2 (unsigned, 0-255), engine status at 3,
	 * payload from 4. A length beyond data.length - 4 makes arraycopy throw. Error and status are
	 * sign-extended, so a status byte 0xF7 is stored as -9.
	 */
	public SPIData(byte[] data) {
		this._error = data[1];
		this._receivedLength = 0xFF & data[2];
		this._status = data[3];
		this._receivedData = new byte[this._receivedLength];
		System.arraycopy(data, 4, this._receivedData, 0, this._receivedLength);
	}
	
	public int getSpiEngineStatus() {
		return this._status;
	}
	
	public byte[] getData() {
		return this._receivedData;
	}
	
	public int getDataLength() {
		return this._receivedLength;
	}
	
	
	@Override
	public String toString() {
		return "STATUS: " + Util.intToByteString(this._status) + " RECEIVED DATA: " + Util.byteString(this._receivedData);
	}
	
	public int getErrorCode() {
		return this._error;
	}
	
	public boolean containsError() {
		// Any nonzero error byte counts as an error.
		if ((this._error != MCP2210Protocol.COMMAND_COMPLETED_SUCCESSFULLY))
			return true;
		return false;
	}
	
	
	/**
	 * Appends another transfer's payload after the current one and keeps the latest status. A
	 * zero-length payload leaves this object unchanged and returns false. For example, 3 held
	 * bytes plus 2 appended give 5, with the new bytes at index 3.
	 */
	private boolean _appendDataInformation(int status, int error, int length, byte[] data) {
		if (length == 0)
			return false;
		this._status = status;
		int previousLength = this._receivedLength;
		byte[] previousData = this._receivedData;

		this._receivedLength += length;
		this._receivedData = new byte[_receivedLength];
		// Check if there was previous data
		if (previousLength > 0) {
			System.arraycopy(previousData, 0, this._receivedData, 0, previousData.length);
			System.arraycopy(data, 0, this._receivedData, previousLength, length);
		} else {
			System.arraycopy(data, 0, this._receivedData, 0, length);
		}
		return true;
	}


	/**
	 * Parses a raw reply first, so the constructor's layout rules apply.
	 */
	public boolean appendSpiTransfer(byte[] data) {
		SPIData tx = new SPIData(data);
		return appendSpiTransfer(tx);
		
	}
	
	public boolean appendSpiTransfer(SPIData data) {
		return _appendDataInformation(data.getSpiEngineStatus(), data.getErrorCode(), data.getDataLength(), data.getData());
	}
}
