/*
 * Drives the single-unit console for one kind of unit, connected through the window's main with
 * the unit given as ESN:firmware. It checks the connected label and the firmware button text, then
 * submits chosen setting radios and reads them back from the window's device. The firmware button
 * uploads an image that is compared to the hex file. With no readable firmware file an error popup
 * shows and no success popup does, and a wrong feature key leaves some setting options hidden.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SPOT3SpecialFWUserConsoleTest extends WindowTest {

	/**
	 * Passing null leaves the units already set as a system property, which the settings test
	 * relies on after writing to the unit itself.
	 */
	private SPOT3SpecialFWUserConsole _connected(String unit, String label) throws Exception {
		SPOT3SpecialFWUserConsole window = start(unit, SPOT3SpecialFWUserConsole.class);
		waitForText(window, "deviceStatusLabel", label);
		return window;
	}

	@Test
	public void connectingShowsTheUnit() throws Exception {
		SPOT3SpecialFWUserConsole window = _connected("2529190:1.2", "ESN: 0-2529190   FW: 1.2");
		waitForText(window, "updateFirmwareButton", "Latest FW Installed");
	}

	@Test
	public void updateDeviceWritesTheChosenSettings() throws Exception {
		// Settings are written straight to the unit and the unit is closed before the window
		// starts; the window is then awaited until it has read them in, shown by the status radio
		// being selected.
		System.setProperty("standin.units", "2529191:1.2");
		SPOTDevice unit = SPOTDevice.getDevice();
		assertTrue(unit.waitForInitialization(5, 10) && unit.writeSettings(true, false, true, false, 1, 3));
		unit.close();

		SPOT3SpecialFWUserConsole window = _connected(null, "ESN: 0-2529191   FW: 1.2");
		final AbstractButton status = field(window, "settingOptionStatusRadio");
		waitFor("the settings read in", new Callable<Boolean>() {
			public Boolean call() {
				return status.isSelected();
			}
		});
		click(window, "settingOption60mRadio");
		click(window, "settingOption12hrnmaRadio");
		click(window, "settingOptionDockRadio");
		click(window, "settingOptionStatusRadio");
		click(window, "submitSettingsButton");
		waitForPopup("Settings Updated: Settings have been updated");

		// The window's own device field is read back here, not the unit opened above, since that
		// one was closed.
		unit = field(window, "device");
		assertTrue(unit.loadSettings() && unit.loadStatusMessageInterval());
		assertTrue(unit.isUnlimitedTrackingEnabled() && unit.isDockModeEnabled() && unit.isNewMovementModeEnabled());
		assertEquals(SPOTDevice.SIXTY_MINUTE_TRACKING, unit.getTrackingInterval());
		assertEquals(72, unit.getNewMovementInterval());
		assertEquals(0, unit.getStatusMessageInterval());
	}

	@Test
	public void updateFirmwareUploadsTheSpot3Image() throws Exception {
		SPOT3SpecialFWUserConsole window = _connected("2471191:1.9", "ESN: 0-2471191   FW: 1.9");
		click(window, "updateFirmwareButton");
		waitForPopup("Success: Update Successful");
		assertEquals(fileText("hxfl/2800033401SPOT3v1R10.hex"), image((SPOTDevice) field(window, "device")));
	}

	@Test
	public void aFirmwareFileThatCannotBeReadGivesAnErrorAndNoSuccess() throws Exception {
		SPOT3SpecialFWUserConsole window = startWithoutFirmware("2471193:1.9", SPOT3SpecialFWUserConsole.class);
		click(window, "updateFirmwareButton");
		waitForPopup("Firmware Update Error: The following error occured during the firmware update: ");
		assertFalse(popups.toString(), popups.toString().contains("Success"));
	}

	@Test
	public void spot3SettingsStayLockedWithoutTheFeatureKey() throws Exception {
		SPOT3SpecialFWUserConsole window = _connected("2471192:1.10", "ESN: 0-2471192   FW: 1.10");
		final JTextField key = field(window, "addDeviceField");
		waitFor("the key field", new Callable<Boolean>() {
			public Boolean call() {
				return key.isShowing();
			}
		});
		// The key text is set and an Enter key-typed event is dispatched on the event thread;
		// dispatchEvent handles it at once, and invokeAndWait returns only after that, so the
		// handling has run before the visibility checks below.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				key.setText("not a key");
				key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
			}
		});
		assertFalse(((AbstractButton) field(window, "settingOption5mRadio")).isVisible());
		assertFalse(((AbstractButton) field(window, "settingOptionExtremeRadio")).isVisible());
	}
}
