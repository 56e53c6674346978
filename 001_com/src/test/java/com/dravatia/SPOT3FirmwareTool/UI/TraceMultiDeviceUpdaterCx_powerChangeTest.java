/*
 * Drives the Trace multi-device window that shows each unit's auto power on state, uploads
 * released firmware and switches auto power on for every listed unit. The list row gives the state
 * as ENABLED or DISABLED, and each unit is also asked directly through queryAutoOnSet, which gives
 * 1 or 0. With only a unit of another kind, the firmware button gives a file error, and the
 * refresh button must still be clickable afterwards.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;

import org.junit.Test;

public class TraceMultiDeviceUpdaterCx_powerChangeTest extends WindowTest {

	@Test
	public void refreshListsTheUnitsWithTheirAutoPowerOn() throws Exception {
		TraceMultiDeviceUpdaterCx_powerChange window = refreshed("2529180:1.8,2529181:1.8", TraceMultiDeviceUpdaterCx_powerChange.class, "2:  2529181");
		waitForText(window, "deviceListText", "1:  2529180\t1.8  || Automatic Power On Feature:  DISABLED   || Officially Released\tFirmware: Ready");
	}

	@Test
	public void updateFirmwareUploadsTheTraceImage() throws Exception {
		TraceMultiDeviceUpdaterCx_powerChange window = refreshed("2529182:1.8,2529183:1.8", TraceMultiDeviceUpdaterCx_powerChange.class, "2:  2529183");
		click(window, "releasedFWButton");
		waitForPopup("Complete: Firmware Upload complete.");
		assertUnitsHold(window, "hxfl/SpotTrace_V1_8.hex");
	}

	@Test
	public void withoutATraceUnitThereIsNoFirmwareAndTheWindowStaysUsable() throws Exception {
		TraceMultiDeviceUpdaterCx_powerChange window = refreshed("2471186:1.10", TraceMultiDeviceUpdaterCx_powerChange.class, "1:  2471186");
		click(window, "releasedFWButton");
		waitForPopup("File Error: The chosen firmware is not readable.");
		// click waits until the button is enabled and showing, so this step fails by timeout if
		// the error left the window locked.
		click(window, "refreshDevicesButton");
	}

	@Test
	public void autoPowerOnIsEnabledAndDisabledOnAllUnits() throws Exception {
		TraceMultiDeviceUpdaterCx_powerChange window = refreshed("2529184:1.8,2529185:1.8", TraceMultiDeviceUpdaterCx_powerChange.class, "2:  2529185");
		click(window, "jEnableAutoPower");
		click(window, "jAutoOnButton");
		waitForText(window, "deviceListText", "2:  2529185\t1.8  || Automatic Power On Feature:  ENABLED   || Officially Released\tFirmware: Ready\tSettings: Updated");
		for (SPOTDevice unit : listedUnits(window))
			assertEquals(1, unit.queryAutoOnSet());

		click(window, "jDisableAutoPowerOn");
		click(window, "jAutoOnButton");
		waitForText(window, "deviceListText", "2:  2529185\t1.8  || Automatic Power On Feature:  DISABLED ");
		for (SPOTDevice unit : listedUnits(window))
			assertEquals(0, unit.queryAutoOnSet());
	}
}
