/*
 * Builds each screen that MainActivity starts from the intent MainActivity actually started, then
 * checks that the screen uses that intent's extras. It covers the photo viewer's position, title
 * and save, the video player's source and title, the pages loaded by the other-link browser and
 * the call screen, and the settings screen's effect on the main web view once it returns.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.lanletra.activity.DetailsOtherLinkActivity;
import com.lanletra.activity.PhotoViewerActivity;
import com.lanletra.activity.SettingsActivity;
import com.lanletra.activity.VideoActivity;
import com.lanletra.activity.VideoCallActivity;
import com.nbapstudio.fblite.R;

import org.junit.Test;
import org.robolectric.Robolectric;

// The screens MainActivity starts, each with the intent MainActivity builds
public class ScreensTest extends AppTest {
	/**
	 * setup() runs the whole lifecycle, so the screen has inflated its views before any check.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The other-link browser and the call screen both keep their web view under R.id.webView.
	 */
	private static String loadedIn(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void photoViewerOpensAtThePhotoWithTheTitleAndSavesIt() {
		launch();
		activity.addPhoto("https://scontent.example/1.jpg");
		activity.addPhoto("https://scontent.example/2.jpg");
		// The second of two collected photos, so the pager is expected to open at index 1 with the
		// given title.
		activity.openPhoto("https://scontent.example/2.jpg", "Album");
		Activity viewer = open(PhotoViewerActivity.class, started());
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Album", viewer.getTitle().toString());
		shadowOf(viewer).clickMenuItem(R.id.action_save);
		Cursor queued = ((DownloadManager) viewer.getSystemService(Activity.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		assertEquals("https://scontent.example/2.jpg", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
	}

	@Test
	public void playerPlaysTheClickedVideo() {
		launch();
		// The title keeps only the first eight characters of the second argument: 1234567890
		// becomes 12345678.
		activity.processVideo("https://video.example/v.mp4", "1234567890");
		Activity player = open(VideoActivity.class, started());
		assertEquals("https://video.example/v.mp4",
				shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
		assertEquals("12345678", player.getTitle().toString());
	}

	@Test
	public void otherLinkBrowserAndCallScreenLoadTheirPages() {
		launch();
		Intent other = new Intent(activity, DetailsOtherLinkActivity.class).putExtra("other_link", "https://example.com/");
		assertEquals("https://example.com/", loadedIn(open(DetailsOtherLinkActivity.class, other)));
		activity.setPartnerId("42");
		// The partner id must be set and posted work run before the call item starts the call
		// screen.
		idle(0);
		shadowOf(activity).clickMenuItem(R.id.call);
		assertEquals("https://m.facebook.com/videocall/incall/?peer_id=42",
				loadedIn(open(VideoCallActivity.class, started())));
	}

	@Test
	public void changedTextSizeAndImageSettingApplyWhenSettingsReturn() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// The settings screen is started for a result, and its intent is reused both to build that
		// screen and to answer the request.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The preferences are changed through the fragment's preference objects, whose setValue
		// and setChecked store the new values for the activity to read.
		PreferenceFragment screen = (PreferenceFragment) open(SettingsActivity.class, intent).getFragmentManager()
				.findFragmentById(android.R.id.content);
		((ListPreference) screen.findPreference("text_size")).setValue("150");
		((CheckBoxPreference) screen.findPreference("load_image")).setChecked(false);
		// Even a cancelled result makes the activity reapply the settings: text zoom 150 and image
		// loading off.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(150, webView().getSettings().getTextZoom());
		assertFalse(webView().getSettings().getLoadsImagesAutomatically());
	}
}
