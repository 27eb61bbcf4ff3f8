/*
 * Callback for a network request: the called API with its JSON reply, or an error type with an
 * Error.
 */
package com.drarilio.login;

import com.drarilio.network.APIList;
import com.drarilio.network.ConnectEngine;

import org.json.JSONObject;

public interface OnConnectCompleteListener {
	
	void onSuccess(APIList.API connectAPI, JSONObject response);

	void onError(ConnectEngine.ErrorType errorType, Error error);
	
}
