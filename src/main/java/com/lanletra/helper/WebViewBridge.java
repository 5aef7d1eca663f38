/*
 * The WebView's chrome client hands file-input requests to showFileChooser, which starts the
 * picker intent built from the page's parameters. The host activity must pass its onActivityResult
 * calls to handleActivityResult, which returns the chosen files to the stored callback. At most
 * one callback is outstanding at a time.
 */
package com.lanletra.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// The page's file uploads: a picker for the page's file input, and the picked files handed back to the page
public class WebViewBridge {
	private static final int FILE_CHOOSER_REQUEST = 4096;
	private final Activity activity;
	private ValueCallback<Uri[]> filePathCallback;

	public WebViewBridge(Activity activity, WebView webView) {
		this.activity = activity;
	}

	public boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
		// A chooser still waiting is first answered with null, so the page's earlier input is not
		// left hanging.
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null);
		}
		filePathCallback = callback;
		try {
			activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
			return true;
		} catch (ActivityNotFoundException e) {
			// Returning false without keeping the callback tells the WebView no chooser was shown.
			filePathCallback = null;
			return false;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
			return;
		}
		Uri[] files = null;
		// A cancel or an empty result still reaches the page as null, meaning no file. Several
		// picks arrive as ClipData and a single pick as the data URI.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				files = new Uri[clip.getItemCount()];
				for (int i = 0; i < files.length; i++) {
					files[i] = clip.getItemAt(i).getUri();
				}
			} else if (data.getData() != null) {
				files = new Uri[] { data.getData() };
			}
		}
		filePathCallback.onReceiveValue(files);
		// Cleared so that a later result with the same code is ignored.
		filePathCallback = null;
	}
}
