/*
 * Exercises the activity's bottom tab bar: clicking each tab, the URL-to-tab rules in AppUtils,
 * the badge counts set through getNumberNoti, a horizontal fling, scrolling on the messages page
 * and the chain of back presses. Most tests call launch() from AppTest first. They then check the
 * tab buttons' selected state and search the text returned by evaluated() and loaded() for the
 * selector or URL that the activity should have sent to the web view.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanletra.util.AppConstants;
import com.lanletra.util.AppUtils;
import com.nbapstudio.fblite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Bottom tabs, badges, the tab rules, flings, scrolling and back
public class TabsTest extends AppTest {
	@Test
	public void eachTabOpensItsPageAndBecomesSelected() {
		launch();
		// Read after launch but before any click, so it holds the agent the app started with,
		// which every tab except Messenger must put back.
		String ownAgent = AppUtils.userAgent;
		// The first three tabs are matched by a selector and the last two by full URL. Messenger
		// comes just before News Feed, so the final click also proves MESSAGES_USER_AGENT is
		// replaced again.
		Object[][] tabs = { { R.id.btnRequest, "#requests_jewel" }, { R.id.btnNotifications, "#notifications_jewel" },
				{ R.id.btnMore, "#bookmarks_jewel" }, { R.id.btnMessenger, "https://m.facebook.com/messages/?refid=7" },
				{ R.id.btnNewFeed, "https://m.facebook.com/home.php?sk=h_chr" } };
		for (Object[] tab : tabs) {
			activity.findViewById((Integer) tab[0]).performClick();
			assertTrue((String) tab[1], (evaluated() + loaded()).contains((String) tab[1]));
			for (Object[] other : tabs) {
				// Exactly one button may be selected, the one just clicked; == works because both
				// loops walk the same array rows.
				assertEquals(other == tab, activity.findViewById((Integer) other[0]).isSelected());
			}
			String agent = webView().getSettings().getUserAgentString();
			assertEquals(tab[0].equals(R.id.btnMessenger) ? AppConstants.MESSAGES_USER_AGENT : ownAgent, agent);
		}
	}

	@Test
	public void tabRulesMatchEachTabPage() {
		assertEquals(AppUtils.TAB_FEED, AppUtils.getTabForUrl("https://m.facebook.com/home.php?sk=h_chr"));
		// The bare root counts as the feed just as home.php with its query does.
		assertEquals(AppUtils.TAB_FEED, AppUtils.getTabForUrl("https://m.facebook.com/"));
		assertEquals(AppUtils.TAB_REQUEST, AppUtils.getTabForUrl("https://m.facebook.com/friends/center/friends/"));
		assertEquals(AppUtils.TAB_MESSENGER, AppUtils.getTabForUrl("https://m.facebook.com/messages/?refid=7"));
		assertEquals(AppUtils.TAB_NOTIFICATIONS, AppUtils.getTabForUrl("https://m.facebook.com/notifications.php"));
		assertEquals(AppUtils.TAB_MORE, AppUtils.getTabForUrl("https://m.facebook.com/bookmarks/"));
		assertEquals(AppUtils.TAB_OTHER, AppUtils.getTabForUrl("https://m.facebook.com/groups/"));
		// The host matters as well as the path: home.php on another host is not the feed.
		assertEquals(AppUtils.TAB_OTHER, AppUtils.getTabForUrl("https://example.com/home.php"));
		// A null URL yields TAB_OTHER instead of throwing.
		assertEquals(AppUtils.TAB_OTHER, AppUtils.getTabForUrl(null));
		assertFalse(AppUtils.isHomeUrl("https://m.facebook.com/groups/"));
	}

	@Test
	public void badgesShowCountsAndHideZeroAndEmpty() {
		launch();
		// Arguments line up with the badges array below: feed "3", requests "0", messages
		// NO_VALUE, notifications "12".
		activity.getNumberNoti("3", "0", AppConstants.NO_VALUE, "12");
		idle(0);
		int[] badges = { R.id.txtNewFeed, R.id.txtRequest, R.id.txtMes, R.id.txtNotify };
		String[] shown = { "3", null, null, "12" };
		for (int i = 0; i < badges.length; i++) {
			TextView badge = (TextView) activity.findViewById(badges[i]);
			// Hidden badges must be INVISIBLE, not GONE, so they keep their space in the layout;
			// both "0" and NO_VALUE hide.
			assertEquals(shown[i] == null ? View.INVISIBLE : View.VISIBLE, badge.getVisibility());
			if (shown[i] != null) {
				assertEquals(shown[i], badge.getText().toString());
			}
		}
	}

	@Test
	public void flingLeftOnTheFeedMovesToRequests() {
		launch();
		chrome().onReceivedTitle(webView(), "Facebook");
		long t = SystemClock.uptimeMillis();
		// x falls from 600 to 150 in 150-px steps 10 ms apart, so the gesture covers 450 px
		// leftward in 30 ms, about 15 px per ms, with y fixed at 300.
		float[] xs = { 600, 450, 300, 150 };
		for (int i = 0; i < xs.length; i++) {
			// The first event is DOWN, the last is UP and the two in between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share down time t, and each event time is t + i*10.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
		}
		// From the feed, a leftward fling selects the next tab, requests.
		assertTrue(activity.findViewById(R.id.btnRequest).isSelected());
		assertTrue(evaluated().contains("#requests_jewel"));
	}

	@Test
	public void scrollingUpOnMessagesLoadsOlderThreads() {
		launch();
		webView().loadUrl("https://m.facebook.com/messages/");
		// The view goes down to 300 and then back up to 100; the 200-px upward move must trigger
		// the older-threads request.
		webView().scrollTo(0, 300);
		webView().scrollTo(0, 100);
		assertTrue(evaluated().contains("#see_older_threads"));
	}

	@Test
	public void backClosesDrawerThenGoesBackThenToFeedThenExits() {
		launch();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Opened without animation, so the drawer counts as open at once and the first back press
		// is spent only on closing it.
		drawer.openDrawer(GravityCompat.START, false);
		activity.onBackPressed();
		finishSlide(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		webView().loadUrl("https://m.facebook.com/groups/");
		// With history available, back must call goBack exactly once and not switch tabs.
		web().setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, web().getGoBackInvocations());

		// With no history left, back leaves the page as it leaves a tab's
		activity.findViewById(R.id.btnRequest).performClick();
		// Requests is the current tab and there is no history, so back must select the feed and
		// send "#feed_jewel".
		web().setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.findViewById(R.id.btnNewFeed).isSelected());
		assertTrue(evaluated().contains("#feed_jewel"));

		webView().loadUrl("https://m.facebook.com/home.php");
		// On the home page, the first back press only shows the press_to_exit toast and the
		// activity keeps running; the second press finishes it.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
