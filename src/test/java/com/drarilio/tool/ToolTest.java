/*
 * Checks two tools under Robolectric. A MessageDialogBuilder button calls the given listener, or
 * without one shows 確定 and dismisses. EncodeProcessor's DES and Base64 output decode back to the
 * input with the JDK's own Cipher and Base64.
 */
package com.drarilio.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

	private static Button button(Dialog dialog) {
		// Relies on the builder's layout order: first child of the content view, with the button
		// as its second child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) layout.getChildAt(1);
	}

	@Test
	public void messageDialogButtonCallsTheListenerOrDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final View[] clicked = new View[1];
		MessageDialogBuilder builder = new MessageDialogBuilder(activity).setMessage("付款失敗");
		Dialog dialog = builder.setOnClickListener(view -> clicked[0] = view).build();
		dialog.show();
		button(dialog).performClick();
		assertEquals(button(dialog), clicked[0]);
		// With a listener set, the click goes only to the listener and the dialog stays open.
		assertTrue(dialog.isShowing());

		Dialog plain = new MessageDialogBuilder(activity).setMessage("Success").build();
		plain.show();
		assertEquals("確定", button(plain).getText().toString());
		button(plain).performClick();
		assertFalse(plain.isShowing());
	}

	@Test
	public void desTextDecryptsBackToTheInput() throws Exception {
		String data = "{\"account\":\"玩家1\",\"paswd\":\"secret\"}";
		String sealed = EncodeProcessor.encryptDES(data, "12345678");
		// java.util.Base64's basic decoder rejects line breaks, so the output must be a single
		// line for the decode below to work.
		assertFalse(sealed.contains("\n"));

		// Decrypts with the same 8-character key in DES/ECB/PKCS5Padding, the mode the stub server
		// uses.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("12345678".getBytes(StandardCharsets.UTF_8), "DES"));
		assertEquals(data, new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
		assertEquals(data, new String(Base64.getDecoder().decode(EncodeProcessor.Base64(data)), StandardCharsets.UTF_8));
	}
}
