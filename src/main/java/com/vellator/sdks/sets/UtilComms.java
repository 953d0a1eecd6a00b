/*
 * Sends requests to a configurable remote host for a fixed set of PHP scripts and turns the
 * replies into strings or JSON values. A caller first sets the host with setHost and may pick a
 * server slot with setServer. It then calls a request method with a command number; that number
 * selects a script name from _command, which is appended to the host string. Every request method
 * first asks Sets.isNetworkAvailable and builds a fresh DefaultHttpClient with the shared
 * timeouts, and only HTTP 200 counts as success. The JSON helpers delegate to phpInteraction and
 * URL-decode the reply before parsing, and each method reports failure with its own sentinel: an
 * empty string, "NOK", null or an empty JSON value.
 */
package com.vellator.sdks.sets;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, so the host and server slot chosen here are shared by every caller in
 * the process.
 */
public class UtilComms {

	/**
	 * Server slots index _hostId; setHost writes the same host into both, so choosing one slot
	 * over the other does not change the URL.
	 */
	public static final int REM_PUB_13_PRODUCTION =  0;  // REMOTE PUBLIC SERVER VERSION 1.3 
	public static final int REM_PUB_13_TEST =        1;  // REMOTE TEST SERVER VERSION 1.3 
	
	/**
	 * Command constants are positions in _command, and their values must stay in step with that
	 * array's order.
	 */
	public static final int SEND_EVENTS  			 = 2; // 0 trackUser - 1 trackDevice - 2 events
	public static final int SEND_EVENTS_2 			 = 15;// events_node2.php
	
	public static final int GET_AGES      			 = 3;
	public static final int GET_GENDERS   			 = 4;
	public static final int GET_BROWSERS  			 = 5;
	public static final int GET_OBJECTS   			 = 6;
	public static final int GET_SYSTEMS   			 = 7;
	
	public static final int SET_AGES      			 = 8;
	public static final int SET_GENDERS   			 = 9;
	public static final int SET_BROWSERS  			 = 10;
	public static final int SET_OBJECTS   			 = 11;
	public static final int SET_SYSTEMS   			 = 12;
	
	public static final int UPD_DEVICE    			 = 13;
	public static final int UPD_USER      			 = 14;
	
	/**
	 * These share values 0 and 1 with the server-slot constants but index _command, where they
	 * select track_user.php and track_device.php.
	 */
	public static final int TRACK_USER               = 0;
	public static final int TRACK_DEVICE             = 1;
	
	
	/**
	 * Value InputStream.read returns at end of stream; the byte loops in phpInteraction stop on
	 * it.
	 */
	private static final int ENDOFSTREAM   = -1;

	static String TAG_COMMS = "EVENT_SEND";
	
	// TIMEOUTS
	private final static int timeoutConnection = 15000;
	/**
	 * Both timeouts are in milliseconds: 15000 bounds opening the connection and 20000 bounds the
	 * wait between reads, for every client built below.
	 */
	private final static int timeoutSocket = 20000;
	
	// SERVIDORES: the sets_url setting, given by Sets.startSession
	private static final String _hostId[] = new String[2];

	/**
	 * The host is a plain prefix with no separator added, so a host ending in "/api/" plus
	 * "events.php" gives ".../api/events.php". This must run before any request, or the prefix is
	 * null.
	 */
	public static void setHost(String host) {
		_hostId[REM_PUB_13_PRODUCTION] = host;
		_hostId[REM_PUB_13_TEST] = host;
	}
	
	/**
	 * Array position is the command number; a number outside 0 to 15 throws
	 * ArrayIndexOutOfBoundsException when a URL is built.
	 */
	private static final String _command[] = {
		/*00*/"track_user.php",
		/*01*/"track_device.php",
		/*02*/"events.php",
		/*03*/"get_ages_info.php",
		/*04*/"get_genders_info.php",
		/*05*/"get_browsers_info.php",
		/*06*/"get_objects_info.php",
		/*07*/"get_systems_info.php",
			
		/*08*/"set_ages_info.php",
		/*09*/"set_genders_info.php",
		/*10*/"set_browsers_info.php",
		/*11*/"set_objects_info.php",
		/*12*/"set_systems_info.php",
		
		/*13*/"update_device.php",
		/*14*/"update_user.php",
		/*15*/"events_node2.php"
	};
	
	/**
	 * Currently selected slot in _hostId, read by every request method.
	 */
	private static int servidor = REM_PUB_13_PRODUCTION;

	/**
	 * There is no range check: any value other than 0 or 1 makes getServerName and every request
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static void setServer(int server) {
		servidor = server;
	}
	
	public static void setServer() {
		servidor = REM_PUB_13_PRODUCTION;
	}

	/**
	 * Returns null until setHost has run.
	 */
	public static String getServerName() {
		return _hostId[servidor];
	}
	
	// Method: phpInteraction
	public static String phpInteraction(int command, String datos){
		// Result rules: "Network unavailable" when offline, "NOK" for any non-200 status, the raw
		// body for 200, and this empty string when the request throws, since both catches are
		// empty.
		String ret = "";
		
    	if(!Sets.isNetworkAvailable())
    	{
    		ret = "Network unavailable";
    	}
    	else
    	{
			// 1. Definir timeout
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// 2. Preparar conexion
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			String server = _hostId[servidor];
			String url = _command[command];
			server += url;
			HttpPost httppost = new HttpPost(server);
			
			// 3. Conectar
			try {
				
				// ENTITY/ENTITY CON DATOS (request)
				httppost.setEntity(new StringEntity(datos, "UTF8"));
	
				// RESPONSE
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				StatusLine statusLine = response.getStatusLine();
				
				/*
				 * Se comprueba el Response Code 
				 */
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					Utilities.outPrint("Status code OK");
					
					// The body is read one byte at a time until ENDOFSTREAM and kept raw, not
					// URL-decoded, so the JSON helpers decode it themselves.
					InputStream is = entity.getContent();
			 		ByteArrayOutputStream bos = new ByteArrayOutputStream();
					
					int inByte = is.read();
					while(inByte!=ENDOFSTREAM)
					{
						bos.write(inByte);
						inByte = is.read();
					}
					
					// toString decodes the bytes with the platform default charset, not with the
					// UTF-8 used for the request body.
					ret = bos.toString();
					bos.flush();
					bos.close();
					
				}
				else
				{
					ret = "NOK";
				}
				
			}
			catch(ClientProtocolException e) 	{ }
			catch(IOException e) 				{ }
			
		}
		return ret;
		
	}
	
	// Method: phpInteraction with ArrayList<NameValuePair>
	public static String phpInteraction(int command, ArrayList<NameValuePair> nameValuePairs){
		// This follows the same result rules as the String overload; a null list sends a POST with
		// no body instead of failing.
		String ret = "";
		
    	if(!Sets.isNetworkAvailable())
    	{
    		ret = "Network unavailable";
    	}
    	else
    	{
			// 1. Definir timeout
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// 2. Preparar conexion
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			String server = _hostId[servidor];
			String url = _command[command];
			server += url;
			Log.v(TAG_COMMS, "Uri:" + server);
			HttpPost httppost = new HttpPost(server);
			
			// 3. Conectar
			try {
				
				// ENTITY/ENTITY CON DATOS (request)
				if(nameValuePairs!=null) httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	
				// RESPONSE
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				StatusLine statusLine = response.getStatusLine();
				
				/*
				 * Se comprueba el Response Code 
				 */
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					Utilities.outPrint("Status code OK");
					
					InputStream is = entity.getContent();
			 		ByteArrayOutputStream bos = new ByteArrayOutputStream();
					
					int inByte = is.read();
					while(inByte!=ENDOFSTREAM)
					{
						bos.write(inByte);
						inByte = is.read();
					}
					
					ret = bos.toString();
					bos.flush();
					bos.close();
					
				}
				else
				{
					ret = "NOK";
				}
				
			}
			catch(ClientProtocolException e) 	{ }
			catch(IOException e) 				{ }
			
		}
		return ret;
		
	}
	
	// Method: httpGetJsonArray
	public static JSONArray httpGetJsonArray(int command){
		
		// Returns an empty array only when offline. A non-200 status, a network failure or an
		// unparsable body all leave null, so callers must check both cases.
		JSONArray ret = null;
		
    	if(!Sets.isNetworkAvailable())
    	{
    		// DEVUELVE un JSONArray vacío
    		ret = new JSONArray();
   			Utilities.outLog("SETS", "Network not Available");
    	}
    	else
    	{
			// 1. Definir timeout
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					
			// 2. Preparar conexion
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			String server = _hostId[servidor];
			String url = _command[command];
			server += url;
			HttpGet httpget = new HttpGet(server);
				
			// 3. Conectar
			try {
				
				HttpResponse response = httpclient.execute(httpget);
				Utilities.outLog("SETS", "HTTPGET: " + _hostId[servidor] + _command[command]);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					Utilities.outLog("SETS", "HTTPGET: SC_OK");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					HttpEntity entity = response.getEntity();
					// writeTo copies the whole body into memory before it is decoded.
					entity.writeTo(out);
					String resultado = out.toString();
					// The body is URL-decoded before parsing, so "%5B%5D" becomes "[]" and every
					// "+" becomes a space, including plus signs that were literal in the JSON.
					resultado = URLDecoder.decode(resultado, "UTF-8");
					Utilities.outLog("SETS", "HTTPGETresult: " + resultado);
					out.close();
					
					try {
						ret = new JSONArray(resultado);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					Utilities.outLog("SETS", "HTTPGET: SC_NOK");
					// Closing the unread content stream releases the connection.
					response.getEntity().getContent().close();
				}
			}
			catch(ClientProtocolException e) 	{ e.printStackTrace(); }
			catch(IOException e) 				{ e.printStackTrace(); }
		}
		return ret;
	}
	
	// Method: httpGetJsonArray
	public static JSONArray httpGetJsonArray(int command, String data){
		
		// Data is POSTed through phpInteraction, so that method's reply strings decide the result.
		// "NOK" skips parsing and returns null, while "" or "Network unavailable" fail to parse
		// and give an empty array. A decode or parse error on a real body also gives an empty
		// array.
		JSONArray ret = null;
		
		if(!Sets.isNetworkAvailable())
		{
			// DEVUELVE un JSONArray vacío
			ret = new JSONArray();
		}
		else
		{
			String resultado = phpInteraction(command, data);

			try {
				resultado = URLDecoder.decode(resultado, "UTF-8");
				Utilities.outPrint("httpGetJsonArray = " + resultado);

				if(!resultado.equals("NOK")) 
				{
					ret = new JSONArray(resultado);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				ret = new JSONArray();
			}
		}
		return ret;
	}
	
	// Method: httpGetJsonObj
	public static JSONObject httpGetJsonObj(int command, String data){
		
		// This method never returns null. Every failure, including "NOK", the empty string after a
		// thrown request and a body that is not a JSON object, falls back to an empty JSONObject,
		// so callers cannot tell a failure from an empty reply.
		JSONObject ret = null;
		
		if(!Sets.isNetworkAvailable())
		{
			// DEVUELVE un JSONObject vacío
			ret = new JSONObject();
		}
		else
		{
			Utilities.outPrint("httpSendJsonObj = " + data);
			String resultado = phpInteraction(command, data);
			
			try {
				resultado = URLDecoder.decode(resultado, "UTF-8");
				Utilities.outPrint("httpGetJsonObj = " + resultado);
				// A top-level JSON array reply also fails here, because JSONObject requires an
				// object at the top level.
				ret = new JSONObject(resultado);
			} catch (Exception e) {
				e.printStackTrace();
				ret = new JSONObject();
			}
		}
		return ret;
	}
	
	// Method: httpGetJsonObj with new ArrayList<NameValuePair>
	public static JSONObject httpGetJsonObj(int command, ArrayList<NameValuePair> data){
		
		// Form-encoded counterpart of the String overload, with the same empty-object fallback; a
		// null list posts no body.
		JSONObject ret = null;
		
		if(!Sets.isNetworkAvailable())
		{
			// DEVUELVE un JSONObject vacío
			Utilities.outLog(TAG_COMMS, "Network unavailable");
			ret = new JSONObject();
		}
		else
		{
			Utilities.outLog(TAG_COMMS, "httpSendJsonObj = " + data);
			String resultado = phpInteraction(command, data);
			
			try {
				resultado = URLDecoder.decode(resultado, "UTF-8");
				ret = new JSONObject(resultado);
			} catch (Exception e) {
				e.printStackTrace();
				ret = new JSONObject();
			}
		}
		return ret;
	}

	
	// Method: httpPostData 
	public static String httpPostData(int command, String data) {
		
		// Logging the script name reads _command before the network check, so a bad command number
		// throws even when offline.
		Utilities.outLog(TAG_COMMS, "httpPostData init");
		Utilities.outLog(TAG_COMMS, " * Command: " + _command[command]);
		Utilities.outLog(TAG_COMMS, " * data:    " + data);
		
		// Returns "NOK" only when offline. A non-200 status or a thrown ClientProtocolException or
		// IOException leaves the empty string, and a 200 gives the URL-decoded body.
		String ret = "";
		
    	if(!Sets.isNetworkAvailable())
    	{
    		ret = "NOK";
    		Utilities.outLog(TAG_COMMS, "httpPostData No NETWORK AVAILABLE");
    	}
    	else  
    	{ 
    		String server = _hostId[servidor];
			String url = _command[command];
			server += url;
			
			// 1. Definir timeout
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// 2. Preparar conexion
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(server);
			
			// 3. Conectar
			try {
				
				// ENTITY/ENTITY CON DATOS (request)
				httppost.setEntity(new StringEntity(data, "UTF8"));
				
				Utilities.outLog(TAG_COMMS, "Run httpclient " + server);
				HttpResponse response = httpclient.execute(httppost);
				Utilities.outLog(TAG_COMMS, "End httpclient ");
				StatusLine statusLine = response.getStatusLine();
				
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					Utilities.outLog(TAG_COMMS, "HttpStatus.SC_OK ");
					
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					
					HttpEntity entity = response.getEntity();
					
					Utilities.outLog(TAG_COMMS, "Run getEntity ");
					entity.writeTo(out);
					Utilities.outLog(TAG_COMMS, "End getEntity ");
					
					
					ret = out.toString();
					// This method decodes the body itself, so callers must not decode it again:
					// "%2520" becomes "%20" after one decode but a space after two.
					ret = URLDecoder.decode(ret, "UTF-8");
					out.close();
					Utilities.outLog(TAG_COMMS, "response: " + ret);
				}
			    else
			    {
			    	Utilities.outLog(TAG_COMMS, "HttpStatus.SC_NOK ");
			        //Closes the connection.
			    	try {
			           // Closing the unread content stream releases the connection; an IOException
			           // here is only printed, and the method still returns the empty string.
			           response.getEntity().getContent().close();
			        } catch (IOException e) { e.printStackTrace(); }
			    }
			}

			catch (ClientProtocolException e) { e.printStackTrace();  Utilities.outLog(TAG_COMMS, "ClientProtocolException: " + e.getMessage()); }
			catch (IOException e) 			  { e.printStackTrace();  Utilities.outLog(TAG_COMMS, "IOException: " + e.getMessage()); }
			
    	}

		return ret;
	}
	
	// Method: httpPostData con nameValuePairs
	public static String httpPostData(int command, ArrayList<NameValuePair> data) {
		
		Utilities.outLog(TAG_COMMS, "httpPostData init");
		Utilities.outLog(TAG_COMMS, " * Command: " + _command[command]);
		Utilities.outLog(TAG_COMMS, " * data:    " + data);
		
		String ret = "";
		
    	if(!Sets.isNetworkAvailable())
    	{
    		ret = "NOK";
    		Utilities.outLog(TAG_COMMS, "httpPostData No NETWORK AVAILABLE");
    	}
    	else
    	{ 	
    		String server = _hostId[servidor];
			String url = _command[command];
			
			
			// 1. Definir timeout
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					
			// 2. Preparar conexion
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			// The script name is appended only after the client is built, but the resulting URL is
			// the same as in the other methods.
			server += url;
			HttpPost httppost = new HttpPost(server);
			
			// 3. Conectar
			try {
				
				// ENTITY/ENTITY CON DATOS (request)
				if(data!=null) httppost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));

				Utilities.outLog(TAG_COMMS, "Run httpclient " + server);
				
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					Utilities.outLog(TAG_COMMS, "HttpStatus.SC_OK ");
					
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					HttpEntity entity = response.getEntity();
					
					entity.writeTo(out);
					
					String resultado = out.toString();
					resultado = URLDecoder.decode(resultado, "UTF-8");
					out.close();
					Utilities.outLog(TAG_COMMS, "response: " + resultado);
					ret = resultado;
					
				}
				else
				{
				    //Closes the connection
					Utilities.outLog(TAG_COMMS, "HttpStatus.SC_NOK ");
				    // A failure to close is printed and swallowed, so the empty string is still
				    // returned for the non-200 status.
				    try {
				       response.getEntity().getContent().close();
				    } catch (IOException e) { e.printStackTrace(); } 
				}
			}
			catch(ClientProtocolException e) 	{ e.printStackTrace();  Utilities.outLog(TAG_COMMS, "ClientProtocolException: " + e.getMessage()); }
			catch(IOException e) 				{ e.printStackTrace();  Utilities.outLog(TAG_COMMS, "IOException: " + e.getMessage()); }
    	}
		return ret;
	}
}
