/*
 * Asks the selected server which firmware versions are available for the given updater version and
 * parses the reply with FirmwareInformationResponse. A thrown exception is logged and gives null,
 * which makes the base run loop retry.
 */
package com.brisalor.api.Loaders;

import com.brisalor.api.ApiManager;
import com.brisalor.api.Response.AbstractResponse;
import com.brisalor.api.Response.FirmwareInformationResponse;
import com.dravatia.Log;

import org.apache.http.HttpResponse;

public class FirmwareInformationLoader extends AbstractLoader
{
	String _updaterVersion;

	public FirmwareInformationLoader(int retryCount, String updaterVersion, LoaderListener listener)
	{
		this._retries = retryCount;
		this._listener = listener;
		this._updaterVersion = updaterVersion;
	}
	
	@Override
	protected AbstractResponse _fetchResponse()
	{
		try
		{
			HttpResponse response = ApiManager.getAvailableFirmwareVersions(_updaterVersion);
			return FirmwareInformationResponse.fromHttpResponse(response);
		}
		catch(Exception e)
		{
			Log.logException(e);
			return null;
		}
	}
}
