/*
 * Runs one purchase as a chain of handler messages, each identified by a processFlow ordinal.
 * Network replies reach onConnectCompleteListener, which stores the API and result and posts
 * runnable to the UI thread to choose the next step. The payment page reports back through
 * gamePayNotifyListener. The order is saved in PreviousOrder before it is verified and cleared
 * after any successful verification, so an unconfirmed order is verified again on the next run.
 * Errors show a message whose button finishes the activity.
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
import android.widget.RelativeLayout;

import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.APIList;
import com.drarilio.network.ConnectEngine;
import com.drarilio.tool.MessageDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 產品購買流程 : 未完成訂單驗證 → 選擇付款方式 → 建立訂單 → 付款頁 → 驗證
 */
public class GamePayProcess extends Activity {

	/**
	 * Used twice: sent as the return URL when the order is created, and set as the URL at which
	 * the payment WebView closes, which PaymentPartsTest shows notifies success.
	 */
	private static final String RETURN_URL = "http://game.example/result.html";

	private Activity activity;
	private RelativeLayout rootView;
	private PurchaseCompleteListener purchaseCompleteListener;
	private MessageDialogBuilder messageDialogBuilder;
	private PreviousOrder previousOrder;
	private PaymentInfo paymentInfo;

	private String payType;
	/**
	 * True only while a stored earlier order is being verified, so runnable reports Unfinish and
	 * starts a fresh purchase instead of finishing.
	 */
	private boolean isPreviousOrder;
	/**
	 * Written by onSuccess on whatever thread calls it and read later by runnable on the UI
	 * thread; a newer reply arriving before runnable runs replaces both.
	 */
	private APIList.API currentAPI;
	private JSONObject connectResult;

	/**
	 * Dispatch maps msg.what back through values()[ordinal], which works because every send in
	 * this class uses ordinal().
	 */
	private enum processFlow {
		MSG_VERIFY_PREVIOUS_ORDER, MSG_GET_PAY_INFO, MSG_SELECT_PAY_TYPE, MSG_GET_ORDER_ID, MSG_PAY, MSG_VERIFY, MSG_SUCCESS, MSG_FAILED, MSG_CANCEL
	};

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, the main thread
	 * for an Activity, so every step runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (processFlow.values()[msg.what]) {
			case MSG_VERIFY_PREVIOUS_ORDER:
				isPreviousOrder = true;
				ConnectEngine.getInstance(activity).verifyGamePayTransaction(previousOrder.getPreviousV1OrderId(),
						previousOrder.getPreviousOrderId(), previousOrder.getPreviousServerId(), previousOrder.getPreviousRoleId(),
						previousOrder.getPreviousProductId(), previousOrder.getPreviousTransactionId(),
						previousOrder.getPreviousExtraInfo(), previousOrder.getPreviousPayType());
				break;
			case MSG_GET_PAY_INFO:
				ConnectEngine.getInstance(activity).getGamePayInfo();
				break;
			case MSG_SELECT_PAY_TYPE:
				// items comes from the pay-info reply that runnable left in connectResult.
				showPayTypeDialog(connectResult.optJSONArray("items"));
				break;
			case MSG_GET_ORDER_ID:
				// paymentInfo is the shared PaymentInfo instance; its price goes out with currency
				// TWD, the payType picked in the dialog and RETURN_URL.
				ConnectEngine.getInstance(activity).getPaymentOrderID(DrariLioInfo.getInstance().getUserID(),
						paymentInfo.getProductPrice(), "TWD", payType, DrariLioInfo.getInstance().getAppChannel(), RETURN_URL);
				break;
			case MSG_PAY:
				// The page is added to rootView, and its outcome comes back through
				// gamePayNotifyListener.
				new WebViewGamePay(activity, gamePayNotifyListener).createWebView(rootView, "GamePay").setCloseUrl(RETURN_URL)
						.postUrl(paymentInfo.getWebViewUrl(), "orderid=" + paymentInfo.getOrderId());
				break;
			case MSG_VERIFY:
				isPreviousOrder = false;
				// Stored before verifying, so if verification fails or the process dies the order
				// stays for executePayment to verify on the next run.
				previousOrder.storePreviousOrder(paymentInfo.getV1OrderId(), paymentInfo.getOrderId(), paymentInfo.getServerId(),
						paymentInfo.getRoleId(), paymentInfo.getProductId(), paymentInfo.getTransactionId(),
						paymentInfo.getExtraInfo(), payType);
				ConnectEngine.getInstance(activity).verifyGamePayTransaction(paymentInfo.getV1OrderId(), paymentInfo.getOrderId(),
						paymentInfo.getServerId(), paymentInfo.getRoleId(), paymentInfo.getProductId(),
						paymentInfo.getTransactionId(), paymentInfo.getExtraInfo(), payType);
				break;
			case MSG_SUCCESS:
				purchaseCompleteListener.Sucess();
				finish();
				break;
			// Does not finish; the activity closes when the user taps the button of the message
			// showMsg put up.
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
			if (status == GamePayNotifyListener.NotifyStatus.SUCCESS) {
				handler.sendEmptyMessage(processFlow.MSG_VERIFY.ordinal());
			} else {
				// A null code makes showMsg print the message without a code suffix.
				showMsg(null, "付款失敗");
				handler.sendEmptyMessage(processFlow.MSG_FAILED.ordinal());
			}
		}
	};

	private OnConnectCompleteListener onConnectCompleteListener = new OnConnectCompleteListener() {
		@Override
		public void onSuccess(APIList.API api, JSONObject result) {
			currentAPI = api;
			connectResult = result;
			// One shared runnable serves every API; it reads currentAPI and connectResult as they
			// are when it runs.
			activity.runOnUiThread(runnable);
		}

		@Override
		public void onError(ConnectEngine.ErrorType errorType, com.drarilio.login.Error error) {
			showMsg(error.getErrorCode(), error.getErrorMessage());
			handler.sendEmptyMessage(processFlow.MSG_FAILED.ordinal());
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (currentAPI == APIList.API.VERIFY_GAME_PAY_TRANSACTION) {
				// Cleared after any successful verification, whether of the stored order or of
				// this run's.
				previousOrder.clearPreviousOrder();

				if (isPreviousOrder) {
					purchaseCompleteListener.Unfinish();
					handler.sendEmptyMessage(processFlow.MSG_GET_PAY_INFO.ordinal());
				} else {
					handler.sendEmptyMessage(processFlow.MSG_SUCCESS.ordinal());
				}
			} else if (currentAPI == APIList.API.GET_GAME_PAY_INFO) {
				handler.sendEmptyMessage(processFlow.MSG_SELECT_PAY_TYPE.ordinal());
			} else if (currentAPI == APIList.API.GET_PAYMENT_ORDER_ID) {
				paymentInfo.setOrderId(connectResult.optString("orderid"));
				paymentInfo.setV1OrderId(connectResult.optString("v1_orderid"));
				paymentInfo.setWebViewUrl(connectResult.optString("url"));
				handler.sendEmptyMessage(processFlow.MSG_PAY.ordinal());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		paymentInfo = PaymentInfo.getInstance();
		purchaseCompleteListener = GamePay.getInstance().getListener();

		previousOrder = PreviousOrder.getInstance();
		previousOrder.setSharedPreferences(getSharedPreferences(CONST.PREFERENCE_NAME, MODE_PRIVATE));

		ConnectEngine.getInstance(activity).setOnCompleteListener(onConnectCompleteListener);

		rootView = new RelativeLayout(activity);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		setContentView(rootView);

		executePayment();
	}

	public void executePayment() {
		// "0" is what PreviousOrder returns after clearPreviousOrder, so it means no order is
		// waiting for verification.
		if (previousOrder.getPreviousOrderId().equals("0")) {
			handler.sendEmptyMessage(processFlow.MSG_GET_PAY_INFO.ordinal());
		} else {
			handler.sendEmptyMessage(processFlow.MSG_VERIFY_PREVIOUS_ORDER.ordinal());
		}
	}

	private void showPayTypeDialog(JSONArray items) {
		// A missing items array gives zero entries and a dialog offering only the cancel button.
		int count = (items == null) ? 0 : items.length();
		final String[] names = new String[count];
		final String[] types = new String[count];

		for (int index = 0; index < count; index++) {
			JSONObject item = items.optJSONObject(index);
			names[index] = item.optString("name");
			types[index] = item.optString("type");
		}

		// Not cancelable, so back or an outside touch cannot dismiss it; the user leaves only by
		// picking an item or cancelling.
		new AlertDialog.Builder(activity).setTitle("請選擇付款方式").setCancelable(false)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payType = types[which];
						handler.sendEmptyMessage(processFlow.MSG_GET_ORDER_ID.ordinal());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(processFlow.MSG_CANCEL.ordinal());
					}
				}).show();
	}

	private void showMsg(final String errorCode, final String errorMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = errorMessage;

				// Message "X" with code "0" becomes "X(Code:0)"; a null or empty code shows "X"
				// alone.
				if (errorCode != null && !errorCode.isEmpty()) {
					msg = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
				}

				// One builder is created on first use and reused, so its dismiss closes the latest
				// dialog it built.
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
		// On an empty layout getChildAt(-1) returns null, so the instanceof test is false and
		// nothing is removed; finishing happens through MSG_CANCEL rather than the default back
		// handling.
		if (rootView.getChildAt(rootView.getChildCount() - 1) instanceof WebView) {
			rootView.removeViewAt(rootView.getChildCount() - 1);
		}
		handler.sendEmptyMessage(processFlow.MSG_CANCEL.ordinal());
	}
}
