package com.brisalor.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Base for responses about a device that may carry error information returned by the server.
 */
public class AuthorizedDeviceResponse extends AbstractResponse{

	/**
	 * Some constants for if you want to check what the error code is.
	 */
	public static final String UNAUTHORIZED_ERROR_CODE = "E-0341";
	public static final String INVALID_DEVICE_ERROR_CODE = "E-0340";
	
	/*
	 * to be used to store error information	
	 */
	private boolean _hasErrors = false;
	/**
	 * All three stay null unless parseErrors finds an "errors" key.
	 */
	private String _errorCode = null;
	private String _errorText = null;
	private String _errorDescription = null;
	
	/**
	 * checks for error related fields in a JSONObject. If they exist, then it loads them into fields that can be queried.
	 * @param responseObj
	 * @return If fields detected, returns true, otherwise returns false.
	 * @throws JSONException
	 */
	protected boolean parseErrors(JSONObject responseObj) throws JSONException{
		// Only the presence of "errors" is checked. Once _hasErrors is set it stays true, so a
		// later call without errors still returns true.
		if( responseObj.has("errors") ){
			_hasErrors = true;
			// Expects errors.error to be an object with code, text and description. A missing key
			// throws JSONException after _hasErrors is already true.
			JSONObject errorObj = responseObj.getJSONObject("errors").getJSONObject("error");
			_errorCode = errorObj.getString("code");
			_errorText = errorObj.getString("text");
			_errorDescription = errorObj.getString("description");
		}
		return _hasErrors;
	}
	
	/**
	 * if there are error fields, returns true.
	 */
	public boolean hasErrors(){
		return _hasErrors;
	}
	
	/**
	 * returns the error code if it has been detected.
	 * Otherwise returns null.
	 */
	public String errorCode(){
		return _errorCode;
	}
	
	/**
	 * returns the error text if it has been detected.
	 * Otherwise returns null.
	 */
	public String errorText(){
		return _errorText;
	}
	
	/**
	 * returns the error description if it has been detected.
	 * Otherwise returns null.
	 */
	public String errorDescription(){
		return _errorDescription;
	}
	
}
