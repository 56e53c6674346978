/*
 * Talks to a tracker device over SPI through an MCP2210 bridge, framing each request as
 * PACKET_LEADER, a byte holding the whole packet length, a command byte, any arguments, and two
 * trailing bytes that start as zero before Util.appendCRC runs. Every framed request goes through
 * _spotTransfer, which polls for the leader byte and reads back a length-prefixed reply. The load
 * methods parse replies into fields that the getters return, while the write methods either store
 * the sent values or reload them once the device acknowledges. The ESN, loaded first, decides
 * whether the device counts as a Trace or a SPOT3, and that choice steers the default settings and
 * the auto-on check. Firmware upload runs in a fixed order: parse the hex, enter download mode,
 * send each record, exit to run mode, then wait for initialization. NMEA passthrough and bundle
 * dumping read raw byte streams outside the packet scheme.
 */
package com.dravatia.SPOT3FirmwareTool;

import com.dravatia.Log;
import com.dravatia.MCP2210.MCP2210Device;
import com.dravatia.MCP2210.SPI.SPIData;
import com.dravatia.MCP2210.SPI.SPITransferSetting;
import com.dravatia.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * The transfer, passthrough and bundle methods are synchronized on this object, so one exchange
 * with the bridge finishes before another can start.
 */
public class SPOTDevice {
	
	public static final String TAG = "PROTOCOL";
	public static final String TAG_SAFE = "SPOTDevice";
	/**
	 * -1 falls in none of the ESN ranges tested by isTrace and isSpot3, so a device whose ESN was
	 * never loaded reports UNKNOWN DEVICE, and valueIsValidEsn rejects it.
	 */
	public static final int INVALID_ESN = -1;
	
	/**
	 * Every framed packet starts with this byte, and _spotTransfer treats its arrival as the start
	 * of a reply.
	 */
	private static final byte PACKET_LEADER = (byte) 0xAA;

	private static final byte GET_ESN_COMMAND = 0x01;
	
	private static final byte GET_FIRMWARE_VERSION_COMMAND = 5;

	/**
	 * The hardware version request sends a two-byte command, but its reply is matched only on this
	 * first byte. The same value also serves as ENTER_NMEA_PASSTHROUGH and starts the self-test
	 * packet.
	 */
	private static final byte GET_HARDWARE_VERSION_COMMAND1 = (byte) 0xFD;
	private static final byte GET_HARDWARE_VERSION_COMMAND2 = 0x19;
	private static final byte GET_TRACKING_PREFERENCES_COMMAND = 0x13;
	private static final byte SET_TRACKING_PREFERENCES_COMMAND = 0x12;
	private static final byte GET_STATUS_MESSAGE_SETTINGS_COMMAND  = 0x15;
	private static final byte SET_STATUS_MESSAGE_SETTINGS_COMMAND = 0x14;
	
	private static final byte SET_TOGGLE_HITS_SETTINGS_COMMAND = 0x1A;
	private static final byte GET_TOGGLE_HITS_SETTINGS_COMMAND  = 0x1B;
	
	private static final byte QUERY_ON_OFF_STATUS_COMMAND = 0x1C;
	
	/**
	 * These commands make up the firmware upload sequence: enter download mode, one
	 * SEND_HEX_RECORD per parsed hex line, then exit to run mode. QUERY_FIRMWARE_MODE reads which
	 * of the two modes is active.
	 */
	private static final byte ENTER_FIRMWARE_DOWNLOAD_MODE_COMMAND = 0x60;
	private static final byte SEND_HEX_RECORD_COMMAND = 0x61;
	private static final byte EXIT_FIRMWARE_DOWNLOAD_MODE_COMMAND = 0x62;
	private static final byte QUERY_FIRMWARE_MODE = 0x63;
	
	//Normal Operations
	private static final byte ENTER_NMEA_PASSTHROUGH = (byte) 0xFD;
	
	/**
	 * Used by createUberBundle. DUMP starts the dump, and RESPOND answers each line with status 0
	 * for valid, 1 for invalid, or 0xFF to stop.
	 */
	private static final byte DUMP_UBER_BUNDLE = 0x66;
	private static final byte RESPOND_TO_UBER_BUNDLE = 0x67;

	/**
	 * Bit flags packed into the options byte of the tracking preferences. writeSettings ORs them
	 * together and loadSettings tests each one, with LEGACY_TRACKING_BITMASK backing the
	 * suspend-track flag.
	 */
	private static final int UNLIMITED_TRACKING_BITMASK = 0x01;
	private static final int NEW_MOVEMENT_MESSAGING_BITMASK = 0x02;
	private static final int DOCK_MODE_BITMASK = 0x04;
	private static final int LEGACY_TRACKING_BITMASK = 0x08;
	
	//Tracking intervals
	public static final int TEN_MINUTE_TRACKING = 0;
	/**
	 * These codes, starting with TEN_MINUTE_TRACKING above, are sent as the tracking interval byte
	 * and are not minutes. getTrackingTimeInterval maps them to minutes, e.g. code 4 to 2.5, and
	 * settingsAreInvalid rejects any other code.
	 */
	public static final int FIVE_MINUTE_TRACKING = 1;
	public static final int THIRTY_MINUTE_TRACKING = 2;
	public static final int SIXTY_MINUTE_TRACKING = 3;
	public static final int TWO_AND_A_HALF_MINUTE_TRACKING = 4;
	
	//Status Message Intervals
	public static final int STATUS_MESSAGE_OFF = 0;
	
	//Sensitivity
	public static final int TOGGLE_THRESHOLD_DEFAULT = 0x08;
	/**
	 * Each toggle/hits pair is written by one setBBToggleHitThreshold method. The DEFAULT pair
	 * starts with TOGGLE_THRESHOLD_DEFAULT above, and the RAISE pair is used by
	 * setBBToggleHitThresholdHigher.
	 */
	public static final int HITS_THRESHOLD_DEFAULT = 0x05;
	public static final int TOGGLE_THRESHOLD_LOWER = 0x04;
	public static final int HITS_THRESHOLD_LOWER = 0x04;
	public static final int TOGGLE_THRESHOLD_ALT = 0x02;
	public static final int HITS_THRESHOLD_ALT = 0x03;
	public static final int TOGGLE_THRESHOLD_RAISE = 0x0A;
	public static final int HITS_THRESHOLD_RAISE = 0x05;
	/**
	 * These pack the same pairs the way loadSensitivitySettings does, toggle in the high byte and
	 * hits in the low byte. 0x08 and 0x05 give 0x0805, RAISE 0x0A and 0x05 give 0x0A05, LOWER 0x04
	 * and 0x04 give 0x0404, and ALT 0x02 and 0x03 give 0x0203.
	 */
	public static final int DEFAULT_SENSITIVITY = 0x0805;
	public static final int LESS_SENSITIVE = 0x0A05;
	public static final int MORE_SENSITIVE = 0x0404;
	public static final int MORE_SENSITIVE_ALT = 0x0203;
	
	/**
	 * Matches the initial _sensitivitySetting, so 0xFFFF means loadSensitivitySettings has not yet
	 * succeeded.
	 */
	public static final int NOT_SET_YET_SENSITIVITY = 0xFFFF;
	
	//Vibration Sensor Detection Settings
	public static final byte SET_VIBRATION_SENSOR_DETECTION_WINDOW = 0x23;
	/**
	 * These hold the same byte values as the GET and SET ACCELERATION_SENSITIVITY_STDDEV pair, so
	 * the detection-window and accelerometer methods send the same command byte with different
	 * arguments.
	 */
	public static final byte GET_VIBRATION_SENSOR_DETECTION_WINDOW = 0x24;
	
	/**
	 * setVibrationWindowDetection sends these as the two bytes of one 16-bit value, 0x05DC = 1500.
	 * The low byte is cast to byte so it fits the packet as 0xDC.
	 */
	public static final int SENSOR_DETECTION_WINDOW_HIGH_BYTE = 0x05;
	public static final int SENSOR_DETECTION_WINDOW_LOW_BYTE = (byte) 0xDC;
	
	public static final byte SET_VIBRATION_SENSOR_THRESHOLDS = (byte) 0xDE;
	public static final byte GET_VIBRATION_SENSOR_THRESHOLDS = (byte) 0xDF;
	
	/**
	 * Argument bytes for setVibrationSensorThresholds, sent in this order after the command byte.
	 * loadVibrationSensorThresholds reads them back from the same positions.
	 */
	public static final int TOGGLE_THRESHOLD_SMALLER = 0x03;
	public static final int HITS_INCREMENT_SMALLER = 0x04;
	public static final int TOGGLE_THRESHOLD_BIGGER = 0x0A;
	public static final int HITS_INCREMENT_BIGGER = 0x06;
	public static final int HITS_DECREMENT = 0x03;
	public static final byte BBHITS_THRESHOLD_TOTAL_HIGH_BYTE = 0x02;
	public static final byte BBHITS_THRESHOLD_TOTAL_LOW_BYTE = 28;
	/**
	 * Combines the two bytes as 2 << 8 | 28 = 540. The packet sends the high byte and then this
	 * value cast to byte, which is the low byte again.
	 */
	public static final int BBHITS_THRESHOLD_TOTAL = (BBHITS_THRESHOLD_TOTAL_HIGH_BYTE << 8) | BBHITS_THRESHOLD_TOTAL_LOW_BYTE; // 0x1C = 28
	public static final byte DETECTION_WINDOW_HIGH_BYTE = 0x00;
	public static final byte DETECTION_WINDOW_LOW_BYTE = (byte) 0xFA;
	/**
	 * The packet sends the high byte and then this value cast to byte, which restores 0xFA as the
	 * low byte.
	 */
	public static final int DETECTION_WINDOW =  (DETECTION_WINDOW_HIGH_BYTE << 8) | DETECTION_WINDOW_LOW_BYTE;
	
	//Accelerometer Detection Settings
	public static final byte SET_ACCELERATION_SENSITIVITY_STDDEV = 0x23;
	/**
	 * Same command byte values as the vibration detection window pair above.
	 */
	public static final byte GET_ACCELERATION_SENSITIVITY_STDDEV = 0x24;
	
	/**
	 * Standard deviation thresholds sent as integer and fraction bytes. loadAccDetectionSettings
	 * logs them as int.dec, so these defaults read back as 2.8 and 2.0.
	 */
	public static final int ONE_AXIS_STDDEV_INT = 0x02;
	public static final int ONE_AXIS_STDDEV_DEC = 0x08;
	public static final int TWO_AXES_STDDEV_INT = 0x02;
	public static final int TWO_AXES_STDDEV_DEC = 0x00;
	
	private static final byte QUERY_AUTO_ON_MODE = 0x34;
	
	private static final byte SET_AUTO_ON_MODE = 0x33;
	/**
	 * The bridge every transfer goes through. close sets it to null, which isConnected reports as
	 * not connected.
	 */
	MCP2210Device _device;
	/**
	 * Stays INVALID_ESN until loadESN parses a reply. isTrace, isSpot3, deviceName and
	 * firmwareSupportIt all read it.
	 */
	private int _deviceEsn = INVALID_ESN;
	private int _firmwareMajorVersion = 0;
	private int _firmwareMinorVersion = 0;
	/**
	 * Zero marks an official release. A non-zero value is set only when the version reply is 8
	 * bytes long.
	 */
	private int _firmwareReleaseCandidateVersion = 0;
	private int _hardwareVersion = 0;
	
	private boolean _unlimitedTrackingEnabled = false;
	private boolean _dockModeEnabled = false;
	private boolean _suspendTrackModeEnabled = false;
	
	private boolean _newMovementModeEnabled = false;
	private boolean _statusMessageModeEnabled = false;
	
	private int _trackingInterval = 0;
	/**
	 * Placeholder until loadSettings or writeSettings succeeds.
	 */
	private int _newMovementInterval = 0xFF;
	/**
	 * 0 means application mode, so inApplicationMode is true until queryDeviceMode reads otherwise
	 * or firmware download mode is entered, which sets 1.
	 */
	private int _deviceMode = 0;
	/**
	 * Last on/off value reported. queryDeviceOnOff returns it unchanged when a query fails.
	 */
	private int _deviceOnOff = 0;
	/**
	 * 0xFFFF fails hasValidStatusMessageInterval until loadStatusMessageInterval stores a device
	 * value.
	 */
	private int _statusMessageInterval = 0xFFFF;
	
	/**
	 * Toggle threshold in the high byte and hits in the low byte. It stays at 0xFFFF,
	 * NOT_SET_YET_SENSITIVITY, until loaded.
	 */
	private int _sensitivitySetting = 0xFFFF;
	private byte _toggleSetting;
	private byte _hitsSetting;
	
	private int _vibrationWindowDetectionSetting;
	private byte _highByteVWSetting;
	private byte _lowByteVWSetting;
	
	/**
	 * Summary string built by loadVibrationSensorThresholds, null until that succeeds.
	 */
	private String _vibrationSensorThresholds;
	
	/**
	 * Values read back by loadVibrationSensorThresholds. The five single-byte values keep the sign
	 * of their byte, and the two totals are unsigned 16-bit.
	 */
	private int _bbTogglesThresholdSmaller = 0x00;
	private int _bbHitsIncrementSmaller = 0x00;
	private int _bbTogglesThresholdBigger = 0x00;
	private int _bbHitsIncrementBigger = 0x00;
	private int _bbHitsDecrement = 0x00;
	private int _bbHitsThresholdTotal = 0x0000;
	private int _detectionWindowTotal = 0x0000;
	
	/**
	 * Both 16-bit accelerometer values packed as one << 16 | two, e.g. 0x0208 and 0x0200 give
	 * 0x02080200.
	 */
	private int _accDetectionSetting;
	private int _accDetectionSettingOne;
	private int _accDetectionSettingTwo;
	
	private byte _oneAxisSettingInt;
	private byte _oneAxisSettingDec;
	private byte _twoAxesSettingInt;
	private byte _twoAxesSettingDec;

	
	/**
	 * Checks Trace first. The ranges of isTrace and isSpot3 do not overlap, so any ESN outside all
	 * of them, INVALID_ESN included, reports UNKNOWN DEVICE.
	 */
	public String deviceName() {
		if (isTrace()) {
			return "SPOTTRACE";
		} else if (isSpot3()) {
			return "SPOT3";
		} else {
			return "UNKNOWN DEVICE";
		}
	}
	
	public boolean isTrace() {
		// Half-open ranges: 2500000 up to 2599999 and 3100000 up to 3199999. An ESN of 2505280 is
		// a Trace.
		if (_deviceEsn >= 2500000 && _deviceEsn < 2600000) {
			return true;
		} else if (_deviceEsn >= 3100000 && _deviceEsn < 3200000) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSpot3() {
		// Four half-open ranges, each 100000 wide, e.g. 2400000 up to 2499999. An ESN of 2599999
		// falls in the isTrace range instead.
		if (_deviceEsn >= 2400000 && _deviceEsn < 2500000) {
			return true;
		} else if (_deviceEsn >= 2800000 && _deviceEsn < 2900000) {
			return true;
		} else if (_deviceEsn >= 3000000 && _deviceEsn < 3100000) {
			return true;
		} else if (_deviceEsn >= 3500000 && _deviceEsn < 3600000) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets a 1000000 bit rate and no data-to-data delay on the bridge. If the current settings
	 * cannot be loaded, it only logs and keeps the device, so later transfers run with whatever
	 * settings the bridge holds.
	 */
	public SPOTDevice(MCP2210Device device) throws IOException {
		_device = device;
		
		if (_device.loadSPISettingsFromDevice()) {
			SPITransferSetting settings = _device.getSPISettings();
			settings.setBitRate(1000000);
			settings.setDelayOfDataToData(0);
			_device.writeSPISettingsToDevice();
		} else {
			Log.createLog(TAG_SAFE, "COULD NOT LOAD SETTINGS");
		}
	}
	
	/**
	 * Sends one packet and reads back one reply, returning null when the send reports an error or
	 * no leader byte arrives in time. After a leader byte, the next byte gives the total reply
	 * length, and that many bytes minus two follow, so a length byte of 8 yields an 8-byte array.
	 * A retryCount of -1 polls without limit.
	 */
	private synchronized SPIData _spotTransfer(byte[] data, int retryCount, int retryDelay) throws IOException
	{
		SPIData tx = _device.transferSPIData(data);
		if (tx.containsError()) {
			Log.createLog(TAG_SAFE, "Could Not Send Data :" + tx.getErrorCode());
			return null;
		} 
		
		// A 1 ms pause, then receiveStaleData. What it returns replaces tx and is not part of the
		// reply.
		Util.sleep(1);
		tx = _device.receiveStaleData();
		
		SPIData rx;
		SPIData output;
		
		int retries = 0;
		
		while (true) {
			output = _device.receiveSPIData(1);
		
			// The check runs after each read, so with retryCount 50 and retryDelay 45 the method
			// gives up at the read that follows the 50th delay, about 2.25 s of sleeping in all.
			if (retries == retryCount && retryCount != -1) {
				Log.createLog(TAG_SAFE, "ERD");
				return null;
			}
			
			// Empty or failed reads are logged and count as retries, just like reads of any byte
			// other than the leader.
			if (output.getDataLength() != 0 && !output.containsError()) {
				if (output.getData()[0] == PACKET_LEADER) {
					break;
				}
			} else {
				Log.createLog(TAG, "SPI: " + output.getDataLength() + "  " + output.getErrorCode());
			}

			if (retryDelay > 0) {
				Util.sleep(retryDelay);
			}
			
			retries++;
		}
		
		rx = _device.receiveSPIData(1);
		// A missing length byte throws instead of returning null, so callers see an IOException
		// here.
		if (rx.getData().length == 0) {
			throw new IOException("Communication Error");
		}
		// The length byte counts the whole reply, including the leader and itself, hence the -2.
		// Masking keeps lengths above 127 positive.
		int responseLength = (0xFF & rx.getData()[0]) - 2;
		output.appendSpiTransfer(rx);
		
		// In application mode the rest is read one byte per call. In bootloader mode it is read in
		// a single call of responseLength bytes.
		if (inApplicationMode()) {
			for (int i = 0; i < responseLength; i++) {
				rx = _device.receiveSPIData(1);
				output.appendSpiTransfer(rx);			
			}
		} else {
			rx = _device.receiveSPIData(responseLength);
			output.appendSpiTransfer(rx);
		}
		
		return output;
	}
	
	private synchronized SPIData _spotTransfer(byte[] data) throws IOException
	{
		// Default polling: up to 50 retries, 45 ms apart.
		return _spotTransfer(data, 50, 45);
	}
	
	public int getESN() {
		return _deviceEsn;
	}
	
	/**
	 * Sends the 5-byte ESN request. When the reply has a valid CRC and echoes the command, bytes 3
	 * to 6 are stored as a big-endian ESN. Any failure returns false and leaves the stored ESN as
	 * it was.
	 */
	public boolean loadESN() throws IOException {
		Log.createLog("SPOTDevice", "Get Device Esn");
		byte[] packet = new byte[5];
		packet[0] = PACKET_LEADER;
		packet[1] = 5;
		packet[2] = GET_ESN_COMMAND;		
		Util.appendCRC(packet);
		
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		
		if (Util.dataHasValidCRC(output) && output[2] == GET_ESN_COMMAND) {
			int mask = 0xFF;
			// E.g. bytes 00 26 3A 40 give 0x00263A40 = 2505280. Masking each byte stops sign
			// extension from setting the high bits.
			_deviceEsn = ((output[3] & mask) << 24) | ((output[4] & mask) << 16) | ((output[5] & mask) << 8) | (output[6] & mask);
			Log.createLog("SPOTDevice", "Device ESN received ..............:" + _deviceEsn);		
			return true;
		} else {
			return false;
		}
	}
	
	public boolean firmwareIsOfficialRelease() {
		if (_firmwareReleaseCandidateVersion == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getFirmwareMajorVersion() {
		return _firmwareMajorVersion;
	}
	
	public int getFirmwareMinorVersion() {
		return _firmwareMinorVersion;
	}
	
	public int getFirmwareRevisionNumber() {
		return _firmwareReleaseCandidateVersion;
	}
	
	/**
	 * Major and minor come from bytes 3 and 4 of a CRC-valid reply that echoes the command.
	 */
	public boolean loadFirmwareVersion() throws IOException {
		Log.createLog("SPOTDevice", "Get Firmware Version");
		byte[] packet = new byte[5];
		packet[0] = PACKET_LEADER;
		packet[1] = 5;
		packet[2] = GET_FIRMWARE_VERSION_COMMAND;
		Util.appendCRC(packet);
		
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		
		if (Util.dataHasValidCRC(output) && output[2] == GET_FIRMWARE_VERSION_COMMAND) {
			_firmwareMajorVersion = (output[3] & 0xFF);
			_firmwareMinorVersion = (output[4] & 0xFF);
			// An 8-byte reply carries a third number at byte 5. Any other length clears it, which
			// makes firmwareIsOfficialRelease true.
			if (output.length == 8) {
				_firmwareReleaseCandidateVersion = (output[5] & 0xFF);
				Log.createLog("SPOTDevice", "FIRMWARE VERSION: " + _firmwareMajorVersion + "." + _firmwareMinorVersion + "." + _firmwareReleaseCandidateVersion);
			} else {
				_firmwareReleaseCandidateVersion = 0;
				Log.createLog("SPOTDevice", "FIRMWARE VERSION: " + _firmwareMajorVersion + "." + _firmwareMinorVersion);
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	
	public int getHardwareVersion() {
		return _hardwareVersion;
	}
	
	/**
	 * Sends the two-byte command FD 19 in a 6-byte packet and stores reply byte 5 as the hardware
	 * version. Bytes 3 and 4 are not read.
	 */
	public boolean loadHardwareVersion() throws IOException {
		Log.createLog("SPOTDevice", "Get Hardware Version");
		byte[] packet = new byte[6];
		packet[0] = PACKET_LEADER;
		packet[1] = 6;
		packet[2] = GET_HARDWARE_VERSION_COMMAND1;
		packet[3] = GET_HARDWARE_VERSION_COMMAND2;
		Util.appendCRC(packet);
		
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		
		if (Util.dataHasValidCRC(output) && output[2] == GET_HARDWARE_VERSION_COMMAND1) {
			_hardwareVersion = (output[5] & 0xFF);
			Log.createLog("SPOTDevice", "HARDWARE VERSION: " + _hardwareVersion);
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDockModeEnabled() {
		return _dockModeEnabled;
	}
	
	public boolean isUnlimitedTrackingEnabled() {
		return _unlimitedTrackingEnabled;
	}
	
	public boolean isSuspendTrackModeEnabled() {
		return _suspendTrackModeEnabled;
	}
	
	public boolean isNewMovementModeEnabled() {
		return _newMovementModeEnabled;
	}
	
	public boolean isStatusMessageModeEnabled() {
		return _statusMessageModeEnabled;
	}
	
	public int getTrackingInterval() {
		return _trackingInterval;
	}
	
	/**
	 * Converts the stored code to minutes. A code outside the five constants, such as a negative
	 * one read from the device, gives -1.
	 */
	public float getTrackingTimeInterval() {
		switch (_trackingInterval) {
		case TEN_MINUTE_TRACKING:
			return 10.0f;
		case FIVE_MINUTE_TRACKING:
			return 5.0f;
		case THIRTY_MINUTE_TRACKING:
			return 30.0f;
		case SIXTY_MINUTE_TRACKING:
			return 60.0f;
		case TWO_AND_A_HALF_MINUTE_TRACKING:
			return 2.5f;
		default:
			return -1f;
		}
	}
	
	public int getNewMovementInterval() {
		return _newMovementInterval;
	}
	
	/**
	 * True when the stored interval is not one of the five codes, or when suspend-track and
	 * unlimited tracking are both on. It checks only the values last loaded or written, not the
	 * device.
	 */
	public boolean settingsAreInvalid() {
		if ((_trackingInterval != TEN_MINUTE_TRACKING 
				&& _trackingInterval != FIVE_MINUTE_TRACKING 
				&& _trackingInterval != THIRTY_MINUTE_TRACKING 
				&& _trackingInterval != SIXTY_MINUTE_TRACKING
				&& _trackingInterval != TWO_AND_A_HALF_MINUTE_TRACKING)) {
			return true;
		}
		
		if (_suspendTrackModeEnabled && _unlimitedTrackingEnabled) {
			return true;
		}
		
		return false;
	}
	
	public int getSensitivitySetting() {
		return _sensitivitySetting;
	}
	
	/**
	 * A SPOT3 gets everything off with code 0. A Trace gets unlimited tracking and new-movement
	 * messages with code 1, five minutes, and new-movement interval 3. An ESN in neither range
	 * keeps the SPOT3 values but logs nothing. Dock mode and suspend-track are always written as
	 * off.
	 */
	public boolean writeDefaultSettings() throws IOException {
		boolean unlimitedTracking = false;
		int trackingInterval = 0;
		boolean newMovement = false;
		int newMovementInterval = 0;
		if (isSpot3()) {
			Log.createLog("SPOTDevice", "Writing the default settings");
			unlimitedTracking = false;
			trackingInterval = 0;
			newMovement = false;
			newMovementInterval = 0;
		} else if (isTrace()) {
			Log.createLog("SPOTDevice", "Writing the default settings - Trace");
			unlimitedTracking = true;
			trackingInterval = 1;
			newMovement = true;
			newMovementInterval = 3;
		}
		
		return writeSettings(unlimitedTracking, false, newMovement, false, trackingInterval, newMovementInterval);
	}

	/**
	 * Reads the options byte, the tracking code and the new-movement interval from reply bytes 3
	 * to 5, polling up to 100 times, 10 ms apart.
	 */
	public boolean loadSettings() throws IOException {
		Log.createLog("SPOTDevice", "Get the current device settings");
		int options;
		byte[] command = new byte[] {PACKET_LEADER, 5, GET_TRACKING_PREFERENCES_COMMAND, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 100, 10);
		if (response == null) {
			return false;
		}
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == GET_TRACKING_PREFERENCES_COMMAND) {
			byte optionsByte = output[3];
			options = optionsByte & UNLIMITED_TRACKING_BITMASK;
			_unlimitedTrackingEnabled = (options == UNLIMITED_TRACKING_BITMASK);
			options = optionsByte & LEGACY_TRACKING_BITMASK;
			_suspendTrackModeEnabled = (options == LEGACY_TRACKING_BITMASK);
			// The new-movement and dock bits count only when unlimited tracking is set. An options
			// byte of 0x06 reads as both off, while 0x07 reads as both on.
			if (_unlimitedTrackingEnabled) {
				options = optionsByte & NEW_MOVEMENT_MESSAGING_BITMASK;
				_newMovementModeEnabled = (options == NEW_MOVEMENT_MESSAGING_BITMASK);
				options = optionsByte & DOCK_MODE_BITMASK;
				_dockModeEnabled = (options == DOCK_MODE_BITMASK);
			} else {
				_newMovementModeEnabled = false;
				_dockModeEnabled = false;
			}
			// Not masked, so a byte above 0x7F becomes a negative code, which
			// getTrackingTimeInterval maps to -1 and settingsAreInvalid flags.
			_trackingInterval = output[4]; 
			_newMovementInterval = output[5] & 0xFF;
			Log.createLog("SPOTDevice", "UnlimitedTrack "+_unlimitedTrackingEnabled);
			Log.createLog("SPOTDevice", "TrackingInterval "+_trackingInterval);
			Log.createLog("SPOTDevice", "SuspendTrack "+_unlimitedTrackingEnabled);
			Log.createLog("SPOTDevice", "New Movement "+_newMovementModeEnabled);
			Log.createLog("SPOTDevice", "New Movement Interval "+_newMovementInterval);
			Log.createLog("SPOTDevice", "Dock Mode "+_dockModeEnabled);
			Log.logDecoratorBar();
			return true; //Gut erhalten!		
		} else {
			return false;		
		}
	}
	
	
	public int getStatusMessageInterval() {
		return _statusMessageInterval;
	}
	
	/**
	 * Each byte is checked on its own: 0x0018 passes, but 0x00FF, 0xFF00 and the initial 0xFFFF
	 * fail.
	 */
	public boolean hasValidStatusMessageInterval() {
		int highByte = (_statusMessageInterval >> 8) & 0xFF;
		int lowByte = (_statusMessageInterval & 0xFF);
		if (lowByte == 0xFF || highByte == 0xFF) {
			return false;
		}
		
		return true;
	}
	
	public boolean loadStatusMessageInterval() throws IOException {
		Log.createLog("SPOTDevice", "Get the status message interval");
		byte[] command = new byte[] {PACKET_LEADER, 5, GET_STATUS_MESSAGE_SETTINGS_COMMAND, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 100, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == GET_STATUS_MESSAGE_SETTINGS_COMMAND) {
			// Big-endian: bytes 0x00 and 0x18 give 24.
			int highByte = (output[3] & 0xFF) << 8;
			int lowByte = output[4] & 0xFF;
			_statusMessageInterval = highByte | lowByte;
			Log.createLog(TAG, "Status Message Interval "+_statusMessageInterval);
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}
	
	/**
	 * Splits the interval into two bytes, e.g. 24 into 0x00 and 0x18, so only the low 16 bits are
	 * sent. It succeeds only when the reply is CRC-valid, echoes the command and carries status 0.
	 */
	public boolean writeStatusMessageInterval(int interval) throws IOException {
		Log.createLog("SPOTDevice", "Write Status Message Interval " + interval);
		int highByte = (interval & 0xff00) >> 8;
		int lowByte = (interval & 0x00ff);
		byte[] command = new byte[] {PACKET_LEADER, 7, SET_STATUS_MESSAGE_SETTINGS_COMMAND, (byte) highByte, (byte) lowByte, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 100, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_STATUS_MESSAGE_SETTINGS_COMMAND) {
			int success = (output[3] & 0XFF);
			if (success == 0) {
				return true; //Gut erhalten!
			}
		} 
		
		return false;
	}
	
	public boolean writeDefaultStatusMessageInterval() throws IOException {
		return writeStatusMessageInterval(24);
	}
	
	/**
	 * True only for firmware 1.8 or later on an ESN above 2529016. Both the version and the ESN
	 * must already be loaded, because it reads the stored fields.
	 */
	public boolean firmwareSupportIt()
	{
		int deviceEsn = getESN();
		// Major and minor compare as numbers: 1.8, 1.9, 1.10 and 2.0 pass, 1.7 fails.
		int major = getFirmwareMajorVersion();
		if ((major > 1 || (major == 1 && getFirmwareMinorVersion() >= 8)) && checkESNList(deviceEsn)) {
			return true;
		}
		return false;
	}
	
	private boolean checkESNList(int esnDevice)
	{
			// A single threshold test: 2529017 and above pass.
			if(esnDevice > 2529016) {
				return true;
		} 
			return false;
	}
	
	/**
	 * Keeps the raw toggle and hits bytes and packs them into _sensitivitySetting, e.g. 0x0A and
	 * 0x05 give 0x0A05, equal to LESS_SENSITIVE.
	 */
	public boolean loadSensitivitySettings() throws IOException {
		Log.createLog("SPOTDevice", "Get Sensitivity Settings");
		byte[] packet = new byte[5];
		packet[0] = PACKET_LEADER;
		packet[1] = 5;
		packet[2] = GET_TOGGLE_HITS_SETTINGS_COMMAND;		
		Util.appendCRC(packet);
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == GET_TOGGLE_HITS_SETTINGS_COMMAND) {
			int highByte = (output[3] & 0xFF) << 8;
			int lowByte = output[4] & 0xFF;
			_sensitivitySetting = highByte | lowByte;
			_toggleSetting = output[3];
			_hitsSetting  = output[4];
			Log.createLog("SPOTDevice", "Sensitivity Setting Received"+"|"+"T"+_toggleSetting+"H"+_hitsSetting);
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}
	
	/**
	 * Sends the default toggle and hits thresholds, polling up to 10 times, 10 ms apart. On a
	 * CRC-valid reply that echoes the command, it reloads the stored sensitivity. The result
	 * depends only on that reply, not on whether the reload succeeds.
	 */
	public boolean setBBToggleHitThresholdDefault() throws IOException 
	{
		Log.createLog("SPOTDevice", "Set Default Sensitivity");

		byte [] command = new byte[]{PACKET_LEADER, 7, SET_TOGGLE_HITS_SETTINGS_COMMAND, TOGGLE_THRESHOLD_DEFAULT, HITS_THRESHOLD_DEFAULT, 0, 0};

		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_TOGGLE_HITS_SETTINGS_COMMAND) {
			loadSensitivitySettings();
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}
	/**
	 * Same exchange as setBBToggleHitThresholdDefault with the RAISE pair. It also reloads the
	 * sensitivity before sending, which does not change what is sent.
	 */
	public boolean setBBToggleHitThresholdHigher() throws IOException 
	{
		Log.createLog("SPOTDevice", "Set Threshold Higher to be less responsive");
		loadSensitivitySettings();
		byte [] command = new byte[]{PACKET_LEADER, 7, SET_TOGGLE_HITS_SETTINGS_COMMAND, TOGGLE_THRESHOLD_RAISE, HITS_THRESHOLD_RAISE, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_TOGGLE_HITS_SETTINGS_COMMAND) {
			loadSensitivitySettings();
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}
	/**
	 * Same exchange as setBBToggleHitThresholdDefault with the LOWER pair.
	 */
	public boolean setBBToggleHitThresholdLower() throws IOException 
	{
		Log.createLog("SPOTDevice", "Set Threshold Lower to be more responsive");
		byte [] command = new byte[]{PACKET_LEADER, 7, SET_TOGGLE_HITS_SETTINGS_COMMAND, TOGGLE_THRESHOLD_LOWER, HITS_THRESHOLD_LOWER, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_TOGGLE_HITS_SETTINGS_COMMAND) {
			loadSensitivitySettings();
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}
	
	/**
	 * Same exchange as setBBToggleHitThresholdDefault with the ALT pair.
	 */
	public boolean setBBToggleHitThresholdAlt() throws IOException 
	{
		Log.createLog("SPOTDevice", "Set Threshold Lower to be more responsive");
		byte [] command = new byte[]{PACKET_LEADER, 7, SET_TOGGLE_HITS_SETTINGS_COMMAND, TOGGLE_THRESHOLD_ALT, HITS_THRESHOLD_ALT, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_TOGGLE_HITS_SETTINGS_COMMAND) {
			loadSensitivitySettings();
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}

	/**
	 * Builds a 14-byte packet with nine argument bytes at positions 3 to 11. On a reply that
	 * echoes the command, it reloads the thresholds, and the reload result does not change the
	 * return value.
	 */
	public boolean setVibrationSensorThresholds() throws IOException {
		Log.createLog("SPOTDevice", "Set Vibration Sensor Thresholds");
		byte[] command = new byte[14];
		command[0] = PACKET_LEADER;
		command[1] = 14;
		command[2] = SET_VIBRATION_SENSOR_THRESHOLDS; 
		command[3] = TOGGLE_THRESHOLD_SMALLER;
		command[4] = HITS_INCREMENT_SMALLER;
		command[5] = TOGGLE_THRESHOLD_BIGGER;
		command[6] = HITS_INCREMENT_BIGGER;
		command[7] = HITS_DECREMENT;
		command[8] = BBHITS_THRESHOLD_TOTAL_HIGH_BYTE;
		command[9] = (byte) BBHITS_THRESHOLD_TOTAL;
		command[10] = DETECTION_WINDOW_HIGH_BYTE;
		command[11] = (byte) DETECTION_WINDOW;

		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_VIBRATION_SENSOR_THRESHOLDS) {
			loadVibrationSensorThresholds();
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}

	public String getVibrationSensorThresholds()
	{
		return _vibrationSensorThresholds;
	}
	
	/**
	 * Reads the nine argument bytes back from the same positions. With the values
	 * setVibrationSensorThresholds sends, the summary reads 3:4:10:6 - 3|540|250.
	 */
	public boolean loadVibrationSensorThresholds() throws IOException {
		byte[] packet = new byte[5];
		packet[0] = PACKET_LEADER;
		packet[1] = 5;
		packet[2] = GET_VIBRATION_SENSOR_THRESHOLDS;		
		Util.appendCRC(packet);
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == GET_VIBRATION_SENSOR_THRESHOLDS) {
			// The single-byte values keep their sign here, so a byte of 0x80 or more reads back
			// negative.
			_bbTogglesThresholdSmaller = output[3];
			_bbHitsIncrementSmaller = output[4];
			_bbTogglesThresholdBigger = output[5];
			_bbHitsIncrementBigger = output[6];
			_bbHitsDecrement = output[7];
			int highByteThresh = (output[8] & 0xFF) << 8;
			int lowByteThresh = output[9] & 0xFF;
			_bbHitsThresholdTotal = highByteThresh | lowByteThresh;
			int highByteWindow = (output[10] & 0xFF) << 8;
			int lowByteWindow = output[11] & 0xFF;
			_detectionWindowTotal = highByteWindow | lowByteWindow;
			_vibrationSensorThresholds = _bbTogglesThresholdSmaller + ":" + _bbHitsIncrementSmaller + ":" + _bbTogglesThresholdBigger + ":" + _bbHitsIncrementBigger + " - " +_bbHitsDecrement+ "|" + _bbHitsThresholdTotal + "|" + _detectionWindowTotal;
			Log.createLog("SPOTDevice", _vibrationSensorThresholds);
			Log.createLog("SPOTDevice", "Vibration Sensor Setting Received"+" ThresholdSm: "+ _bbTogglesThresholdSmaller +" IncrementSm: "+_bbHitsIncrementSmaller+" ThresholdBig: "+_bbTogglesThresholdBigger+" IncrementBig: "+_bbHitsIncrementBigger+ " Decrement: " +_bbHitsDecrement+ " Threshold: "+_bbHitsThresholdTotal+" DetectionWindow: "+_detectionWindowTotal);
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}	

	/**
	 * Sends 0x05 and 0xDC and, on a reply that echoes the command, reloads the setting, which then
	 * reads 0x05DC = 1500.
	 */
	public boolean setVibrationWindowDetection() throws IOException {
		Log.createLog("SPOTDevice", "Set Vibration Detection Window");
		byte[] command = new byte[7];
		command[0] = PACKET_LEADER;
		command[1] = 7;
		command[2] = SET_VIBRATION_SENSOR_DETECTION_WINDOW;
		command[3] = SENSOR_DETECTION_WINDOW_HIGH_BYTE;
		command[4] = SENSOR_DETECTION_WINDOW_LOW_BYTE;
		
		Util.appendCRC(command);

		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_VIBRATION_SENSOR_DETECTION_WINDOW) {
			loadVibrationWindowDetectionSetting();
			return true;
		} else {
			return false;
		}
	}
	
	public int getVibrationWindowDetectionSetting() {
		return _vibrationWindowDetectionSetting;
	}

	/**
	 * Reply bytes 3 and 4 form a big-endian value that the log labels as milliseconds.
	 */
	public boolean loadVibrationWindowDetectionSetting() throws IOException {
		Log.createLog("SPOTDevice", "Get Vibration Window Setting");
		byte[] packet = new byte[5];
		packet[0] = PACKET_LEADER;
		packet[1] = 5;
		packet[2] = GET_VIBRATION_SENSOR_DETECTION_WINDOW;		
		Util.appendCRC(packet);
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == GET_VIBRATION_SENSOR_DETECTION_WINDOW) {
			int highByte = (output[3] & 0xFF) << 8;
			int lowByte = output[4] & 0xFF;
			_vibrationWindowDetectionSetting = highByte | lowByte;
			Log.createLog("SPOTDevice", "Vibration Window Detection Setting Received ___________________________"+_vibrationWindowDetectionSetting+"ms");
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}
	
	/**
	 * Sends the one-axis and two-axes values as integer and fraction byte pairs in a 9-byte
	 * packet, then reloads them on a reply that echoes the command.
	 */
	public boolean setAccDetectionSensitivity() throws IOException 
	{
		Log.createLog("SPOTDevice", "Set Accelerometer to be more responsive");
		byte [] command = new byte[]{PACKET_LEADER, 9, SET_ACCELERATION_SENSITIVITY_STDDEV, ONE_AXIS_STDDEV_INT, ONE_AXIS_STDDEV_DEC, TWO_AXES_STDDEV_INT, TWO_AXES_STDDEV_DEC, 0, 0};//more
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 10, 10);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == SET_ACCELERATION_SENSITIVITY_STDDEV) {
			loadAccDetectionSettings();
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}

	public int getAccDetectionSettings()
	{
		return _accDetectionSetting;
	}
	
	/**
	 * Reads two big-endian 16-bit values from reply bytes 3 to 6 and also keeps the four raw bytes
	 * for the log.
	 */
	public boolean loadAccDetectionSettings() throws IOException{
		Log.createLog("SPOTDevice", "Get Accelerometer Settings");
		byte[] packet = new byte[5];
		packet[0] = PACKET_LEADER;
		packet[1] = 5;
		packet[2] = GET_ACCELERATION_SENSITIVITY_STDDEV;		
		Util.appendCRC(packet);
		SPIData response = _spotTransfer(packet);
		if (response == null) {
			return false;
		}
		
		byte[] output = response.getData();
		if (Util.dataHasValidCRC(output) && output[2] == GET_ACCELERATION_SENSITIVITY_STDDEV) {
			int highByteOne = (output[3] & 0xFF) << 8;
			int lowByteOne = output[4] & 0xFF;
			_accDetectionSettingOne = highByteOne | lowByteOne;
			int highByteTwo = (output[5] & 0xFF) << 8;
			int lowByteTwo = output[6] & 0xFF;
			_accDetectionSettingTwo = highByteTwo | lowByteTwo;
			_accDetectionSetting = (_accDetectionSettingOne << 16 | _accDetectionSettingTwo);
			_oneAxisSettingInt = output[3];
			_oneAxisSettingDec  = output[4];
			_twoAxesSettingInt = output[5];
			_twoAxesSettingDec  = output[6];

			Log.createLog("SPOTDevice", "Accelerometer Detection Setting Received ___________________________"+_oneAxisSettingInt+"."+_oneAxisSettingDec+" "+_twoAxesSettingInt+"."+_twoAxesSettingDec);
			return true; //Gut erhalten!
		} else {
			return false;
		}
	}	
	
	/**
	 * Any non-negative int passes, so only INVALID_ESN and other negative values are rejected.
	 */
	public static boolean valueIsValidEsn(int val) {
		if (val > -1) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Packs the four flags into one options byte, sends it with the tracking code and the
	 * new-movement interval, and copies all six values into the fields only when the reply is
	 * CRC-valid, echoes the command and carries status 0. Otherwise the fields keep their earlier
	 * values.
	 */
	public boolean writeSettings(boolean unlimitedTracking, boolean dockmode, boolean newMovement, boolean suspendedTrack, int trackingInterval, int newMovementInterval) throws IOException {		
		Log.logDecoratorBar();
		Log.createLog("SPOTDevice", "Write Settings");
		Log.createLog("SPOTDevice", "unlimitedTracking "+unlimitedTracking);
		Log.createLog("SPOTDevice", "dockmode "+dockmode);
		Log.createLog("SPOTDevice", "newMovement "+newMovement);
		Log.createLog("SPOTDevice", "suspendedTrack "+suspendedTrack);
		Log.createLog("SPOTDevice", "unlimitedTrackingInterval "+trackingInterval);
		Log.createLog("SPOTDevice", "newMovementInterval "+newMovementInterval);
		Log.logDecoratorBar();
		byte options = 0;
		
		// E.g. unlimited tracking and new movement on, with dock and suspend off, give 0x01 | 0x02
		// = 0x03.
		options |= (unlimitedTracking) ? UNLIMITED_TRACKING_BITMASK : 0;
		options |= (newMovement) ? NEW_MOVEMENT_MESSAGING_BITMASK : 0;
		options |= (dockmode) ? DOCK_MODE_BITMASK : 0;
		options |= (suspendedTrack) ? LEGACY_TRACKING_BITMASK : 0;
		// Both intervals are cast to byte, so only their low 8 bits reach the device, while the
		// fields store the full ints on success.
		byte command[] =  new byte[] {PACKET_LEADER, 8, SET_TRACKING_PREFERENCES_COMMAND, options, (byte)trackingInterval, (byte)newMovementInterval, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command);
		if (response == null) {
			return false;
		}

		byte[] output = response.getData(); 
		if (Util.dataHasValidCRC(output) && output[2] == SET_TRACKING_PREFERENCES_COMMAND && output[3] == 0) {
			_unlimitedTrackingEnabled = unlimitedTracking;
			_newMovementModeEnabled = newMovement;
			_dockModeEnabled = dockmode;
			_suspendTrackModeEnabled = suspendedTrack;
			_trackingInterval = trackingInterval;
			_newMovementInterval = newMovementInterval;
			Log.createLog("SPOTDevice", "Settings successfully written");
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Returns the raw reply, or null when none arrives after 50 retries 10 ms apart. The caller
	 * validates it.
	 */
	private byte[] _queryDeviceOnOff() throws IOException {
		byte[] command = new byte[] {PACKET_LEADER, 5, QUERY_ON_OFF_STATUS_COMMAND, 0, 0}; //no args.
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 50, 10);
		if (response == null) {
			return null;
		}

		return response.getData();
	}
	
	/**
	 * Keeps the last value when the query fails or reports 0xFF, so a failed first query returns
	 * the initial 0.
	 */
	public int queryDeviceOnOff() throws IOException {
		byte[] output = _queryDeviceOnOff();
		if (output != null 
				&& Util.dataHasValidCRC(output) 
				&& output[2] == QUERY_ON_OFF_STATUS_COMMAND
				&& output[3] != (byte) 0xFF) {
			_deviceOnOff = (output[3] & 0xFF);
			Log.createLog("SPOTDevice", "On/Off: "+_deviceOnOff);
		}
		
		return _deviceOnOff;
	}
	
	/**
	 * Mode 0 is application mode. Any other value, including the 1 set on entering firmware
	 * download mode, counts as bootloader mode.
	 */
	public boolean inApplicationMode() {
		if (_deviceMode == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Polls up to 50 times, 45 ms apart, and returns -1 when no reply arrives. After the disable
	 * branch the result is still -1, because autoOn is not updated there.
	 */
	public byte queryAutoOnEnabled() throws IOException {
	
		byte[] command = new byte[] {PACKET_LEADER, 5, QUERY_AUTO_ON_MODE, 0, 0}; //no args.
		byte autoOn = -1;
		Log.createLog(TAG, "check it");
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 50, 45);
		if (response == null) {
			Log.createLog(TAG, "returning autoOn "+autoOn);
			return autoOn;
		}
		
		byte[] output = response.getData(); 
		
		Log.createLog(TAG, "auto on: "+output[3]);
		
		Log.createLog(TAG, Util.byteString(output)+"|"+output[3]);
		// Only 0 and 1 are returned as they are. Any other value returns -1. For a Trace device
		// whose firmware passes firmwareSupportIt, it also writes auto-on disabled once.
		if (output[3]  == 1 || output[3]  == 0) {
			autoOn = output[3];
		}
		else if(isTrace()){
			if(firmwareSupportIt()){
				Log.createLog(TAG, "invalid so disable it");
				setAutoOnEnabled(false);
				Log.createLog(TAG, "||returning autoOn "+autoOn);
				return autoOn;
			}	
		}
		
		Log.createLog(TAG, "|returning autoOn "+autoOn);
		return autoOn;
	}
	
	/**
	 * Returns reply byte 3 as a signed byte, so a device value of 0xFF cannot be told apart from
	 * the -1 returned when no reply arrives.
	 */
	public byte queryAutoOnSet() throws IOException {
	
		byte[] command = new byte[] {PACKET_LEADER, 5, QUERY_AUTO_ON_MODE, 0, 0}; //no args.
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 50, 45);
		if (response == null) {
			return -1;
		}
		
		byte[] output = response.getData(); 
		
		Log.createLog(TAG, "auto on: "+output[3]);
		
		return output[3];
	}
	
	/**
	 * Sends 1 to enable and 0 to disable. Success only means some reply arrived. Its status is not
	 * checked, and the raw auto-on state is queried again either way.
	 */
	public boolean setAutoOnEnabled(boolean enableFeature) throws IOException {
		Log.createLog(TAG, "set autoOn feature: " + enableFeature);
		
		byte ENABLE_FEATURE = 0x00;
		
		if(enableFeature) {
			ENABLE_FEATURE = 0x01;
			Log.createLog(TAG, "enable feature");
		}		
		
		// A 6-byte packet with one argument byte.
		byte[] command =  new byte[] {PACKET_LEADER, 6, SET_AUTO_ON_MODE, ENABLE_FEATURE, 0, 0};
		
		Util.appendCRC(command);
		Log.createLog(TAG, "TX: " + Util.byteString(command));
		SPIData response = _spotTransfer(command, 50, 45);
		if (response == null) {
			// The re-query runs on both paths, and its result is only logged.
			queryAutoOnSet();
			return false;
		}
		
		byte[] output = response.getData();
		Log.createLog(TAG, "set " + Util.byteString(output));				
		queryAutoOnSet();
		return true;
	}
	
	
	private byte[] _queryDeviceMode() throws IOException {
		byte[] command = new byte[] {PACKET_LEADER, 5, QUERY_FIRMWARE_MODE, 0, 0}; //no args.
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 50, 45);
		if (response == null) {
			return null;
		}

		return response.getData();
	}
	
	/**
	 * A reply byte of 0xFF leaves _deviceMode untouched and returns false. Any other value is
	 * stored and changes how _spotTransfer reads later replies.
	 */
	public boolean queryDeviceMode() throws IOException {
		Log.createLog("SPOTDevice", "Query Device Mode");
		byte[] output = _queryDeviceMode();
		if (output != null 
				&& Util.dataHasValidCRC(output) 
				&& output[2] == QUERY_FIRMWARE_MODE
				&& output[3] != (byte) 0xFF) {
			_deviceMode = (output[3] & 0xFF);
			Log.createLog("SPOTDevice", "Mode: "+(this.inApplicationMode() ? "App" : "BSL"));
			return true;
		}
		
		return false;
	}
	
	/**
	 * The bytes go out exactly as given, with no leader, length or CRC added. The reply is polled
	 * up to 100 times, 10 ms apart.
	 */
	public byte[] transferRawData(byte[] data) throws IOException {
		SPIData response = _spotTransfer(data, 100, 10);
		if (response != null) {
			return response.getData();
		} else {
			return null;
		}
	}
	
	/**
	 * Sends FD 0E and waits much longer than other commands: up to 800 retries 10 ms apart, about
	 * 8 s. The raw reply, or null, is returned as is.
	 */
	public byte[] selfTest() throws IOException {
		byte[] command = new byte[] {PACKET_LEADER, 6, GET_HARDWARE_VERSION_COMMAND1, 0x0E, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, 800, 10);
		if (response != null) {
			return response.getData();
		} else {
			return null;
		}
	}
	
	/**
	 * Treats a successful settings read as a connection. An IOException or a closed device gives
	 * false.
	 */
	public synchronized boolean isConnected() {
		try {
			if (_device == null) {
				return false;
			}
			
			return _device.loadSPISettingsFromDevice();

		} catch (IOException e) {
			Log.createLog(TAG_SAFE, "Device is not connected");
			return false;
		}
	}
	
	
	/**
	 * Checks the CRC and status byte 3, accepting statuses 1, 2, 3 and 240. The command byte is
	 * not compared.
	 */
	private boolean _validateEnterFirmwareResponse(byte[] bytes) {
		if (Util.dataHasValidCRC(bytes)) {
			int b = 0xFF & bytes[3];
			if (b == 1 || b == 2 || b == 3 || b == 240) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Tries up to ten times, one second apart. A valid reply sets _deviceMode to 1, so later
	 * replies are read in bulk. No reply, or a reply equal to the command itself, is retried,
	 * while any other reply or any exception ends with false.
	 */
	private boolean _enterFirmwareDownloadMode() throws IOException {
		byte command[] =  new byte[] {PACKET_LEADER, 5, ENTER_FIRMWARE_DOWNLOAD_MODE_COMMAND, 0, 0};
		Util.appendCRC(command);
		SPIData response  = null;
		
		
		for (int i = 0; i < 10; i++) {
			try {
				response = _spotTransfer(command);
			} catch (Exception e) {
				Log.logException(e);
				return false;
			}
			if (response != null) {
				byte[] output = response.getData();
				if (_validateEnterFirmwareResponse(output)) {
					_deviceMode = 1;
					return true;
				} else if (!Arrays.equals(output, command)){
					return false;
				}
			}
			
			Util.sleep(1000);
		}
		
		return false;
	}
	
	private int _calculateDeviceCRCTimeout(int numBytes) {
		// Rounds bytes × 6.1e-05 to whole seconds, adds one and converts to milliseconds. 100000
		// bytes give 6.1, rounded to 6, so 7000; any count under 8197 gives 1000.
		int ret = (int) Math.round((numBytes * 6.1e-05)) + 1;
		return ret * 1000;
	}
	
	/**
	 * Spreads the timeout over retries 20 ms apart, e.g. 3000 ms gives 150 retries. Success needs
	 * the leader, the exit command echoed, and status 0.
	 */
	private boolean _enterRunMode(int timeout) throws IOException {
		byte command[] =  new byte[] {PACKET_LEADER, 5, EXIT_FIRMWARE_DOWNLOAD_MODE_COMMAND, 0, 0};
		Util.appendCRC(command);
		SPIData response = _spotTransfer(command, timeout / 20, 20);
		
		if (response != null) {
			byte[] output = response.getData();
			byte packet = output[0];
			byte comm = output[2];
			if (packet == PACKET_LEADER && comm == EXIT_FIRMWARE_DOWNLOAD_MODE_COMMAND) {
				int resp = output[3] & 0xFF;
				Log.createLog("RESP ", resp+"");
				if (resp == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				Log.createLog(TAG, "HEYO WTF PACKET "+Util.singleByteString(packet)+" COMM "+Util.singleByteString(comm));
			}
		}
		
		return false;
	}
	
	/**
	 * Wraps one parsed hex line as leader, length, command, a 0x00 byte, the line and two trailing
	 * bytes, so a 16-byte line makes a 22-byte packet. The length byte keeps only the low 8 bits
	 * of the total.
	 */
	private boolean _sendHexRecord(byte[] dataline, boolean isLastLine, int byteCount) throws IOException {
		int dataLength = dataline.length;
		int length = dataLength + 6;
		byte command[] = new byte[length];
		command[0] = PACKET_LEADER;
		command[1] = (byte) length;
		command[2] = SEND_HEX_RECORD_COMMAND;
		command[3] = 0x00;
		
		//Append the original data
		System.arraycopy(dataline, 0, command, 4, dataLength);
		
		
		Util.appendCRC(command);
		// Ordinary lines get 100 retries, 20 ms apart. The last line gets the CRC timeout as its
		// retry count, e.g. 7000 retries or about 140 s, since byteCount then covers the whole
		// image.
		int clock = 100;
		
		if (isLastLine) {
			clock = _calculateDeviceCRCTimeout(byteCount);
			Log.createLog(TAG, "TOTAL CLOCK "+clock);
		}
		
		SPIData response = _spotTransfer(command, clock, 20);
		
		if (response == null) {
			return false;
		} else {

			byte[] output = response.getData();
			if (Util.dataHasValidCRC(output)) {
				int b = output[3] & 0xFF;
				// Status 0 and status 1 both count as accepted.
				if (b == 0x00 || b == 0x01) {
					return true;
				}
			}
		}
		
		return false;
	}

	
	/**
	 * Sends lines in order, each up to five times with 500 ms between tries, and stops with -1 at
	 * the first line that fails all five. It returns the total bytes sent, and an empty array
	 * sends nothing and returns 0.
	 */
	private int _sendHexRecords(byte[][] dataForDevice, UploadFirmwareProgressListener listener) throws IOException {
		int sendingLine = 0;
		int lastIndex = dataForDevice.length - 1;
		int retryCount = 4;
		int byteCount = 0;
		
		for (byte[] bytes : dataForDevice) {
			// Added before sending, so on the last line byteCount covers every line.
			byteCount += bytes.length;
			int i;
			for (i = 0; i <= retryCount; i++) {
				// Compares references, so the last array element is what counts as the last line.
				boolean lastLine = (bytes == dataForDevice[lastIndex]);
				if (_sendHexRecord(bytes, lastLine, byteCount)) {
					break;
				} else if (i == retryCount) {
					Log.createLog(TAG_SAFE, "FIRMWARE UPLOAD FAILED SENDING LINE: " + sendingLine);
					return -1;
				} else {
					Log.createLog(TAG, "RETRYING: " + Util.byteString(bytes));
					Util.sleep(500);
				}
			}
			
			if (listener != null) {
				// Reports the zero-based line just sent and the last index, e.g. 0 of 99 for a
				// 100-line file.
				listener.firmwareDidUpdateprogress(sendingLine, lastIndex);
			}
			
			Util.sleep(5);
			
			sendingLine++;
		}
		
		return byteCount;
	}
	
	
	/**
	 * Each step must succeed before the next one runs, and each failure maps to its own result.
	 * The wait after run mode spreads the CRC timeout over 333 ms polls, e.g. 7000 ms gives 21
	 * polls. The version is then reloaded to confirm that the application answers.
	 */
	public UploadFirmwareResult uploadBootloader(String data, UploadFirmwareProgressListener listener) throws IOException {
		byte dataForDevice[][] = Util.parseIntelStandardHex(data);
		if (dataForDevice == null) {
			Log.createLog(TAG_SAFE, "FIRMWARE IS INVALID");
			return UploadFirmwareResult.HEX_INVALID;
		} else {
			int length = dataForDevice.length;
			Log.createLog(TAG_SAFE, "Firmware is valid");
			if (listener != null) {
				listener.fileDidValidate(length);
			}
		}
		
		if (!_enterFirmwareDownloadMode()) {
			Log.createLog(TAG_SAFE, "Device would not enter bootloader");
			return UploadFirmwareResult.COULD_NOT_ENTER_BOOTLOADER_MODE;
		} else {
			Log.createLog(TAG_SAFE, "Did enter bootloader");
			if (listener != null) {
				listener.deviceEnteredBootloader();
			}
		}
		
		int byteCount = _sendHexRecords(dataForDevice, listener);
		if (byteCount < 0) {
			Log.createLog(TAG_SAFE, "Firmwware Upload Failed");
			return UploadFirmwareResult.UPLOAD_FAILED;
		} else {
			Log.createLog(TAG_SAFE, "Did complete firmware upload");
		}
		
		int crcTime = this._calculateDeviceCRCTimeout(byteCount);
		int delay = 333;
		if (_enterRunMode(crcTime) && waitForInitialization(crcTime / delay, delay) && loadFirmwareVersion()) {
			if (listener != null) {
				listener.deviceEnteredApplication();
			}
			Log.createLog(TAG_SAFE, "Device entered run mode");
			return UploadFirmwareResult.UPLOAD_COMPLETED_SUCCESSFULLY;
		} else {
			Log.createLog(TAG_SAFE, "COULD NOT ENTER RUN MODE");
			return UploadFirmwareResult.COULD_NOT_ENTER_FIRMWARE_MODE;
		}
	}
	
	/**
	 * Validates and hands off one message on a new thread, so the read loop keeps clocking and
	 * delegate callbacks run off the caller's thread. length is the index of the '\n', so copying
	 * length - 1 bytes stops before the '\r', and the array holds the text followed by one zero
	 * byte.
	 */
	private void passBytesToDelegate(final byte[] bytes, final int length, final NMEAPassThroughDelegate delegate) {
		

		Thread t = new Thread() {
			public void run() {

		    	byte[] trimmedOut = new byte[length ];
		    	System.arraycopy(bytes, 0, trimmedOut, 0, length - 1);
		    	
		    	
		    	if (!validateNmeaChecksum(trimmedOut)) {
		    		delegate.receivedInvalidMessage(trimmedOut);
		    	} else {
		    		delegate.receivedMessage(trimmedOut);
		    	}
			}
		};
		
		t.start();
	}
	
	/**
	 * XORs every character after '$' up to '*'. It then compares the two characters after '*',
	 * ignoring case, with Util.singleByteString of the result. A message without '*' followed by two
	 * characters is invalid.
	 */
	private boolean validateNmeaChecksum(byte[] message) {
		int checksum = 0;
		int i;
		for (i = 0; i < message.length; i++) {
			char x = (char) message[i];
			if (x == '$') {
				continue;
			} else if (x == '*') {
				// Steps past '*' so that message[i] and message[i + 1] are the two checksum
				// characters.
				i++;
				break;
			}
			checksum = checksum ^ x;
		}
		// Fails when '*' is missing or fewer than two characters follow it.
		if (i + 1 >= message.length) {
			return false;
		}
	   
		String lastByte = ((char) message[i]) + "" + ((char) message[i + 1]);
		String checkSumString = Util.singleByteString((byte)checksum);
		return lastByte.equalsIgnoreCase(checkSumString);
	}
	
	/**
	 * Blocks until the delegate stops it or an error occurs. After a CRC-valid ack that echoes the
	 * command, the bridge gets a data-to-data delay of 2, and the loop collects messages running
	 * from '$' to "\r\n". On exit, the transfer is cancelled and the delay reset to 0 before
	 * passThroughEnded reports whether an error ended it. The early failures call
	 * passThroughFailed only.
	 */
	public synchronized void enterNMEAPassthrough(NMEAPassThroughDelegate delegate) {
		byte command[] =  new byte[] {PACKET_LEADER, 6, ENTER_NMEA_PASSTHROUGH, 0x00, 0, 0};
		Util.appendCRC(command);
		SPIData ack  = null;
		
		try {
			ack =  _spotTransfer(command);
			
			if (ack == null || !Util.dataHasValidCRC(ack.getData()) || ack.getData()[2] != ENTER_NMEA_PASSTHROUGH) {
				delegate.passThroughFailed();
				return;
			}
			
			SPITransferSetting settings = _device.getSPISettings();
			settings.setDelayOfDataToData(2);
			// Passthrough starts only if the new delay is written. Otherwise it fails before any
			// reading.
			if (_device.writeSPISettingsToDevice()) {
				delegate.didEnterPassThrough(ack.getData());
			} else {
				delegate.passThroughFailed();
				return;
			}
			
		} catch (IOException e) {
			delegate.passThroughFailed();
			return;
		}
		
		
		SPIData output = null;
		
		boolean err = false;
		boolean readingMessage = false;
		boolean hasReadAMessage = false;
		byte buffer[] = null;
		int bufferIndex = 0;
		int exceptionCount = 0;
		long timeOfLastMessage = (new Date()).getTime();
		
		while (delegate.shouldContinuePassthrough() && !err) {
			
			
			try {
				// Each round clocks out 30 zero bytes to pull in NMEA text. Three IOExceptions in
				// a row end the loop with err set. The count resets after any round that succeeds.
				output = _device.transferSPIData(new byte[30]);
			} catch (IOException e) {
				Log.createLog(TAG, "E");
				exceptionCount++;
				if (exceptionCount == 3) {
					err = true;
					break;
				} else {
					continue;
				}
			}
			
			// Bytes outside a message are skipped until a '$' starts a fresh 500-byte buffer.
			// Inside a message, filling 499 bytes without an end ends passthrough with an error.
			for (byte out : output.getData()) {
				if (readingMessage) {
					if (bufferIndex == 499) {
						err = true;
						break;
					} else {
						buffer[bufferIndex] = out;
						// bufferIndex is at least 1 here, so looking back one byte stays in range.
						if (out == '\n' && buffer[bufferIndex - 1] == '\r') {
							readingMessage = false;
							hasReadAMessage = true;
							timeOfLastMessage = (new Date()).getTime();
							passBytesToDelegate(buffer, bufferIndex, delegate);
						}
						
						bufferIndex++;
						continue;
					}
				} else {
					if (out == '$') {
						readingMessage = true;
						buffer = new byte[500];
						bufferIndex = 1;
						buffer[0] = out;
						continue;
					}
				}
				
				// The silence limit is 8 s before the first message and 1.5 s after it. It is
				// checked only on bytes read between messages.
				int timeout = hasReadAMessage ? 1500 : 8000;
				
				long currTime = (new Date()).getTime();
				int tDelta = (int) (currTime - timeOfLastMessage);
				if (tDelta > timeout) {
					err = true;
					break;
				}
			}
			
			exceptionCount = 0;
		}
		
		try {
			_device.cancelSPITransfer();

			SPITransferSetting settings = _device.getSPISettings();
			settings.setDelayOfDataToData(0);
			_device.writeSPISettingsToDevice();
		} catch (IOException e) {}
		
		delegate.passThroughEnded(err);
	}
	
	/**
	 * Sends the dump command with the fixed arguments 00 00 FC 00 and succeeds only on status 0.
	 */
	private boolean _enterBundleMode() throws IOException {
		byte command[] =  new byte[] {PACKET_LEADER, 9, DUMP_UBER_BUNDLE, 0x00, 0x00, (byte) 0xFC, 0x00, 0, 0};
		Util.appendCRC(command);
		
		SPIData response  = _spotTransfer(command);
		
		if (response != null) {
			byte[] output = response.getData();
			if (Util.dataHasValidCRC(output)) {
				if ((output[2] & 0xFF) == DUMP_UBER_BUNDLE && (output[3] & 0xFF) == 0) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Answers one dumped line with status 0 when it parses as Intel hex and 1 when not. It is sent
	 * directly, without waiting for a reply packet, and the bytes clocked back are only logged.
	 */
	private boolean _ackHex(String hex) throws IOException {
		byte command[] =  new byte[] {PACKET_LEADER, 6, RESPOND_TO_UBER_BUNDLE, 0x00, 0, 0};
		boolean response = false;
		
		if (Util.stringIsValidIntelHex(hex)) {
			command[3] = 0x00;
			response = true;
		} else {
			command[3] = 0x01;
			response = false;
		}
		
		Util.appendCRC(command);
		Log.logBytes(TAG, this._device.transferSPIData(command).getData());
		
		return response;
	}

	/**
	 * Status 0xFF tells the device to stop. No reply is awaited.
	 */
	private synchronized void _bailOutOfUberBundler() throws IOException {
		byte command[] =  new byte[] {PACKET_LEADER, 6, RESPOND_TO_UBER_BUNDLE, (byte) 0xFF, 0, 0};
		Util.appendCRC(command);
		this._device.transferSPIData(command);	
	}
	
	/**
	 * Reads the dump one byte at a time: wait for ':', collect up to '\n', acknowledge, and repeat
	 * until the Intel hex end-of-file record arrives. Rejected lines are counted over the whole
	 * dump, so the third rejected line ends it. Each failure stops the device and calls
	 * deviceFailedToCompleteBundle, and only the end record leads to deviceFinishedBundle.
	 */
	public synchronized void createUberBundle(BundleListener listener) throws IOException {
		if (!_enterBundleMode()) {
			if (listener != null) {
				listener.deviceFailedToCompleteBundle();
			}
			
			return;
		} 
		
		Log.createLog(TAG, "Bundler Started");
		
		boolean dumping = true;
		boolean readingLine = false;
		
		int retries = 0;
		
		int readsWithoutColon = 0;
		
		String currentRead = "";
		
		dumpLoop:
		while (dumping) {

			// 6900 reads in a row between lines without a ':', empty reads included, end the dump.
			while (!readingLine) {
				SPIData rx = this._device.receiveSPIData(1);
				char c = (rx.getDataLength() == 0) ? 0 : (char) rx.getData()[0];
				if (c == ':') {
					readingLine = true;
					currentRead = currentRead + c;
					readsWithoutColon = 0;
					break;
				} else {
					readsWithoutColon++;
					if (readsWithoutColon == 6900) {
						_bailOutOfUberBundler();
						
						if (listener != null) {
							listener.deviceFailedToCompleteBundle();
						}
						
						return;
					}
				}
			}
			
			// At most 45 reads after ':', empty ones included, so a line of up to 46 characters
			// including "\r\n" fits. A longer line ends the dump.
			int count = 0;
			
			do {
				if (!readingLine) {
					Log.createLog(TAG, currentRead);
					if (_ackHex(currentRead)) {
						if (listener != null) {
							// Only lines that pass the hex check reach the listener.
							listener.deviceReceivedLine(currentRead);
						}
					} else {
						retries++;
						if (retries == 3) {
							_bailOutOfUberBundler();
							if (listener != null) {
								listener.deviceFailedToCompleteBundle();
							}
							
							return;
						}
					}
					
					// The comparison includes the trailing "\r\n". The end record stops the outer
					// loop whether or not it was just rejected.
					dumping = !currentRead.equalsIgnoreCase(":00000001FF\r\n");
					currentRead = "";
					readingLine = false;
					// Returns to waiting for the next ':' with the count of reads since the last
					// ':' at zero.
					continue dumpLoop;
				} else {
					SPIData rx = this._device.receiveSPIData(1);
					if (rx.getDataLength() > 0) {
						char c = (char) rx.getData()[0];
						currentRead = currentRead + c;
						readingLine = c != '\n';
					}
				}
				
				count++;
			} while (count <= 45);
			
			_bailOutOfUberBundler();
			if (listener != null) {
				listener.deviceFailedToCompleteBundle();
			}
			
			return;
		}
		
		if (listener != null) {
			listener.deviceFinishedBundle();
		}
	}
	
	/**
	 * Ignores the result of entering download mode. It then tries the mode query twice, one second
	 * apart, and returns its raw reply unvalidated, or null.
	 */
	public byte[] loadBootloaderState() throws IOException {
		_enterFirmwareDownloadMode();
		
		int i;
		for (i = 0; i < 2; i++) {
			byte[] output = _queryDeviceMode();
			if (output != null) {
				return output;
			}
			
			Util.sleep(1000);
		}
		
		return null;
	}
	
	/**
	 * Exits download mode with a 3000 ms budget, 150 retries 20 ms apart. It then returns the
	 * first raw reply from up to five mode queries one second apart, or null.
	 */
	public byte[] startApplication() throws IOException {
		if (_enterRunMode(3000)) {
			int i;
			for (i = 0; i < 5; i++) {
				byte[] output = _queryDeviceMode();
				if (output != null) {
					return output;
				}
				
				Util.sleep(1000);
			}
			
			return null;
		} else {
			return null;
		}
		
	}
	
	public boolean waitForInitialization() {
		// 30 attempts, 600 ms apart, about 18 s in all.
		return waitForInitialization(30, 600);
	}
	
	/**
	 * Cancels any pending transfer, then on each attempt sleeps first and reruns the whole
	 * sequence: mode, ESN and, in application mode, firmware version and settings, plus the status
	 * interval for a Trace. In bootloader mode the mode and ESN alone are enough. Any failed step
	 * starts a new attempt, while an IOException ends the wait with false.
	 */
	public synchronized boolean waitForInitialization(int retryCount, int delay) {
		try {
			_device.cancelSPITransfer();
		} catch (IOException e) {
			Log.logException(e);
			Log.createLog(TAG_SAFE, "Could not initialize");
			return false;
		}
		
		Log.createLog(TAG_SAFE, "Waiting for device to be ready");

		for (int i = 0; i < retryCount; i++) {
			Util.sleep(delay);
			try	{
				if (!queryDeviceMode()) {
					continue;
				}
				
				if (!loadESN()) {
					continue;
				}
				
				if (inApplicationMode()) {
					if (!loadFirmwareVersion() || !loadSettings()) {
						continue;
					}
					
					boolean isTrace = isTrace();
					if (isTrace && !loadStatusMessageInterval()) {
						continue;
					}
				}
			} catch (IOException e) {
				Log.logException(e);
				break;
			}
			
			return true;
		}
		
		Log.createLog(TAG_SAFE, "Device would not respond");
		
		return false;
	}
	
	/**
	 * Afterwards isConnected returns false, because _device is null.
	 */
	public void close() {
		_device.close();
		_device = null;
	}

	/**
	 * Throws IOException when no bridge is found. Otherwise the constructor applies the SPI
	 * settings.
	 */
	public static SPOTDevice getDevice() throws IOException {
		   
		MCP2210Device device = MCP2210Device.getDevice();
		
		if (device == null) {
			throw new IOException("Device not found");
		} else {
			   return new SPOTDevice(device);
		}
	}
	
	/**
	 * Callbacks from createUberBundle: one call per accepted line, then a single finished or
	 * failed call.
	 */
	public interface BundleListener {
		public void deviceFailedToCompleteBundle();
		public void deviceReceivedLine(String line);
		public void deviceFinishedBundle();
	}
	
	/**
	 * Callbacks from enterNMEAPassthrough. shouldContinuePassthrough is checked before each
	 * 30-byte read, and the two message callbacks run on per-message threads.
	 */
	public interface NMEAPassThroughDelegate {
		public boolean shouldContinuePassthrough();
		public void receivedMessage(byte[] messageBytes);
		public void receivedInvalidMessage(byte[] messageBytes);
		public void didEnterPassThrough(byte[] data);
		public void passThroughFailed();
		public void passThroughEnded(boolean didThrowError);
		
	}
}
