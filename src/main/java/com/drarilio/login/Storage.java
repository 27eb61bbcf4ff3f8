/*
 * Saves string values into the private preferences file named CONST.PREFERENCE_NAME through one
 * lazily created shared instance.
 */
package com.drarilio.login;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

	private static Storage instance = null;

	public static Storage getInstance() {
		if (instance == null) {
			instance = new Storage();
		}
		return instance;
	}

	public void saveData(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(CONST.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value can be read back as soon as saveData returns.
		editor.commit();
	}
}
