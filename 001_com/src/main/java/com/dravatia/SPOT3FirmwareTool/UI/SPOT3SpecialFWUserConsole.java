package com.dravatia.SPOT3FirmwareTool.UI;

import com.dravatia.Log;
import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.SPOT3FirmwareTool.SPOTDeviceConnectionRunner;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareProgressListener;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareResult;
import com.dravatia.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SPOT3SpecialFWUserConsole extends JFrame implements ActionListener,
		SPOTDeviceConnectionRunner.SPOT3ConnectionRunnerListener, KeyListener {

	public static final String ASSETS_FOLDER = "/com/dravatia/SPOT3FirmwareTool/UI/assets/";

	private class UploadWorker extends SwingWorker<List<Integer>, Integer> {
		@Override
		protected List<Integer> doInBackground() throws Exception {
			File firmwareFile = null;

			if (device.isSpot3())
				firmwareFile = firmwareSpecialSPOT3;
			else if (device.isTrace())
				firmwareFile = firmwareSpecialTrace;

			Log.createLog("firmwareFileChooser", "try this: " + firmwareFile);

			final String fileContent = Util.readFileAsString(firmwareFile);
			UploadFirmwareResult result = device.uploadBootloader(fileContent, new UploadFirmwareProgressListener() {
				@Override
				public void fileDidValidate(int numberOfRecords) {
				}

				@Override
				public void deviceEnteredBootloader() {
					System.out.println("DEVICE ENTERED LOADER");
				}

				@Override
				public void firmwareDidUpdateprogress(int record, final int recordCount) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							uploadProgressBar.setMaximum(recordCount);
						}
					});
					setProgress(record * 100 / recordCount);
					publish(record);
				}

				@Override
				public void deviceEnteredApplication() {
					System.out.println("");
				}

			});
			// An upload that does not complete throws, and done() reports it.
			if (result != UploadFirmwareResult.UPLOAD_COMPLETED_SUCCESSFULLY) {
				throw new IOException(result.toString());
			}

			return null;
		}

		@Override
		protected void process(List<Integer> chunks) {
			int mostRecentRecordValue = chunks.get(chunks.size() - 1);
			uploadProgressBar.setValue(mostRecentRecordValue);
			System.out.println("-----------------");
		}

		@Override
		protected void done() {
			// A unit that went away during the upload already shows as not connected.
			if (device != null) {
				enableUiWidgets(true);
				deviceDidConnect(device);
			}
			uploadProgressBar.setVisible(false);
			uploadProgressBar.setValue(0);
			try {
				get();
				updateFirmwareButton.setText("Device Up to Date");
				updateFirmwareComplete();
			} catch (Exception e) {
				Log.logException(e);
				alertUserOfError("The following error occured during the firmware update: " + e.getCause().getMessage(), "Firmware Update Error");
			}

		}
	}

	private int version = 10;
	private int versionT = 2;
	private static final long serialVersionUID = -8309807557058588093L;

	private ButtonGroup intervalButtonGroup = new ButtonGroup();
	private ButtonGroup newMovementButtonGroup = new ButtonGroup();

	private JFileChooser firmwareFileChooser;
	String directory = System.getProperty("user.dir");
	File firmwareSpecialSPOT3 = new File(directory + "/hxfl/2800033401SPOT3v1R10.hex");
	File firmwareSpecialTrace = new File(directory + "/hxfl/STRC140514V1R2.hex");

	File esnList = new File(directory + "/hxfl/14sN102474.txt");

	static String[] clArgs;
	private static final int FWREV = 10;
	private static final int FWREVT = 2;
	private boolean hexkey = false;
	private boolean hexkeyExt = false;
	private SPOTDevice device;

	public SPOT3SpecialFWUserConsole() {
		if (clArgs == null || clArgs.length == 0) {
			Log.redirectOutputToLogFile("SPOT_Offline_FW_Tool");
			Log.disableLoggingOfTag("PROTOCOL");
		}

		initComponents();
		setTitle("SPOT Offline Firmware Update Console v0" + "" + versionT + "." + version + "    2017.06.23");
		uploadProgressBar.setVisible(false);

		intervalButtonGroup.add(settingOptionExtremeRadio);
		intervalButtonGroup.add(settingOption5mRadio);
		intervalButtonGroup.add(settingOption60mRadio);
		intervalButtonGroup.add(settingOption10mRadio);
		intervalButtonGroup.add(settingOption30mRadio);
		intervalButtonGroup.add(settingOptionBasicRadioOnly);
		newMovementButtonGroup.add(settingOptionNOnmaRadio);
		newMovementButtonGroup.add(settingOption30nmaRadio);
		newMovementButtonGroup.add(settingOption1hrnmaRadio);
		newMovementButtonGroup.add(settingOption4hrnmaRadio);
		newMovementButtonGroup.add(settingOption12hrnmaRadio);
		allowSettingsUpdate(false);
		setLocationRelativeTo(null);

		submitSettingsButton.addActionListener(this);
		updateFirmwareButton.addActionListener(this);
		addDeviceField.addKeyListener(this);
		addDeviceField.addActionListener(this);

		firmwareFileChooser = new JFileChooser();
		firmwareFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		setUiForDeviceNotConnected();
		startConnectionThread();
	}

	private void startConnectionThread() {
		try {
			Thread thread = new Thread(new SPOTDeviceConnectionRunner(this));
			thread.start();
		} catch (IOException e) {
			alertUserOfBinaryError();
			Log.logException(e);
		}

	}

	private void allowSettingsUpdate(boolean esn) {

		settingOptionExtremeRadio.setVisible(esn);
		settingOptionBasicRadioOnly.setVisible(esn);

		settingOptionDockRadio.setVisible(esn);
		settingOptionStatusRadio.setVisible(esn);

		settingOption5mRadio.setVisible(esn);
		settingOption60mRadio.setVisible(esn);
		settingOption10mRadio.setVisible(esn);
		settingOption30mRadio.setVisible(esn);

		settingOption30nmaRadio.setVisible(esn);
		settingOption1hrnmaRadio.setVisible(esn);
		settingOption4hrnmaRadio.setVisible(esn);
		settingOption12hrnmaRadio.setVisible(esn);
		settingOptionNOnmaRadio.setVisible(esn);

		jLabel4.setVisible(esn);
		jLabel5.setVisible(esn);

		submitSettingsButton.setVisible(esn);

		jLabel1.setVisible(!esn);

	}

	// FIXME: combine all the updateLabel methods into one that accepts a file as
	// input
	private void setUiForDeviceNotConnected() {
		deviceStatusLabel.setText("Connect SPOT to your computer using the USB cable.");
		addDeviceField.setText("");
		_updateLabelWithNoImage(jLabel3);
		_updateLabelWithLogo(jLabel1);
		updateFirmwareButton.setText("Update Firmware");
		allowSettingsUpdate(false);
		settingOptionExtremeRadio.setSelected(false);
		settingOptionBasicRadioOnly.setSelected(false);
		settingOption5mRadio.setSelected(false);
		settingOption60mRadio.setSelected(false);
		settingOption10mRadio.setSelected(false);
		settingOption30mRadio.setSelected(false);
		settingOption30nmaRadio.setSelected(false);
		settingOption1hrnmaRadio.setSelected(false);
		settingOption4hrnmaRadio.setSelected(false);
		settingOption12hrnmaRadio.setSelected(false);
		settingOptionNOnmaRadio.setSelected(false);
		settingOptionDockRadio.setSelected(false);
		settingOptionStatusRadio.setSelected(false);

		uploadProgressBar.setValue(0);
		uploadProgressBar.setVisible(false);
		enableUiWidgets(false);
		hexkeyExt = false;
		addDeviceField.setVisible(false);
		jLabel6.setVisible(false);

	}

	private void setUiForConnectedDevice() {
		updateDeviceEsnLabel();

		addDeviceField.setVisible(true);
		jLabel6.setVisible(true);
		submitSettingsButton.setVisible(true);

		if (device.isSpot3()) {
			enableUiWidgets(true);
			settingOptionBasicRadioOnly.setVisible(true);

			File esnListSPOT3 = esnList;
			String esnText = "" + device.getESN();
			int esnHex = (int) (device.getESN() & 0x0000FFFF);
			String esnHexKey = Integer.toString(esnHex); // feature key that unlocks the tracking settings
			int extremeHex = (int) ((device.getESN() + 10241974) & 0x0000FFFF);
			String extremeHexString = Integer.toString(extremeHex);

			try {
				String fileContent = Util.readFileAsString(esnListSPOT3);
				if (!fileContent.contains(esnText) || !fileContent.contains(esnHexKey)) {
					submitSettingsButton.setVisible(true);
					hexkey = false;
					hexkeyExt = false;
				} else {
					allowSettingsUpdate(true);
					hexkey = true;
					Log.createLog("hexkey","set Ui " + hexkey);
					if (fileContent.contains(extremeHexString)) {
						hexkeyExt = true;
						settingOptionExtremeRadio.setEnabled(hexkeyExt);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			updateUIForCurrentDeviceSettings();
			_updateLabelWithSpot3(jLabel3);
			settingOptionStatusRadio.setVisible(false);

		} else if (device.isTrace()) {
			enableUiWidgets(true);
			updateUIForCurrentDeviceSettings();
			allowSettingsUpdate(true);

			settingOptionBasicRadioOnly.setVisible(false);
			settingOptionStatusRadio.setVisible(true);
			_updateLabelWithTrace(jLabel3);

		}

	}

	// This allows the UI to be refreshed after the key is typed
	private void refreshUI() {

		int esnHex = (int) (device.getESN() & 0x0000FFFF);
		String esnHexKey = Integer.toString(esnHex);
		int extremeHex = (int) ((device.getESN() + 10241974) & 0x0000FFFF); // feature key that also unlocks the
																			// extreme option
		String extremeHexString = Integer.toString(extremeHex);
		addDeviceField.setVisible(false);
		jLabel6.setVisible(false);
		submitSettingsButton.requestFocusInWindow();

		if (!addDeviceField.getText().equals(esnHexKey) && !addDeviceField.getText().equals(extremeHexString)) {
			submitSettingsButton.setVisible(true);
			hexkey = false;
			hexkeyExt = false;
		} else {
			allowSettingsUpdate(true);

			if (device.isTrace()) {
				settingOptionBasicRadioOnly.setVisible(false);
				settingOptionStatusRadio.setVisible(true);
			} else {
				settingOptionBasicRadioOnly.setVisible(true);
				settingOptionStatusRadio.setVisible(false);
			}
			hexkey = true;
			Log.createLog("hexkey", "set Ui " + hexkey);
			if (addDeviceField.getText().equals(extremeHexString)) {
				Log.createLog("extremeHex contains", ":" + extremeHex);
				hexkeyExt = true;
				settingOptionExtremeRadio.setEnabled(hexkeyExt);
			}

		}

		updateUIForCurrentDeviceSettings();

	}

	private void enableUiWidgets(boolean enable) {
		enableOptionsSettingWidgets(enable);
		updateFirmwareButton.setEnabled(enable);
	}

	private void enableOptionsSettingWidgets(boolean enable) {
		Log.createLog("-", "enableOptionsSettingWidgets");
		settingOptionExtremeRadio.setEnabled(hexkeyExt);
		settingOptionBasicRadioOnly.setEnabled(enable);
		settingOption5mRadio.setEnabled(enable);
		settingOption60mRadio.setEnabled(enable);
		settingOption10mRadio.setEnabled(enable);
		settingOption30mRadio.setEnabled(enable);
		settingOption30nmaRadio.setEnabled(enable);
		settingOption1hrnmaRadio.setEnabled(enable);
		settingOption4hrnmaRadio.setEnabled(enable);
		settingOption12hrnmaRadio.setEnabled(enable);
		settingOptionNOnmaRadio.setEnabled(enable);
		settingOptionDockRadio.setEnabled(enable);
		settingOptionStatusRadio.setEnabled(enable);
		submitSettingsButton.setEnabled(enable);
	}

	private void updateDeviceEsnLabel() {
		String text;
		if (device.inApplicationMode()) {
			String esnText = "ESN: 0-" + device.getESN();

			String fwText = device.getFirmwareMajorVersion() + "." + device.getFirmwareMinorVersion();
			if (!device.firmwareIsOfficialRelease()) {
				fwText += "." + device.getFirmwareRevisionNumber();
			}
			text = esnText + "   FW: " + fwText;
		} else {
			text = "ESN: " + device.getESN() + "    Device is in BSL Mode";
		}
		deviceStatusLabel.setText(text);
	}

	private void updateUIForCurrentDeviceSettings() {
		// if the device is in bootloader mode, shut off the UI entirely
		if (!device.inApplicationMode()) {
			enableOptionsSettingWidgets(false);
			submitSettingsButton.setEnabled(false);
			return;
		}

		// if firmware is already official release, configure settings
		// buttons accordingly
		if (device.firmwareIsOfficialRelease()) {
			if (device.isSpot3() && device.getFirmwareMinorVersion() == FWREV) {
				enableOptionsSettingWidgets(true);
				updateFirmwareButton.setEnabled(false);
				updateFirmwareButton.setText("Latest FW Installed");
			} else if (device.isTrace() && device.getFirmwareMinorVersion() == FWREVT) {
				enableOptionsSettingWidgets(true);
				updateFirmwareButton.setEnabled(false);
				updateFirmwareButton.setText("Latest FW Installed");
			} else {
				enableOptionsSettingWidgets(false);
				updateFirmwareButton.setEnabled(true);

			}
		}

		// deselect all first to allow the active option to
		// be selected (since they are grouped to avoid multiple being chosen)
		settingOptionExtremeRadio.setSelected(false);
		settingOptionBasicRadioOnly.setSelected(false);
		settingOption5mRadio.setSelected(false);
		settingOption60mRadio.setSelected(false);
		settingOption10mRadio.setSelected(false);
		settingOption30mRadio.setSelected(false);
		settingOption30nmaRadio.setSelected(false);
		settingOption1hrnmaRadio.setSelected(false);
		settingOption4hrnmaRadio.setSelected(false);
		settingOption12hrnmaRadio.setSelected(false);

		settingOptionNOnmaRadio.setSelected(false);

		final boolean unlmtTrack = device.isUnlimitedTrackingEnabled();
		Log.createLog("unlmt", "" + unlmtTrack);
		JRadioButton selectedButton = null;
		JRadioButton selectedButtonNMA = null;

		settingOptionDockRadio.setEnabled(unlmtTrack);
		// determine Basic vs Unlimited
		if (!unlmtTrack) {
			selectedButton = settingOptionBasicRadioOnly;
			settingOptionBasicRadioOnly.setSelected(!hexkey);
			submitSettingsButton.setEnabled(hexkey);
		}

		else if (unlmtTrack) {
			// determine tracking interval
			switch (device.getTrackingInterval()) {
			case SPOTDevice.TEN_MINUTE_TRACKING:
				selectedButton = settingOption10mRadio;
				break;
			case SPOTDevice.FIVE_MINUTE_TRACKING:
				selectedButton = settingOption5mRadio;
				break;
			case SPOTDevice.THIRTY_MINUTE_TRACKING:
				selectedButton = settingOption30mRadio;
				break;
			case SPOTDevice.SIXTY_MINUTE_TRACKING:
				selectedButton = settingOption60mRadio;
				break;
			case SPOTDevice.TWO_AND_A_HALF_MINUTE_TRACKING:
				selectedButton = settingOptionExtremeRadio;
				break;
			}
		}

		if (selectedButton != null) {
			selectedButton.setSelected(true);
		} else {
			settingOption60mRadio.setSelected(false);
			settingOption5mRadio.setSelected(false);
			settingOption10mRadio.setSelected(false);
			settingOption30mRadio.setSelected(false);
			settingOptionExtremeRadio.setSelected(false);
			settingOptionBasicRadioOnly.setSelected(false);
		}

		// Movement changed off | 3 | 6 | 24 | 72

		final int newMovement = device.getNewMovementInterval();
		final boolean newMovementEnabled = device.isNewMovementModeEnabled();
		Log.createLog("newMovement", "" + newMovement + " " + newMovementEnabled);
		if (!newMovementEnabled) {
			selectedButtonNMA = settingOptionNOnmaRadio;
		} else if (newMovementEnabled) {

			// determine movement interval
			switch (device.getNewMovementInterval()) {
			case 3:
				selectedButtonNMA = settingOption30nmaRadio;
				break;
			case 6:
				selectedButtonNMA = settingOption1hrnmaRadio;
				break;
			case 24:
				selectedButtonNMA = settingOption4hrnmaRadio;
				break;
			case 72:
				selectedButtonNMA = settingOption12hrnmaRadio;
				break;
			}
		}

		if (selectedButtonNMA != null) {
			selectedButtonNMA.setSelected(true);
		} else {
			settingOption30nmaRadio.setSelected(false);
			settingOption1hrnmaRadio.setSelected(false);
			settingOption4hrnmaRadio.setSelected(false);
			settingOption12hrnmaRadio.setSelected(false);
			settingOptionNOnmaRadio.setSelected(false);
		}

		int statusInterval = device.getStatusMessageInterval();
		boolean statusEnabled = false;

		if (statusInterval > 0) {
			statusEnabled = true;
		}

		Log.createLog("statusEnabled", "" + statusEnabled);

		settingOptionStatusRadio.setSelected(statusEnabled);

		boolean dockEnabled = device.isDockModeEnabled();

		settingOptionDockRadio.setSelected(dockEnabled);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == submitSettingsButton) {
			submitSettingsButtonClicked();
		} else if (source == updateFirmwareButton) {
			updateFirmwareButtonClicked();
		}
	}

	private void submitSettingsButtonClicked() {
		try {
			boolean trkenabled = !settingOptionBasicRadioOnly.isSelected();
			if (settingOptionBasicRadioOnly.isSelected()) {
				Log.createLog("submit", "trkenabled1: " + trkenabled);
				trkenabled = !settingOptionBasicRadioOnly.isSelected();
				Log.createLog("submit", "trkenabled: " + trkenabled);
			}
			boolean suspendEnabled = false;

			boolean dockModeEnabled = settingOptionDockRadio.isSelected();
			boolean statusSelection = settingOptionStatusRadio.isSelected();
			boolean newMovementEnabled = !settingOptionNOnmaRadio.isSelected() && trkenabled;

			int trkInterval; // {0: 10, 1: 5, 2: 30, 3: 60, 4: extreme}

			if (settingOptionExtremeRadio.isSelected()) {
				trkInterval = SPOTDevice.TWO_AND_A_HALF_MINUTE_TRACKING;
			} else if (settingOption5mRadio.isSelected()) {
				trkInterval = SPOTDevice.FIVE_MINUTE_TRACKING;
			} else if (settingOption30mRadio.isSelected()) {
				trkInterval = SPOTDevice.THIRTY_MINUTE_TRACKING;
			} else if (settingOption60mRadio.isSelected()) {
				trkInterval = SPOTDevice.SIXTY_MINUTE_TRACKING;
			} else {
				trkInterval = SPOTDevice.TEN_MINUTE_TRACKING; // default to 10 min
			}

			int nmaInterval;
			if (settingOption30nmaRadio.isSelected()) {
				nmaInterval = 3;
			} else if (settingOption1hrnmaRadio.isSelected()) {
				nmaInterval = 6;
			} else if (settingOption4hrnmaRadio.isSelected()) {
				nmaInterval = 24;
			} else if (settingOption12hrnmaRadio.isSelected()) {
				nmaInterval = 72;
			} else {
				nmaInterval = 3;
			}

			Log.createLog("write Track","" + trkenabled);

			if (device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval,
					nmaInterval)) {

				if (device.isTrace()) {
					boolean statusEnable = settingOptionStatusRadio.isSelected();
					if (statusEnable) {
						device.writeDefaultStatusMessageInterval();
					} else {
						device.writeStatusMessageInterval(SPOTDevice.STATUS_MESSAGE_OFF);
					}
					device.loadStatusMessageInterval();
					Log.createLog("Status Message", " " + device.getStatusMessageInterval());
				}
				device.loadSettings();
				updateUIForCurrentDeviceSettings();
				notifyUserOfSuccessfulUpdate("Settings have been updated", "Settings Updated");
			} else {
				String message = "There was an error submitting the settings";
				String title = "Settings Error";

				alertUserOfError(message, title);
			}
		} catch (IOException ex) {
			handleDeviceCommunicationError(ex);
		}

	}

	private void updateFirmwareButtonClicked() {
		enableUiWidgets(false);
		uploadProgressBar.setVisible(true);
		UploadWorker worker = new UploadWorker();
		worker.execute();

	}

	private void updateFirmwareComplete() {

		String title = "Success";
		String msg = "Update Successful";

		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, msg, MessagePopupNetBeans.SUCCESS_POPUP);
	}

	private void notifyUserOfSuccessfulUpdate(String msg, String title) {
		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, msg, MessagePopupNetBeans.SUCCESS_POPUP);
	}

	private void alertUserOfBinaryError() {
		String message = "Could not load native HID Drivers";
		String title = "System Error";

		alertUserOfError(message, title);

		System.exit(64);
	}

	private void alertUserOfError(String message, String title) {
		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, message, MessagePopupNetBeans.ERROR_POPUP);
	}

	// nothing intelligent is done with these exceptions at the moment
	private void handleDeviceCommunicationError(Exception e) {
		Log.logException(e);

		deviceDidDisconnect();

		String message = "Device Communications error. Try replugging your device";
		String title = "Communications Error";

		alertUserOfError(message, title);

	}

	// Loads the image from the classpath
	private void _updateLabelWithTrace(JLabel label) {
		label.setIcon(new ImageIcon(getClass().getResource(ASSETS_FOLDER + "SPOT_Trace_smaller.png")));
	}

	private void _updateLabelWithSpot3(JLabel label) {
		label.setIcon(new ImageIcon(getClass().getResource(ASSETS_FOLDER + "SPOT3_2014_smaller.png")));
	}

	private void _updateLabelWithLogo(JLabel label) {
		label.setIcon(new ImageIcon(getClass().getResource(ASSETS_FOLDER + "spot_logo.png")));
	}

	private void _updateLabelWithNoImage(JLabel label) {
		label.setIcon(null);
	}

	// Callback handler for when there is a communications issue with the device
	@Override
	public void deviceWouldNotRespond() {
		String message = "There was an error communicating with the device. Please ensure you have write permissions and reconnect.";
		String title = "Communications Error";

		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, message, MessagePopupNetBeans.ERROR_POPUP);

		deviceDidDisconnect();
	}

	// Callback for when the device is found
	@Override
	public void deviceFound() {
		deviceStatusLabel.setText("Device found. Initializing...");
	}

	// Callback for when the device connects successfully
	@Override
	public void deviceDidConnect(SPOTDevice device) {
		this.device = device;

		try {

			boolean esn = device.loadESN();
			if (!esn) {
				throw new IOException("Could not load esn");
			}

			if (device.inApplicationMode())
				device.loadFirmwareVersion();

			setUiForConnectedDevice();
		} catch (IOException e) {
			Log.logException(e);
			alertUserOfError("There was a problem communicating with the device.", "Communications Error");
			deviceDidDisconnect();
		}
	}

	@Override
	public void deviceDidDisconnect() {
		if (device != null) {
			device.close();
		}
		device = null;
		setUiForDeviceNotConnected();
	}

	private JButton updateFirmwareButton;
	private JLabel jLabel8;
	private JProgressBar uploadProgressBar;
	private JSeparator jSeparator3;
	private JLabel deviceStatusLabel;
	private JButton submitSettingsButton;
	private JLabel jLabel6;
	private JTextField addDeviceField;
	private JLabel jLabel3;
	private JRadioButton settingOptionExtremeRadio;
	private JRadioButton settingOption30mRadio;
	private JRadioButton settingOption10mRadio;
	private JRadioButton settingOption5mRadio;
	private JRadioButton settingOption4hrnmaRadio;
	private JRadioButton settingOptionNOnmaRadio;
	private JRadioButton settingOption1hrnmaRadio;
	private JRadioButton settingOption30nmaRadio;
	private JRadioButton settingOptionBasicRadioOnly;
	private JRadioButton settingOption60mRadio;
	private JRadioButton settingOption12hrnmaRadio;
	private JRadioButton settingOptionStatusRadio;
	private JRadioButton settingOptionDockRadio;
	private JLabel jLabel5;
	private JLabel jLabel4;
	private JLabel jLabel1;

	private JPanel jPanel1;

	// A method, not a constructor, despite its name
	public void SPOT3SpecialFWUserConsole() {
	}

	private void initComponents() {

		updateFirmwareButton = new JButton();
		jLabel8 = new JLabel();
		uploadProgressBar = new JProgressBar();
		jSeparator3 = new JSeparator();

		deviceStatusLabel = new JLabel();
		submitSettingsButton = new JButton();
		jLabel6 = new JLabel();
		addDeviceField = new JTextField();
		jLabel3 = new JLabel();

		settingOptionExtremeRadio = new JRadioButton();
		settingOption60mRadio = new JRadioButton();
		settingOption30mRadio = new JRadioButton();
		settingOption10mRadio = new JRadioButton();
		settingOption5mRadio = new JRadioButton();

		settingOptionNOnmaRadio = new JRadioButton();
		settingOption30nmaRadio = new JRadioButton();
		settingOption1hrnmaRadio = new JRadioButton();
		settingOption4hrnmaRadio = new JRadioButton();
		settingOption12hrnmaRadio = new JRadioButton();

		settingOptionStatusRadio = new JRadioButton();
		settingOptionBasicRadioOnly = new JRadioButton();
		settingOptionDockRadio = new JRadioButton();

		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel1 = new JLabel();

		jPanel1 = new JPanel();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setMinimumSize(new Dimension(580, 490));
		setResizable(false);

		getContentPane().setLayout(new AbsoluteLayout());

		updateFirmwareButton.setFont(new Font("Tahoma", 0, 14)); // NOI18N
		updateFirmwareButton.setText("Update Firmware");
		getContentPane().add(updateFirmwareButton, new AbsoluteConstraints(209, 375, 162, 34));

		jLabel8.setFont(new Font("Tahoma", 1, 14)); // NOI18N
		getContentPane().add(jLabel8, new AbsoluteConstraints(10, 11, -1, -1));
		getContentPane().add(uploadProgressBar, new AbsoluteConstraints(17, 420, 546, -1));
		getContentPane().add(jSeparator3, new AbsoluteConstraints(23, 350, 534, -1));

		deviceStatusLabel.setFont(new Font("Tahoma", 0, 14));
		deviceStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		deviceStatusLabel.setText("NOT CONNECTED");
		getContentPane().add(deviceStatusLabel, new AbsoluteConstraints(0, 20, 580, -1));

		submitSettingsButton.setFont(new Font("Tahoma", 0, 14));
		submitSettingsButton.setText("Update Device");
		submitSettingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				submitSettingsButtonActionPerformed(evt);
			}
		});
		getContentPane().add(submitSettingsButton, new AbsoluteConstraints(190, 290, 200, 50));

		jLabel6.setFont(new Font("Tahoma", 0, 14));
		jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel6.setText("Enter Feature Key");
		jLabel6.setHorizontalTextPosition(SwingConstants.CENTER);
		getContentPane().add(jLabel6, new AbsoluteConstraints(420, 228, 130, 25));

		addDeviceField.setFont(new Font("Tahoma", 0, 12));
		addDeviceField.setHorizontalAlignment(SwingConstants.CENTER);
		addDeviceField.setToolTipText("Enter key to access upgraded tracking");
		getContentPane().add(addDeviceField, new AbsoluteConstraints(420, 250, 130, 30));

		jLabel3.setIcon(new ImageIcon(
				getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/SPOT_Trace_smaller.png"))); // NOI18N
		getContentPane().add(jLabel3, new AbsoluteConstraints(5, 5, -1, -1));

		settingOptionExtremeRadio.setBackground(new Color(255, 255, 255));
		settingOptionExtremeRadio.setFont(new Font("Tahoma", 0, 14));
		settingOptionExtremeRadio.setLabel("Extreme");
		getContentPane().add(settingOptionExtremeRadio, new AbsoluteConstraints(150, 80, 115, -1));

		settingOption60mRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption60mRadio.setText("60 minutes");
		getContentPane().add(settingOption60mRadio, new AbsoluteConstraints(150, 180, 115, 25));

		settingOption30mRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption30mRadio.setText("30 minutes");
		getContentPane().add(settingOption30mRadio, new AbsoluteConstraints(150, 155, 115, 25));

		settingOption10mRadio.setBackground(new Color(255, 255, 255));
		settingOption10mRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption10mRadio.setText("10 minutes");
		getContentPane().add(settingOption10mRadio, new AbsoluteConstraints(150, 130, 115, 25));

		settingOption5mRadio.setBackground(new Color(255, 255, 255));
		settingOption5mRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption5mRadio.setText("5 minutes");
		getContentPane().add(settingOption5mRadio, new AbsoluteConstraints(150, 105, 115, -1));

		settingOptionNOnmaRadio.setBackground(new Color(255, 255, 255));
		settingOptionNOnmaRadio.setFont(new Font("Tahoma", 0, 14));
		settingOptionNOnmaRadio.setText("Not Activated");
		getContentPane().add(settingOptionNOnmaRadio, new AbsoluteConstraints(325, 80, 120, -1));

		settingOption30nmaRadio.setBackground(new Color(255, 255, 255));
		settingOption30nmaRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption30nmaRadio.setText("30 minutes");
		getContentPane().add(settingOption30nmaRadio, new AbsoluteConstraints(325, 105, 120, -1));

		settingOption1hrnmaRadio.setBackground(new Color(255, 255, 255));
		settingOption1hrnmaRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption1hrnmaRadio.setText("1 hour");
		getContentPane().add(settingOption1hrnmaRadio, new AbsoluteConstraints(325, 130, 120, 25));

		settingOption4hrnmaRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption4hrnmaRadio.setText("4 hours");
		getContentPane().add(settingOption4hrnmaRadio, new AbsoluteConstraints(325, 155, 120, 25));

		settingOption12hrnmaRadio.setFont(new Font("Tahoma", 0, 14));
		settingOption12hrnmaRadio.setText("12 hours");
		getContentPane().add(settingOption12hrnmaRadio, new AbsoluteConstraints(325, 180, 120, 25));

		settingOptionStatusRadio.setBackground(new Color(255, 255, 255));
		settingOptionStatusRadio.setFont(new Font("Tahoma", 0, 14));
		settingOptionStatusRadio.setText("Status Message");
		settingOptionStatusRadio.setToolTipText("");
		getContentPane().add(settingOptionStatusRadio, new AbsoluteConstraints(229, 210, 121, -1));

		settingOptionBasicRadioOnly.setBackground(new Color(255, 255, 255));
		settingOptionBasicRadioOnly.setFont(new Font("Tahoma", 0, 14));
		settingOptionBasicRadioOnly.setText("Basic Tracking");
		settingOptionBasicRadioOnly.setToolTipText("");
		getContentPane().add(settingOptionBasicRadioOnly, new AbsoluteConstraints(232, 210, 115, -1));

		settingOptionDockRadio.setBackground(new Color(255, 255, 255));
		settingOptionDockRadio.setFont(new Font("Tahoma", 0, 14));
		settingOptionDockRadio.setText("Dock Mode");
		getContentPane().add(settingOptionDockRadio, new AbsoluteConstraints(240, 235, 100, -1));

		jLabel4.setFont(new Font("Tahoma", 1, 14));
		jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel4.setText("Unlimited Tracking");
		getContentPane().add(jLabel4, new AbsoluteConstraints(150, 50, 150, 25));

		jLabel5.setFont(new Font("Tahoma", 1, 14));
		jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel5.setText("Movement Alert");
		jLabel5.setHorizontalTextPosition(SwingConstants.LEFT);
		getContentPane().add(jLabel5, new AbsoluteConstraints(325, 50, 150, 25));

		jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/spot_logo.png"))); // NOI18N
		getContentPane().add(jLabel1, new AbsoluteConstraints(217, 80, -1, -1));

		jPanel1.setBackground(new Color(255, 255, 255));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 580, Short.MAX_VALUE));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 490, Short.MAX_VALUE));

		getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 580, 490));

		pack();
	}

	private void submitSettingsButtonActionPerformed(ActionEvent evt) {

	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		clArgs = args;
		/* Set the Nimbus look and feel */
		/*
		 * If Nimbus is not available, stay with the default look and feel.
		 */
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(SPOT3SpecialFWUserConsole.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(SPOT3SpecialFWUserConsole.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(SPOT3SpecialFWUserConsole.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(SPOT3SpecialFWUserConsole.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		}

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new SPOT3SpecialFWUserConsole().setVisible(true);
			}
		});
	}

	@Override
	public void keyTyped(KeyEvent e) {
		Object source = e.getSource();
		repaint();
		// branch on keys

		if (e.getKeyChar() == '\n') {
			if (source == addDeviceField) {
				if (addDeviceField.getText().equals("testerU")) {
					int esnHex = (int) (device.getESN() & 0x0000FFFF);
					String esnHexKey = Integer.toString(esnHex);
					int extremeHex = (int) ((device.getESN() + 10241974) & 0x0000FFFF);
				} else if (addDeviceField.getText().equals("testerE")) {
					int esnHex = (int) (device.getESN() & 0x0000FFFF);
					String esnHexKey = Integer.toString(esnHex);
					int extremeHex = (int) ((device.getESN() + 10241974) & 0x0000FFFF);
				}
				refreshUI();
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		Object source = e.getSource();
	}
}
