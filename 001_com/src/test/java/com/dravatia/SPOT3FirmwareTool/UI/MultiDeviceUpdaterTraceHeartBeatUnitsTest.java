/*
 * Drives the multi-device updater that uploads one fixed firmware image and then writes fixed
 * settings to every listed unit. After one click, both popups, firmware then settings, must show,
 * and the list must show the last unit as Complete and Updated. Each unit is then read back for
 * its image, tracking and status settings. A unit of another kind in the list gives a warning and
 * leaves the update button disabled.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;

import javax.swing.AbstractButton;

import org.junit.Test;

public class MultiDeviceUpdaterTraceHeartBeatUnitsTest extends WindowTest {

	@Test
	public void refreshListsTheTraceUnits() throws Exception {
		MultiDeviceUpdaterTraceHeartBeatUnits window = refreshed("2529170:1.8,2529171:1.8", MultiDeviceUpdaterTraceHeartBeatUnits.class, "2:  2529171");
		waitForText(window, "deviceListText", "1:  2529170\tFW: 1.8\tFirmware: Ready\tSettings: Pending\n2:  2529171\tFW: 1.8\tFirmware: Ready\tSettings: Pending");
	}

	@Test
	public void tenMinuteOneBurstFirmwareIsUploadedThenTheSettingsWritten() throws Exception {
		MultiDeviceUpdaterTraceHeartBeatUnits window = refreshed("2529172:1.8,2529173:1.8", MultiDeviceUpdaterTraceHeartBeatUnits.class, "2:  2529173");
		click(window, "updateDevicesButton");
		waitForPopup("Complete: Firmware Upload complete.");
		waitForPopup("Complete: Settings update complete.");
		waitForText(window, "deviceListText", "2:  2529173\tFW: 1.8\tFirmware: Complete\tSettings: Updated");
		for (SPOTDevice unit : listedUnits(window)) {
			assertEquals(fileText("hxfl/Thruput5minInterval1Burst.hex"), image(unit));
			// loadSettings and loadStatusMessageInterval must both report success before the
			// getters below are read.
			assertTrue(unit.loadSettings() && unit.loadStatusMessageInterval());
			assertTrue(unit.isUnlimitedTrackingEnabled());
			assertFalse(unit.isNewMovementModeEnabled());
			assertEquals(SPOTDevice.TEN_MINUTE_TRACKING, unit.getTrackingInterval());
			assertEquals(0, unit.getStatusMessageInterval());
		}
	}

	@Test
	public void spotGen3UnitsAreWarned() throws Exception {
		MultiDeviceUpdaterTraceHeartBeatUnits window = refreshed("2471174:1.10,2529174:1.8", MultiDeviceUpdaterTraceHeartBeatUnits.class, "2:  2529174");
		waitForPopup("Remove SPOT Gen3: SPOT Gen3 is not currently supported on this multi-updater");
		assertFalse(((AbstractButton) field(window, "updateDevicesButton")).isEnabled());
	}
}
