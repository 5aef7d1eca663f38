/*
 * Stores each user's profile as a JSON string in the "profiles" preferences, keyed by user id, and
 * restores a user by writing that profile's cookie string back into the WebView cookie store. The
 * current user id is kept in AppPreferences and the current profile in AppUtils.currentUser;
 * changeUser updates both, then tells the listener. Every switch first clears all cookies, so the
 * WebView holds only the chosen user's session, or none when adding an account.
 */
package com.lanletra.helper.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.lanletra.model.UserProfile;
import com.lanletra.storage.AppPreferences;
import com.lanletra.util.AppUtils;
import com.nbapstudio.fblite.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The site signs people in inside the WebView with cookies; a saved profile per user lets the app switch between them
public class AccountManager {
	/**
	 * Cookies are read and written for this one origin only.
	 */
	private static final String SITE = "https://m.facebook.com";

	public interface AccountListener {
		void onProfileChanged(UserProfile profile);
	}

	private final Activity activity;
	private final AccountListener listener;
	private final AppPreferences appSettings;
	private final SharedPreferences profiles;

	public AccountManager(Activity activity, AccountListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.appSettings = new AppPreferences(activity);
		this.profiles = activity.getSharedPreferences("profiles", Context.MODE_PRIVATE);
	}

	// The site's cookie of the signed-in user, null when nobody is signed in
	public static String getCookie() {
		String cookie = CookieManager.getInstance().getCookie(SITE);
		// A cookie string without c_user= counts as signed out.
		return cookie != null && cookie.contains("c_user=") ? cookie : null;
	}

	public void saveProfile(UserProfile profile) {
		if (profile == null) {
			return;
		}
		try {
			// JSONObject.put with a null value leaves the key out, and loadProfile's optString
			// fallbacks turn missing keys back into null.
			JSONObject json = new JSONObject();
			json.put("id", profile.getId());
			json.put("name", profile.getName());
			json.put("cookie", profile.getCookie());
			json.put("userName", profile.getUserName());
			json.put("coverUrl", profile.getCoverUrl());
			json.put("classicCookie", profile.getClassicCookie());
			// Keyed by id, so saving the same user again replaces the earlier entry.
			profiles.edit().putString(profile.getId(), json.toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public UserProfile loadProfile(String id) {
		String data = profiles.getString(id, null);
		if (data == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			// id is read with getString, so an entry without it throws and the method returns
			// null; the other fields may be absent.
			return new UserProfile(json.getString("id"), json.optString("name", null), json.optString("cookie", null),
					json.optString("userName", null), json.optString("coverUrl", null),
					json.optString("classicCookie", null));
		} catch (JSONException e) {
			return null;
		}
	}

	public UserProfile loadSavedProfile() {
		// Returns null when the current id has no saved profile.
		return loadProfile(appSettings.getCurrentUser());
	}

	// Puts the profile's cookie back, so that the WebView is signed in as that user
	public void refreshProfile(UserProfile profile) {
		if (profile == null) {
			return;
		}
		// AppUtils.classicMode picks which of the two stored cookie strings is restored.
		String cookie = AppUtils.classicMode ? profile.getClassicCookie() : profile.getCookie();
		if (cookie == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// Each semicolon-separated part is trimmed and set on its own; e.g. "c_user=1; xs=2"
		// becomes two setCookie calls.
		for (String part : cookie.split(";")) {
			cookieManager.setCookie(SITE, part.trim());
		}
		// Writes the cookies to persistent storage now instead of at some later point.
		cookieManager.flush();
	}

	public void showAccountPicker() {
		final List<UserProfile> saved = new ArrayList<UserProfile>();
		// Entries that fail to parse are left out of the list.
		for (String id : profiles.getAll().keySet()) {
			UserProfile profile = loadProfile(id);
			if (profile != null) {
				saved.add(profile);
			}
		}
		String[] names = new String[saved.size() + 1];
		for (int i = 0; i < saved.size(); i++) {
			names[i] = saved.get(i).getName();
		}
		// The last row is always the add-account entry, so which == saved.size() means adding an
		// account.
		names[saved.size()] = activity.getString(R.string.add_account);
		new AlertDialog.Builder(activity).setTitle(R.string.fab_switch_account)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Every choice starts from an empty cookie store; a saved user's cookies
						// are then written back, while the add row leaves the WebView signed out.
						CookieManager.getInstance().removeAllCookies(null);
						if (which < saved.size()) {
							UserProfile profile = saved.get(which);
							refreshProfile(profile);
							changeUser(profile);
						} else {
							changeUser(null);
						}
					}
				}).show();
	}

	public void removeAccount(String id) {
		profiles.edit().remove(id).apply();
		// Removing any account signs the WebView out and clears the current user, even when the
		// removed account was not the current one.
		CookieManager.getInstance().removeAllCookies(null);
		changeUser(null);
	}

	private void changeUser(UserProfile profile) {
		// No profile is stored as an empty id.
		appSettings.setCurrentUser(profile == null ? "" : profile.getId());
		AppUtils.currentUser = profile;
		listener.onProfileChanged(profile);
	}
}
