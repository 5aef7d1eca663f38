/*
 * Loads the address returned by pageUrl into a WebView with JavaScript and DOM storage on, and
 * keeps the screen title in step with the page title. onCreate builds the view before loading. A
 * subclass can change the address by overriding pageUrl, and can reconfigure the protected webView
 * after calling super.onCreate.
 */
package com.lanletra.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nbapstudio.fblite.R;

// A link that leaves the site, in its own WebView; back goes back in its history, then closes
public class DetailsOtherLinkActivity extends AppCompatActivity {
	protected WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient makes link clicks load inside this WebView rather than open
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		webView.loadUrl(pageUrl());
	}

	protected String pageUrl() {
		return getIntent().getStringExtra("other_link");
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
