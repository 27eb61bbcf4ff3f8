/*
 * Sends requests to the game platform's backend and turns the replies into shared app state. Each
 * public request method records currentAPI, refills the shared keyList and valueList, and calls
 * executeConnect. executeConnect adds common fields, serializes them to JSON, encodes them (Base64
 * only for the token request, DES plus Base64 for all others) and hands the URL to DataConnect
 * when a network is up. Replies come back through httpResult or httpError. httpResult sends
 * successful replies to resolver methods, which fill DrariLioInfo, InviteBundle, Storage or CONST
 * and then notify the listener. getDrarilioToken must succeed before any other request, and the
 * listener must be set before the first call.
 */
package com.drarilio.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.drarilio.invite.InviteBundle;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.login.Storage;
import com.drarilio.network.APIList.API;
import com.drarilio.tool.EncodeProcessor;
import com.drarilio.tool.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request and receives each reply; it is the IConnectRequest callback handed to
 * DataConnect in executeConnect.
 */
public class ConnectEngine implements IConnectRequest {
	private String						TRACE_TAG	= "ConnectEngine";
	/**
	 * Single shared engine created lazily by getInstance; all request state below is shared by
	 * every caller.
	 */
	public static ConnectEngine			instance	= null;
	/**
	 * Used for package info, connectivity checks, string lookup and Storage writes; only
	 * getInstance assigns it.
	 */
	private Activity					activity	= null;

	/**
	 * Dereferenced without a null check on every success and error path, so it must be set before
	 * any request is issued.
	 */
	private OnConnectCompleteListener	onConnectCompleteListener;

	ArrayList<String>					fileURL		= new ArrayList<String>();
	ArrayList<String>					fileName	= new ArrayList<String>();

	/**
	 * Performs the HTTP call; it is configured and started in executeConnect.
	 */
	private DataConnect					data;
	/**
	 * One Error object reused for every failure; each report overwrites the code and message of
	 * the previous one.
	 */
	private com.drarilio.login.Error		error;
	/**
	 * Overwritten by every request method, so the value passed to onSuccess is whichever request
	 * method ran last.
	 */
	private API							currentAPI;

	/**
	 * Parallel to valueList: the key at index i pairs with the value at index i when the JSON
	 * payload is built.
	 */
	private ArrayList<String>			keyList;
	private ArrayList<String>			valueList;

	/**
	 * DISCONNECT is reported when no network is active, JSONECEPTION when a reply cannot be
	 * parsed, and OTHER when a request cannot be built or the server code is not 1. httpError
	 * forwards whatever type DataConnect gives.
	 */
	public enum ErrorType {
		DISCONNECT, JSONECEPTION, OTHER;
	}

	/**
	 * The activity goes only to DataConnect; the activity field stays null until getInstance
	 * assigns it.
	 */
	public ConnectEngine(Activity activity) {
		data = new DataConnect(activity);
		error = new com.drarilio.login.Error();

		keyList = new ArrayList<String>();
		valueList = new ArrayList<String>();
	}

	/**
	 * A non-null activity replaces the stored one on every call, so the engine follows the current
	 * screen; passing null keeps the previous activity.
	 */
	public static ConnectEngine getInstance(Activity activity) {
		if (instance == null) {
			instance = new ConnectEngine(activity);
		}

		if (activity != null) {
			instance.activity = activity;
		}
		return instance;
	}

	public void setOnCompleteListener(OnConnectCompleteListener onConnectCompleteListener) {
		this.onConnectCompleteListener = onConnectCompleteListener;
	}

	/**
	 * Sends only the common fields; executeConnect sends this request without the DES layer
	 * because no token exists yet.
	 */
	public void getDrarilioToken() {
		currentAPI = API.GET_DRARILIO_TOKEN;
		keyList.clear();
		valueList.clear();

		executeConnect(CONST.GET_DRARILIO_TOKEN, keyList, valueList);
	}

	public void getDrarilioInfo() {
		currentAPI = API.GET_DRARILIO_INFO;
		keyList.clear();
		valueList.clear();

		executeConnect(CONST.GET_DRARILIO_INFO, keyList, valueList);
	}

	/**
	 * Reads the access token from DrariLioInfo, so the caller must store it there first; debug
	 * logging masks it.
	 */
	public void facebookLogin() {
		currentAPI = API.FACEBOOK_LOGIN;
		keyList.clear();
		valueList.clear();

		keyList.add("accessToken");
		valueList.add(DrariLioInfo.getInstance().getAccessToken());

		executeConnect(CONST.FACEBOOK_LOGIN, keyList, valueList);
	}

	public void googlePlusLogin() {
		currentAPI = API.GOOGLE_PLUS_LOGIN;
		keyList.clear();
		valueList.clear();

		keyList.add("accessToken");
		valueList.add(DrariLioInfo.getInstance().getAccessToken());

		executeConnect(CONST.GOOGLE_PLUS_LOGIN, keyList, valueList);
	}

	/**
	 * Identifies a guest by the device's Android ID, so reinstalling on the same device keeps the
	 * same key.
	 */
	public void freeLogin() {
		currentAPI = API.FREE_LOGIN;
		keyList.clear();
		valueList.clear();

		keyList.add("device");
		valueList.add(DrariLioInfo.getInstance().getAndroidID());

		executeConnect(CONST.FREE_LOGIN, keyList, valueList);
	}

	public void normalLogin() {
		currentAPI = API.NORMAL_LOGIN;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(DrariLioInfo.getInstance().getAccount());

		keyList.add("paswd");
		valueList.add(DrariLioInfo.getInstance().getPassword());

		executeConnect(CONST.NORMAL_LOGIN, keyList, valueList);
	}

	/**
	 * Sends the same account and paswd fields as normalLogin, to a different endpoint; both
	 * replies go through resolveLogin.
	 */
	public void signUp() {
		currentAPI = API.SIGN_UP;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(DrariLioInfo.getInstance().getAccount());

		keyList.add("paswd");
		valueList.add(DrariLioInfo.getInstance().getPassword());

		executeConnect(CONST.SIGN_UP, keyList, valueList);
	}

	/**
	 * A reply with code 1 triggers no callback, and a failed reply is not reported either, so the
	 * listener never hears about this request.
	 */
	public void sendBroadcastToken(String account, String os, String version, String broadcastToken) {
		currentAPI = API.SEND_BROADCAST_TOKEN;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(account);

		keyList.add("os");
		valueList.add(os);

		keyList.add("ver");
		valueList.add(version);

		keyList.add("token");
		valueList.add(broadcastToken);

		executeConnect(CONST.SEND_BROADCAST_TOKEN, keyList, valueList);
	}

	public void getPaymentInfo(String status) {
		currentAPI = API.GET_PAYMENT_INFO;
		keyList.clear();
		valueList.clear();

		keyList.add("status");
		valueList.add(status);

		executeConnect(CONST.GET_PAYMENT_INFO, keyList,
				valueList);
	}

	/**
	 * Sends the user id under "uid" and the return address under "returnUrl"; the reply is passed
	 * to the listener unchanged.
	 */
	public void getPaymentOrderID(String userID, String amount, String currency, String platformType,
			String channel, String returnUrl) {
		currentAPI = API.GET_PAYMENT_ORDER_ID;
		keyList.clear();
		valueList.clear();

		keyList.add("uid");
		valueList.add(userID);

		keyList.add("amount");
		valueList.add(amount);

		keyList.add("currency");
		valueList.add(currency);

		keyList.add("platformType");
		valueList.add(platformType);

		keyList.add("channel");
		valueList.add(channel);
		
		keyList.add("returnUrl");
		valueList.add(returnUrl);

		executeConnect(CONST.GET_PAYMENT_ORDER_ID, keyList, valueList);
	}

	/**
	 * roleID travels as "playerid" and the transaction token as "token"; debug logging masks the
	 * token.
	 */
	public void verifyTransaction(String orderID, String serverID, String roleID, String productID,
			String transactionID, String transactionToken, String extraInfo) {
		currentAPI = API.VERIFY_TRANSACTION;
		keyList.clear();
		valueList.clear();

		keyList.add("orderid");
		valueList.add(orderID);

		keyList.add("serverid");
		valueList.add(serverID);

		keyList.add("playerid");
		valueList.add(roleID);

		keyList.add("productid");
		valueList.add(productID);

		keyList.add("txid");
		valueList.add(transactionID);

		keyList.add("token");
		valueList.add(transactionToken);

		keyList.add("extra");
		valueList.add(extraInfo);

		executeConnect(CONST.VERIFY_TRANSACTION, keyList,
				valueList);
	}

	/**
	 * Despite its name, this requests the invitation settings; resolveInvitationSetting parses the
	 * reply into InviteBundle.
	 */
	public void inviteFriend(String account, String serverID, String roleID) {
		currentAPI = API.GET_INVITATION_SETTING;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(account);

		keyList.add("server_id");
		valueList.add(serverID);

		keyList.add("role_id");
		valueList.add(roleID);

		executeConnect(CONST.GET_INVITATION_SETTING, keyList, valueList);
	}

	/**
	 * namelist must be non-null because its toString() result is sent as a single string field.
	 */
	public void sendInvitation(String account, String serverID, String roleID, String act_id, JSONObject namelist) {
		currentAPI = API.SEND_INVITATION_RECORD;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(account);

		keyList.add("server_id");
		valueList.add(serverID);

		keyList.add("role_id");
		valueList.add(roleID);

		keyList.add("act_id");
		valueList.add(act_id);

		keyList.add("namelist");
		valueList.add(namelist.toString());

		executeConnect(CONST.SEND_INVITATION_RECORD, keyList, valueList);
	}

	public void sendRewardRecord(String account, String serverID, String roleID, String act_id, String reward) {
		currentAPI = API.SEND_REWARD_RECORD;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(account);

		keyList.add("server_id");
		valueList.add(serverID);

		keyList.add("role_id");
		valueList.add(roleID);

		keyList.add("act_id");
		valueList.add(act_id);

		keyList.add("reward");
		valueList.add(reward);

		executeConnect(CONST.SEND_REWARD_RECORD, keyList,
				valueList);
	}

	/**
	 * Posts to the SEND_FACEBOOK_LIKE endpoint; isLike is sent as the caller's string unchanged.
	 */
	public void sendPressLike(String account, String serverID, String roleID, String act_id, String isLike) {
		currentAPI = API.SEND_PRESS_LIKE;
		keyList.clear();
		valueList.clear();

		keyList.add("account");
		valueList.add(account);

		keyList.add("server_id");
		valueList.add(serverID);

		keyList.add("role_id");
		valueList.add(roleID);

		keyList.add("act_id");
		valueList.add(act_id);

		keyList.add("isLike");
		valueList.add(isLike);

		executeConnect(CONST.SEND_FACEBOOK_LIKE, keyList, valueList);
	}

	public void getGamePayInfo() {
		currentAPI = API.GET_GAME_PAY_INFO;
		keyList.clear();
		valueList.clear();

		executeConnect(CONST.GET_GAME_PAY_INFO, keyList,
				valueList);
	}

	/**
	 * Always asks for status "1"; the list comes back to the listener as raw JSON.
	 */
	public void getTWMProductList() {
		currentAPI = API.GET_TWM_PRODUCT_LIST;
		keyList.clear();
		valueList.clear();

		keyList.add("status");
		valueList.add("1");

		executeConnect(CONST.GET_TWM_PRODUCT_LIST, keyList,
				valueList);
	}

	/**
	 * type must be non-null and selects the endpoint. The three MYCARD types share one endpoint,
	 * while TWM, FET, CHT and EZPAY each have their own. currentAPI stays
	 * VERIFY_GAME_PAY_TRANSACTION in every case.
	 */
	public void verifyGamePayTransaction(String v1OrderID, String orderID, String serverID, String roleID,
			String productID, String transactionID, String extraInfo, String type) {
		currentAPI = API.VERIFY_GAME_PAY_TRANSACTION;
		keyList.clear();
		valueList.clear();

		keyList.add("v1_orderid");
		valueList.add(v1OrderID);

		keyList.add("orderid");
		valueList.add(orderID);

		keyList.add("serverid");
		valueList.add(serverID);

		keyList.add("playerid");
		valueList.add(roleID);

		keyList.add("productid");
		valueList.add(productID);

		keyList.add("txid");
		valueList.add(transactionID);

		keyList.add("extra");
		valueList.add(extraInfo);

		// Stays empty when type matches none of the branches below; executeConnect is still called
		// with it.
		String api = "";

		if (type.equals("MYCARD_INGAME") || type.equals("MYCARD_BILLING")
				|| type.equals("MYCARD_POINT")) {
			api = CONST.VERIFY_MYCARD_TRANSACTION;

		} else if (type.equals("TWM")) {
			api = CONST.VERIFY_TWM_TRANSACTION;

		} else if (type.equals("FET")) {
			api = CONST.VERIFY_FET_TRANSACTION;

		} else if (type.equals("CHT")) {
			api = CONST.VERIFY_CHT_TRANSACTION;
			
		} else if (type.equals("EZPAY")) {
			api = CONST.VERIFY_EZPAY_TRANSACTION;

		}

		executeConnect(api, keyList, valueList);
	}

	public void notifyServer(String v1OrderID) {
		currentAPI = API.NOTIFY_SERVER;
		keyList.clear();
		valueList.clear();

		keyList.add("v1_orderid");
		valueList.add(v1OrderID);

		executeConnect(CONST.NOTIFY_SERVER, keyList,
				valueList);
	}

	/**
	 * activityId is sent under the key "type", not under an id key.
	 */
	public void getFloatViewSetting(String userId, String activityId) {
		currentAPI = API.GET_FLOAT_VIEW_SETTING;
		keyList.clear();
		valueList.clear();

		keyList.add("uid");
		valueList.add(userId);

		keyList.add("type");
		valueList.add(activityId);

		executeConnect(CONST.GET_FLOAT_VIEW_SETTING, keyList,
				valueList);
	}

	public void getHamiSubsciprionStatus(String userId) {
		currentAPI = API.GET_HAMI_SUBSRIPTION_STATUS;
		keyList.clear();
		valueList.clear();

		keyList.add("uid");
		valueList.add(userId);

		executeConnect(CONST.GET_HAMI_SUBSRIPTION_STATUS,
				keyList, valueList);
	}

	/**
	 * roleId travels as "playerid", the same key verifyTransaction uses.
	 */
	public void executeHamiSubsciprion(String serverId, String roleId, String userId, String redeemCode, String nonce) {
		currentAPI = API.EXECUTE_HAMI_SUBSRIPTION;
		keyList.clear();
		valueList.clear();

		keyList.add("serverid");
		valueList.add(serverId);

		keyList.add("playerid");
		valueList.add(roleId);

		keyList.add("uid");
		valueList.add(userId);

		keyList.add("redeem_code");
		valueList.add(redeemCode);

		keyList.add("nonce");
		valueList.add(nonce);

		executeConnect(CONST.EXECUTE_HAMI_SUBSRIPTION, keyList,
				valueList);
	}

	/**
	 * Appends five common fields to the lists passed in, so the request methods clear the lists
	 * first to keep them from piling up. For example, normalLogin's 2 entries grow to 7. Every
	 * failure while building ends in onError with ErrorType.OTHER, and no request is sent.
	 */
	public void executeConnect(String api, ArrayList<String> keyList, ArrayList<String> valueList) {

		// Only left empty on the exception path, which returns before the value is used.
		String outsidePrmBase64 = "";

		try {
			// 第一層加密
			JSONObject insidePrm = new JSONObject();

			// With either list null, the payload is an empty JSON object and no common fields are
			// added.
			if ((keyList != null) && (valueList != null)) {
				keyList.add("appName");
				valueList.add(DrariLioInfo.getInstance().getAppName());

				keyList.add("appChannel");
				valueList.add(DrariLioInfo.getInstance().getAppChannel());

				keyList.add("advertisingId");
				valueList.add(DrariLioInfo.getInstance().getAdvertisingId());

				keyList.add("build_version");
				// versionCode comes from the installed package. A null activity or a failed
				// package lookup throws here and is reported as OTHER.
				valueList.add(String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode));

				keyList.add("lang");
				valueList.add(CONST.APP_LANGUAGE);

				// JSONObject.put replaces an existing key, so a later pair with a repeated key
				// wins. A valueList shorter than keyList throws and is reported as OTHER.
				for (int index = 0; index < keyList.size(); index++) {
					insidePrm.put(keyList.get(index), valueList.get(index));
				}
			}

			if (CONST.DEBUG) {
				// 密碼與token不寫入log
				JSONObject logPrm = new JSONObject(insidePrm.toString());
				if (logPrm.has("paswd")) {
					logPrm.put("paswd", "***");
				}
				if (logPrm.has("accessToken")) {
					logPrm.put("accessToken", "***");
				}
				if (logPrm.has("token")) {
					logPrm.put("token", "***");
				}
				Log.d(TRACE_TAG, logPrm.toString());
			}

			// The token request cannot use the token as a key, so it is only Base64-encoded.
			if (currentAPI == API.GET_DRARILIO_TOKEN) {
				outsidePrmBase64 = EncodeProcessor.Base64(insidePrm.toString());

			} else {
				// 第二層加密
				String key = DrariLioInfo.getInstance().getDrarilioToken().substring(0, 8);
				String insidePrmDES = EncodeProcessor.encryptDES(insidePrm.toString(), key);

				// The outer object carries the ciphertext plus the full token so the server can
				// find the key; the whole object is then Base64-encoded.
				JSONObject outsidePrm = new JSONObject();
				outsidePrm.put("prm", insidePrmDES);
				outsidePrm.put("token", DrariLioInfo.getInstance().getDrarilioToken());

				outsidePrmBase64 = EncodeProcessor.Base64(outsidePrm.toString());
			}
		} catch (Exception e) {
			Log.e(TRACE_TAG, "Exception : " + e.toString());
			error.setErrorCode("").setErrorMessage(e.toString());

			onConnectCompleteListener.onError(ErrorType.OTHER, error);
			return;
		}

		// Checked after encoding, so an offline device still reports build errors first.
		if (isConnected()) {
			// The endpoint constant is passed along with the URL; httpResult later switches on a
			// key matched against these same CONST values.
			data.setAll(this, api, api + "?prm=" + outsidePrmBase64);

			data.startRun();
		} else {
			error.setErrorCode("").setErrorMessage(Utilities.getString(activity, "Disconnect"));

			onConnectCompleteListener.onError(ErrorType.DISCONNECT, error);
		}
	}

	/**
	 * A missing "token" throws, and httpResult reports it as JSONECEPTION. The stored token
	 * becomes the DES key source for every later request.
	 */
	private void resolveDrarilioToken(JSONObject jBHttpResult) throws JSONException {
		String drarilioToken = jBHttpResult.getString("token");

		DrariLioInfo.getInstance().setDrarilioToken(drarilioToken);

		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	/**
	 * Fields read with optString default to an empty string when absent, while "info", the four
	 * page URLs and, when posts are on, "post" are required. Setters run in order, so a missing
	 * required field leaves earlier settings applied and gives onError instead of onSuccess.
	 */
	private void resolveDrarilioInfo(JSONObject jBHttpResult) throws JSONException {
		String facebookAppID = jBHttpResult.optString("fb_appid");
		DrariLioInfo.getInstance().setFacebookAppID(facebookAppID);

		String background;

		// The background image follows the app language: zh_TW reads "background", zh_CN reads
		// "background_cn", and any other language reads "background_en".
		if (CONST.APP_LANGUAGE.equalsIgnoreCase("zh_TW")) {
			background = jBHttpResult.optString("background");
		} else if (CONST.APP_LANGUAGE.equalsIgnoreCase("zh_CN")) {
			background = jBHttpResult.optString("background_cn");
		} else {
			background = jBHttpResult.optString("background_en");
		}
		DrariLioInfo.getInstance().setBackgroundImageUrl(background);

		String isShowAd = jBHttpResult.optString("isShowAd");
		DrariLioInfo.getInstance().setShowAd(isShowAd);

		String gameUpdateUrl = jBHttpResult.optString("gameUpdateUrl");
		DrariLioInfo.getInstance().setGameUpdateUrl(gameUpdateUrl);

		String isFloatingViewEnable = jBHttpResult.optString("floatingViewEnable");
		// Only ever switches the floating view on; a later reply without "1" does not switch it
		// off here.
		if (isFloatingViewEnable.equalsIgnoreCase("1")) {
			DrariLioInfo.getInstance().setFloatingViewEnable(true);
		}

		JSONObject drarilioInfo = jBHttpResult.getJSONObject("info");

		int version = drarilioInfo.optInt("version");
		DrariLioInfo.getInstance().setVersion(version);

		String isUpdate = drarilioInfo.optString("isUpdate");
		DrariLioInfo.getInstance().setUpdateState(isUpdate);

		String updateUrl = drarilioInfo.optString("updateURL");
		DrariLioInfo.getInstance().setUpdateUrl(updateUrl);

		// 取得是否播放廣告的開關
		String adSwitch = drarilioInfo.optString("ad_switch");

		String postSwitch = drarilioInfo.optString("postSwitch");

		// 取得fb login switch是否開啟
		JSONObject facebookLoginSwitchObject = drarilioInfo.isNull("fb_login_switch") ? new JSONObject()
				: drarilioInfo.getJSONObject("fb_login_switch");
		String facebookLoginSwitch = facebookLoginSwitchObject.optString("switch");
		String facebookLoginMessage = facebookLoginSwitchObject.optString("desc");

		// 取得google plus login switch是否開啟
		JSONObject googlePlusLoginSwitchObject = drarilioInfo.isNull("gp_login_switch") ? new JSONObject()
				: drarilioInfo.getJSONObject("gp_login_switch");
		String googlePlusLoginSwitch = googlePlusLoginSwitchObject.optString("switch");
		String googlePlusLoginMessage = googlePlusLoginSwitchObject.optString("desc");

		// 取得free login switch是否開啟
		JSONObject freeLoginSwitchObject = drarilioInfo.isNull("free_login_switch") ? new JSONObject()
				: drarilioInfo.getJSONObject("free_login_switch");
		String freeLoginSwitch = freeLoginSwitchObject.optString("switch");
		String freeLoginMessage = freeLoginSwitchObject.optString("desc");

		// 取得normal login switch是否開啟
		JSONObject normalLoginSwitchObject = drarilioInfo.isNull("normal_login_switch") ? new JSONObject()
				: drarilioInfo.getJSONObject("normal_login_switch");
		String normalLoginSwitch = normalLoginSwitchObject.optString("switch");
		String normalLoginMessage = normalLoginSwitchObject.optString("desc");

		// 取得signup switch是否開啟
		JSONObject signupSwitchObject = drarilioInfo.isNull("signup_switch") ? new JSONObject()
				: drarilioInfo.getJSONObject("signup_switch");
		String signupSwitch = signupSwitchObject.optString("switch");
		String signupMessage = signupSwitchObject.optString("desc");

		DrariLioInfo.getInstance().setSwitch(adSwitch, postSwitch, facebookLoginSwitch, googlePlusLoginSwitch,
				freeLoginSwitch, normalLoginSwitch, signupSwitch);

		DrariLioInfo.getInstance().setLoginDisableMessage(facebookLoginMessage, googlePlusLoginMessage,
				freeLoginMessage, normalLoginMessage, signupMessage);

		// 有設定播放廣告，才抓取廣告要用的資料
		if (adSwitch.equalsIgnoreCase("1")) {
			String adAppID = drarilioInfo.optString("ad_appid");
			String adSignature = drarilioInfo.optString("ad_signature");
			Storage.getInstance().saveData(activity, "KEY_OF_AD_APP_ID", adAppID);
			Storage.getInstance().saveData(activity, "KEY_OF_AD_SIGNATURE", adSignature);

		}

		// 公告,如果有設定,就儲存資料
		if (postSwitch.equalsIgnoreCase("1")) {
			JSONObject drarilioPost = jBHttpResult.getJSONObject("post");

			String postTitle = drarilioPost.optString("postTitle");

			String postValue = drarilioPost.optString("postValue");

			DrariLioInfo.getInstance().setAnnouncement(postTitle, postValue);
		}

		// The server controls debug logging; this affects the masking block in executeConnect for
		// every later request.
		CONST.DEBUG = drarilioInfo.optInt("debug") == 1;
		// getString throws if any of these four keys is missing, so onSuccess below is skipped.
		CONST.CHANGE_DATA = jBHttpResult.getString("changeInfo");
		CONST.FOGET_PASSWORD = jBHttpResult.getString("forgetPassword");
		CONST.ACCOUNT_MANAGER = jBHttpResult.getString("accountSetting");
		CONST.DATA_VERIFY = jBHttpResult.getString("checkInfo");

		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	/**
	 * Every field uses optString, so a reply lacking any of them stores empty strings rather than
	 * failing.
	 */
	private void resolveLogin(JSONObject jBHttpResult) throws JSONException {
		String userID = jBHttpResult.optString("uid");
		DrariLioInfo.getInstance().setUserID(userID);

		String session = jBHttpResult.optString("session");
		DrariLioInfo.getInstance().setSession(session);

		String account = jBHttpResult.optString("account");
		DrariLioInfo.getInstance().setAccount(account);

		String firstLogin = jBHttpResult.optString("firstLogin");
		DrariLioInfo.getInstance().setLoginState(firstLogin);

		String showVerify = jBHttpResult.optString("showVerify");
		DrariLioInfo.getInstance().setVerifyState(showVerify);

		String isShowAd = jBHttpResult.optString("showAd");
		// The login reply can only turn ads off. A stored "1" takes the reply's value, for example
		// "0", while a stored value other than "1" is never raised back.
		if (DrariLioInfo.getInstance().getShowAd().equalsIgnoreCase("1")) {
			DrariLioInfo.getInstance().setShowAd(isShowAd);
		}

		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	/**
	 * "setting", "invite_list" and "receive_list" are required; missing numeric fields read as 0
	 * and missing text as an empty string.
	 */
	private void resolveInvitationSetting(JSONObject jBHttpResult) throws JSONException {
		InviteBundle inviteBundle = InviteBundle.getInstance();

		JSONObject setting = jBHttpResult.getJSONObject("setting");

		inviteBundle.act_id = setting.optString("act_id");

		inviteBundle.like_info = setting.optString("like_info");

		inviteBundle.first_condition = setting.optInt("first_condition");

		inviteBundle.first_info = setting.optString("first_info");

		inviteBundle.second_condition = setting.optInt("second_condition");

		inviteBundle.second_info = setting.optString("second_info");

		inviteBundle.third_condition = setting.optInt("third_condition");

		inviteBundle.third_info = setting.optString("third_info");

		inviteBundle.fansID = setting.optString("fb_fansID");

		JSONObject inviteList = jBHttpResult.getJSONObject("invite_list");

		inviteBundle.invite_count = inviteList.optInt("invite_count");

		// A zero count forces an empty array. A nonzero count whose "invite_names" is missing or
		// not an array leaves null, because optJSONArray returns null.
		if (inviteBundle.invite_count != 0) {
			inviteBundle.invite_names = inviteList.optJSONArray("invite_names");
		} else {
			inviteBundle.invite_names = new JSONArray();
		}

		JSONObject receiveList = jBHttpResult.getJSONObject("receive_list");

		// Each reward flag is true only for the integer 1; a missing value or any other value
		// counts as not received.
		if (receiveList.optInt("like") == 1) {
			inviteBundle.isGetLikeReward = true;
		} else {
			inviteBundle.isGetLikeReward = false;
		}

		if (receiveList.optInt("first") == 1) {
			inviteBundle.isGetFirstReward = true;
		} else {
			inviteBundle.isGetFirstReward = false;
		}

		if (receiveList.optInt("second") == 1) {
			inviteBundle.isGetSecondReward = true;
		} else {
			inviteBundle.isGetSecondReward = false;
		}

		if (receiveList.optInt("third") == 1) {
			inviteBundle.isGetThirdReward = true;
		} else {
			inviteBundle.isGetThirdReward = false;
		}

		if (jBHttpResult.optInt("isLike") == 1) {
			inviteBundle.isLike = true;
		} else {
			inviteBundle.isLike = false;
		}

		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	/**
	 * Refreshes only the invite count in InviteBundle; the names list is left as it was.
	 */
	private void resolveInvitationRecord(JSONObject jBHttpResult) throws JSONException {
		int invite_count = jBHttpResult.optInt("invite_count");
		InviteBundle.getInstance().invite_count = invite_count;

		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	private void resolveRewardRecord(JSONObject jBHttpResult) throws JSONException {
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	private void resolvePressLike(JSONObject jBHttpResult) throws JSONException {
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	/**
	 * Code 1 means success and selects a handler by key; a key with no case gets no callback. Any
	 * other code becomes onError with OTHER, except for the broadcast-token request.
	 */
	@SuppressLint("UseValueOf")
	@Override
	public void httpResult(JSONObject jBHttpResult, String key) {

		try {
			// A reply without an integer "code" throws and is reported as JSONECEPTION.
			int errorCode = jBHttpResult.getInt("code");

			if (errorCode == 1) {
				switch (key) {
					case CONST.GET_DRARILIO_TOKEN:
						resolveDrarilioToken(jBHttpResult);
						break;

					case CONST.GET_DRARILIO_INFO:
						resolveDrarilioInfo(jBHttpResult);
						break;

					case CONST.FACEBOOK_LOGIN:
						resolveLogin(jBHttpResult);
						break;

					case CONST.GOOGLE_PLUS_LOGIN:
						resolveLogin(jBHttpResult);
						break;

					case CONST.FREE_LOGIN:
						resolveLogin(jBHttpResult);
						break;

					case CONST.NORMAL_LOGIN:
						resolveLogin(jBHttpResult);
						break;

					case CONST.SIGN_UP:
						resolveLogin(jBHttpResult);
						break;

					// Success of the broadcast-token request is deliberately silent; no listener
					// call is made.
					case CONST.SEND_BROADCAST_TOKEN:
						break;

					case CONST.GET_PAYMENT_INFO:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.GET_PAYMENT_ORDER_ID:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.VERIFY_TRANSACTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.VERIFY_CHT_TRANSACTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.VERIFY_EZPAY_TRANSACTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.GET_INVITATION_SETTING:
						resolveInvitationSetting(jBHttpResult);
						break;

					case CONST.SEND_INVITATION_RECORD:
						resolveInvitationRecord(jBHttpResult);
						break;

					case CONST.SEND_REWARD_RECORD:
						resolveRewardRecord(jBHttpResult);
						break;

					case CONST.SEND_FACEBOOK_LIKE:
						resolvePressLike(jBHttpResult);
						break;

					case CONST.GET_GAME_PAY_INFO:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.VERIFY_MYCARD_TRANSACTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.NOTIFY_SERVER:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.GET_TWM_PRODUCT_LIST:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.VERIFY_TWM_TRANSACTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.VERIFY_FET_TRANSACTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.GET_FLOAT_VIEW_SETTING:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.GET_HAMI_SUBSRIPTION_STATUS:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;

					case CONST.EXECUTE_HAMI_SUBSRIPTION:
						onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
						break;
				}
			} else {
				// code不為1時是失敗，推播token的失敗不回報
				if (key != CONST.SEND_BROADCAST_TOKEN) {
					// A failure reply must carry "desc"; without it the error arrives as
					// JSONECEPTION carrying the parse message instead of the server's code.
					String errorMessage = jBHttpResult.getString("desc");

					error.setErrorCode(String.valueOf(errorCode)).setErrorMessage(errorMessage);

					onConnectCompleteListener.onError(ErrorType.OTHER, error);
				}
			}
		} catch (JSONException e) {
			Log.e(TRACE_TAG, "JSONException : " + e.toString());
			error.setErrorCode("").setErrorMessage(e.toString());

			onConnectCompleteListener.onError(ErrorType.JSONECEPTION, error);
		}
	}

	/**
	 * Forwards transport failures from DataConnect with their numeric code and message, reusing
	 * the shared Error object.
	 */
	@Override
	public void httpError(int code, String msg, ErrorType errorType) {
		if (error == null) {
			error = new com.drarilio.login.Error();
		}

		error.setErrorCode(String.valueOf(code));
		error.setErrorMessage(msg);

		onConnectCompleteListener.onError(errorType, error);
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then yields null,
	 * or when that network is not yet connected.
	 */
	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;

		} else {
			return false;
		}
	}
}
