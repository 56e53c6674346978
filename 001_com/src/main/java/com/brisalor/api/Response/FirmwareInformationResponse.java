package com.brisalor.api.Response;

import com.brisalor.api.ApiManager;
import com.dravatia.Log;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareInformationResponse extends AbstractResponse{
	
	/**
	 * Keyed by the server's deviceType string, for example SPOTDC.
	 */
	protected HashMap<String, DeviceFirmware> _devices;

	public static final String SPOTDC = "SPOTDC";
	public static final String SPOTCONNECT = "SPOTCONNECT";
	public static final String HUG = "HUG";
	
	/**
	 * builds a FirmwareInformationResponseMessage from an HttpResponse given from 
	 * the Api.
	 * @param response The HttpResponse generated from making the API request to 
	 * retrieve firmware information. 
	 */
	public static FirmwareInformationResponse fromHttpResponse(HttpResponse response){
		String content = ApiManager.convertHttpResponseToString(response);
		if( content == null )
			return null;
		
		try{
			JSONObject obj = new JSONObject(content);
			Log.createLog("FirmwareInformationResponse", obj.toString(4));
			return new FirmwareInformationResponse(obj);
			
		}catch(JSONException json){
			Log.createLog("FirmwareInformationResponse", "FirmwareResponse Could not parse JSON: " + content);
			return null;
		}
	}
	
	/**
	 * returns a FirmwareInformationResponse from the given JSONObject
	 */
	public FirmwareInformationResponse(JSONObject jsonResponse) throws JSONException{
		_devices = new HashMap<String, DeviceFirmware>();
		
		//get the array
		JSONArray deviceFwResponse = jsonResponse.getJSONObject("response").getJSONArray("deviceFirmwareResponse");
		int length = deviceFwResponse.length();
		
		//go through the array, adding a new item to "devices" every time.
		for( int i = 0; i < length; i++ ){
			JSONObject obj = deviceFwResponse.getJSONObject(i);
			
			String name = obj.getString("deviceType");
			// Surrounding whitespace in the location is dropped.
			String location = obj.getString("location").trim();
			int major = obj.getInt("major");
			int minor = obj.getInt("minor");
			
			DeviceFirmware firmware = new DeviceFirmware(name, location, major, minor);
			// A repeated deviceType replaces the earlier entry, so the last one in the array wins.
			_devices.put(name, firmware);
		}
	}
	
	/**
	 * returns the firmware information for the given device if it has it,
	 * otherwise returns null.
	 * @param deviceName The name of the device, like SPOTDC.
	 */
	public DeviceFirmware getFirmware(String deviceName){
		// Lookup is exact and case-sensitive.
		return _devices.get(deviceName);
	}
	
	/**
	 * a basic class for names, locations, major and minor versions of firmware files.
	 */
	public class DeviceFirmware{
		private String _name;
		private String _location;
		private int _majVersion;
		private int _minVersion;
		
		//firmware contents, only set through setFirmware
		private String _firmware = null;
		
		public DeviceFirmware(String name, String location, int firmwareMajor, int firmwareMinor){
			_name = name;
			_location = location;
			_majVersion = firmwareMajor;
			_minVersion = firmwareMinor;
		}
		
		public String name(){
			return _name;
		}
		
		public String location(){
			return _location;
		}
		
		public int majorVersion(){
			return _majVersion;
		}
		
		public int minVersion(){
			return _minVersion;
		}
		
		/**
		 * The only way to attach file contents; firmware() returns null until this is called.
		 */
		public void setFirmware(String firmware){
			_firmware = firmware;
		}
		
		public String firmware(){
			return _firmware;
		}
		
	}
	
}
