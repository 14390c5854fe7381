package com.bridevia.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app, kept in SharedPreferences.
 */
public class SettingHelper {

	SharedPreferences preferences;

	public SettingHelper(Context context) {
		// One preference file named "setting", so every instance reads and writes the same values.
		preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" for a key that was never set.
	 */
	public String getSetting(String key) {
		return preferences.getString(key, "");
	}

	public void putSetting(String key, String value) {
		// commit writes before returning, so a value read right after is already stored.
		preferences.edit().putString(key, value).commit();
	}
}
