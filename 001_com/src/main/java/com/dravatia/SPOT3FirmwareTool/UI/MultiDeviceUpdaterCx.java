/*
 * Runs a Swing window that finds each HID device matching MCP2210Device's vendor and product IDs
 * and lists each unit by ESN with its firmware and upload status. It then flashes one bundled hex
 * file to all listed units at once. A refresh opens each new HID path into a SPOTDevice and keeps
 * it in an ESN-sorted list of DeviceUpdateProgress records, which the list view, the settings
 * writer and the upload code all share. An upload reads one hex file, chosen by which unit type is
 * present, then starts one worker thread per device. The threads post progress and results back
 * through the event thread and count down a shared counter; the last decrement triggers the
 * completion dialog. The upload buttons stay disabled while that counter is above zero or while
 * both unit types are connected.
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
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Acts as its own listener for the three buttons; the constructor registers it, and all real
 * button handling goes through actionPerformed.
 */
public class MultiDeviceUpdaterCx extends javax.swing.JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * One record per connected unit, keyed by its HID path. A refresh reuses the same record for a
	 * path still present, so upload and settings results survive a refresh; result stays null
	 * until an upload for that unit ends.
	 */
	public class DeviceUpdateProgress {
		/**
		 * Codes for settingsUpdateResult: a thrown IOException gives SettingsError and a write
		 * that returns false gives SettingsFailed.
		 */
		public static final int SettingsError = -1;
		public static final int SettingsPending = 0;
		public static final int SettingsFailed = 1;
		public static final int SettingsSuccess = 2;

		public SPOTDevice device = null;
		public String path = null;
		public UploadFirmwareResult result = null;
		public int settingsUpdateResult = SettingsPending;
	}

	static String[] clArgs;
	
	public class validBytes {
		   public int LowByte;
		   public int HighByte;
	}
	
	
    /** Creates new form MultiDeviceUpdaterCx */
    public MultiDeviceUpdaterCx() {
        initComponents();
        this.setLocationRelativeTo(null);
        // The bar stays hidden until an upload starts, and is hidden again when all uploads end or
        // the firmware file cannot be read.
        this.uploadProgressBar.setVisible(false);

        // The listeners are attached only when the native HID library loads, so after a load
        // failure the buttons do nothing.
        if (!ClassPathLibraryLoader.loadNativeHIDLibrary()) {
        		_alertUserOfError("Linker Error", "Could not load necessary libraries");
        } else {
        	this.setTitle("Multi-Device Updater - JDoe 2017.09.11");

            this.refreshDevicesButton.addActionListener(this);
            this.releasedFWButton.addActionListener(this);
            this.specialFirmwareButton.addActionListener(this);
            
            if (!MLee) {
            	this.specialFirmwareButton.setText("Update Settings");
            }
            //added for 72 hour FW update 
            this.specialFirmwareButton.setText("72 Hour FW");
            // These labels replace the ones set in initComponents.
            this.releasedFWButton.setText("Released FW");
            
            this.jLabelSpotIcon.setVisible(false);
        }

        // The upload buttons start disabled, because no device record exists yet.
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        if (Trace && Spot3) {_alertUserOfMixedUnits();}
    }

    private JFileChooser _firmwareFileChooser;
    /**
     * Current devices in ascending ESN order. _refreshDevices replaces the whole list, and the
     * list view, the upload loops and the settings loop read it.
     */
    private ArrayList<DeviceUpdateProgress> _deviceProgresses = new ArrayList<DeviceUpdateProgress>();
    private ButtonGroup trackingIntervalButtonGroup = new ButtonGroup();
    /**
     * Number of uploads still running. It is raised by the whole list size before any thread
     * starts and lowered by one as each worker ends, both under this window's monitor; while it is
     * above zero the upload buttons stay disabled and a null result reads "Pending".
     */
    private int _devicesBeingUpdated = 0;
    /**
     * Count of listed units with a readable ESN, set at the end of each list rebuild.
     */
    private int numberOfDevices = 1;
    private boolean hwAcc = false;
    /**
     * Recomputed from scratch on every list rebuild: Trace becomes true if any listed unit with a
     * readable ESN reports isTrace, and Spot3 if any other unit does. Both true means mixed unit
     * types, which blocks uploads.
     */
    private boolean Trace = false;
    private boolean Spot3 = false;
    
    /**
     * The firmware paths resolve against the process working directory as read when the window is
     * built.
     */
    String directory = System.getProperty("user.dir");
    File firmwareSPOT3 = new File(directory + "/hxfl/2800033401SPOT3v1R10.hex");
    File firmwareTrace = new File(directory + "/hxfl/STRC140514V1R2.hex");
    
    /**
     * When true, the second button uploads the 72-hour firmware and each row shows the unit's
     * firmware status. When false, that button stays disabled, pressing it would write settings
     * instead, and each row becomes a removal notice.
     */
    Boolean MLee = true;
    File firmwareSpecialSPOT3 = new File(directory + "/hxfl/SPOT3-v1_11rc3-no-suspend-for-first-72-hours.hex");
    File firmwareSpecialTrace = new File(directory + "/hxfl/SpotTrace-20151101-V1_4_1.hex");
   
    File esnList = new File(directory + "/hxfl/20150319_102474.txt");

    private boolean hexkey = false;
    int hexkeyCounter = 0;



    /**
     * Firmware minor versions that the list labels as officially released: FWREV for Spot3 units
     * and FWREVT for Trace units.
     */
    private static final int FWREV = 10;    
    private static final int FWREVT = 2;    

    /**
     * Shared dialog helper used by the mixed-unit alert; the other alerts build their own.
     */
    MessagePopupNetBeans popUp = new MessagePopupNetBeans();
    
    	    /**
    	     * Runs on the event thread. The refresh button rebuilds the device list, and the two
    	     * upload buttons start uploads that return at once while the work runs on worker
    	     * threads.
    	     */
    	    public void actionPerformed(ActionEvent e) {
    	       Object source = e.getSource();
    	      
    	       if (source == refreshDevicesButton) {	       
    	    	   deviceListText.setText("Loading Devices....");
    	    	   _refreshDevices();
    	           _refreshDeviceListUI();
    	           if (Trace && Spot3) {_alertUserOfMixedUnits();}    	    	   
    	       }
    	       else if (source == releasedFWButton) {
      	    		 	_startUpload();
    	       }
    	       else if (source == specialFirmwareButton) {
        	    	 // With the flag false, the second button writes a fixed settings set instead
        	    	 // of flashing firmware.
        	    	 if (MLee) {
        	    		 	_startSpecialUpload();
    
        	    	 } else {
        	    		 _updateSettingsGKing();
        	    	 }
    	       } 
    	    	// Runs after every branch. After an upload starts the counter is above zero, so
    	    	// this keeps the upload buttons off; after a failed file read the counter is zero
    	    	// again, so they come back on.
    	    	_refreshStartUploadButton();
    	        _refreshDeviceListUI();
    	        if (Trace && Spot3) {_alertUserOfMixedUnits();}    	       
    		}
    
    /**
     * Rebuilds _deviceProgresses from the HID bus. Each matching path already listed keeps its
     * record, and each new path is opened and probed; paths that fail are skipped and reported in
     * a single dialog. Records whose path is gone have their device closed.
     */
    private void _refreshDevices() {
        String devicesString = "refreshing";
        deviceListText.setText(devicesString);
        
        // Enabled here up front; actionPerformed then calls _refreshStartUploadButton, which sets
        // the final state.
        releasedFWButton.setEnabled(true);
        specialFirmwareButton.setEnabled(true);
        try {
            boolean allDevicesAdded = true;
            HIDManager manager = HIDManager.getInstance();
            // If listDevices returns null, the old list is left untouched.
            HIDDeviceInfo infos[] = manager.listDevices();
        	
            if (infos == null) {
                devicesString =  "list devices: " + manager.listDevices();
                deviceListText.setText(devicesString);
            }
            else {
            	
                ArrayList<DeviceUpdateProgress> temp = new ArrayList<DeviceUpdateProgress>();
                for (HIDDeviceInfo info : infos) {
                    // Microchip MCP2210 USB-to-SPI bridge
                    if (info.getVendor_id() == MCP2210Device.VENDOR_ID && info.getProduct_id() == MCP2210Device.PRODUCT_ID) {
                        DeviceUpdateProgress foundProg = null;
                        // The path match ignores case, and if more than one record matches, the
                        // last one found is kept.
                        for (DeviceUpdateProgress prog:_deviceProgresses) {
                            if (prog.path.equalsIgnoreCase(info.getPath())) {
                                foundProg = prog;
                            }
                        }
                        if (foundProg == null) {
                            // Opening a new path waits for the device to initialize; a null result
                            // leaves this path out of the new list.
                            SPOTDevice device = _deviceFromHIDInfo(info, manager);
                            if (device != null) {
                                DeviceUpdateProgress progress = new DeviceUpdateProgress();
                                progress.path = info.getPath();
                                progress.device = device;
                                temp.add(progress);
                            } else {
                                allDevicesAdded = false;
                            }
                        } else {
                            // Reusing the record keeps its open device and its last upload and
                            // settings results.
                            temp.add(foundProg);
                        }
                    }
                }
                // Orders by ESN ascending using comparisons rather than a subtraction, so ESNs far
                // apart cannot overflow the result. For ESNs 500 and 20, compare returns 1 for
                // (500, 20), so 20 sorts first.
                Comparator<DeviceUpdateProgress> comparator = new Comparator<DeviceUpdateProgress>() {
                    public int compare(DeviceUpdateProgress a, DeviceUpdateProgress b) {
                        int aEsn = a.device.getESN();
                        int bEsn = b.device.getESN();
                        if (aEsn > bEsn) {
                            return 1;
                        }
                        if (bEsn > aEsn) {
                            return -1;
                        }
                        return 0;
                    }
                };
                Collections.sort(temp, comparator);
                // Units that are no longer connected are closed as they drop out of the list.
                for (DeviceUpdateProgress dropped : _deviceProgresses)
                    if (!temp.contains(dropped)) dropped.device.close();
                // The drop loop matches by object identity, since DeviceUpdateProgress keeps
                // Object.equals; a kept path passes because temp holds the very same record.
                _deviceProgresses = temp;
                
                
                // One dialog covers all failed paths, however many there are.
                if (!allDevicesAdded) {
                	_alertUserOfError("Refresh Device Error", "Not all devices are ready and capable to communicate with.");
                }
                               
            }
        } catch (IOException e) {
        	// When the HID scan throws, the list keeps its previous contents.
        	_alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
            e.printStackTrace();
        }
    }

    /**
     * Opens the HID path and returns a ready SPOTDevice. It returns null, and closes the device,
     * when the device does not initialize or its ESN cannot be read; also null when any exception
     * is thrown. Version and vibration
     * threshold data are read only in application mode, so a unit in the bootloader gets none.
     */
    private SPOTDevice _deviceFromHIDInfo(HIDDeviceInfo info, HIDManager manager) {
        // Declared outside the try so the catch can close a bridge that was opened before the
        // exception.
        MCP2210Device m2210Device = null;
        try {
            HIDDevice device = manager.openByPath(info.getPath());
            m2210Device = new MCP2210Device(device);
            SPOTDevice spotDevice = new SPOTDevice(m2210Device);
            if (!spotDevice.waitForInitialization()) {
                spotDevice.close();
                return null;
            }
            if (!spotDevice.loadESN()) {
                spotDevice.close();
                return null;
            }
            if (spotDevice.inApplicationMode()) {
                spotDevice.loadFirmwareVersion();
                spotDevice.loadHardwareVersion();
                spotDevice.loadVibrationSensorThresholds();
            }
            return spotDevice;
        } catch (Exception e) {
            // A device opened before the throw is closed, so no handle is left open.
            if (m2210Device != null) m2210Device.close();
            e.printStackTrace();
            return null;
        }
    }  
    
    /**
     * Uploads need at least one device, no upload still running, and not both unit types present.
     * Two idle Spot3 units enable the buttons; adding a Trace unit sets both flags and disables
     * them.
     */
    private void _refreshStartUploadButton() {
        boolean enabled = (_deviceProgresses != null && _deviceProgresses.size() > 0 && _devicesBeingUpdated == 0 && (!Trace || !Spot3));
        releasedFWButton.setEnabled(enabled);
        if (MLee) {
        	specialFirmwareButton.setEnabled(enabled);
        } else {
        	specialFirmwareButton.setEnabled(false);
        }
    }

    /**
     * A null result means the unit has no finished upload: "Ready" when nothing is running,
     * "Pending" while any upload is counted. Enum values not listed return an empty string.
     */
    private String textForResult(UploadFirmwareResult result) {
    	if (result == null) {
            if (_devicesBeingUpdated == 0) { return "Ready"; }
            else { return "Pending"; }
        }
        switch (result) {
            case COULD_NOT_ENTER_BOOTLOADER_MODE: { return "Could not enter bootloader"; }
            case COULD_NOT_ENTER_FIRMWARE_MODE: { return "Could not enter Application"; }
            case HEX_INVALID:{ return "Firwmare File is invalid"; }
            case UPLOAD_FAILED:{ return "Failed"; }
            case UPLOAD_COMPLETED_SUCCESSFULLY:{ return "Complete"; }
            default:{ return ""; }
        }
    }

  /**
   * Rebuilds the status text from _deviceProgresses, one row per record, and recomputes Trace,
   * Spot3 and numberOfDevices as it goes. It runs on the event thread after refreshes, after
   * upload starts and after each upload ends, and it shows the mixed-unit alert itself when it
   * finds both types.
   */
  private void _refreshDeviceListUI() {
        String devicesString = "";
        deviceListText.setText(devicesString);
        int deviceNumber = 1;
        	// Reset before the loop so that removed units no longer count toward a type.
        	Trace = false;
        	Spot3 = false;
        	hexkeyCounter = 0;

        try {
            HIDManager manager = HIDManager.getInstance();
            // The scan result is only checked for null here; the rows come from _deviceProgresses,
            // not from this array.
            HIDDeviceInfo infos[] = manager.listDevices();
           
            if (infos == null) {
                devicesString = "no devices connected";
                deviceListText.setText(devicesString);
            }
            
            else if (_deviceProgresses != null && _deviceProgresses.size() > 0) {
               
            	for (DeviceUpdateProgress progress:_deviceProgresses) {
                    String resultText = textForResult(progress.result);
                    String firmwareText;
                    // Version data are loaded only in application mode, so a bootloader unit shows
                    // "(BSL)" instead of numbers.
                    if (progress.device.inApplicationMode()) {
                        firmwareText = progress.device.getFirmwareMajorVersion() + "." + progress.device.getFirmwareMinorVersion();
                        // Unofficial builds add the revision number; major 1, minor 10 and
                        // revision 3 show as "1.10.3".
                        if (!progress.device.firmwareIsOfficialRelease()) {
                        	firmwareText +=  "." + progress.device.getFirmwareRevisionNumber() + "  ";
                        }
                        if (MLee) {
                        	// && binds tighter than ||, so this is true for a Spot3 unit with
                        	// minor FWREV or a Trace unit with minor FWREVT. A Spot3 unit at minor
                        	// 11 gets the 72-hour label.
                        	if ((progress.device.isSpot3() && (progress.device.getFirmwareMinorVersion() == FWREV) || (progress.device.isTrace() && (progress.device.getFirmwareMinorVersion() == FWREVT)))) {
                        		firmwareText += "  || " + "Officially Released";
                        	} else {
                        		firmwareText += "  || No suspend for first 72 hours";
                        	}
                        }
                    } else {
                        firmwareText = "(BSL)";
                    }

                    String esnText;
                    // An ESN of -1 gets a placeholder, no row number, and sets neither type flag.
                    if(progress.device.getESN() == -1){
                    	esnText = "FFFFFFF";
                    } else {
                        if(progress.device.isTrace()){
                        	Trace = true;
                        	Log.createLog("found TRACE", "***********************************");
                        }else{
                        	Spot3 = true;
                        	Log.createLog("found", "***********************************");
                        }
                        // Rows are numbered from 1 in list order, which is ESN order; with ESNs 20
                        // and 500 the rows read "1:  20" and "2:  500".
                        esnText = deviceNumber + ":  " + progress.device.getESN();
                        deviceNumber++;
                    }

                    String settingUpdateString = " ";
                    String settingsRes;
                    // The default case sits before SettingsSuccess but ends in break, so case
                    // order does not change the result; SettingsPending and any other code give
                    // "Pending".
                    switch(progress.settingsUpdateResult) {
                        case DeviceUpdateProgress.SettingsError:
                            settingsRes = "Error  ";
                            break; 
                        case DeviceUpdateProgress.SettingsFailed:
                            settingsRes = "Failed ";
                            break; 
                        default:
                            settingsRes = "Pending";
                            break;
                        case DeviceUpdateProgress.SettingsSuccess:
                            settingsRes = "Updated";
                            
                            
                            settingUpdateString = "\t" ;
                            settingUpdateString += "Unlimited Tracking: 60 minutes, New Movement: 30 minutes";
                            break;
                    }

                // With the flag false, each row shows only the ESN and a removal notice.
                if(MLee){	
                    devicesString += esnText + "\t" + firmwareText + "\tFirmware: " + resultText + "\n";
	   			} else {
	                    	devicesString += esnText + "\t" + "< Remove device & click refresh; this device not authorized for Unlimited Tracking\n";
	   	        }
        }      
            
            } else {
                devicesString = "No devices connected";
                
            }
            // Counts only rows that got a number: three records with one ESN of -1 leave
            // deviceNumber at 3 and numberOfDevices at 2.
            numberOfDevices = deviceNumber -1;
            deviceListText.setText(devicesString);
            
        } catch (IOException e) {
        	
        	_alertUserOfError("Refresh Error", "There was an error updating the list of connected devices.");
            e.printStackTrace();
        }
        // This runs at the end of every rebuild, so the alert appears whenever a rebuild finds
        // both types.
        if (Trace && Spot3) {_alertUserOfMixedUnits();}
    }
    
    private void _alertUserOfMixedUnits() {
        popUp.popupMessageDialog("Remove Devices", "This multi-updater can only update one type of device at a time. Remove problem units before proceeding with update.", MessagePopupNetBeans.ERROR_POPUP);
                		
    }

    /**
     * Builds a new helper on each call; the local popUp hides the shared field.
     */
    private void _alertUserOfError(String title, String message) {
    	MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.ERROR_POPUP);
    }


    /**
     * Writes one fixed settings set to each listed device in turn on the calling thread, so the
     * window waits until every write ends. Each record is reset to pending first, then set from
     * the outcome: true gives success, false gives failed, and an IOException gives error while
     * the loop moves on to the next device.
     */
    private void _updateSettingsGKing() {
        boolean trkenabled = true;
        boolean suspendEnabled = false;
        boolean newMovementEnabled = true;
        boolean dockModeEnabled = false;
        // Tracking is on at the 60-minute constant with suspend and dock mode off, and new
        // movement is on with interval value 3.
        int trkInterval = SPOTDevice.SIXTY_MINUTE_TRACKING;
        int newMovementInterval = 3;
        for (DeviceUpdateProgress progress:_deviceProgresses) {
            SPOTDevice device = progress.device;
            progress.settingsUpdateResult = DeviceUpdateProgress.SettingsPending;
            boolean success = false;
            try {
                success = device.writeSettings(trkenabled, dockModeEnabled, newMovementEnabled, suspendEnabled, trkInterval, newMovementInterval );
                progress.settingsUpdateResult = success ? DeviceUpdateProgress.SettingsSuccess : DeviceUpdateProgress.SettingsFailed;
            } catch (IOException e) {
                Log.logException(e);
                progress.settingsUpdateResult = DeviceUpdateProgress.SettingsError;
            }
        }
        // The list is rebuilt after the loop so it shows each unit's settings outcome before the
        // summary dialog opens.
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        _refreshDeviceListUI();
        String title ="Complete";
        String message = "Settings update complete. See status window for individual device results.";
        MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.SUCCESS_POPUP);
    }



    
    /**
     * Reads the released hex for the unit type present and hands its text to one upload thread per
     * listed device. The buttons are disabled before the read; if the read fails they are restored
     * and the bar is hidden, otherwise they stay off until the last thread ends.
     */
    private void _startUpload() {

        uploadProgressBar.setValue(0);
        releasedFWButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        uploadProgressBar.setVisible(true);
        specialFirmwareButton.setEnabled(false);
        File firmwareFile = null;
    	// Trace is checked first; the buttons are off when both flags are set, so normally only
    	// one flag is true here.
    	if(Trace) {
    		firmwareFile = firmwareTrace;
    	} else if(Spot3) {
            firmwareFile = firmwareSPOT3;
            Log.createLog("grabbing FW", "firmware file: " + firmwareFile);
        }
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
        
        if (fileContent != null) {
            // The whole list is counted before any thread starts, so an upload that ends quickly
            // cannot bring the counter to zero while others are still being launched. The lock is
            // this window's monitor, the same one the workers use.
            synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
            // Every thread gets the same file text; threads start in ESN order but may finish in
            // any order.
            for (final DeviceUpdateProgress progress:_deviceProgresses) {
                _uploadFirmwareToDevice(progress, fileContent);
            }
        }
        else {
            // A missing file and a read error both end here, since each catch leaves fileContent
            // null.
            _alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
            refreshDevicesButton.setEnabled(true);
            uploadProgressBar.setVisible(false);
        }
    	
        // The rows now read "Pending", because the counter is above zero.
        _refreshDeviceListUI();
        if (Trace && Spot3) {_alertUserOfMixedUnits();}
    }

    /**
     * Same flow as _startUpload but with the 72-hour files, and here Spot3 is checked before
     * Trace.
     */
    private void _startSpecialUpload() {

        uploadProgressBar.setValue(0);
        releasedFWButton.setEnabled(false);
        refreshDevicesButton.setEnabled(false);
        uploadProgressBar.setVisible(true);
        specialFirmwareButton.setEnabled(false);
        File firmwareFile = null;
    	if(Spot3) {
            firmwareFile = firmwareSpecialSPOT3;
            Log.createLog("grabbing FW", "firmware file: " + firmwareFile);
        } else if(Trace) {
            firmwareFile = firmwareSpecialTrace;
        }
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
        
        if (fileContent != null) {
            synchronized (this) { _devicesBeingUpdated += _deviceProgresses.size(); }
            for (final DeviceUpdateProgress progress:_deviceProgresses) {
                _uploadFirmwareToDevice(progress, fileContent);
            }
        }
        else {
            _alertUserOfError("File Error", "The chosen firmware is not readable. Please choose a different file");
            refreshDevicesButton.setEnabled(true);
            uploadProgressBar.setVisible(false);
        }
    	
        _refreshDeviceListUI();
        if (Trace && Spot3) {_alertUserOfMixedUnits();}
    }
    
    /**
     * Each upload runs on its own thread, so several devices are flashed in parallel. Any
     * exception is recorded as UPLOAD_FAILED for that device only. All uploads are counted in
     * _devicesBeingUpdated before any thread starts; the thread that brings the count back to 0
     * has the completion step run. The window itself is changed on the event thread.
     */
    private void _uploadFirmwareToDevice(final DeviceUpdateProgress progress, final String firmware) {
        // Runs on a worker thread; only the progress-bar update and the final list refresh are
        // passed to the event thread.
        Runnable runner = new Runnable() {
            public void run() {
                try {
                	
                	SPOTDevice device = progress.device;
                    // Blocks this thread until the upload ends and returns its result; the
                    // listener's empty methods ignore validation and mode-change events.
                    UploadFirmwareResult result = device.uploadBootloader(firmware, new UploadFirmwareProgressListener() {

                        @Override
                        public void fileDidValidate(int lineCount) {
                            
                        }

                        public void deviceEnteredBootloader() {
                         
                        }

                        @Override
                        public void firmwareDidUpdateprogress(final int linesWritten, final int totalLines) {
                            // Every worker writes to the same bar, so with several devices it
                            // shows whichever device reported last. At 40 of 200 lines the bar
                            // shows 20%.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    uploadProgressBar.setMaximum(totalLines);
                                    uploadProgressBar.setValue(linesWritten);
                                }
                            });
                        }

                        public void deviceEnteredApplication() {
                           
                        }
                    });
                    // Set on the worker thread and read by the list rebuild on the event thread.
                    progress.result = result;
                    
                } catch (Exception e) {
                    Log.logException(e);
                    // A failure on one device does not stop the other threads.
                    progress.result = UploadFirmwareResult.UPLOAD_FAILED;
                }
                final boolean lastUpload;
                // Must lock the outer window, not this Runnable, to share the monitor that was
                // held when the count was raised. Only the thread whose decrement reaches zero
                // sees lastUpload true, so the completion step runs once.
                synchronized (MultiDeviceUpdaterCx.this) { lastUpload = --_devicesBeingUpdated == 0; }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _refreshDeviceListUI();
                        if (Trace && Spot3) {_alertUserOfMixedUnits();}
                       
                        if (lastUpload) {
                            // With three devices, the first two endings only refresh the list, and
                            // the third also runs the completion step.
                            _uploadFirmwareDidFinishForAllDevices();
                        }
                    }
                });
            }
        };
         
        // Threads are neither joined nor kept; each ends after posting its list refresh.
        final Thread thread = new Thread(runner);
        thread.start();
    }

    /**
     * Runs once on the event thread after the last upload ends. The buttons are turned off, then
     * _refreshStartUploadButton sets their final state from the counter, now zero, along with the
     * device list and the type flags.
     */
    private void _uploadFirmwareDidFinishForAllDevices() {
        Log.createLog("SuperUpdater","Finished Updating Devices");
        
        releasedFWButton.setEnabled(false);
        specialFirmwareButton.setEnabled(false);
        uploadProgressBar.setVisible(false);
        refreshDevicesButton.setEnabled(true);
        _refreshStartUploadButton();
        String title ="Complete";
        String message = "Firmware Upload complete. See status window for individual device results.";
        MessagePopupNetBeans popUp = new MessagePopupNetBeans();
        popUp.popupMessageDialog(title, message, MessagePopupNetBeans.SUCCESS_POPUP);

    }

    private javax.swing.JTextArea deviceListText;
    private javax.swing.JLabel jLabelSpotIcon;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelWhiteBkgd;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JButton refreshDevicesButton;
    private javax.swing.JButton releasedFWButton;
    private javax.swing.JButton specialFirmwareButton;
    private javax.swing.JProgressBar uploadProgressBar;
    
    
    /**
     * Builds the window with absolute positions in a fixed, non-resizable frame with a preferred
     * size of 812 by 580; closing it exits the process.
     */
    private void initComponents() {

       
        releasedFWButton = new javax.swing.JButton();
        refreshDevicesButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        deviceListText = new javax.swing.JTextArea();
        specialFirmwareButton = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        uploadProgressBar = new javax.swing.JProgressBar();
        jPanel1 = new javax.swing.JPanel();
        jLabelSpotIcon = new javax.swing.JLabel();
        jPanelWhiteBkgd = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        setPreferredSize(new java.awt.Dimension(812, 580));
        setResizable(false);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        releasedFWButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        releasedFWButton.setLabel("Released Firmware");
        releasedFWButton.setMaximumSize(new java.awt.Dimension(87, 23));
        releasedFWButton.setMinimumSize(new java.awt.Dimension(87, 23));
        releasedFWButton.setPreferredSize(new java.awt.Dimension(87, 23));
        releasedFWButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                releasedFWButtonActionPerformed(evt);
            }
        });
        getContentPane().add(releasedFWButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 465, 206, 40));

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
        specialFirmwareButton.setLabel("Special Firmware");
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

        // jPanel1 shares the progress bar's bounds and is added after it; Swing paints later-added
        // children underneath, so the panel sits behind the bar.
        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(24, 365, 760, -1));

        // The icon is loaded from the class path, and the constructor hides it once the HID
        // library loads.
        jLabelSpotIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/SPOT3_2014_smaller.png"))); // NOI18N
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

        // Added last so it lies under every other component and gives the frame its white
        // background.
        getContentPane().add(jPanelWhiteBkgd, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 810, 570));

        pack();
    }

    private void releasedFWButtonActionPerformed(java.awt.event.ActionEvent evt) {
       
    }

    private void specialFirmwareButtonActionPerformed(java.awt.event.ActionEvent evt) {
       
    }



    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    	clArgs = args;
    
        try {
            // Picks Nimbus when it is installed; otherwise the default look stays, and any failure
            // is only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterCx.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterCx.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterCx.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MultiDeviceUpdaterCx.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /*
         * Create and display the form
         */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
            	new MultiDeviceUpdaterCx().setVisible(true);
         
            }
        });
    }
    
}
