package com.dravatia;

import com.brisalor.api.ApiManager;
import com.dravatia.SPOT3FirmwareTool.UI.FirmwareUpdater;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

/**
 * Opens one external target per call, chosen from flags pending on FirmwareUpdater.
 */
public class LinkToFAQs {
	
	public static final String BRISALOR_FAQ_ENGLISH = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	public static final String BRISALOR_FAQ_SPANISH = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	public static final String BRISALOR_FAQ_PORTUGUESE = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	public static final String BRISALOR_FAQ_GERMAN = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	public static final String BRISALOR_FAQ_ITALIAN = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	public static final String BRISALOR_FAQ_FRENCH = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	
	public static final String FTP_SITE_SPOTGUEST = "ftp://ftp.vendor.example";
	
	//variable to hold url state
	static String url = "http://faq.vendor.example/index.php?action=showEntry&data=1570";
	
	/**
	 * Recomputed from os.name on every clickLink call.
	 */
	private static boolean isMac = false;

	/**
	 * Open link to FAQ section depending on currently selected language,
	 * or the ftp site, log directory or device page if one of those was requested.
	 */
	public static void clickLink()
	{
		// get language setting
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();

		try
		{
			// use java desktop if it is supported
			Desktop d = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

			// if it is a Mac then also open default mac browser to that URL
			String os = System.getProperty("os.name").toLowerCase();
			isMac = os.contains ("mac");

			// Without Desktop browse support, the English FAQ url is opened through the open
			// command, whatever the language or pending flags.
			if ((d != null) && (d.isSupported (Desktop.Action.BROWSE)))
			{
				// Flags are checked in the order ftp, logs, device page; only the first one set is
				// handled and then cleared.
				if (FirmwareUpdater.ftp)
				{
					// browse the ftp site
					d.browse(new URI(FTP_SITE_SPOTGUEST));

					// Cleared only after browse returns; an exception leaves the flag set for the
					// next call.
					FirmwareUpdater.ftp = false;
				}
				else if (FirmwareUpdater.getLogs)
				{
					File logFile = new File (FirmwareUpdater.directoryLogs);
					d.open(logFile);

					FirmwareUpdater.getLogs = false;
				}
				else if (FirmwareUpdater.cxMode)
				{
					// create the ESN Locator link
					String deviceEsnFormatted = "0-" + FirmwareUpdater.esnCCTextField.getText();
					String pathToDetails = ApiManager.getSelectedServer() + "device/" + deviceEsnFormatted;
					d.browse(new URI(pathToDetails));

					FirmwareUpdater.cxMode = false;
				}
				else if (language.equals ("en"))
				{
					// browse the FAQ site for EN version
					d.browse (new URI (BRISALOR_FAQ_ENGLISH));
					
					//for macs to open the url properly
					if(isMac){
						// On a Mac the URL is passed to the open command as well as to
						// Desktop.browse.
						openUrlInBrowser(BRISALOR_FAQ_ENGLISH);
					}
				}
				else if (language.equals ("de"))
				{
					// browse the FAQ site for DE version
					d.browse (new URI (BRISALOR_FAQ_GERMAN));
					
					//for macs to open the url properly
					if(isMac){
						openUrlInBrowser(BRISALOR_FAQ_GERMAN);
					}
				}
				else if (language.equals ("es"))
				{
					// browse the FAQ site for ES version
					d.browse (new URI (BRISALOR_FAQ_SPANISH));
					
					//for macs to open the url properly
					if(isMac){
						openUrlInBrowser(BRISALOR_FAQ_SPANISH);
					}
				}
				else if (language.equals ("fr"))
				{
					// browse the FAQ site for FR version
					d.browse (new URI (BRISALOR_FAQ_FRENCH));
					
					//for macs to open the url properly
					if(isMac){
						openUrlInBrowser(BRISALOR_FAQ_FRENCH);
					}
				}
				else if (language.equals ("it"))
				{
					// browse the FAQ site for IT version
					d.browse (new URI (BRISALOR_FAQ_ITALIAN));
					
					//for macs to open the url properly
					if(isMac){
						openUrlInBrowser(BRISALOR_FAQ_ITALIAN);
					}
				}
				else if (language.equals ("pt"))
				{
					// browse the FAQ site for PT version
					d.browse (new URI (BRISALOR_FAQ_PORTUGUESE));
					
					//for macs to open the url properly
					if(isMac){
						openUrlInBrowser(BRISALOR_FAQ_PORTUGUESE);
					}
				}
				else
				{
					// browse the EN version if no language from above will be returned correctly
					d.browse (new URI (BRISALOR_FAQ_ENGLISH));
					
					//for macs to open the url properly
					if(isMac){
						openUrlInBrowser(BRISALOR_FAQ_ENGLISH);
					}
				}
			}
			else
			{
				// Fail, OS doesn't support Desktop so open up url in default browser
				openUrlInBrowser(url);
			}
		} 
		catch (Exception ex) 
		{
			// Any failure, including a malformed URI, is only printed.
			ex.printStackTrace();
		}
	}
	
	/**
	 * this function is to allow Macs to open a browser properly
	 * @param url
	 */
	private static void openUrlInBrowser(String url){
		Runtime runtime = Runtime.getRuntime();
		// Passing an array runs "open" without a shell, so the URL stays a single argument.
		String[] args = new String[] {"open", url };
		try {
			runtime.exec(args);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
