/*
 * Drives the multi-settings window that works with only one kind of unit: after a refresh it lists
 * each unit's firmware, status interval, tracking and states, and it enables settings submission.
 * Units of another kind give a refusal popup, and the submit button stays disabled. Firmware
 * update and settings submission each act on every listed unit, and this is checked by reading
 * each unit back through the list the window keeps.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

import org.junit.Test;

public class MultiSettingsUpdaterCxTest extends WindowTest {

	@Test
	public void refreshListsTheTraceUnits() throws Exception {
		MultiSettingsUpdaterCx window = refreshed("2529150:1.8,2529151:1.8", MultiSettingsUpdaterCx.class, "2:  2529151");
		waitForText(window, "deviceListText", "1:  2529150\t1.8\tStatus: 24\tUnlimited Tracking: Not Enabled\tSettings: Pending\tFW: Ready");
		final AbstractButton submit = field(window, "submitSettingsButton");
		// The button's state is polled, because it may change after the list text first shows.
		waitFor("settings enabled for Trace units", new Callable<Boolean>() {
			public Boolean call() {
				return submit.isEnabled();
			}
		});
	}

	@Test
	public void otherUnitsAreRefused() throws Exception {
		MultiSettingsUpdaterCx window = refreshed("2471150:1.10", MultiSettingsUpdaterCx.class, "1:  2471150");
		waitForPopup("Remove Devices: This multi-updater can only work with SPOT Trace.");
		assertFalse(((AbstractButton) field(window, "submitSettingsButton")).isEnabled());
	}

	@Test
	public void updateFirmwareUploadsTheReleasedTraceImage() throws Exception {
		MultiSettingsUpdaterCx window = refreshed("2529152:1.8,2529153:1.8", MultiSettingsUpdaterCx.class, "2:  2529153");
		click(window, "updateDevicesButton");
		waitForPopup("Complete: Firmware Upload complete.");
		// The list is refreshed once more after the upload popup, because each upload thread
		// redraws it and only this refresh gives the final FW: Complete row.
		listAfterUploads(window, "2529152\t1.8\tStatus: 24\tUnlimited Tracking: Not Enabled\tSettings: Pending\tFW: Complete");
		assertUnitsHold(window, "hxfl/STRC140514V1R2.hex");
	}

	@Test
	public void submitSettingsWritesThemToAllUnits() throws Exception {
		MultiSettingsUpdaterCx window = refreshed("2529154:1.8,2529155:1.8", MultiSettingsUpdaterCx.class, "2:  2529155");
		click(window, "newMovementCheckBox");
		click(window, "newMovementRadio12hrs");
		click(window, "dockmodeCheckBox");
		click(window, "submitSettingsButton");
		waitForPopup("Complete: Settings update complete.");
		waitForText(window, "deviceListText", "2529155\t1.8\tTrackInterval: 5.0\tNewMovement: 720\tStatus: 0\tDock Mode: true\tSettings: Updated");
		for (SPOTDevice unit : listedUnits(window)) {
			assertTrue(unit.loadSettings() && unit.isDockModeEnabled());
			assertEquals(72, unit.getNewMovementInterval());
		}
	}
}
