/*
 * Plays whole purchase and subscription flows against SdkServerStub. Each test logs in with a new
 * device id, starts GamePayProcess or SubscriptionProcess from the game Activity, clicks its
 * dialogs, returns from its WebView and checks the PurchaseCompleteListener calls recorded in
 * heard. Marks set on the stub decide whether an order or a redeem code counts as paid.
 * PreviousOrder carries an unverified order from one run into the next.
 */
package com.drarilio.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilio.StubServerTestBase;
import com.drarilio.login.DrariLioInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseFlowTest extends StubServerTestBase {

	/**
	 * Each event is appended with a trailing space, so waitToHear can match the tail, as in "Fail
	 * Fail" after two failures.
	 */
	private final StringBuffer heard = new StringBuffer();

	private final PurchaseCompleteListener purchase = new PurchaseCompleteListener() {
		public void Cancel() {
			heard.append("Cancel ");
		}

		public void Fail() {
			heard.append("Fail ");
		}

		public void Sucess() {
			heard.append("Sucess ");
		}

		public void Unfinish() {
			heard.append("Unfinish ");
		}
	};

	@Before
	public void login() {
		answer.to(() -> engine.getDrarilioToken());
		// nanoTime makes the device id differ from test to test before freeLogin runs.
		DrariLioInfo.getInstance().setAndroidID("device-" + System.nanoTime());
		answer.to(() -> engine.freeLogin());
	}

	/**
	 * Robolectric records startActivity instead of launching it; this checks that the recorded
	 * Intent targets the expected class, then builds that activity, running its onCreate.
	 */
	private <T extends Activity> T started(Class<T> process) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(process.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(process, intent).setup().get();
	}

	private GamePayProcess startGamePay() {
		GamePay.getInstance().setListener(purchase).setProduct("gem_60", "60 鑽石", "30", "").setPlayerInfo("s1", "r1")
				.setExtraInfo("extra").executePayment(game);
		return started(GamePayProcess.class);
	}

	private SubscriptionProcess startSubscription() {
		SubscriptionPay.getInstance().setListener(purchase).setPlayerInfo("s1", "r1").executePayment(game);
		return started(SubscriptionProcess.class);
	}

	private static AlertDialog shownAlertDialog() {
		// The dialog appears only after the stub's reply is processed, so this polls until one is
		// showing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the payment or sign-in page. */
	private static WebView page(Activity process) {
		// The first child of the content frame is the layout the process set as its content view;
		// the WebView is added to it later, once the order reply arrives.
		ViewGroup root = (ViewGroup) ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0);
		waitUntil(() -> root.getChildCount() > 0);
		return (WebView) root.getChildAt(0);
	}

	/** Plays the page's return to the close URL. */
	private static void returnFrom(WebView page) {
		// Finishing on the process's return URL is what the page does when the user comes back
		// from paying.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://game.example/result.html");
	}

	private void waitToHear(String event) {
		// Matching the tail means "Fail" is also found after "Cancel Fail", while waitToHear("Fail
		// Fail") needs two failures in a row.
		waitUntil(() -> heard.toString().endsWith(event + " "));
	}

	private static String shownMessage() {
		// Walks the MessageDialogBuilder layout: content frame, then its LinearLayout, then the
		// message TextView as the first child.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void paidOrderSucceeds() {
		GamePayProcess process = startGamePay();
		AlertDialog choices = shownAlertDialog();
		assertEquals("台灣大哥大", choices.getListView().getItemAtPosition(1));
		// Index 1 is checked by its shown name before it is clicked, which fixes the pay type
		// used.
		shadowOf(choices).clickOnItem(1);
		WebView page = page(process);
		// Marking the order paid before returning lets verification succeed, so the listener hears
		// Sucess, the process finishes and PreviousOrder is back to "0".
		stub.markOrderPaid(PaymentInfo.getInstance().getOrderId());
		returnFrom(page);
		waitToHear("Sucess");
		assertTrue(process.isFinishing());
		assertEquals("0", PreviousOrder.getInstance().getPreviousOrderId());
	}

	@Test
	public void unpaidOrderFailsAndStaysUntilTheNextRunFinishesIt() {
		GamePayProcess process = startGamePay();
		AlertDialog choices = shownAlertDialog();
		// Verification of this unpaid order fails with code 0, and the order stays stored with its
		// pay type because GamePayProcess saves it before verifying.
		shadowOf(choices).clickOnItem(0);
		returnFrom(page(process));
		waitToHear("Fail");
		assertEquals("訂單未付款(Code:0)", shownMessage());
		String orderId = PaymentInfo.getInstance().getOrderId();
		assertEquals(orderId, PreviousOrder.getInstance().getPreviousOrderId());
		assertEquals("MYCARD_BILLING", PreviousOrder.getInstance().getPreviousPayType());

		// Once the order is paid, the next run verifies the stored order first, reports Unfinish,
		// clears it and then offers a new pay-type dialog.
		stub.markOrderPaid(orderId);
		startGamePay();
		waitToHear("Unfinish");
		assertEquals("0", PreviousOrder.getInstance().getPreviousOrderId());
		assertNotSame(choices, shownAlertDialog());
	}

	/**
	 * Types the code into the dialog's EditText view and presses its positive button.
	 */
	private void enterRedeemCode(String code) {
		AlertDialog dialog = shownAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void hamiRedeemCodeSubscribesOnceThenSaysDone() {
		SubscriptionProcess process = startSubscription();
		// The code is marked paid before it is entered; the second run reports Fail with a message
		// without the code being entered again.
		stub.markRedeemCodePaid("HAMI-1");
		enterRedeemCode("HAMI-1");
		returnFrom(page(process));
		waitToHear("Sucess");
		assertTrue(process.isFinishing());

		startSubscription();
		waitToHear("Fail");
		assertEquals("已完成兌換", shownMessage());
	}

	@Test
	public void hamiUnpaidOrEmptyRedeemCodeFails() {
		SubscriptionProcess process = startSubscription();
		// An unpaid code fails after the page returns, with a code-0 message; an empty code fails
		// at once without a page, giving "Fail Fail".
		enterRedeemCode("HAMI-UNPAID");
		returnFrom(page(process));
		waitToHear("Fail");
		assertEquals("兌換碼未付款(Code:0)", shownMessage());

		startSubscription();
		enterRedeemCode("");
		waitToHear("Fail Fail");
		assertEquals("未輸入兌換碼", shownMessage());
	}

	@Test
	public void payChoicesAndRedeemDialogCancel() {
		GamePayProcess payment = startGamePay();
		// The negative button in either process's first dialog reports Cancel, and both processes
		// end up finishing.
		shownAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitToHear("Cancel");
		SubscriptionProcess subscription = startSubscription();
		shownAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitToHear("Cancel Cancel");
		assertTrue(payment.isFinishing() && subscription.isFinishing());
	}
}
