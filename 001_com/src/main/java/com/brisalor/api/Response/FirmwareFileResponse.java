package com.brisalor.api.Response;

import com.brisalor.api.ApiManager;
import com.dravatia.Log;

import org.apache.http.HttpResponse;

/**
 * Holds the raw body of a firmware download as text, with no parsing.
 */
public class FirmwareFileResponse extends AbstractResponse {

	String _content;
	
	/**
	 * Makes a new FirmwareFileResponse from the given http response
	 * @param response
	 */
	public FirmwareFileResponse(HttpResponse response){
		// The body is stored as returned, null included; the log line is written either way.
		_content = ApiManager.convertHttpResponseToString(response);
		Log.createLog("FirmwareFileResponse", "Received the firmware file");
	}
	
	/**
	 * Returns the firmware file contents.
	 * @return
	 */
	public String content(){
		return _content;
	}
}
