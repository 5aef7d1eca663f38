/*
 * Tests NotiService's check and the work started at launch. The first test runs a local HttpServer
 * that returns jewel markup whose counts depend on the request's Cookie header. It passes the
 * server's URL as the intent data to onHandleIntent, then inspects the posted notification and its
 * PendingIntent. The second test launches the activity, expects one scheduled alarm, then follows
 * the geolocation prompt through a runtime permission request.
 */
package com.lanletra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;

import com.lanletra.AppTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;


public class NotificationTest extends AppTest {
	/**
	 * %s is the element id and %d the count placed in the innermost div.
	 */
	private static final String JEWEL = "<div id=\"%s\"><div class=\"_19no\"><div class=\"_59tf\"><div class=\"_59tg\">%d</div></div></div></div>";

	@Test
	public void newCountsPostANotificationThatOpensTheirPageOnce() throws Exception {
		HttpServer server = serve(new Page() {
			public String answer(HttpExchange exchange) {
				// Messages report 2 only when the request carries c_user=7, so the single
				// notification expected below proves the service sent that cookie.
				boolean signedIn = exchange.getRequestHeaders().getFirst("Cookie").contains("c_user=7");
				return String.format(JEWEL, "messages_jewel", signedIn ? 2 : 0)
						+ String.format(JEWEL, "notifications_jewel", 0);
			}
		});
		CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=7");
		NotiService service = Robolectric.buildService(NotiService.class).create().get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent's data carries the URL to check, here the local server on its chosen port.
		Intent check = new Intent().setData(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
		try {
			service.onHandleIntent(check);
			// Messages 2 and notifications 0 give exactly one notification, so a zero counter
			// posts nothing.
			assertEquals(1, shadowOf(manager).getAllNotifications().size());
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals("INTENT_NOTIFIRE", open.getAction());
			assertEquals("https://m.facebook.com/messages/", open.getDataString());

			// The second run gets the same count, 2, and must post nothing: an unchanged count
			// notifies only once.
			manager.cancelAll();
			service.onHandleIntent(check);
			assertEquals(0, shadowOf(manager).getAllNotifications().size());
		} finally {
			// In finally, so the port is released even when an assertion fails; 0 means no wait
			// for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void startSchedulesTheCheckAndLocationPromptWaitsForThePermission() {
		launch();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// An array, because the anonymous callback can only write through a final reference.
		final boolean[] allowed = { false };
		chrome().onGeolocationPermissionsShowPrompt("https://m.facebook.com", new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				allowed[0] = allow;
			}
		});
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
		// The prompt must not answer before the permission is granted.
		assertFalse(allowed[0]);
		shadowOf(activity.getApplication()).grantPermissions(asked);
		// Request code 0 and a granted result let the pending prompt go ahead, and only then does
		// the callback receive allow = true.
		activity.onRequestPermissionsResult(0, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(allowed[0]);
	}
}
