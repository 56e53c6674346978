/*
 * Finds MCP2210 HID bridges, opens a SPOT device behind each one, lists them in a status window,
 * and lets the operator upload one firmware hex file to every listed device at once or switch the
 * automatic power on setting on each. Refresh rebuilds _deviceProgresses, sorted by ESN, and
 * reuses an entry when its HID path was already known. _refreshDeviceListUI then rebuilds the text
 * from that list and recomputes the Trace and Spot3 flags that gate the upload buttons. An upload
 * starts one thread per device; the shared counter _devicesBeingUpdated, changed under the frame's
 * monitor, keeps the upload buttons disabled until the last thread ends and hands completion to
 * the event thread. Settings writes run directly on the event thread.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import com.codeminders.hidapi.ClassPathLibraryLoader;
import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;
import com.dravatia.Log;
import com.dravatia.MCP2210.MCP2210Device;
import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareProgressListener;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareResult;
import com.dravatia.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Registers itself as the ActionListener of the refresh, both upload and settings buttons, so
 * actionPerformed dispatches on the event source.
 */
public class TraceMultiDeviceUpdaterCx_powerChange extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	// UI Objects
	private JFileChooser _firmwareFileChooser;
	/**
	 * One entry per connected device that initialised and gave its ESN. Refresh replaces the list
	 * as a whole, and its ESN order is the numbering shown in the status text.
	 */
	private ArrayList<DeviceUpdateProgress> _deviceProgresses = new ArrayList<DeviceUpdateProgress>();
	private ButtonGroup autoPowerButtonGroup = new ButtonGroup();
	/**
	 * Set by main before the frame is built. When it is null or empty, the constructor sends
	 * output to the log file; with any argument, output is left where it was.
	 */
	static String[] clArgs;
	/**
	 * Number of upload threads still running, changed only inside synchronized blocks on this
	 * frame. While it is nonzero, the upload buttons stay disabled and devices without a result
	 * show "Pending".
	 */
	private int _devicesBeingUpdated = 0;
	/**
	 * Count of listed devices with a readable ESN, taken from the list numbering. For example,
	 * three devices where one reports ESN -1 leave i at 3, so this becomes 2.
	 */
	private int numberOfDevices = 1;
	private boolean hwAcc = false;
	/**
	 * Recomputed on each list rebuild: Trace is set if any device with a readable ESN reports
	 * isTrace, and Spot3 is set if any such device does not. Both set means a mixed list, which
	 * disables uploads and shows the mixed-units popup.
	 */
	private boolean Trace = false;
	private boolean Spot3 = false;
	String directory = System.getProperty("user.dir");
		/**
		 * The file _startUpload sends when the list holds a Trace unit. It is resolved against the
		 * working directory when the frame is created.
		 */
		File firmwareTrace = new File(directory+"/hxfl/SpotTrace_V1_8.hex");
		/**
		 * The file _startSpecialUpload sends to Trace units.
		 */
		File firmwareSpecialTrace = new File(directory+"/hxfl/SpotTrace_V1_8_1.hex");
		File esnList = new File(directory+"/hxfl/20150319_102474.txt");
	private boolean hexkey = false;
	int hexkeyCounter = 0;
	/**
	 * Shared popup used only by _alertUserOfMixedUnits; the other alerts create their own.
	 */
	MessagePopupNetBeans popUp = new MessagePopupNetBeans();
	
	public TraceMultiDeviceUpdaterCx_powerChange() {
		// Must run first, because every component field is null until initComponents assigns it.
		initComponents();
		if (clArgs == null || clArgs.length == 0) {
			Log.redirectOutputToLogFile("MULTI_DEVICE_UPDATER");
			Log.disableLoggingOfTag("PROTOCOL");
		}

		setLocationRelativeTo(null); // center on screen

		// Grouping the two radio buttons allows only one choice. Disable starts selected, so
		// Update Settings turns the feature off unless the operator picks Enable.
		autoPowerButtonGroup.add(jEnableAutoPower);
		autoPowerButtonGroup.add(jDisableAutoPowerOn);
		jDisableAutoPowerOn.setSelected(true);
		uploadProgressBar.setVisible(false);
		
		// When the native HID library fails to load, none of the listeners below are attached, so
		// the buttons do nothing and the window keeps its default title.
		if (ClassPathLibraryLoader.loadNativeHIDLibrary() == false) {
			// If we can't load the native library, let the user know
			_alertUserOfError("Linker Error", "Could not load necessary libraries");
		}
		else {
			setTitle("Multi-Device Updater - Trace Power Change");
			refreshDevicesButton.addActionListener(this);
			releasedFWButton.addActionListener(this);
			specialFirmwareButton.addActionListener(this);
			jAutoOnButton.addActionListener(this);
			// Settings controls start disabled; only a list rebuild in which every device
			// qualifies turns them back on.
			autoOnEnable(false);
			specialFirmwareButton.setText("Automatic Power On FW");
			// The special button is hidden even though its listener is attached, so the visible
			// upload path is _startUpload.
			specialFirmwareButton.setVisible(false);
			releasedFWButton.setText("Update FW");
			jLabelSpotIcon.setVisible(false);
			
		}
		
		// The list is still empty here, so both upload buttons start disabled and the status text
		// reports no devices until Refresh is pressed.
		_refreshStartUploadButton();
		_refreshDeviceListUI();
		if(Trace && Spot3){
		_alertUserOfMixedUnits();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object sender = e.getSource();
		// Refresh scans the hardware first, then rebuilds the text from the new list.
		if (sender == refreshDevicesButton) {
			deviceListText.setText("Loading Devices....");
			_refreshDevices();
			_refreshDeviceListUI();
			if(Trace && Spot3){
			_alertUserOfMixedUnits();
			}
		}
		else if (sender == releasedFWButton) {
			_startUpload();
		} else if (sender == specialFirmwareButton) {
			_startSpecialUpload();
		} else if (sender == jAutoOnButton) {
			Log.createLog("...", "update settings");
			// Runs on the event thread and blocks the window until every device has been written.
			_updateSettings();
		}
		// This runs after every action. After an upload starts, it reflects the state while the
		// worker threads are still running, so the upload buttons stay disabled.
		_refreshStartUploadButton();
		_refreshDeviceListUI();
		if(Trace && Spot3){
		_alertUserOfMixedUnits();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Refreshing Devices
	/////////////////////////////////////////////////////////////////////////////
	private void _refreshDevices() {
		// Rescans the HID bus and builds a new ESN-sorted list. Known paths reuse their entry and
		// keep its open device, upload result and settings status; new paths are opened and
		// initialised.
		String text = "refreshing";
		deviceListText.setText(text);
		// Enabled here only for the duration of the scan; _refreshStartUploadButton, called at the
		// end of actionPerformed, sets their final state.
		releasedFWButton.setEnabled(true);
		specialFirmwareButton.setEnabled(true);

		try {
			boolean allDevicesAdded = true;

			HIDManager manager = HIDManager.getInstance();
			HIDDeviceInfo[] devs = manager.listDevices();
			// When the device list comes back null, the method returns early and _deviceProgresses
			// is left unchanged.
			if (devs == null) {
				text = "list devices: " + manager.listDevices();
				deviceListText.setText(text);
				return;
			}

			ArrayList<DeviceUpdateProgress> temp = new ArrayList<DeviceUpdateProgress>();
			for (HIDDeviceInfo dev : devs) {
				// Only MCP2210 bridges
				if (dev.getVendor_id() == MCP2210Device.VENDOR_ID
				        && dev.getProduct_id() == MCP2210Device.PRODUCT_ID) {

					// See if we already have this device
					DeviceUpdateProgress foundProg = null;
					// Matches on the HID path, ignoring case, so a bridge that stayed plugged in
					// is not opened a second time.
					for (DeviceUpdateProgress prog : _deviceProgresses) {

						if (prog.path.equalsIgnoreCase(dev.getPath())) {
							foundProg = prog;
						}
					}

					if (foundProg == null) {
						// We don't - Add it
						SPOTDevice spotDevice = _deviceFromHIDInfo(dev, manager);
						if (spotDevice != null) {
							DeviceUpdateProgress progress = new DeviceUpdateProgress();
							progress.path = dev.getPath();
							progress.device = spotDevice;
							temp.add(progress);
						}
						else{
							// A device that fails to open is left out of the list, but the scan
							// carries on and the user is warned once at the end.
							allDevicesAdded = false;
						}
					}
					else{
						// We do - Copy it
						temp.add(foundProg);
					}
				}
			}

			// Sort it by ESN
			Comparator<DeviceUpdateProgress> comparator = new Comparator<TraceMultiDeviceUpdaterCx_powerChange.DeviceUpdateProgress>() {

				@Override
				public int compare(DeviceUpdateProgress a, DeviceUpdateProgress b) {
					// Sorts in ascending ESN order. Comparing with > instead of subtracting avoids
					// int overflow for widely separated values; for example, -1 sorts before
					// 2529017.
					int aEsn = a.device.getESN();
					int bEsn = b.device.getESN();

					if(aEsn > bEsn){
						return 1;
					}

					if(bEsn > aEsn){
						return -1;
					}

					return 0;
				}
			};
			// Collections.sort is stable, so devices with equal ESNs keep their scan order.
			Collections.sort(temp, comparator);

			// The list is replaced only after a full scan, so an IOException during the scan
			// leaves the old list in place.
			// Units that are no longer connected are closed as they drop out of the list.
			for (DeviceUpdateProgress dropped : _deviceProgresses)
				if (!temp.contains(dropped)) dropped.device.close();
			_deviceProgresses = temp;

			// The warning is shown after the list is replaced, so devices that did open still
			// appear.
			if (allDevicesAdded == false) {
				_alertUserOfError("Refresh Device Error", "Not all devices are ready and capable to communicate with.");
			}
		}
		catch (IOException e) {
			_alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
			e.printStackTrace();
		}


	}

	/**
	 * Returns null if the device does not initialise or its ESN cannot be read (it is then closed),
	 * or if anything throws.
	 * Firmware and hardware versions are read only in application mode, so a bootloader-mode
	 * device has none.
	 */
	private SPOTDevice _deviceFromHIDInfo(HIDDeviceInfo info, HIDManager manager) {
		MCP2210Device microchip = null;
		try {
			HIDDevice dev = manager.openByPath(info.getPath());
			// The bridge is assigned before SPOTDevice is built, so the catch can close it if the
			// SPOTDevice constructor or a later step throws. If openByPath itself throws, there is
			// nothing to close.
			microchip = new MCP2210Device(dev);
			SPOTDevice spot = new SPOTDevice(microchip);

			// Initialisation has to succeed before the ESN can be read, and the ESN before the
			// mode is checked.
			if (spot.waitForInitialization() == false) {
				spot.close();
				return null;
			}

			if (spot.loadESN() == false) {
				spot.close();
				return null;
			}

			if (spot.inApplicationMode() == true) {
				spot.loadFirmwareVersion();
				spot.loadHardwareVersion();
			}
			
			
			return spot;
		}
		catch (Exception e) {
			// A device opened before the throw is closed, so no handle is left open.
			if (microchip != null) microchip.close();
			e.printStackTrace();
			return null;
		}
	}


	/////////////////////////////////////////////////////////////////////////////
	// Controlling Button State
	/////////////////////////////////////////////////////////////////////////////
	private void _refreshStartUploadButton() {
		// Both upload buttons are enabled only when the list is non-empty, no upload threads are
		// running and the list is not mixed. For example, two idle Trace units enable them; while
		// their two threads run the counter is 2 and they stay disabled.
		boolean enable = _deviceProgresses != null && _deviceProgresses.size() > 0
		        && _devicesBeingUpdated == 0
		        && (!Trace || !Spot3);

		releasedFWButton.setEnabled(enable);
		specialFirmwareButton.setEnabled(enable);
	}

	private String textForResult(UploadFirmwareResult result) {
		// A null result means no upload has finished for this device. It reads "Pending" while any
		// thread runs and "Ready" otherwise.
		if (result == null) {
			if (_devicesBeingUpdated == 0) {
				return "Ready";
			}

			return "Pending";
		}

		switch (result) {
		case COULD_NOT_ENTER_BOOTLOADER_MODE:
			return "Could not enter bootloader";
		case COULD_NOT_ENTER_FIRMWARE_MODE:
			return "Could not enter Application";
		case HEX_INVALID:
			return "Firwmare File is invalid";
		case UPLOAD_FAILED:
			return "Failed";
		case UPLOAD_COMPLETED_SUCCESSFULLY:
			return "Complete";
		// Any other enum value gives an empty status.
		default:
			return "";
		}
	}

	/**
	 * Rebuilds the status text from _deviceProgresses and recomputes Trace, Spot3, numberOfDevices
	 * and the state of the settings controls. It queries each qualifying device for its auto-on
	 * state, so every call talks to hardware.
	 */
	private void _refreshDeviceListUI() {
		String text = "";
		deviceListText.setText(text);
		// Settings controls are disabled up front and turned on again only when checkedCounter
		// reaches the list size.
		autoOnEnable(false);
		int i = 1;
		Trace = false;
		Spot3 = false;
		int checked = 0;
		int checkedCounter = 0;

		try {
			HIDManager manager = HIDManager.getInstance();
			HIDDeviceInfo[] devs = manager.listDevices();
			if (devs == null) {
				text = "no devices connected";
				deviceListText.setText(text);
			}
			else if(_deviceProgresses != null && _deviceProgresses.size() > 0){


				for (DeviceUpdateProgress progress : _deviceProgresses) {			
					// Find the result
					String res = textForResult(progress.result);
					
					// Adds 1 for each device whose ESN qualifies; checkESNList also disables the
					// settings controls whenever a device does not qualify.
					checked = checkESNList(progress.device.getESN());
					checkedCounter += checked;
					
					// Find the firmware version
					String fw;
					if (progress.device.inApplicationMode() == true) {
						fw = progress.device.getFirmwareMajorVersion() + "."
						        + progress.device.getFirmwareMinorVersion();
						
						// A unit with a minor version below 8 takes its point back off. For
						// example, two qualifying units at 1.8 and 1.7 give 1, then 2 minus 1 = 1,
						// which is not 2, so the controls stay disabled.
						if(progress.device.getFirmwareMinorVersion() < 8){
							checkedCounter--;
							Log.createLog("|", "checkedCounter " + checkedCounter);
						}
						
						if (progress.device.firmwareIsOfficialRelease() == false) {
							fw += "." + progress.device.getFirmwareRevisionNumber();
						}
						
						// Feature status is shown only for firmware 1.8 and 1.8.1. The device is
						// queried only when its ESN qualifies; otherwise the feature reads
						// UNAVAILABLE.
						if (fw.equalsIgnoreCase("1.8.1") || fw.equalsIgnoreCase("1.8")){
							
							fw += "  || Automatic Power On Feature: ";
							if(checked == 0){

								 fw += " UNAVAILABLE ";
								
							}
							
							else if (progress.device.queryAutoOnEnabled() == 1){
							fw += " ENABLED ";
							}
							else{
							fw += " DISABLED ";
							}
						}
						if(progress.device.isTrace() &&
								progress.device.firmwareIsOfficialRelease()){
							fw += "  || Officially Released";

							}
						// Checked after each device in application mode. A later device that does
						// not qualify can disable the controls again through checkESNList.
						if(checkedCounter == _deviceProgresses.size()){
						autoOnEnable(true);
						}
					}
					
					else{
						// A device in bootloader mode has no versions loaded, so it shows only
						// this marker and never reaches the enable check.
						fw = "(BSL)";
					}

					// Find the ESN and whether to update
					String esn;
					// An unread ESN (-1) gets a placeholder. It is not numbered and does not count
					// toward Trace, Spot3 or numberOfDevices.
					if (progress.device.getESN() == -1) {
						esn = "FFFFFFF";
					}
					else {
						if(progress.device.isTrace()){
							Trace = true;
							Log.createLog("found TRACE", "***********************************");
						}
						else{
							Spot3 = true;
							Log.createLog("found", "***********************************");
						}
						// i counts only devices with a readable ESN, so the numbering can skip a
						// device that is shown.
						esn = i + ":  " + progress.device.getESN();
						i++;
					}

					// find if the settings were updated
					String settings = " ";
					String settingsRes;
					// Turns the settings status code into text. Only a success adds the
					// description of the tracking values written.
					switch (progress.settingsUpdateResult) {
					case DeviceUpdateProgress.SettingsError:
						settingsRes = "Error  ";
						break;
					case DeviceUpdateProgress.SettingsFailed:
						settingsRes = "Failed ";
						break;
					case DeviceUpdateProgress.SettingsSuccess:
						settingsRes = "Updated";
						settings = "\tUnlimited Tracking: 60 minutes, New Movement: 30 minutes";
						break;
					default:
						settingsRes = "Pending";
						break;
					}

					// Compile the text
					text += esn + "\t" + fw + "\tFirmware: " + res + "\tSettings: " + settingsRes + "\n";
				}
			}
			else {
				text = "No devices connected";
			}
			// i starts at 1 and is incremented once per numbered device, so i - 1 is that count,
			// and 0 for an empty list.
			numberOfDevices = i - 1;
			deviceListText.setText(text);
		}

		catch (IOException e) {
			// If we can't get devices, tell the user
			_alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
			e.printStackTrace();
		}
		if(Trace && Spot3){
			_alertUserOfMixedUnits();
			}
	}
	private void autoOnEnable(boolean enable){
		// The button and both radio buttons are always enabled or disabled together.
		jAutoOnButton.setEnabled(enable);
		jDisableAutoPowerOn.setEnabled(enable);
		jEnableAutoPower.setEnabled(enable);
	
	
	}
	
	private void _alertUserOfMixedUnits() {
		popUp.popupMessageDialog("Remove Devices","This multi-updater can only update one type of device at a time. Remove problem units before proceeding with update.",MessagePopupNetBeans.ERROR_POPUP );
	}
	private void _alertUserOfError(String title, String message) {
		// Creates a new popup for each error instead of reusing the shared popUp field.
		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, message,MessagePopupNetBeans.ERROR_POPUP );
	}

	/**
	 * Returns 1 or 0 rather than a boolean so the caller can add the results into checkedCounter.
	 */
	private int checkESNList(int esnDevice){
		// Only ESNs above this value support the automatic power on feature
		if(esnDevice > 2529016){
			return 1;
		}
		// Side effect: a device that does not qualify disables the settings controls at once.
		autoOnEnable(false);
		return 0;
	}
	 
	/**
	 * Writes the selected auto-on state to each listed device in turn. A failure on one device is
	 * recorded and the loop moves on to the next.
	 */
	private void _updateSettings() {
		boolean setFeature = jEnableAutoPower.isSelected();
		
		
		Log.createLog("...set Feature ", setFeature+"");
		for (DeviceUpdateProgress progress : _deviceProgresses) {
			SPOTDevice device = progress.device;
			// Reset to Pending before the write so the status never shows a result left over from
			// an earlier attempt.
			progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
			boolean result = false;
			try {
				int esn  = device.getESN();
				Log.createLog("|", esn+"");
				result = device.setAutoOnEnabled(setFeature);
				// Failed means the device answered false, while Error (below) means the exchange
				// threw an IOException.
				progress.settingsUpdateResult = (result ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed);
			}
			catch (IOException e) {
				Log.logException(e);
				progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;
			}

		}

		// The list is rebuilt only after every write, so the status text shows all results before
		// the completion popup appears.
		refreshDevicesButton.setEnabled(true);
		_refreshStartUploadButton();
		_refreshDeviceListUI();
		String title = "Complete";
		String message = "Settings update complete. See status window for individual device results.";
		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, message,MessagePopupNetBeans.SUCCESS_POPUP);
	}
	


	/////////////////////////////////////////////////////////////////////////////
	// File Upload
	/////////////////////////////////////////////////////////////////////////////
	private void _startUpload() {
		// Controls are disabled before the file is read; if the file turns out to be unreadable,
		// the else branch below restores refresh and actionPerformed restores the upload buttons.
		uploadProgressBar.setValue(0);
		// disable all controls except for the upload progress
		releasedFWButton.setEnabled(false);
		refreshDevicesButton.setEnabled(false);
		uploadProgressBar.setVisible(true); 
		specialFirmwareButton.setEnabled(false);
			
		// Load the file
		File firmwareFile = null;
		// Trace takes precedence. A list of only Spot3 units leaves firmwareFile null, which ends
		// up as the file error below.
		if(Trace){
			firmwareFile = firmwareTrace;
		}

		else if(Spot3){
			Log.createLog("grabbing FW", "NOOOOOOOOOOOOOOO! ");
		}
		
		// Parse the file
		String fileContent = null;
		try {
			// Without a Trace in the list there is no file, which counts as unreadable.
			fileContent = (firmwareFile == null) ? null : Util.readFileAsString(firmwareFile);
		}
		catch (FileNotFoundException e) {
			// Just set the variable to nil, we will show an error afterwords
			fileContent = null;
			e.printStackTrace();
		}
		catch (IOException e) {
			// Just set the variable to nil, we will show an error afterwords
			fileContent = null;
			e.printStackTrace();
		}
		
		// Upload
		if (fileContent != null) {
			// The counter is raised by the full device count before any thread starts, so a thread
			// that finishes early cannot bring it to zero while others have not yet started.
			synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
			// Every device gets the same hex text. All threads feed the one progress bar, so it
			// shows whichever device reported last.
			for(DeviceUpdateProgress progress : _deviceProgresses) {
				_uploadFirmwareToDevice(progress, fileContent);
			}
		}
		else {
			_alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
			refreshDevicesButton.setEnabled(true);
			// On a file error no thread was started, so the counter is unchanged and the upload
			// buttons come back through actionPerformed.
			uploadProgressBar.setVisible(false);
		}
		
		_refreshDeviceListUI();
		if(Trace && Spot3){
		_alertUserOfMixedUnits();
		}
		
		
	}
	
	/**
	 * Same sequence as _startUpload, except that it uses the special Trace file and checks Spot3
	 * first, so a list with no Trace unit again gets no file.
	 */
	private void _startSpecialUpload() {
		uploadProgressBar.setValue(0);
		// disable all controls except for the upload progress
		releasedFWButton.setEnabled(false);
		refreshDevicesButton.setEnabled(false);
		uploadProgressBar.setVisible(true); 
		specialFirmwareButton.setEnabled(false);
			
		// Load the file
		File firmwareFile = null;
		if(Spot3){
			Log.createLog("Grabbing FW", "NOOOOOOOOOOOOOOOOO!!!!!!!!!!!!");
		}
		else if(Trace){
			firmwareFile = firmwareSpecialTrace;
		}
		
		// Parse the file
		String fileContent = null;
		try {
			// Without a Trace in the list there is no file, which counts as unreadable.
			fileContent = (firmwareFile == null) ? null : Util.readFileAsString(firmwareFile);
		}
		catch (FileNotFoundException e) {
			// Just set the variable to nil, we will show an error afterwords
			fileContent = null;
			e.printStackTrace();
		}
		catch (IOException e) {
			// Just set the variable to nil, we will show an error afterwords
			fileContent = null;
			e.printStackTrace();
		}
		
		// Upload
		if (fileContent != null) {
			synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
			for(DeviceUpdateProgress progress : _deviceProgresses) {
				_uploadFirmwareToDevice(progress, fileContent);
			}
		}
		else {
			_alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
			refreshDevicesButton.setEnabled(true);
			uploadProgressBar.setVisible(false);
		}
		
		_refreshDeviceListUI();
		if(Trace && Spot3){
		_alertUserOfMixedUnits();
		}
		
		
	}
	
	/**
	 * One worker thread per device. _devicesBeingUpdated goes up before any thread starts and down
	 * when it ends. The thread that brings it back to zero has the completion handler run on the
	 * event thread, where the window is changed.
	 */
	private void _uploadFirmwareToDevice(final DeviceUpdateProgress progress, final String firmware) {
		Runnable runner = new Runnable() {

			@Override
			public void run() {
				try {
					SPOTDevice spot = progress.device;
					// Blocks this worker thread for the whole transfer; only the line-progress
					// callback is used.
					UploadFirmwareResult result = spot.uploadBootloader(firmware, new UploadFirmwareProgressListener() {
						public void fileDidValidate(int lines) {}
						public void deviceEnteredApplication() {}
						public void deviceEnteredBootloader() {}

						@Override
						public void firmwareDidUpdateprogress(final int line, final int total) {
							// Callbacks arrive on the worker thread, so updates to the bar are
							// posted to the event thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									uploadProgressBar.setMaximum(total);
									uploadProgressBar.setValue(line);
								}
							});
						}
					});
					// Written on the worker thread and read on the event thread by the list
					// rebuild that is queued afterwards.
					progress.result = result;
				}
				catch (Exception e) {
					// Catch any exceptions so we can mark the result as failed and not stop the threads
					Log.logException(e);
					progress.result = UploadFirmwareResult.UPLOAD_FAILED;
				}
				final boolean lastUpload;
				// Decrementing and testing zero in one synchronized block means only one thread
				// sees the last upload finish.
				synchronized (TraceMultiDeviceUpdaterCx_powerChange.this) { lastUpload = --_devicesBeingUpdated == 0; }
				// Each finished device triggers a list rebuild; only the thread that brought the
				// counter to zero also runs the completion handler.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_refreshDeviceListUI();
						if(Trace && Spot3){
						_alertUserOfMixedUnits();
						}
						if (lastUpload) {
							_uploadFirmwareDidFinishForAllDevices();
						}
					}
				});
			}
		};
		
		
		
		
		Thread  thread = new Thread(runner);       
		thread.start(); 
	}
	
	/**
	 * Runs on the event thread once, after the last thread ends. It restores refresh and lets
	 * _refreshStartUploadButton decide the upload buttons from the current list.
	 */
	private void _uploadFirmwareDidFinishForAllDevices() {
		Log.createLog("SuperUpdater", "Finished Updating Devices");
		 releasedFWButton.setEnabled(false);
		 specialFirmwareButton.setEnabled(false);
		 uploadProgressBar.setVisible(false); 
		 refreshDevicesButton.setEnabled(true);
		_refreshStartUploadButton();
		String title = "Complete";
		String message = "Firmware Upload complete. See status window for individual device results.";
		MessagePopupNetBeans popUp = new MessagePopupNetBeans();
		popUp.popupMessageDialog(title, message,MessagePopupNetBeans.SUCCESS_POPUP);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Internal Classes
	/////////////////////////////////////////////////////////////////////////////
	public class DeviceUpdateProgress {
		/**
		 * Status codes kept in settingsUpdateResult. Pending is the starting value and also the
		 * text shown for any unknown code.
		 */
		public static final int SettingsError = -1;
		public static final int SettingsPending = 0;
		public static final int SettingsFailed = 1;
		public static final int SettingsSuccess = 2;
		
		/**
		 * The path is the key refresh uses to match this entry with a connected bridge.
		 */
		public SPOTDevice device = null;
		public String path = null;
		/**
		 * Stays null until an upload thread stores its outcome.
		 */
		public UploadFirmwareResult result = null;    
		public int settingsUpdateResult = SettingsPending;
	}

	public class validBytes{
		public int HighByte;
		public int LowByte;
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		refreshDevicesButton = new JButton();
		jScrollPane1 = new JScrollPane();
		deviceListText = new JTextArea();
		specialFirmwareButton = new JButton();
		jSeparator3 = new JSeparator();
		uploadProgressBar = new JProgressBar();
		jPanel1 = new JPanel();
		jLabelSpotIcon = new JLabel();
		jPanelWhiteBkgd = new JPanel();
		jDisableAutoPowerOn = new JRadioButton();
		jEnableAutoPower = new JRadioButton();
		jAutoOnButton = new JButton();
		releasedFWButton = new JButton();

		// Closing the window ends the JVM, including any upload threads still running.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setBackground(new Color(255, 255, 255));
		setPreferredSize(new Dimension(812, 580));
		setResizable(false);
		// Absolute layout with fixed pixel positions; the window cannot be resized, so positions
		// stay as set.
		getContentPane().setLayout(new AbsoluteLayout());

		refreshDevicesButton.setFont(new Font("Tahoma", 0, 14));
		refreshDevicesButton.setText("Refresh Devices");
		getContentPane().add(refreshDevicesButton, new AbsoluteConstraints(20, 11, -1, -1));

		jScrollPane1.setForeground(new Color(0, 153, 153));

		deviceListText.setEditable(false);
		deviceListText.setColumns(20);
		deviceListText.setForeground(new Color(0, 102, 102));
		deviceListText.setRows(5);
		jScrollPane1.setViewportView(deviceListText);

		getContentPane().add(jScrollPane1, new AbsoluteConstraints(20, 44, 767, 250));

		specialFirmwareButton.setFont(new Font("Tahoma", 0, 14));
		// This label is replaced by the text the constructor sets.
		specialFirmwareButton.setLabel("Special Firmware");
		// This listener calls an empty handler; the real work comes from actionPerformed, which
		// the constructor registers as well.
		specialFirmwareButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				specialFirmwareButtonActionPerformed(evt);
			}
		});
		getContentPane().add(specialFirmwareButton, new AbsoluteConstraints(500, 465, 206, 40));
		getContentPane().add(jSeparator3, new AbsoluteConstraints(20, 402, 766, -1));
		getContentPane().add(uploadProgressBar, new AbsoluteConstraints(24, 365, 760, 23));

		jPanel1.setBackground(new Color(255, 255, 255));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 760, Short.MAX_VALUE)
			);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 34, Short.MAX_VALUE)
			);

		// Sits at the same position as the progress bar.
		getContentPane().add(jPanel1, new AbsoluteConstraints(24, 365, 760, -1));

		jLabelSpotIcon.setIcon(new ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/SPOT3_2014_smaller.png"))); // NOI18N
		getContentPane().add(jLabelSpotIcon, new AbsoluteConstraints(344, 420, -1, -1));

		jPanelWhiteBkgd.setBackground(new Color(255, 255, 255));
		jPanelWhiteBkgd.setLayout(new AbsoluteLayout());

		jDisableAutoPowerOn.setText("Disable Auto Power On");
		jPanelWhiteBkgd.add(jDisableAutoPowerOn, new AbsoluteConstraints(180, 330, -1, -1));

		jEnableAutoPower.setText("Enable Auto Power On");
		jPanelWhiteBkgd.add(jEnableAutoPower, new AbsoluteConstraints(180, 310, -1, -1));

		jAutoOnButton.setFont(new Font("Tahoma", 0, 14));
		jAutoOnButton.setText("Update Settings");
		jAutoOnButton.setMaximumSize(new Dimension(87, 23));
		jAutoOnButton.setMinimumSize(new Dimension(87, 23));
		jAutoOnButton.setPreferredSize(new Dimension(87, 23));
		jAutoOnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jAutoOnButtonActionPerformed(evt);
			}
		});
		jPanelWhiteBkgd.add(jAutoOnButton, new AbsoluteConstraints(30, 310, 140, 40));

		releasedFWButton.setFont(new Font("Tahoma", 0, 14));
		// The constructor later replaces this label with "Update FW".
		releasedFWButton.setLabel("Released Firmware");
		releasedFWButton.setMaximumSize(new Dimension(87, 23));
		releasedFWButton.setMinimumSize(new Dimension(87, 23));
		releasedFWButton.setPreferredSize(new Dimension(87, 23));
		releasedFWButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				releasedFWButtonActionPerformed(evt);
			}
		});
		jPanelWhiteBkgd.add(releasedFWButton, new AbsoluteConstraints(296, 465, 206, 40));

		// Added last, so it is lowest in the z-order and lies behind the components added earlier,
		// while holding the settings controls and the released-firmware button.
		getContentPane().add(jPanelWhiteBkgd, new AbsoluteConstraints(0, 0, 810, 570));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Does nothing; the upload starts from actionPerformed.
	 */
	private void releasedFWButtonActionPerformed(ActionEvent evt) {

	}

	private void specialFirmwareButtonActionPerformed(ActionEvent evt) {

	}

	private void jAutoOnButtonActionPerformed(ActionEvent evt) {

	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Must be set before the frame is built, because the constructor reads it to decide on log
		// redirection.
		clArgs = args;
		/* Set the Nimbus look and feel */
		//<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
		/* If Nimbus is not available, stay with the default look and feel. */
		try {
			// Nimbus is used when installed; any failure to set it is only logged, and the default
			// look and feel remains.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		}
		catch (ClassNotFoundException ex) {
			Logger.getLogger(TraceMultiDeviceUpdaterCx_powerChange.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (InstantiationException ex) {
			Logger.getLogger(TraceMultiDeviceUpdaterCx_powerChange.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IllegalAccessException ex) {
			Logger.getLogger(TraceMultiDeviceUpdaterCx_powerChange.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(TraceMultiDeviceUpdaterCx_powerChange.class.getName()).log(Level.SEVERE, null, ex);
		}
		//</editor-fold>

		/* Create and display the form */
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The frame is built and shown on the event thread, where all its later UI updates
				// also run.
				new TraceMultiDeviceUpdaterCx_powerChange().setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JTextArea deviceListText;
	private JButton jAutoOnButton;
	private JRadioButton jDisableAutoPowerOn;
	private JRadioButton jEnableAutoPower;
	private JLabel jLabelSpotIcon;
	private JPanel jPanel1;
	private JPanel jPanelWhiteBkgd;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator3;
	private JButton refreshDevicesButton;
	private JButton releasedFWButton;
	private JButton specialFirmwareButton;
	private JProgressBar uploadProgressBar;
	// End of variables declaration//GEN-END:variables
}
