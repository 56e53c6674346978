/*
 * Stand-in for the HID library (com.codeminders:hidapi): no native library and no USB device can
 * be had here, so the devices are the simulated MCP2210 bridges with SPOT units in StandInUnit.
 */
package com.codeminders.hidapi;

public class ClassPathLibraryLoader {

	/**
	 * Nothing native to load: the simulated devices are always there.
	 */
	public static boolean loadNativeHIDLibrary() {
		return true;
	}
}
