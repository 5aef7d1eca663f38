/*
 * Requests runtime permissions for an activity, asking only for those still missing. On resume it
 * makes a one-time request that depends on the Android version. The asked flag lives in
 * AppPreferences, so the one-time request happens once per install, whatever the user answers.
 */
package com.lanletra.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lanletra.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	/**
	 * The request code the activity sees in onRequestPermissionsResult for requests made here.
	 */
	private static final int PERMISSION_REQUEST = 4100;
	private final Activity activity;
	private final AppPreferences appSettings;

	public PermissionHelper(Activity activity, AppPreferences appSettings) {
		this.activity = activity;
		this.appSettings = appSettings;
	}

	// Asks for those not granted yet; the activity's onRequestPermissionsResult gets the answer
	public void requestPermissions(String[] permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When everything is already granted, no dialog is shown and no result callback arrives.
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
		}
	}

	// Asks once for what downloads (storage, up to Android 9) and notifications (from Android 13) need
	public void onResume() {
		if (appSettings.isPermissionAsked()) {
			return;
		}
		// Set before asking, so the request is not repeated even if the dialog is dismissed or the
		// app closes before an answer.
		appSettings.setPermissionAsked();
		// Android 10 to 12 fall into neither branch and are asked for nothing.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" });
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Permissions come back through onRequestPermissionsResult; this helper starts no activity of its own
	}
}
