/*
 * Downloads a file from an absolute URL through ApiManager.getPath and wraps the raw response in
 * FirmwareFileResponse.
 */
package com.brisalor.api.Loaders;

import com.brisalor.api.ApiManager;
import com.brisalor.api.Response.AbstractResponse;
import com.brisalor.api.Response.FirmwareFileResponse;
import com.dravatia.Log;

import org.apache.http.HttpResponse;

public class FirmwareFileLoader extends AbstractLoader
{
	private String _path = null;

	public FirmwareFileLoader(int retryCount, String path, LoaderListener listener)
	{
		this._retries = retryCount;
		this._path = path;
		this._listener = listener;
	}
	
	@Override
	protected AbstractResponse _fetchResponse()
	{
		try
		{
			HttpResponse response = ApiManager.getPath(this._path);

			// A non-200 status counts as a failed attempt, so run retries it; a 200 response is
			// handed on with its body still unread.
			if(response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}

			return new FirmwareFileResponse(response);
		}
		catch(Exception e)
		{
			Log.logException(e);
			return null;
		}
	}
}
