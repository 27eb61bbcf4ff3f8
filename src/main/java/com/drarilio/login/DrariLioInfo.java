/*
 * Holds, in one shared instance, the settings and user data that other SDK code sets and reads:
 * token, version and update info, device IDs, account and session, login switches and messages,
 * advertising and announcement values. String fields start as "" and booleans as false. Some
 * getters turn a stored null into "", while others return it unchanged. Setters for the update,
 * first-login and verify flags turn a "1" string into true and anything else into false.
 */
package com.drarilio.login;

public class DrariLioInfo {
	
	//API Info
	private boolean isNeedVerify, isFirstLogin, isAgree, floatingViewEnable;
	
	private boolean updateState;
	
	private int version;
	
	private String drarilioToken = "";

	private String updateUrl = "";
	
	private String gameUpdateUrl = "";
	
	private String appName = "";
	
	private String appChannel = "";
	
	private String androidID = "";
	
	private String advertisingId = "";
	
	private String userID = "", account = "", password = "";
	
	private String session = "";
	
	private String loginType = "";
	
	private String facebookAppID = "";
	
	private String backgroundImageUrl = "";

	private String adSwitch = "", postSwitch = "";
	
	/**
	 * Starts as "0", unlike the other strings, which start empty.
	 */
	private String isShowAd = "0";
	
	private String facebookLoginSwitch = "", googlePlusLoginSwitch = "",
				   freeLoginSwitch = "", normalLoginSwitch = "",
				   signupSwitch = "";
	
	private String facebookLoginMessage = "", googlePlusLoginMessage = "",
				   freeLoginMessage = "", normalLoginMessage = "",
				   signupMessage = "";
	
	private String accessToken = "";
	
	private String adAppID = "", adSignature = "";
	
	private String postTitle = "", postValue = "";
	
	private String debugMode = "";
	
	private static DrariLioInfo instance;
	/**
	 * Created on the first call and returned on every later call, so all callers share one set of
	 * values for as long as the class stays loaded.
	 */
	public static DrariLioInfo getInstance() {
		if(instance == null) {
			instance = new DrariLioInfo();
		}
		return instance;
	}
	
	public void setDrarilioToken(String drarilioToken) {
		this.drarilioToken = drarilioToken;
	}
	
	public String getDrarilioToken() {
		return drarilioToken;
	}
	
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getVersion() {
		return version;
	}
	
	
	public void setUpdateState(String isUpdate) {
		// "1" in any case gives true and anything else gives false; a null argument throws
		// NullPointerException.
		if(isUpdate.equalsIgnoreCase("1")) {
			updateState = true;
		} else {
			updateState = false;
		}
	}
	
	public boolean getUpdateState() {
		return updateState;
	}
	
	
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	
	public String getUpdateUrl() {
		return updateUrl;
	}
	
	
	public void setGameUpdateUrl(String gameUpdateUrl) {
		this.gameUpdateUrl = gameUpdateUrl;
	}
	
	public String getGameupdateUrl() {
		return gameUpdateUrl;
	}
	
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	
	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}
	
	public String getAppChannel() {
		return appChannel;
	}
	
	
	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}
	
	public String getAndroidID() {
		return androidID;
	}
	
	
	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}
	
	public String getAdvertisingId() {
		return advertisingId;
	}
	
	
	public void setUserID(String drarilioUserID) {
		this.userID = drarilioUserID;
	}
	
	public String getUserID() {
		// A stored null comes back as "". The same holds for account, password and session.
		return userID != null ? userID : "";
	}
	
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getAccount() {
		return account != null ? account : "";
	}
	
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password != null ? password : "";
	}
	
	
	public void setSession(String session) {
		this.session = session;
	}
	
	public String getSession() {
		return session != null ? session : "";
	}
	
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	
	public String getLoginType() {
		// Unlike getUserID, this returns a stored null unchanged.
		return loginType;
	}
	
	public void setLoginState(String firstLogin) {
		// Only the exact string "1" sets true; a null argument throws NullPointerException.
		if(firstLogin.equals("1")) {
			isFirstLogin = true;
		} else {
			isFirstLogin = false;
		}
	}
	
	
	public boolean isFirstLogin() {
		return isFirstLogin;
	}
	
	public void setVerifyState(String showVerify) {
		// Same parsing as setLoginState: only exactly "1" means verification is needed.
		if(showVerify.equals("1")) {
			isNeedVerify = true;
		} else {
			isNeedVerify = false;
		}
	}
	
	public boolean getVerifyState() {
		return isNeedVerify;
	}
	
	public void setFacebookAppID(String facebookAppID) {
		this.facebookAppID = facebookAppID;
	}
	
	public String getFacebookAppID() {
		return facebookAppID;
	}
	
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}
	
	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}
	
	/**
	 * All seven switches are plain strings set in one call, so swapped arguments compile without
	 * error; keep the order adSwitch, postSwitch, facebook, google plus, free, normal, sign-up.
	 */
	public void setSwitch(String adSwitch, String postSwitch, String facebookLoginSwitch, String googlePlusLoginSwitch,
												 String freeLoginSwitch, String normalLoginSwitch, String signupSwitch) {
		
		this.adSwitch = adSwitch;
		this.postSwitch = postSwitch;
		this.facebookLoginSwitch = facebookLoginSwitch;
		this.googlePlusLoginSwitch = googlePlusLoginSwitch;
		this.freeLoginSwitch = freeLoginSwitch;
		this.normalLoginSwitch = normalLoginSwitch;
		this.signupSwitch = signupSwitch;
	}
	
	/**
	 * Switch getters return the raw stored text without parsing, so callers must compare the
	 * strings themselves.
	 */
	public String getAdSwitch() {
		return adSwitch;
	}
	
	public String getPostSwitch() {
		return postSwitch;
	}
	
	public void setShowAd(String isShowAd) {
		this.isShowAd = isShowAd;
	}
	
	public String getShowAd() {
		return isShowAd;
	}

	public void setFloatingViewEnable(boolean floatingViewEnable) {
		this.floatingViewEnable = floatingViewEnable;
	}

	public boolean getFloatingViewEnable() {
		return floatingViewEnable;
	}
	
	public String getFacebookLoginSwitch() {
		return facebookLoginSwitch;
	}
	
	public String getGooglePlusLoginSwitch() {
		return googlePlusLoginSwitch;
	}
	
	public String getFreeLoginSwitch() {
		return freeLoginSwitch;
	}
	
	public String getNormalLoginSwitch() {
		return normalLoginSwitch;
	}
	
	/**
	 * Returns the sign-up switch stored by setSwitch's last argument.
	 */
	public String getSignUpLoginSwitch() {
		return signupSwitch;
	}
	
	/**
	 * Same positional order as setSwitch, minus the ad and post switches; all five are replaced
	 * together.
	 */
	public void setLoginDisableMessage(String facebookLoginMessage, String googlePlusLoginMessage, String freeLoginMessage,
															   String normalLoginMessage, String signupMessage) {
		
		this.facebookLoginMessage = facebookLoginMessage;
		this.googlePlusLoginMessage = googlePlusLoginMessage;
		this.freeLoginMessage = freeLoginMessage;
		this.normalLoginMessage = normalLoginMessage;
		this.signupMessage = signupMessage;
	}
	
	public String getFacebookLoginMessage() {
		return facebookLoginMessage;
	}
	
	public String getGooglePlusLoginMessage() {
		return googlePlusLoginMessage;
	}
	
	public String getFreeLoginMessage() {
		return freeLoginMessage;
	}
	
	public String getNormalLoginMessage() {
		return normalLoginMessage;
	}
	
	public String getSignUpLoginMessage() {
		return signupMessage;
	}
	
	public void setAccessToken(String token) {
		accessToken = token;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * The ID and signature are always replaced together.
	 */
	public void setAdvertisement(String appID, String signature) {
		adAppID = appID;
		adSignature = signature;
	}
	
	public String getAdAppID() {
		return adAppID;
	}
	
	public String getAdSignature() {
		return adSignature;
	}
	
	public void setAnnouncement(String title, String value) {
		postTitle = title;
		postValue = value;
	}
	
	public String getPostTitle() {
		// A stored null is returned as "", so callers may use the result without a null check.
		return postTitle == null ? "" : postTitle;
	}
	
	public String getPostValue() {
		return postValue == null ? "" : postValue;
	}
	
	public void setAgreementState(boolean isAgree) {
		this.isAgree = isAgree;
	}
	
	public boolean getAgreementState() {
		return isAgree;
	}
	
	/**
	 * The value is stored unparsed; getDebugMode turns a stored null into "".
	 */
	public void setDebugMode(String debug) {
		debugMode = debug;
	}
	
	public String getDebugMode() {
		return debugMode == null ? "" : debugMode;
	}
}
