/*
 * Manual test routines that drive a SPOTDevice in endless loops: repeated bootloader uploads,
 * repeated status queries, and raw-command polling that decodes timer and vibration readings from
 * the response bytes. Each routine gets its own device from SPOTDevice.getDevice() and reports
 * through Log instead of returning data. main() loads the native HID library and mutes the
 * PROTOCOL log tag. It then runs only the standalone CRC trace, which needs no device.
 */
package com.dravatia.SPOT3FirmwareTool;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.dravatia.Log;
import com.dravatia.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TestRoutines
{
	private static String TAG = "";
	/**
	 * These hold the last start and end counts decoded by checkTimers; each is an unsigned 16-bit
	 * value.
	 */
	private static int _timerWakeupStartA, _timerWakeupEndA, _timerWakeupStartB, _timerWakeupEndB;

	public static void continuouslyUpdateFirmware(String filePath) throws FileNotFoundException, IOException
	{
		final SPOTDevice device = SPOTDevice.getDevice();

		File firmwareFile = new File(filePath);
		String fileContent = Util.readFileAsString(firmwareFile);

		UploadFirmwareResult result;

		// Uploads repeat whatever the outcome, except HEX_INVALID, which ends the loop and is
		// reported as an IOException; the listener ignores all progress.
		do
		{
			result = device.uploadBootloader(fileContent, new UploadFirmwareProgressListener()
			{

				@Override
				public void fileDidValidate(int numberOfLines)
				{

				}

				@Override
				public void deviceEnteredBootloader()
				{

				}

				@Override
				public void firmwareDidUpdateprogress(int lineNumber, int totalLines)
				{

				}

				@Override
				public void deviceEnteredApplication()
				{

				}
			});

			String logMessage;

			// Names are mapped by hand because UploadFirmwareResult.toString() gives the numeric
			// code; NOT_SURE_WHAT_THIS_ONE_MEANS falls to the default text.
			switch (result)
			{
			case COULD_NOT_ENTER_BOOTLOADER_MODE:
				logMessage = "COULD_NOT_ENTER_BOOTLOADER_MODE";
				break;
			case COULD_NOT_ENTER_FIRMWARE_MODE:
				logMessage = "COULD_NOT_ENTER_FIRMWARE_MODE";
				break;
			case HEX_INVALID:
				logMessage = "HEX_INVALID";
				break;
			case UPLOAD_FAILED:
				logMessage = "UPLOAD_FAILED";
				break;
			case UPLOAD_COMPLETED_SUCCESSFULLY:
				logMessage = "UPLOAD_COMPLETED_SUCCESSFULLY";
				break;
			default:
				logMessage = "DEFAULT?!?";
			}
			Log.createLog("TestRoutines.continuouslyUpdateFirmware", logMessage);
			Log.logDecoratorBar();
		}
		while (result != UploadFirmwareResult.HEX_INVALID);

		throw new IOException("File is not valid intel hex format");

	}

	public static void continuouslyQueryTheDevice() throws IOException
	{

		final SPOTDevice device = SPOTDevice.getDevice();

		while (true)
		{

			try
			{
				// The four queries repeat until one returns false. That case becomes an
				// IOException so it shares the catch with transfer failures, and the outer loop
				// then starts over, so the method never returns normally.
				while (true)
				{
					if (!device.queryDeviceMode())
						break;
					if (!device.loadESN())
						break;
					if (!device.loadFirmwareVersion())
						break;
					if (!device.loadSettings())
						break;
				}
				throw new IOException("Break down");
			}
			catch (IOException e)
			{
				Log.logException(e);
				Log.logDecoratorBar();
			}
		}

	}

	public static boolean checkTimers() throws IOException
	{
		final SPOTDevice device;
		try
		{
			device = SPOTDevice.getDevice();
			if (device == null)
			{
				Log.createLog(TAG, "no device found");
				return false;
			}
			byte[] command = { (byte) 0xAA, 0x05, 0x16, 0x00, 0x00 };
			byte[] out;
			// The CRC is added before the loop, so the same bytes are resent on every poll.
			Util.appendCRC(command);

			// Polling ends only when a transfer throws IOException; every exit path returns false.
			while (true)
			{

				out = device.transferRawData(command);

				int _timerWakeupA = 0;
				int _timerWakeupB = 0;

				// A reply counts only if its CRC checks and byte 2 echoes the command byte 0x16;
				// anything else is dumped raw.
				if (out != null && Util.dataHasValidCRC(out) && out[2] == 0x16)
				{
					device.loadESN();
					String _timerData = Util.byteString(out);

					// Bytes 3-4, 5-6, 7-8 and 9-10 are big-endian unsigned 16-bit counts, e.g.
					// 0x01 0x2C gives 300. Each wake-up figure is end minus start, so an end of
					// 1300 and a start of 300 log as 1000, and an end below its start gives a
					// negative figure.
					_timerWakeupStartA = (0xff & out[3]) << 8;
					_timerWakeupStartA = _timerWakeupStartA | (0xff & out[4]);
					_timerWakeupStartA = _timerWakeupStartA & 0xffff;

					_timerWakeupEndA = (0xff & out[5]) << 8;
					_timerWakeupEndA = _timerWakeupEndA | (0xff & out[6]);
					_timerWakeupEndA = _timerWakeupEndA & 0xffff;

					_timerWakeupA = _timerWakeupEndA - _timerWakeupStartA;

					_timerWakeupStartB = (0xff & out[7]) << 8;
					_timerWakeupStartB = _timerWakeupStartB | (0xff & out[8]);
					_timerWakeupStartB = _timerWakeupStartB & 0xffff;

					_timerWakeupEndB = (0xff & out[9]) << 8;
					_timerWakeupEndB = _timerWakeupEndB | (0xff & out[10]);
					_timerWakeupEndB = _timerWakeupEndB & 0xffff;
					_timerWakeupB = _timerWakeupEndB - _timerWakeupStartB;

					Log.createLog(TAG, "WakeUpTimer " + _timerData + "                     " + "A: " + _timerWakeupA + " " + "B: " + _timerWakeupB);
				}
				else
				{
					Log.logBytes(TAG, out);
				}

				Util.sleep(30);

			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static void logVibrationOutput(byte[] out)
	{
		String output = "";
		int c1 = 0, c2 = 0, result;

		// The reading is bytes 3 and 4 as an unsigned big-endian value, e.g. 0x02 and 0x10 give
		// 528; the array needs at least five bytes.
		c1 = (0x00ff & out[3]);
		c2 = (0x00ff & out[4]);

		result = c1 << 8 | c2;
		result = result & 0xffff;

		output = c1 + "\t" + c2 + "\t" + result;

		String hex = Util.byteString(out);

		Log.createLog("", hex + "\t" + output);

	}

	public static void vibrationTest(int sleepDelay)
	{
		final SPOTDevice device;
		try
		{
			device = SPOTDevice.getDevice();
			if (device == null)
			{
				Log.createLog(TAG, "No device found");
				return;
			}
			else
			{
				// ESN and firmware version are loaded once before polling, and their results are
				// not checked.
				device.loadESN();
				device.loadFirmwareVersion();
			}

			byte[] command = { (byte) 0xAA, 0x05, 0x08, 0x00, 0x00 };
			byte[] out;
			Util.appendCRC(command);

			while (true)
			{

				out = device.transferRawData(command);

				// Same acceptance test as checkTimers, with 0x08 as the echoed byte; sleepDelay
				// sets the gap between polls.
				if (out != null && Util.dataHasValidCRC(out) && out[2] == 0x08)
				{

					logVibrationOutput(out);

				}
				else
				{
					if (out == null)
					{
						Log.createLog(TAG, "Did not get a response");
					}
					else
					{
						Log.logBytes(TAG, out);
					}
				}

				Util.sleep(sleepDelay);

			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void check_crc_calc()
	{

		// Traces a 24-bit CRC over a fixed 15-byte buffer, logging every intermediate register
		// value.
		final long polynomial = 0x131ff19L;
		long crc = 0xFFFFFF;
		int i = 1;
		byte[] buf = { (byte) 0x02, (byte) 0xca, (byte) 0x59, (byte) 0xb8, (byte) 0x85, (byte) 0x00, (byte) 0x03, (byte) 0x41, (byte) 0x09, (byte) 0x8a, (byte) 0xcb, (byte) 0x9c,
				(byte) 0x01, (byte) 0x0c, (byte) 0x00 };
		int crc_ptr = 0;
		long temp_read;

		for (crc_ptr = 0; crc_ptr < 15; crc_ptr++)
		{
			temp_read = buf[crc_ptr] & 0xFF;

			Log.createLog("temp_read", "..................." + temp_read + " crc_ptr ____ " + crc_ptr);

			if (crc_ptr == 0)
			{
				// Only the low six bits of the first byte enter the CRC.
				temp_read = temp_read & 0x3F;
			}
			// Each byte is XORed into bits 16-23, e.g. the first step gives 0xFFFFFF ^ 0x020000 =
			// 0xFDFFFF.
			crc = crc ^ ((temp_read) << 16);

			Log.createLog("crc ", "temp_read <<16: " + crc);
			i = 0;
			while (i < 8)
			{
				crc = crc << 1;

				// The polynomial includes bit 24, so XORing it clears the bit shifted out and
				// keeps the register within 24 bits. From 0xFDFFFF, the first shift gives
				// 0x1FBFFFE and the XOR gives 0x0CA00E7.
				if ((crc & 0x1000000) != 0)
				{
					crc = crc ^ polynomial;
				}

				Log.createLog("crc ", "i: " + i + " " + crc);

				Log.createLog("crc byte", "......................" + (byte) ((0xFFFFFF & crc) >> 16));
				i++;
			}

		}
		Log.createLog("crc", "____________________" + crc);

		// Inverting all 64 bits leaves the complemented CRC in the low 24 bits, which are the only
		// bits extracted below.
		crc = crc ^ 0xFFFFFFFFFFFFFFFFL;

		long CRCbit24 = crc;

		Log.createLog("CRC", "" + CRCbit24);

		int CRC0, CRC1, CRC2;

		// The byte casts make each part signed, from -128 to 127. CRClong[3] stays 0, so the log
		// joins these decimal values with a trailing 0.
		CRC0 = (byte) ((0xFF0000 & crc) >> 16);
		CRC1 = (byte) ((0xFF00 & crc) >> 8);
		CRC2 = (byte) (0xFF & crc);

		int CRClong[] = new int[5];
		CRClong[0] = CRC0;
		CRClong[1] = CRC1;
		CRClong[2] = CRC2;

		Log.createLog("CRC", "" + CRClong[2] + CRClong[1] + CRClong[0] + CRClong[3]);

	}

	public static void main(String[] args)
	{

		Log.createLog("TestRoutine", "...");

		Log.disableLoggingOfTag("PROTOCOL");

		// A load failure is only logged, since check_crc_calc does not use the device.
		if (!ClassPathLibraryLoader.loadNativeHIDLibrary())
		{
			Log.createLog("TestRoutine", "Could not load USB Libs");
		}

		check_crc_calc();

	}

}
