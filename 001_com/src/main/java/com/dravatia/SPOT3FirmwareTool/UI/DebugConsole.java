/*
 * A Swing window for a connected SPOTDevice: it shows and edits the device's tracking settings,
 * uploads a firmware file, sends raw hex bytes with an optional CRC, and writes a firmware bundle
 * read back from the device to a file. A SPOTDeviceConnectionRunner on its own thread reports
 * device events through the listener callbacks. Those callbacks store the device in _device and
 * enable or disable the widgets, so the widgets are enabled only while a device is known. The slow
 * jobs run off the event thread: the firmware upload in an UploadWorker and the bundling in a
 * plain thread. When either job finishes it calls deviceDidConnect, which refreshes the UI from
 * the device. Dialogs go through _nonBlockingDialog, which tracks only the latest one and
 * dismisses the older one.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import com.dravatia.Log;
import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.SPOT3FirmwareTool.SPOTDeviceConnectionRunner;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareProgressListener;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareResult;
import com.dravatia.Util;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Serves as the handler for three kinds of events: button and checkbox actions, which
 * actionPerformed sorts by event source; key events from the hex input pane; and device connect
 * and disconnect reports from the connection runner.
 */
public class DebugConsole extends JFrame implements ActionListener, KeyListener, SPOTDeviceConnectionRunner.SPOT3ConnectionRunnerListener {
	/**
	 * Set by main before the frame is built. The constructor sends output to a log file only when
	 * this is null or empty, so starting the program with any argument keeps output on the
	 * console.
	 */
	static String[] clArgs;
	
	private static final long serialVersionUID = 7389575582455900221L;
	
	/**
	 * Runs the firmware upload on a background thread. Progress is reported as line numbers
	 * through publish and process, and done then restores the UI on the event thread and reports
	 * the result.
	 */
	private class UploadWorker extends SwingWorker <List<Integer>, Integer> {
		/**
		 * Written by the upload in doInBackground. done overwrites it with UPLOAD_FAILED when
		 * get() throws.
		 */
		private UploadFirmwareResult result;
		
		@Override
		protected List<Integer> doInBackground() throws Exception {
			// Reads the chooser's selection when the worker runs. The update button is enabled
			// only after a file has been chosen, either in _chooseFileButtonClicked or in
			// _setUiForDeviceConnected.
			File firmwareFile = jFileChooser1.getSelectedFile();
			
			String fileContent = Util.readFileAsString(firmwareFile);
			// The whole file is passed as one string. The listener never touches widgets directly:
			// it sets the bar's maximum through invokeLater and its value through publish and
			// process.
			result = _device.uploadBootloader(fileContent, new UploadFirmwareProgressListener() {
				@Override
				public void fileDidValidate(int fileLength) {
				}

				@Override
				public void deviceEnteredBootloader() {
					System.out.println("DEVICE ENTERED LOADER");
				}

				@Override
				public void firmwareDidUpdateprogress(int line, final int total) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Repeated on each progress callback, so the bar's maximum always
							// matches the latest total that the device reports.
							uploadProgressBar.setMaximum(total);
						}
					});
					setProgress(line * 100 / total);
					// Publishes the raw line number, not the percentage, because the bar's maximum
					// is the total line count.
					publish(line);
				}

				@Override
				public void deviceEnteredApplication() {
					System.out.println("");
				}
				
			});
			
			return null;
		}

		@Override
		protected void process(List<Integer> chunks) {
			// SwingWorker may merge several published values into one call, so chunks can hold
			// more than one line number.
			for(int number: chunks){
				System.out.println("NUMBER: "+number);
			}
			// Only the newest value matters for the bar. For chunks [10, 11, 12], the bar shows
			// 12.
			uploadProgressBar.setValue(chunks.get(chunks.size()-1));
			System.out.println("-----------------");
			
		}

		/**
		 * Runs on the event thread after doInBackground returns or throws.
		 */
		@Override
		protected void done() {
			// An exception from reading the file or from the upload counts as a failed upload.
			try {
				get();
			} catch (Exception e) {
				Log.logException(e);
				result = UploadFirmwareResult.UPLOAD_FAILED;
			}
			// A unit that went away during the upload has already been shown as disconnected.
			if (_device == null) {
				return;
			}
			// Turns the widgets back on and then rereads the device state through
			// deviceDidConnect, so the status label and settings reflect the device as it is after
			// the upload.
			boolean trace = _device.isTrace();
			_enableUiWidgets(true, trace);
			deviceDidConnect(_device);
			uploadProgressBar.setVisible(false);
			uploadProgressBar.setValue(0);

			if(result == UploadFirmwareResult.UPLOAD_COMPLETED_SUCCESSFULLY){
				// The version text comes from whatever the device object reports at this point.
				String message = "Firmware has been updated to " + textForFirmwareVersion();
				_notifyUserOfSuccessfulUpdate(message, "Firmware Updated");
			}
			else {
				String error = "";
				// Maps each failure result to its constant's name. A result with no case here
				// leaves the error text empty, and the message ends with the prefix alone.
				switch(result){
				case COULD_NOT_ENTER_BOOTLOADER_MODE:
					error = "COULD_NOT_ENTER_BOOTLOADER_MODE";
					break;
				case COULD_NOT_ENTER_FIRMWARE_MODE:
					error = "COULD_NOT_ENTER_FIRMWARE_MODE";
					break;
				case HEX_INVALID:
					error = "HEX_INVALID";
					break;
				case UPLOAD_FAILED:
					error = "UPLOAD_FAILED";
					break;
				case NOT_SURE_WHAT_THIS_ONE_MEANS:
					error = "negative 8";
					break;
				}
				_alertUserOfError("The following error occured during the firmware update: " + error , "Firmware Update Error");
			}
		}
	}
	
	/**
	 * Makes the five tracking interval radios mutually exclusive. The constructor fills this
	 * group.
	 */
	private ButtonGroup trackingIntervalButtonGroup = new ButtonGroup();
	/**
	 * Holds the two auto power on radios, so exactly one choice can be made.
	 */
	private ButtonGroup autoPowerOnButtonGroup = new ButtonGroup();
	
	/**
	 * Null while no device is connected. deviceDidConnect sets it, and deviceDidDisconnect and
	 * windowClosing clear it. The upload worker and the bundle thread also read it.
	 */
	private SPOTDevice _device;
	private static final String TAG = "DEBUG_CONSOLE";
	private JFileChooser bundleFileChooser;
	/**
	 * The last dialog that was opened, kept so that the next dialog or a disconnect can dismiss
	 * it.
	 */
	private AlertWorker _previousAlert;
	/**
	 * Fixed at false here, so the advanced panel stays. When true, the constructor removes the
	 * panel and shrinks the window to fit.
	 */
	private boolean hideAdvancedControls = false;
	
	/**
	 * The order matters. initComponents must build every widget before any listener or setter
	 * touches it, and the connection thread starts last so that its callbacks find the UI complete
	 * and in its disconnected state.
	 */
	public DebugConsole() {
		
		if (clArgs == null || clArgs.length == 0) {
			Log.redirectOutputToLogFile(TAG);
		}

		initComponents();	
		if (hideAdvancedControls) {
			_hideAdvancedControls();
		}
		
		setTitle("SPOT Debug Console");

		uploadProgressBar.setVisible(false); 

		// The checkbox also carries an empty listener added in initComponents. The real handling
		// runs through actionPerformed.
		unlimitedTrackingCheckbox.addActionListener(this);

		trackingIntervalButtonGroup.add(trackingIntervalRadioFive);
		trackingIntervalButtonGroup.add(trackingIntervalRadioTen);
		trackingIntervalButtonGroup.add(trackingIntervalRadioThirty);
		trackingIntervalButtonGroup.add(trackingIntervalRadioSixty);		
		trackingIntervalButtonGroup.add(trackingIntervalRadioTwoAndHalf);
		

		autoPowerOnButtonGroup.add(jRadioButtonEnableAutoPowerOn);
		autoPowerOnButtonGroup.add(jRadioButtonDisabledAutoPowerOn);

		// Starts selected, so the CRC label follows the hex input as it is typed.
		appendCRCCheckBox.setSelected(true);
		appendCRCCheckBox.addActionListener(this);
		submitSettingsButton.addActionListener(this);
		
		selectFileButton.addActionListener(this);
		updateFirmwareButton.addActionListener(this);
		sendHexButton.addActionListener(this);
		selectBundleOutput.addActionListener(this);
		runBundlerButton.addActionListener(this);
		
		// Filters typed characters and sends the input on Enter; see keyTyped and keyReleased.
		hexInputTextPane.addKeyListener(this);
		
		// With NEVER_UPDATE the caret ignores document changes, so rewriting the output with
		// setText does not scroll the view to follow the caret.
		DefaultCaret caret = (DefaultCaret)hexOutputTextArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

		// Replaces the chooser created in initComponents with one that accepts files only.
		jFileChooser1 = new JFileChooser();
		jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		bundleFileChooser = new JFileChooser();
		bundleFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		bundleProgressBar.setVisible(false);

		// The window listener's windowClosing runs before the exit, so the device is closed first.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {
			}

			@Override
			public void windowClosed(WindowEvent arg0) {
			}

			@Override
			public void windowClosing(WindowEvent arg0) {
				if(_device != null){
					_device.close();
				}
				_device = null;
				Log.createLog(TAG, "windowClosing");
			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {
			}

			@Override
			public void windowIconified(WindowEvent arg0) {
			}

			@Override
			public void windowOpened(WindowEvent arg0) {
			}
		});		
		
		// Starts with every control disabled until the runner reports a device.
		_setUiForDeviceNotConnected();
		startConnectionThread();
	}
	
	/**
	 * The new height is the frame height minus the panel height, both read after pack. For
	 * example, a 900-pixel frame with a 400-pixel panel becomes 500 pixels tall. Minimum, maximum,
	 * preferred and actual size are all set to the same value.
	 */
	private void _hideAdvancedControls() {
		Dimension panelSize = advancedPanel.getSize();
		Dimension size = this.getSize();
		
		int newHeight = size.height - panelSize.height;
		this.remove(advancedPanel);
		
		Dimension newSize = new Dimension(size.width, newHeight);
		this.setMinimumSize(newSize);
		this.setMaximumSize(newSize);
		this.setPreferredSize(newSize);
		this.setSize(newSize);
	}
	
	/**
	 * The runner's constructor can throw IOException. That is reported as the native driver load
	 * failure, which ends the process.
	 */
	private void startConnectionThread() {
		try {
			Thread thread = new Thread(new SPOTDeviceConnectionRunner(this));
			thread.start();
		} catch (IOException e) {
			_alertUserOfBinaryError();
			Log.logException(e);
		}
	}
	
	/**
	 * Clears the checkboxes, the hex input and the CRC label. It resets the auto power on choice
	 * to Disable, hides the upload bar and disables every control, including the trace-only ones.
	 */
	private void _setUiForDeviceNotConnected(){
		deviceStatusLabel.setText("NOT CONNECTED");
		unlimitedTrackingCheckbox.setSelected(false);
		suspendTrackCheckBox.setSelected(false);
		dockmodeCheckBox.setSelected(false);
		newMovementCheckBox.setSelected(false);
		hexInputTextPane.setText("");
		appendedCRC.setText("");
		uploadProgressBar.setValue(0);
		uploadProgressBar.setVisible(false);
		jRadioButtonDisabledAutoPowerOn.setSelected(true);
		_enableUiWidgets(false, false);		
	}
	
	/**
	 * enable controls the general widgets. trace is passed on separately and only gates the
	 * trace-only settings widgets.
	 */
	private void _enableUiWidgets(boolean enable, boolean trace){
		_enableTrackSettingWidgets(enable, trace);
		selectFileButton.setEnabled(enable);
		updateFirmwareButton.setEnabled(enable);
		
		hexInputTextPane.setEnabled(enable);
		sendHexButton.setEnabled(enable);
		appendCRCCheckBox.setEnabled(enable);
		
		submitSettingsButton.setEnabled(enable);
		
		selectBundleOutput.setEnabled(enable);
		runBundlerButton.setEnabled(enable);
	}
	
	/**
	 * Shows the ESN in both modes. The firmware version appears only in application mode;
	 * otherwise the label reports BSL mode.
	 */
	private void _setUiEsnForConnectedDevice() {
		String text;
		if(_device.inApplicationMode()){
			text = "ESN: " + _device.getESN() + "    FW: " + textForFirmwareVersion();
		}
		else{
			text = "ESN: " + _device.getESN() + "    Device is in BSL Mode";
		}
		
		deviceStatusLabel.setText(text);
	}
	
	/**
	 * Builds "major.minor" and adds the revision only for builds that are not official releases.
	 * For example, 2, 7 and revision 13 give "2.7" for an official build and "2.7.13" otherwise.
	 */
	private String textForFirmwareVersion(){
		String text = _device.getFirmwareMajorVersion() + "." + _device.getFirmwareMinorVersion();
		if(!_device.firmwareIsOfficialRelease()){
			text += "." + _device.getFirmwareRevisionNumber(); 
		}
		return text;
	}
	
	/**
	 * Turns on all widgets first, then narrows the two buttons that need a chosen file: update
	 * firmware needs a firmware file, and bundle needs an output file.
	 */
	private void _setUiForDeviceConnected(){
		_setUiEsnForConnectedDevice();
		
		boolean trace = _device.isTrace();
		_enableUiWidgets(true, trace);
		updateFirmwareButton.setEnabled(jFileChooser1.getSelectedFile() != null);
		
		_updateUIForCurrentDeviceSettings();

		runBundlerButton.setEnabled(bundleFileChooser.getSelectedFile() != null);
	}
	
	/**
	 * The two flags are independent. A trace device keeps its auto power on radios and status
	 * interval field enabled even when the tracking widgets are disabled.
	 */
	private void _enableTrackSettingWidgets(boolean enable, boolean trace) {
		unlimitedTrackingCheckbox.setEnabled(enable);
		suspendTrackCheckBox.setEnabled(enable);
		dockmodeCheckBox.setEnabled(enable);
		newMovementCheckBox.setEnabled(enable);
		trackingIntervalRadioFive.setEnabled(enable);
		trackingIntervalRadioTen.setEnabled(enable);
		trackingIntervalRadioThirty.setEnabled(enable);
		trackingIntervalRadioSixty.setEnabled(enable);
		trackingIntervalRadioTwoAndHalf.setEnabled(enable);
		newMovementIntervalTextField.setEnabled(enable);		
		
		jRadioButtonEnableAutoPowerOn.setEnabled(trace);
		jRadioButtonDisabledAutoPowerOn.setEnabled(trace);
		statusMessageIntervalTextField.setEnabled(trace);
	}	
	
	/**
	 * Copies the device's settings into the widgets. Outside application mode, the tracking
	 * widgets and the submit button are disabled and nothing is read.
	 */
	private void _updateUIForCurrentDeviceSettings() {		
		if(!_device.inApplicationMode()){
			boolean trace = _device.isTrace();
			_enableTrackSettingWidgets(false, trace);
			submitSettingsButton.setEnabled(false);
			
			return;
		}
		
		
		boolean unlmtTrack = _device.isUnlimitedTrackingEnabled();
		unlimitedTrackingCheckbox.setSelected(unlmtTrack);
		suspendTrackCheckBox.setSelected(_device.isSuspendTrackModeEnabled());
		dockmodeCheckBox.setSelected(_device.isDockModeEnabled());
		newMovementCheckBox.setSelected(_device.isNewMovementModeEnabled());

		newMovementIntervalTextField.setText(_device.getNewMovementInterval() + "");

		// Only trace devices have a status message interval and an auto power on value to read.
		// Other devices show 0 in the interval field.
		if(_device.isTrace()) {
			statusMessageIntervalTextField.setText(_device.getStatusMessageInterval() + "");
			
			try {
				Log.createLog(TAG, "Check auto power on enabled...");
				// Queries the device directly. An IOException is only printed, and the radios keep
				// their earlier choice.
				byte autoOnEnabledValue = _device.queryAutoOnEnabled();
				boolean autoOn = false;
				// A value of 1 means enabled. Any other value leaves autoOn false, so the Disable
				// radio is selected.
				switch(autoOnEnabledValue){
					case 1:{
						autoOn = true;
						break;
					}
					case 0:{
						autoOn = false;
						break;
					}
				}				
				// In a button group only selecting a button changes the choice.
				(autoOn ? jRadioButtonEnableAutoPowerOn : jRadioButtonDisabledAutoPowerOn).setSelected(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			statusMessageIntervalTextField.setText("0");
		}
		
		
		// The tracking widgets follow the unlimited tracking flag. The unlimited checkbox itself
		// always stays enabled, and suspend track is editable only while unlimited tracking is
		// off.
		boolean trace = _device.isTrace();
		_enableTrackSettingWidgets(unlmtTrack, trace);
		unlimitedTrackingCheckbox.setEnabled(true);
		suspendTrackCheckBox.setEnabled(!unlmtTrack);
		
		trackingIntervalRadioFive.setSelected(false);
		trackingIntervalRadioTwoAndHalf.setSelected(false);
		trackingIntervalRadioTen.setSelected(false);
		trackingIntervalRadioThirty.setSelected(false);
		trackingIntervalRadioSixty.setSelected(false);

		// An interval that matches none of the five constants selects nothing here, and the group
		// keeps its current choice.
		JRadioButton selectedButton = null;
		switch (_device.getTrackingInterval()){
		case SPOTDevice.TEN_MINUTE_TRACKING:
			selectedButton = trackingIntervalRadioTen;
			break;
		case SPOTDevice.FIVE_MINUTE_TRACKING:
			selectedButton = trackingIntervalRadioFive;
			break;
		case SPOTDevice.THIRTY_MINUTE_TRACKING:
			selectedButton = trackingIntervalRadioThirty;
			break;
		case SPOTDevice.SIXTY_MINUTE_TRACKING: 
			selectedButton = trackingIntervalRadioSixty;			
			break;
		case SPOTDevice.TWO_AND_A_HALF_MINUTE_TRACKING:
			selectedButton = trackingIntervalRadioTwoAndHalf;			
			break;	
		}
		if (selectedButton != null) {
			selectedButton.setSelected(true);
		}
	}
	
	/**
	 * Drops the device before opening the alert. deviceDidDisconnect dismisses the tracked alert
	 * and would otherwise close this one too.
	 */
	private void _handleDeviceCommunicationError(Exception e) {
		Log.logException(e);
		
		deviceDidDisconnect();
		_alertUserOfError("Device Communications error. Try replugging your device", "Communications Error");
	}
	
	/**
	 * Gathers the form, writes the settings, and then rereads them so the UI shows what the device
	 * holds. The status interval and the auto power on value are each written next, and each is
	 * reread only if its own write returned true.
	 */
	private void _submitSettingsButtonClicked(){
		try{
			boolean trkenabled = unlimitedTrackingCheckbox.isSelected();
			
			boolean suspendEnabled = suspendTrackCheckBox.isSelected();
			// New movement and dock mode are sent as enabled only together with unlimited
			// tracking. With dock mode checked and tracking off, false is sent.
			boolean newMovementEnabled =  newMovementCheckBox.isSelected() && trkenabled;
			boolean dockModeEnabled = dockmodeCheckBox.isSelected() && trkenabled;
			
			String nmmInterval = newMovementIntervalTextField.getText();
			// Both interval fields must hold whole numbers. Integer.parseInt throws
			// NumberFormatException on empty or non-numeric text, which raises the settings error.
			int newMovementInterval = Integer.parseInt(nmmInterval);
			
			String stmsgInterval = statusMessageIntervalTextField.getText();
			int statusMessageInterval = Integer.parseInt(stmsgInterval);

			boolean autoPowerOn = jRadioButtonEnableAutoPowerOn.isSelected();
			
			// Checks the radios in a fixed order. Ten minutes is used when tracking is off or when
			// no other radio is selected.
			int trkInterval;
			if(trkenabled){
				if(trackingIntervalRadioTwoAndHalf.isSelected()){					
					trkInterval = SPOTDevice.TWO_AND_A_HALF_MINUTE_TRACKING;
				}
				else if(trackingIntervalRadioFive.isSelected()){					
					trkInterval = SPOTDevice.FIVE_MINUTE_TRACKING;
				}
				else if(trackingIntervalRadioThirty.isSelected()){					
					trkInterval = SPOTDevice.THIRTY_MINUTE_TRACKING;
				}
				else if(trackingIntervalRadioSixty.isSelected()){
					trkInterval = SPOTDevice.SIXTY_MINUTE_TRACKING;
				}
				else{
					trkInterval = SPOTDevice.TEN_MINUTE_TRACKING;
				}				
			}				
			else {
				trkInterval = SPOTDevice.TEN_MINUTE_TRACKING;
			}
			
			// writeSettings returns false on a rejected write, which leads to the settings error
			// dialog without disconnecting.
			if(_device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval)){
				_device.loadSettings();
				
				if(_device.writeStatusMessageInterval(statusMessageInterval)) {
					_device.loadStatusMessageInterval();
				}
				
				if(_device.setAutoOnEnabled(autoPowerOn)){
					_device.queryAutoOnEnabled();
				}
				
				_updateUIForCurrentDeviceSettings();
				
				_notifyUserOfSuccessfulUpdate("Settings have been updated", "Settings Updated");
			}
			else {
				String message = "There was an error submitting the settings";
				String title = "Settings Error";
				_alertUserOfError(message, title);
			}				
		}
		catch(IOException ex){
			_handleDeviceCommunicationError(ex);
		}
		catch(NumberFormatException ex){
			_alertUserOfError("There was an error submitting the settings", "Settings Error");
		}
	}
	
	/**
	 * Shows the error dialog and then ends the process with status 64.
	 */
	private void _alertUserOfBinaryError(){
		String message = "Could not load native HID Drivers";		
		String title = "System Error";
		_alertUserOfError(message, title);
		System.exit(64);
	}
	
	private void _dismissAlert(){
		if(_previousAlert != null){
			_previousAlert.dismiss();
		}
	}
	
	/**
	 * _previousAlert is null until the first dialog is opened. The reference is kept after the
	 * dialog is dismissed.
	 */
	private void _dismissPreviousAlert(){
		if(_previousAlert != null){
			_previousAlert.dismiss();
		}
	}
	
	/**
	 * At most one dialog is tracked; opening a new one dismisses the previous one. The type is a
	 * JOptionPane message type.
	 */
	private AlertWorker _nonBlockingDialog(String message, String title, int type){
		_dismissPreviousAlert();		
		AlertWorker alert = new AlertWorker(this, message, title, type);
		alert.execute();
		_previousAlert = alert;
		return alert;
	}
	
	private void _alertUserOfError(String message, String title){
		_nonBlockingDialog(message, title, JOptionPane.ERROR_MESSAGE);
	}

	
	private void _notifyUserOfSuccessfulUpdate(String message, String title){
		_nonBlockingDialog(message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Disables everything, including the trace-only widgets, for the length of the upload.
	 * UploadWorker.done re-enables them.
	 */
	private void _updateFirmwareButtonClicked() {
		_enableUiWidgets(false, false);
		uploadProgressBar.setVisible(true);
		UploadWorker worker = new UploadWorker();
		worker.execute();
	}	

	private void unlimitedTrackingCheckboxActionPerformed(ActionEvent evt) {
	}

	private void newMovementIntervalTextFieldActionPerformed(ActionEvent evt) {
	}

	/**
	 * Names longer than 40 characters are shown as their first 37 characters plus "...". A
	 * 45-character name therefore shows as 40 characters, while a 40-character name is shown
	 * whole.
	 */
	private void _chooseFileButtonClicked() {
		int returnVal = jFileChooser1.showOpenDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = jFileChooser1.getSelectedFile();
			
			String fileName = file.getName();
			int charlimit = 37;
			if(fileName.length() > charlimit+3){
				fileName = fileName.substring(0, charlimit) + "...";
			}
			
			selectedFileLabel.setText(fileName);
			
			updateFirmwareButton.setEnabled(true);
		} 
	}

	/**
	 * Puts the newest entry at the top by writing it before the existing text.
	 */
	private void _appendTextToOutput(String text) {
		String currentTxt = hexOutputTextArea.getText();
		hexOutputTextArea.setText(text + "\n" + currentTxt);
	}
	
	private void _sendHexButtonClicked() {
		_sendRawHexToDevice();
	}
	
	/**
	 * Needs a connected device, since it reads isTrace. Turning unlimited tracking on unchecks and
	 * disables suspend track. Turning it off unchecks suspend track but leaves it enabled.
	 */
	private void _unlimitedTrackingToggled(){
		boolean enable = unlimitedTrackingCheckbox.isSelected();
		boolean trace = _device.isTrace();
		_enableTrackSettingWidgets(enable, trace);
		unlimitedTrackingCheckbox.setEnabled(true);
		submitSettingsButton.setEnabled(true);
		suspendTrackCheckBox.setEnabled(!enable);
		suspendTrackCheckBox.setSelected(false);
	}
	
	/**
	 * Matches the event source by identity against the widgets the constructor registered this
	 * frame on.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == submitSettingsButton){
			_submitSettingsButtonClicked();
		}
		else if (source == updateFirmwareButton){
			_updateFirmwareButtonClicked();
		}
		else if(source == selectFileButton){
			_chooseFileButtonClicked();
		}
		else if(source == sendHexButton){
			_sendHexButtonClicked();
		}
		else if(source == unlimitedTrackingCheckbox){
			_unlimitedTrackingToggled();
			unlimitedTrackingCheckbox.requestFocus();
		}
		else if(source == appendCRCCheckBox){
			// The CRC label is filled only while the checkbox is selected, and is cleared as soon
			// as it is unchecked.
			if (appendCRCCheckBox.isSelected()) {
				_updateCrcLabel();
			}
			else{
				appendedCRC.setText("");
			}
		}
		else if (source == selectBundleOutput) {
			_selectBundleLocation();
		}
		else if (source == runBundlerButton) {
			_runBundler();
		}
	}
	
	/**
	 * Uses a save dialog, so the file may not exist yet. The bundle button is enabled once a file
	 * is chosen.
	 */
	private void _selectBundleLocation(){
		int retVal = bundleFileChooser.showSaveDialog(this);
	    if (retVal == JFileChooser.APPROVE_OPTION)
        {
            File file = bundleFileChooser.getSelectedFile();
            bundleOutputLabel.setText(file.getName());		            
            runBundlerButton.setEnabled(true);
        }

	}
	
	/**
	 * The bar's maximum is 0xfc00, and its value is the address of the latest record. A record at
	 * 0x7e00 therefore shows exactly half.
	 */
	private void _runBundler(){
		_enableUiWidgets(false, false);
		bundleProgressBar.setVisible(true);
		bundleProgressBar.setMaximum(0xfc00);
		
		// Bundling runs on a plain thread. After createUberBundle returns or throws, the thread
		// hides the bar and refreshes the UI through deviceDidConnect.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run(){
				BufferedWriter bundleOut = null;
				try {
			        File file = bundleFileChooser.getSelectedFile();
					// FileWriter creates the chosen file, or empties it if it already exists,
					// before any record arrives.
					final FileWriter writer = new FileWriter(file);
					final BufferedWriter out = new BufferedWriter(writer);
					bundleOut = out;
					out.write("");
					
					_device.createUberBundle(new SPOTDevice.BundleListener() {
						@Override
						public void deviceFinishedBundle() {
							// Closing the BufferedWriter writes any buffered records to the file
							// before the device is left to reinitialize.
							try {
								out.close();
								writer.close();

								_device.waitForInitialization();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void deviceFailedToCompleteBundle() {
							Log.createLog("DEVICE", "FAILED TO COMPLETE BUNDLE");
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							_alertUserOfError("The device could not finish budling its firmware.", "BUNDLE FAILED");
							
							_device.waitForInitialization();
						}

						@Override
						public void deviceReceivedLine(String line) {
							// the record's address field tells how far the bundle has got
							String memAddr = line.substring(3, 7);
							// Bytes are signed, so each one is masked to 0–255 before it is
							// combined. For the text "7E00", the bytes 0x7E and 0x00 give (126 <<
							// 8) | 0 = 32256. Without the mask, a byte such as 0xFC would read as
							// -4 and make the count negative.
							byte[] addr = Util.stringToHex(memAddr);
							int high = (addr[0] & 0xff);
							int low = (addr[1] & 0xff);
							final int count = (high << 8) | low;
							
							bundleProgressBar.setValue(count);
							
							try {
								// Each record is written exactly as received. A failed write is
								// printed, and bundling goes on.
								out.write(line);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				} 
				catch (IOException e) {
					e.printStackTrace();
					// A bundle that throws part way still has its file closed, with what it wrote.
					if (bundleOut != null) {
						try { bundleOut.close(); } catch (IOException closeFailed) { closeFailed.printStackTrace(); }
					}
				}

				// Runs on both the success path and the failure path, returning the UI to its
				// connected state.
				bundleProgressBar.setVisible(false);
				deviceDidConnect(_device);
			}
		});
		thread.start();
	}
	
	/**
	 * Upper-cases the whole pane after each key release, so the input always shows capital hex
	 * digits.
	 */
	private void _captitalizeHexInput(){
		String text = hexInputTextPane.getText();
		hexInputTextPane.setText(text.toUpperCase());
	}
	
	/**
	 * The input and the CRC label are cleared before sending, so the text is gone even if the
	 * transfer fails. Blank or whitespace-only input sends nothing.
	 */
	private void _sendRawHexToDevice(){
		String inputHex = hexInputTextPane.getText().trim();
		hexInputTextPane.setText("");
		appendedCRC.setText("");
		if(inputHex.length() == 0){
			return;
		}
		
		byte[] data = Util.stringToHex(inputHex);
		if (appendCRCCheckBox.isSelected()) {
			// Copies the data into an array two bytes longer, leaving two zero bytes at the end,
			// and hands the whole array to Util.appendCRC. For example, 5 data bytes become a
			// 7-byte array.
			byte[] withcrc = new byte[data.length + 2];
			System.arraycopy(data, 0, withcrc, 0, data.length);
			Util.appendCRC(withcrc);
			data = withcrc;
		}
		
		try {
			// A null reply is shown as "Did not receive response." instead of as bytes.
			byte[] receivedData = _device.transferRawData(data);
			
			String receivedBytes;
			if(receivedData != null){
				receivedBytes = Util.byteString(receivedData);
			}
			else{
				receivedBytes = "Did not receive response.";
			}
			
			String newText = "TX: " + Util.byteString(data) + "\n" +
							 "RX: " + receivedBytes + "\n";	
			Log.createLog(TAG,"\n" + newText);
			_appendTextToOutput(newText);
			
			
			
		} catch (Exception e) {
			String newText = "TX: " + Util.byteString(data, "") + "\n" + e.getLocalizedMessage() + "\n";
			_appendTextToOutput(newText);
			Log.logException(e);
		}
	}

	/**
	 * Previews the CRC over the trimmed input's data bytes only. Empty input clears the label.
	 */
	private void _updateCrcLabel(){
		String inputHex = hexInputTextPane.getText().trim();
		
		if (inputHex.length() == 0) {
			appendedCRC.setText("");
			return;
		}
		
		byte[] data = Util.stringToHex(inputHex);
		byte[] crc = Util.createCRC(data, data.length);
		appendedCRC.setText(Util.byteString(crc));
	}
	
	/**
	 * Enter is consumed, so no newline reaches the pane, and it sends the input. Any other
	 * character that is not a valid hex value is consumed, so it never appears.
	 */
	@Override
	public void keyTyped(KeyEvent e) {		
		char keycode = e.getKeyChar();
		if(keycode == '\n'){
			e.consume();
			_sendRawHexToDevice();
		}
		else if(!Util.isCharValidHexValue(keycode)){
			e.consume();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	/**
	 * Runs on every key release, including navigation keys. It upper-cases the input and
	 * recomputes the CRC preview while CRC is selected.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		_captitalizeHexInput();
		
		if (appendCRCCheckBox.isSelected()) {
			_updateCrcLabel();
		}
	}

	/**
	 * Called before initialization is complete. deviceDidConnect replaces this text with the ESN
	 * line.
	 */
	@Override
	public void deviceFound(){
		deviceStatusLabel.setText("Device found. Initializing...");
	}
	
	/**
	 * Also called from inside this class after an upload or a bundle finishes, to reread the
	 * device and refresh every widget.
	 */
	@Override
	public void deviceDidConnect(SPOTDevice device) {
		this._device = device;
		_setUiForDeviceConnected();
	}

	/**
	 * Closes and drops the device, resets the widgets to their disconnected state, and closes any
	 * open dialog.
	 */
	@Override
	public void deviceDidDisconnect() {
		if(_device != null){
			_device.close();
		}
		_device = null;
		
		_setUiForDeviceNotConnected();
		_dismissPreviousAlert();
	}

	@Override
	public void deviceWouldNotRespond() {
		String message = "There was an error communicating with the device. Please ensure you have write permissions and reconnect.";
		String title = "Communications Error";
		// Disconnect first: it dismisses the previous alert, so it would close this one too.
		deviceDidDisconnect();
		_nonBlockingDialog(message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Builds every widget and places the main controls at fixed pixel positions with
	 * AbsoluteLayout. The hex tools and the bundler sit in advancedPanel, which uses GroupLayout.
	 * pack at the end sets the frame size, which _hideAdvancedControls later reads.
	 */
	private void initComponents() {
		jLabel6 = new JLabel();
		jCheckBox1 = new JCheckBox();
		// The constructor replaces this chooser after initComponents returns.
		jFileChooser1 = new JFileChooser();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel7 = new JLabel();
		deviceStatusLabel = new JLabel();
		unlimitedTrackingCheckbox = new JCheckBox();
		suspendTrackCheckBox = new JCheckBox();
		dockmodeCheckBox = new JCheckBox();
		newMovementCheckBox = new JCheckBox();
		trackingIntervalRadioFive = new JRadioButton();
		trackingIntervalRadioTen = new JRadioButton();
		trackingIntervalRadioThirty = new JRadioButton();
		trackingIntervalRadioSixty = new JRadioButton();
		jLabel10 = new JLabel();
		updateFirmwareButton = new JButton();
		selectFileButton = new JButton();
		selectedFileLabel = new JLabel();
		jLabel8 = new JLabel();
		uploadProgressBar = new JProgressBar();
		newMovementIntervalTextField = new JTextField();
		jSeparator3 = new JSeparator();
		trackingIntervalRadioTwoAndHalf = new JRadioButton();
		advancedPanel = new JPanel();
		jSeparator2 = new JSeparator();
		appendCRCCheckBox = new JCheckBox();
		jLabel9 = new JLabel();
		appendedCRC = new JLabel();
		sendHexButton = new JButton();
		jScrollPane1 = new JScrollPane();
		hexInputTextPane = new JTextPane();
		jScrollPane2 = new JScrollPane();
		hexOutputTextArea = new JTextArea();
		bundleOutputLabel = new JLabel();
		selectBundleOutput = new JButton();
		runBundlerButton = new JButton();
		jLabel12 = new JLabel();
		jSeparator4 = new JSeparator();
		bundleProgressBar = new JProgressBar();
		jLabel3 = new JLabel();
		jLabel13 = new JLabel();
		submitSettingsButton = new JButton();
		statusMessageIntervalTextField = new JTextField();
		jRadioButtonEnableAutoPowerOn = new JRadioButton();
		jRadioButtonDisabledAutoPowerOn = new JRadioButton();
		jSeparator1 = new JSeparator();
		jLabel11 = new JLabel();

		jLabel6.setText("Dock Mode:"); // NOI18N

		jCheckBox1.setText("jCheckBox1"); // NOI18N

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		// The frame is not resizable and is at least 580 by 700 pixels.
		setMinimumSize(new Dimension(580, 700));
		setResizable(false);
		getContentPane().setLayout(new AbsoluteLayout());

		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("Device Status:"); // NOI18N
		getContentPane().add(jLabel1, new AbsoluteConstraints(30, 70, 120, -1));

		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText("Unlimited Tracking:"); // NOI18N
		getContentPane().add(jLabel2, new AbsoluteConstraints(30, 100, 120, -1));

		jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel4.setText("Suspend Track:"); // NOI18N
		getContentPane().add(jLabel4, new AbsoluteConstraints(30, 130, 120, 14));

		jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel5.setText("Dock Mode:"); // NOI18N
		getContentPane().add(jLabel5, new AbsoluteConstraints(30, 160, 120, 14));

		jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel7.setText("New Movement:"); // NOI18N
		getContentPane().add(jLabel7, new AbsoluteConstraints(30, 190, 120, 14));

		deviceStatusLabel.setText("NOT CONNECTED"); // NOI18N
		getContentPane().add(deviceStatusLabel, new AbsoluteConstraints(164, 70, -1, -1));

		// This listener calls a method with an empty body. The checkbox's real handling comes from
		// actionPerformed, registered in the constructor.
		unlimitedTrackingCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				unlimitedTrackingCheckboxActionPerformed(evt);
			}
		});
		getContentPane().add(unlimitedTrackingCheckbox, new AbsoluteConstraints(160, 100, -1, -1));
		getContentPane().add(suspendTrackCheckBox, new AbsoluteConstraints(160, 130, -1, -1));
		getContentPane().add(dockmodeCheckBox, new AbsoluteConstraints(160, 160, -1, -1));
		getContentPane().add(newMovementCheckBox, new AbsoluteConstraints(160, 190, -1, -1));

		trackingIntervalRadioFive.setText("5"); // NOI18N
		getContentPane().add(trackingIntervalRadioFive, new AbsoluteConstraints(280, 100, -1, -1));

		trackingIntervalRadioTen.setText("10"); // NOI18N
		trackingIntervalRadioTen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				trackingIntervalRadioTenActionPerformed(evt);
			}
		});
		getContentPane().add(trackingIntervalRadioTen, new AbsoluteConstraints(330, 100, -1, -1));

		trackingIntervalRadioThirty.setText("30"); // NOI18N
		getContentPane().add(trackingIntervalRadioThirty, new AbsoluteConstraints(380, 100, -1, -1));

		trackingIntervalRadioSixty.setText("60"); // NOI18N
		getContentPane().add(trackingIntervalRadioSixty, new AbsoluteConstraints(430, 100, -1, -1));

		jLabel10.setFont(new Font("Tahoma", Font.BOLD, 14));
		jLabel10.setText("Update Firmware"); // NOI18N
		getContentPane().add(jLabel10, new AbsoluteConstraints(25, 322, -1, -1));

		updateFirmwareButton.setText("Update Firmware"); // NOI18N
		getContentPane().add(updateFirmwareButton, new AbsoluteConstraints(372, 351, 162, 34));

		selectFileButton.setText("Choose a file"); // NOI18N
		selectFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectFileButtonActionPerformed(evt);
			}
		});
		getContentPane().add(selectFileButton, new AbsoluteConstraints(25, 352, -1, 33));

		selectedFileLabel.setText("No File Selected"); // NOI18N
		getContentPane().add(selectedFileLabel, new AbsoluteConstraints(144, 360, 222, -1));

		jLabel8.setFont(new Font("Tahoma", Font.BOLD, 14));
		jLabel8.setText("Device Settings"); // NOI18N
		getContentPane().add(jLabel8, new AbsoluteConstraints(29, 23, -1, -1));
		getContentPane().add(uploadProgressBar, new AbsoluteConstraints(25, 391, 509, -1));
		
		newMovementIntervalTextField.setColumns(3); // NOI18N
		newMovementIntervalTextField.setHorizontalAlignment(SwingConstants.CENTER);
		newMovementIntervalTextField.setText("0"); // NOI18N
		newMovementIntervalTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newMovementIntervalTextFieldActionPerformed(evt);
			}
		});
		getContentPane().add(newMovementIntervalTextField, new AbsoluteConstraints(200, 186, -1, -1));
		getContentPane().add(jSeparator3, new AbsoluteConstraints(6, 302, 550, -1));

		trackingIntervalRadioTwoAndHalf.setText("Extreme"); // NOI18N
		getContentPane().add(trackingIntervalRadioTwoAndHalf, new AbsoluteConstraints(200, 100, -1, -1));

		appendCRCCheckBox.setText("Append CRC"); // NOI18N


		jLabel9.setFont(new Font("Tahoma", Font.BOLD, 14));
		jLabel9.setText("HEX Dumper"); // NOI18N

		sendHexButton.setText("Send"); // NOI18N


		jScrollPane1.setViewportView(hexInputTextPane);

		hexOutputTextArea.setEditable(false);
		hexOutputTextArea.setColumns(20);
		hexOutputTextArea.setRows(5);
		jScrollPane2.setViewportView(hexOutputTextArea);

		bundleOutputLabel.setText("No File Selected"); // NOI18N

		selectBundleOutput.setText("Choose a file"); // NOI18N
		selectBundleOutput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectBundleOutputActionPerformed(evt);
			}
		});

		runBundlerButton.setText("Bundle Firmware"); // NOI18N

		jLabel12.setFont(new Font("Tahoma", Font.BOLD, 14));
		jLabel12.setText("Bundler"); // NOI18N

		// Lays out the bundler row and progress bar above the hex dumper's input, Send button and
		// output area.
		GroupLayout advancedPanelLayout = new GroupLayout(advancedPanel);
		advancedPanel.setLayout(advancedPanelLayout);
		advancedPanelLayout.setHorizontalGroup(
				advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(advancedPanelLayout.createSequentialGroup()
						.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(advancedPanelLayout.createSequentialGroup()
										.addGap(22, 22, 22)
										.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(advancedPanelLayout.createSequentialGroup()
														.addComponent(jScrollPane1)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(sendHexButton))
														.addGroup(advancedPanelLayout.createSequentialGroup()
																.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																		.addGroup(advancedPanelLayout.createSequentialGroup()
																				.addComponent(jLabel9)
																				.addGap(18, 18, 18)
																				.addComponent(appendCRCCheckBox)
																				.addGap(18, 18, 18)
																				.addComponent(appendedCRC, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
																				.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 529, GroupLayout.PREFERRED_SIZE))
																				.addGap(0, 0, Short.MAX_VALUE))))
																				.addGroup(advancedPanelLayout.createSequentialGroup()
																						.addContainerGap()
																						.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																								.addComponent(jSeparator2)
																								.addGroup(advancedPanelLayout.createSequentialGroup()
																										.addGap(19, 19, 19)
																										.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																												.addComponent(jLabel12)
																												.addGroup(advancedPanelLayout.createSequentialGroup()
																														.addComponent(selectBundleOutput)
																														.addGap(18, 18, 18)
																														.addComponent(bundleOutputLabel, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE)
																														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																														.addComponent(runBundlerButton, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
																														.addComponent(bundleProgressBar, GroupLayout.PREFERRED_SIZE, 514, GroupLayout.PREFERRED_SIZE))
																														.addGap(0, 0, Short.MAX_VALUE))
																														.addComponent(jSeparator4))
																														.addContainerGap())))
		);
		advancedPanelLayout.setVerticalGroup(
				advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, advancedPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel12)
						.addGap(18, 18, 18)
						.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(runBundlerButton, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
								.addComponent(selectBundleOutput, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
								.addComponent(bundleOutputLabel))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(bundleProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(43, 43, 43)
								.addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(advancedPanelLayout.createSequentialGroup()
												.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel9)
														.addComponent(appendCRCCheckBox))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(sendHexButton, GroupLayout.Alignment.TRAILING)
																.addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE))
																.addComponent(appendedCRC, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
																.addContainerGap())
		);

		// The panel is placed below the firmware section. _hideAdvancedControls subtracts its
		// height when the panel is removed.
		getContentPane().add(advancedPanel, new AbsoluteConstraints(6, 428, -1, -1));

		// The logo is loaded from the classpath, so the image has to be packaged beside this
		// class.
		jLabel3.setIcon(new ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/spot_logo.png"))); // NOI18N
		jLabel3.setToolTipText("");
		getContentPane().add(jLabel3, new AbsoluteConstraints(416, 10, 140, 90));

		jLabel13.setText("Status Message:"); // NOI18N
		getContentPane().add(jLabel13, new AbsoluteConstraints(36, 272, -1, -1));

		submitSettingsButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		submitSettingsButton.setText("Submit Settings"); // NOI18N
		getContentPane().add(submitSettingsButton, new AbsoluteConstraints(290, 140, 243, 71));

		statusMessageIntervalTextField.setHorizontalAlignment(SwingConstants.CENTER);
		statusMessageIntervalTextField.setSelectionEnd(1);
		statusMessageIntervalTextField.setSelectionStart(1);
		getContentPane().add(statusMessageIntervalTextField, new AbsoluteConstraints(140, 266, 81, -1));

		jRadioButtonEnableAutoPowerOn.setText("Enable Auto Power On"); // NOI18N
		getContentPane().add(jRadioButtonEnableAutoPowerOn, new AbsoluteConstraints(380, 260, -1, -1));

		jRadioButtonDisabledAutoPowerOn.setText("Disable Auto Power On"); // NOI18N
		getContentPane().add(jRadioButtonDisabledAutoPowerOn, new AbsoluteConstraints(380, 280, -1, -1));
		getContentPane().add(jSeparator1, new AbsoluteConstraints(6, 240, 550, -1));

		jLabel11.setFont(new Font("sansserif", Font.PLAIN, 10));
		// Marks the status message field as trace-only, matching the trace flag that gates it in
		// _enableTrackSettingWidgets.
		jLabel11.setText("TRACE ONLY - 24 = 24 hours");
		jLabel11.setToolTipText("");
		getContentPane().add(jLabel11, new AbsoluteConstraints(30, 244, -1, -1));

		pack();
	}

	private void trackingIntervalRadioTenActionPerformed(ActionEvent evt) {
	}

	private void selectFileButtonActionPerformed(ActionEvent evt) {
	}

	private void selectBundleOutputActionPerformed(ActionEvent evt) {
	}


	/**
	 * Stores the arguments for the constructor and switches to Nimbus if it is installed;
	 * otherwise the default look and feel stays. A look-and-feel failure is only logged. The
	 * window is created on the event thread.
	 */
	public static void main(String[] args) {
		clArgs = args;
		try {
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(DebugConsole.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(DebugConsole.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(DebugConsole.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(DebugConsole.class.getName()).log(Level.SEVERE, null, ex);
		}

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new DebugConsole().setVisible(true);
			}
		});
	}

	private JPanel advancedPanel;
	private JCheckBox appendCRCCheckBox;
	private JLabel appendedCRC;
	private JLabel bundleOutputLabel;
	private JProgressBar bundleProgressBar;
	private JLabel deviceStatusLabel;
	private JCheckBox dockmodeCheckBox;
	private JTextPane hexInputTextPane;
	private JTextArea hexOutputTextArea;
	private JCheckBox jCheckBox1;
	/**
	 * The firmware file chooser. UploadWorker reads its selection, and _setUiForDeviceConnected
	 * uses it to decide whether the update button is enabled.
	 */
	private JFileChooser jFileChooser1;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JRadioButton jRadioButtonDisabledAutoPowerOn;
	private JRadioButton jRadioButtonEnableAutoPowerOn;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JCheckBox newMovementCheckBox;
	private JTextField newMovementIntervalTextField;
	private JButton runBundlerButton;
	private JButton selectBundleOutput;
	private JButton selectFileButton;
	private JLabel selectedFileLabel;
	private JButton sendHexButton;
	private JTextField statusMessageIntervalTextField;
	private JButton submitSettingsButton;
	private JCheckBox suspendTrackCheckBox;
	private JRadioButton trackingIntervalRadioFive;
	private JRadioButton trackingIntervalRadioSixty;
	private JRadioButton trackingIntervalRadioTen;
	private JRadioButton trackingIntervalRadioThirty;
	private JRadioButton trackingIntervalRadioTwoAndHalf;
	private JCheckBox unlimitedTrackingCheckbox;
	private JButton updateFirmwareButton;
	private JProgressBar uploadProgressBar;
}
