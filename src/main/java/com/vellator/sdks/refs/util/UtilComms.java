/*
 * Sends HTTP POST requests to scripts on one configured host and returns the reply as a string or
 * as parsed JSON. setup must run first: it stores the Context used by every network check and
 * reads the production host from a string resource. Each phpInteraction overload builds a new
 * client and posts to host plus script path with no body, a string body or form pairs. It returns
 * the body on status 200, "NOK" on other statuses, "" on a protocol or I/O error, or "Network
 * unavailable". The httpGetJsonArray and httpGetJsonObj overloads wrap these calls, URL-decode the
 * reply and parse it, falling back to an empty JSON value on any failure.
 */
package com.vellator.sdks.refs.util;

import android.content.Context;
import android.util.Log;

import com.vellator.sdks.refs.R;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Esta classe é responsavel por verificar a conexão de rede, e interagir com o
 * servidor para fazer um Post dos dados ou obter uma resposta.
 * 
 */
public class UtilComms {

	/**
	 * Milliseconds: 15 s to open the connection, and 20 s of silence allowed while reading.
	 */
	private static final int timeoutConnection = 15000;
	private static final int timeoutSocket = 20000;

	static String TAG_COMMS = "REFS_COMMS";
	/**
	 * Set only by setup; the network check in every request reads it.
	 */
	private static Context ctx;

	/**
	 * InputStream.read returns -1 once the body is exhausted.
	 */
	private static final int ENDOFSTREAM = -1;

	public static final int REM_PUB_PRODUCTION = 0;
	public static final int REM_PUB_TEST = 1;
	
	// PHP files to execute
	public static final int GET_ELEMENTS = 0;
	public static final int SET_CLIENT = 1;
	public static final int SET_CLIENT_GEO = 2;
	/**
	 * Indexed by servidor (REM_PUB_PRODUCTION or REM_PUB_TEST); setup fills only the production
	 * slot.
	 */
	private static final String[] _hostId = new String[2];
	/**
	 * Indexed by GET_ELEMENTS, SET_CLIENT and SET_CLIENT_GEO. Each path is appended straight to
	 * the host, so the host must end with '/'; for example, host ".../" plus SET_CLIENT gives
	 * ".../notifications/set_client.php".
	 */
	private static final String[] _command = { "get_elements.php",
			"notifications/set_client.php", "notifications/set_client_geo.php" };

	private static int servidor = REM_PUB_PRODUCTION;

	/**
	 * Setup da classe.
	 * 
	 * @param context  Contexto da aplicação.
	 */
	public static void setup(Context context) {
		ctx = context;
		// setup always selects production, whatever was selected before.
		servidor = REM_PUB_PRODUCTION;
		_hostId[servidor] = ctx.getString(R.string.refs_url);
	}

	/**
	 * Retorna o nome do servidor utilizado.
	 * 
	 * @return  O nome servidor/domínio utilizado.
	 */
	public static String getServerName() {
		// Returns null if setup has not stored a host.
		return _hostId[servidor];
	}

	// POST sem dados
	/**
	 * Executa a URL cujo host é igual ao definido atualmente e o arquivo
	 * definido no paramentro command.
	 * 
	 * @param command
	 *            Identificador do arquivo leito
	 * @return String do conteúdo do arquivo lido.
	 */
	public static String phpInteraction(int command) {
		// A command outside 0..2 throws ArrayIndexOutOfBoundsException here, before any network
		// work.
		Utilities.outLog(TAG_COMMS, " * Command: " + _command[command]);

		if (!UtilNetwork.isNetworkAvailable(ctx)) {

			// Callers receive this text as if it were the body. The JSON helpers check the network
			// first, but if it drops between the two checks, this string reaches the parser and
			// yields an empty result.
			return "Network unavailable";
		} else {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// A fresh client is built for each call, so nothing is reused between requests.
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			String url = _hostId[servidor] + _command[command];
			HttpPost httppost = new HttpPost(url);
			String response;
			// Stays empty if execute or the read throws, since the catch blocks below only log.
			response = "";

			try {
				HttpResponse getResponse = httpclient.execute(httppost);
				HttpEntity responseEntity = getResponse.getEntity();
				StatusLine responseStatus = getResponse.getStatusLine();
				int statusCode = responseStatus.getStatusCode();
				switch (statusCode) {
				case HttpStatus.SC_OK:
					Utilities.outLog(TAG_COMMS, "HttpStatus.SC_OK");
					InputStream data = responseEntity.getContent();
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					// Copies the body one byte at a time until read returns -1.
					int readChar = data.read();

					while (readChar != ENDOFSTREAM) {
						byteStream.write(readChar);
						readChar = data.read();
					}

					// Decodes the bytes with the platform default charset.
					response = byteStream.toString();
					byteStream.flush();
					byteStream.close();

					break;
				default:
					// Any status other than 200, including other 2xx codes, yields "NOK" and
					// leaves the body unread.
					response = "NOK";
				}

			} catch (ClientProtocolException e) {
				Utilities.outLog(TAG_COMMS,
						"ClientProtocolException: " + e.getMessage());
			} catch (IOException e) {
				Utilities.outLog(TAG_COMMS, "IOException: " + e.getMessage());
			}
			// The result is the body on 200, "NOK" on other statuses, or "" after a protocol or
			// I/O error.
			return response;
		}
	}

	// Post com String
	/**
	 * Faz um POST no arquivo (command) informado utilizando o dado passado
	 * como parametro.
	 * 
	 * @param command
	 *            Arquivo executado via POST.
	 * @param str
	 *            Dados enviados via POST.
	 * @return String com o conteudo do arquivo executado.
	 */
	public static String phpInteraction(int command, String str) {
		Utilities.outLog(TAG_COMMS, " * Command: " + _command[command]);
		Utilities.outLog(TAG_COMMS, " * data:    " + str);

		if (!UtilNetwork.isNetworkAvailable(ctx)) {

			return "Network unavailable";
		} else {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			String url = _hostId[servidor] + _command[command];
			HttpPost httppost = new HttpPost(url);
			String response;
			response = "";

			try {
					// Sends str as a plain-text body in UTF-8; "UTF8" is a Java alias for that
					// charset.
					httppost.setEntity(new StringEntity(str,
							"UTF8"));
				

				HttpResponse getResponse;
				getResponse = httpclient.execute(httppost);
				HttpEntity responseEntity = getResponse.getEntity();
				StatusLine responseStatus = getResponse.getStatusLine();
				int statusCode = responseStatus.getStatusCode();
				switch (statusCode) {
				case HttpStatus.SC_OK:
					Utilities.outLog(TAG_COMMS, "HttpStatus.SC_OK");
					InputStream data = responseEntity.getContent();
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					int readChar = data.read();

					while (readChar != ENDOFSTREAM) {
						byteStream.write(readChar);
						readChar = data.read();
					}
					response = byteStream.toString();
					byteStream.flush();
					byteStream.close();

					break;
				default:
					response = "NOK";
				}

			} catch (ClientProtocolException e) {
				Utilities.outLog(TAG_COMMS,
						"ClientProtocolException: " + e.getMessage());
			} catch (IOException e) {
				Utilities.outLog(TAG_COMMS, "IOException: " + e.getMessage());
			}
			return response;
		}
	}

	// Post com Array de parâmentros
	public static String phpInteraction(int command,
			ArrayList<NameValuePair> data) {
		Utilities.outLog(TAG_COMMS, " * Command: " + _command[command]);
		Utilities.outLog(TAG_COMMS, " * data:    " + data);

		if (!UtilNetwork.isNetworkAvailable(ctx)) {

			return "Network unavailable";
		} else {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			String url = _hostId[servidor] + _command[command];
			HttpPost httppost = new HttpPost(url);
			String response;
			response = "";

			try {
				// With null data the POST is sent with no body.
				if (data != null) {
					// Form-encodes the pairs in UTF-8; for example, (a,"1 2") and (b,"x") become
					// "a=1+2&b=x".
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							data, HTTP.UTF_8);

					httppost.setEntity(entity);
				}
				HttpResponse getResponse;
				getResponse = httpclient.execute(httppost);
				HttpEntity responseEntity = getResponse.getEntity();
				StatusLine responseStatus = getResponse.getStatusLine();
				int statusCode = responseStatus.getStatusCode();
				switch (statusCode) {
				case HttpStatus.SC_OK:
					Utilities.outLog(TAG_COMMS, "HttpStatus.SC_OK");
					InputStream content = responseEntity.getContent();
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					int readChar = content.read();

					while (readChar != ENDOFSTREAM) {
						byteStream.write(readChar);
						readChar = content.read();
					}
					response = byteStream.toString();
					byteStream.flush();
					byteStream.close();

					break;
				default:
					response = "NOK";
				}

			} catch (ClientProtocolException e) {
				Utilities.outLog(TAG_COMMS,
						"ClientProtocolException: " + e.getMessage());
			} catch (IOException e) {
				Utilities.outLog(TAG_COMMS, "IOException: " + e.getMessage());
			}

			return response;
		}
	}

	/**
	 * Faz um post no servidor do sets e trata a resposta retornando um Array
	 * com os elementos obtidos.
	 * 
	 * @param command
	 *            Comando/Arquivo executado por POST
	 * @return Array com todos os elementos retornado pelo servidor.
	 */
	public static JSONArray httpGetJsonArray(int command) {
		String response;
		JSONArray json;
		// Checked here too, so no request is attempted offline and the caller gets an empty array.
		if (!UtilNetwork.isNetworkAvailable(ctx)) {
			Utilities.outLog("SETS", "Network not Available");
			json = new JSONArray();
		} else {
			// phpInteraction returns a string even on failure, so the steps below always have
			// something to decode.
			response = phpInteraction(command); // get a string from the command
			try {
				// Turns '+' into spaces and %xx sequences into characters; a malformed '%' throws
				// and lands in the catch below.
				response = URLDecoder.decode(response, "UTF-8");
				Utilities.outLog(TAG_COMMS, "response = " + response);

				// "NOK" becomes an empty array. "" or "Network unavailable" is not valid JSON, so
				// the parse throws and the catch also returns an empty array, and callers cannot
				// tell a failure from an empty list.
				if (!response.equals("NOK"))
					json = new JSONArray(response);
				else
					json = new JSONArray();

			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONArray();
			}

		}
		return json;
	}

	/**
	 * Faz um post no arquivo php(arquivo) e os dados em string, e retorna um
	 * JSONArray com todo o conteúdo retornado pelo servidor.
	 * 
	 * @param command
	 *            Comando/Arquivo executado por POST
	 * @param data
	 *            String com os dados a serem enviados.
	 * @return Array com todos os elementos retornado pelo servidor.
	 */
	public static JSONArray httpGetJsonArray(int command, String data) {

		JSONArray json = null;
		;
		// Same flow as the no-data overload, but data is posted as a string body.
		if (!UtilNetwork.isNetworkAvailable(ctx)) {
			json = new JSONArray();
		} else {
			String response = phpInteraction(command, data); // get a string
																// from the
																// command
			try {
				response = URLDecoder.decode(response, "UTF-8");
				Utilities.outLog(TAG_COMMS, "response = " + response);

				if (!response.equals("NOK"))
					json = new JSONArray(response);
				else
					json = new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONArray();
			}
		}
		return json;
	}

	/**
	 * Faz um post no arquivo php(arquivo) e os dados em string, e retorna um
	 * JSONArray com todo o conteúdo retornado pelo servidor.
	 * 
	 * @param command
	 *            Comando/Arquivo executado por POST
	 * @param nameValuePairs
	 *            Array com os dados a serem enviados.
	 * @return Array com todos os elementos retornado pelo servidor.
	 */
	public static JSONArray httpGetJsonArray(int command,
			ArrayList<NameValuePair> nameValuePairs) {

		String response;
		JSONArray json;
		if (!UtilNetwork.isNetworkAvailable(ctx)) {
			json = new JSONArray();
		} else {
			
			// **************
			// EXECUCAO DO POST
			// **************
			response = phpInteraction(command, nameValuePairs); // get a string
																// from the
			Log.v("Ulits","Resultado "+response);
			// command
			json = null;
			// Same decode-and-parse path as above, fed by the form-encoded POST.
			try {
				response = URLDecoder.decode(response, "UTF-8");
				Utilities.outLog(TAG_COMMS, "response = " + response);

				if (!response.equals("NOK"))
					json = new JSONArray(response);
				else
					json = new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONArray();
			}
		}

		return json;
	}

	/**
	 * Faz um post no servidor do sets e trata a resposta retornando um objeto
	 * JSONObject com os elementos obtidos.
	 * 
	 * @param command
	 *            Comando/Arquivo executado por POST
	 * @return JSONObject com todos os elementos retornado pelo servidor.
	 */
	public static JSONObject httpGetJsonObj(int command) {
		String response;
		JSONObject json;
		// Offline, returns an empty object without calling phpInteraction.
		if (!UtilNetwork.isNetworkAvailable(ctx)) {

			json = new JSONObject();
		} else {

			response = phpInteraction(command); // get a string from the command
												
			
			Log.v("Ulits","Resultado php: "+response);
			try {
				response = URLDecoder.decode(response, "UTF-8");
				Utilities.outLog(TAG_COMMS, "response = " + response);

				// There is no "NOK" check here: that text, an empty string or any reply that is
				// not a JSON object fails to parse and becomes an empty JSONObject.
				json = new JSONObject(response);

			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONObject();
			}

		}
		return json;
	}

	/**
	 * Faz um post no arquivo php(arquivo) e os dados em string, e retorna um
	 * JSONObject com todo o conteúdo retornado pelo servidor.
	 * 
	 * @param command
	 *            Comando/Arquivo executado por POST
	 * @param data
	 *            String com os dados a serem enviados.
	 * @return JSONObject com todos os elementos retornado pelo servidor.
	 */
	public static JSONObject httpGetJsonObj(int command, String data) {
		String response;
		JSONObject json;
		if (!UtilNetwork.isNetworkAvailable(ctx)) {
			json = new JSONObject();
		} else {
			response = phpInteraction(command, data); // get a string from the
														// command
			try {
				// Escape '%' before decoding
				response = URLDecoder.decode(response.replace("%", "%25"), "UTF-8");
				Utilities.outLog(TAG_COMMS, "response = " + response);

				json = new JSONObject(response);

			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONObject();
			}

		}

		return json;
	}

	/**
	 * Faz um post no arquivo php(arquivo) e os dados em um array, e retorna um
	 * JSONObject com todo o conteúdo retornado pelo servidor.
	 * 
	 * @param command
	 *            Comando/Arquivo executado por POST
	 * @param data
	 *            ArrayList com os dados a serem enviados.
	 * @return JSONObject com todos os elementos retornado pelo servidor.
	 */
	public static JSONObject httpGetJsonObj(int command,
			ArrayList<NameValuePair> data) {

		String response;
		JSONObject json;
		if (!UtilNetwork.isNetworkAvailable(ctx)) {
			Utilities.outLog(TAG_COMMS, "Network unavailable");
			json = new JSONObject();
		} else {
			// Same as the string overload, except the data is sent form-encoded.
			response = phpInteraction(command, data); // get a string from the
														// command
			try {
				// Escape '%' before decoding
				response = URLDecoder.decode(response.replace("%", "%25"), "UTF-8");

				Utilities.outLog(TAG_COMMS, "response = " + response);

				// As above, any reply that is not a JSON object yields an empty JSONObject.
				json = new JSONObject(response);

			} catch (Exception e) {
				e.printStackTrace();
				json = new JSONObject();
			}

		}
		return json;
	}
}
