/*
 * Base class for background fetches run as a Runnable: run calls the subclass's _fetchResponse
 * until one returns non-null, then tells the listener once, with either the response or a failure.
 */
package com.brisalor.api.Loaders;

import com.brisalor.api.Response.AbstractResponse;
import com.dravatia.Util;

public abstract class AbstractLoader implements Runnable
{
	protected LoaderListener _listener;
	protected int _retries = 0;
	
	protected abstract AbstractResponse _fetchResponse();
	
	@Override
	public void run()
	{
		// _retries counts extra attempts, so 2 allows up to three calls, and a negative value
		// skips fetching and reports failure at once. The sleep also runs after the last failed
		// attempt.
		for(int i = 0; i <= _retries; i++)
		{
			AbstractResponse response = this._fetchResponse();

			if(response != null)
			{
				this._notifyListenerOfSuccessfulResponse(response);
				return;
			}
			
			Util.sleep(1000);
		}
		
		this._notifyListenerOfFailedResponse();
	}

	public void setListener(LoaderListener listener)
	{
		this._listener = listener;
	}
	
	public void setNumberOfRetries(int retries)
	{
		_retries = retries;
	}
	
	protected void _notifyListenerOfSuccessfulResponse(AbstractResponse response)
	{
		if(this._listener != null)
			_listener.loaderReceiveResponse(this, response);
	}
	
	protected void _notifyListenerOfFailedResponse()
	{
		if(this._listener != null)
			_listener.loaderFailedToFetchResponse(this);
	}
}
