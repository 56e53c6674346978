/*
 * Holds the byte values used to build MCP2210 command packets and to read their replies;
 * MCP2210Device and SPITransferSetting fill and test packet fields with these.
 */
package com.dravatia.MCP2210;

public class MCP2210Protocol {
	
	// Pin Definitions
	public static final byte UNUSED = 0x00;
	public static final byte RESERVED = 0x00;
	public static final byte GPIO_OUTPUT = 0x00;
	public static final byte GPIO_INPUT = 0x01;
	public static final byte INPUT_OUPUT = 0x00;
	public static final byte CHIP_SELECT = 0x01;
	public static final byte DEDICATED_FUNCTION = 0x02;
	
	// Command Defintitions
	public static final byte COMMAND_BUFFER_SIZE = 0x41;
	/**
	 * Transfer packets carry this in byte 1 and the data length in byte 2. COMMAND_BUFFER_SIZE
	 * above is the 65-byte reply length, not a command code.
	 */
	public static final byte SPI_TRANSFER_DATA_COMMAND = 0x42;
	public static final byte CANCEL_SPI_TRANSFER_COMMAND = 0x11;
	
	// Command Responces
	public static final byte COMMAND_COMPLETED_SUCCESSFULLY = 0x00;
	/**
	 * Engine status codes of the kind SPIData keeps from byte 3 of a transfer reply.
	 */
	public static final byte SPI_TRANSFER_COMPLETED = 0x10;
	public static final byte SPI_TRANSFER_NO_DATA_TO_RECEIVE = 0x20;
	public static final byte SPI_TRANSFER_UNFINISHED = 0x30;
	
	//Settings
	public static final byte GET_SPI_TRANSFER_SETTINGS = 0x41;
	public static final byte SET_SPI_TRANSFER_SETTINGS = 0x40;

}
