/*
 * Runs a redeem-code subscription as a transparent screen driven by a Handler state machine. The
 * steps are: status check, code dialog, nonce request, login page in a WebView, then subscription
 * call. Network replies from ConnectEngine and ConnectOutEngine arrive at
 * onConnectCompleteListener, which stores the API and result and posts runnable to the UI thread
 * to pick the next step. The web login reports back through gamePayNotifyListener. userId,
 * redeemCode and nonce fill in as the flow goes, and the outcome goes to the listener taken from
 * SubscriptionPay.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.APIList;
import com.drarilio.network.ConnectEngine;
import com.drarilio.network.ConnectOutEngine;
import com.drarilio.tool.MessageDialogBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionProcess extends Activity {

	private Activity activity;
	private RelativeLayout rootView;
	private PurchaseCompleteListener purchaseCompleteListener;
	private MessageDialogBuilder messageDialogBuilder;

	private String userId;
	private String redeemCode;
	private String nonce;
	private String serverId;
	private String roleId;
	private APIList.API currentAPI;
	private JSONObject connectResult;

	/**
	 * Messages carry ordinal(), and handleMessage maps them back with values()[what], so senders
	 * and receiver must both use ordinals.
	 */
	private enum processFlow {
		MSG_GET_SUBSCRIPTION_STATUS, MSG_GET_REDEEM_CODE, MSG_GET_NONCE, MSG_LOGIN, MSG_EXECUTE_SUBSCRIPTION, MSG_SUCCESS, MSG_FAILED, MSG_CANCEL
	};

	/**
	 * Built without a Looper, so it binds to the thread that creates the activity, and each step
	 * runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (processFlow.values()[msg.what]) {
			case MSG_GET_SUBSCRIPTION_STATUS:
				// The reply comes back through onConnectCompleteListener, then runnable.
				ConnectEngine.getInstance(activity).getHamiSubsciprionStatus(userId);
				break;
			case MSG_GET_REDEEM_CODE:
				showRedeemCodeDialog();
				break;
			case MSG_GET_NONCE:
				getNonce();
				break;
			case MSG_LOGIN:
				login();
				break;
			case MSG_EXECUTE_SUBSCRIPTION:
				// Combines values from four sources: serverId and roleId from SubscriptionPay,
				// userId from DrariLioInfo, redeemCode from the dialog and nonce from the nonce
				// reply.
				ConnectEngine.getInstance(activity).executeHamiSubsciprion(serverId, roleId, userId, redeemCode, nonce);
				break;
			case MSG_SUCCESS:
				purchaseCompleteListener.Sucess();
				// Success and cancel close the screen here. On failure it stays open until the
				// user taps the message dialog that showMsg shows, whose button calls finish.
				finish();
				break;
			case MSG_FAILED:
				purchaseCompleteListener.Fail();
				break;
			case MSG_CANCEL:
				purchaseCompleteListener.Cancel();
				finish();
				break;
			}
		};
	};

	private GamePayNotifyListener gamePayNotifyListener = new GamePayNotifyListener() {
		@Override
		public void Notify(GamePayNotifyListener.NotifyStatus status) {
			// Only SUCCESS moves the flow on; any other status leaves it waiting.
			if (status == GamePayNotifyListener.NotifyStatus.SUCCESS) {
				handler.sendEmptyMessage(processFlow.MSG_EXECUTE_SUBSCRIPTION.ordinal());
			}
		}
	};

	private OnConnectCompleteListener onConnectCompleteListener = new OnConnectCompleteListener() {
		@Override
		public void onSuccess(APIList.API api, JSONObject result) {
			currentAPI = api;
			connectResult = result;
			// The shared fields are read by runnable, which decides the next step on the UI
			// thread.
			activity.runOnUiThread(runnable);
		}

		@Override
		public void onError(ConnectEngine.ErrorType errorType, com.drarilio.login.Error error) {
			// showMsg's dialog finishes the activity when tapped, while MSG_FAILED tells the
			// listener.
			showMsg(error.getErrorCode(), error.getErrorMessage());
			handler.sendEmptyMessage(processFlow.MSG_FAILED.ordinal());
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (currentAPI == APIList.API.GET_HAMI_SUBSRIPTION_STATUS) {
				JSONObject status = connectResult.optJSONObject("status");
				
				// A missing or empty status counts as not yet redeemed. A memberStatus of "1"
				// shows the already-redeemed message and fails; any other value asks for a code.
				if(status != null && status.length() > 0){
					if (status.optString("memberStatus").equalsIgnoreCase("1")) {
						showMsg(null, "已完成兌換");
						handler.sendEmptyMessage(processFlow.MSG_FAILED.ordinal());
					} else {
						handler.sendEmptyMessage(processFlow.MSG_GET_REDEEM_CODE.ordinal());
					}
				}else{
					handler.sendEmptyMessage(processFlow.MSG_GET_REDEEM_CODE.ordinal());
				}
			} else if (currentAPI == APIList.API.GET_HAMI_NONCE) {
				// optString returns "" when "result" is absent, and login still runs with that
				// value.
				nonce = connectResult.optString("result");
				handler.sendEmptyMessage(processFlow.MSG_LOGIN.ordinal());
			} else if (currentAPI == APIList.API.EXECUTE_HAMI_SUBSRIPTION) {
				showMsg(null, "兌換成功");
				handler.sendEmptyMessage(processFlow.MSG_SUCCESS.ordinal());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		serverId = SubscriptionPay.getInstance().getServerId();
		roleId = SubscriptionPay.getInstance().getRoleId();
		userId = DrariLioInfo.getInstance().getUserID() ;
		
		// Both engines get the same listener because the status and subscription calls go through
		// ConnectEngine and the nonce call goes through ConnectOutEngine.
		ConnectEngine.getInstance(activity).setOnCompleteListener(onConnectCompleteListener);
		ConnectOutEngine.getInstance().setCompleteListener(onConnectCompleteListener);

		purchaseCompleteListener = SubscriptionPay.getInstance().getListener();

		rootView = new RelativeLayout(activity);
		// A transparent root lets the calling screen show through; login later adds the WebView to
		// this layout.
		rootView.setBackgroundColor(Color.TRANSPARENT);
		setContentView(rootView);

		executePayment();
	}

	public void executePayment() {
		handler.sendEmptyMessage(processFlow.MSG_GET_SUBSCRIPTION_STATUS.ordinal());
	}

	public void getNonce() {
		// The request carries empty key and value lists, so no parameters are sent.
		String urlStr = "http://game.example/servlet/GetNonce";
		ArrayList<String> keyList = new ArrayList<String>();
		ArrayList<String> valueList = new ArrayList<String>();
		ConnectOutEngine.getInstance().connect(urlStr, keyList, valueList, APIList.API.GET_HAMI_NONCE);
	}

	public void login() {
		String url = "http://hamifans.emome.net/member/Login.jsp";
		// The nonce from the previous step goes into the login POST body; WebViewGamePay reports
		// the outcome to gamePayNotifyListener.
		String postData = "urlInfo=2141&lang=safari&nonce=" + nonce;
		WebViewGamePay webViewGamePay = new WebViewGamePay(activity, gamePayNotifyListener);
		webViewGamePay.createWebView(rootView, "").setCloseUrl("http://game.example/result.html").postUrl(url, postData);
	}

	private void showRedeemCodeDialog() {
		final EditText editText = new EditText(activity);
		// Not cancelable, so the dialog closes only through one of its two buttons, each of which
		// sends the next message.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity).setTitle("請輸入兌換碼").setView(editText).setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						redeemCode = editText.getText().toString();

						// Only a fully empty entry is rejected; spaces alone count as a code.
						if (redeemCode.equalsIgnoreCase("")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showMsg(null, "未輸入兌換碼");
									handler.sendEmptyMessage(processFlow.MSG_FAILED.ordinal());
								}
							});
						} else {
							handler.sendEmptyMessage(processFlow.MSG_GET_NONCE.ordinal());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(processFlow.MSG_CANCEL.ordinal());
					}
				});
		aBuilder.show();
	}

	/**
	 * Example: message "Timeout" with code "500" shows "Timeout(Code:500)"; a null or empty code
	 * shows the message alone. The builder is made once and reused, and its button dismisses the
	 * dialog and finishes the activity.
	 */
	private void showMsg(final String errorCode, final String errorMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = errorMessage;

				if (errorCode != null && !errorCode.isEmpty()) {
					msg = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
				}

				if (messageDialogBuilder == null) {
					messageDialogBuilder = new MessageDialogBuilder(activity);
				}
				messageDialogBuilder.setMessage(msg).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialogBuilder.dismiss();
						finish();
					}
				}).build().show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// If the top child is the login WebView it is removed first. Cancel is then always sent,
		// and that message, not the default back handling, closes the screen.
		if (rootView.getChildAt(rootView.getChildCount() - 1) instanceof WebView) {
			rootView.removeViewAt(rootView.getChildCount() - 1);
		}
		handler.sendEmptyMessage(processFlow.MSG_CANCEL.ordinal());
	}
}
