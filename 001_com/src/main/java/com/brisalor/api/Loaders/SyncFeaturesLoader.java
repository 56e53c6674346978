/*
 * Posts a device's firmware version and enabled features to the server's firmware status endpoint
 * through ApiManager.postDeviceFeaturesVerifications and parses the reply with
 * SyncFeaturesResponse. The three constructors differ only in how much of the request they fill
 * in, and the fields they skip keep Java defaults or -1.
 */
package com.brisalor.api.Loaders;

import com.brisalor.api.ApiManager;
import com.brisalor.api.Response.AbstractResponse;
import com.brisalor.api.Response.SyncFeaturesResponse;
import com.dravatia.Log;

import org.apache.http.HttpResponse;

public class SyncFeaturesLoader extends AbstractLoader
{

	private int _deviceId;
	private String _authCode;
	private int _major;
	private int _minor;
	private String[] _features;
	private float _trackingInterval;
	private int _newMovementInterval;
	/**
	 * -1 keeps statusMessageDuration out of the posted form, and only the second constructor
	 * replaces it.
	 */
	private int _statusMessageDuration = -1;
	private String _version;
	
	public SyncFeaturesLoader(int retryCount, LoaderListener listener, int deviceId, String authCode, int major, int minor, String[] features, float trackingInterval, int newMovementInterval, String updaterVersion)
	{
		this._retries = retryCount;
		this._deviceId = deviceId;
		this._authCode = authCode;
		this._major = major;
		this._minor = minor;
		this._features = features;
		this._trackingInterval = trackingInterval;
		this._listener = listener;
		this._newMovementInterval = newMovementInterval;
		this._version = updaterVersion;
	}

	
	public SyncFeaturesLoader(int retryCount, LoaderListener listener, int deviceId, String authCode, int major, int minor, String[] features, float trackingInterval, int newMovementInterval,int statusMessageInterval, String updaterVersion)
	{
		this._retries = retryCount;
		this._deviceId = deviceId;
		this._authCode = authCode;
		this._major = major;
		this._minor = minor;
		this._features = features;
		this._trackingInterval = trackingInterval;
		this._listener = listener;
		this._newMovementInterval = newMovementInterval;
		this._statusMessageDuration = statusMessageInterval;
		this._version = updaterVersion;
	}
	
	/**
	 * Leaves features null, so only major and minor are posted and the tracking and movement
	 * intervals go unused.
	 */
	public SyncFeaturesLoader(int retryCount, LoaderListener listener, int deviceId, String authCode, int major, int minor, String updaterVersion)
	{
		this._retries = retryCount;
		this._deviceId = deviceId;
		this._authCode = authCode;
		this._major = major;
		this._minor = minor;
		this._listener = listener;
		this._version = updaterVersion;
	}
	
	@Override
	protected AbstractResponse _fetchResponse() 
	{
		try
		{
			HttpResponse response = ApiManager.postDeviceFeaturesVerifications(this._deviceId, this._authCode, this._major, this._minor, this._features, this._trackingInterval, this._newMovementInterval,this._statusMessageDuration, this._version);
			 // Logged only after the request returns, so a failed attempt leaves just the
			 // exception log.
			 Log.createLog("SyncFeaturesLoader", _deviceId+".MJ"+_major+".MN"+_minor+"T"+_trackingInterval+"N"+_newMovementInterval+"S"+_statusMessageDuration+"//"+_version);
			return SyncFeaturesResponse.fromHttpResponse(response);
		}
		catch(Exception e)
		{
			// The exception falls through to return null, which the base run loop treats as a
			// failed attempt and retries.
			Log.logException(e);
		}

		return null;
	}
}
