/*
 * Runs a Swing window that drives all connected units whose HID ids match those in MCP2210Device
 * together: it lists them, writes one set of tracking settings to each, uploads one firmware file
 * to each on its own thread, and runs a polling test that logs sensor readings. Clicks reach
 * actionPerformed, which runs the chosen action, then recomputes widget enablement and rebuilds
 * the device table. The shared state is the _deviceProgresses list built by _refreshDevices, the
 * results each entry holds, the _devicesBeingUpdated upload counter and the runtest flag that test
 * threads poll. Settings, tests and uploads need a refresh that found units first.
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * The window is its own listener for the main buttons, so the clicks it acts on all pass through
 * one actionPerformed; the per-widget handlers that initComponents attaches have empty bodies.
 */
public class MultiSettingsUpdater extends JFrame implements ActionListener {
    
    /**
     * Set by main before the window is built; the constructor reads it to choose between the log
     * file and the console.
     */
    static String[] clArgs;
    private static final long serialVersionUID = 1L;
    /**
     * Its selected file is both the upload source in _startUpload and one of the conditions
     * _refreshStartUploadButton checks.
     */
    private JFileChooser _firmwareFileChooser;
    /**
     * One entry per listed unit, in ascending ESN order. _refreshDevices replaces the whole list,
     * reusing entries for units still attached so their upload and settings results survive. Test
     * and upload threads iterate it while they run.
     */
    private ArrayList<DeviceUpdateProgress> _deviceProgresses = new ArrayList<DeviceUpdateProgress>();
    private ButtonGroup trackingIntervalButtonGroup = new ButtonGroup(); 
    private ButtonGroup autoPowerOnButtonGroup = new ButtonGroup();
    /**
     * Changed only inside blocks synchronized on this window, since the event thread raises it and
     * each upload thread lowers it.
     */
    private int _devicesBeingUpdated = 0;
    /**
     * Count of numbered table rows from the last rebuild, that is, units whose ESN is not -1. Test
     * threads divide a fixed delay by it, so it must not be zero when a test starts; the rebuild
     * in the constructor overwrites the initial 1.
     */
    private int numberOfDevices = 1;
    /**
     * Cleared to end a test: each test thread loops while it is true and checks it only between
     * full passes over the device list.
     */
    private boolean runtest = false;
    /**
     * Set during each table rebuild from each unit's hardware version, so the last listed unit in
     * application mode decides it; it picks which test threads start and which calls
     * _lowerThresholds makes.
     */
    private boolean hwAcc = false;

                              
    private JTextArea deviceListText;
    private JCheckBox dockmodeCheckBox;
    private JCheckBox newFileCheckBox;
    private JCheckBox newMovementCheckBox;
    private JTextField newMovementIntervalTextField;
    private JButton refreshDevicesButton;    
    private JButton selectFileButton;    
    private JTextField selectedFileText;
    private JButton submitSettingsButton;
    private JCheckBox suspendTrackCheckBox;
    private JButton vibrationTestButton;
    private JRadioButton trackingIntervalRadioFive;
    private JRadioButton trackingIntervalRadioSixty;
    private JRadioButton trackingIntervalRadioTen;
    private JRadioButton trackingIntervalRadioThirty;
    private JRadioButton trackingIntervalRadioTwoAndHalf;
    private JButton lowerThresholdsButton;
    private JCheckBox unlimitedTrackEnabled;
    private JButton updateDevicesButton;
    private JProgressBar uploadProgressBar;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JTextField statusMessageInterval;
    private JTextField testingNotes;
    private JRadioButton jRadioButtonAutoPowerOn;
    private JRadioButton jRadioButtonNotAutoPowerOn;
    /** Creates new form MultiSettingsUpdater */
    public MultiSettingsUpdater() {
        // Builds every widget first; until it runs all widget fields are null, so the visibility
        // and listener calls below depend on this order.
        initComponents();
        // Launched without arguments, output goes to a log file; any argument keeps it on the
        // console.
        if (clArgs == null || clArgs.length ==0)
            Log.redirectOutputToLogFile("SUPER_DEVICE_UPDATER");

            // Testing widgets start hidden; the progress bar is shown only while an upload runs.
            vibrationTestButton.setVisible(false);
            testingNotes.setVisible(false);
            jLabel6.setVisible(false);
            lowerThresholdsButton.setVisible(false);
            newFileCheckBox.setVisible(false);
            uploadProgressBar.setVisible(false);
        // Button listeners are attached only if the native HID library loads. Otherwise the
        // buttons fire nothing here. The file chooser exists either way, for the upload button.
        _firmwareFileChooser = new JFileChooser();
        // showMessageDialog blocks, so the rest of the constructor waits until the error dialog is
        // closed.
        if (!ClassPathLibraryLoader.loadNativeHIDLibrary()) {
            _alertUserOfError("Linker Error", "Could not load necessary libraries");
        } else {
            setTitle("Super Device Updater - The Deal with AutoPowerOn Device Updater of the FUTURE 2018.05.18");
            refreshDevicesButton.addActionListener(this);
            selectFileButton.addActionListener(this);
            updateDevicesButton.addActionListener(this);
            submitSettingsButton.addActionListener(this);
            vibrationTestButton.addActionListener(this);
            lowerThresholdsButton.addActionListener(this);
            
            
        }
        // Grouping makes the five interval buttons mutually exclusive, which _submitSettings
        // relies on when it takes the first selected one.
        trackingIntervalButtonGroup.add(trackingIntervalRadioFive);
        trackingIntervalButtonGroup.add(trackingIntervalRadioTen);
        trackingIntervalButtonGroup.add(trackingIntervalRadioThirty);
        trackingIntervalButtonGroup.add(trackingIntervalRadioSixty);
        trackingIntervalButtonGroup.add(trackingIntervalRadioTwoAndHalf);
        unlimitedTrackEnabled.setSelected(true);
        // This listener is attached whether or not the library loaded, so ticking the box reruns
        // the refresh steps in actionPerformed, which enable or disable the dependent track
        // widgets.
        unlimitedTrackEnabled.addActionListener(this);
        trackingIntervalRadioFive.setSelected(true);
        newMovementCheckBox.setSelected(true);
        // Replaces the "0" that initComponents put in the field; _submitSettings parses this text
        // as an integer.
        newMovementIntervalTextField.setText("3");
        newFileCheckBox.setSelected(false);
        jLabel11.setText("Update Settings");
        // Only one of the two auto power buttons can be selected; _submitSettings reads only the
        // enable button, so selecting disable sends false.
        autoPowerOnButtonGroup.add(jRadioButtonAutoPowerOn);
        autoPowerOnButtonGroup.add(jRadioButtonNotAutoPowerOn);
        jRadioButtonNotAutoPowerOn.setSelected(true);
        // These three calls set the initial enablement: with no units listed yet, the settings,
        // test and upload controls start disabled.
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        _refreshSettingsWidgets();
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
         
        // The interim text is overwritten by the table rebuild that follows within the same event.
        if (source == refreshDevicesButton) {
            deviceListText.setText("Loading Devices....");
            _refreshDevices();
            _refreshDeviceListUI();
        }
        else if (source == selectFileButton) {
            _chooseFile();
        }
        else if (source == updateDevicesButton) {
            _startUpload();
        }
        else if (source == submitSettingsButton) {
            _submitSettings();
        }
        else if (source == lowerThresholdsButton) {
            _alertUserOfError("Not Implemented Yet", "gotta get new tool for this");
        }
        else if (source == vibrationTestButton) {
            // The same button starts and stops the test: a running test is stopped by clearing
            // runtest, which ends the worker loops after their current pass, and then restoring
            // the widgets.
            if (runtest){
                runtest = false;
                Util.sleep(1);
                _stopTest();
            }
            else {
                
                runtest = true;
                // Accelerometer hardware gets two threads at once, both polling every unit and
                // both appending to the device table.
                if (hwAcc){
                    getVibrationFlags();
                    getAccelerometer();
                }
                else {
                    getVibrationFlags();
                }
            }
        }
        // These run after every branch, so widget state is recomputed from the list, the chosen
        // file and the upload counter; after a test starts they run right after its thread is
        // launched.
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        _refreshSettingsWidgets();
    }
    
    // ===========
    //    Modals
    // ===========
    
    private void _chooseFile() {
        // tell the file chooser to open the choose file dialog
        int returnVal = _firmwareFileChooser.showOpenDialog(this);
        
        // if the open button was selected
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            
            // get the file
            File file = _firmwareFileChooser.getSelectedFile();
            // Only an approved choice changes anything; on cancel the chooser keeps any earlier
            // file.
            String fileName = file.getPath();
            selectedFileText.setText(fileName);
            // This enabling is provisional: _refreshStartUploadButton runs next in actionPerformed
            // and turns the button off again if no units are listed or an upload is running.
            updateDevicesButton.setEnabled(true);
        }
    }
    
    // ================
    //    Device List
    // ================

    private void _refreshDevices() {
        // Rebuilds _deviceProgresses from the HID bus, opening only units not already in the list.
        String text = "refreshing";
        deviceListText.setText(text);
        try {
            boolean allDevicesAdded = true;
            HIDManager manager = HIDManager.getInstance();
            HIDDeviceInfo[] devs = manager.listDevices();
            // With no device list, the method returns with the old list and its open handles
            // untouched.
            if (devs == null) {
                text = "list devices: " + manager.listDevices();
                deviceListText.setText(text);
                return;
            }
            
            // Built separately and swapped in at the end, so the old list stays whole while this
            // one is assembled.
            ArrayList<DeviceUpdateProgress> temp = new ArrayList<DeviceUpdateProgress>();
            for (HIDDeviceInfo dev : devs) {
                // Only HID entries with the vendor and product ids from MCP2210Device count as
                // units.
                if (dev.getVendor_id() == MCP2210Device.VENDOR_ID && dev.getProduct_id() == MCP2210Device.PRODUCT_ID) {
                    DeviceUpdateProgress foundProg = null;
                    // Paths are compared ignoring case; a match reuses the entry and its open
                    // device, so the unit is not opened a second time.
                    for (DeviceUpdateProgress prog : _deviceProgresses)
                        if (prog.path.equalsIgnoreCase(dev.getPath()))
                            foundProg = prog;
                    if (foundProg == null) {
                        SPOTDevice spotDevice = _deviceFromHIDInfo(dev, manager);
                        if (spotDevice != null) {
                            DeviceUpdateProgress progress = new DeviceUpdateProgress();
                            progress.path = dev.getPath();
                            progress.device = spotDevice;
                            temp.add(progress);
                        } else {
                            // A unit that fails to open or initialize is left out of the list, and
                            // one summary dialog follows after the loop.
                            allDevicesAdded = false;
                        }
                    } else 
                        temp.add(foundProg);
                }
            }
            
            // Sorts ascending by ESN: ESNs 300, 100 and 200 list as 100, 200, 300, which is also
            // the order settings and uploads walk the units.
            Comparator<DeviceUpdateProgress> comparator = new Comparator<DeviceUpdateProgress>() { public int compare(DeviceUpdateProgress a, DeviceUpdateProgress b) { int aEsn = a.device.getESN(); int bEsn = b.device.getESN(); if (aEsn > bEsn) return 1; else if (bEsn > aEsn) return -1; else return 0; } };
            Collections.sort(temp, comparator);
            // Units that are no longer connected are closed as they drop out of the list.
            for (DeviceUpdateProgress dropped : _deviceProgresses)
                if (!temp.contains(dropped)) dropped.device.close();
            // The drop check above matches by reference, which works because a reused entry is the
            // same object in both lists; the swap comes only after the closes.
            _deviceProgresses = temp;
            
            if (!allDevicesAdded) {
                _alertUserOfError("Refresh Device Error", "Not all devices are ready and capable to communicate with.");
            }
        }
        catch (IOException e) {
            _alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
            e.printStackTrace();
        }       
    }
    
    private SPOTDevice _deviceFromHIDInfo(HIDDeviceInfo info, HIDManager manager) {
        MCP2210Device microchip = null;
        try {
            HIDDevice dev = manager.openByPath(info.getPath());
            microchip = new MCP2210Device(dev);
            SPOTDevice spot = new SPOTDevice(microchip);
            // A device is kept only if it initializes and returns its ESN; otherwise it is closed.
            // In bootloader mode no versions or settings are read, so the list shows it as "(BSL)".
            if (spot.waitForInitialization() && spot.loadESN()) {
                if (spot.inApplicationMode()) {
                    spot.loadFirmwareVersion();
                    spot.loadHardwareVersion();
                    spot.loadVibrationSensorThresholds();
                    spot.loadAccDetectionSettings();
                    spot.loadSensitivitySettings();
                }
                return spot;
            }
            spot.close();
        }
        // A device opened before the throw is closed, so no handle is left open.
        catch (Exception e) { if (microchip != null) microchip.close(); e.printStackTrace(); }
        return null;
    }
    
    // =========================
    //    Widget Interactivity
    // =========================

    private void _enableTrackSettingWidgets(boolean enable) {
        // Enables or disables the settings inputs as one set; callers that need
        // unlimitedTrackEnabled or suspendTrackCheckBox in another state set them again
        // afterwards.
        unlimitedTrackEnabled.setEnabled(enable);
        suspendTrackCheckBox.setEnabled(enable);
        dockmodeCheckBox.setEnabled(enable);
        newMovementCheckBox.setEnabled(enable);
        trackingIntervalRadioFive.setEnabled(enable);
        trackingIntervalRadioTen.setEnabled(enable);
        trackingIntervalRadioThirty.setEnabled(enable);
        trackingIntervalRadioSixty.setEnabled(enable);
        trackingIntervalRadioTwoAndHalf.setEnabled(enable);
        newMovementIntervalTextField.setEnabled(enable);
        statusMessageInterval.setEnabled(enable);
        testingNotes.setEnabled(enable);
        newFileCheckBox.setEnabled(enable);
    }
    
    private void _refreshSettingsWidgets() {
        // Settings controls are live only with at least one unit listed and no upload running.
        if (_deviceProgresses != null && _deviceProgresses.size() > 0 && _devicesBeingUpdated == 0) {
            // Ticked unlimited tracking enables the detail widgets; the checkbox itself stays
            // enabled so it can be unticked again.
            boolean enable = unlimitedTrackEnabled.isSelected();
            _enableTrackSettingWidgets(enable);
            unlimitedTrackEnabled.setEnabled(true);
            submitSettingsButton.setEnabled(true);
            vibrationTestButton.setEnabled(true);
            // Suspend is the reverse: enabled only with unlimited tracking off, and cleared on
            // every refresh, so it has to be ticked again after any handled action before
            // submitting.
            suspendTrackCheckBox.setEnabled(!enable);
            suspendTrackCheckBox.setSelected(false);
        } else {
            _enableTrackSettingWidgets(false);
            submitSettingsButton.setEnabled(false);
            vibrationTestButton.setEnabled(false);
        }

    }

    private void _refreshStartUploadButton() {
        // Upload needs all three: a chosen file, at least one listed unit and no upload in
        // progress.
        boolean enable = (_firmwareFileChooser.getSelectedFile() != null) && 
                            _deviceProgresses != null && 
                            _deviceProgresses.size() > 0 && 
                            _devicesBeingUpdated == 0;
        updateDevicesButton.setEnabled(enable);
    }
    
    private String textForResult(UploadFirmwareResult result) {
        // No result yet reads "Ready" when nothing is uploading and "Pending" while any upload
        // runs.
        if (result == null) {
            if (_devicesBeingUpdated == 0)
                return "Ready";
            return "Pending";
        } else {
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
            }
        }
        // A result with no case above gives an empty cell.
        return "";
    }
    
    
    // ====================
    //    Text Area Views 
    // ====================
    private void _refreshDeviceListUI() {
        // Header of a tab-separated table; each unit row ends with the settings and upload result
        // columns from its DeviceUpdateProgress.
        String text = "#: ESN\tFW\tAutoPowerOn\tSensitivity\tStatus\tTrackInterval\tNewMovement\tDock Mode\tSettings\tFW\n";
        deviceListText.setText(text);
        
        // Row number, advanced only for units with a real ESN.
        int i = 1;
        try {
            HIDManager manager = HIDManager.getInstance();
            // The bus is listed only to tell nothing attached from an empty list; the rows come
            // from _deviceProgresses, so the table shows the units as of the last refresh.
            HIDDeviceInfo[] devs = manager.listDevices();
            if (devs == null) {
                text = "no devices connected";
                deviceListText.setText(text);
            } else {
                if (_deviceProgresses != null && _deviceProgresses.size() > 0) {
                    for (DeviceUpdateProgress progress : _deviceProgresses) {
                        String res = textForResult(progress.result);
                        String hw = "nothing";
                        String fw = "FW";
                        String setting = "*";
                        /**
                         * All of the settings must be instantiated
                         */
                        int togglesHits = 0;
                        int toggles = 1;
                        int hits = 1;
                        int stdDev = 1;
                        int stdDev1 = 1;
                        int stdDev2 = 1;
                        int stdDevOneInt = 1;
                        int stdDevOneDec = 1;
                        int stdDevTwoInt = 1;
                        int stdDevTwoDec = 1;
                        // Bootloader units have no versions loaded, so they show "(BSL)" and skip
                        // the settings decoding.
                        if (progress.device.inApplicationMode()) {
                            fw = progress.device.getFirmwareMajorVersion() + "." + progress.device.getFirmwareMinorVersion();
                            // Non-release firmware adds the revision: major 2, minor 5, revision 7
                            // shows "2.5.7" followed by two spaces.
                            if (!progress.device.firmwareIsOfficialRelease())
                                fw += "." + progress.device.getFirmwareRevisionNumber() + "  ";
                            hw = " " + progress.device.getHardwareVersion();
                            if (progress.device.getHardwareVersion() == 3) {
                                hwAcc = true;
                                Log.createLog("updater", "hw " + hwAcc);
                                setting = " ";
                                stdDev = progress.device.getAccDetectionSettings();
                                // The settings word packs two 16-bit values, each as an integer
                                // byte and a decimal byte; ORing in low ones before the shift
                                // leaves the shifted bits unchanged. For 0x01020304, stdDev1 is
                                // 0x0102 and stdDev2 is 0x0304.
                                stdDev1 = (( stdDev | 0xFFFF ) >>16);
                                stdDev2 = ( stdDev & 0x0000FFFF );
                                // 0x0102 splits into integer 1 and decimal 2, and 0x0304 into 3
                                // and 4, giving " [1.2 3.4]".
                                stdDevOneInt = (( stdDev1 | 0x0000FF ) >> 8 );
                                stdDevOneDec = (stdDev1 & 0x000000FF);
                                stdDevTwoInt = (( stdDev2 | 0x0000FF ) >> 8 );
                                stdDevTwoDec = (stdDev2 & 0x000000FF);
                                setting += " [" + stdDevOneInt + "." + stdDevOneDec + " " + stdDevTwoInt + "." + stdDevTwoDec + "]";                            
                                togglesHits = progress.device.getSensitivitySetting();
                                // The sensitivity word holds toggles in the high byte and hits in
                                // the low byte: 0x0A05 gives 10 toggles and 5 hits, shown as "[5
                                // hits]".
                                toggles = (( togglesHits | 0x00FF ) >> 8);
                                hits = (togglesHits & 0x00FF);
                                setting += " [" + hits + " hits]";
                            } else {
                                // Other hardware shows its vibration thresholds instead of the
                                // decoded accelerometer values.
                                hwAcc = false;
                                setting = " " + progress.device.getVibrationSensorThresholds();
                            }
                        }
                        else {
                            fw = "(BSL)";
                        }

                        String esn;
                        // An ESN of -1 prints a fixed filler and takes no row number, so
                        // numberOfDevices counts only units with a real ESN.
                        if (progress.device.getESN() == -1) {
                            esn = "FFFFFFF";
                        } else {
                            esn = i + ":  " + progress.device.getESN();
                            i++;
                        }

                        /**
                         * All of the settings must be instantiated
                         */
                            int status = 0;
                            float trackInterval = 0; //dont forget these are floats
                            int newMovement = 0;
                            int accSettings = 0;
                            String accSettingsString = "";
                            String newMovementString = "";
                            boolean newMovementEnabled = false;
                            boolean trackUnlEnabled = false;
                            // Starts at -1 and is replaced only when a trace unit's firmware
                            // supports the query, so other units keep "not supported".
                            byte autoPowerOnEnabled = -1;
                            boolean dockModeEnabled = false;
                            String autoOn = "not supported";
                            
                            // These values and dock mode are read for every unit, trace or not;
                            // status, sensitivity and auto power keep their defaults unless the
                            // unit is a trace module.
                            trackInterval = progress.device.getTrackingTimeInterval();
                            trackUnlEnabled = progress.device.isUnlimitedTrackingEnabled();
                            newMovementEnabled = progress.device.isNewMovementModeEnabled();
                            newMovement = progress.device.getNewMovementInterval();
                            dockModeEnabled = progress.device.isDockModeEnabled();
                            
                            // MAKE SURE THIS IS ONE OF THE TRACE MODULES
                            if (progress.device.isTrace()){
                                // The status interval is shown only when loading it succeeds;
                                // otherwise the column shows 0.
                                if (progress.device.loadStatusMessageInterval()){
                                    status = progress.device.getStatusMessageInterval();
                                }
                                accSettings = progress.device.getSensitivitySetting();
                                if (progress.device.firmwareSupportIt()){
                                    progress.device.queryAutoOnEnabled();
                                    // A reply of 0 shows disabled, 1 shows enabled, and any other
                                    // byte shows invalid.
                                    autoPowerOnEnabled = progress.device.queryAutoOnEnabled();
                                    Log.createLog("multi", "" + autoPowerOnEnabled);
                                    if (autoPowerOnEnabled == 0){ autoOn = "disabled"; }
                                    else if (autoPowerOnEnabled == 1) { autoOn = "enabled"; }
                                    else { autoOn = "invalid"; }
                                    Log.createLog("multi", autoOn);
                                }
                            }

                            // Values matching none of the four constants leave the sensitivity
                            // cell empty.
                            switch(accSettings){
                                case SPOTDevice.MORE_SENSITIVE_ALT: accSettingsString = "T2H3"; break;
                                case SPOTDevice.MORE_SENSITIVE:accSettingsString = "T4H4"; break;
                                case SPOTDevice.LESS_SENSITIVE:accSettingsString = "T10H5"; break; 
                                case SPOTDevice.DEFAULT_SENSITIVITY:accSettingsString = "Default"; break; 
                            }
                            
                            if (newMovementEnabled) {
                                // The stored interval is multiplied by ten for display: 3 shows as
                                // "30".
                                newMovementString = String.valueOf(newMovement * 10);
                            } else {
                                newMovementString = "Not Enabled";
                            }
                            String settingsRes;
                            // Anything not listed, SettingsPending included, reads as pending.
                            switch(progress.settingsUpdateResult){
                                case DeviceUpdateProgress.SettingsError:settingsRes = "Error  "; break;
                                case DeviceUpdateProgress.SettingsFailed:settingsRes = "Failed "; break;
                                case DeviceUpdateProgress.SettingsSuccess:settingsRes = "Updated"; break;
                                default:settingsRes = "Pending"; break;
                            }
                        // One tab-separated row per unit, in list order.
                        text += esn + "\t" + fw + "\t" + autoOn + "\t" + accSettingsString + "\t" + status + "\t" + trackInterval + "\t" + newMovementString + "\t" + dockModeEnabled + "\t" + settingsRes + "\t" + res + "\n";
                    }
                } else {
                    // Units attached but none listed since the last refresh read the same as
                    // nothing attached.
                    text = "No devices connected";
                }
            }
            // After the loop i is one past the last number used: rows numbered 1 to 3 leave i at
            // 4, so numberOfDevices is 3. An IOException skips this and keeps the old count.
            numberOfDevices = i-1;
            deviceListText.setText(text);
        }
        catch (IOException e) {
            _alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
            e.printStackTrace();
        }
    }     
    
    private void _alertUserOfError(String title, String message) {
        // Modal, so the calling thread waits until the dialog is closed.
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Expects the area inside a scroll pane's viewport, since it casts the grandparent to
     * JScrollPane; any other parent throws ClassCastException.
     */
    private void _styleTextArea(JTextArea area) {
        area.setLineWrap(true);
        area.setEditable(false);
        area.setCursor(null);
        area.setOpaque(false);
        area.setEditable(false);
        // Fully transparent, together with setOpaque(false), so the area shows its container's
        // background.
        Color transparent = new Color(0,0,0,0);
        area.setBackground(transparent);
        Container c = area.getParent();
        c.setBackground(transparent);
        
        JScrollPane pane = (JScrollPane) area.getParent().getParent();
        pane.setBorder(null);
        // Both scroll bars are turned off, so text past the visible size cannot be scrolled to.
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }
    
    /**
     * Restores the widgets the test threads disabled, then recomputes them from the list, the
     * chosen file and the upload counter.
     */
    private void _stopTest(){
        vibrationTestButton.setText("Start Test");
        vibrationTestButton.setEnabled(true);
        submitSettingsButton.setEnabled(true);
        _enableTrackSettingWidgets(true);
        selectFileButton.setEnabled(true);
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshSettingsWidgets();
        _refreshDeviceListUI();
        // The chooser keeps its selected file, so the upload button can still be enabled while
        // this field shows the prompt text.
        selectedFileText.setText("Select Firmware");
    }
    
    /**
     * Starts a thread that polls each unit with one query and logs a 16-bit counter from each
     * reply until runtest is cleared.
     */
    private void _vibrationTest(){
        Runnable runner = new Runnable(){
            @Override
            public void run() {
                int num = numberOfDevices;
                // The delay between units shrinks with their number: 3 units give 1500 / 3 = 500,
                // in the units Util.sleep takes.
                int sleepDelay = (3*500)/num;
                updateDevicesButton.setEnabled(false);
                refreshDevicesButton.setEnabled(false);
                selectFileButton.setEnabled(false);
                _enableTrackSettingWidgets(false);
                unlimitedTrackEnabled.setEnabled(false);
                suspendTrackCheckBox.setSelected(false);
                submitSettingsButton.setEnabled(false);
                vibrationTestButton.setText("Stop Test");
                vibrationTestButton.setEnabled(true);
                Log.disableLoggingOfTag("PROTOCOL");                
                Log.createLog("updater", "number of devices: " + numberOfDevices);

            // runtest is checked only between full passes, so a stop request finishes the current
            // pass first.
            while (runtest){
                for (DeviceUpdateProgress progress : _deviceProgresses) {
                    SPOTDevice device = progress.device;
                    // Each polled unit's settings cell reads "Pending" on the next table rebuild.
                    progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
                    try {
                            if (device == null)
                                Log.createLog("super", "No device found");

                            // the last two bytes are filled in with the CRC
                            byte[] command = { (byte) 0xaa, 0x05, 0x08, 0x00, 0x00 };
                            Util.appendCRC(command);
                            byte[] out = device.transferRawData(command);

                            // A reply is used only when present, CRC-valid and echoing the command
                            // byte at index 2.
                            if (out != null && Util.dataHasValidCRC(out) && (out[2] == 0x08)) {
                                int esn = progress.device.getESN();

                                int HighByte = 0x00FF & out[3];
                                int LowByte = 0x00FF & out[4];
                                // Bytes 3 and 4 form an unsigned 16-bit value: 0x01 and 0x2C give
                                // 300.
                                int toggleFullByte = (( HighByte << 8 | LowByte ) & 0x0000FFFF );
                                String tog = HighByte + "\t" + LowByte + "\t" + toggleFullByte;
                                String testingStr = Util.byteString(out);
                                 
                                Log.createLog("", esn + ": " + testingStr + "\t" + tog);

                                selectedFileText.setText(esn + ":\t" + tog);
                                // Each good reply also starts a getVibrationFlags thread, which
                                // keeps polling until runtest is cleared.
                                getVibrationFlags();

                            } else {
                                if (out == null)
                                    Log.createLog("super", "Did not get a response");
                                else
                                    Log.logBytes("super", out);
                            }
                        Util.sleep(sleepDelay); ///adjust the delay as you get more devices
                    }
                        catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }
        };
        
        Thread thread = new Thread(runner);
        thread.start();        
    }

    //Test All 3 Vibration Flags
    private void getVibrationFlags(){
        // Polls each unit in turn with one query, decodes toggle, hit and motion counters and two
        // flag bytes, and writes them to the log, the file field and the device table until
        // runtest is cleared.
        Runnable runner = new Runnable(){
            @Override
            public void run() {
                // Used only as the divisor for the delay below.
                int num = 1;
                int motionCountMax = 0;
                // Above three units the divisor doubles: 4 units give 450 / 8 = 56, while 2 units
                // give 450 / 2 = 225. A numberOfDevices of zero throws ArithmeticException in this
                // thread.
                if (numberOfDevices > 3){
                    num = numberOfDevices*2;
                } else {
                    num = numberOfDevices;
                }
                // The cast binds to 2.5*180, so this is the integer 450 divided by num.
                int sleepDelay = (int) (2.5*180)/num;
                updateDevicesButton.setEnabled(false);
                refreshDevicesButton.setEnabled(false);
                selectFileButton.setEnabled(false);
                _enableTrackSettingWidgets(false);
                unlimitedTrackEnabled.setEnabled(false);
                suspendTrackCheckBox.setSelected(false);
                submitSettingsButton.setEnabled(false);
                vibrationTestButton.setText("Stop Test");
                vibrationTestButton.setEnabled(true);
                Log.disableLoggingOfTag("PROTOCOL");                
                Log.createLog("getVibrationFlags", "number of devices: " + numberOfDevices);

            // A stop takes effect once the pass through all units ends.
            while (runtest){

                for (DeviceUpdateProgress progress : _deviceProgresses) {
                    SPOTDevice device = progress.device;
                    // Marks each polled unit Pending for the next table rebuild.
                    progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
                    try {
                            if (device == null)
                                Log.createLog("super", "No device found");

                            // the last two bytes are filled in with the CRC
                            byte[] command = { (byte) 0xaa, 0x05, 0x0A, 0x00, 0x00 };
                            Util.appendCRC(command);
                            byte[] out = device.transferRawData(command);

                            // Replies that are missing, fail the CRC check or do not echo this
                            // command at index 2 are logged raw and skipped.
                            if (out != null && Util.dataHasValidCRC(out) && (out[2] == 0x0A)) {
                                int esn = progress.device.getESN();

                                // Toggle Hits
                                int toggHighByte = 0x00FF & out[3];
                                // Each counter is two unsigned bytes, high byte first, masked to 0
                                // to 255 before combining.
                                int toggLowByte = 0x00FF & out[4];
                                int hitHighByte = 0x00FF & out[5];
                                int hitLowByte = 0x00FF & out[6];
                                int motionCountHighByte = 0x00FF & out[7];
                                int motionCountLowByte = 0x00FF & out[8];
                                // The flag bytes are kept signed and cast back to byte for hex
                                // printing, so their sign does not change the output.
                                int flags3HighByte = out[9];
                                int flags3LowByte = out[10];
                                // Example: hit bytes 0x01 and 0x2C give hFull 300.
                                int tFull = (( toggHighByte << 8 | toggLowByte ) & 0x0000FFFF );
                                int hFull = (( hitHighByte << 8 | hitLowByte ) & 0x0000FFFF );
                                int mCFull =(( motionCountHighByte << 8 | motionCountLowByte ) & 0x0000FFFF );
                                Log.createLog("motionCount", "Mx: " + motionCountMax + " Full: "+ hFull );

                                // motionCountMax holds the largest hit count this thread has seen
                                // across all units and passes; it starts at 0 for each new thread.
                                if (hFull > motionCountMax){
                                    Log.createLog("motionCount", "Mx: " + motionCountMax + "Full: "+ hFull );
                                    motionCountMax = hFull;
                                    Log.createLog("motionCount", "Mx: " + motionCountMax + "Full: "+ hFull );
                                }

                                // Long tab-separated line for the log; the shorter display line
                                // below then replaces it in tog.
                                String tog = esn + "\thits:\t" + hFull + "\tmotion:\t" + mCFull + "\ttoggles:\t" + tFull + "\tflags3:\t0x" + Util.singleByteString((byte) flags3HighByte) + "\t" + Util.singleByteString((byte) flags3LowByte) + " max: " + motionCountMax;
                                String testingStr = Util.byteString(out);
                                String testNotes = testingNotes.getText();
                                                           
                                Log.createLog("", tog + "\t" + testingStr + "\t" + testNotes);
                                tog = esn + ": toggles: " + tFull + " || hits: " + hFull + " || motion: " + mCFull + " || flags3: 0x" + Util.singleByteString((byte) flags3HighByte) + " " + Util.singleByteString((byte) flags3LowByte);
                                selectedFileText.setText(tog); // should give you the toggle and hit count
                                // The table text grows by one timestamped line per good reply; the
                                // next table rebuild replaces it with the device table.
                                String textInArea = deviceListText.getText();
                                String textAreaTog = textInArea + Log.timeStamp() + " || " + esn + "\ttoggles:\t" + tFull + "   " + "|| Counter(Hits): " + hFull + " max: " + motionCountMax + "\n";
                                //TextArea style autoscroll down
                                DefaultCaret caret = (DefaultCaret)deviceListText.getCaret();
                                // ALWAYS_UPDATE moves the caret to the end after each setText,
                                // keeping the newest line in view even though this runs on a
                                // worker thread.
                                caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
                                deviceListText.setText(textAreaTog);
                                selectedFileText.setText(tog);

                            } else {
                                if (out == null)
                                    Log.createLog("super", "Did not get a response");
                                else
                                    Log.logBytes("super", out);
                            }
                            Util.sleep(sleepDelay); ///adjust the delay as you get more devices
                    }
                        catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }
        };
        
        Thread thread = new Thread(runner);
        thread.start();        
    }

    //get the standardDeviation of the data
    private double _standardDeviation(int Numbers[], int validNum){
        // Sample standard deviation of the first validNum entries: mean, squared differences, sum
        // divided by validNum - 1, square root. For 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5, the
        // squares sum to 32, 32 / 7 is about 4.571 and the result about 2.138.
        float addingUp = 0;
        float average = 0;
        double standardDev = 0;
        int n = 0;
        //------------------------STEP 1: Calculate mean---------------------------------------------------//
        for(n=0; n<validNum; n++)
        {
            addingUp = Numbers[n] + addingUp;
        }
        average = addingUp/(validNum);  //stores the average

        //------------------------STEP 2: subtract each number from the average and square the result------------//
        double step2 = 0, step4 = 0, step5 = 0;
        // Holds up to 50 squares, matching the 50-entry sample arrays in getAccelerometer; a
        // validNum above 50 throws ArrayIndexOutOfBoundsException.
        double[] step3 = new double[50]; //this array stores the squared value

        for(n=0; n<validNum; n++)
            {
                step2 = Numbers[n]-average;
                step3[n] = step2*step2; //these are the numbers to add up for the variance
            } 

        //------------------------STEP 3: add up the squares and divide by (count - 1) ----------//
        for(n=0; n<validNum; n++)
            {
                step4 = step3[n] + step4;
            }
        // A validNum of 1 gives 0 / 0 and a NaN result; a validNum of 0 divides 0 by -1 and
        // returns negative zero, which is above no positive threshold.
        step5 = step4/(validNum-1); //sample variance
        standardDev = Math.sqrt(step5); //and take the sqrt and there is the standard deviation
        return standardDev; //returns the double
    }

    //Get the Length x,y or z from which it is the smallest
    private int minimum(int x, int y, int z) {
        // Returns the smallest of three lengths, logging the inputs and the choice.
        Log.createLog("XYZ valid length", "x: " + x + " y: " + y + " z: " + z);
        // x 5, y 3, z 3 picks y; x 5, y 4, z 2 fails this test because z is below y and picks z;
        // equal values pick x.
        if(x > y && z >= y) { Log.createLog("XYZ valid length", "y" + y); return y; }
        else if(x > z) { Log.createLog("XYZ valid length", "z" + z); return z; }
        else { Log.createLog("XYZ valid length", "x" + x); return x; }
    }

    //get all of the accelerometer information
    private void getAccelerometer(){
        Runnable runner = new Runnable(){
            @Override
            public void run() {
                // One sample buffer per axis, reused on every poll; entries past the current valid
                // count keep older values but are not read.
                int[] fullByteX = new int[50];
                int[] fullByteY = new int[50];
                int[] fullByteZ = new int[50];
                int counterX = 38; //same 38 for all
                int counterY = 38;
                int counterZ = 38;
                int validLengthX = 15;
                int validLengthY = 15;
                int validLengthZ = 15;
                // Kept across polls, so when an axis reply fails the log line shows that axis's
                // last good text, or "null" before the first.
                String textX = null;
                String textY = null;
                String textZ = null;
                // Deviations persist across units and passes; an axis whose reply fails keeps its
                // previous value in the motion check below.
                double standardDevX = 0.0, standardDevY = 0.0, standardDevZ = 0.0;
                String _textArrayX = null, _textArrayY = null, _textArrayZ = null;
                int num = 1;
                // More than one unit multiplies the divisor by five: 3 units give 625 / 15 = 41,
                // while one unit gives 625.
                if (numberOfDevices > 1){
                    num = numberOfDevices*5;
                } else {
                    num = numberOfDevices;
                }
                int sleepDelay = 625/num;
                updateDevicesButton.setEnabled(false);
                refreshDevicesButton.setEnabled(false);
                selectFileButton.setEnabled(false);
                _enableTrackSettingWidgets(false);
                unlimitedTrackEnabled.setEnabled(false);
                suspendTrackCheckBox.setSelected(false);
                submitSettingsButton.setEnabled(false);
                vibrationTestButton.setText("Stop Test");
                vibrationTestButton.setEnabled(true);
                Log.disableLoggingOfTag("PROTOCOL");                
                Log.createLog("updater", "number of devices: " + numberOfDevices);

            while (runtest){

                for (DeviceUpdateProgress progress : _deviceProgresses) {
                    SPOTDevice device = progress.device;
                    progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
                    try{
                            if (device == null)
                                Log.createLog("super", "No device found");

                            //------------------------------------------------------//
                            //------------------------------------------------------//
                            //now we are sending the X value
                            byte[] command = { (byte) 0xaa, 0x05, 0x20, 0x00, 0x00 };
                            // The last two command bytes receive the CRC before sending.
                            Util.appendCRC(command);
                            // The three axes are queried with three separate commands that differ
                            // only in the command byte, each reply checked against that byte.
                            byte[] out = device.transferRawData(command);
                            // The ESN is read once per unit and used for all three axis lines and
                            // the motion summary.
                            int esn = progress.device.getESN();
                            if (out != null && Util.dataHasValidCRC(out) && (out[2] == 0x20)) {
                                _textArrayX = ""; //Clear the string for the next report
                                // Byte 3 gives the number of 16-bit samples that follow, starting
                                // at byte 4.
                                int validBytesX = 0x00FF & out[3]; //this is the number of valid values
                                int fbCounter = 0;
                                // The loop stops before index 2n+3: with 3 samples counterX is 9,
                                // and the loop reads pairs at 4, 6 and 8, covering bytes 4 to 9.
                                counterX = (validBytesX*2)+3;

                                for (int i = 4; i < counterX; i+=2) {
                                    int HighByte = 0x00FF & out[i];
                                    int LowByte = 0x00FF & out[i+1];
                                    int FullByte = (( HighByte << 8 | LowByte ) & 0x0000FFFF );
                                    // Values above 0x7F are taken as negative 16-bit values:
                                    // 0xFFFE becomes ~0xFFFE + 1 masked to 2, then -2.
                                    if (FullByte > 0x007F){ FullByte = ((~FullByte+0x1)&0xFFFF)*-1; } //two's complement if it contains negatives
                                    fullByteX[fbCounter] = FullByte;
                                    _textArrayX += ("\t" + FullByte);
                                    fbCounter++;
                                }
                                // Only the samples from this reply enter the deviation.
                                standardDevX = _standardDeviation(fullByteX, validBytesX);

                                // Pads with "*" cells so the raw byte dump lines up: 15 samples
                                // give 21 - 15 = 6 cells, and 20 or more give one.
                                int tab = 20-validBytesX;
                                int t;
                                String tabs = "*\t";
                                for (t = 0; t < tab; t++){
                                    tabs += "*\t";
                                }
                                //set bytes as a string
                                String testingStr = Util.byteString(out);
                                // The X line is only logged further down, after all three axes
                                // have been queried.
                                textX = "stdevX: " + standardDevX + "\tlength: " + validBytesX + _textArrayX + "\t" + tabs + testingStr;
                            }

                            //------------------------------------------------------//
                            //------------------------------------------------------//
                            //now we are sending the Y value
                            command = new byte[]{ (byte) 0xaa, 0x05, 0x21, 0x00, 0x00 };

                            Util.appendCRC(command);
                            out = device.transferRawData(command);
                            if (out != null && Util.dataHasValidCRC(out) && (out[2] == 0x21)) {
                                _textArrayY = ""; //Clear the string for the next report
                                int validBytesY = 0x00FF & out[3];
                                int fbCounter = 0;
                                counterY = (validBytesY*2)+3;

                                for (int i = 4; i < counterY; i+=2) {
                                    int HighByte = 0x00FF & out[i];
                                    int LowByte = 0x00FF & out[i+1];
                                    int FullByte = (( HighByte << 8 | LowByte ) & 0x0000FFFF );
                                    if (FullByte > 0x007F){ FullByte = ((~FullByte+0x1)&0xFFFF)*-1; } //two's complement if it contains negatives
                                    fullByteY[fbCounter] = FullByte;
                                    _textArrayY += ("\t" + FullByte);
                                    fbCounter++;
                                }

                                standardDevY = _standardDeviation(fullByteY, validBytesY);

                                int tab = 20-validBytesY;
                                int t;
                                String tabs = "*\t";
                                for (t = 0; t < tab; t++){
                                    tabs += "*\t";
                                }
                                //set bytes as a string
                                String testingStr = Util.byteString(out);

                                textY = "stdevY: " + standardDevY + "\tlength: " + validBytesY + _textArrayY + "\t" + tabs + testingStr;

                            }

                            //now we are getting the Z value !!!
                            command = new byte[]{ (byte) 0xaa, 0x05, 0x22, 0x00, 0x00 };

                            Util.appendCRC(command);
                            out = device.transferRawData(command);

                            if (out != null && Util.dataHasValidCRC(out) && (out[2] == 0x22)) {
                                _textArrayZ = ""; //Clear the string for the next report
                                int validBytesZ = 0x00FF & out[3];
                                int fbCounter = 0;
                                counterZ = (validBytesZ*2)+3;

                                for (int i = 4; i < counterZ; i+=2) {
                                    int HighByte = 0x00FF & out[i];
                                    int LowByte = 0x00FF & out[i+1];
                                    int FullByte = (( HighByte << 8 | LowByte ) & 0x0000FFFF );
                                    if (FullByte > 0x007F){ FullByte = ((~FullByte+0x1)&0xFFFF)*-1; } //two's complement if it contains negatives
                                    fullByteZ[fbCounter] = FullByte;
                                    _textArrayZ += ("\t" + FullByte);
                                    fbCounter++;
                                }

                                standardDevZ = _standardDeviation(fullByteZ, validBytesZ);

                                int tab = 20-validBytesZ;
                                int t;
                                String tabs = "*\t";
                                for (t = 0; t < tab; t++){
                                    tabs += "*\t";
                                }
                                String testingStr = Util.byteString(out);
                                textZ = "stdevZ: " + standardDevZ + "\tlength: " + validBytesZ + _textArrayZ + "\t" + tabs + testingStr;
                                
                            } else { if (out == null) Log.createLog("super", "Did not get a response"); else Log.logBytes("super", out); } // ERROR MESSAGES FOR DEVS
                            // Motion is judged from the three deviations against two thresholds.
                            double thresh = 2.0;
                            double thresh5 = 3.0;
                            
                            String textValuesVibration = "";
                            String fMotion = "FALSE";
                            boolean two5deg = false;
                            boolean one5deg = false;
                            boolean editCaseBoth = false;

                            // Two or more axes above 2.0 set two5deg and start the code prefix as
                            // "-5", otherwise "-7".
                            if ((standardDevX > thresh && standardDevY > thresh) || (standardDevY > thresh && standardDevZ > thresh) || (standardDevX > thresh && standardDevZ > thresh)){
                                textValuesVibration = "-5\t";
                                two5deg = true;
                            } else {
                                textValuesVibration = "-7\t";
                            }

                            // Any single axis above 3.0 sets one5deg and prepends "-9", otherwise
                            // "-11".
                            if ((standardDevX > thresh5) || (standardDevY > thresh5) || (standardDevZ > thresh5)){
                                textValuesVibration = "-9\t" + textValuesVibration;
                                one5deg = true;
                            } else {
                                textValuesVibration = "-11\t" + textValuesVibration;
                            }

                            // Either flag means motion. Deviations 2.5, 2.1 and 0.3 set two5deg
                            // only, giving codes -1, -11, -5 and Motion TRUE; 0.5, 0.4 and 3.2 set
                            // one5deg only; all below 2.0 give -3, -11, -7 and FALSE.
                            if (two5deg || one5deg){
                                textValuesVibration = "-1\t" + textValuesVibration;
                                editCaseBoth = true;
                                fMotion = "TRUE";
                            } else {
                                textValuesVibration = "-3\t" + textValuesVibration;
                            }

                            // The timestamp goes before the whole existing table text, while the
                            // new summary line is appended at its end.
                            String textInArea = Log.timeStamp() + " " + deviceListText.getText();
                            String tog = esn + ": Motion: " + fMotion + " || 2AX: " + two5deg + " || 1AX: " + one5deg;
                            textInArea = textInArea + tog + "\n";
                            //TextArea style autoscroll down
                            DefaultCaret caret = (DefaultCaret)deviceListText.getCaret();
                            caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
                            deviceListText.setText(textInArea);
                            selectedFileText.setText(tog);

                            // One log line per unit per pass with the verdict and the three raw
                            // deviations, followed by the three axis lines.
                            Log.createLog("", esn + "\tMotion:\t" + fMotion + "\t2AX: " + two5deg + "\t1AX: " + one5deg + "\t\t\t" + standardDevX + "\t" + standardDevY + "\t" + standardDevZ);

                            textInArea = deviceListText.getText() + tog + "\n";
                            Log.createLog("",esn + "|||\t" + textX);
                            Log.createLog("",esn + "|||\t" + textY);
                            Log.createLog("",esn + "|||\t" + textZ);
                            Util.sleep(sleepDelay); ///adjust the delay as you get more devices
                    }
                        catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }
        };
        
        Thread thread = new Thread(runner);
        thread.start();        
    }

    // =======================================
    //    Submit Settings for all Devices 
    // =======================================
    private void _submitSettings() {
        // Runs wholly on the event thread: units are written one after another and the window does
        // not repaint until the loop ends.
        String nmmInterval = newMovementIntervalTextField.getText();
        // Non-numeric text throws NumberFormatException before any widget is disabled or any
        // device is written.
        int newMovementInterval = Integer.parseInt(nmmInterval);
        // Controls are disabled before writing and restored at the end by the refresh calls.
        updateDevicesButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        selectFileButton.setEnabled(false);
        _enableTrackSettingWidgets(false);
        submitSettingsButton.setEnabled(false);
        vibrationTestButton.setEnabled(false);
        _enableTrackSettingWidgets(false);
        updateDevicesButton.setEnabled(false);
        // These are read once before the loop, so every unit gets the same values.
        boolean trkenabled = unlimitedTrackEnabled.isSelected();
        boolean suspendEnabled = suspendTrackCheckBox.isSelected();
        // New movement and dock mode are sent only when unlimited tracking is on; with tracking
        // unticked both go as false whatever their boxes show.
        boolean newMovementEnabled = (newMovementCheckBox.isSelected() && trkenabled);
        boolean dockModeEnabled = (dockmodeCheckBox.isSelected() && trkenabled);        
        // Auto power is on only when the enable button is selected.
        boolean autoPowerOnEnabled = jRadioButtonAutoPowerOn.isSelected();
        
        int trkInterval;
        if (trkenabled) {
            // Both "10" and tracking disabled send the ten-minute code.
            if (trackingIntervalRadioTwoAndHalf.isSelected())
                trkInterval = SPOTDevice.TWO_AND_A_HALF_MINUTE_TRACKING;
            else if (trackingIntervalRadioFive.isSelected())
                trkInterval = SPOTDevice.FIVE_MINUTE_TRACKING;
            else if (trackingIntervalRadioThirty.isSelected())
                trkInterval = SPOTDevice.THIRTY_MINUTE_TRACKING;
            else if (trackingIntervalRadioSixty.isSelected())
                trkInterval = SPOTDevice.SIXTY_MINUTE_TRACKING;
            else
                trkInterval = SPOTDevice.TEN_MINUTE_TRACKING;
        } else 
            trkInterval = SPOTDevice.TEN_MINUTE_TRACKING;
    
        
        // Units are written in list order, ascending ESN.
        for (DeviceUpdateProgress progress : _deviceProgresses) {
            SPOTDevice device = progress.device;
            // Reset to Pending first, so a unit's cell shows this submission's result and not an
            // earlier one.
            progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
            boolean result = false;
            
            
            
            try {
                // Each later write happens only if the one before returned true: general settings,
                // then the status interval for trace units, then auto power where the firmware
                // supports it. Non-trace units stop after the first write.
                result = device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval); 
                if (result && device.isTrace()){
                    String statusInterval = statusMessageInterval.getText();
                    // Non-numeric status text marks the device Error, and the loop goes on.
                    int statusIntervalValue = Integer.parseInt(statusInterval);
                    result = device.writeStatusMessageInterval(statusIntervalValue);
                    if (result && device.firmwareSupportIt()){
                        result = device.setAutoOnEnabled(autoPowerOnEnabled);  
                    }
                }
                // Any false step marks Failed; a unit whose settings write succeeded but whose
                // status write returned false reads Failed.
                progress.settingsUpdateResult = result ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed;
            }
            catch (IOException | NumberFormatException e) {
                Log.logException(e);
                progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;
            }
        }

        // Select and refresh are enabled directly; everything else comes from the recompute calls.
        selectFileButton.setEnabled(true);
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshSettingsWidgets();
        _refreshDeviceListUI();
        
        // Shown once the loop ends, whatever the per-unit results.
        JOptionPane.showMessageDialog(this, "Settings update complete. See status window for individual device results.", "Complete", JOptionPane.INFORMATION_MESSAGE);
    }

    
    /**
     * Walks the listed units with the same disable, per-unit result and restore steps as
     * _submitSettings, choosing accelerometer or vibration threshold calls by hwAcc.
     */
    private void _lowerThresholds() {
        updateDevicesButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        selectFileButton.setEnabled(false);
        _enableTrackSettingWidgets(false);
        submitSettingsButton.setEnabled(false);
        vibrationTestButton.setEnabled(false);
        _enableTrackSettingWidgets(false);
        updateDevicesButton.setEnabled(false);

        
        for (DeviceUpdateProgress progress : _deviceProgresses) {
            SPOTDevice device = progress.device;
            progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
            boolean result = false;
            
            try {
                if (result && device.isTrace()){
                    // hwAcc reflects the last table rebuild, so one choice applies to every unit
                    // in this pass.
                    if (hwAcc){
                        Log.createLog("|1734|", "ACC");
                        device.loadAccDetectionSettings();
                        device.setAccDetectionSensitivity();
                        device.setBBToggleHitThresholdAlt();
                        device.loadAccDetectionSettings();
                    } else {
                        device.loadVibrationSensorThresholds();
                        device.setVibrationSensorThresholds();
                        device.loadVibrationSensorThresholds();
                    }
                }
                progress.settingsUpdateResult = result ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed;
            } 
            catch (IOException e) {
                // An IOException marks the unit Error instead of Success or Failed.
                Log.logException(e);
                progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;
            }
        }

        selectFileButton.setEnabled(true);
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshSettingsWidgets();
        _refreshDeviceListUI();
        
        JOptionPane.showMessageDialog(this, "Settings update complete. See status window for individual device results.", "Complete", JOptionPane.INFORMATION_MESSAGE);
    }

    
    // ==============================================
    //    Start Uploading the Selected Firmware File
    // ==============================================
    
    private void _startUpload() {
        // The bar is reset to zero and shown; it is hidden again on a read failure or by the
        // completion step.
        uploadProgressBar.setValue(0);
        updateDevicesButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        selectFileButton.setEnabled(false);
        uploadProgressBar.setVisible(true);
        _enableTrackSettingWidgets(false);
        submitSettingsButton.setEnabled(false);
        vibrationTestButton.setEnabled(false);
        // get the selected firmware file
        File firmwareFile = _firmwareFileChooser.getSelectedFile();
        // The whole file is read into one string and handed unchanged to every unit's upload.
        String fileContents = null;
        
        try {
            // A read failure of either kind leaves null, which routes to the error branch below.
            fileContents = Util.readFileAsString(firmwareFile);
        } 
        catch (FileNotFoundException e) {
            fileContents = null;
            e.printStackTrace();
        } 
        catch (IOException e) {
            fileContents = null;
            e.printStackTrace();
        }

        if (fileContents != null) {
            // The counter rises by the full list size before the first thread starts, so a fast
            // first upload cannot drop it to zero while others are still being launched.
            synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
            for (DeviceUpdateProgress progress : _deviceProgresses) {
                // Each unit gets its own thread, so uploads run in parallel and can finish in any
                // order.
                _uploadFirmwareToDevice(progress, fileContents);
            }
        } else {
            // Settings and test buttons stay disabled here until actionPerformed's refresh calls
            // recompute them.
            _alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
            selectFileButton.setEnabled(true);
            refreshDevicesButton.setEnabled(true);
            uploadProgressBar.setVisible(false);
        }
       // When uploads started, rows without a result now read "Pending" because the counter is
       // above zero.
       _refreshDeviceListUI(); 
    }
    
    /**
     * Runs one unit's upload on a new thread and records the outcome in that unit's entry.
     */
    private void _uploadFirmwareToDevice(DeviceUpdateProgress progress, String firmware) {
        Runnable runner = new Runnable() {
            public void run() {
                // _devicesBeingUpdated counts uploads in progress, all from before any thread
                // starts. While it is above zero, the settings and upload widgets stay disabled and
                // pending results read "Pending".
                try {
                    SPOTDevice spot = progress.device;
                    // The listener's first three callbacks do nothing; only progress is reported.
                    UploadFirmwareResult result = spot.uploadBootloader(firmware, new UploadFirmwareProgressListener(){
                        
                        public void deviceEnteredBootloader(){} //not necessary
                        

                        public void fileDidValidate(int linesInFirmware){} //not necessary
                        

                        public void deviceEnteredApplication(){}
                        

                        // Every unit's thread reports to the one shared bar, so it shows whichever
                        // upload reported last, scaled to that upload's total.
                        public void firmwareDidUpdateprogress(final int linesUploaded, final int totalLines) {
                            // Swing widgets are updated on the event thread through invokeLater.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    uploadProgressBar.setMaximum(totalLines);
                                    uploadProgressBar.setValue(linesUploaded);
                                }
                            });
                        }
                        
                    });
                    progress.result = result;
                } catch (Exception e) {
                    Log.logException(e);
                    // Any Exception, not only IOException, counts as a failed upload, so the
                    // counter below is still lowered.
                    progress.result = UploadFirmwareResult.UPLOAD_FAILED;
                }
                final boolean lastUpload;
                // Decrement and zero test happen under one lock, so only one thread can see the
                // count reach zero.
                synchronized (MultiSettingsUpdater.this) { lastUpload = --_devicesBeingUpdated == 0; }
                // The window is changed on the event thread. Only the thread that brings the count
                // back to zero has the completion step run and the dialog shown.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _refreshDeviceListUI();
                        if (lastUpload)
                        _uploadFirmwareDidFinishForAllDevices();
                    }
                });
            }
            
        };
        
        Thread thread = new Thread(runner);
        thread.start();    
    }
    
    /**
     * This runs on the event thread once the upload thread that finished last has ended.
     */
    private void _uploadFirmwareDidFinishForAllDevices() {
        // Re-enables what _startUpload disabled; the button state set here is then recomputed, and
        // the caller has already rebuilt the table.
        Log.createLog("SuperUpdater", "Finished Updating Devices");
        updateDevicesButton.setEnabled(true);
        uploadProgressBar.setVisible(false);  
        refreshDevicesButton.setEnabled(true);
        selectFileButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshSettingsWidgets();
        
        JOptionPane.showMessageDialog(this, "Firmware Upload complete. See status window for individual device results.", "Complete", JOptionPane.INFORMATION_MESSAGE);
    }
    
    public class validBytes { //not used anywhere
       public int HighByte;
       public int LowByte;
    }
    
    /**
     * Per-unit record shared by the table, settings, tests and uploads; it is kept across
     * refreshes while the unit stays attached.
     */
    public class DeviceUpdateProgress {
        // Settings update progress values
        public static final int SettingsError =  -1;
        public static final int SettingsPending = 0;
        public static final int SettingsFailed =  1;
        public static final int SettingsSuccess = 2;
        
        /**
         * Open device handle, closed by _refreshDevices when the unit drops out of the list.
         */
        public SPOTDevice device = null;
        /**
         * HID path used to recognise the same unit on the next refresh.
         */
        public String path = null;
        /**
         * Null until an upload for this unit ends; textForResult shows null as Ready or Pending.
         */
        public UploadFirmwareResult result = null;
        public int settingsUpdateResult = SettingsPending;
    }
    
    // ===========
    //    Views
    // ===========
    private void initComponents() {
        selectFileButton = new JButton();
        selectedFileText = new JTextField();
        updateDevicesButton = new JButton();
        refreshDevicesButton = new JButton();
        jScrollPane1 = new JScrollPane();
        deviceListText = new JTextArea();
        jLabel2 = new JLabel();
        trackingIntervalRadioTwoAndHalf = new JRadioButton();
        trackingIntervalRadioSixty = new JRadioButton();
        trackingIntervalRadioTen = new JRadioButton();
        trackingIntervalRadioFive = new JRadioButton();
        trackingIntervalRadioThirty = new JRadioButton();
        jSeparator3 = new JSeparator();
        jLabel10 = new JLabel();
        jSeparator4 = new JSeparator();
        jLabel11 = new JLabel();
        jLabel7 = new JLabel();
        jLabel5 = new JLabel();
        newMovementIntervalTextField = new JTextField();
        jLabel4 = new JLabel();
        newMovementCheckBox = new JCheckBox();
        dockmodeCheckBox = new JCheckBox();
        suspendTrackCheckBox = new JCheckBox();
        unlimitedTrackEnabled = new JCheckBox();
        jPanel1 = new JPanel();
        uploadProgressBar = new JProgressBar();
        jLabel9 = new JLabel();
        statusMessageInterval = new JTextField();
        vibrationTestButton = new JButton();
        testingNotes = new JTextField();
        newFileCheckBox = new JCheckBox();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        submitSettingsButton = new JButton();
        lowerThresholdsButton = new JButton();
        jRadioButtonAutoPowerOn = new JRadioButton();
        jRadioButtonNotAutoPowerOn = new JRadioButton();

        // The window is fixed at 930 by 600 and cannot be resized, so every widget below sits at
        // fixed pixel coordinates.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(930, 600));
        setPreferredSize(new Dimension(930, 600));
        setResizable(false);
        setSize(new Dimension(930, 600));
        // AbsoluteConstraints take x, y, width and height, with -1 meaning the preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        selectFileButton.setText("Choose File");
        getContentPane().add(selectFileButton, new AbsoluteConstraints(493, 457, 206, -1));

        selectedFileText.setEditable(false);
        selectedFileText.setHorizontalAlignment(SwingConstants.TRAILING);
        selectedFileText.setText("Select Firmware");
        getContentPane().add(selectedFileText, new AbsoluteConstraints(20, 458, 467, -1));

        updateDevicesButton.setBackground(new Color(32, 119, 127));
        updateDevicesButton.setFont(new Font("Arial", 0, 18)); // NOI18N
        updateDevicesButton.setForeground(new Color(255, 255, 255));
        updateDevicesButton.setText("Update Firmware");
        updateDevicesButton.setBorder(BorderFactory.createEtchedBorder());
        // Its content area is not filled; the colored panel added later at the same bounds
        // supplies the background behind the white text.
        updateDevicesButton.setContentAreaFilled(false);
        updateDevicesButton.setMaximumSize(new Dimension(87, 23));
        updateDevicesButton.setMinimumSize(new Dimension(87, 23));
        updateDevicesButton.setPreferredSize(new Dimension(87, 23));
        // This handler is empty; the upload starts through actionPerformed, which the constructor
        // adds as a second listener.
        updateDevicesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateDevicesButtonActionPerformed(evt);
            }
        });
        getContentPane().add(updateDevicesButton, new AbsoluteConstraints(493, 491, 206, 40));

        refreshDevicesButton.setText("Refresh Devices");
        getContentPane().add(refreshDevicesButton, new AbsoluteConstraints(20, 11, -1, -1));

        jScrollPane1.setForeground(new Color(0, 153, 153));

        deviceListText.setEditable(false);
        deviceListText.setColumns(20);
        deviceListText.setForeground(new Color(0, 102, 102));
        deviceListText.setRows(5);
        // The table area sits in a scroll pane 890 by 200, so long device tables and test output
        // can scroll.
        jScrollPane1.setViewportView(deviceListText);

        getContentPane().add(jScrollPane1, new AbsoluteConstraints(20, 40, 890, 200));

        jLabel2.setText("Unlimited Tracking:");
        getContentPane().add(jLabel2, new AbsoluteConstraints(20, 287, -1, -1));

        trackingIntervalRadioTwoAndHalf.setText("2.5");
        getContentPane().add(trackingIntervalRadioTwoAndHalf, new AbsoluteConstraints(187, 283, -1, -1));

        trackingIntervalRadioSixty.setText("60");
        getContentPane().add(trackingIntervalRadioSixty, new AbsoluteConstraints(389, 283, -1, -1));

        trackingIntervalRadioTen.setText("10");
        trackingIntervalRadioTen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackingIntervalRadioTenActionPerformed(evt);
            }
        });
        getContentPane().add(trackingIntervalRadioTen, new AbsoluteConstraints(279, 283, -1, -1));

        trackingIntervalRadioFive.setText("5");
        getContentPane().add(trackingIntervalRadioFive, new AbsoluteConstraints(230, 283, -1, -1));

        trackingIntervalRadioThirty.setText("30");
        getContentPane().add(trackingIntervalRadioThirty, new AbsoluteConstraints(334, 283, -1, -1));
        getContentPane().add(jSeparator3, new AbsoluteConstraints(10, 430, 910, -1));

        jLabel10.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel10.setText("Update Firmware");
        getContentPane().add(jLabel10, new AbsoluteConstraints(20, 436, -1, -1));
        getContentPane().add(jSeparator4, new AbsoluteConstraints(10, 246, 910, -1));

        jLabel11.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel11.setText("Update Settings");
        getContentPane().add(jLabel11, new AbsoluteConstraints(20, 259, -1, -1));

        jLabel7.setText("New Movement:");
        getContentPane().add(jLabel7, new AbsoluteConstraints(33, 317, -1, -1));

        jLabel5.setText("Dock Mode:");
        getContentPane().add(jLabel5, new AbsoluteConstraints(270, 323, -1, -1));

        newMovementIntervalTextField.setColumns(3);
        newMovementIntervalTextField.setText("0");
        newMovementIntervalTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newMovementIntervalTextFieldActionPerformed(evt);
            }
        });
        getContentPane().add(newMovementIntervalTextField, new AbsoluteConstraints(194, 314, -1, -1));

        jLabel4.setText("Suspend Track:");
        getContentPane().add(jLabel4, new AbsoluteConstraints(253, 353, -1, -1));
        getContentPane().add(newMovementCheckBox, new AbsoluteConstraints(146, 314, -1, -1));
        getContentPane().add(dockmodeCheckBox, new AbsoluteConstraints(340, 320, -1, -1));
        getContentPane().add(suspendTrackCheckBox, new AbsoluteConstraints(340, 350, -1, -1));

        unlimitedTrackEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                unlimitedTrackEnabledActionPerformed(evt);
            }
        });
        getContentPane().add(unlimitedTrackEnabled, new AbsoluteConstraints(146, 284, -1, -1));

        // The progress bar sits in its own panel, 467 wide, at the left of the upload row.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addComponent(uploadProgressBar, GroupLayout.PREFERRED_SIZE, 467, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addComponent(uploadProgressBar, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addGap(0, 11, Short.MAX_VALUE)));
        getContentPane().add(jPanel1, new AbsoluteConstraints(20, 491, -1, -1));

        jLabel9.setText("Status Message:");
        getContentPane().add(jLabel9, new AbsoluteConstraints(31, 345, -1, -1));

        statusMessageInterval.setColumns(3);
        statusMessageInterval.setText("0");
        statusMessageInterval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                statusMessageIntervalActionPerformed(evt);
            }
        });
        getContentPane().add(statusMessageInterval, new AbsoluteConstraints(146, 340, -1, -1));

        vibrationTestButton.setText("Accelerometer Test");
        vibrationTestButton.setToolTipText("");
        vibrationTestButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                vibrationTestButtonActionPerformed(evt);
            }
        });
        getContentPane().add(vibrationTestButton, new AbsoluteConstraints(762, 310, 140, 40));

        testingNotes.setColumns(3);
        testingNotes.setText("add notes here");
        testingNotes.setToolTipText("");
        testingNotes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testingNotesActionPerformed(evt);
            }
        });
        getContentPane().add(testingNotes, new AbsoluteConstraints(730, 390, 185, -1));
        getContentPane().add(newFileCheckBox, new AbsoluteConstraints(890, 370, -1, -1));

        jLabel6.setText("Start New Log File:");
        jLabel6.setToolTipText("");
        getContentPane().add(jLabel6, new AbsoluteConstraints(780, 370, -1, -1));

        jPanel2.setBackground(new Color(32, 119, 127));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 206, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 40, Short.MAX_VALUE));

        // Added after the upload button at the same bounds, so it is lower in the z-order and
        // paints behind the button.
        getContentPane().add(jPanel2, new AbsoluteConstraints(493, 491, 206, 40));

        jLabel1.setFont(new Font("sansserif", 0, 10)); // NOI18N
        jLabel1.setText("Trace Only: Use 24 for 24 hours");
        jLabel1.setToolTipText("");
        getContentPane().add(jLabel1, new AbsoluteConstraints(30, 370, -1, -1));

        submitSettingsButton.setText("Submit Settings");
        submitSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitSettingsButtonActionPerformed(evt);
            }
        });
        getContentPane().add(submitSettingsButton, new AbsoluteConstraints(430, 350, 150, 50));

        lowerThresholdsButton.setText("Lower Thresholds");
        lowerThresholdsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lowerThresholdsButtonActionPerformed(evt);
            }
        });
        getContentPane().add(lowerThresholdsButton, new AbsoluteConstraints(762, 260, 140, 40));

        jRadioButtonAutoPowerOn.setText("Enable Auto Power On");
        getContentPane().add(jRadioButtonAutoPowerOn, new AbsoluteConstraints(30, 400, -1, -1));

        jRadioButtonNotAutoPowerOn.setText("Disable Auto Power On");
        getContentPane().add(jRadioButtonNotAutoPowerOn, new AbsoluteConstraints(190, 400, -1, -1));

        // pack() sizes the window to its preferred size, set above to the same 930 by 600.
        pack();
    }

    /**
     * These generated handlers have empty bodies, so each click is acted on in actionPerformed
     * alone.
     */
    private void updateDevicesButtonActionPerformed(ActionEvent evt) {
    }

    private void trackingIntervalRadioTenActionPerformed(ActionEvent evt) {
    }

    private void newMovementIntervalTextFieldActionPerformed(ActionEvent evt) {
    }

    private void unlimitedTrackEnabledActionPerformed(ActionEvent evt) {
    }

    private void statusMessageIntervalActionPerformed(ActionEvent evt) {
    }

    private void vibrationTestButtonActionPerformed(ActionEvent evt) {
    }

    private void testingNotesActionPerformed(ActionEvent evt) {
    }

    private void submitSettingsButtonActionPerformed(ActionEvent evt) {
    }

    private void lowerThresholdsButtonActionPerformed(ActionEvent evt) {
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        
        // Stored before the form is built because the constructor reads it to decide where output
        // goes.
        clArgs = args;

        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Nimbus is used if installed; any failure is logged and the default look is kept.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MultiSettingsUpdater.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MultiSettingsUpdater.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MultiSettingsUpdater.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MultiSettingsUpdater.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The window is built and shown on the event thread.
                new MultiSettingsUpdater().setVisible(true);
            }
        });
    }
}
