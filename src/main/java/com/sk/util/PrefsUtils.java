/*
 * Returns the SDK's single private preferences file, "zan_prefs", shared by all its classes.
 */
package com.sk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("zan_prefs", Context.MODE_PRIVATE);
	}
}
