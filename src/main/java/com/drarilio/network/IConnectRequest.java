/*
 * Receives a DataConnect reply: parsed JSON with its key, or an error code, message and type.
 */
package com.drarilio.network;

import org.json.JSONObject;

public interface IConnectRequest {

	void httpResult(JSONObject result, String key);

	void httpError(int code, String msg, ConnectEngine.ErrorType errorType);

}
