/*
 * Shows a window that finds attached MCP2210 HID units, flashes one of two firmware hex files to
 * all of them at once, and then writes matching tracking settings. Refresh rebuilds
 * _deviceProgresses, one entry per HID path sorted by ESN, and _refreshDeviceListUI redraws the
 * status text from it. Each upload button reads its hex file, raises _devicesBeingUpdated by the
 * number of units and starts one thread per unit. The thread that lowers the count to zero
 * triggers the completion routine on the event thread. That routine runs the settings routine
 * chosen by the tenMinutesNeeded and thirtyMinutesNeeded flags. The Spot3 flag, set while the list
 * is redrawn, blocks both upload buttons and raises a warning popup.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

public class MultiDeviceUpdaterTraceHeartBeatUnits extends javax.swing.JFrame implements ActionListener
{
    /**
     * Set by main from the command-line arguments before the window is created.
     */
    static String[] clArgs;

    private static final long serialVersionUID = 1L;
    
    public class validBytes
    {
        public int HighByte;
        public int LowByte;
    }

    private javax.swing.JFileChooser _firmwareFileChooser;

    /**
     * Status record for one attached unit, matched to the HID path it was opened on; result stays
     * null until that unit's upload thread ends.
     */
    public class DeviceUpdateProgress
    {
        /**
         * Codes for settingsUpdateResult: Pending is the default and is set again as each unit's
         * settings write begins, Failed means a write returned false, Error means a write threw
         * IOException.
         */
        public static final int SettingsError = -1;
        public static final int SettingsPending = 0;
        public static final int SettingsFailed = 1;
        public static final int SettingsSuccess = 2;
        
        public SPOTDevice device =null;
        public String path = null;
        public UploadFirmwareResult result = null;
        public int settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
    }
   
    /**
     * Replaced as a whole by _refreshDevices, so entries that are still attached carry their
     * upload and settings results across refreshes.
     */
    private ArrayList<DeviceUpdateProgress> _deviceProgresses = new ArrayList<DeviceUpdateProgress>();

    private ButtonGroup trackingIntervalButtonGroup = new ButtonGroup();
    /**
     * Creates new form MultiDeviceUpdaterTraceHeartBeatUnits
     */
    public MultiDeviceUpdaterTraceHeartBeatUnits()
    {
        
        // Must come first, because the buttons and text area used below are null until it runs.
        initComponents();
        this.setLocationRelativeTo(null);
        // The thirty-minute button is hidden from the start, so in this window only the ten-minute
        // upload can be started by a user.
        specialFirmwareButton.setVisible(false);
        uploadProgressBar.setVisible(false);
        // When the native library fails to load, this frame is never registered as a listener, so
        // the buttons reach only the empty generated handlers.
        if (!ClassPathLibraryLoader.loadNativeHIDLibrary()) {
            _alertUserOfError("Linker Error", "Could not load necessary libraries");
        } else
        {            
            this.setTitle("Multi-Device Updater - SPOT Trace HeartBeat Units");
            this.refreshDevicesButton.addActionListener(this);
            updateDevicesButton.addActionListener(this);
            this.specialFirmwareButton.addActionListener(this);
        if (!MLee){
            this.specialFirmwareButton.setText("Update Settings");
        }
        }
        // No scan has run yet, so the list is empty: the upload button starts disabled and the
        // text reads "No devices connected" until Refresh is pressed.
        this._refreshStartUploadButton();
        this._refreshDeviceListUI();
        if(Spot3){
            this._alertUserOfSpot3();
        }    
        
        
    }
    
        
    @Override
    public void actionPerformed(ActionEvent event)
    {  
        // Every branch falls through to the redraw below, which sets the button states again;
        // while uploads are counted, _refreshStartUploadButton keeps both upload buttons disabled.
        Object source = event.getSource();
        if(source == refreshDevicesButton){
            deviceListText.setText("Loading Devices....");
            // The scan must come before the redraw, which reads _deviceProgresses and sets Spot3
            // from it.
            _refreshDevices();
            _refreshDeviceListUI();
            if(Spot3){
            _alertUserOfSpot3();
            }
            
        }
        else if(source == updateDevicesButton){
            _startUpload();
        }
        else if (source == specialFirmwareButton){
            _startSpecialUpload();
        }
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        if(Spot3){
            _alertUserOfSpot3();
        } 
        
    }
    
    /** refreshDevices finds all currently connected devices and performs maintenance
     *  1.) any devices already accounted for have their state persisted
     *  2.) new devices that are online and responsive are added to our device table
     *  3.) old devices that are no longer connected are removed 
     */
    private void _refreshDevices()
    {
        String text = "refreshing";
        deviceListText.setText(text);
        // These enables last only until actionPerformed calls _refreshStartUploadButton, which
        // decides the real state from the new list.
        updateDevicesButton.setEnabled(true);
        specialFirmwareButton.setEnabled(true);
        
        boolean _allDevicesAdded = true;
        try {
            HIDManager manager = HIDManager.getInstance();
            HIDDeviceInfo devs[] = manager.listDevices();
            
            // A null list returns early and leaves the previous _deviceProgresses unchanged; the
            // second listDevices call only supplies the status text.
            if (devs == null) {
                text = "list devices: " + manager.listDevices();
                deviceListText.setText(text);
                return;
            }
                        
            ArrayList<DeviceUpdateProgress> temp= new ArrayList<DeviceUpdateProgress>();
            for(HIDDeviceInfo dev : devs){
                
                // Any HID device whose vendor and product ids do not both match the MCP2210 is
                // skipped.
                if( dev.getVendor_id() == MCP2210Device.VENDOR_ID && dev.getProduct_id() == MCP2210Device.PRODUCT_ID){
                // only MCP2210 devices are handled
                }else{
                    continue;
                }
                
                DeviceUpdateProgress foundProg = null;
                
                // Paths are compared without regard to case, and the loop does not stop, so if two
                // entries match, the last one wins.
                for (DeviceUpdateProgress prog : _deviceProgresses) {
                    if(prog.path.equalsIgnoreCase(dev.getPath())){
                        foundProg = prog;
                    }
                }
                
                if(foundProg != null){
                    temp.add(foundProg);
                }else{
                    // new device, create a SPOTDevice for it
                     SPOTDevice spotDevice = _deviceFromHIDInfo(dev, manager);
 
                    if (spotDevice != null){
                        DeviceUpdateProgress progress = new DeviceUpdateProgress();
                        progress.path = dev.getPath();
                        progress.device = spotDevice;
                        temp.add(progress);
                    }else{
                        // A unit that cannot be opened or initialized is left out of the list and
                        // only reported in the popup below.
                        _allDevicesAdded = false;
                    }
                }
            }
            // Compares with greater-than rather than subtraction, so ESNs far apart cannot
            // overflow into the wrong sign.
            Comparator<DeviceUpdateProgress> comparator = new Comparator<DeviceUpdateProgress>() {
                @Override
                public int compare(DeviceUpdateProgress c1, DeviceUpdateProgress c2) {
                    
                    int a = c1.device.getESN();
                    int b = c2.device.getESN();
                    
                    if(a > b){
                        return 1;
                    }else if(b > a){
                        return -1;
                    }
                    
                    return 0;
                }
             };
            
            // Sorts by ascending ESN, so a unit whose ESN reads -1 comes before every unit with a
            // positive ESN.
            Collections.sort(temp, comparator);            
            // Replacing the list drops devices that are no longer attached. Devices that are still
            // attached keep their entry, including the upload and settings results already shown.
            // Units that are no longer connected are closed as they drop out of the list.
            for (DeviceUpdateProgress dropped : _deviceProgresses)
                if (!temp.contains(dropped)) dropped.device.close();
            _deviceProgresses = temp;
            if(!_allDevicesAdded){
                _alertUserOfError("Refresh Device Error", "Not all devices are ready and capable to communicate with.");
            }
        } catch(IOException e){
            _alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the HID path and wraps it as a SPOTDevice, returning null when the unit cannot be
     * opened, initialized or read.
     */
    private SPOTDevice _deviceFromHIDInfo(HIDDeviceInfo info, HIDManager manager)
    {
        SPOTDevice spot;
        MCP2210Device microchip = null;
        try {
            HIDDevice dev = manager.openByPath(info.getPath());
            microchip = new MCP2210Device(dev);
            spot = new SPOTDevice(microchip);
            // Short-circuit order matters: the ESN is read only once initialization has succeeded,
            // and failing either check closes the unit.
            if(spot.waitForInitialization() && spot.loadESN()){
                // A unit in bootloader mode is kept with only its ESN loaded, so the list later
                // shows it as "(BSL)" with no version.
                if(spot.inApplicationMode()){
                    spot.loadFirmwareVersion();
                    spot.loadHardwareVersion();
                    spot.loadVibrationSensorThresholds();
                }
            }else{
                // Closing here releases the handle opened above, since a null return leaves
                // nothing else holding it.
                spot.close();
                spot = null;
            }
        } catch (Exception e) {
            // A device opened before the throw is closed, so no handle is left open.
            if (microchip != null) microchip.close();
            spot = null;
            e.printStackTrace();
        }
        return spot;
    }
    
    private void _refreshStartUploadButton()
    {
        /*
         This boolean will only be true if there are devices, 
         if no uploads are in progress,
         and if Spot3 is not found
         */
        boolean enable = (_deviceProgresses != null) && (_deviceProgresses.size() > 0 && _devicesBeingUpdated == 0 && !Spot3);
        updateDevicesButton.setEnabled(enable);
        // With MLee false the second button stays disabled whatever the list holds.
        if(MLee){
            specialFirmwareButton.setEnabled(enable);
        }else{
            /*Setting button as disabled or false*/
            specialFirmwareButton.setEnabled(false);
        }
       
    }
    
    private int _devicesBeingUpdated = 0;
    /**
     * Maps an upload result to its status word; a null result reads "Ready" when no upload is
     * counted and "Pending" while any upload is.
     */
    private String textForResult(UploadFirmwareResult result){
        
        if(result == null){
            if(_devicesBeingUpdated == 0){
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
                
            // Any result not named above shows as an empty status.
            default:
                return "";
        }
    }
    
    /**
     * Builds the status text from _deviceProgresses, one line per unit, and sets Spot3 and
     * numberOfDevices as it goes.
     */
    private void _refreshDeviceListUI()
    {
        String text = "";
        deviceListText.setText(text);
        int realIndex = 1;
        // Cleared before the loop so the flag reflects only the units listed now; a Gen3 unit that
        // was unplugged stops blocking uploads.
        Spot3 = false;
       try {
           HIDManager manager = HIDManager.getInstance();
           HIDDeviceInfo devs[] = manager.listDevices();
           
           // The HID list is read again only to tell a null result apart; the lines themselves
           // come from _deviceProgresses.
           if (devs == null) {
               text = "no devices connected";
               deviceListText.setText(text);
           } else if(_deviceProgresses != null && _deviceProgresses.size() > 0){
             
               for (DeviceUpdateProgress progress : _deviceProgresses) {
                    String res = this.textForResult(progress.result);
                   
                   String fw = "";
                    
                    /* Following are rules for displaying FW version to users*/
                    /*
                     If SPOT is in Application mode.
                     */
                    if(progress.device.inApplicationMode()){
                        /* First, display FW major version number. */
                        fw += String.valueOf(progress.device.getFirmwareMajorVersion());
                        /* Next, display FW minor version number. */
                        fw += "."+String.valueOf(progress.device.getFirmwareMinorVersion());
                        /* Check to see if FW is beta or official. */
                        if(!progress.device.firmwareIsOfficialRelease()){
                            /* If FW is Beta version we add the beta version number. */
                            fw += "."+String.valueOf(progress.device.getFirmwareRevisionNumber()) + "  ";
                        }
                        
                        // Revision numbers 1 and 2 add an interval label; any other revision adds
                        // none.
                        if(MLee){
                            if(progress.device.getFirmwareRevisionNumber() == 1){
                                fw += " [10 minute interval - 1 burst]";
                            }else if(progress.device.getFirmwareRevisionNumber() == 2){
                                fw += "[30 minute interval - 3 bursts]";
                            }
                        }
                        
                    }else{
                        /* If Spot is not in application, then it's considered to be in 
                          * BootStrap or Bootloader mode and will display the tag for it.
                         */
                        fw = "(BSL)";
                    }
                    //When the ESN is missing, FFFFFFF is shown.
                   String esn; 

                    // A unit whose ESN reads -1 gets no index number and is not checked for Gen3.
                    if(progress.device.getESN() == -1)
                    {
                        esn = "FFFFFFF";
                    }
                    else
                    {
                        if(progress.device.isSpot3())    
                          {
                           Spot3 = true;
                           Log.createLog("found TRACE", "***********************************" + progress.device.getESN());

                          }
                        Log.createLog("found", "***********************************" + progress.device.getESN());
                        
                        // realIndex rises only for units with a readable ESN, so numbering skips
                        // the -1 lines.
                        esn = realIndex + ":  " + progress.device.getESN();        
                        realIndex++;
                    }
                    
                    String settings = " "; //settings == Tracking Interval

                    String settingsRes;
                    // Any code other than the three named, including Pending, shows as "Pending".
                    switch (progress.settingsUpdateResult) {
                        case DeviceUpdateProgress.SettingsFailed:
                            settingsRes = "Failed ";
                            break;
                        case DeviceUpdateProgress.SettingsSuccess:
                            settingsRes = "Updated";
                            // This text is the same after either settings routine.
                            settings = "\tUnlimited Tracking: " + "60 minutes, New Movement: " + "30 minutes";
                            break;
                        case DeviceUpdateProgress.SettingsError:
                            settingsRes = "Error  ";
                            break;
                            
                        default:
                            settingsRes = "Pending";
                            break;
                    }
                   
                    // With MLee false no line is ever added, so the text area stays empty even
                    // when units are listed.
                    if(MLee){
                        text += esn + "\tFW: " + fw + "\tFirmware: " + res + "\tSettings: " + settingsRes + "\n";
                    }
                   
                }
           } else {
               text = "No devices connected";
           }
           // Example: three units, one with ESN -1, leave realIndex at 3, so numberOfDevices
           // becomes 2.
           this.numberOfDevices = realIndex - 1;
           deviceListText.setText(text);
       } catch(IOException e){
            _alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
            e.printStackTrace();
        }
       // A popup is raised here on every redraw that finds a Gen3 unit, on top of the ones raised
       // by the callers.
       if(Spot3){
           Log.createLog("gen3", "--------------------------------------");
           this._alertUserOfSpot3();
       }
    }
    
    MessagePopupNetBeans popUp = new MessagePopupNetBeans();
    /**
     * Reuses the one popup instance held in popUp.
     */
    private void _alertUserOfSpot3(){ 
        this.popUp.popupMessageDialog("Remove SPOT Gen3", "SPOT Gen3 is not currently supported on this multi-updater and needs to be removed before proceeding with update.", MessagePopupNetBeans.ERROR_POPUP);
        
    }
    
    /**
     * Builds a new popup for each error.
     */
    private void _alertUserOfError(String title, String message){
        
        MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.ERROR_POPUP);
    }
    
    
      
    /**
     * Writes ten-minute tracking with every other mode off to each listed unit, then turns status
     * messages off; it is started on the event thread by _uploadFirmwareDidFinishForAllDevices.
     */
    private void _updateSettingsHeartBeat10()
    {        
        boolean trkenabled = true;
        boolean suspendEnabled = false;
        boolean newMovementEnabled = false; 
        boolean dockModeEnabled = false;
        int trkInterval = SPOTDevice.TEN_MINUTE_TRACKING;
        int newMovementInterval = 0;
        
        // The half-second pause runs on the event thread, so the window does not repaint during
        // it.
        Util.sleep(500);
        for (DeviceUpdateProgress progress : _deviceProgresses) {
            SPOTDevice device = progress.device;
            // Reset before the write so each unit's final code reflects only this pass.
            progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
            
            boolean result = false;
            try {
                result = device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval);

                if (result) {
                    // The status-message write is tried only when the settings write succeeded, so
                    // a Failed code can come from either write.
                    result = device.writeStatusMessageInterval(SPOTDevice.STATUS_MESSAGE_OFF);
                }
                progress.settingsUpdateResult = (result) ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed;

            }catch (IOException e){
                Log.logException(e);

                // Only IOException is caught; any other exception ends the loop and skips the
                // units after it.
                progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;

            }
        }
        
        // Re-enabled here as well as by the completion routine, because this routine runs after it
        // and redraws the list with the new settings codes.
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        
        String title = "Complete";
        String message = "Settings update complete. See status window for individual device results.";
        MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.SUCCESS_POPUP);
    }

  
        
    /**
     * Runs the same per-unit write and status sequence as _updateSettingsHeartBeat10, with its own
     * interval.
     */
    private void _updateSettingsHeartBeat30()
    {        
        boolean trkenabled = true;
        boolean suspendEnabled = false;
        boolean newMovementEnabled = false; 
        boolean dockModeEnabled = false;
        // This routine matches _updateSettingsHeartBeat10 except for this interval, which is thirty
        // minutes here and ten there.
        int trkInterval = SPOTDevice.THIRTY_MINUTE_TRACKING;
        int newMovementInterval = 0;
        
        Util.sleep(500);
        for (DeviceUpdateProgress progress : _deviceProgresses) {
            SPOTDevice device = progress.device;
            progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
            
            boolean result = false;
            try {
                result = device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval);

                if (result) {
                    result = device.writeStatusMessageInterval(SPOTDevice.STATUS_MESSAGE_OFF);
                }
                progress.settingsUpdateResult = (result) ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed;

            }catch (IOException e){
                Log.logException(e);

                progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;

            }
        }
        
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        
        String title = "Complete";
        String message = "Settings update complete. See status window for individual device results.";
        MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.SUCCESS_POPUP);
    }
    
    /**
     * numberOfDevices is set by each redraw to the count of units with a readable ESN; the two
     * flags are set by the upload starters and read by the completion routine.
     */
    private int numberOfDevices = 1;
    private boolean tenMinutesNeeded = false;
    private boolean thirtyMinutesNeeded = false;

    /**
     * Set only by _refreshDeviceListUI and read by the button logic and the popup checks.
     */
    private boolean Spot3 = false;
    
    /**
     * Starts the ten-minute batch: disables all buttons, loads the first hex file and starts one
     * upload thread per listed unit.
     */
    private void _startUpload()
    {
        this.uploadProgressBar.setValue(0);
        this.updateDevicesButton.setEnabled(false);
        this.refreshDevicesButton.setEnabled(false);
        this.uploadProgressBar.setVisible(true);

        this.specialFirmwareButton.setEnabled(false);
        
        // Resolved against the working directory when the window was built, so launching from
        // another directory changes which file is read.
        File firmwareFile = firmwareTrace5min1Burst;
        
        Log.createLog("grabbing FW", "firmware file: " + firmwareFile);

        // These flags are read by _uploadFirmwareDidFinishForAllDevices to choose which settings
        // routine follows the upload, so they are set before any upload thread starts.
        // _startSpecialUpload sets the opposite pair.
        this.tenMinutesNeeded = true;
        this.thirtyMinutesNeeded = false;

        String fileContent = null;
        try {
            fileContent = Util.readFileAsString(firmwareFile);
        }
        catch (FileNotFoundException e) {
            fileContent = null;
            e.printStackTrace();
        }
        catch (IOException e) {
            fileContent = null;
            e.printStackTrace();
        }
        
        if(fileContent != null){
            
            // Raised by the whole list size at once, under the same lock the threads use to lower
            // it.
            synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
            for (DeviceUpdateProgress progress : _deviceProgresses) {
                _uploadFirmwareToDevice(progress, fileContent);
            } 
        }
        else {
            // On a read failure nothing is counted, so _refreshStartUploadButton in
            // actionPerformed enables the upload button again right after this returns.
            _alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
            refreshDevicesButton.setEnabled(true);
            uploadProgressBar.setVisible(false);
        }

        // Runs while the threads are still working, so each unit with a null result shows
        // "Pending".
        _refreshDeviceListUI();
        if(Spot3){
            this._alertUserOfSpot3();
        }

        
    }
    
    /**
     * Starts the thirty-minute batch with the second hex file and the opposite flag pair;
     * otherwise it follows _startUpload step by step.
     */
    private void _startSpecialUpload()
    {
        this.uploadProgressBar.setValue(0);
        this.updateDevicesButton.setEnabled(false);
        this.refreshDevicesButton.setEnabled(false);
        this.uploadProgressBar.setVisible(true);

        this.specialFirmwareButton.setEnabled(false);
        
        File firmwareFile = firmwareTrace30min3bursts;
        
        Log.createLog("grabbing FW", "firmware file: " + firmwareFile);

        this.tenMinutesNeeded = false; 
        this.thirtyMinutesNeeded = true;

        String fileContent = null;
        try {
            fileContent = Util.readFileAsString(firmwareFile);
        }
        catch (FileNotFoundException e) {
            fileContent = null;
            e.printStackTrace();
        }
        catch (IOException e) {
            fileContent = null;
            e.printStackTrace();
        }
        
        if(fileContent != null){
            
            synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
            for (DeviceUpdateProgress progress : _deviceProgresses) {
                _uploadFirmwareToDevice(progress, fileContent);
            } 
        }
        else {
            _alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
            refreshDevicesButton.setEnabled(true);
            uploadProgressBar.setVisible(false);
        }

        _refreshDeviceListUI();
        if(Spot3){
            this._alertUserOfSpot3();
        }

    }
    
    /**
     * Starts one background thread that flashes the given hex text to one unit and records its
     * result in that unit's entry.
     */
    private void _uploadFirmwareToDevice(final DeviceUpdateProgress progress, final String firmware)
    {
        Runnable runner = new Runnable() {
          public void run() {
                // All uploads are counted before any thread starts, and the thread lowers the count
                // when it ends, even after an exception. The thread that brings it back to zero
                // has the completion routine below, and the settings write it starts, run on the
                // event thread, where the window is changed.
                try {
                    final SPOTDevice spot = progress.device;
                    
                    // Only the progress callback does work; the other callbacks are left empty.
                    UploadFirmwareResult result =spot.uploadBootloader(firmware, new UploadFirmwareProgressListener() {

                        @Override
                        public void fileDidValidate(int lineCount) {

                        }

                        @Override
                        public void deviceEnteredBootloader() {

                        }

                        @Override
                        public void firmwareDidUpdateprogress(final int line,
                                final int totalLines) {
                            // All threads share one progress bar, so it shows whichever unit
                            // reported last; the update is queued because Swing components are
                            // changed on the event thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    uploadProgressBar.setMaximum(totalLines);
                                    uploadProgressBar.setValue(line);
                                }
                            });
                        }

                        @Override
                        public void deviceEnteredApplication() {

                        }
                    });
                    
                    // An exception thrown above skips this line and is recorded as UPLOAD_FAILED
                    // instead.
                    progress.result = result;
                    
                } catch(Exception e) {
                    Log.logException(e);
                    progress.result = UploadFirmwareResult.UPLOAD_FAILED;
                }

                final boolean lastUpload;
                // Decrement and test happen in one locked step, so exactly one thread sees zero
                // for the batch.
                synchronized (MultiDeviceUpdaterTraceHeartBeatUnits.this) { lastUpload = --_devicesBeingUpdated == 0; }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _refreshDeviceListUI();
                        if(Spot3){
                            _alertUserOfSpot3();
                        }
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
     * Restores the buttons when a batch ends, shows the completion popup and then queues the
     * chosen settings write.
     */
    private void _uploadFirmwareDidFinishForAllDevices()
    {
        Log.createLog("SuperUpdater", "Finished Updating Devices");
        // Disabled first, then set again by _refreshStartUploadButton from the list and the count,
        // which is zero by now.
        this.updateDevicesButton.setEnabled(false);
        this.uploadProgressBar.setVisible(false);
        this.refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();

        String title = "Complete";
        String message = "Firmware Upload complete. See status window for individual device results.";
        MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.SUCCESS_POPUP);
        
        // The ten-minute flag is checked first, so at most one settings routine runs per batch. It
        // is queued so that it runs after the popup's own queued work, which fills this popup's labels.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(tenMinutesNeeded){
                    _updateSettingsHeartBeat10();
                }else if (thirtyMinutesNeeded){
                    _updateSettingsHeartBeat30();
                }
            }
        });
    }
    
    
    /** This method is called from within the constructor to initialize the form.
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
        specialFirmwareButton = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        uploadProgressBar = new javax.swing.JProgressBar();
        jPanel1 = new javax.swing.JPanel();
        jLabelSpotIcon = new javax.swing.JLabel();
        jPanelWhiteBkgd = new javax.swing.JPanel();

        // Closing the window ends the program, even while upload threads are running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        setPreferredSize(new java.awt.Dimension(812, 580));
        setResizable(false);
        // AbsoluteLayout places each component at the fixed x, y, width and height given when it
        // is added; -1 keeps the preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        updateDevicesButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        updateDevicesButton.setLabel("Update FW 10 min|1 burst");
        updateDevicesButton.setMaximumSize(new java.awt.Dimension(87, 23));
        updateDevicesButton.setMinimumSize(new java.awt.Dimension(87, 23));
        updateDevicesButton.setPreferredSize(new java.awt.Dimension(87, 23));
        // The generated listener calls an empty handler; the upload itself is started through
        // actionPerformed, registered in the constructor.
        updateDevicesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateDevicesButtonActionPerformed(evt);
            }
        });
        getContentPane().add(updateDevicesButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 465, 206, 40));
        updateDevicesButton.getAccessibleContext().setAccessibleName("Released Firmware");

        refreshDevicesButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        refreshDevicesButton.setText("Refresh Devices");
        getContentPane().add(refreshDevicesButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 11, -1, -1));

        jScrollPane1.setForeground(new java.awt.Color(0, 153, 153));

        deviceListText.setEditable(false);
        deviceListText.setColumns(20);
        deviceListText.setForeground(new java.awt.Color(0, 102, 102));
        deviceListText.setRows(5);
        jScrollPane1.setViewportView(deviceListText);

        getContentPane().add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 44, 767, 250));

        specialFirmwareButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        specialFirmwareButton.setLabel("Update FW 30 min|3 bursts");
        specialFirmwareButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                specialFirmwareButtonActionPerformed(evt);
            }
        });
        getContentPane().add(specialFirmwareButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(500, 465, 206, 40));
        getContentPane().add(jSeparator3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 402, 766, -1));
        getContentPane().add(uploadProgressBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(24, 365, 760, 23));

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 760, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 34, Short.MAX_VALUE)
        );

        // Placed on the same bounds as the progress bar.
        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(24, 365, 760, -1));

        jLabelSpotIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/SPOT_Trace_smaller.png"))); // NOI18N
        getContentPane().add(jLabelSpotIcon, new org.netbeans.lib.awtextra.AbsoluteConstraints(344, 420, -1, -1));

        jPanelWhiteBkgd.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout jPanelWhiteBkgdLayout = new javax.swing.GroupLayout(jPanelWhiteBkgd);
        jPanelWhiteBkgd.setLayout(jPanelWhiteBkgdLayout);
        jPanelWhiteBkgdLayout.setHorizontalGroup(
            jPanelWhiteBkgdLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 810, Short.MAX_VALUE)
        );
        jPanelWhiteBkgdLayout.setVerticalGroup(
            jPanelWhiteBkgdLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 570, Short.MAX_VALUE)
        );

        // Added last so it lies beneath the other components, since Swing paints children added
        // earlier on top, and gives the window its white background.
        getContentPane().add(jPanelWhiteBkgd, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 810, 570));

        pack();
    }// </editor-fold>//GEN-END:initComponents
    


    /**
     * Empty; the button's work is done in actionPerformed.
     */
    private void updateDevicesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateDevicesButtonActionPerformed
    }//GEN-LAST:event_updateDevicesButtonActionPerformed

    private void specialFirmwareButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_specialFirmwareButtonActionPerformed
    }//GEN-LAST:event_specialFirmwareButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {

        // Stored before the window is built.
        MultiDeviceUpdaterTraceHeartBeatUnits.clArgs = args;
        
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus look and feel is not found, the default look and feel does not change. 
         */
        try {
            // Takes the first installed look and feel named Nimbus; any failure is logged and the
            // default stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterTraceHeartBeatUnits.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterTraceHeartBeatUnits.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterTraceHeartBeatUnits.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterTraceHeartBeatUnits.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The window is built on the event thread, where the constructor's Swing calls and
                // popups must run.
                new MultiDeviceUpdaterTraceHeartBeatUnits().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextArea deviceListText;
    private javax.swing.JLabel jLabelSpotIcon;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelWhiteBkgd;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JButton refreshDevicesButton;
    private javax.swing.JButton specialFirmwareButton;
    private javax.swing.JButton updateDevicesButton;
    private javax.swing.JProgressBar uploadProgressBar;
    // End of variables declaration//GEN-END:variables

         
    String directory = System.getProperty("user.dir");
    /**
     * Instance fields are initialized in the order they are written, so directory must stay above
     * both File fields; below them, the paths would start with "null".
     */
    File firmwareTrace5min1Burst = new File (  directory + "/hxfl/Thruput5minInterval1Burst.hex");
    /**
     * When true, status lines are drawn, the second button can be enabled and the revision labels
     * are shown; when false the second button is relabelled and kept disabled.
     */
    Boolean MLee = true;
    File firmwareTrace30min3bursts = new File ( directory + "/hxfl/Thruput30minInterval3Bursts.hex");

    private static final int FWREV = 10;
    private static final int FWREVT = 2;
}
