/*
 * Fetches a device's feature record for the given ESN and auth code through
 * ApiManager.getDeviceFeatures and parses it with DeviceFeaturesResponse, inside the base class
 * retry loop.
 */
package com.brisalor.api.Loaders;

import com.brisalor.api.ApiManager;
import com.brisalor.api.Response.AbstractResponse;
import com.brisalor.api.Response.DeviceFeaturesResponse;
import com.dravatia.Log;

import org.apache.http.HttpResponse;

public class DeviceFeaturesLoader extends AbstractLoader
{
	int _deviceEsn;
	String _deviceAuthCode;
	String _updaterVersion;

	String userName = "demo_user";
	String password = "<PASSWORD>";
	
	public DeviceFeaturesLoader(int deviceEsn, String deviceAuthCode, int retryCount, String updaterVersion, LoaderListener listener)
	{
		_deviceEsn = deviceEsn;
		_deviceAuthCode = deviceAuthCode;
		this._retries = retryCount;
		this._listener = listener;
		this._updaterVersion = updaterVersion;
	}
	
	@Override
	protected AbstractResponse _fetchResponse()
	{
		// Any exception thrown while requesting or parsing is logged and turned into null, which
		// makes run try again.
		try
		{
			HttpResponse response = ApiManager.getDeviceFeatures(_deviceEsn, _deviceAuthCode, _updaterVersion);
			return DeviceFeaturesResponse.fromHttpResponse(response);
		}
		catch(Exception e)
		{
			Log.logException(e);
			return null;
		}
	}
	
}
