/*
 * Sends form-encoded POST requests, each on its own new background thread, and reports the outcome
 * to one shared listener. getInstance lazily creates the single engine, setCompleteListener stores
 * the callback, and connect builds the body from paired key and value lists, posts it, reads the
 * whole reply and wraps it as text under "result". The listener field is read only when a request
 * completes, so replacing it redirects the results of requests still in flight. Callbacks run on
 * the worker thread, not the caller's.
 */
package com.drarilio.network;

import android.util.Log;

import com.drarilio.login.OnConnectCompleteListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectOutEngine {

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static ConnectOutEngine instance;
    /**
     * Shared by all requests from this engine; when null, results are only logged and then
     * dropped.
     */
    private OnConnectCompleteListener onConnectCompleteListener;

    public static ConnectOutEngine getInstance() {
        if (instance == null) {
            instance = new ConnectOutEngine();
        }
        return instance;
    }

    public void setCompleteListener(OnConnectCompleteListener onConnectCompleteListener) {
        this.onConnectCompleteListener = onConnectCompleteListener;
    }

    /**
     * api plays no part in building the request; it only labels the callback. The method returns
     * at once, and the result arrives later through the listener.
     */
    public void connect(final String urlStr, final ArrayList<String> keyList,
                        final ArrayList<String> valueList, final APIList.API api) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection urlConnection = null;
                JSONObject jsonObject = null;
                boolean isSuccess = false;
                // Stays 0 unless the server answered, so an error code of "0" means no HTTP status
                // was received, as when the host cannot be reached.
                int responseCode = 0;
                String msg = "";

                try {
                    url = new URL(urlStr);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    // A read timeout of 5000 ms and a connect timeout of 10000 ms; exceeding
                    // either throws and ends in onError with that exception's text as the message.
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setDoOutput(true);

                    StringBuilder paramStrBuilder = new StringBuilder();
                    // Keys and values pair by index, form-encoded, e.g. [a,b] and [1,2] give "a=1&b=2";
                    // a shorter valueList throws and is reported through onError.
                    for (int i = 0; i < keyList.size(); i++) {
                        if (i != 0)
                            paramStrBuilder.append("&");
                        paramStrBuilder.append(URLEncoder.encode(keyList.get(i), "UTF-8"));
                        paramStrBuilder.append("=");
                        paramStrBuilder.append(URLEncoder.encode(String.valueOf(valueList.get(i)), "UTF-8"));
                    }
                    String paramStr = paramStrBuilder.toString();
                    // toString() here belongs to the enclosing Runnable, so it serves as the log
                    // tag.
                    Log.d(toString(), paramStr);

                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStreamWriter.write(paramStr);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                    // Reading the status first lets a failing reply still report its code: for a
                    // 404, getInputStream below throws, responseCode already holds 404, and the
                    // error carries "404".
                    responseCode = urlConnection.getResponseCode();

                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder responseStrBuilder = new StringBuilder();
                    String inputStr;

                    // readLine strips line breaks, so a reply of "{\n}" is kept as "{}"; the text
                    // is not parsed as JSON here.
                    while ((inputStr = bufferedReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);

                    inputStream.close();

                    String responseStr = responseStrBuilder.toString();
                    Log.d(toString(), responseStr);

                    // The listener receives a new object whose only key "result" holds the raw
                    // reply string, e.g. {"result":"ok"}, so callers must parse it themselves.
                    jsonObject = new JSONObject();
                    jsonObject.put("result", responseStr);
                    
                    isSuccess = true;
                } catch (NullPointerException e) {
                    Log.e("connect", "NullPointerException : " + e.toString());
                    // A null failure, such as a null keyList, gets this fixed message instead of
                    // the exception text.
                    msg = "連線失敗";
                } catch (JSONException e) {
                    Log.e("connect", "JSONException : " + e.toString());
                    msg = e.toString();
                } catch (Exception e) {
                    Log.e("connect", "Exception : " + e.toString());
                    msg = e.toString();
                } finally{
                    // Runs whether or not the request succeeded, and before the listener is told.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if(onConnectCompleteListener != null){
                        if (isSuccess) {
                            onConnectCompleteListener.onSuccess(api, jsonObject);
                        } else {
                            // Every failure is reported as DISCONNECT, whichever catch handled it,
                            // with the status code as a string and the collected message.
                            com.drarilio.login.Error error = new com.drarilio.login.Error()
                                    .setErrorCode(String.valueOf(responseCode))
                                    .setErrorMessage(msg);
                            onConnectCompleteListener.onError(ConnectEngine.ErrorType.DISCONNECT, error);
                        }
                    }
                }
            }
        }).start();
    }
}
