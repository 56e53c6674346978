/*
 * Stand-in for the HID library (com.codeminders:hidapi): lists and opens the simulated units named
 * by the system property standin.units, a comma list of ESN:MAJOR.MINOR (unset: 2529100:1.8).
 */
package com.codeminders.hidapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HIDManager {
	private static final HIDManager INSTANCE = new HIDManager();

	public static HIDManager getInstance() throws IOException {
		return INSTANCE;
	}

	public HIDDeviceInfo[] listDevices() throws IOException {
		List<HIDDeviceInfo> infos = new ArrayList<HIDDeviceInfo>();
		for (StandInUnit unit : StandInUnit.listedUnits()) {
			infos.add(new HIDDeviceInfo(unit.path(), StandInUnit.VENDOR_ID, StandInUnit.PRODUCT_ID));
		}
		return infos.toArray(new HIDDeviceInfo[0]);
	}

	/**
	 * Opens the first listed unit, or gives null when none is listed or the ids do not match.
	 */
	public HIDDevice openById(int vendorId, int productId, String serialNumber) throws IOException {
		List<StandInUnit> units = StandInUnit.listedUnits();
		if (units.isEmpty() || vendorId != StandInUnit.VENDOR_ID || productId != StandInUnit.PRODUCT_ID)
			return null;
		return new HIDDevice(units.get(0));
	}

	public HIDDevice openByPath(String path) throws IOException {
		for (StandInUnit unit : StandInUnit.listedUnits()) {
			if (unit.path().equals(path))
				return new HIDDevice(unit);
		}
		throw new IOException("Device not found: " + path);
	}
}
