/*
 * Drives the DebugConsole window through the WindowTest helpers against a unit named by ESN,
 * reading and changing its private components by name. Each test that needs a unit first waits in
 * _connected until the status label shows the unit and the ten-minute tracking radio is selected,
 * which marks the settings as read in. The tests cover showing and submitting settings, firmware
 * update and bundling, input errors, an alert dismissed as it opens and the hex console. Each test
 * uses its own ESN.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.Util;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DebugConsoleTest extends WindowTest {

	/**
	 * The window once it has shown the unit and read its settings in.
	 */
	private DebugConsole _connected(int esn) throws Exception {
		DebugConsole window = start(esn + ":1.8", DebugConsole.class);
		// The exact label text, with four spaces between the ESN and the firmware.
		waitForText(window, "deviceStatusLabel", "ESN: " + esn + "    FW: 1.8");
		final AbstractButton tenMinutes = field(window, "trackingIntervalRadioTen");
		// Ten minutes is the interval the unit reports before any write, so this radio being
		// selected shows the settings have reached the form.
		waitFor("the settings read in", new Callable<Boolean>() {
			public Boolean call() {
				return tenMinutes.isSelected();
			}
		});
		return window;
	}

	@Test
	public void connectingShowsTheUnitAndItsSettings() throws Exception {
		DebugConsole window = _connected(2529130);
		waitForText(window, "statusMessageIntervalTextField", "24");
		waitForText(window, "newMovementIntervalTextField", "3");
	}

	@Test
	public void submitSettingsWritesThemToTheUnit() throws Exception {
		DebugConsole window = _connected(2529131);
		click(window, "unlimitedTrackingCheckbox");
		click(window, "trackingIntervalRadioFive");
		click(window, "dockmodeCheckBox");
		click(window, "newMovementCheckBox");
		click(window, "jRadioButtonEnableAutoPowerOn");
		setText(window, "newMovementIntervalTextField", "5");
		setText(window, "statusMessageIntervalTextField", "48");
		click(window, "submitSettingsButton");
		// The popup confirms the write finished before the unit is read back directly.
		waitForPopup("Settings Updated: Settings have been updated");

		SPOTDevice unit = field(window, "_device");
		// Reloaded from the unit, so the checks see what it holds and not what the form shows.
		assertTrue(unit.loadSettings() && unit.loadStatusMessageInterval());
		assertTrue(unit.isUnlimitedTrackingEnabled() && unit.isDockModeEnabled() && unit.isNewMovementModeEnabled());
		assertEquals(SPOTDevice.FIVE_MINUTE_TRACKING, unit.getTrackingInterval());
		assertEquals(5, unit.getNewMovementInterval());
		assertEquals(48, unit.getStatusMessageInterval());
		assertEquals(1, unit.queryAutoOnSet());
	}

	@Test
	public void firmwareIsUpdatedAndBundledBackToAFile() throws Exception {
		DebugConsole window = _connected(2529132);
		File firmware = new File("hxfl/SpotTrace_V1_8.hex");
		click(window, "selectFileButton");
		choose(field(window, "jFileChooser1"), firmware);
		click(window, "updateFirmwareButton");
		// The upload must have finished before the bundle is run on the same unit.
		waitForPopup("Firmware Updated: Firmware has been updated to 1.8");

		final File bundle = File.createTempFile("bundle", ".hex");
		bundle.deleteOnExit();
		click(window, "selectBundleOutput");
		choose(field(window, "bundleFileChooser"), bundle);
		click(window, "runBundlerButton");
		final JProgressBar bar = field(window, "bundleProgressBar");
		waitFor("the bundle", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The bundle is done once its bar is hidden again and the file ends with the
				// end-of-file record.
				return !bar.isVisible() && Util.readFileAsString(bundle).endsWith(":00000001FF\r\n");
			}
		});
		// The bundle must reproduce the uploaded file exactly, line endings included.
		assertEquals(Util.readFileAsString(firmware), Util.readFileAsString(bundle));
	}

	@Test
	public void anIntervalThatIsNotANumberAndAFileThatCannotBeReadGiveErrors() throws Exception {
		DebugConsole window = _connected(2529134);
		// An empty interval cannot be read as a number, so submitting gives the settings error.
		setText(window, "newMovementIntervalTextField", "");
		click(window, "submitSettingsButton");
		waitForPopup("Settings Error: There was an error submitting the settings");

		click(window, "selectFileButton");
		// A file that does not exist is reported as UPLOAD_FAILED.
		choose(field(window, "jFileChooser1"), new File("hxfl/none.hex"));
		click(window, "updateFirmwareButton");
		waitForPopup("Firmware Update Error: The following error occured during the firmware update: UPLOAD_FAILED");
	}

	@Test
	public void anAlertDismissedAsItOpensIsNotShown() throws Exception {
		final AlertWorker[] alert = new AlertWorker[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Created, started and dismissed in one task on the event thread, so the dismissal
				// comes before the worker can show anything.
				alert[0] = new AlertWorker(null, "dismissed at once", "Dismissed", 0);
				alert[0].execute();
				alert[0].dismiss();
			}
		});
		// Gives any popup that would still appear a second to do so.
		Thread.sleep(1000);
		assertFalse(popups.toString(), popups.toString().contains("Dismissed"));
	}

	@Test
	public void typedHexShowsItsCrcAndEnterSendsIt() throws Exception {
		DebugConsole window = _connected(2529133);
		final JTextPane input = field(window, "hexInputTextPane");
		click(window, "sendHexButton"); // waits for the console to be enabled; empty input sends nothing
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The x is typed too and must be dropped, since it is not a hex digit.
				for (char c : "AA0501x".toCharArray()) {
					input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
					// A key release follows each typed key, as in real typing.
					input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, c));
				}
			}
		});
		assertEquals("AA0501", input.getText());
		assertEquals("59 15", ((JLabel) field(window, "appendedCRC")).getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Enter sends the typed bytes with the CRC appended; the output shows the sent
				// packet and the unit's reply.
				input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
			}
		});
		waitForText(window, "hexOutputTextArea", "TX: AA 05 01 59 15\nRX: AA 09 01 00 26 97 6D");
	}
}
