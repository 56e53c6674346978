/*
 * Tests SPOTDevice against the unit that the standin.units property names, written as
 * ESN:major.minor firmware. Each test connects through _connect, and the After method clears the
 * property and closes the device so the next test connects afresh. The tests cover what
 * initialization reads, writing settings and reading them back, firmware upload and the bundle
 * dump, rejected uploads and NMEA passthrough. Each test uses its own ESN.
 */
package com.dravatia.SPOT3FirmwareTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravatia.SPOT3FirmwareTool.UI.UIElements.UploadFirmwareProgressBarController;
import com.dravatia.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Test;

public class SPOTDeviceTest {
	private SPOTDevice _device;

	private SPOTDevice _connect(String unit) throws Exception {
		// Set before getDevice so the device connects to the unit this string describes.
		System.setProperty("standin.units", unit);
		_device = SPOTDevice.getDevice();
		// Fails the test when the wait for initialization returns false.
		assertTrue(_device.waitForInitialization(5, 10));
		return _device;
	}

	@After
	public void close() {
		// Cleared even when a test fails, so later tests do not inherit the unit.
		System.clearProperty("standin.units");
		if (_device != null)
			_device.close();
	}

	@Test
	public void initializationReadsEsnFirmwareAndSettings() throws Exception {
		// ESN 2529120 with firmware 1.8 makes a Trace unit in application mode; the values below
		// are what it reports before any setting is written.
		SPOTDevice device = _connect("2529120:1.8");
		assertEquals(2529120, device.getESN());
		assertTrue(device.isTrace());
		assertEquals("SPOTTRACE", device.deviceName());
		assertEquals("1.8", device.getFirmwareMajorVersion() + "." + device.getFirmwareMinorVersion());
		assertTrue(device.inApplicationMode());
		assertEquals(10.0f, device.getTrackingTimeInterval(), 0);
		assertEquals(3, device.getNewMovementInterval());
		assertFalse(device.isUnlimitedTrackingEnabled());
		assertEquals(24, device.getStatusMessageInterval());
		// These three values are loaded explicitly before their getters are checked.
		assertTrue(device.loadHardwareVersion() && device.loadSensitivitySettings() && device.loadVibrationSensorThresholds());
		assertEquals(2, device.getHardwareVersion());
		assertEquals(SPOTDevice.DEFAULT_SENSITIVITY, device.getSensitivitySetting());
		assertEquals("3:4:10:6 - 3|540|250", device.getVibrationSensorThresholds());
		assertEquals(1, device.queryDeviceOnOff());
		assertEquals(0, device.queryAutoOnEnabled());
	}

	@Test
	public void realEsnsAreValidAndTheUnreadMarkerIsNot() {
		assertTrue(SPOTDevice.valueIsValidEsn(2471184));
		// -1 is the marker for an ESN that was not read.
		assertFalse(SPOTDevice.valueIsValidEsn(-1));
	}

	@Test
	public void writtenSettingsAreReadBack() throws Exception {
		SPOTDevice device = _connect("2471184:1.10");
		assertTrue(device.isSpot3());
		assertTrue(device.writeSettings(true, true, true, false, SPOTDevice.FIVE_MINUTE_TRACKING, 5));
		assertTrue(device.writeStatusMessageInterval(48));
		assertTrue(device.setBBToggleHitThresholdLower());
		assertTrue(device.setAutoOnEnabled(true));
		assertTrue(device.setAccDetectionSensitivity());
		// Reloaded from the unit, so the getters below show what it holds and not what was sent.
		assertTrue(device.loadSettings() && device.loadStatusMessageInterval());
		assertTrue(device.isUnlimitedTrackingEnabled() && device.isDockModeEnabled() && device.isNewMovementModeEnabled());
		assertEquals(5.0f, device.getTrackingTimeInterval(), 0);
		assertEquals(5, device.getNewMovementInterval());
		assertEquals(48, device.getStatusMessageInterval());
		assertEquals(SPOTDevice.MORE_SENSITIVE, device.getSensitivitySetting());
		assertEquals(1, device.queryAutoOnSet());
		assertEquals(0x02080200, device.getAccDetectionSettings());
		assertTrue(device.setVibrationWindowDetection());
		assertEquals(1500, device.getVibrationWindowDetectionSetting());
	}

	@Test
	public void uploadedFirmwareIsWhatTheBundleDumps() throws Exception {
		SPOTDevice device = _connect("2529121:1.8");
		String firmware = Util.readFileAsString(new File("hxfl/SpotTrace_V1_8.hex"));
		JProgressBar bar = new JProgressBar();
		assertEquals(UploadFirmwareResult.UPLOAD_COMPLETED_SUCCESSFULLY, device.uploadBootloader(firmware, new UploadFirmwareProgressBarController(bar)));
		assertEquals(4 + 250, bar.getMaximum());
		// The bar ends full, so every step it counted was completed.
		assertEquals(bar.getMaximum(), bar.getValue());
		assertTrue(device.inApplicationMode());

		final List<String> lines = new ArrayList<String>();
		device.createUberBundle(new SPOTDevice.BundleListener() {
			public void deviceFailedToCompleteBundle() {
				lines.add("failed");
			}
			public void deviceReceivedLine(String line) {
				lines.add(line);
			}
			public void deviceFinishedBundle() {
				lines.add("finished");
			}
		});
		// The bundle lines joined together must equal the uploaded file exactly, followed by the
		// finished marker and never by the failure one.
		assertEquals(firmware + "finished", String.join("", lines));
	}

	@Test
	public void uploadRejectsFilesThatAreNotIntelHexAndRecordsTheUnitRejects() throws Exception {
		SPOTDevice device = _connect("2529122:1.8");
		assertEquals(UploadFirmwareResult.HEX_INVALID, device.uploadBootloader("not a hex file\r\n", null));
		// This record's checksum is right, but the text has no end-of-file record, so it is
		// rejected as well.
		assertEquals(UploadFirmwareResult.HEX_INVALID, device.uploadBootloader(":0400000001020304F2\r\n", null));

		// 250 data bytes do not fit the one-byte packet length, so the unit never gets the record
		StringBuilder big = new StringBuilder(":FA000000");
		big.append(String.join("", Collections.nCopies(250, "00")));
		big.append("06\r\n:00000001FF\r\n");
		// This file parses as valid hex, so the result is UPLOAD_FAILED rather than HEX_INVALID.
		assertEquals(UploadFirmwareResult.UPLOAD_FAILED, device.uploadBootloader(big.toString(), null));
	}

	@Test
	public void nmeaPassthroughDeliversCheckedSentencesUntilStopped() throws Exception {
		SPOTDevice device = _connect("2529123:1.8");
		final List<String> sentences = new ArrayList<String>();
		// ended[0] is true for a passthrough that ended without an error, and ended[1] is true for
		// one that failed.
		final boolean[] ended = new boolean[2];
		device.enterNMEAPassthrough(new SPOTDevice.NMEAPassThroughDelegate() {
			// Polled by the passthrough loop; it sleeps briefly each time and stops the loop once
			// three sentences have come.
			public boolean shouldContinuePassthrough() {
				Util.sleep(10);
				// Both callbacks lock the list, so the count and the adds do not interleave.
				synchronized (sentences) {
					return sentences.size() < 3;
				}
			}
			public void receivedMessage(byte[] message) {
				synchronized (sentences) {
					sentences.add(new String(message).trim());
				}
			}
			public void receivedInvalidMessage(byte[] message) {
				// Invalid messages are stored as the text "invalid", which would fail the sentence
				// check below.
				receivedMessage("invalid".getBytes());
			}
			public void didEnterPassThrough(byte[] data) {
			}
			public void passThroughFailed() {
				ended[1] = true;
			}
			public void passThroughEnded(boolean didThrowError) {
				ended[0] = !didThrowError;
			}
		});
		assertTrue(ended[0]);
		assertFalse(ended[1]);
		// The first sentence must be a GP sentence ending in a two-digit hex checksum.
		assertTrue(sentences.get(0), sentences.get(0).matches("\\$GP[A-Z]{3},.*\\*[0-9A-F]{2}"));
		// The device must be back in an initialized state once passthrough has ended.
		assertTrue(device.waitForInitialization(5, 10));
	}
}
