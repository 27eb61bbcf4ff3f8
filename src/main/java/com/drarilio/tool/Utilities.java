/*
 * Finds string and style resources by name in the context's own package; a missing name gives id
 * 0, which getStyleID returns.
 */
package com.drarilio.tool;

import android.content.Context;

public class Utilities {

	public static String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static int getStyleID(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
}
