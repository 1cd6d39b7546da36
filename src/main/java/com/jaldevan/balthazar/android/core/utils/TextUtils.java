package com.jaldevan.balthazar.android.core.utils;

import android.content.Context;

public class TextUtils {

    private TextUtils() {
	}

	/**
	 * Indicates whether the specified string is null or the empty string.
	 *
	 * @param cs The string to check.
	 *
	 * @return true if cs is null or the empty string; otherwise, false.
	 */
	public static boolean isEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * Looks up a string resource by its name in the app's own package. It returns "" when the
	 * context or name is null, when no such resource exists (id 0), or when the lookup throws.
	 */
	public static String getStringByResourceName(Context context, String resourceName) {
		String returnValue = "";
	    try {
	    	if( context != null && resourceName != null ) {
		    	int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
		    	if( resId > 0 ) {
		    		returnValue = context.getResources().getString(resId);
		    	}
	    	}
		} catch (Exception ignored) {}
	    return returnValue;
	}
}
