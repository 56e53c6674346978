/*
 * Drives the multi-device firmware window over two listed units each: a refresh lists each unit
 * with its firmware and a state, and a firmware button uploads an image to every unit. The upload
 * checks share one path: refresh, click, wait for the completion popup, refresh again for the
 * final list, then compare each unit's image to the hex file. Units of mixed kinds give a warning
 * popup and leave both firmware buttons disabled.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertFalse;

import javax.swing.AbstractButton;

import org.junit.Test;

public class MultiDeviceUpdaterCxTest extends WindowTest {

	/**
	 * firmware is the hex file every listed unit must hold after the upload that button starts,
	 * and lastRow is the row that marks the first refresh as done.
	 */
	private void _uploads(String units, String lastRow, String button, String firmware) throws Exception {
		MultiDeviceUpdaterCx window = refreshed(units, MultiDeviceUpdaterCx.class, lastRow);
		click(window, button);
		waitForPopup("Complete: Firmware Upload complete.");
		listAfterUploads(window, "Firmware: Complete\n2:");
		assertUnitsHold(window, firmware);
	}

	@Test
	public void refreshListsTheUnitsWithTheirFirmware() throws Exception {
		MultiDeviceUpdaterCx window = refreshed("2471160:1.10,2471161:1.9", MultiDeviceUpdaterCx.class, "2:  2471161");
		waitForText(window, "deviceListText", "1:  2471160\t1.10  || Officially Released\tFirmware: Ready\n"
				+ "2:  2471161\t1.9  || No suspend for first 72 hours\tFirmware: Ready");
	}

	@Test
	public void releasedFirmwareGoesToTraceUnits() throws Exception {
		_uploads("2529162:1.8,2529163:1.8", "2:  2529163", "releasedFWButton", "hxfl/STRC140514V1R2.hex");
	}

	@Test
	public void seventyTwoHourFirmwareGoesToSpot3Units() throws Exception {
		_uploads("2471164:1.10,2471165:1.10", "2:  2471165", "specialFirmwareButton", "hxfl/SPOT3-v1_11rc3-no-suspend-for-first-72-hours.hex");
	}

	@Test
	public void mixedUnitTypesAreWarnedAndNotUpdated() throws Exception {
		MultiDeviceUpdaterCx window = refreshed("2471166:1.10,2529166:1.8", MultiDeviceUpdaterCx.class, "2:  2529166");
		waitForPopup("Remove Devices: This multi-updater can only update one type of device at a time.");
		assertFalse(((AbstractButton) field(window, "releasedFWButton")).isEnabled());
		assertFalse(((AbstractButton) field(window, "specialFirmwareButton")).isEnabled());
	}
}
