/*
 * Typed getters and setters over the default shared preferences, each with its own key and
 * default. Instances are cheap, and callers create one where needed. Setters use apply, which
 * writes to disk in the background, while later reads in the same process already see the new
 * value.
 */
package com.lanletra.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The app's settings; SettingsActivity's screen (res/xml/settings.xml) writes the same keys
public class AppPreferences {
	private static final String DEFAULT_THEME = "theme_default.css";
	private final SharedPreferences prefs;

	public AppPreferences(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getCurrentUser() {
		return prefs.getString("current_user", "");
	}

	public void setCurrentUser(String id) {
		prefs.edit().putString("current_user", id).apply();
	}

	public int getTextSize() {
		// Kept as a string and parsed on every read, e.g. "120" gives 120; text that is not a
		// number throws NumberFormatException.
		return Integer.parseInt(prefs.getString("text_size", "100"));
	}

	// The asset file name of the theme stylesheet
	public String getTheme() {
		return prefs.getString("theme", DEFAULT_THEME);
	}

	public boolean isDefaultTheme() {
		// Compares file names, so this is also true when no theme was ever chosen.
		return DEFAULT_THEME.equals(getTheme());
	}

	public boolean isClassicMode() {
		return prefs.getBoolean("classic_mode", false);
	}

	public void setClassicMode(boolean classicMode) {
		prefs.edit().putBoolean("classic_mode", classicMode).apply();
	}

	public boolean isChangeModeHidden() {
		return prefs.getBoolean("hide_change_mode", false);
	}

	public boolean isLoadImage() {
		return prefs.getBoolean("load_image", true);
	}

	public boolean isNotificationsEnabled() {
		// On by default, so notification checks run until the user turns them off.
		return prefs.getBoolean("notifications", true);
	}

	public boolean isAdsRemoved() {
		return prefs.getBoolean("ads_removed", false);
	}

	public void setAdsRemoved(boolean removed) {
		prefs.edit().putBoolean("ads_removed", removed).apply();
	}

	public boolean isPermissionAsked() {
		return prefs.getBoolean("permission_asked", false);
	}

	public void setPermissionAsked() {
		prefs.edit().putBoolean("permission_asked", true).apply();
	}
}
