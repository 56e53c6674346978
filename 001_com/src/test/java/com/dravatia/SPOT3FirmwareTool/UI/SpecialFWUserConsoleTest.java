/*
 * Drives the single-unit console for Trace units, started through its main and counted as
 * connected when the status label shows "ESN: esn - FW: firmware". It checks the sensitivity and
 * auto power on shown and written back to the unit, and the firmware upload followed through the
 * progress bar. It also checks a later firmware that enables settings and disables the firmware
 * button, a missing firmware file, and the error for other units.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;

import org.junit.Test;

public class SpecialFWUserConsoleTest extends WindowTest {

	/**
	 * For example, 2529195 and "1.8" start the window on "2529195:1.8" and wait for "ESN: 2529195
	 * - FW: 1.8".
	 */
	private SpecialFWUserConsole _connected(int esn, String firmware) throws Exception {
		SpecialFWUserConsole window = start(esn + ":" + firmware, SpecialFWUserConsole.class);
		waitForText(window, "deviceStatusLabel", "ESN: " + esn + " - FW: " + firmware);
		return window;
	}

	@Test
	public void connectingShowsTheUnitsSensitivityAndAutoPowerOn() throws Exception {
		SpecialFWUserConsole window = _connected(2529195, "1.8");
		waitForText(window, "deviceStatusLabel1", "Default / Factory Settings | AutoPowerOn - Disabled");
	}

	@Test
	public void updateDeviceWritesSensitivityAndAutoPowerOn() throws Exception {
		SpecialFWUserConsole window = _connected(2529196, "1.8");
		click(window, "sensitivityMoreSensRadio");
		click(window, "jRadioButtonONEnabled");
		click(window, "submitSettingsButton");
		waitForText(window, "deviceStatusLabel1", "Currently More Sensitive | AutoPowerOn - Enabled");
		SPOTDevice unit = field(window, "device");
		// The sensitivity is loaded from the unit before it is read.
		unit.loadSensitivitySettings();
		assertEquals(SPOTDevice.MORE_SENSITIVE, unit.getSensitivitySetting());
		assertEquals(1, unit.queryAutoOnSet());
	}

	@Test
	public void updateFirmwareUploadsTheTraceImage() throws Exception {
		SpecialFWUserConsole window = _connected(2529197, "1.7");
		click(window, "updateFirmwareButton");
		final JProgressBar bar = field(window, "uploadProgressBar");
		// The upload shows no completion popup here, so its end is taken as the progress bar
		// showing and then hiding again; waiting only for it to be hidden could pass before the
		// upload starts.
		waitFor("the upload to start", new Callable<Boolean>() {
			public Boolean call() {
				return bar.isVisible();
			}
		});
		waitFor("the upload to end", new Callable<Boolean>() {
			public Boolean call() {
				return !bar.isVisible();
			}
		});
		assertEquals(fileText("hxfl/SpotTrace_V1_8.hex"), image((SPOTDevice) field(window, "device")));
	}

	@Test
	public void laterFirmwareTakesSettings() throws Exception {
		final SpecialFWUserConsole window = _connected(2529193, "2.0");
		waitFor("the settings open and the firmware button shut", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((AbstractButton) field(window, "submitSettingsButton")).isEnabled()
						&& !((AbstractButton) field(window, "updateFirmwareButton")).isEnabled();
			}
		});
	}

	@Test
	public void aFirmwareFileThatCannotBeReadGivesAnError() throws Exception {
		SpecialFWUserConsole window = startWithoutFirmware("2529191:1.7", SpecialFWUserConsole.class);
		click(window, "updateFirmwareButton");
		waitForPopup("Firmware Update Error: The following error occured during the firmware update: ");
	}

	@Test
	public void otherUnitsGetTheTraceOnlyError() throws Exception {
		start("2471198:1.10", SpecialFWUserConsole.class);
		waitForPopup("Device Not Supported: This tool is for SPOT Trace ONLY.");
	}
}
