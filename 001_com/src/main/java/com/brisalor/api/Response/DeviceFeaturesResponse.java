package com.brisalor.api.Response;

import com.brisalor.api.ApiManager;
import com.dravatia.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a class for the DeviceFeaturesResponseMessage, which is returned
 * from the api when the list of features of a device is requested.
 * 
 * This API comes in as JSON, so this handler uses JSONObject.
 */
public class DeviceFeaturesResponse extends AuthorizedDeviceResponse{
	
	/**
	 * Holds this class's constant names, so hasFeature needs an exact match even though server
	 * names are compared ignoring case.
	 */
	ArrayList<String> _enabledFeatures;
	/**
	 * -1 (and "x.x" for firmware) marks a value the server did not send.
	 */
	float _trackingInterval = -1;
	int _newMovementInterval = -1;
	int _statusMessageDuration = -1;
	String _firmware ="x.x";
	
	public static final String UNLIMITED_TRACK_FEATURE = "ALARMUNLIMITEDTRACK";
	public static final String EXTREME_TRACK_FEATURE = "ALARMEXTREMETRACK";
	public static final String DOCK_MODE_FEATURE = "dockMode";
	public static final String NEW_MOVEMENT_MESSAGES_FEATURE = "newMovementMessage";
	public static final String NEW_MOVEMENT_MESSAGE_DURATION_OLD = "newMovementMessageDurtaion";
	public static final String NEW_MOVEMENT_MESSAGE_DURATION = "newMovementMessageDuration";
	public static final String UNLIMITED_TRACK_FREQUENCY = "frequency";
	public static final String STATUS_MESSAGE_DURATION = "statusMessageDuration";
	public static final String LEGACY_TRACK = "LEGACYTRACK";
	public static final String FIRMWARE_MAJOR = "major";
	public static final String FIRMWARE_MINOR = "minor";
	
	/**
	 * build this object from an HttpResponse object from the ApiManager.
	 */
	public static DeviceFeaturesResponse fromHttpResponse(HttpResponse response){
		// A null body gives a null result. Malformed JSON also gives null, after the raw text is
		// logged.
		String content = ApiManager.convertHttpResponseToString(response);
		if( content == null )
			return null;
		
		try{
			JSONObject obj = new JSONObject(content);
			Log.createLog("DeviceFeaturesResponse", obj.toString(4));
			return new DeviceFeaturesResponse(obj);
			
		}catch(JSONException json){
			Log.createLog("DeviceFeaturesResponse", "FirmwareResponse Could not parse JSON: " + content);
			return null;
		}
	}
	
	/**
	 * returns a DeviceFeaturesResponseMessage filled with information.
	 * @param response
	 * @throws JSONException If the response is missing a field that the API should always return, it will result in a JSONException being thrown. 
	 */
	public DeviceFeaturesResponse(JSONObject response) throws JSONException{
		// Created before the error check, so allFeatures and hasFeature still work on an error
		// response.
		_enabledFeatures = new ArrayList<String>();
		
		JSONObject responseObj = response.getJSONObject("response");
		
		// On an error response nothing else is parsed, and every setting keeps its -1 or "x.x"
		// default.
		if( parseErrors(responseObj) == true ){
			//has errors, we're all set.
			return;
		}
		
		//it will come back as an array of features.
		JSONObject deviceInfo = responseObj.getJSONObject("deviceResponse").getJSONObject("device");
		JSONArray features = deviceInfo.getJSONArray("enabledFeatures");
		int len = features.length();
		
		//retrieve the major and minor firmware versions
		String major = deviceInfo.getString(FIRMWARE_MAJOR);
		String minor = deviceInfo.getString(FIRMWARE_MINOR);
		// Example: major "2" and minor "5" give "2.5".
		_firmware = "" + major + "." + minor;
		Log.createLog("featureResponse", "firmware: " + major + "." + minor);
		
		for( int i = 0; i < len; i++ ){
			JSONObject feature = features.getJSONObject(i);
			String name = feature.getString("feature");
			
			//checking the feature's name to set up settings if necessary
			if( name.equalsIgnoreCase(UNLIMITED_TRACK_FEATURE) ){
				_enabledFeatures.add(UNLIMITED_TRACK_FEATURE);
				JSONObject config = feature.getJSONObject("configuration");
				
				//dock mode
				if( config.has(DOCK_MODE_FEATURE) ){
					// getBoolean accepts only booleans or "true"/"false" strings. Any other value
					// throws and aborts construction.
					if( config.getBoolean(DOCK_MODE_FEATURE) == true )
						_enabledFeatures.add(DOCK_MODE_FEATURE);
				}
				
				//new movement messages
				if( config.has(NEW_MOVEMENT_MESSAGES_FEATURE) ){
					if( config.getBoolean(NEW_MOVEMENT_MESSAGES_FEATURE) == true )
						_enabledFeatures.add(NEW_MOVEMENT_MESSAGES_FEATURE);
				}
				
				//new movement messaging interval
				if( config.has(NEW_MOVEMENT_MESSAGE_DURATION) ){
					// The correctly spelled key wins. The misspelled key is read only when the
					// correct one is absent.
					_newMovementInterval = config.getInt(NEW_MOVEMENT_MESSAGE_DURATION);
				}else if( config.has(NEW_MOVEMENT_MESSAGE_DURATION_OLD) ){
					_newMovementInterval = config.getInt(NEW_MOVEMENT_MESSAGE_DURATION_OLD);
				}
				
				//tracking interval
				if( config.has(UNLIMITED_TRACK_FREQUENCY) ){
					_trackingInterval = (float)config.getDouble(UNLIMITED_TRACK_FREQUENCY);
				}
				
				//status message duration
				if( config.has(STATUS_MESSAGE_DURATION) ){
					// The key's presence alone marks the feature enabled, whatever its value.
					_enabledFeatures.add(STATUS_MESSAGE_DURATION);
					_statusMessageDuration = config.getInt(STATUS_MESSAGE_DURATION);
				}
				
			}else if( name.equalsIgnoreCase(EXTREME_TRACK_FEATURE) ){
				_enabledFeatures.add(EXTREME_TRACK_FEATURE);
			}else if( name.equalsIgnoreCase(LEGACY_TRACK) ){
				_enabledFeatures.add(LEGACY_TRACK);
			}
		}
	}
	
	/**
	 * returns a list of all the features of the DeviceFeaturesResponseMessage
	 */
	public String[] allFeatures(){
		int length = _enabledFeatures.size();
		// Returns a fresh array, so callers cannot change the internal list.
		String ret[] = new String[length];
		for( int i = 0; i < length; i++ )
			ret[i] = _enabledFeatures.get(i);
		return ret;
	}
	
	/**
	 * returns true if the given device has the given feature.
	 * @param featureName The name of the feature, probably one of the preset strings.
	 */
	public boolean hasFeature(String featureName){
		return _enabledFeatures.contains(featureName);
	}
	
	public float trackingInterval(){
		return _trackingInterval;
	}
	
	public int newMovementInterval(){
		return _newMovementInterval;
	}
	
	public int statusMessageDuration(){
		return _statusMessageDuration;
	}
	
	public String firmwareRev(){
		return _firmware;
	}
	
}
