/*
 * Runs ConnectEngine calls against the local stub server and checks the results. Each test fires
 * one call through answer.to, then checks which API answered, the error type, code or message, and
 * what was written into DrariLioInfo, SharedPreferences or CONST. Most tests call startUp first,
 * because the stub refuses any request whose token it did not issue itself. Tokens, user IDs and
 * invite counts from earlier calls in a test carry into the later calls, since info and the invite
 * bundle are shared instances.
 */
package com.drarilio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.drarilio.StubServerTestBase;
import com.drarilio.invite.InviteBundle;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.network.APIList.API;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConnectEngineTest extends StubServerTestBase {

	/**
	 * Engine calls write their results here, so the tests read the outcome from info rather than
	 * from the raw response.
	 */
	private final DrariLioInfo info = DrariLioInfo.getInstance();

	/**
	 * Must run before any other engine call in a test. The stub refuses every request whose token
	 * it did not hand out. It also decrypts the inner parameters with the token's first 8
	 * characters as the DES key.
	 */
	private void startUp() {
		answer.to(() -> engine.getDrarilioToken());
		assertEquals(API.GET_DRARILIO_TOKEN, answer.api);
	}

	/**
	 * signUp reads the account and password from info, so they are set first. Signing up the same
	 * account twice is refused by the stub with 帳號已被註冊.
	 */
	private void login(String account, String password) {
		info.setAccount(account);
		info.setPassword(password);
		answer.to(() -> engine.signUp());
	}

	@Test
	public void startUpFillsInfoSwitchesAnnouncementAndAdValues() {
		startUp();
		// The stub issues a 32-character hex token. Anything shorter than 8 characters could not
		// serve as the DES key.
		assertTrue(info.getDrarilioToken().length() >= 8);

		answer.to(() -> engine.getDrarilioInfo());
		assertEquals(API.GET_DRARILIO_INFO, answer.api);
		assertEquals("fb-app-1", info.getFacebookAppID());
		assertEquals("1", info.getNormalLoginSwitch());
		assertEquals(stub.postTitle, info.getPostTitle());
		// The stub's changeInfo URL is expected to end up in CONST.CHANGE_DATA. The stub sends
		// debug as 0, and CONST.DEBUG is checked to be false.
		assertEquals("http://game.example/changeInfo", CONST.CHANGE_DATA);
		assertFalse(CONST.DEBUG);
		SharedPreferences storage = game.getSharedPreferences(CONST.PREFERENCE_NAME, Context.MODE_PRIVATE);
		assertEquals("ad-signature-1", storage.getString(CONST.KEY_OF_AD_SIGNATURE, null));

		// Preferences are cleared so this check only sees what the second getDrarilioInfo writes.
		// With ad_switch "0", no ad app ID should be stored.
		storage.edit().clear().commit();
		stub.adSwitch = "0";
		answer.to(() -> engine.getDrarilioInfo());
		assertFalse(storage.contains(CONST.KEY_OF_AD_APP_ID));

		// gp_login_switch is left out of what the stub sends. Its value, "1" after the first call,
		// is expected to become an empty string.
		stub.loginSwitches = new String[] { "fb_login_switch", "free_login_switch", "normal_login_switch", "signup_switch" };
		answer.to(() -> engine.getDrarilioInfo());
		assertEquals(API.GET_DRARILIO_INFO, answer.api);
		assertEquals("", info.getGooglePlusLoginSwitch());
	}

	@Test
	public void signUpThenLoginAndAWrongPasswordIsReported() {
		startUp();
		login("player1", "secret");
		assertEquals(API.SIGN_UP, answer.api);
		// The stub counts a login as first when the account has no uid yet. It assigns 10000 plus
		// the number of known accounts, so the next normalLogin of the same account gets the same
		// uid with firstLogin "0".
		assertTrue(info.isFirstLogin());
		String uid = info.getUserID();

		answer.to(() -> engine.normalLogin());
		assertEquals(API.NORMAL_LOGIN, answer.api);
		assertEquals(uid, info.getUserID());
		assertFalse(info.isFirstLogin());
		// The stub gives every login a fresh random session UUID.
		assertFalse(info.getSession().isEmpty());

		info.setPassword("wrong");
		answer.to(() -> engine.normalLogin());
		// A server refusal (code 0) comes back as ErrorType.OTHER, with code "0" and the stub's
		// desc as the message.
		assertEquals(ConnectEngine.ErrorType.OTHER, answer.errorType);
		assertEquals("0", answer.code);
		assertEquals("帳號或密碼錯誤", answer.message);
	}

	@Test
	public void otherLoginsGiveAnAccountForTheDeviceOrAccessToken() {
		startUp();
		info.setAndroidID("device-1");
		// The stub builds the account as a prefix plus the value sent. So device "device-1" gives
		// "guest_device-1", and Facebook and Google logins get "fb_" and "gp_" before the access
		// token.
		answer.to(() -> engine.freeLogin());
		assertEquals("guest_device-1", info.getAccount());

		info.setAccessToken("fb-token");
		answer.to(() -> engine.facebookLogin());
		assertEquals("fb_fb-token", info.getAccount());

		// googlePlusLogin reuses the access token that was set for the Facebook login.
		answer.to(() -> engine.googlePlusLogin());
		assertEquals(API.GOOGLE_PLUS_LOGIN, answer.api);
		assertEquals("gp_fb-token", info.getAccount());
	}

	@Test
	public void pushTokenAnswersNothingEvenWhenRefused() throws Exception {
		// There is no startUp here, so the stub refuses this token. The engine is expected to call
		// back neither on success nor on refusal, so the test waits 500 ms and expects zero
		// answers.
		info.setDrarilioToken("not-handed-out");
		engine.sendBroadcastToken("player1", "android", "1", "push-token");
		Thread.sleep(500);
		assertEquals(0, answer.count);
	}

	/**
	 * Orders 30 TWD for the current user with the given platform type. The stub numbers orders
	 * T100001, T100002 and so on, and returns the number under orderid.
	 */
	private String order(String type) {
		answer.to(() -> engine.getPaymentOrderID(info.getUserID(), "30", "TWD", type, "", "http://game.example/result.html"));
		return answer.response.optString("orderid");
	}

	@Test
	public void billingCallsAnswerAndTheTypePicksTheEndpoint() {
		startUp();
		login("buyer", "pw");
		// apis and calls pair up by index: each call must answer with the API at the same
		// position.
		API[] apis = { API.GET_PAYMENT_INFO, API.GET_TWM_PRODUCT_LIST, API.GET_GAME_PAY_INFO, API.GET_FLOAT_VIEW_SETTING, API.NOTIFY_SERVER };
		Runnable[] calls = { () -> engine.getPaymentInfo("1"), () -> engine.getTWMProductList(), () -> engine.getGamePayInfo(),
				() -> engine.getFloatViewSetting(info.getUserID(), "1"), () -> engine.notifyServer("V1") };
		for (int index = 0; index < calls.length; index++) {
			assertEquals(apis[index], answer.to(calls[index]).api);
		}

		// Against the stub, verifying this TWM order fails with 訂單未付款 until markOrderPaid is
		// called.
		String orderId = order("TWM");
		Runnable verifyTwm = () -> engine.verifyGamePayTransaction("V", orderId, "s1", "r1", "gem_60", "", "", "TWM");
		answer.to(verifyTwm);
		assertEquals("訂單未付款", answer.message);

		stub.markOrderPaid(orderId);
		// The last argument picks the endpoint. The stub compares that endpoint's channel with the
		// order's stored platformType before it checks payment, so FET against a TWM order is
		// refused even though the order is paid.
		answer.to(() -> engine.verifyGamePayTransaction("V", orderId, "s1", "r1", "gem_60", "", "", "FET"));
		assertEquals("訂單付款方式不符", answer.message);
		answer.to(verifyTwm);
		assertEquals(API.VERIFY_GAME_PAY_TRANSACTION, answer.api);

		// The stub treats any platformType starting with MYCARD as "mycard", so a MYCARD_POINT
		// order matches the mycard endpoint.
		String mycardId = order("MYCARD_POINT");
		stub.markOrderPaid(mycardId);
		answer.to(() -> engine.verifyGamePayTransaction("V", mycardId, "s1", "r1", "gem_60", "", "", "MYCARD_POINT"));
		assertEquals(API.VERIFY_GAME_PAY_TRANSACTION, answer.api);

		String googleId = order("GOOGLE");
		stub.markOrderPaid(googleId);
		// verifyTransaction reaches the google endpoint, which matches the GOOGLE order regardless
		// of case.
		answer.to(() -> engine.verifyTransaction(googleId, "s1", "r1", "gem_60", "gpa.1", "purchase-token", ""));
		assertEquals(API.VERIFY_TRANSACTION, answer.api);
	}

	@Test
	public void inviteFillsTheBundleAndCountsInvitations() throws Exception {
		startUp();
		InviteBundle bundle = InviteBundle.getInstance();
		// The stub keys invite records by account/server/role. The first call creates an empty
		// record, hence invite_count 0; the stub sends act_id "1" and second_condition 5.
		answer.to(() -> engine.inviteFriend("player1", "s1", "r1"));
		assertEquals("1", bundle.act_id);
		assertEquals(5, bundle.second_condition);
		assertEquals(0, bundle.invite_count);

		// Arrays in the name list are flattened into single names, so Amy and Bob raise the count
		// to 2.
		JSONObject namelist = new JSONObject().put("names", new JSONArray().put("Amy").put("Bob"));
		answer.to(() -> engine.sendInvitation("player1", "s1", "r1", "1", namelist));
		assertEquals(API.SEND_INVITATION_RECORD, answer.api);
		assertEquals(2, bundle.invite_count);
		answer.to(() -> engine.sendRewardRecord("player1", "s1", "r1", "1", "first"));
		answer.to(() -> engine.sendPressLike("player1", "s1", "r1", "1", "1"));
		assertEquals(API.SEND_PRESS_LIKE, answer.api);

		// A second inviteFriend reads back the "first" reward and the like recorded above, for the
		// same account/server/role record.
		answer.to(() -> engine.inviteFriend("player1", "s1", "r1"));
		assertEquals("Bob", bundle.invite_names.getString(1));
		assertTrue(bundle.isGetFirstReward);
		assertFalse(bundle.isGetSecondReward);
		assertTrue(bundle.isLike);
	}

	@Test
	public void offlineIsReportedWithTheDisconnectString() {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the call is expected to give DISCONNECT with the offline
		// message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		answer.to(() -> engine.getDrarilioToken());
		assertEquals(ConnectEngine.ErrorType.DISCONNECT, answer.errorType);
		assertEquals("網路連線失敗，請檢查網路設定", answer.message);
	}

	@Test
	public void aBodyThatIsNotJsonOrNoServerIsReported() throws Exception {
		startUp();
		// GetNonce answers plain text (a UUID) rather than JSON, so parsing fails and JSONECEPTION
		// is reported.
		answer.to(() -> engine.executeConnect("http://game.example/servlet/GetNonce", null, null));
		assertEquals(ConnectEngine.ErrorType.JSONECEPTION, answer.errorType);

		// Five characters are fewer than the 8 the DES key takes. The error arrives as OTHER, and
		// the wait checks that no further answer follows.
		info.setDrarilioToken("short");
		answer.to(() -> engine.getDrarilioInfo());
		assertEquals(ConnectEngine.ErrorType.OTHER, answer.errorType);
		int heard = answer.count;
		Thread.sleep(500);
		assertEquals("a request that could not be built is not sent", heard, answer.count);

		// After stop, nothing listens on the proxy port, so the failed connection is also reported
		// as DISCONNECT.
		stub.stop();
		answer.to(() -> engine.getDrarilioToken());
		assertEquals(ConnectEngine.ErrorType.DISCONNECT, answer.errorType);
	}

	@Test
	public void outsideRequestReturnsTheRawBody() {
		// ConnectOutEngine keeps its own listener, so it has to be pointed at answer separately.
		ConnectOutEngine.getInstance().setCompleteListener(answer);
		answer.to(() -> ConnectOutEngine.getInstance().connect("http://game.example/servlet/GetNonce",
				new ArrayList<String>(Arrays.asList("text")), new ArrayList<String>(Arrays.asList("a&b=c d+e")), API.GET_HAMI_NONCE));
		assertEquals(API.GET_HAMI_NONCE, answer.api);
		// The stub's nonce is a UUID, 36 characters, and the raw body comes back under "result".
		assertEquals(36, answer.response.optString("result").length());
		// &, =, space and + have to be form-encoded for the stub to decode the field back intact.
		assertEquals("a&b=c d+e", stub.form.get("text"));
	}
}
