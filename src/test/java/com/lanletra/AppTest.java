/*
 * Base class for the app's Robolectric tests. Each test builds MainActivity with start or launch.
 * It then runs the main looper with idle so posted work happens, and reads from the shadow web
 * view the last loaded URL, the last evaluated script and the installed clients. setUp clears the
 * static interstitial loader, which would otherwise carry over from an earlier test in the same
 * process. serve starts a loopback HTTP server whose replies come from a Page callback, for tests
 * that need real responses.
 */
package com.lanletra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.lanletra.activity.MainActivity;
import com.lanletra.customeView.CustomeWebView;
import com.lanletra.util.AppUtils;
import com.nbapstudio.fblite.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

// Starts MainActivity as the launcher or another app does, and reads what it loaded, evaluated and started
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Replaced on every start, so the helpers below always look at the most recent activity.
	 */
	protected MainActivity activity;

	@Before
	public void setUp() {
		AppUtils.interstitialLoader = null;
		// Granted, so that the start asks for nothing and started() sees only what a job starts
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
	}

	protected MainActivity start(Intent intent) {
		// setup() takes the activity through create, start, resume and visible; idle(0) then runs
		// whatever was posted with no delay.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle(0);
		return activity;
	}

	protected MainActivity launch() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected static void idle(long ms) {
		// Moves the paused main looper's clock forward and runs every task due within ms; idle(0)
		// runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Lets the drawer's slide run to its end: the frame that draws it, then its settling
	protected static void finishSlide(DrawerLayout drawer) {
		idle(1000);
		drawer.computeScroll();
		idle(0);
	}

	protected CustomeWebView webView() {
		return (CustomeWebView) activity.findViewById(R.id.webView);
	}

	protected ShadowWebView web() {
		return shadowOf(webView());
	}

	protected String loaded() {
		// Null until something is loaded; a javascript: URL passed to loadUrl also counts as the
		// last load.
		return web().getLastLoadedUrl();
	}

	// Scripts run through runJavascript after 100 ms
	protected String evaluated() {
		// 150 ms covers that delay with margin; only the newest script is returned, so a second
		// call sees only what ran after the first.
		idle(150);
		return web().getLastEvaluatedJavascript();
	}

	protected WebViewClient client() {
		return web().getWebViewClient();
	}

	protected WebChromeClient chrome() {
		return web().getWebChromeClient();
	}

	// What a loopback server answers for a request
	protected interface Page {
		String answer(HttpExchange exchange);
	}

	protected static HttpServer serve(final Page page) throws IOException {
		// Port 0 lets the system choose a free port; callers read it back through getAddress and
		// must stop the server themselves.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The length sent in the headers is the byte count of the UTF-8 body, so the
				// client reads exactly that much; each exchange is closed after its answer.
				byte[] body = page.answer(exchange).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	protected Intent started() {
		// Consumes the next started intent, so repeated calls give later starts and null once none
		// are left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
