/*
 * Gives each Robolectric test a running SdkServerStub, a newly built Activity and a ConnectEngine
 * that reports to one Answer, and stops the stub afterwards. Answer records the latest callback
 * and bumps a counter. Its to method runs a call and then waits, through waitUntil, until the
 * counter moves, idling the main looper so posted work can run.
 */
package com.drarilio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drarilio.login.Error;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.APIList;
import com.drarilio.network.ConnectEngine;
import com.drarilio.stub.SdkServerStub;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game Activity, a fresh ConnectEngine and the servers' stand-in, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTestBase {

	protected SdkServerStub stub;
	protected Activity game;
	protected ConnectEngine engine;
	protected final Answer answer = new Answer();

	/** The last callback a listener heard, copied when it came. */
	public static class Answer implements OnConnectCompleteListener {
		/**
		 * count is the only field that to checks; the fields are volatile so values written by
		 * callbacks on another thread are visible to the polling test thread.
		 */
		public volatile int count;
		public volatile APIList.API api;
		public volatile JSONObject response;
		public volatile ConnectEngine.ErrorType errorType;
		public volatile String code, message;

		@Override
		public void onSuccess(APIList.API connectAPI, JSONObject response) {
			this.api = connectAPI;
			this.response = response;
			count++;
		}

		@Override
		public void onError(ConnectEngine.ErrorType errorType, Error error) {
			this.errorType = errorType;
			code = error.getErrorCode();
			message = error.getErrorMessage();
			count++;
		}

		/** Runs the call and waits for its one callback. */
		public Answer to(Runnable call) {
			// Clearing api and errorType keeps an earlier outcome from being mistaken for this
			// one; response, code and message keep their old values until overwritten.
			api = null;
			errorType = null;
			// Captured before the call, so a callback that arrives during call.run still counts:
			// with count at 3, to waits for 4.
			int before = count;
			call.run();
			waitUntil(() -> count > before);
			return this;
		}
	}

	@Before
	public void startStub() throws Exception {
		stub = SdkServerStub.startAsProxy();
		// Clearing the shared field makes getInstance below build an engine for this test's
		// Activity instead of returning one from an earlier test.
		ConnectEngine.instance = null;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		engine = ConnectEngine.getInstance(game);
		engine.setOnCompleteListener(answer);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Idling once before the first check lets work already queued on the main thread satisfy
		// the condition without any sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			// The deadline is checked before each sleep, so a condition that never holds fails the
			// test with "timed out" after about ten seconds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The BooleanSupplier-based wait declares no checked exceptions, so an
				// interruption is rethrown as a test failure.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
