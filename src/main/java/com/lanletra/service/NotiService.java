/*
 * Each start fetches one page of the site with the signed-in user's cookie, parses it with Jsoup
 * and reads the message and notification counters. Each counter is compared with the last count
 * stored in the "noti_service" preferences. A changed, non-zero count posts or replaces one
 * notification that opens MainActivity at the matching page. Any fetch or parse error is printed
 * and ends the run, and IntentService handles one start at a time on its worker thread.
 */
package com.lanletra.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanletra.activity.MainActivity;
import com.lanletra.helper.account.AccountManager;
import com.lanletra.storage.AppPreferences;
import com.lanletra.util.AppConstants;
import com.nbapstudio.fblite.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

// Off the main thread: reads the site's message and notification counts and posts a notification for a new count
public class NotiService extends IntentService {
	private static final String CHANNEL = "site_notifications";
	/**
	 * Appended to each jewel id to form the selector of the element whose text holds the count.
	 */
	private static final String COUNTER = " > ._19no > ._59tf > ._59tg";

	public NotiService() {
		super("NotiService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String cookie = AccountManager.getCookie();
		// With no signed-in cookie, or with notifications off, no request is made at all.
		if (cookie == null || !new AppPreferences(this).isNotificationsEnabled()) {
			return;
		}
		// The page to read: the site's home page unless the intent names another
		String page = intent != null && intent.getData() != null ? intent.getDataString() : AppConstants.HOME_URL;
		try {
			Document doc = Jsoup.connect(page).userAgent(AppConstants.MESSAGES_USER_AGENT).header("Cookie", cookie)
					.get();
			SharedPreferences posted = getSharedPreferences("noti_service", Context.MODE_PRIVATE);
			notifyCount(posted, count(doc, "#messages_jewel"), "messages", "https://m.facebook.com/messages/",
					R.string.new_messages, 1);
			notifyCount(posted, count(doc, "#notifications_jewel"), "notifications",
					"https://m.facebook.com/notifications.php", R.string.new_notifications, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int count(Document doc, String jewel) {
		// Only the first match is read, and a missing element counts as 0.
		Element counter = doc.select(jewel + COUNTER).first();
		// A count such as "9+" counts as its digits
		String digits = counter == null ? "" : counter.text().replaceAll("[^0-9]", "");
		// A digit string too long for an int throws here, and the catch in onHandleIntent ends the
		// run.
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// Posts only a count that is new since the last one posted
	private void notifyCount(SharedPreferences posted, int count, String key, String url, int text, int id) {
		// An unchanged count posts nothing; e.g. 3 then 3 posts once, and 3 then 0 stores 0
		// without posting, so a later 3 posts again.
		if (count == posted.getInt(key, 0)) {
			return;
		}
		posted.edit().putInt(key, count).apply();
		if (count == 0) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing but its name, so this runs
			// before every post.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.notification_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = new Intent(this, MainActivity.class).setAction("INTENT_NOTIFIRE").setData(Uri.parse(url));
		// The notification id doubles as the request code, which keeps the messages and
		// notifications intents distinct so each update replaces only its own data.
		PendingIntent pending = PendingIntent.getActivity(this, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The same id replaces the earlier notification of its kind, so at most one of each kind
		// is shown.
		manager.notify(id, new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(text, count))
				.setContentIntent(pending).setAutoCancel(true).build());
	}
}
