/*
 * Drives the drawer, the toolbar menu, the floating-button menu and the classic-mode bar, and
 * checks each action by what it loads, evaluates or starts. Items that open another screen are
 * read from the started intent, with chooser intents unwrapped first. Items that stay in the page
 * are read from the loaded URL plus the script evaluated after it. The call item starts a call
 * only after setPartnerId has run and the main looper has idled.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanletra.activity.DetailsOtherLinkActivity;
import com.lanletra.activity.SettingsActivity;
import com.lanletra.activity.VideoCallActivity;
import com.lanletra.util.AppConstants;
import com.nbapstudio.fblite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// The drawer, the toolbar menu, the FAB menu and classic mode
public class MenusTest extends AppTest {
	@Test
	public void drawerItemsLoadTheirPageOrStartWhatTheyNameThenTheDrawerCloses() {
		launch();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
		// Pairs an item with text its result must contain: a page URL, a script selector, a class
		// name, a market link or a mailto link.
		Object[][] items = { { R.id.nav_page, "https://m.facebook.com/pages/" },
				{ R.id.nav_groups, "https://m.facebook.com/groups/" },
				{ R.id.nav_trending, "https://m.facebook.com/search/trending-news/" },
				{ R.id.nav_onthisday, "https://m.facebook.com/onthisday/" },
				{ R.id.nav_event, "https://m.facebook.com/events/upcoming" },
				{ R.id.nav_saved, "https://m.facebook.com/saved/" },
				{ R.id.nav_changelanguage, "https://m.facebook.com/language.php?n=%2Fhome.php" },
				{ R.id.nav_share, "https://m.facebook.com/sharer.php?u=" }, { R.id.nav_recent, "#feed_jewel" },
				{ R.id.nav_policy, DetailsOtherLinkActivity.class.getName() },
				{ R.id.nav_settings, SettingsActivity.class.getName() },
				{ R.id.nav_fastbrowser, "market://details?id=com.example.fastbrowser" },
				{ R.id.nav_workout, "market://details?id=com.example.fitness.challenge" },
				{ R.id.nav_feedback, "mailto:support%40example.com" } };
		for (Object[] item : items) {
			// Opened without animation, so every item starts from a fully open drawer.
			drawer.openDrawer(GravityCompat.START, false);
			activity.onNavigationItemSelected(nav.getMenu().findItem((Integer) item[0]));
			Intent next = started();
			// When an item goes through a chooser, the intent that carries the component or data
			// is the chooser's EXTRA_INTENT.
			if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
				next = next.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			// With no started intent the item stayed in the page, so the loaded URL and the
			// evaluated script are joined and either can match.
			String result = next == null ? loaded() + evaluated()
					: next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
			assertTrue(item[1] + " in " + result, result.contains((String) item[1]));
			// The drawer closes with a slide, so the closed check waits for the slide to end.
			finishSlide(drawer);
			assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		}
	}

	@Test
	public void toolbarMenuOpensOnlineFriendsSearchAndACallOnceThereIsAPartner() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.onlineFriend);
		// Online friends loads from the mobile. host and switches to the message-mode user agent.
		assertEquals("https://mobile.facebook.com/buddylist.php", loaded());
		assertEquals(AppConstants.MESSAGES_USER_AGENT, webView().getSettings().getUserAgentString());
		shadowOf(activity).clickMenuItem(R.id.search);
		assertTrue(evaluated().contains("#search_jewel"));

		shadowOf(activity).clickMenuItem(R.id.call);
		// With no partner set, the call item only shows a toast and starts nothing.
		assertEquals(activity.getString(R.string.video_call_not_available_yet), ShadowToast.getTextOfLatestToast());
		assertEquals(null, started());
		activity.setPartnerId("42");
		// The call item is checked only after posted work has run, so the visible state reflects
		// setPartnerId.
		idle(0);
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertTrue(toolbar.getMenu().findItem(R.id.call).isVisible());
		shadowOf(activity).clickMenuItem(R.id.call);
		Intent call = started();
		assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("42", call.getStringExtra("partner_id_key"));
	}

	@Test
	public void fabMenuJumpsToTopSharesTheAppAndGoesHome() {
		launch();
		activity.findViewById(R.id.jumpFab).performClick();
		// Jump-to-top is a javascript: URL passed to loadUrl, so it shows up in loaded() and not
		// in evaluated().
		assertEquals("javascript:scroll(0,0)", loaded());
		activity.findViewById(R.id.shareFab).performClick();
		assertTrue(loaded().startsWith("https://m.facebook.com/sharer.php?u=https://play.google.com/"));
		activity.findViewById(R.id.homeFab).performClick();
		assertTrue(evaluated().contains("#feed_jewel"));
	}

	@Test
	public void changeModeBarSwitchesClassicModeOnAndOffAndItsCloseButtonHidesIt() throws Exception {
		launch();
		View bottomBar = activity.findViewById(R.id.bottomView);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		activity.findViewById(R.id.txtChangeMode).performClick();
		assertEquals(View.GONE, bottomBar.getVisibility());
		// Classic mode hides the bottom tabs and locks the drawer closed; switching back restores
		// both.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
		client().onPageFinished(webView(), "https://m.facebook.com/home.php");
		// The asset is read through the activity's own readStream, so the expected text is the
		// same one the activity injects.
		String css = activity.readStream(activity.getAssets().open("classic.css"));
		// The stylesheet is appended to a style element's innerHTML through a loaded script URL,
		// after the page finishes.
		assertTrue(loaded().contains("style.innerHTML += '" + css + "'"));

		activity.findViewById(R.id.txtChangeMode).performClick();
		assertEquals(View.VISIBLE, bottomBar.getVisibility());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

		View bar = activity.findViewById(R.id.layoutChangeMode);
		// The bar is made visible by hand so that the effect of its close button can be seen.
		bar.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.imgCloseLayout).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}
}
