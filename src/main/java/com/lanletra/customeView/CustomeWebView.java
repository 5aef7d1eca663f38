/*
 * A WebView that reports vertical scroll offsets to one registered callback and forwards
 * file-chooser requests and activity results to a WebViewBridge. Until addBridge is called,
 * showFileChooser returns false and activity results are dropped.
 */
package com.lanletra.customeView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanletra.helper.WebViewBridge;

public class CustomeWebView extends WebView {

	public interface ScrollChangedCallback {
		void onScrollChanged(int scrollY, int oldScrollY);
	}

	private ScrollChangedCallback scrollChangedCallback;
	private WebViewBridge bridge;

	public CustomeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (scrollChangedCallback != null) {
			// Only the vertical offsets are passed on; horizontal scrolling is not reported.
			scrollChangedCallback.onScrollChanged(top, oldTop);
		}
	}

	public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
		this.scrollChangedCallback = callback;
	}

	public void addBridge(Activity activity, WebViewBridge bridge) {
		this.bridge = bridge;
	}

	public boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
		return bridge != null && bridge.showFileChooser(callback, params);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (bridge != null) {
			bridge.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
