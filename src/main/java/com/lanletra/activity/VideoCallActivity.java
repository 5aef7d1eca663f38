/*
 * Reuses the parent's WebView setup and back handling, points it at the call page for the
 * "partner_id_key" user, and replaces the chrome client so the page's camera and microphone
 * requests are answered through Android runtime permissions. A request that arrives before both
 * permissions are granted is parked in pendingRequest until onRequestPermissionsResult answers it.
 */
package com.lanletra.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

// The site's video call page for the partner; the page gets the camera and microphone once they are granted
public class VideoCallActivity extends DetailsOtherLinkActivity {
	private static final String[] CALL_PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
	/**
	 * Holds at most one page request at a time; it is answered and cleared in
	 * onRequestPermissionsResult.
	 */
	private PermissionRequest pendingRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The replacing chrome client below has no onReceivedTitle, so page titles no longer
		// overwrite this title.
		setTitle(getIntent().getCharSequenceExtra("title_key"));
		// Lets the call's audio and video start without a tap on the page.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				if (granted()) {
					request.grant(request.getResources());
				} else {
					pendingRequest = request;
					ActivityCompat.requestPermissions(VideoCallActivity.this, CALL_PERMISSIONS, 1);
				}
			}
		});
	}

	@Override
	protected String pageUrl() {
		return "https://m.facebook.com/videocall/incall/?peer_id=" + getIntent().getStringExtra("partner_id_key");
	}

	private boolean granted() {
		for (String permission : CALL_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks both permissions again instead of reading grantResults, so granting only the
		// camera still denies the page.
		if (pendingRequest != null) {
			if (granted()) {
				pendingRequest.grant(pendingRequest.getResources());
			} else {
				pendingRequest.deny();
			}
			pendingRequest = null;
		}
	}
}
