/*
 * Constants shared across the app: the name page scripts use for the JavaScript bridge, the start
 * page, the markers read from page links and counters, and the user agent that puts the site into
 * message mode.
 */
package com.lanletra.util;

public class AppConstants {
	// The page scripts call the activity as adv.<method>(...)
	public static final String JS_BRIDGE_NAME = "adv";
	public static final String HOME_URL = "https://m.facebook.com/home.php";
	// What the badge script reads from a counter without a number: an empty element's innerHTML
	public static final String NO_VALUE = "";
	// Outbound links go through .../l.php?u=<target>&h=...
	public static final String REDIRECT_PREFIX = "l.php?u=";
	// Under this user agent the site serves its messages inside the web page
	public static final String MESSAGES_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
}
