/*
 * Exercises the page callbacks of the running activity: the offline error screen and
 * tap-to-reload, the full-screen video container and its download button, file choosing for upload
 * inputs, the response cache and the locale switch. Each test calls the WebViewClient or
 * WebChromeClient method the web view would call and reads the result from the shadows. The cache
 * test runs a loopback server and polls, because cached files arrive asynchronously.
 */
package com.lanletra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

import com.nbapstudio.fblite.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// What pages do: errors, videos, uploads, the offline cache and the language choice
public class PageTest extends AppTest {
	@Test
	public void pageFinishedOfflineShowsTheErrorAndATapOnlineReloads() {
		launch();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// A null active network is what isOnline reports as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		client().onPageFinished(webView(), "https://m.facebook.com/home.php");
		View error = activity.findViewById(R.id.layoutError);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		// While offline, a tap on the error screen does not reload.
		assertEquals(0, web().getReloadInvocations());

		shadowOf(manager).setActiveNetworkInfo(network);
		error.performClick();
		// Once a network is back, one tap gives exactly one reload.
		assertEquals(1, web().getReloadInvocations());
		// The error screen hides only after a delay, so the check first lets two seconds pass.
		idle(2000);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void downloadButtonOfTheFullScreenVideoEnqueuesItAndBackEndsIt() {
		launch();
		final int[] hidden = { 0 };
		// The callback counts hides, so the test can tell that back ends the custom view exactly
		// once.
		chrome().onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0]++;
			}
		});
		View container = activity.findViewById(R.id.layoutcustomeContener);
		assertEquals(View.VISIBLE, container.getVisibility());
		// setVideoUrl provides the address that the download button enqueues.
		activity.setVideoUrl("https://video.example/full.mp4");
		activity.findViewById(R.id.btnDownloadVideo).performClick();
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor queued = downloads.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		assertEquals("https://video.example/full.mp4", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));

		activity.onBackPressed();
		assertEquals(1, hidden[0]);
		// A second custom view with a null callback is accepted and shown after the first has
		// ended.
		chrome().onShowCustomView(new View(activity), null);
		assertEquals(View.VISIBLE, container.getVisibility());
	}

	@Test
	public void aChosenFileReachesThePageAndACancelGivesItNone() {
		launch();
		// Two slots, one for each round, filled in call order through calls[0].
		final Uri[][] received = new Uri[2][];
		final int[] calls = { 0 };
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				received[calls[0]++] = value;
			}
		};
		Uri file = Uri.parse("content://media/external/images/7");
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED };
		// The same callback serves both rounds: an OK result delivers the picked file as a
		// one-element array, and a cancel delivers null even though data was attached.
		for (int result : results) {
			// Returning true tells the web view that the app shows its own picker and will answer
			// the callback.
			assertTrue(chrome().onShowFileChooser(webView(), callback, new ImageChooser()));
			ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
			shadowOf(activity).receiveResult(picker.intent, result, new Intent().setData(file));
		}
		assertArrayEquals(new Uri[] { file }, received[0]);
		assertEquals(2, calls[0]);
		assertNull(received[1]);
	}

	@Test
	public void cacheServesDownloadedFilesAndTheFirstStylesheetWithTheTheme() throws Exception {
		HttpServer server = serve(new Page() {
			public String answer(HttpExchange exchange) {
				return "served " + exchange.getRequestURI();
			}
		});
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			launch();
			String image = base + "/a.png?efg=eyJpIjoidCJ9";
			// Before any page has finished, nothing is cached, so the first request is left to the
			// web view.
			assertNull(client().shouldInterceptRequest(webView(), image));
			// The test expects the cache to fill once a page has finished.
			client().onPageFinished(webView(), "https://m.facebook.com/home.php");
			WebResourceResponse cached = null;
			// Tries up to 50 times, 100 ms apart, five seconds in all, because the file is fetched
			// asynchronously.
			for (int i = 0; i < 50 && cached == null; i++) {
				Thread.sleep(100);
				cached = client().shouldInterceptRequest(webView(), image);
			}
			// The server sends no content type, yet the cached response is typed image/png.
			assertEquals("image/png", cached.getMimeType());
			assertEquals("served /a.png?efg=eyJpIjoidCJ9", read(cached.getData()));

			client().onPageStarted(webView(), "https://m.facebook.com/groups/", null);
			String css = read(client().shouldInterceptRequest(webView(), base + "/s.css").getData());
			// After a page start, the first stylesheet comes back with its own body, then a
			// newline and a space, then the default theme CSS.
			assertTrue(css.startsWith("served /s.css\n "));
			assertTrue(css.contains(read(activity.getAssets().open("theme_default.css"))));
			// A second stylesheet after the same page start is not intercepted and returns null.
			assertNull(client().shouldInterceptRequest(webView(), base + "/t.css"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void changeLanguageLoadsTheLocaleSwitch() {
		launch();
		// The switch URL carries the locale and the home page, URL-encoded, as the page to return
		// to.
		activity.changeLanguage("vi_VN");
		idle(0);
		assertEquals("https://m.facebook.com/intl/save_locale/?loc=vi_VN&href=https%3A%2F%2Fm.facebook.com%2Fhome.php",
				loaded());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read reports no bytes, then decodes everything read as UTF-8.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	// What the page's <input type="file" accept="image/*"> asks for
	private static class ImageChooser extends WebChromeClient.FileChooserParams {
		public int getMode() {
			return MODE_OPEN;
		}

		public String[] getAcceptTypes() {
			return new String[] { "image/*" };
		}

		public boolean isCaptureEnabled() {
			return false;
		}

		public CharSequence getTitle() {
			return null;
		}

		public String getFilenameHint() {
			return null;
		}

		/**
		 * An open-document request for images, as an upload input that accepts images would ask
		 * for.
		 */
		public Intent createIntent() {
			return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		}
	}
}
