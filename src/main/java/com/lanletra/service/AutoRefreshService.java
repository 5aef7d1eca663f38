/*
 * Not an Android service itself: start schedules or cancels a repeating alarm that starts
 * NotiService about every fifteen minutes, depending on the notifications preference. Calling
 * start again after the setting changes updates the schedule.
 */
package com.lanletra.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanletra.storage.AppPreferences;

// Keeps the notification check (NotiService) going while the app is closed
public class AutoRefreshService {
	public static void start(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Built identically in both branches, so cancel matches the alarm that setInexactRepeating
		// registered, and a repeated start replaces that alarm instead of adding a second one.
		PendingIntent check = PendingIntent.getService(context, 0, new Intent(context, NotiService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (new AppPreferences(context).isNotificationsEnabled()) {
			// ELAPSED_REALTIME does not wake the device, so checks due during sleep wait until it
			// wakes.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
					AlarmManager.INTERVAL_FIFTEEN_MINUTES, check);
		} else {
			alarmManager.cancel(check);
		}
	}
}
