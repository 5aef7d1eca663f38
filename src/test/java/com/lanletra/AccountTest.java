/*
 * Checks three things: the drawer header names the profile whose cookies are set; choosing another
 * saved profile in the switch dialog installs that profile's cookie and reloads the feed; logout
 * deletes the active profile and the cookie and blanks the name.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.lanletra.helper.account.AccountManager;
import com.lanletra.model.UserProfile;
import com.nbapstudio.fblite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class AccountTest extends AppTest {
	@Test
	public void signedInUserShowsThenSwitchingAndLogoutChangeIt() {
		// The first launch only provides the activity that AccountManager needs. The second
		// launch, after profiles and cookies exist, is the one whose header is checked.
		launch();
		AccountManager accounts = new AccountManager(activity, activity);
		accounts.saveProfile(new UserProfile("7", "Ann", "c_user=7; xs=a", "ann", null, null));
		accounts.saveProfile(new UserProfile("8", "Bob", "c_user=8; xs=b", "bob", null, null));
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://m.facebook.com", "c_user=7");
		cookies.setCookie("https://m.facebook.com", "xs=a");
		launch();
		TextView name = (TextView) activity.findViewById(R.id.txtName);
		assertEquals("Ann", name.getText().toString());

		activity.findViewById(R.id.switchAccount).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Finds the item by its label, so the order in which profiles are listed does not matter.
		shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("Bob"));
		assertTrue(cookies.getCookie("https://m.facebook.com").contains("c_user=8"));
		assertEquals("Bob", name.getText().toString());
		assertEquals("https://m.facebook.com/home.php?sk=h_chr", loaded());

		NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
		activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
		// Logout removes the profile active at that moment, which is Bob's after the switch.
		assertNull(accounts.loadProfile("8"));
		assertNull(AccountManager.getCookie());
		assertEquals("", name.getText().toString());
	}
}
