/*
 * Stand-in for the servers the SDK talks to and this machine cannot reach: the SDK server
 * (am.gamesdk.example/sdkapi), the push server (push.gamesdk.example) and the nonce servlet and
 * payment pages (game.example). A small HTTP server on loopback, reached through the JVM's
 * http.proxyHost/http.proxyPort settings, so the SDK's URLs stay as they are. It keeps accounts,
 * tokens, orders and invites in memory. Billing answers unpaid: only a test's own call to
 * markOrderPaid or markRedeemCodePaid sets paid.
 */
package com.drarilio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStub {

	// settings application-getInit answers with
	public String adSwitch = "1";
	public String postSwitch = "1";
	public String postTitle = "維護公告";
	public String postValue = "12/20 02:00-04:00 伺服器維護";
	public String[] loginSwitches = { "fb_login_switch", "gp_login_switch", "free_login_switch", "normal_login_switch", "signup_switch" };

	/** the form fields of the last request to the nonce servlet */
	public final Map<String, String> form = new HashMap<String, String>();

	private final HttpServer server;
	private final Set<String> tokens = new HashSet<String>();
	private final Set<String> nonces = new HashSet<String>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> uids = new HashMap<String, String>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Set<String> paidRedeemCodes = new HashSet<String>();
	private final Set<String> subscribedUids = new HashSet<String>();
	private final Map<String, JSONObject> invites = new HashMap<String, JSONObject>();
	private int orderCount = 0;

	private SdkServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
	public static SdkServerStub startAsProxy() throws IOException {
		SdkServerStub stub = new SdkServerStub();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void markOrderPaid(String orderId) {
		paidOrders.add(orderId);
	}

	public synchronized void markRedeemCodePaid(String redeemCode) {
		paidRedeemCodes.add(redeemCode);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		String path = exchange.getRequestURI().getPath();
		String body;
		String type = "application/json";

		if (path.endsWith("/servlet/GetNonce")) {
			form.clear();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
			String nonce = UUID.randomUUID().toString();
			nonces.add(nonce);
			body = nonce;
			type = "text/plain";
		} else if (path.endsWith("/pay")) {
			body = "<html><body><a href=\"http://game.example/result.html\">完成付款</a></body></html>";
			type = "text/html";
		} else {
			JSONObject answer;
			try {
				answer = answer(host, path, exchange.getRequestURI().getRawQuery());
			} catch (Exception e) {
				answer = refuse("bad request: " + e);
			}
			body = answer.toString();
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream outputStream = exchange.getResponseBody();
		outputStream.write(bytes);
		outputStream.close();
	}

	private JSONObject answer(String host, String path, String query) throws Exception {
		String prm = query.substring(query.indexOf("prm=") + 4);
		JSONObject outside = new JSONObject(new String(Base64.getDecoder().decode(prm), StandardCharsets.UTF_8));

		if (path.endsWith("/init/getOAuth")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			return ok().put("token", token);
		}

		String token = outside.optString("token");
		if (!tokens.contains(token)) {
			return refuse("token 無效");
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(token.substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
		byte[] inside = cipher.doFinal(Base64.getDecoder().decode(outside.getString("prm")));
		JSONObject p = new JSONObject(new String(inside, StandardCharsets.UTF_8));

		if ("push.gamesdk.example".equals(host)) {
			return ok();
		}
		String api = path.substring(path.lastIndexOf('/') + 1);

		switch (api) {
		case "application-getInit":
			return init();
		case "user-register":
			if (passwords.containsKey(p.getString("account"))) {
				return refuse("帳號已被註冊");
			}
			passwords.put(p.getString("account"), p.getString("paswd"));
			return login(p.getString("account"));
		case "user-login":
			if (!p.getString("paswd").equals(passwords.get(p.getString("account")))) {
				return refuse("帳號或密碼錯誤");
			}
			return login(p.getString("account"));
		case "user-quick_login":
			return login("guest_" + p.getString("device"));
		case "user-fb_login":
			return login("fb_" + p.getString("accessToken"));
		case "user-google_login":
			return login("gp_" + p.getString("accessToken"));
		case "fbinvite-getSetting":
			return inviteSetting(invite(p));
		case "fbinvite-setInvite":
			return setInvite(invite(p), new JSONObject(p.getString("namelist")));
		case "fbinvite-setReceiveResult":
			invite(p).getJSONObject("receive").put(p.getString("reward"), 1);
			return ok();
		case "fbinvite-setLike":
			invite(p).put("isLike", p.optInt("isLike"));
			return ok();
		case "billing-order":
			return order(p);
		case "billing-thirdPartyItem":
			return ok().put("items", new JSONArray()
					.put(item("MyCard", "MYCARD_BILLING"))
					.put(item("台灣大哥大", "TWM"))
					.put(item("遠傳電信", "FET")));
		case "billing-getGoogleBillingItem":
		case "billing-getTwmBillingItem":
		case "billing-shoppingGuildItem":
			return ok().put("items", new JSONArray()
					.put(new JSONObject().put("productid", "gem_60").put("name", "60 鑽石").put("price", "30"))
					.put(new JSONObject().put("productid", "gem_330").put("name", "330 鑽石").put("price", "150")));
		case "billing-hamiSubscription":
			if (!nonces.remove(p.optString("nonce"))) {
				return refuse("nonce 無效");
			}
			if (!paidRedeemCodes.contains(p.optString("redeem_code"))) {
				return refuse("兌換碼未付款");
			}
			subscribedUids.add(p.optString("uid"));
			return ok();
		case "billing-getHamiSubscriptionStatus":
			return ok().put("status", new JSONObject()
					.put("memberStatus", subscribedUids.contains(p.optString("uid")) ? "1" : "0"));
		case "billing-billingFeedBackActivity":
			return ok();
		}
		if (api.startsWith("billing-") && api.endsWith("BillingDone")) {
			return billingDone(api.substring(8, api.length() - 11), p.optString("orderid"));
		}
		return refuse("unknown api " + api);
	}

	private JSONObject init() throws JSONException {
		JSONObject info = new JSONObject()
				.put("version", 1)
				.put("isUpdate", "0")
				.put("updateURL", "http://game.example/update")
				.put("ad_switch", adSwitch)
				.put("postSwitch", postSwitch)
				.put("ad_appid", "ad-app-1")
				.put("ad_signature", "ad-signature-1")
				.put("debug", 0);
		for (String login : loginSwitches) {
			info.put(login, new JSONObject().put("switch", "1").put("desc", ""));
		}
		return ok().put("info", info)
				.put("fb_appid", "fb-app-1")
				.put("isShowAd", "1")
				.put("post", new JSONObject().put("postTitle", postTitle).put("postValue", postValue))
				.put("changeInfo", "http://game.example/changeInfo")
				.put("forgetPassword", "http://game.example/forgetPassword")
				.put("accountSetting", "http://game.example/accountSetting")
				.put("checkInfo", "http://game.example/checkInfo");
	}

	private JSONObject login(String account) throws JSONException {
		boolean firstLogin = !uids.containsKey(account);
		if (firstLogin) {
			uids.put(account, String.valueOf(10000 + uids.size()));
		}
		return ok().put("uid", uids.get(account))
				.put("session", UUID.randomUUID().toString())
				.put("account", account)
				.put("firstLogin", firstLogin ? "1" : "0")
				.put("showVerify", "0")
				.put("showAd", "1");
	}

	private JSONObject invite(JSONObject p) throws JSONException {
		String role = p.optString("account") + "/" + p.optString("server_id") + "/" + p.optString("role_id");
		if (!invites.containsKey(role)) {
			invites.put(role, new JSONObject().put("names", new JSONArray()).put("receive", new JSONObject()).put("isLike", 0));
		}
		return invites.get(role);
	}

	private JSONObject inviteSetting(JSONObject invite) throws JSONException {
		JSONObject setting = new JSONObject()
				.put("act_id", "1")
				.put("like_info", "按讚送 10 鑽石")
				.put("first_condition", 1).put("first_info", "邀請 1 人送 10 鑽石")
				.put("second_condition", 5).put("second_info", "邀請 5 人送 60 鑽石")
				.put("third_condition", 10).put("third_info", "邀請 10 人送 150 鑽石")
				.put("fb_fansID", "fans-1");
		JSONArray names = invite.getJSONArray("names");
		JSONObject receive = invite.getJSONObject("receive");
		return ok().put("setting", setting)
				.put("invite_list", new JSONObject().put("invite_count", names.length()).put("invite_names", names))
				.put("receive_list", new JSONObject()
						.put("like", receive.optInt("like"))
						.put("first", receive.optInt("first"))
						.put("second", receive.optInt("second"))
						.put("third", receive.optInt("third")))
				.put("isLike", invite.getInt("isLike"));
	}

	private JSONObject setInvite(JSONObject invite, JSONObject namelist) throws JSONException {
		JSONArray names = invite.getJSONArray("names");
		Iterator<String> keys = namelist.keys();
		while (keys.hasNext()) {
			Object value = namelist.get(keys.next());
			if (value instanceof JSONArray) {
				for (int index = 0; index < ((JSONArray) value).length(); index++) {
					names.put(((JSONArray) value).get(index));
				}
			} else {
				names.put(value);
			}
		}
		return ok().put("invite_count", names.length());
	}

	private JSONObject order(JSONObject p) throws JSONException {
		orderCount++;
		String orderId = "T" + (100000 + orderCount);
		orders.put(orderId, new JSONObject(p.toString()));
		return ok().put("orderid", orderId)
				.put("v1_orderid", "V" + (100000 + orderCount))
				.put("url", "http://game.example/pay");
	}

	/** @param channel the endpoint's name part: google, mycard, twm, fet, cht, ezpay */
	private JSONObject billingDone(String channel, String orderId) throws JSONException {
		JSONObject order = orders.get(orderId);
		if (order == null) {
			return refuse("訂單不存在");
		}
		String type = order.optString("platformType");
		if (!channel.equalsIgnoreCase(type.startsWith("MYCARD") ? "mycard" : type)) {
			return refuse("訂單付款方式不符");
		}
		if (!paidOrders.contains(orderId)) {
			return refuse("訂單未付款");
		}
		return ok().put("orderid", orderId);
	}

	private static JSONObject item(String name, String type) throws JSONException {
		return new JSONObject().put("name", name).put("type", type);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 1);
	}

	private static JSONObject refuse(String desc) {
		try {
			return new JSONObject().put("code", 0).put("desc", desc);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
