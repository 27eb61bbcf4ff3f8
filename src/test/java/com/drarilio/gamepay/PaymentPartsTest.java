/*
 * Exercises the payment building blocks alone on a plain Activity: PreviousOrder's stored fields,
 * and the WebViewGamePay page, whose JavaScript result call, finished-page URLs and early post
 * each notify a listener that appends to heard. Each test gets a new Activity whose content view
 * is a RelativeLayout. openPage relies on WebViewGamePay adding its WebView as that layout's last
 * child.
 */
package com.drarilio.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.drarilio.gamepay.GamePayNotifyListener.NotifyStatus;
import com.drarilio.login.CONST;
import com.drarilio.tool.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentPartsTest {

	private static final String CLOSE_URL = "http://game.example/result.html";

	/**
	 * heard::add serves as the GamePayNotifyListener because Notify is its single abstract method;
	 * the list keeps the notifications in order.
	 */
	private final List<NotifyStatus> heard = new ArrayList<NotifyStatus>();
	private Activity activity;
	private RelativeLayout layout;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
	}

	private WebView openPage() {
		new WebViewGamePay(activity, heard::add).createWebView(layout, "GamePay").setCloseUrl(CLOSE_URL);
		// The last child is the page that createWebView just added.
		return (WebView) layout.getChildAt(layout.getChildCount() - 1);
	}

	/**
	 * Calls the JavaScript bridge registered as "GamePay" directly, then idles the main looper so
	 * any work the bridge posts there runs before the asserts.
	 */
	private void pageResult(String status) {
		((WebViewGamePay.javaScriptObj) shadowOf(openPage()).getJavascriptInterface("GamePay")).result(status, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void previousOrderIsStoredReadAndCleared() {
		PreviousOrder order = PreviousOrder.getInstance();
		order.setSharedPreferences(activity.getSharedPreferences(CONST.PREFERENCE_NAME, Context.MODE_PRIVATE));
		// Values stored in argument order come back through the matching getters, and the order id
		// also lands in the preferences file under "Game_Pay_Order_ID".
		order.storePreviousOrder("V1", "O1", "S1", "R1", "P1", "T1", "E1", "TWM");
		assertEquals(Arrays.asList("V1", "O1", "S1", "R1", "P1", "T1", "E1", "TWM"),
				Arrays.asList(order.getPreviousV1OrderId(), order.getPreviousOrderId(), order.getPreviousServerId(),
						order.getPreviousRoleId(), order.getPreviousProductId(), order.getPreviousTransactionId(),
						order.getPreviousExtraInfo(), order.getPreviousPayType()));
		assertEquals("O1", activity.getSharedPreferences(CONST.PREFERENCE_NAME, Context.MODE_PRIVATE).getString("Game_Pay_Order_ID", ""));

		// After clearing, the getters return "0", the value GamePayProcess.executePayment treats
		// as no pending order.
		order.clearPreviousOrder();
		assertEquals("0", order.getPreviousOrderId());
		assertEquals("0", order.getPreviousPayType());
	}

	@Test
	public void pageResultNotifiesAndClosesThePage() {
		// Status "1" notifies SUCCESS and "0" notifies ERROR; both remove the page and leave the
		// layout empty.
		pageResult("1");
		assertEquals(Arrays.asList(NotifyStatus.SUCCESS), heard);
		assertEquals(0, layout.getChildCount());

		pageResult("0");
		assertEquals(Arrays.asList(NotifyStatus.SUCCESS, NotifyStatus.ERROR), heard);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void closeUrlNotifiesSuccessAndBlankOnlyCloses() {
		WebView page = openPage();
		// The page's height must be positive and no taller than the screen.
		int height = page.getLayoutParams().height;
		assertTrue(height > 0 && height <= activity.getResources().getDisplayMetrics().heightPixels);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A payment URL is handled by the client itself, which returns true and shows a
		// CustomProgressDialog.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://game.example/pay"));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());

		// Finishing on about:blank hides the progress and removes the page without notifying;
		// finishing on the close URL notifies SUCCESS and removes it.
		client.onPageFinished(page, "about:blank");
		assertFalse(progress.isShowing());
		assertEquals(0, layout.getChildCount());
		assertTrue(heard.isEmpty());

		page = openPage();
		shadowOf(page).getWebViewClient().onPageFinished(page, CLOSE_URL);
		assertEquals(Arrays.asList(NotifyStatus.SUCCESS), heard);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void postBeforeThePageIsCreatedNotifiesError() {
		// postUrl without a prior createWebView notifies ERROR instead of loading anything.
		new WebViewGamePay(activity, heard::add).postUrl("http://game.example/pay", "orderid=1");
		assertEquals(Arrays.asList(NotifyStatus.ERROR), heard);
	}
}
