/*
 * Static state and helpers used across the app for its one web view. The interstitial loader, the
 * signed-in profile, the classic-mode flag and the captured user agent are public static fields
 * that any caller reads and writes. runDelayed posts work to the main looper. setPageMode swaps
 * the user agent between the captured one and the message-mode one. getTabForUrl maps a URL to a
 * bottom tab by testing its path in a fixed order, and every site check goes through path(), which
 * returns null for other hosts.
 */
package com.lanletra.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.lanletra.ads.InterstitialAdLoader;
import com.lanletra.model.UserProfile;

public class AppUtils {
	// Tabs in the order of the bottom buttons: feed, requests, messenger, notifications, more
	public static final int TAB_FEED = 0;
	public static final int TAB_REQUEST = 1;
	public static final int TAB_MESSENGER = 2;
	public static final int TAB_NOTIFICATIONS = 3;
	public static final int TAB_MORE = 4;
	public static final int TAB_OTHER = 5;

	public static InterstitialAdLoader interstitialLoader;
	public static UserProfile currentUser;
	public static boolean classicMode;
	/**
	 * Stays null until some caller assigns it, so setPageMode(view, true) passes null until then.
	 */
	public static String userAgent;

	public interface Callback {
		void onComplete();
	}

	/**
	 * The callback always runs on the main thread, whichever thread calls this; no handle is
	 * returned, so a posted callback can't be cancelled through it.
	 */
	public static void runDelayed(int ms, final Callback callback) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				callback.onComplete();
			}
		}, ms);
	}

	// true: the WebView's own user agent (null, before it is known, restores the default); false: message mode
	public static void setPageMode(WebView webView, boolean normal) {
		webView.getSettings().setUserAgentString(normal ? userAgent : AppConstants.MESSAGES_USER_AGENT);
	}

	/**
	 * No active network counts as offline, and so does a network that exists but is not yet
	 * connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Divides pixels by the physical dots per inch on each axis and takes the diagonal: 1080×1920
	 * px at 480 dpi gives 2.25 and 4.0 inches, so sqrt(5.0625 + 16) ≈ 4.59.
	 */
	public static double getScreenInches(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double width = metrics.widthPixels / metrics.xdpi;
		double height = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	/**
	 * The first match wins, in the order feed, friends, messages, notifications, bookmarks:
	 * m.facebook.com/messages/read/?tid=5 has the path /messages/read/ and gives TAB_MESSENGER,
	 * and a URL on any other host gives TAB_OTHER.
	 */
	public static int getTabForUrl(String url) {
		if (isFeedUrl(url)) {
			return TAB_FEED;
		} else if (isFriendsUrl(url)) {
			return TAB_REQUEST;
		} else if (isMessagesUrl(url)) {
			return TAB_MESSENGER;
		} else if (pathStartsWith(url, "/notifications")) {
			return TAB_NOTIFICATIONS;
		} else if (pathStartsWith(url, "/bookmarks")) {
			return TAB_MORE;
		}
		return TAB_OTHER;
	}

	/**
	 * True for all five tab pages, so notifications and bookmarks pages count as home as well as
	 * the feed.
	 */
	public static boolean isHomeUrl(String url) {
		return getTabForUrl(url) != TAB_OTHER;
	}

	public static boolean isFeedUrl(String url) {
		String path = path(url);
		// A site URL with no path, "/", or a path under /home.php all count as the feed, whatever
		// the query (?sk=h_nor, ?sk=h_chr).
		return path != null && (path.isEmpty() || path.equals("/") || path.startsWith("/home.php"));
	}

	public static boolean isMessagesUrl(String url) {
		return pathStartsWith(url, "/messages");
	}

	public static boolean isFriendsUrl(String url) {
		return pathStartsWith(url, "/friends");
	}

	private static boolean pathStartsWith(String url, String prefix) {
		String path = path(url);
		return path != null && path.startsWith(prefix);
	}

	// The path of a page of the site, null for anything else
	private static String path(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		// Matches on the end of the host name, so subdomains such as m., mobile. and lm. all pass.
		if (uri.getHost() == null || !uri.getHost().endsWith("facebook.com")) {
			return null;
		}
		// A site URL without a path yields an empty path, which isFeedUrl accepts as the feed.
		return uri.getPath() == null ? "" : uri.getPath();
	}
}
