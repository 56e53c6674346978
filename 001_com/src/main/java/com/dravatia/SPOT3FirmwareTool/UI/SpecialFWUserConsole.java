/*
 * A Swing window that finds a SPOT unit through a background connection runner, shows its ESN,
 * firmware, sensitivity and auto power on state, and writes new sensitivity and auto power on
 * settings to it. It can also upload one fixed hex file through the bootloader on a SwingWorker.
 * The field device is the shared state: deviceDidConnect sets it and loads the unit's data, and
 * deviceDidDisconnect closes it, nulls it and resets the widgets. Every button handler and the
 * worker's done() depend on that field. The constructor builds and disables the widgets before it
 * starts the connection thread, so callbacks always find a finished, not-connected UI.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import com.dravatia.Log;
import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.SPOT3FirmwareTool.SPOTDeviceConnectionRunner;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareProgressListener;
import com.dravatia.SPOT3FirmwareTool.UploadFirmwareResult;
import com.dravatia.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Handles its own two buttons through actionPerformed and passes itself to the connection runner
 * as the listener for device events.
 */
public class SpecialFWUserConsole extends javax.swing.JFrame implements ActionListener, SPOTDeviceConnectionRunner.SPOT3ConnectionRunnerListener {

    /**
     * Set by main before the window is built, because the constructor reads it to decide whether
     * output goes to a log file.
     */
    static String[] clArgs;
    /**
     * Null whenever no unit is attached; handlers and done() test it because a communication error
     * can drop it at any point.
     */
    private SPOTDevice device;

    /**
     * Uploads the fixed file in firmwareSpecial through uploadBootloader, off the event thread.
     * The result is always null; progress reaches the bar only through publish/process. An upload
     * that does not complete throws, and done() reports it.
     */
    private class UploadWorker extends SwingWorker<List<Integer>, Integer> {
        /**
         * Runs on the worker thread and blocks until uploadBootloader returns. Any result other
         * than success becomes an exception, so done() sees one failure path for every outcome.
         */
        @Override
        protected List<Integer> doInBackground() throws Exception {
        	// The file is read when the upload starts, not when the window is built, so its
        	// contents are taken as they are on disk at that moment.
        	File firmwareFile = firmwareSpecial;
            String fileContent = Util.readFileAsString(firmwareFile);

            UploadFirmwareResult result = device.uploadBootloader(fileContent, new UploadFirmwareProgressListener() {
                @Override
                public void fileDidValidate(int count) {
                }

                @Override
                public void deviceEnteredBootloader() {
                    System.out.println("DEVICE ENTERED LOADER");
                }

                @Override
                public void firmwareDidUpdateprogress(int i, final int total) {
                    // Swing widgets are changed on the event thread, so the new maximum is queued
                    // there. The value itself travels through publish.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            uploadProgressBar.setMaximum(total);
                        }
                    });
                    // setProgress accepts only 0 to 100, so i must stay within 0..total, and total
                    // must be above zero for the division. For example, i=50 and total=200 gives
                    // 25.
                    setProgress(i * 100 / total);
                    publish(i);
                }

                @Override
                public void deviceEnteredApplication() {

                    System.out.println("");

                }
            });
            if (result != UploadFirmwareResult.UPLOAD_COMPLETED_SUCCESSFULLY) {
                throw new IOException(result.toString());
            }
            return null;
        }

        @Override
        protected void process(List<Integer> chunks) {
            // publish calls can be merged into one batch, so only the newest count matters. The
            // bar's maximum is the raw total, which means the raw count is shown, not a
            // percentage.
            uploadProgressBar.setValue(chunks.get(chunks.size() - 1));
            System.out.println("-----------------");
        }

        @Override
        protected void done() {
            // A unit that went away during the upload already shows as not connected.
            if (device != null) {
                // The widgets are re-enabled first, then deviceDidConnect reloads ESN, firmware
                // and settings from the unit. The version check in
                // updateUIForCurrentDeviceSettings can then disable the firmware button again if
                // the new firmware is 1.8 or later.
                enableUiWidgets(true);
                deviceDidConnect(device);
            }
            // The bar is hidden and reset whether the upload succeeded or failed.
            uploadProgressBar.setVisible(false);
            uploadProgressBar.setValue(0);
            // get() rethrows whatever doInBackground threw, wrapped in an ExecutionException. Its
            // cause carries the IOException whose message is the name of the failing result.
            try {
                get();
            } catch (Exception e) {
                Log.logException(e);
                alertUserOfError("The following error occured during the firmware update: " + e.getCause().getMessage(), "Firmware Update Error");
            }
        }
    }
    /**
     * Appended to the window title in the constructor.
     */
    private int version = 20180522;

    private static final long serialVersionUID = -8309807557058588093L;
    /**
     * Groups make the four sensitivity radios mutually exclusive, and the two auto power on radios
     * likewise.
     */
    private ButtonGroup sensitivityButtonGroup = new ButtonGroup();
    private ButtonGroup autoPowerOnButtonGroup = new ButtonGroup();
    private JFileChooser firmwareFileChooser;
    String directory = System.getProperty("user.dir");
    /**
     * Resolved once against the working directory at construction, so the tool must be started
     * from the folder that holds the hex subfolder.
     */
    File firmwareSpecial = new File(directory + "/hxfl/SpotTrace_V1_8.hex");

    public SpecialFWUserConsole() {
        // With no command-line arguments, output goes to a log file and PROTOCOL-tagged entries
        // are suppressed. With any argument, output stays on the console.
        if (clArgs == null || clArgs.length == 0) {
            Log.redirectOutputToLogFile("SPOT_Trace_Sensitivity_Tool");
            Log.disableLoggingOfTag("PROTOCOL");
        }

        // The widgets must exist before the lines below group them, relabel them and attach
        // listeners.
        initComponents();
        this.setTitle("SPOT Trace Sensitivity Console " + version);

        uploadProgressBar.setVisible(false);
        sensitivityButtonGroup.add(this.sensitivityDefaultRadio);
        sensitivityButtonGroup.add(this.sensitivityLessSensRadio);
        sensitivityButtonGroup.add(this.sensitivityMoreSensRadio);
        sensitivityButtonGroup.add(this.sensitivityMoreSensAltRadio);
        // These labels replace the ones set in initComponents, because the constructor runs after
        // it.
        sensitivityLessSensRadio.setText("Make Less Sensitive / Raise Threshold");
        sensitivityMoreSensRadio.setText("Make More Sensitive / Lower Threshold");
        sensitivityMoreSensAltRadio.setText("Make Even More Sensitive / Lower Threshold");
        sensitivityDefaultRadio.setText("Set to Default");
        
        autoPowerOnButtonGroup.add(this.jRadioButtonONEnabled);
        autoPowerOnButtonGroup.add(this.jRadioButtonONDisabled);

        // Both buttons share actionPerformed, which tells them apart by event source.
        submitSettingsButton.addActionListener(this);
        updateFirmwareButton.addActionListener(this);

        firmwareFileChooser = new JFileChooser();
        firmwareFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        setLocationRelativeTo(null);
        // The UI is put in its disabled state before the connection thread starts, so a callback
        // arriving early finds consistent widgets.
        setUiForDeviceNotConnected();
        startConnectionThread();
    }

    /**
     * Runs the connection runner on its own thread so device polling never blocks the event
     * thread.
     */
    private void startConnectionThread() {
        try {
            Thread thread = new Thread(new SPOTDeviceConnectionRunner(this));
            thread.start();
        } catch (IOException e) {
            // If the runner cannot be constructed, alertUserOfBinaryError shows a modal dialog and
            // then ends the process.
            alertUserOfBinaryError();
            Log.logException(e);
        }
    }

    /**
     * Resets labels, sensitivity selection and the progress bar, and disables the sensitivity and
     * firmware controls. The auto power on radios are left as they are.
     */
    private void setUiForDeviceNotConnected() {
        deviceStatusLabel.setText("NOT CONNECTED");
        this.sensitivityDefaultRadio.setSelected(false);
        this.sensitivityLessSensRadio.setSelected(false);
        this.sensitivityMoreSensRadio.setSelected(false);
        this.sensitivityMoreSensAltRadio.setSelected(false);
        uploadProgressBar.setValue(0);
        uploadProgressBar.setVisible(false);
        enableUiWidgets(false);
    }

    /**
     * The ESN label is refreshed for every unit. Only a Trace unit gets its controls enabled; any
     * other unit keeps the disabled state and triggers a dialog, but stays stored in device.
     */
    private void setUiForConnectedDevice() {
        updateDeviceEsnLabel();
        if (device.isTrace()) {
            enableUiWidgets(true);
            updateUIForCurrentDeviceSettings();
        } else {
            String message = "This tool is for SPOT Trace ONLY.\nOther devices are not supported.";
            String title = "Device Not Supported";
            alertUserOfError(message, title);
        }
    }

    private void enableUiWidgets(boolean enable) {
        enableSensitivitySettingWidgets(enable);
        updateFirmwareButton.setEnabled(enable);
    }

    private void enableSensitivitySettingWidgets(boolean enable) {
        sensitivityDefaultRadio.setEnabled(enable);
        sensitivityLessSensRadio.setEnabled(enable);
        sensitivityMoreSensRadio.setEnabled(enable);
        sensitivityMoreSensAltRadio.setEnabled(enable);
        submitSettingsButton.setEnabled(enable);
    }

    /**
     * Fills the two status labels. In application mode the first reads, for example, "ESN: 123 -
     * FW: 1.8", plus ".3" for an unofficial build with revision 3. The second shows sensitivity
     * and auto power on text.
     */
    private void updateDeviceEsnLabel() {
        String text = "";
        String text2 = "...";
        
        if (device.inApplicationMode()) {
            String esnText = "ESN: " + device.getESN();
            String fwText = device.getFirmwareMajorVersion() + "." + device.getFirmwareMinorVersion();
            Log.createLog("checking fw", "official "+device.firmwareIsOfficialRelease());
            Log.createLog("checking fw", "rev "+device.getFirmwareRevisionNumber());
            if(device.firmwareIsOfficialRelease() == false) {
            	fwText = fwText + "." + device.getFirmwareRevisionNumber();
            }
            
            // A sensitivity value matching no case leaves sens null, and string concatenation then
            // prints "null" in the label.
            String sens = null;
            switch (device.getSensitivitySetting()) {
                case SPOTDevice.MORE_SENSITIVE_ALT:
                    sens = "Currently Even More Sensitive";
                    break;
                case SPOTDevice.LESS_SENSITIVE:
                    sens = "Currently Less Sensitive";
                    break;
                case SPOTDevice.MORE_SENSITIVE:
                    sens = "Currently More Sensitive";
                    break;
                case SPOTDevice.DEFAULT_SENSITIVITY:
                    sens = "Default / Factory Settings";
                    break;
            }
            
            String autopwron = null;
			// A failed query is only printed here, without dropping the device, so autopwron stays
			// null and the label shows "null".
			try {
				switch(device.queryAutoOnEnabled()) {
					case 0:
						autopwron = "AutoPowerOn - Disabled";
						break;
					case 1:
						autopwron = "AutoPowerOn - Enabled";
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
            
       
            // text2 is built only in application mode; otherwise the second label shows "...".
            text = esnText+" - FW: "+fwText;
            text2 = sens+" | "+autopwron;
        }
        else {
            String esnText = "ESN: " + device.getESN();
            text = esnText+"    Device is in BSL Mode";
            text = "...";
        }
        
        deviceStatusLabel.setText(text);
        deviceStatusLabel1.setText(text2);
    }
    
    /**
     * Reads the loaded settings into the widgets. Outside application mode it only disables the
     * sensitivity controls and returns.
     */
    private void updateUIForCurrentDeviceSettings() {
        if (!device.inApplicationMode()) {
            enableSensitivitySettingWidgets(false);
            submitSettingsButton.setEnabled(false);
            return;
        }
        
        // Major, then minor: 1.8 and 2.0 pass, 1.7 fails. When it passes, sensitivity can be set
        // and the firmware button is disabled. When it fails, only the firmware button stays
        // usable.
        if (device.getFirmwareMajorVersion() > 1 || (device.getFirmwareMajorVersion() == 1 && device.getFirmwareMinorVersion() >= 8)) {
            enableSensitivitySettingWidgets(true);
            updateFirmwareButton.setEnabled(false);
        } else {
            enableSensitivitySettingWidgets(false);
            updateFirmwareButton.setEnabled(true);
            Log.createLog("SPFW", "false");
        }
        
        // All four radios are cleared before exactly one is selected from the device value below.
        sensitivityDefaultRadio.setSelected(false);
        sensitivityLessSensRadio.setSelected(false);
        sensitivityMoreSensRadio.setSelected(false);
        sensitivityMoreSensAltRadio.setSelected(false);

        JRadioButton selectedButton = null;
        // Maps the device's sensitivity constant onto the matching radio. A value matching no case
        // leaves selectedButton null.
        switch (device.getSensitivitySetting()) {
            case SPOTDevice.MORE_SENSITIVE_ALT:
                selectedButton = this.sensitivityMoreSensAltRadio;
                break;
            case SPOTDevice.LESS_SENSITIVE:
                selectedButton = this.sensitivityLessSensRadio;
                break;
            case SPOTDevice.MORE_SENSITIVE:
                selectedButton = this.sensitivityMoreSensRadio;
                break;
            case SPOTDevice.DEFAULT_SENSITIVITY:
                selectedButton = this.sensitivityDefaultRadio;
                break;
            case SPOTDevice.NOT_SET_YET_SENSITIVITY:
                //not set from flash, this value is forced to default
                try {
                	Log.createLog("SPFW", "set to default");
                	// A unit with no stored sensitivity gets the default written back to it, so
                	// the radio shown matches what the unit now holds.
                	device.setBBToggleHitThresholdDefault();
				} catch (IOException ex) {
					// On a write failure the device is dropped and the method stops before
					// touching the auto power on radios.
					handleDeviceCommunicationError(ex);
					return;
				}
                selectedButton = this.sensitivityDefaultRadio;
                break;
        }

        if (selectedButton != null) {
            selectedButton.setSelected(true);
        } else {
            this.sensitivityDefaultRadio.setSelected(false);
            this.sensitivityLessSensRadio.setSelected(false);
            this.sensitivityMoreSensRadio.setSelected(false);
            this.sensitivityMoreSensAltRadio.setSelected(false);
        }
        
        //auto power on
        String autoOn = "not supported";
        // Stays at -1 when the firmware lacks the feature. A queried value other than 0 or 1
        // leaves both radios as they were.
        byte autoPowerOnEnabled = -1;
        
        if(device.firmwareSupportIt()) {
        	jRadioButtonONDisabled.setEnabled(true);
        	jRadioButtonONEnabled.setEnabled(true);
        	try {
				// Queried fresh from the unit each time rather than taken from loaded settings, so
				// this method makes a device round trip on every refresh.
				autoPowerOnEnabled = device.queryAutoOnEnabled();
			} catch (IOException e) {
				handleDeviceCommunicationError(e);
				return;
			}
        	Log.createLog("spec", autoPowerOnEnabled+"");
        	if(autoPowerOnEnabled == 0) {
        		jRadioButtonONDisabled.setSelected(true);
        	} else if (autoPowerOnEnabled == 1) {
        		jRadioButtonONEnabled.setSelected(true);
        	} else {
        		autoOn = "invalid";
        	}
        } else {
        	// Firmware without the feature gets both auto power radios disabled, and firmware with
        	// it gets them enabled. enableUiWidgets does not touch these radios.
        	jRadioButtonONDisabled.setEnabled(false);
        	jRadioButtonONEnabled.setEnabled(false);
        }
        
    }

    @SuppressWarnings("unused")
	private void _setFiveMinuteTracking() {
        Log.createLog("button clicked", "more sens");
        try {
            boolean trkenabled = true;
            boolean newMovementEnabled = true;
            boolean dockModeEnabled = false;
            boolean suspendEnabled = false;
            int trkInterval = SPOTDevice.FIVE_MINUTE_TRACKING;
            String nmmInterval = "3";
            int newMovementInterval = Integer.parseInt(nmmInterval);

            if (device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval)) {
                device.loadSettings();
            } else {
                String message = "There was an error submitting the settings";
                String title = "Settings Error";
                Log.createLog(title, message);
            }
        } catch (IOException ex) {
            Log.createLog("error", ex + "");
        }
    }

    /**
     * The default threshold is written before updateFirmwareButtonClicked starts the upload
     * worker, so the two never talk to the unit at the same time.
     */
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the event source because one listener serves both buttons.
        Object source = e.getSource();
        if (source == submitSettingsButton) {
            submitSettingsButtonClicked();
            // A communication error has already dropped the device.
            if (device != null) {
                updateDeviceEsnLabel();
            }
        } else if (source == updateFirmwareButton) {
            try {
            	Log.createLog("SPFW", "set to default");
            	// If writing the default fails, the device is dropped and the upload worker is
            	// never started.
            	device.setBBToggleHitThresholdDefault();
            	updateFirmwareButtonClicked();
			} catch (IOException ex) {
				handleDeviceCommunicationError(ex);
			}
        } 
    }

    /**
     * The first selected radio in order less, more, even more, default decides which threshold
     * command is sent. With none selected, an error dialog is shown but the auto power on write
     * and refresh still run.
     */
    private void submitSettingsButtonClicked() {
        try {
            if (this.sensitivityLessSensRadio.isSelected()) {
                device.setBBToggleHitThresholdHigher();
            } else if (this.sensitivityMoreSensRadio.isSelected()) {
                device.setBBToggleHitThresholdLower();
            } else if (this.sensitivityMoreSensAltRadio.isSelected()) {
                device.setBBToggleHitThresholdAlt();
            } else if (this.sensitivityDefaultRadio.isSelected()) {
                device.setBBToggleHitThresholdDefault();
            } else {
                String message = "There was an error submitting the settings";
                String title = "Settings error";
                alertUserOfError(message, title);
            }
            
            // Neither auto power radio being selected counts as disabled, so false is written.
            boolean autoPowerOnEnabled = jRadioButtonONEnabled.isSelected();
            if(device.firmwareSupportIt()) {
            	device.setAutoOnEnabled(autoPowerOnEnabled);
            }
            
            // Re-reads and redraws the settings so the radios reflect what the unit holds after
            // the writes.
            updateUIForCurrentDeviceSettings();

        } catch (IOException ex) {
            handleDeviceCommunicationError(ex);
        }
    }

    /**
     * Controls are disabled for the whole upload and re-enabled in done(). A SwingWorker runs only
     * once, so each click creates a new one.
     */
    private void updateFirmwareButtonClicked() {
        enableUiWidgets(false);
        uploadProgressBar.setVisible(true);
        UploadWorker worker = new UploadWorker();
        worker.execute();

    }

    private void alertUserOfBinaryError() {
        String message = "Could not load native HID Drivers";
        String title = "System Error";
        alertUserOfError(message, title);
        // The message dialog is modal, so the process exits with status 64 only after the user
        // closes it.
        System.exit(64);
    }

    private void alertUserOfError(String message, String title) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The device is dropped before the dialog appears, so the window already shows not connected
     * behind it.
     */
    private void handleDeviceCommunicationError(Exception e) {
        Log.logException(e);
        deviceDidDisconnect();
        alertUserOfError("Device Communications error. Try replugging your device", "Communications Error");
    }

    /**
     * Unlike handleDeviceCommunicationError, this shows the dialog first and disconnects after it
     * is closed.
     */
    public void deviceWouldNotRespond() {
        String message = "There was an error communicating with the device. Please ensure you have write permissions and reconnect.";
        String title = "Communications Error";
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
        deviceDidDisconnect();
    }

    public void deviceFound() {
        deviceStatusLabel.setText("Device found. Initializing...");
    }

    /**
     * The unit is stored before loading so that the failure path's deviceDidDisconnect can close
     * it. done() also calls this to reload the unit after an upload.
     */
    public void deviceDidConnect(SPOTDevice device) {
        this.device = device;

        try {
            // A false return is turned into an IOException so a single catch handles both failure
            // forms.
            if (!device.loadESN()) {
                throw new IOException("Could not load esn");
            }

            // Firmware version and sensitivity are loaded only in application mode, and
            // setUiForConnectedDevice reads only what was loaded here.
            if (device.inApplicationMode()) {
                device.loadFirmwareVersion();
                device.loadSensitivitySettings();
            }

            setUiForConnectedDevice();
        } catch (IOException e) {
            Log.logException(e);
            alertUserOfError("There was a problem communicating with the device.", "Communications Error");
            deviceDidDisconnect();
        }
    }

    /**
     * Safe to call repeatedly: a null device skips close and only resets the UI.
     */
    public void deviceDidDisconnect() {
        if (device != null) {
            device.close();
        }
        device = null;
        setUiForDeviceNotConnected();
    }
    
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel deviceStatusLabel;
    private javax.swing.JRadioButton sensitivityDefaultRadio;
    private javax.swing.JRadioButton sensitivityMoreSensAltRadio;
    private javax.swing.JRadioButton sensitivityMoreSensRadio;
    private javax.swing.JRadioButton sensitivityLessSensRadio;
    private javax.swing.JLabel deviceStatusLabel1;
    
    private javax.swing.JRadioButton jRadioButtonONEnabled;
    private javax.swing.JRadioButton jRadioButtonONDisabled;
    
    private javax.swing.JButton updateFirmwareButton;
    private javax.swing.JProgressBar uploadProgressBar;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator1;
    
    private javax.swing.JPanel jPanel1;
    
	private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelON;
    private javax.swing.JLabel jLabelTS;
    private javax.swing.JButton submitSettingsButton;
    
	/**
	 * Places every widget at fixed pixel coordinates with AbsoluteLayout, so moving one means
	 * editing its constraint numbers directly.
	 */
	private void initComponents() {

        updateFirmwareButton = new javax.swing.JButton();
        uploadProgressBar = new javax.swing.JProgressBar();
        jSeparator3 = new javax.swing.JSeparator();
        jSeparator1 = new javax.swing.JSeparator();
        deviceStatusLabel = new javax.swing.JLabel();
        deviceStatusLabel1 = new javax.swing.JLabel();
        
        submitSettingsButton = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        
	    jLabelTS = new javax.swing.JLabel();
	    jLabelON = new javax.swing.JLabel();
	    
        sensitivityDefaultRadio = new javax.swing.JRadioButton();
        sensitivityMoreSensAltRadio = new javax.swing.JRadioButton();
        sensitivityMoreSensRadio = new javax.swing.JRadioButton();
        sensitivityLessSensRadio = new javax.swing.JRadioButton();
        
        jRadioButtonONEnabled = new javax.swing.JRadioButton();
        jRadioButtonONDisabled = new javax.swing.JRadioButton();
        
        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(580, 410));
        setResizable(false);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        updateFirmwareButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        updateFirmwareButton.setText("Update Firmware");
        getContentPane().add(updateFirmwareButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(209, 460, 162, 34));
        getContentPane().add(uploadProgressBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(17, 500, 546, -1));
        getContentPane().add(jSeparator3, new org.netbeans.lib.awtextra.AbsoluteConstraints(23, 450, 534, -1));
        getContentPane().add(jSeparator1, new org.netbeans.lib.awtextra.AbsoluteConstraints(23, 250, 534, -1));

        deviceStatusLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
        deviceStatusLabel.setText("NOT CONNECTED");
        getContentPane().add(deviceStatusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 20, 370, -1));
        
        deviceStatusLabel1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        deviceStatusLabel1.setText("...");
        getContentPane().add(deviceStatusLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 40, 370, -1));
        deviceStatusLabel1.getAccessibleContext().setAccessibleName("...");
        
        submitSettingsButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        submitSettingsButton.setText("Update Device");
        // This forwards to submitSettingsButtonActionPerformed, whose body is empty. The settings
        // are written by actionPerformed, registered in the constructor.
        submitSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submitSettingsButtonActionPerformed(evt);
            }
        });
        getContentPane().add(submitSettingsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 390, 200, 50));
        
        // The icons load from the classpath, so the assets folder must be packaged beside this
        // class.
        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/spot_logo.png")));
        getContentPane().add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 10, -1, -1));

        jLabelTS.setFont(new java.awt.Font("Tahoma", 1, 14));
        jLabelTS.setText("TRACKING SENSITIVITY");
        getContentPane().add(jLabelTS, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 90, 180, 25));
        
        
        jLabelON.setFont(new java.awt.Font("Tahoma", 1, 14));
        jLabelON.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelON.setText("AUTO POWER ON FEATURE");
        getContentPane().add(jLabelON, new org.netbeans.lib.awtextra.AbsoluteConstraints(1, 290, 580, -1));
        
        // These sensitivity labels are replaced in the constructor, so changing them here has no
        // visible effect.
        sensitivityDefaultRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        sensitivityDefaultRadio.setText("Reset to Default");
        getContentPane().add(sensitivityDefaultRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 210, 293, 25));

        sensitivityMoreSensAltRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        sensitivityMoreSensAltRadio.setText("Set Threshold Lower to be More Responsive");
        getContentPane().add(sensitivityMoreSensAltRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 180, 293, 25));

        sensitivityMoreSensRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        sensitivityMoreSensRadio.setText("Set Threshold Lower to be More Responsive");
        getContentPane().add(sensitivityMoreSensRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 150, 293, 25));

        sensitivityLessSensRadio.setBackground(new Color(255, 255, 255));
        sensitivityLessSensRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        sensitivityLessSensRadio.setText("Set Threshold Higher to be Less Responsive");
        getContentPane().add(sensitivityLessSensRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 120, 293, 25));
        
        jRadioButtonONEnabled.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jRadioButtonONEnabled.setText("Auto Power On - Enabled");
        getContentPane().add(jRadioButtonONEnabled, new org.netbeans.lib.awtextra.AbsoluteConstraints(201, 320, 180, 25));
        
        jRadioButtonONDisabled.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jRadioButtonONDisabled.setText("Auto Power On - Disabled");
        getContentPane().add(jRadioButtonONDisabled, new org.netbeans.lib.awtextra.AbsoluteConstraints(201, 350, 180, 25));
        
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/SPOT_Trace_smaller.png"))); // NOI18N
        getContentPane().add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 0, -1, -1));

        // The white panel is added last. Swing paints later-added children underneath earlier
        // ones, so this panel acts as the full-window background.
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 580, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 530, Short.MAX_VALUE)
        );

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 580, 530));

        // pack() sizes the frame from the layout's preferred size, which exceeds the minimum set
        // above.
        pack();
    }

    private void submitSettingsButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    public static void main(String args[]) {
    	
        // Stored before the window is created, because the constructor reads it.
        clArgs = args;
        try {
            // Nimbus is used if installed; otherwise the default look and feel stays and the loop
            // ends without change.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SpecialFWUserConsole.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(SpecialFWUserConsole.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SpecialFWUserConsole.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(SpecialFWUserConsole.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The window is built and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SpecialFWUserConsole().setVisible(true);
            }
        });
    }
}
