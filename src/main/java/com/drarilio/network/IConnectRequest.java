package com.drarilio.network;

import org.json.JSONObject;

public interface IConnectRequest {

	public abstract void httpResult(JSONObject result, String key);

	public abstract void httpError(int code, String msg, ConnectEngine.ErrorType errorType);

}
