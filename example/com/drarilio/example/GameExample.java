/*
 * The README's example: it plays a game's part against the servers' stand-in (stubs/), under
 * Robolectric, the Android host here, and prints what comes back. It asserts nothing.
 * Run it with: mvn -B -q test -Dtest=GameExample
 */
package com.drarilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.drarilio.gamepay.GamePay;
import com.drarilio.gamepay.GamePayProcess;
import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.Error;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.APIList;
import com.drarilio.network.ConnectEngine;
import com.drarilio.stub.SdkServerStub;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric supplies the Android framework here, and play drives its main looper by hand while
 * it waits for the payment dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/**
	 * Starts with no permits; each engine callback releases one and each waitForAnswer takes one,
	 * so every engine call below is paired with one reply.
	 */
	private final Semaphore answered = new Semaphore(0);

	private void waitForAnswer() throws InterruptedException {
		// Waits at most ten seconds and ignores the boolean result, so after a timeout play moves
		// on and prints whatever DrariLioInfo holds then.
		answered.tryAcquire(10, TimeUnit.SECONDS);
	}

	@Test
	public void play() throws Exception {
		// Started before any request is made and stopped as the last step of play.
		SdkServerStub stub = SdkServerStub.startAsProxy();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DrariLioInfo info = DrariLioInfo.getInstance();

		ConnectEngine engine = ConnectEngine.getInstance(activity);
		// Both callbacks release a permit, so an error reply ends the wait as quickly as a
		// success.
		engine.setOnCompleteListener(new OnConnectCompleteListener() {
			@Override
			public void onSuccess(APIList.API api, JSONObject response) {
				System.out.println("onSuccess " + api);
				answered.release();
			}

			@Override
			public void onError(ConnectEngine.ErrorType errorType, Error error) {
				System.out.println("onError " + errorType + " " + error.getErrorMessage() + "(Code:" + error.getErrorCode() + ")");
				answered.release();
			}
		});

		engine.getDrarilioToken();
		waitForAnswer();
		// Values are read back from the DrariLioInfo singleton after each wait rather than from
		// the response handed to the listener.
		System.out.println("token: " + info.getDrarilioToken());

		engine.getDrarilioInfo();
		waitForAnswer();
		System.out.println("app info: facebook app " + info.getFacebookAppID() + ", normal login switch "
				+ info.getNormalLoginSwitch() + ", ad switch " + info.getAdSwitch() + ", announcement "
				+ info.getPostTitle() + ": " + info.getPostValue());

		// signUp and normalLogin take no arguments, so the credentials are placed on DrariLioInfo
		// before they are called.
		info.setAccount("player1");
		info.setPassword("secret");
		engine.signUp();
		waitForAnswer();
		engine.normalLogin();
		waitForAnswer();
		System.out.println("logged in: account " + info.getAccount() + ", uid " + info.getUserID() + ", session " + info.getSession());

		// None of these callbacks touches the semaphore; the payment's progress is followed by
		// polling for its dialog instead.
		GamePay.getInstance().setListener(new PurchaseCompleteListener() {
			public void Cancel() {
				System.out.println("Cancel");
			}

			public void Fail() {
				System.out.println("Fail");
			}

			public void Sucess() {
				System.out.println("Sucess");
			}

			public void Unfinish() {
				System.out.println("Unfinish");
			}
		}).setProduct("gem_60", "60 鑽石", "30", "http://game.example/gem_60.png").setPlayerInfo("s1", "r1")
				.setExtraInfo("example").executePayment(activity);

		// Robolectric records startActivity instead of launching it; the recorded Intent is taken
		// here, and buildActivity with setup creates GamePayProcess from it, running its onCreate.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("the SDK started " + intent.getComponent().getClassName());
		Robolectric.buildActivity(GamePayProcess.class, intent).setup();

		// Polls for up to ten seconds, idling the main looper every 20 ms so the payment
		// activity's queued handler messages and UI-thread work can run until the pay-type dialog
		// appears.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(choices).getTitle() + ":");
		// The dialog's list adapter holds the pay-type names it offers, printed one per line.
		ListAdapter items = choices.getListView().getAdapter();
		for (int index = 0; index < items.getCount(); index++) {
			System.out.println("  " + items.getItem(index));
		}
		stub.stop();
	}
}
