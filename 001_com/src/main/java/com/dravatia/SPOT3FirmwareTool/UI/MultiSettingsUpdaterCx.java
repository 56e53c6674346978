/*
 * Swing window that finds MCP2210 HID devices and wraps each one as a SPOTDevice. It lists each
 * device's versions and settings, and lets the user write one set of tracking settings to every
 * listed device or upload one firmware file to all of them. Each device is held in a
 * DeviceUpdateProgress entry in _deviceProgresses: the refresh rebuilds the list, the list text
 * reads it, and the settings and upload paths store their results in it. Button work is done in
 * actionPerformed, which then refreshes the upload button, the device list and the settings
 * widgets, in that order. The list refresh recomputes onlyTRACE, which the settings refresh reads.
 * Settings are written one device after another on the event thread, while uploads run on one
 * thread per device, counted by _devicesBeingUpdated.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Acts as its own ActionListener for the five controls the constructor registers; the generated
 * per-control listeners below only reach empty stubs.
 */
public class MultiSettingsUpdaterCx extends javax.swing.JFrame implements ActionListener{
    
    private static final long serialVersionUID = 1L;
    /**
     * Command-line arguments. If any are present, output stays on the console instead of going to
     * the log file.
     */
    static String clArgs[];

    /**
     * Creates new form MultiSettingsUpdaterCx
     */
    public MultiSettingsUpdaterCx() {
        // Builds every widget first, because the rest of the constructor and all the refresh
        // helpers use these fields.
        initComponents();
        //redirect out and err to the log file when started without arguments
        if ((clArgs == null || clArgs.length == 0)) {
            // With no arguments, standard output and error go to the log named here.
            Log.redirectOutputToLogFile("TRACE_UPDATER");
        }

        // When the native HID library fails to load, the five controls get no handler here, though
        // the layout setup and the refreshes below still run.
        if (!ClassPathLibraryLoader.loadNativeHIDLibrary()) {
            _alertUserOfError("Linker Error", "Could not load necessary libraries");
        } else {
            setTitle("Trace Multi-Updater - Customer Edition");
            refreshDevicesButton.addActionListener(this);
            newMovementCheckBox.addActionListener(this);
            unlimitedTrackEnabled.addActionListener(this);
            updateDevicesButton.addActionListener(this); 
            submitSettingsButton.addActionListener(this);
        }
        
        //group the radio buttons and set their initial state
        trackingIntervalButtonGroup.add(trackingIntervalRadioFive);
        trackingIntervalButtonGroup.add(trackingIntervalRadioTen);
        trackingIntervalButtonGroup.add(trackingIntervalRadioThirty);
        trackingIntervalButtonGroup.add(trackingIntervalRadioSixty);
        // Starting checked lets _refreshSettingsWidgets enable the tracking controls as soon as a
        // TRACE device is listed.
        unlimitedTrackEnabled.setSelected(true);
        // A submit before any choice therefore sends the five-minute code.
        trackingIntervalRadioFive.setSelected(true);

      
       newMovementButtonGroup.add(newMovementRadio30min);
       newMovementButtonGroup.add(newMovementRadio12hrs);
       newMovementCheckBox.setSelected(false);
     
       jLabel11.setText("Update Settings");
       
       setLocationRelativeTo(null); //center window in screen
        //setup the rest of the UI for the current state, show no devices message
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        _refreshSettingsWidgets();
        
    }
    /**
     * Plain holder for a high and a low byte as two ints.
     */
    public class validBytes
    {
        public int HighByte;
        public int LowByte;
    }
    /**
     * Per-device state shown in the list: the open device, its HID path (the key used to match
     * entries across refreshes), the firmware upload result (null until an upload ends) and the
     * settings result, one of the four constants below.
     */
    public class DeviceUpdateProgress {
        public static final int SettingsError = -1;
        public static final int SettingsPending = 0;
        public static final int SettingsFailed  = 1;
        public static final int SettingsSuccess = 2;
        
        public SPOTDevice device = null;
        public String path = null;
        public UploadFirmwareResult result = null;
        /**
         * Reset to SettingsPending at the start of each settings write, so an earlier outcome
         * never shows for a new run.
         */
        public int settingsUpdateResult = SettingsPending;
    }
    
    /**
     * Replaced as a whole by _refreshDevices, never edited in place, and kept sorted by ESN.
     */
    private ArrayList<DeviceUpdateProgress> _deviceProgresses = new ArrayList<DeviceUpdateProgress>();
    private ButtonGroup trackingIntervalButtonGroup = new ButtonGroup();
    private ButtonGroup newMovementButtonGroup = new ButtonGroup();
    /**
     * Number of upload threads still running. It is changed only inside blocks synchronized on the
     * frame, and the refresh helpers read it to tell an idle window from one mid-upload.
     */
    private int _devicesBeingUpdated = 0;
    /**
     * Set by _refreshDeviceListUI to the number of listed devices with a readable ESN.
     */
    private int numberOfDevices =1;
     private boolean hwAcc = false;
     /**
      * Cleared when the list refresh meets a SPOT3. The settings controls stay disabled while it
      * is false.
      */
     private boolean onlyTRACE = true;
    /**
     * One dialog helper shared by every alert and info popup.
     */
    MessagePopupNetBeans popUp = new MessagePopupNetBeans();

    @Override
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        
        if (source == refreshDevicesButton) {
            deviceListText.setText("Loading Devices....");
            // Rescans the bus first, so the list text that follows is built from the new set of
            // devices.
            _refreshDevices();
            _refreshDeviceListUI();
            
        } else if (source == newMovementCheckBox) {
            _fixFeatures();
        } else if (source == unlimitedTrackEnabled) {
            // Clicking the box puts it back to selected, so unlimited tracking can't be cleared
            // from this window.
            unlimitedTrackEnabled.setSelected(true);
        } else if (source == updateDevicesButton) {
            _startUpload();
        } else if (source == submitSettingsButton) {
            _submitSettings();
        }

        // Runs after every handled action so the controls match the new state. The list refresh
        // precedes the settings refresh because it recomputes onlyTRACE.
        _refreshStartUploadButton();
        _refreshDeviceListUI();
         _refreshSettingsWidgets();
    }
    
    /**
     * Ties the new-movement radios to the checkbox. Checked enables both radios and picks 30
     * minutes when neither is chosen. Unchecked disables both but keeps the last choice, which
     * _submitSettings then ignores.
     */
    private void _fixFeatures(){
        if(newMovementCheckBox.isSelected()){//30min interval default
            if (newMovementButtonGroup.getSelection() == null) {
                newMovementRadio30min.setSelected(true);
            }
            
            newMovementRadio30min.setEnabled(true);
            newMovementRadio12hrs.setEnabled(true);
        }else{
             // The disable is queued to run after the current event has been handled, so it lands
             // after anything else this event does to the radios.
             SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    newMovementRadio30min.setEnabled(false);
                    newMovementRadio12hrs.setEnabled(false);
                }
            });
        }
    }
    
    // this takes devices listed in device manager, finds the corresponding HIDDevice instance, 
    // creates an instance of the MCP2210 class,  and finally creates an instance of SPOTDevice
    // the SPOTDevice in _deviceProgresses is what will be used to communicate with the trace
    private void _refreshDevices() {
        String desc = "refreshing";
        deviceListText.setText(desc);
        try {

            // Cleared by any matching device that _deviceFromHIDInfo returns null for.
            boolean allDevicesAdded = true;
            HIDManager manager = HIDManager.getInstance();
            HIDDeviceInfo[] devs = manager.listDevices();

            // With no HID list, the current entries stay untouched and the text shows the result
            // of a second listDevices call.
            if (null == devs) {
                desc = "list devices: " + manager.listDevices();
                deviceListText.setText(desc);
                return;
            }

            // Built fresh so that devices no longer present drop out. Known paths carry over their
            // existing entry objects, which keeps their upload and settings results across
            // refreshes.
            ArrayList<DeviceUpdateProgress> temp = new ArrayList<DeviceUpdateProgress>();

            for (HIDDeviceInfo dev : devs) {
                // Only the MCP2210 vendor and product pair is considered; every other HID device
                // is skipped.
                if (dev.getVendor_id() == MCP2210Device.VENDOR_ID && dev.getProduct_id() == MCP2210Device.PRODUCT_ID) {
                    DeviceUpdateProgress foundProg = null;
                    // Matches by HID path ignoring case, and doesn't stop at the first hit. Every
                    // entry gets its path when created, so the path compared here is never null.
                    for (DeviceUpdateProgress prog : _deviceProgresses) {
                        if (prog.path.equalsIgnoreCase(dev.getPath())) {
                            foundProg = prog;
                        }
                    }
                    if (foundProg == null) {
                        //create device
                        SPOTDevice spotDevice = _deviceFromHIDInfo(dev, manager);
                        if (spotDevice != null) {
                            DeviceUpdateProgress progress = new DeviceUpdateProgress();
                            progress.path = dev.getPath();
                            progress.device = spotDevice;
                            // New entries start with no upload result and SettingsPending.
                            temp.add(progress);
                        } else {
                            allDevicesAdded = false;
                            //we will display a message to the user saying that not all of the devices could be loaded to be talked to.
                        }
                    } else {
                        temp.add(foundProg);
                    }
                }
            }

            //sort temp array by ESN
            Comparator<DeviceUpdateProgress> comparator = new Comparator<DeviceUpdateProgress>() {
                @Override
                public int compare(DeviceUpdateProgress firstProgress, DeviceUpdateProgress secondProgress) {
                    int firstEsn = firstProgress.device.getESN();
                    int secondEsn = secondProgress.device.getESN();

                    if (firstEsn > secondEsn) {
                        return 1;
                    } else if (secondEsn > firstEsn) {
                        return -1;
                    } else {
                        return 0;
                    }

                }
            };
            java.util.Collections.sort(temp, comparator);

            // Replacing the whole list drops entries for unplugged devices. Devices that failed to
            // load are left out and reported once below, not per device.
            // Units that are no longer connected are closed as they drop out of the list.
            for (DeviceUpdateProgress dropped : _deviceProgresses)
                if (!temp.contains(dropped)) dropped.device.close();
            _deviceProgresses = temp;
            if (!allDevicesAdded) {
                _alertUserOfError("Refresh Device Error", "Not all devices are ready and capable to communicate with.");
            }


        } catch (IOException e) {
            // An IOException thrown before the swap leaves _deviceProgresses as it was.
            _alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");

            e.printStackTrace();
        }


    }
   
    /**
     * Opens the HID path and wraps it first as MCP2210Device, then as SPOTDevice. Returns null
     * when the device does not finish initializing or its ESN cannot be read (the device is then
     * closed), or when any exception is thrown; the caller counts null as a device that could not be added. A device still in
     * bootloader mode is returned without versions or settings loaded, and the list shows it as
     * (BSL).
     */
    private SPOTDevice _deviceFromHIDInfo(HIDDeviceInfo info, HIDManager manager) {
         // Declared outside the try so that the catch block can close it.
         MCP2210Device microchip = null;
         try { 
            HIDDevice dev = manager.openByPath(info.getPath());
            
            microchip = new MCP2210Device(dev);

            SPOTDevice spot = new SPOTDevice(microchip);
            
            // Both checks close the device before returning null, so the caller never holds a
            // device that didn't finish these steps.
            if (!spot.waitForInitialization()) {
                spot.close();
                return null;
            }
            
            if(!spot.loadESN()){
                spot.close();
                return null;
            }

            // These loads run only in application mode. The list refresh checks the same mode
            // before it reads the values they fill.
            if (spot.inApplicationMode()) {
                spot.loadFirmwareVersion();
                spot.loadHardwareVersion();
                spot.loadVibrationSensorThresholds();
                spot.loadAccDetectionSettings();
                spot.loadSensitivitySettings();
            }

            return spot;

        } catch (Exception e) {
            // A device opened before the throw is closed, so no handle is left open.
            if (microchip != null) microchip.close();
            e.printStackTrace();
        }

        return null;

    }
    
    /**
     * Sets each tracking-settings control to the given state. The new-movement radios instead
     * follow their checkbox through _fixFeatures, and the submit button is left to the callers.
     */
    private void _enableTrackSettingWidgets(boolean enable)
    {
        unlimitedTrackEnabled.setEnabled(enable);
        dockmodeCheckBox.setEnabled(enable);
        newMovementCheckBox.setEnabled(enable);
        trackingIntervalRadioFive.setEnabled(enable);
        trackingIntervalRadioTen.setEnabled(enable);
        trackingIntervalRadioThirty.setEnabled(enable);
        trackingIntervalRadioSixty.setEnabled(enable);
        _fixFeatures();
        statusMessageCheckBox.setEnabled(enable);
        
    }
    
    /**
     * Enables the settings controls only when every listed device is TRACE, at least one is listed
     * and no upload is running. Otherwise every control, submit included, is disabled. It reads
     * onlyTRACE, so it must run after _refreshDeviceListUI to reflect the current devices.
     */
    private void _refreshSettingsWidgets(){
        if(onlyTRACE && _deviceProgresses != null && _deviceProgresses.size() > 0 && _devicesBeingUpdated == 0){
            // The gated controls follow the unlimited tracking box, and the box itself is
            // re-enabled just below.
            boolean enable = unlimitedTrackEnabled.isSelected();
            _enableTrackSettingWidgets(enable);
            //the unlimited tracking checkbox stays enabled while a device is loaded
            unlimitedTrackEnabled.setEnabled(true);
            submitSettingsButton.setEnabled(true);
        }else{
            _enableTrackSettingWidgets(false);
            submitSettingsButton.setEnabled(false);
        }
             
    }
    
    /**
     * Upload is allowed only with a non-empty list and no upload in progress. The counter
     * returning to 0 is what re-enables it.
     */
    private void _refreshStartUploadButton() {
        boolean enable = (_deviceProgresses != null && _deviceProgresses.size() > 0 && _devicesBeingUpdated == 0);
        updateDevicesButton.setEnabled(enable);
    }
    
    /**
     * Null means no upload has finished for the device: it reads Ready while the window is idle
     * and Pending while uploads run. Any enum value not listed maps to an empty string.
     */
    private String textForResult(UploadFirmwareResult result) {
        if (result == null) {
            if (_devicesBeingUpdated == 0) {
                return "Ready";
            } else {
                return "Pending";
            }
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
                default:
                    return "";
            }
        }
    }
    
    /**
     * Rebuilds the status text from _deviceProgresses. It also recomputes onlyTRACE, hwAcc (left
     * at the value for the last application-mode device) and numberOfDevices. For TRACE devices it
     * reads the status message interval from the device each time, so every refresh talks to the
     * hardware; while uploads run, the last value read is shown instead. Finished uploads have it
     * run on the event thread.
     */
    private void _refreshDeviceListUI() {
        //clear area before listing the devices
        String text = "";
        // Cleared first, so an IOException below leaves an empty area rather than stale text.
        deviceListText.setText(text);
        int i = 1; //numbering for devices with a valid ESN
        onlyTRACE = true; //loop makes sure only TRACE updaters are used.
        try {
            HIDManager manager = HIDManager.getInstance();
            HIDDeviceInfo[] devs = manager.listDevices();

            // A null HID list shows this message and skips the count, so numberOfDevices keeps its
            // old value.
            if (null == devs) {
                text = "no devices connected";
                deviceListText.setText(text);
            } else {
                if (_deviceProgresses != null && _deviceProgresses.size() > 0) {
                    for (DeviceUpdateProgress progress : _deviceProgresses) {
                        String res = textForResult(progress.result);
                        String fw = "";
                        String hw = "nothing";
                        String setting = "*";
                        String settingOne = "";
                        // Placeholder values that stay in place whenever a value isn't read, as
                        // for vibration-sensor or bootloader devices.
                        int settingTwo = 0;
                        int togglesHits = 0;
                        int toggles = 1;
                        int hits = 1;
                        int stdDev = 1;
                        int stdDev1 = 0;
                        int stdDev2 = 1;
                        int stdDevOneInt = 0;
                        int stdDevOneDec = 1;
                        int stdDevTwoInt = 0;
                        int stdDevTwoDec = 1;
                        // Bootloader devices show (BSL) and none of the version or detection
                        // fields.
                        if (progress.device.inApplicationMode()) {
                            fw = progress.device.getFirmwareMajorVersion() + "." + progress.device.getFirmwareMinorVersion();

                            // A release build shows major.minor, e.g. 1.2. Any other build appends
                            // the revision and two spaces, e.g. "1.2.7  ".
                            if (!progress.device.firmwareIsOfficialRelease()) {
                                fw += "." + progress.device.getFirmwareRevisionNumber() + "  ";
                            }
                            hw = " " + progress.device.getHardwareVersion();
                            // Hardware version 3 packs two detection values into one int. Each
                            // value is a 16-bit half whose high byte prints as the integer part
                            // and whose low byte prints as the fraction.
                            if(progress.device.getHardwareVersion() == 3){//accelerometer hardware
                                hwAcc = true;
                                Log.createLog("updater", "hw " + hwAcc);
                                setting = " ";
                                //Accel Detection Settings
                                 stdDev = progress.device.getAccDetectionSettings();
                                 // For a non-negative value the OR only sets bits that the shift
                                 // then drops. For example, 0x02040305 gives stdDev1 0x0204 and
                                 // stdDev2 0x0305.
                                 stdDev1 =(int)((stdDev | 0xFFFF)>>16);
                                 stdDev2 = stdDev & 0xFFFF;
                                
                                 // Continuing the example, 0x0204 splits into 2 and 4, and 0x0305
                                 // into 3 and 5, so the text reads [2.4 3.5].
                                 stdDevOneInt = (int)((stdDev1 | 0xFF)>>8);
                                 stdDevOneDec = stdDev1 & 0x00FF;
                                
                                 stdDevTwoInt = (int)((stdDev2 | 0xFF)>>8);
                                 stdDevTwoDec = stdDev2 & 0x00FF;
                                setting += " [" + stdDevOneInt + "." +  stdDevOneDec + " " +  stdDevTwoInt+ "." + stdDevTwoDec + "]";
                                 //Sensitivity Settings
                                 togglesHits = progress.device.getSensitivitySetting();
                                 toggles = (int)((togglesHits | 0xFF)>>8);
                                 hits = togglesHits & 0xFF;
                                 setting+= " [" +hits + " hits]";                                         
                            }else{ //vibration sensor hardware
                                hwAcc = false;
                                // Vibration-sensor thresholds come back as a ready-made string and
                                // are shown as read.
                                settingOne = progress.device.getVibrationSensorThresholds();
                                setting = " " + settingOne;
                            }
                        } else {
                            fw = "(BSL)";
                        }
                        String esn = "";
                        // ESN -1 shows a placeholder and takes no number, so the numbering counts
                        // only readable ESNs.
                        if (progress.device.getESN() == -1) {
                            esn = "FFFFFFF";
                        } else {
                            esn = i + ":  " + progress.device.getESN();
                            i++;
                        }
                        
                        //defaults for devices that are not TRACE
                        int status = 0;
                        
                        float trackInterval = 0;
                        int newMovement =0;
                        boolean newMovementEnabled = false;
                        boolean trackUnlEnabled = false;
                        boolean dockEnabled = false;
                        
                        // Only TRACE devices have their tracking settings read. Others keep the
                        // defaults above and fall through to the last line format.
                        if(progress.device.isTrace()){
                            // When idle and the load fails, status stays at 0.
                            if(_devicesBeingUpdated > 0 || progress.device.loadStatusMessageInterval()){
                                status = progress.device.getStatusMessageInterval();
                            }
                            
                            trackInterval = progress.device.getTrackingTimeInterval();
                            trackUnlEnabled = progress.device.isUnlimitedTrackingEnabled();
                            newMovementEnabled = progress.device.isNewMovementModeEnabled();
                            newMovement = progress.device.getNewMovementInterval();
                            dockEnabled = progress.device.isDockModeEnabled();
                        }else if(progress.device.isSpot3()){
                            //only SPOT Trace devices are supported
                            popUp.popupMessageDialog("Remove Devices", "This multi-updater can only work with SPOT Trace.", MessagePopupNetBeans.ERROR_POPUP);
                            onlyTRACE = false;
                        }
                        
                        String settingsRes = "";
                        // Any value other than the three named results, SettingsPending included,
                        // shows Pending.
                        switch (progress.settingsUpdateResult) {
                            case DeviceUpdateProgress.SettingsError:
                                settingsRes = "Error  ";
                                break;
                            case DeviceUpdateProgress.SettingsFailed:
                                settingsRes = "Failed ";
                                break;
                            case DeviceUpdateProgress.SettingsSuccess:
                                settingsRes = "Updated";
                                break;
                            default:
                                settingsRes = "Pending";
                        }
 
                       //new movement enabled so show
                       if (newMovementEnabled) {
                           text += "" + esn + "\t" + fw + "\t" + "TrackInterval: " + trackInterval + "\t" + "NewMovement: " + (newMovement*10) + "\t" + "Status: " + status + "\t" + "Dock Mode: " + dockEnabled + "\t" + "Settings: " + settingsRes + "\t" + "FW: " + res + "\n";

                           //unlimited tracking enabled but not new movement
                        } else if (trackUnlEnabled) {
                            text += "" + esn + "\t" + fw + "\t" + "TrackInterval: " + trackInterval + "\t" + "NewMovement: Not Enabled" + "\t" + "Status: " + status + "\t" + "Dock Mode: " + dockEnabled + "\t" + "Settings: " + settingsRes + "\t" + "FW: " + res + "\n";

                           //everything not enabled so set to none
                        } else {
                            text += "" + esn + "\t" + fw + "\t"  + "Status: " + status + "\t" + "Unlimited Tracking: Not Enabled" + "\t" + "Settings: " + settingsRes + "\t" + "FW: " + res + "\n";
                        }
                        
                        
                    }
                } else {
                    text = "No devices connected";
                }
                // i started at 1 and rose once per readable ESN, so i-1 is that count. For
                // example, three devices, one with ESN -1, give 2.
                numberOfDevices = i-1;
                deviceListText.setText(text);
            }

        } catch (IOException e) {
            _alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");

            e.printStackTrace();
        }
    }
    
    private void _alertUserOfError(String title, String message) {
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.ERROR_POPUP);
    }
    
    /**
     * Makes a text area read-only, wrapping and see-through. The area must sit in a JScrollPane
     * viewport, because its parent gets the clear background and its grandparent is cast to
     * JScrollPane, which throws for any other nesting.
     */
    private void _styleTextArea(JTextArea area) {
        area.setLineWrap(true);
        area.setEditable(false);
        area.setCursor(null);
        area.setOpaque(false);
        area.setEditable(false);


        Color transparent = new Color(0, 0, 0, 0);
        area.setBackground(transparent);
        Container c = area.getParent();
        c.setBackground(transparent);

        JScrollPane pane = (JScrollPane) area.getParent().getParent();
        pane.setBorder(null);
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
    
    
    /**
     * Puts the controls back after a run. It enables the settings and refresh, then runs the same
     * three refreshes, which disable again whatever the current state doesn't allow.
     */
    private void _stopTest() {
        submitSettingsButton.setEnabled(true);
        _enableTrackSettingWidgets(true);
        
        
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshSettingsWidgets();
        _refreshDeviceListUI();
    }
    
    /**
     * Writes one set of settings to every listed device in turn. It is called from actionPerformed
     * on the event thread, so the window doesn't repaint until all writes end.
     */
    private void _submitSettings() {
        // Controls are locked before writing. Refresh and upload return after the loop, and the
        // settings controls return through _refreshSettingsWidgets.
        updateDevicesButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        
        _enableTrackSettingWidgets(false);
        submitSettingsButton.setEnabled(false);
         _enableTrackSettingWidgets(false);
        updateDevicesButton.setEnabled(false);
        
        boolean trkenabled = unlimitedTrackEnabled.isSelected();
        // With unlimited tracking off, new movement and dock mode are sent as off whatever their
        // boxes show.
        boolean newMovementEnabled = newMovementCheckBox.isSelected() && trkenabled;
        boolean dockModeEnabled = dockmodeCheckBox.isSelected() && trkenabled;
        int trkInterval;
        // The 10 radio, or no selection, sends the ten-minute code.
        if (trkenabled) {
            if (trackingIntervalRadioFive.isSelected()) {
                trkInterval = SPOTDevice.FIVE_MINUTE_TRACKING;
            }else if(trackingIntervalRadioThirty.isSelected()){
                    trkInterval=SPOTDevice.THIRTY_MINUTE_TRACKING;
            }else if(trackingIntervalRadioSixty.isSelected()){
                    trkInterval=SPOTDevice.SIXTY_MINUTE_TRACKING;
               }else{
                   trkInterval=SPOTDevice.TEN_MINUTE_TRACKING;
            }
        } else {
            trkInterval=SPOTDevice.TEN_MINUTE_TRACKING;//default
        }
        
        // Sent as 0 when new movement is off, and also when it is on but neither radio is
        // selected.
        int newMovementInterval=0;//default place holder
        if(newMovementEnabled){
            if(newMovementRadio30min.isSelected()){
                newMovementInterval=3;
            }else if(newMovementRadio12hrs.isSelected()){
                newMovementInterval=72;
            }
        }else{//if not enabled, no interval
            newMovementInterval=0;
        }
        
        // A failure on one device doesn't stop the loop; each entry ends as Success, Failed or
        // Error.
        for (DeviceUpdateProgress progress : _deviceProgresses) {
            
            SPOTDevice device = progress.device;
            progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
            boolean result = false;
            // Suspend is sent as off on every write from this method.
            boolean suspendEnabled = false;
            try {
                result = device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval);
                // The status interval is written only after the settings write succeeds, and its
                // result replaces the first. Success therefore means both writes returned true.
                if(result){
                    //TRACE devices also get the status message interval
                    if(device.isTrace()){
                        String statusInterval = "0"; //default turn off.
                        if(statusMessageCheckBox.isSelected()){
                            // A checked box sends 24 and an unchecked box sends 0. The string is
                            // parsed into the int that the device call takes.
                            statusInterval = "24";
                        }
                        int statusIntervalValue = Integer.parseInt(statusInterval);
                        result = device.writeStatusMessageInterval(statusIntervalValue);
                    }
                }
                progress.settingsUpdateResult = result ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed;
            } catch (IOException e) {
                Log.logException(e);
                progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;
            }
        }

        refreshDevicesButton.setEnabled(true);

        _refreshStartUploadButton();
        _refreshSettingsWidgets();
        _refreshDeviceListUI();
        // The popup appears whatever the per-device outcomes; the list text holds the details.
        this.popUpInfo("Settings update complete. See status window for individual device results.", "Complete", MessagePopupNetBeans.SUCCESS_POPUP);
    }
    
    private void popUpInfo(String message, String title, int type) {
        popUp.popupMessageDialog(title, message, type);
    }
    
    /**
     * Reads the firmware file, starts one upload thread per listed device and returns at once. The
     * threads report back through _uploadFirmwareToDevice.
     */
    private void _startUpload() {
        uploadProgressBar.setValue(0);

        updateDevicesButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        uploadProgressBar.setVisible(true);
        
        _enableTrackSettingWidgets(false);
        submitSettingsButton.setEnabled(false);

        //get hexfile
        String directory = System.getProperty("user.dir");
        // The file is looked up under the hxfl folder of the working directory rather than chosen
        // by the user.
        File firmwareFile = new File(directory + "/hxfl/STRC140514V1R2.hex");

        String fileContent = null;
        try {
            fileContent = Util.readFileAsString(firmwareFile);
        } catch (FileNotFoundException e) {
            fileContent = null;
            e.printStackTrace();
        } catch (IOException e) {
            fileContent = null;
            e.printStackTrace();
        }

        // On a read failure no thread starts. The refresh button and the bar are restored here,
        // and the upload button is restored by the refresh that actionPerformed runs next.
        if (fileContent != null) {
            // Uses the same lock as the decrement in each thread, so the count stays exact across
            // threads.
            synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
            for (DeviceUpdateProgress progress : _deviceProgresses) {
                _uploadFirmwareToDevice(progress, fileContent);
            }
        } else {
            _alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
            refreshDevicesButton.setEnabled(true);
            uploadProgressBar.setVisible(false);
        }

        // Entries with no upload result now show Pending, since the counter is non-zero.
        _refreshDeviceListUI();
    }
    
    /**
     * Each upload runs on its own thread. The counter goes up for all before any starts and down when
     * it ends, and the thread that brings it back to 0 has the completion handler run on the event
     * thread. Any exception
     * is recorded as UPLOAD_FAILED, so the list still shows a result for the device.
     */
    private void _uploadFirmwareToDevice(final DeviceUpdateProgress progress, final String firmware) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    SPOTDevice spot = progress.device;

                    // Blocks this worker thread for the whole upload. The progress callback posts
                    // its UI changes to the event thread instead of touching the bar here.
                    UploadFirmwareResult result = spot.uploadBootloader(firmware,
                            new UploadFirmwareProgressListener() {
                                @Override
                                public void fileDidValidate(int length) {
                                }
                                @Override
                                public void deviceEnteredBootloader() {
                                }
                                @Override
                                public void firmwareDidUpdateprogress(final int progress, final int total) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            uploadProgressBar.setMaximum(total);
                                            uploadProgressBar.setValue(progress);
                                        }
                                    });
                                }
                                @Override
                                public void deviceEnteredApplication() {
                                }
                            });

                    progress.result = result;
                } catch (Exception e) {
                    Log.logException(e);
                    progress.result = UploadFirmwareResult.UPLOAD_FAILED;
                }
                final boolean lastUpload;
                // The zero test is captured inside the lock. Re-reading the field outside it could
                // let two threads both see 0, or neither.
                synchronized (MultiSettingsUpdaterCx.this) { lastUpload = --_devicesBeingUpdated == 0; }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Each finishing thread refreshes the list, so that device's result shows
                        // at once.
                        _refreshDeviceListUI();

                        if (lastUpload) {
                            _uploadFirmwareDidFinishForAllDevices();
                        }
                    }
                });
            }
        };

        Thread thread = new Thread(runner);
        thread.start();
    }
    
    /**
     * Run on the event thread once the last upload thread finishes.
     */
    private void _uploadFirmwareDidFinishForAllDevices() {
        // Called after the last decrement with _devicesBeingUpdated at 0, so the refresh calls
        // below re-enable upload and the settings controls.
        com.dravatia.Log.createLog("SuperUpdater", "Finished Updating Devices");
        // re-enable the UI
        updateDevicesButton.setEnabled(true);
        uploadProgressBar.setVisible(false);
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshSettingsWidgets();
       
         this.popUpInfo("Firmware Upload complete. See status window for individual device results.", "Complete", MessagePopupNetBeans.SUCCESS_POPUP);
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        updateDevicesButton = new javax.swing.JButton();
        refreshDevicesButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        deviceListText = new javax.swing.JTextArea();
        jLabel2 = new javax.swing.JLabel();
        trackingIntervalRadioSixty = new javax.swing.JRadioButton();
        trackingIntervalRadioTen = new javax.swing.JRadioButton();
        trackingIntervalRadioFive = new javax.swing.JRadioButton();
        trackingIntervalRadioThirty = new javax.swing.JRadioButton();
        jSeparator3 = new javax.swing.JSeparator();
        jSeparator4 = new javax.swing.JSeparator();
        jLabel11 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        newMovementCheckBox = new javax.swing.JCheckBox();
        dockmodeCheckBox = new javax.swing.JCheckBox();
        unlimitedTrackEnabled = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        uploadProgressBar = new javax.swing.JProgressBar();
        jLabel9 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        statusMessageCheckBox = new javax.swing.JCheckBox();
        newMovementRadio30min = new javax.swing.JRadioButton();
        newMovementRadio12hrs = new javax.swing.JRadioButton();
        jPanelWhiteBackground = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        submitSettingsButton = new javax.swing.JButton();

        // Closing the window ends the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(900, 560));
        setPreferredSize(new java.awt.Dimension(814, 575));
        setResizable(false);
        // Absolute layout gives each component a fixed x, y, width and height; -1 keeps the
        // preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        updateDevicesButton.setBackground(new java.awt.Color(32, 119, 127));
        updateDevicesButton.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        updateDevicesButton.setForeground(new java.awt.Color(255, 255, 255));
        updateDevicesButton.setText("Update Firmware");
        updateDevicesButton.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The button paints no fill. Its teal look comes from jPanel2, which is placed at the same
        // bounds.
        updateDevicesButton.setContentAreaFilled(false);
        updateDevicesButton.setMaximumSize(new java.awt.Dimension(87, 23));
        updateDevicesButton.setMinimumSize(new java.awt.Dimension(87, 23));
        updateDevicesButton.setPreferredSize(new java.awt.Dimension(87, 23));
        // This generated listener reaches an empty stub. The upload is started by the
        // actionPerformed registered in the constructor.
        updateDevicesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateDevicesButtonActionPerformed(evt);
            }
        });
        getContentPane().add(updateDevicesButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(493, 491, 206, 40));

        refreshDevicesButton.setText("Refresh Devices");
        getContentPane().add(refreshDevicesButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 11, -1, -1));

        jScrollPane1.setForeground(new java.awt.Color(0, 153, 153));

        deviceListText.setEditable(false);
        deviceListText.setColumns(20);
        deviceListText.setForeground(new java.awt.Color(0, 102, 102));
        deviceListText.setRows(5);
        jScrollPane1.setViewportView(deviceListText);

        getContentPane().add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 867, 200));

        jLabel2.setText("Unlimited Tracking:");
        getContentPane().add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(17, 300, -1, -1));

        trackingIntervalRadioSixty.setText("60");
        getContentPane().add(trackingIntervalRadioSixty, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 300, -1, -1));

        trackingIntervalRadioTen.setText("10");
        trackingIntervalRadioTen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trackingIntervalRadioTenActionPerformed(evt);
            }
        });
        getContentPane().add(trackingIntervalRadioTen, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 300, -1, -1));

        trackingIntervalRadioFive.setText("5");
        getContentPane().add(trackingIntervalRadioFive, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 300, -1, -1));

        trackingIntervalRadioThirty.setText("30");
        getContentPane().add(trackingIntervalRadioThirty, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 300, -1, -1));
        getContentPane().add(jSeparator3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 410, 867, -1));
        getContentPane().add(jSeparator4, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 246, 867, -1));

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel11.setText("Update Settings");
        getContentPane().add(jLabel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 259, -1, -1));

        jLabel7.setText("New Movement:");
        getContentPane().add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 325, -1, -1));

        jLabel5.setText("Dock Mode:");
        getContentPane().add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(59, 375, -1, -1));
        getContentPane().add(newMovementCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(146, 325, -1, -1));
        getContentPane().add(dockmodeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(146, 375, -1, -1));

        unlimitedTrackEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unlimitedTrackEnabledActionPerformed(evt);
            }
        });
        getContentPane().add(unlimitedTrackEnabled, new org.netbeans.lib.awtextra.AbsoluteConstraints(146, 300, -1, -1));

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(uploadProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 467, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(uploadProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 11, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 491, -1, -1));

        jLabel9.setText("Status Message:");
        getContentPane().add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(31, 350, -1, -1));

        jPanel2.setBackground(new java.awt.Color(32, 119, 127));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 206, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 40, Short.MAX_VALUE)
        );

        // Added after updateDevicesButton at the same bounds, so it is painted behind the button
        // as its background.
        getContentPane().add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(493, 491, 206, 40));
        getContentPane().add(statusMessageCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(146, 350, -1, -1));

        newMovementRadio30min.setText("30 min");
        getContentPane().add(newMovementRadio30min, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 325, -1, -1));

        newMovementRadio12hrs.setText("12 hours");
        getContentPane().add(newMovementRadio12hrs, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 325, -1, -1));

        // Added last, so it lies under every other component as the window's white backdrop. The
        // submit button sits inside it.
        jPanelWhiteBackground.setBackground(new java.awt.Color(255, 255, 255));
        jPanelWhiteBackground.setMinimumSize(new java.awt.Dimension(900, 487));
        jPanelWhiteBackground.setPreferredSize(new java.awt.Dimension(900, 487));
        jPanelWhiteBackground.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel10.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel10.setText("Update Firmware");
        jPanelWhiteBackground.add(jLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 470, -1, -1));

        submitSettingsButton.setText("Submit Settings");
        submitSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submitSettingsButtonActionPerformed(evt);
            }
        });
        jPanelWhiteBackground.add(submitSettingsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 340, 160, 50));

        getContentPane().add(jPanelWhiteBackground, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 900, 560));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Generated stubs with no body; the work for these controls is done in actionPerformed.
     */
    private void updateDevicesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateDevicesButtonActionPerformed
    }//GEN-LAST:event_updateDevicesButtonActionPerformed

    private void submitSettingsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_submitSettingsButtonActionPerformed
    }//GEN-LAST:event_submitSettingsButtonActionPerformed

    private void trackingIntervalRadioTenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_trackingIntervalRadioTenActionPerformed
    }//GEN-LAST:event_trackingIntervalRadioTenActionPerformed

    private void unlimitedTrackEnabledActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unlimitedTrackEnabledActionPerformed
    }//GEN-LAST:event_unlimitedTrackEnabledActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

         // Must be set before the constructor runs below, because the constructor reads it.
         clArgs = args;
     
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Nimbus is used when installed; otherwise the default look stays, and any failure is
            // only logged.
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
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MultiSettingsUpdaterCx().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextArea deviceListText;
    private javax.swing.JCheckBox dockmodeCheckBox;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelWhiteBackground;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JCheckBox newMovementCheckBox;
    private javax.swing.JRadioButton newMovementRadio12hrs;
    private javax.swing.JRadioButton newMovementRadio30min;
    private javax.swing.JButton refreshDevicesButton;
    private javax.swing.JCheckBox statusMessageCheckBox;
    private javax.swing.JButton submitSettingsButton;
    private javax.swing.JRadioButton trackingIntervalRadioFive;
    private javax.swing.JRadioButton trackingIntervalRadioSixty;
    private javax.swing.JRadioButton trackingIntervalRadioTen;
    private javax.swing.JRadioButton trackingIntervalRadioThirty;
    private javax.swing.JCheckBox unlimitedTrackEnabled;
    private javax.swing.JButton updateDevicesButton;
    private javax.swing.JProgressBar uploadProgressBar;
    // End of variables declaration//GEN-END:variables
}
