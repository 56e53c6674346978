/*
 * Receives upload stages: file validated with its line count, bootloader entered, per-line
 * progress, application resumed.
 */
package com.dravatia.SPOT3FirmwareTool;

public interface UploadFirmwareProgressListener
{
	public void fileDidValidate(int numberOfLines);
	public void deviceEnteredBootloader();
	public void firmwareDidUpdateprogress(int lineNumber, int totalLines);
	public void deviceEnteredApplication();
}
