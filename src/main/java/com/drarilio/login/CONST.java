/*
 * Shared constants and global run-time state for the SDK. They include the preference name and key
 * strings, the server endpoint URLs, push and advertising settings keys, and a broadcast action.
 * Several public static fields are not final: DEBUG, APP_RUN, the four empty page strings, every
 * C2DM string and the flags at the end. Any class can change these at run time, and the change is
 * seen everywhere.
 */
package com.drarilio.login;

public class CONST {

	/**
	 * Not final, so it starts true and any code may switch it at run time.
	 */
	public static boolean DEBUG = true;
	
	/**
	 * Boxed and unset, so it starts as null and unboxing it before assignment throws
	 * NullPointerException.
	 */
	public static Boolean APP_RUN;

	public static final String VERSION = "1.1.7.27";

	
	/**
	 * Each KEY_OF_ constant below holds text equal to its own name, so stored entries can also be
	 * found by that literal text.
	 */
	public static final String PREFERENCE_NAME = "DRARILIO";
		
	// SDK USER INFO
	public static final String KEY_OF_REGISTER_ID = "KEY_OF_REGISTER_ID";
	public static final String KEY_OF_ACCOUNT = "KEY_OF_ACCOUNT";
	public static final String KEY_OF_PASSWORD = "KEY_OF_PASSWORD";
	public static final String KEY_OF_SESSION = "KEY_OF_SESSION";
	public static final String KEY_OF_LOGIN_TYPE = "KEY_OF_LOGIN_TYPE";
	public static final String KEY_OF_BACKGROUND_IMAGE = "KEY_OF_BACKGROUND_IMAGE";
	public static final String KEY_OF_SERVER_ID = "KEY_OF_SERVER_ID";
	public static final String KEY_OF_ROLE_ID = "KEY_OF_ROLE_ID";
	
	/**
	 * These start empty and are not final, so they hold values only after run-time assignment;
	 * reading them earlier yields empty strings.
	 */
	public static String CHANGE_DATA = "";
	public static String FOGET_PASSWORD = "";
	public static String ACCOUNT_MANAGER = "";
	public static String DATA_VERIFY = "";
	
	// C2DM
	public static String C2DM_APPLICATION_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Unlike the KEY_OF_ keys, these use short lowercase text and are not final.
	 */
	public static String PREFS_REGISTER_ID_C2DM = "registerID";
	public static String PREFS_REGISTER_C2DM = "register";
	public static String PREFS_PUSH_C2DM = "push";
	public static String PREFS_ASK_PUSH = "ask_push";
	public static String PREFS_GCM_OPEN = "gcm_open";
	public static String PREFS_GCM_TYPE = "gcm_type";
	public static String PREFS_GCM_SHOCK = "gcm_shock";
	public static String PREFS_GCM_SOUND = "gcm_sound";

	// AD
	public static final String KEY_OF_AD_APP_ID = "KEY_OF_AD_APP_ID";
	public static final String KEY_OF_AD_SIGNATURE = "KEY_OF_AD_SIGNATURE";
	
	// CACHE
	public static final String KEY_OF_VERIFY_STATE = "KEY_OF_VERIFY_STATE";
	public static final String KEY_OF_GET_VERIFY_STATE_TIME = "KEY_OF_GET_VERIFY_STATE_TIME";
	
	// ORDER_ID
	public static final String KEY_OF_ORDER_ID = "KEY_OF_ORDER_ID";
	
	// ACCOUNT AGREEMENT
	public static final String KEY_OF_AGREEMENT = "KEY_OF_AGREEMENT";

	// API URL
	public static final String GET_DRARILIO_TOKEN = "http://am.gamesdk.example/sdkapi/api/init/getOAuth";
	public static final String GET_DRARILIO_INFO = "http://am.gamesdk.example/sdkapi/api/function/get/application-getInit";
	
	
	/**
	 * Billing endpoints: item lists, order creation and one completion call per payment channel.
	 */
	public static final String GET_PAYMENT_INFO = "http://am.gamesdk.example/sdkapi/api/function/get/billing-getGoogleBillingItem";
	public static final String GET_TWM_PRODUCT_LIST = "http://am.gamesdk.example/sdkapi/api/function/get/billing-getTwmBillingItem";
	public static final String GET_GAME_PAY_INFO = "http://am.gamesdk.example/sdkapi/api/function/get/billing-thirdPartyItem";
	public static final String GET_PAYMENT_ORDER_ID = "http://am.gamesdk.example/sdkapi/api/function/get/billing-order";
	public static final String VERIFY_TRANSACTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-googleBillingDone";
	public static final String VERIFY_MYCARD_TRANSACTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-mycardBillingDone";
	public static final String VERIFY_TWM_TRANSACTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-twmBillingDone";
	public static final String VERIFY_EZPAY_TRANSACTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-ezpayBillingDone";
	public static final String VERIFY_FET_TRANSACTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-fetBillingDone";
	public static final String VERIFY_CHT_TRANSACTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-chtBillingDone";

	/**
	 * Subscription, invitation, like, feedback and floating-view settings calls share the billing
	 * and fbinvite path forms.
	 */
	public static final String GET_HAMI_SUBSRIPTION_STATUS = "http://am.gamesdk.example/sdkapi/api/function/get/billing-getHamiSubscriptionStatus";
	public static final String EXECUTE_HAMI_SUBSRIPTION = "http://am.gamesdk.example/sdkapi/api/function/get/billing-hamiSubscription";
	public static final String GET_INVITATION_SETTING = "http://am.gamesdk.example/sdkapi/api/function/get/fbinvite-getSetting";
	public static final String SEND_INVITATION_RECORD = "http://am.gamesdk.example/sdkapi/api/function/get/fbinvite-setInvite";
	public static final String SEND_REWARD_RECORD = "http://am.gamesdk.example/sdkapi/api/function/get/fbinvite-setReceiveResult";
	public static final String SEND_FACEBOOK_LIKE = "http://am.gamesdk.example/sdkapi/api/function/get/fbinvite-setLike";
	public static final String NOTIFY_SERVER = "http://am.gamesdk.example/sdkapi/api/function/get/billing-billingFeedBackActivity";
	public static final String GET_FLOAT_VIEW_SETTING = "http://am.gamesdk.example/sdkapi/api/function/get/billing-shoppingGuildItem";
	
	/**
	 * Each login kind and sign-up has its own endpoint.
	 */
	public static final String NORMAL_LOGIN = "http://am.gamesdk.example/sdkapi/api/function/get/user-login";
	public static final String FACEBOOK_LOGIN = "http://am.gamesdk.example/sdkapi/api/function/get/user-fb_login";
	public static final String GOOGLE_PLUS_LOGIN = "http://am.gamesdk.example/sdkapi/api/function/get/user-google_login";
	public static final String FREE_LOGIN = "http://am.gamesdk.example/sdkapi/api/function/get/user-quick_login";
	public static final String SIGN_UP = "http://am.gamesdk.example/sdkapi/api/function/get/user-register";
	/**
	 * Sent to a separate push host rather than the API host.
	 */
	public static final String SEND_BROADCAST_TOKEN = "http://push.gamesdk.example/pushmessage/send";

	// Broadcast ( C2DM )
	public static final String DISPLAY_MESSAGE_ACTION =
	        "com.ujet.login.DISPLAY_MESSAGE";

	/**
	 * Package-private, so only classes in com.drarilio.login can read it.
	 */
	static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Mutable global flags with no synchronization; all start false except
	 * IS_USE_NEW_BILLING_PROCESS, which starts true.
	 */
	public static boolean isLogin = false;
	public static boolean isFloatingMenuOpen = false;
	public static boolean IS_PRESS_LIKE_USE_LIKEVIEW = false;

	public static boolean IS_USE_NEW_BILLING_PROCESS = true;

	/**
	 * Both codes start at -1 until code assigns them.
	 */
	public static int CONNECT_STATUS_CODE = -1;
	
	public static int tie_type_code = -1;
	
	/**
	 * Starts as "en" and may be reassigned at run time.
	 */
	public static String APP_LANGUAGE = "en";
	
}
