/*
 * Checks a plain launcher start: the feed loads with the h_nor query, the drawer, toolbar, bottom
 * tabs and FAB are visible, the feed tab button is selected, and mixed content is never allowed.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebSettings;

import com.nbapstudio.fblite.R;

import org.junit.Test;

public class LaunchTest extends AppTest {
	@Test
	public void launcherStartLoadsTheFeedWithDrawerToolbarTabsAndFab() {
		launch();
		assertEquals("https://m.facebook.com/home.php?sk=h_nor", loaded());
		for (int id : new int[] { R.id.drawer_layout, R.id.toolbar, R.id.bottomView, R.id.fab }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(activity.findViewById(R.id.btnNewFeed).isSelected());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView().getSettings().getMixedContentMode());
	}
}
