package com.dravatia.SPOT3FirmwareTool.UI.UIElements;

import com.dravatia.SPOT3FirmwareTool.UploadFirmwareProgressListener;

import javax.swing.JProgressBar;

public class UploadFirmwareProgressBarController implements UploadFirmwareProgressListener {
	
	int _fileLength;
	int _fileValidOffset = 100; // file has been validated
	int _bootloaderOffset = 100; // SPOT has entered bootloader.
	int _runmodeOffset = 50; // SPOT has reentered runmode.
	int _maxProgress;
	
	JProgressBar _uploadProgressBar = null;
	
	public UploadFirmwareProgressBarController(JProgressBar progressBar) {
		_uploadProgressBar = progressBar;
	}
	
	@Override
	public void firmwareDidUpdateprogress(int line, int total) {
		// The total argument is ignored. The value is set absolutely from the line index plus both
		// earlier offsets, not added to the current value.
		int value =  line + _fileValidOffset + _bootloaderOffset;
		
	    _uploadProgressBar.setValue(value);
	}
	
	
	@Override
	public void fileDidValidate(int fileLength) {
		_fileLength = fileLength;
		_maxProgress = _fileLength + _fileValidOffset + _bootloaderOffset + _runmodeOffset;
		
		_uploadProgressBar.setMaximum(_maxProgress);
		_uploadProgressBar.setValue(_fileValidOffset);
	}

	@Override
	public void deviceEnteredBootloader() {
		int value = _uploadProgressBar.getValue();
		// Adds to the current value rather than setting 200, so each call advances the bar by
		// another 100.
		value += _bootloaderOffset;
		_uploadProgressBar.setValue(value);
	}

	@Override
	public void deviceEnteredApplication() {
		_uploadProgressBar.setValue(_maxProgress);
	}
}
