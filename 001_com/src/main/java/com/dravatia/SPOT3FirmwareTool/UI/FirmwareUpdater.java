package com.dravatia.SPOT3FirmwareTool.UI;

import com.dravatia.Log;

import javax.swing.JTextField;

/**
 * Requests pending for LinkToFAQs.clickLink: the ftp site, the log folder or the page of the
 * device whose ESN is in esnCCTextField. Each flag is cleared once it has been handled.
 */
public class FirmwareUpdater {
	public static boolean ftp = false;
	public static boolean getLogs = false;
	public static boolean cxMode = false;
	public static String directoryLogs = Log._logFileDirectory();
	public static JTextField esnCCTextField = new JTextField();
}
