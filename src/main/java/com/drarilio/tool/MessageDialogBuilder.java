/*
 * Builds a title-less Dialog with the set message above one button. The setters chain, and each
 * build makes a new Dialog and remembers it, so dismiss closes the most recently built one.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 訊息視窗 : 一段訊息及一個「確定」按鈕
 */
public class MessageDialogBuilder {

	private Activity activity;
	private String message;
	private View.OnClickListener onClickListener;
	private Dialog dialog;

	public MessageDialogBuilder(Activity activity) {
		this.activity = activity;
	}

	public MessageDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public MessageDialogBuilder setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}

	/**
	 * @return 尚未顯示的視窗；未設置按鈕回調時，按鈕關閉視窗
	 */
	public Dialog build() {
		// Final so the default button listener can close this exact dialog, even if build is
		// called again later.
		final Dialog built = new Dialog(activity);
		built.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding values are raw pixels, not density-scaled units.
		layout.setPadding(40, 40, 40, 20);

		TextView messageView = new TextView(activity);
		messageView.setText(message);
		layout.addView(messageView);

		Button button = new Button(activity);
		button.setText("確定");
		// A caller's listener replaces the default one and must close the dialog itself, as
		// GamePayProcess does by calling dismiss before finishing.
		if (onClickListener != null) {
			button.setOnClickListener(onClickListener);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					built.dismiss();
				}
			});
		}
		layout.addView(button);

		built.setContentView(layout);
		// build does not show the dialog; dismiss acts on this latest one, and before any build it
		// does nothing.
		dialog = built;
		return built;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
