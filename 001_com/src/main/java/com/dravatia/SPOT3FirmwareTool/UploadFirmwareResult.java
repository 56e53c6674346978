/*
 * Outcomes of a firmware upload, each with a numeric code: negative for failures, 1 for success.
 */
package com.dravatia.SPOT3FirmwareTool;

public enum UploadFirmwareResult
{
	COULD_NOT_ENTER_BOOTLOADER_MODE(-1),
	COULD_NOT_ENTER_FIRMWARE_MODE(-2),
	HEX_INVALID(-3),
	UPLOAD_FAILED(-4),
	NOT_SURE_WHAT_THIS_ONE_MEANS(-8),
	UPLOAD_COMPLETED_SUCCESSFULLY(1),
	;

	private final int _code;
	
	UploadFirmwareResult(int code)
	{
		_code = code;
	}
	
	public int code()
	{
		return _code;
	}

	/**
	 * Gives the code as decimal text, so logging a result shows -3 rather than HEX_INVALID.
	 */
	public String toString()
	{
		return _code + "";
	}
}
