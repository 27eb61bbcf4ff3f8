/*
 * A Dialog in the given theme whose only content is a default ProgressBar.
 */
package com.drarilio.tool;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
