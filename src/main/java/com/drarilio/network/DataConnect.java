/*
 * Performs one HTTP GET per startRun on a new thread and hands the reply, parsed as a JSON object,
 * to the IConnectRequest given to setAll together with its key. A failure to connect or read goes
 * to httpError as DISCONNECT, and a body that is not a JSON object goes there as JSONECEPTION.
 * setAll must come before startRun.
 */
package com.drarilio.network;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConnect {

	private IConnectRequest request;
	private String key;
	private String url;

	public DataConnect(Activity activity) {
	}

	/**
	 * key is handed back unchanged to httpResult, the very same String
	 */
	public void setAll(IConnectRequest request, String key, String url) {
		this.request = request;
		this.key = key;
		this.url = url;
	}

	/**
	 * GET on a new thread; a request already running keeps its own request, key and url
	 */
	public void startRun() {
		final IConnectRequest request = this.request;
		final String key = this.key;
		final String urlStr = this.url;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				// Stays 0 when the failure comes before any status line arrives, so httpError then
				// receives 0.
				int responseCode = 0;
				StringBuilder responseStrBuilder = new StringBuilder();

				try {
					urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setReadTimeout(5000);
					urlConnection.setConnectTimeout(10000);
					// For statuses of 400 and above, getInputStream throws, so those replies reach
					// httpError as DISCONNECT carrying the real status code.
					responseCode = urlConnection.getResponseCode();

					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
					String inputStr;
					// readLine drops the line breaks, so a multi-line body is joined into one
					// string before parsing.
					while ((inputStr = bufferedReader.readLine()) != null)
						responseStrBuilder.append(inputStr);
					bufferedReader.close();
				} catch (Exception e) {
					Log.e("DataConnect", "Exception : " + e.toString());
					request.httpError(responseCode, e.toString(), ConnectEngine.ErrorType.DISCONNECT);
					return;
				} finally {
					// The finally block also runs on the early return from the catch, so the
					// connection is released in every case.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				JSONObject jsonObject;
				try {
					// An empty body, or one whose top level is a JSON array, fails to parse here.
					jsonObject = new JSONObject(responseStrBuilder.toString());
				} catch (JSONException e) {
					Log.e("DataConnect", "JSONException : " + e.toString());
					request.httpError(responseCode, e.toString(), ConnectEngine.ErrorType.JSONECEPTION);
					return;
				}
				// Both callbacks run on this worker thread, so receivers that touch views must
				// move to the UI thread themselves.
				request.httpResult(jsonObject, key);
			}
		}).start();
	}
}
