package com.dravatia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A class designed to handle logging information from the application. Essentially, it just dumps output
 * to the Console, which can be redirected to a log file.
 */
public class Log {
	
	/**
	 * Global switch checked at each entry point; when false, nothing is printed or redirected.
	 */
	public static boolean LOGGING_ON = true;
	
	/**
	 * Tags are matched exactly; blocking the same tag twice has no further effect.
	 */
	private static ArrayList<String> _blockedTags = new ArrayList<String>();
	
	public static void createLog(String tag, String message, boolean useTimeStamp){
		
		if( LOGGING_ON == false )
			return;
		else if( _blockedTags.contains(tag) == true )
			return;
		
		String out = "";
		if( useTimeStamp == true )
			out += timeStamp() + " - ";
		out += tag + " | " + message;
		// Everything goes to System.out, so after redirectOutputToLogFile it lands in the file.
		System.out.println(out);
	}
	
	/**
	 * Logs information about the OS, the arch, the version, etc. 
	 */
	public static void logOperatingSystemInformation(){
		logDecoratorBar();
		createLog("OS", ""+System.getProperty("os.name"));
		createLog("OS", ""+System.getProperty("os.arch"));
		createLog("OS", ""+System.getProperty("os.version"));
		createLog("java", ""+System.getProperty("java.vendor"));
		createLog("java", ""+System.getProperty("java.version"));
		logDecoratorBar();
	}
	
	/**
	 * Disables the logging of a tag, meaning that it will not be logged. 
	 */
	public static void disableLoggingOfTag(String tag){
		_blockedTags.add(tag);
	}

	public static void createLog(String tag, String message){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		createLog(tag, message, true);
	}
	
	public static void logBytes(String tag, byte[] bytes){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		createLog(tag, Util.byteString(bytes));
	}
	
	public static void logByte(String tag, byte b){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		createLog(tag, Util.singleByteString(b));
	}
	
	public static void logException(Exception e){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		logDecoratorBar();
		System.out.println(e.getClass().getCanonicalName() + ": " + e.getMessage());
		for( StackTraceElement element: e.getStackTrace() ){
			System.out.println(element.toString());
		}
		logDecoratorBar();
	}
	
	public static void logHttpRequest(String tag, HttpRequestBase request){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		createLog(tag, request.getMethod() + " " + request.getURI().toString());
	}
	
	public static void logParameters(String tag, HashMap<String, String> params){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		// Printed raw, with no tag, timestamp or blocked-tag check, in HashMap order.
		for( String key : params.keySet() ){
			System.out.println(key + " : " + params.get(key));
		}
	}
	
	public static void logHttpRequest(String tag, HttpRequestBase request, HashMap<String, String> params){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		logDecoratorBar();
		logHttpRequest(tag, request);
		logParameters(tag, params);
		logDecoratorBar();
	}
	
	public static void logDecorator(String symbol){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		for( int i = 0; i < 80; i++ ){
			System.out.print(symbol);
		}
		System.out.println();
	}
	
	public static void logDecoratorBar(){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		logDecorator("-");
	}
	
	public static String timeStamp(){
		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads,
		// since it is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return format.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * gets a folder to put logs in. 
	 * @return A string, with the name of the directory, with a slash at the end.
	 */
	public static String _logFileDirectory(){
		//picks the folder for logs; it is not created here.
		String directory;
		// Windows uses a logs folder under the working directory and other systems use /tmp/. Both
		// end in a separator so file names can be appended.
		if( Util.isWindows() ){
			directory = System.getProperty("user.dir") + "\\logs\\";
		}else{
			directory = "/tmp/";
		
			//Directory that stores the log files
			createLog("log file", "directory for logs " + directory);
		}
		return directory;
	}
	
	public static void redirectOutputToLogFile(String name){
		
		//if logging isn't on, there's no purpose to this.
		if( LOGGING_ON == false )
			return;
		
		String directory = _logFileDirectory();
		// The stamp yyyy-MM-dd HH:mm:ss.SSS with name "run" becomes
		// yyyy-MM-dd_HH-mm-ss-SSS_run.log. Dots in the name are replaced too.
		String filename = timeStamp() + "_" + name;
		filename = filename.replace(' ', '_');
		filename = filename.replace(':', '-');
		filename = filename.replace('.', '-');
		filename = directory + filename + ".log";
		
		//create file, redirect output
		try {
			// mkdir creates only one level; a failure surfaces as FileNotFoundException below.
			File f = new File(directory);
			if( f.exists() == false )
				f.mkdir();
			f = new File(filename);
			if( f.exists() == false )
				f.createNewFile();
			PrintStream out = new PrintStream(new FileOutputStream(filename));
			// From here System.out writes to the file, and it is never closed or restored.
			System.setOut(out);
		} catch (FileNotFoundException e) {
			System.out.println("EXCEPTION");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("EXCEPTION");
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores a list of all ESNs that have been encountered, to a file.
	 * It keeps increasing the list all the time.
	 * @param esns All the ESNs to add.
	 * @throws IOException If it fails to write the file.
	 */
	public static void logEsns( ArrayList<Integer> esns ) throws IOException{
		// Works on a copy so the caller's list is left unchanged.
		ArrayList<Integer> allEsns = new ArrayList<Integer>();
		allEsns.addAll(esns);
		String filename = _logFileDirectory() + "ESNS.txt";
		File file = new File(filename);
		
		//is this the first time we've logged an ESN?
		if( file.exists() == false ){
			
			//we need to create the file!
			file.createNewFile();
			file.mkdir();
		}else{
			//make a backup
			String backupFilename = _logFileDirectory() + "ESNS_bak.txt";
			File backfile = new File(backupFilename);
			// The previous file is copied to ESNS_bak.txt before being rewritten.
			Util.copyFile(file, backfile);
		}
		
		//get the old ESNs
		String fileContents = Util.readFileAsString(file);
		String fileEsns[] = fileContents.split("\n");
		for( String esn : fileEsns ){
			esn = esn.trim();
			// Blank lines and lines that are not integers are dropped.
			if( esn.length() > 0 ){
				try{
					Integer readEsn = Integer.parseInt(esn);
					// This skips file entries already present, but duplicates inside esns itself
					// are kept.
					if( allEsns.contains(readEsn) == false )
						allEsns.add(readEsn);
				}catch( NumberFormatException n ){
					//ignore
				}
			}
		}
		
		//sort the list of all the ESNs.
		Collections.sort(allEsns);

		//now write ALL of the ESNs to the file.
		file.delete();
		file.createNewFile();
		file.mkdir();
		// Rewrites the whole sorted list, one ESN per line.
		PrintStream out = new PrintStream(new FileOutputStream(filename)); 
		for( Integer esn : allEsns ){
			out.append(esn + "\n");
		}
		out.close();
	}
}
