/*
 * Drives the generic multi-settings window over a pair of units, one with firmware 1.10 and one
 * with 1.8, and checks each tab-separated row with its columns. A firmware file picked in the
 * chooser is uploaded to both units. Submitted settings are written to both and read back from
 * each unit. Input in the settings fields that is not a number is checked to leave the window
 * usable.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;

import java.io.File;

import javax.swing.JTextArea;

import org.junit.Test;

public class MultiSettingsUpdaterTest extends WindowTest {

	/**
	 * Builds "spot3:1.10,trace:1.8"; for example, 2471140 and 2529140 give
	 * "2471140:1.10,2529140:1.8". It then waits for the row "2:  2529140", so the second unit's
	 * row marks the refresh as done.
	 */
	private MultiSettingsUpdater _refreshed(int spot3, int trace) throws Exception {
		return refreshed(spot3 + ":1.10," + trace + ":1.8", MultiSettingsUpdater.class, "2:  " + trace);
	}

	@Test
	public void refreshListsEveryUnit() throws Exception {
		MultiSettingsUpdater window = _refreshed(2471140, 2529140);
		String list = ((JTextArea) field(window, "deviceListText")).getText();
		assertTrue(list, list.contains("1:  2471140\t1.10\tnot supported\t"));
		assertTrue(list, list.contains("2:  2529140\t1.8\tdisabled\tDefault\t24\t"));
	}

	@Test
	public void chosenFirmwareIsUploadedToAllUnits() throws Exception {
		MultiSettingsUpdater window = _refreshed(2471141, 2529141);
		click(window, "selectFileButton");
		choose(field(window, "_firmwareFileChooser"), new File("hxfl/SpotTrace_V1_8.hex"));
		click(window, "updateDevicesButton");
		waitForPopup("Complete: Firmware Upload complete.");
		listAfterUploads(window, "2471141\t1.10\tnot supported\t\t0\t10.0\tNot Enabled\tfalse\tPending\tComplete");
		waitForText(window, "deviceListText", "2529141\t1.8\tdisabled\tDefault\t24\t10.0\tNot Enabled\tfalse\tPending\tComplete");
		assertUnitsHold(window, "hxfl/SpotTrace_V1_8.hex");
	}

	@Test
	public void settingsThatAreNotNumbersLeaveTheWindowUsable() throws Exception {
		MultiSettingsUpdater window = _refreshed(2471143, 2529143);
		setText(window, "newMovementIntervalTextField", "x");
		click(window, "submitSettingsButton");
		// An empty task is run and waited for on the event thread, so the click queued before it
		// has been handled by the time the next line checks the refresh button.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(((AbstractButton) field(window, "refreshDevicesButton")).isEnabled());

		setText(window, "newMovementIntervalTextField", "3");
		setText(window, "statusMessageInterval", "x");
		click(window, "submitSettingsButton");
		waitForPopup("Complete: Settings update complete.");
		// With the status field left as x, the first unit shows Updated and the second shows Error
		// in the settings column.
		waitForText(window, "deviceListText", "2471143\t1.10\tnot supported\t\t0\t5.0\t30\tfalse\tUpdated\tReady");
		waitForText(window, "deviceListText", "2529143\t1.8\tdisabled\tDefault\t24\t5.0\t30\tfalse\tError  \tReady");
	}

	@Test
	public void submittedSettingsAreWrittenToAllUnits() throws Exception {
		MultiSettingsUpdater window = _refreshed(2471142, 2529142);
		click(window, "dockmodeCheckBox");
		click(window, "jRadioButtonAutoPowerOn");
		setText(window, "statusMessageInterval", "12");
		click(window, "submitSettingsButton");
		waitForPopup("Complete: Settings update complete.");
		waitForText(window, "deviceListText", "2471142\t1.10\tnot supported\t\t0\t5.0\t30\ttrue\tUpdated\tReady");
		waitForText(window, "deviceListText", "2529142\t1.8\tenabled\tDefault\t12\t5.0\t30\ttrue\tUpdated\tReady");

		for (SPOTDevice unit : listedUnits(window)) {
			assertTrue(unit.loadSettings());
			assertTrue(unit.isUnlimitedTrackingEnabled() && unit.isDockModeEnabled() && unit.isNewMovementModeEnabled());
			assertEquals(SPOTDevice.FIVE_MINUTE_TRACKING, unit.getTrackingInterval());
		}
	}
}
