/*
 * Watches the USB HID device list for an entry matching the MCP2210 vendor and product ids, opens
 * it through SPOTDevice and reports each stage to a listener. run() alternates between waiting for
 * a device that initializes and waiting for it to go away, polling every SLEEP_TIME. stop() clears
 * a volatile flag that each wait loop checks, so the loops end at their next check. The native HID
 * library must load in the constructor before any scan.
 */
package com.dravatia.SPOT3FirmwareTool;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;
import com.dravatia.Log;
import com.dravatia.MCP2210.MCP2210Device;
import com.dravatia.Util;

import java.io.IOException;

public class SPOTDeviceConnectionRunner implements Runnable
{
	private static final String TAG = "SPOTDeviceConnectionRunner";

	/**
	 * Written by stop() on another thread and read by every polling loop; volatile makes the
	 * change visible to them.
	 */
	private volatile boolean continueRunning;

	private static final int SLEEP_TIME = 1000;

	/**
	 * Static, so all runners share it; it is set only once a device has initialized and a listener
	 * is present, and run() then hands it to the disconnect wait.
	 */
	private static SPOTDevice _device;

	SPOT3ConnectionRunnerListener _listener;

	public SPOTDeviceConnectionRunner(SPOT3ConnectionRunnerListener listener) throws IOException
	{
		_listener = listener;
		// The HID library has to be loaded before the scans use HIDManager, so a failure here
		// aborts construction.
		if (!ClassPathLibraryLoader.loadNativeHIDLibrary())
		{
			Log.createLog(TAG, "Could not load libs");
			throw new IOException("Could not load HID Binaries");
		}
	}

	public void run()
	{
		continueRunning = true;
		while (continueRunning)
		{
			// _waitForDevice returns after a device initializes or after stop(); either way the
			// disconnect wait follows, and that wait returns at once when stopped.
			_waitForDevice();
			_waitForDisconnect(_device);
		}
		Log.createLog(TAG, "Runner is stopping");
	}

	public void stop()
	{
		continueRunning = false;
	}

	private void _waitForDevice()
	{
		Log.createLog(TAG, "Waiting for device");
		boolean connected = false;
		boolean connectedToUsb = false;
		SPOTDevice device = null;
		while (!connected && continueRunning)
		{
			try
			{
				connectedToUsb = _deviceIsConnectedToUsbSubSystem();
				if (connectedToUsb)
				{
					device = SPOTDevice.getDevice();
					if (device != null)
					{
						Log.createLog(TAG, "Device Found");
						if (_listener != null)
						{
							_listener.deviceFound();
						}
						connected = device.waitForInitialization();
					}
				}
			}
			catch (Exception e)
			{
				Log.logException(e);
			}

			// USB shows a matching entry, but either no device object was obtained or it did not
			// initialize. The listener is told, and retrying waits until the unit is unplugged, so
			// the same unresponsive unit is not reopened every second.
			if (connectedToUsb && !connected)
			{
				_listener.deviceWouldNotRespond();
				_waitForDisconnect(device);
			}

			if (!connected)
			{
				Util.sleep(SLEEP_TIME);
			}
		}

		if (_listener != null && connected)
		{
			_device = device;
			_listener.deviceDidConnect(device);
		}
	}

	private void _waitForDisconnect(SPOTDevice device)
	{
		while (shouldWaitForDisconenct(device))
		{
			Util.sleep(SLEEP_TIME);
		}
		Log.createLog(TAG, "Device Disconnected");
		if (_listener != null)
			_listener.deviceDidDisconnect();
	}

	private boolean shouldWaitForDisconenct(SPOTDevice device)
	{
		// Stopping ends the wait as if the device had gone, so deviceDidDisconnect is still
		// reported.
		if (!continueRunning)
			return false;

		// On Windows an opened device object reports the connection. Elsewhere, or with no device
		// object, the HID device list is rescanned.
		if (Util.isWindows() && device != null)
		{
			if (device.isConnected())
				return true;
			else
				return false;
		}
		else
		{
			try
			{
				return _deviceIsConnectedToUsbSubSystem();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// A failed scan counts as disconnected.
			return false;
		}
	}

	private boolean _deviceIsConnectedToUsbSubSystem() throws IOException
	{
		HIDManager manager = HIDManager.getInstance();
		HIDDeviceInfo[] devs = manager.listDevices();

		// listDevices() can return null
		if (devs == null)
		{
			return false;
		}

		// Only the presence of a matching entry is checked; nothing is opened here.
		for (HIDDeviceInfo dev : devs)
		{
			if (dev.getVendor_id() == MCP2210Device.VENDOR_ID && dev.getProduct_id() == MCP2210Device.PRODUCT_ID)
			{
				return true;
			}
		}
		return false;
	}

	public interface SPOT3ConnectionRunnerListener
	{
		void deviceFound();

		void deviceWouldNotRespond();

		void deviceDidConnect(SPOTDevice device);

		void deviceDidDisconnect();
	}

}
