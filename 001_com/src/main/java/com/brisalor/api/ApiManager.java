/*
 * Builds and sends the HTTP requests for listing firmware, looking up device features, posting
 * feature status and downloading a plain URL, all against one selected server base URL, and turns
 * responses into text. Each public request method builds a path from _selectedServer, URL-encodes
 * the caller's values, logs the request and hands it to _sendRequestToServer, which returns the
 * raw HttpResponse for the caller to parse. _selectedServer is static state shared by every
 * caller, so the setServerTo methods change it for all requests built afterwards. The post method
 * sends its values as a UTF-8 form body built from a HashMap.
 */
package com.brisalor.api;

import com.dravatia.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApiManager
{
	private static final String TAG 				  = "ApiManager";
	
	private static final String BRISALOR_TEST_API  = "https://logintest.tracker-api.example/spot-main-web/consumer/rest-api/2.0/";
	private static final String BRISALOR_DEV_API   = "http://172.18.12.51:8082/spot-gen2-1.0/consumer/rest-api/2.0/";
	private static final String BRISALOR_LIVE_API  = "https://api.tracker-api.example/spot-main-web/consumer/rest-api/2.0/";
	private static final String BRISALOR_SUNIL_API = "http://172.18.12.23:8080/spot-main-web/consumer/rest-api/2.0/";	
	
	private static final String UPDATER_VERSION_PARAMETER = "deviceSWLoaderVersionNumber";
	
    private static final String CONTENT_TYPE_HEADER = "Content-type";
    private static final String ACCEPT_LANG_HEADER  = "Accept-Language";
    private static final String JSON_CONTENT        = "application/json";
    private static final String FORM_CONTENT        = "application/x-www-form-urlencoded";
    /**
     * Java's alias for UTF-8, which both URLEncoder.encode and String.getBytes accept.
     */
    private static final String BYTE_ENCODING       = "UTF8";

    /**
     * In milliseconds, and used for both the connect timeout and the socket read timeout, so each
     * is 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    
    /**
     * Read once when the class loads: the api.server system property overrides the live default if
     * it is set, and the setters below can replace it later.
     */
    private static String _selectedServer = System.getProperty("api.server", ApiManager.BRISALOR_LIVE_API);
    
    public static void setServerToStaging()
    {
    	ApiManager._selectedServer = ApiManager.BRISALOR_TEST_API;
    }
    
    public static void setServerToLive()
    {
    	ApiManager._selectedServer = ApiManager.BRISALOR_LIVE_API;
    }
    
    public static void setServerToDev()
    {
    	ApiManager._selectedServer = ApiManager.BRISALOR_DEV_API;
    }
    public static void setServerToSunil()
    {
    	ApiManager._selectedServer = ApiManager.BRISALOR_SUNIL_API;
    }
    public static String getSelectedServer()
    {
    	return ApiManager._selectedServer;
    }
    
    public static HttpResponse getAvailableFirmwareVersions(String updaterVersion) throws ClientProtocolException, IOException
    {
    	// Encoding keeps reserved characters out of the query, e.g. a version of "1.0 beta"
    	// becomes "1.0+beta"; a null version throws before any request is made.
    	String cleanVersion = URLEncoder.encode(updaterVersion, ApiManager.BYTE_ENCODING);
    	String path = ApiManager._selectedServer + "public/firmware" + "?" + ApiManager.UPDATER_VERSION_PARAMETER + "=" + cleanVersion;
		
		HttpGet request = new HttpGet();
		
		request.setURI(URI.create(path));
		Log.logHttpRequest("ApiManager.getAvailableFirmwareVersions", request);
    	
    	return _sendRequestToServer(request);
    }
    
    public static HttpResponse getDeviceFeatures(int deviceEsn, String authCode, String updaterVersion) throws ClientProtocolException, IOException
    {
    	String cleanVersion = URLEncoder.encode(updaterVersion, ApiManager.BYTE_ENCODING);
    	String cleanAuthCode = URLEncoder.encode(authCode, ApiManager.BYTE_ENCODING);
    	// The device path segment is the ESN with 0- in front, so ESN 4711 gives
    	// public/device/0-4711.
    	String deviceEsnFormatted = "0-" + deviceEsn;
    	
    	String path = ApiManager._selectedServer 
    					 + "public/device/" + deviceEsnFormatted 
    					 + "?authCode=" + cleanAuthCode + "&" 
    					 + ApiManager.UPDATER_VERSION_PARAMETER + "=" + cleanVersion;

		HttpGet request = new HttpGet();
    	
    	request.setURI(URI.create(path));
    	Log.logHttpRequest("ApiManager.GetDeviceFeatures", request);
    	
    	return _sendRequestToServer(request);
    }

    public static HttpResponse postDeviceFeaturesVerifications(int deviceId, String authCode, int major, int minor, String[] features, float trackingInterval, int newmovementInterval, int statusMessageDuration, String updaterVersion) throws ClientProtocolException, IOException
    {
    	String cleanVersion = URLEncoder.encode(updaterVersion, ApiManager.BYTE_ENCODING);
    	String cleanAuthCode = URLEncoder.encode(authCode, ApiManager.BYTE_ENCODING);

    	// The auth code and version go in the query string, while the feature values go in the
    	// form body bound below.
    	String path = ApiManager._selectedServer 
				 + "public/device/0-" + deviceId 
				 + "/firmware/status"					 
				 + "?authCode=" + cleanAuthCode + "&" 
				 + ApiManager.UPDATER_VERSION_PARAMETER + "=" + cleanVersion;
    	
		HttpPost request = new HttpPost();
		
    	request.setURI(URI.create(path));

    	// A HashMap holds the form fields, so a key set twice keeps its last value and the field
    	// order in the body is not fixed.
    	HashMap<String, String> params = new HashMap<String, String>();
    	
    	params.put("major", major+"");
    	params.put("minor", minor+"");
    	
    	
    	// A null features array sends only major and minor. Entries are matched case-insensitively
    	// and must be non-null, since each one is dereferenced.
    	for(int i=0; features != null && i<features.length; i++)
    	{
    		String key = features[i];
    		if(key.equalsIgnoreCase("ALARMUNLIMITEDTRACK"))
    		{
    			String val;
    			// 2.5 is sent as the float's own string, "2.5". Other values are rounded to at
    			// most one decimal with a dot separator whatever the device locale, e.g. 5.0
    			// becomes "5" and 0.333 becomes "0.3".
    			if(trackingInterval == 2.5)
    				val = trackingInterval+"";
    			else
    				val = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(trackingInterval);
    			params.put("frequency", val);
    		}
    		else if(key.equalsIgnoreCase("newMovementMessage"))
    		{
    			// The flag keeps the caller's spelling of the key, and its interval is sent
    			// alongside as NMMDuration.
    			params.put(key, "True");
    			params.put("NMMDuration", newmovementInterval+"");
    		}
    		else if(key.equalsIgnoreCase("statusMessageDuration")) {
    				// -1 means no duration was supplied, so the field is left out.
    				if(statusMessageDuration != -1)
    					params.put("statusMessageDuration", statusMessageDuration+"");
    		}
    			
    		else
    			params.put(key, "True");
    	}
    	
    	// Logged before binding, so the request has no body yet and the params are passed
    	// separately.
    	Log.logHttpRequest("ApiManager.postDeviceFeaturesVerifications", request, params);
    	Log.createLog(TAG, "|235|"+request.toString()+"\n"+params.toString());
    	
    	// Must run before sending, because it attaches the form body and the Content-type header.
    	_bindParametersToRequest(request, params);
    	
    	return _sendRequestToServer(request);
    }
    
    /**
     * Fetches an absolute URL as given, not relative to the selected server; URI.create throws
     * IllegalArgumentException on a malformed string.
     */
    public static HttpResponse getPath(String url) throws ClientProtocolException, IOException
    {
    	HttpGet request = new HttpGet();
    	
    	request.setURI(URI.create(url));
    	Log.logHttpRequest("ApiManager.getPath", request);
    	
    	return _sendRequestToServer(request);
    }

    /**
     * Each call makes a new DefaultHttpClient with the timeouts applied, sets Accept-Language to
     * the default locale's language code (e.g. "en") and runs synchronously. Timeouts and
     * connection failures reach the caller as IOException, and the response body is left unread
     * for the caller to consume.
     */
    private static HttpResponse _sendRequestToServer(HttpRequestBase request) throws ClientProtocolException, IOException, ConnectTimeoutException
    {
    	HttpClient client = new DefaultHttpClient();
    	HttpParams params = client.getParams();

    	request.setHeader(ACCEPT_LANG_HEADER, Locale.getDefault().getLanguage());
    	
    	HttpConnectionParams.setConnectionTimeout(params, ApiManager.TIMEOUT);
    	HttpConnectionParams.setSoTimeout(params, ApiManager.TIMEOUT);
    	
    	return client.execute(request);
    }
    
    /**
     * Reads the body line by line in the platform default charset and appends a newline after each
     * line, so a body of a CRLF b comes back as a LF b LF. Returns null for a null response, a
     * response with no entity or a read failure.
     */
    public static String convertHttpResponseToString(HttpResponse response)
    {
    	if(response == null)
    		return null;
    	
    	StringBuilder sb = new StringBuilder();
    	
    	try
    	{
    		HttpEntity entity = response.getEntity();
    		
    		if(entity == null) {
    			return null;
    		}
    		
    		InputStream inputStream = response.getEntity().getContent();
    		InputStreamReader inReader = new InputStreamReader(inputStream);
    		BufferedReader reader = new BufferedReader(inReader);
    		
    		String line = null;
    		
    		while((line = reader.readLine()) != null)
    		{
    			sb.append(line + "\n");
    		}
    		
    		inputStream.close();
    	}
    	catch(IOException e)
    	{
            return null;
    	}

    	return sb.toString();
    }
    
    private static void _putFirmwareInformation(HashMap<String, String> output, String key, int maj, int min)
    {
    	if(maj == -1 || min == -1)
			output.put(key, "NA");
		else
			output.put(key, maj + "." + min);
    }
    
    private static void _putBoolean(HashMap<String, String> output, String key, boolean eval)
    {
    	output.put(key, (eval) ? "True" : "False");
    }

    /**
     * A null map gives an empty list and so an empty form body; the pair order follows the map's
     * iteration.
     */
    private static ArrayList<NameValuePair> _hashMapToNameValuePair(HashMap<String, String> map)
    {
    	ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
    	
    	if(map != null)
    	{
    		for(String key : map.keySet())
    		{
    				formparams.add(new BasicNameValuePair(key, map.get(key)));
    		}
    		return formparams;
    	}
    	else
    		return formparams;
    }
    
    private static boolean _bindParametersToRequest(HttpEntityEnclosingRequestBase request, HashMap<String, String> params)
    {
    	ArrayList<NameValuePair> formparams = ApiManager._hashMapToNameValuePair(params);
    	
		try
		{
			// Values are percent-encoded as UTF-8, and false comes back only if that charset is
			// unavailable.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			request.setEntity(entity);
			
			request.setHeader(CONTENT_TYPE_HEADER, FORM_CONTENT);
			return true;
		}
		catch(UnsupportedEncodingException e)
		{
			return false;
		}
    }
    
    private static boolean _bindParametersToRequest(HttpEntityEnclosingRequestBase request, Object params)
    {
    	try
    	{
    		ByteArrayEntity entity = new ByteArrayEntity(params.toString().getBytes(ApiManager.BYTE_ENCODING));
    		request.setEntity(entity);
    		
    		request.setHeader(CONTENT_TYPE_HEADER, JSON_CONTENT);
    		return true;
    	}
    	catch(UnsupportedEncodingException e)
    	{
    		return false;
    	}
    }
}
