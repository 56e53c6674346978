package com.brisalor.api.Response;

import com.brisalor.api.ApiManager;
import com.dravatia.Log;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries only error information. A successful sync leaves hasErrors false and all error fields
 * null.
 */
public class SyncFeaturesResponse extends AuthorizedDeviceResponse{
	
	/**
	 * builds a SyncFeaturesResponse from an HttpResponse given from 
	 * the Api.
	 * @param response The HttpResponse generated from making the API request to 
	 * sync features. 
	 */
	public static SyncFeaturesResponse fromHttpResponse(HttpResponse response){
		String content = ApiManager.convertHttpResponseToString(response);
		if( content == null )
			return null;
		
		try{
			JSONObject obj = new JSONObject(content);
			Log.createLog("SyncFeaturesResponse --", obj.toString(4));
			return new SyncFeaturesResponse(obj);
			
		}catch(JSONException json){
			Log.createLog("SyncFeaturesResponse", "FirmwareResponse Could not parse JSON: " + content);
			return null;
		}
	}
	
	/**
	 * returns a SyncFeaturesResponse filled with any error information.
	 * @param response
	 * @throws JSONException If the response is missing a field that the API should always return, it will result in a JSONException being thrown. 
	 */
	public SyncFeaturesResponse(JSONObject response) throws JSONException{
		
		JSONObject responseObj = response.getJSONObject("response");
		
		// The result is ignored; callers read hasErrors afterwards. A missing "response" object
		// throws before this point.
		parseErrors(responseObj);
		
	}
	
}
