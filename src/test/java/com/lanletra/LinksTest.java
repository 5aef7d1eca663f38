/*
 * Starts MainActivity with send and view intents and passes tapped URLs to its WebViewClient, then
 * reads back what was loaded, evaluated or started. The composer script for shared text runs only
 * after a page finishes, so those cases call onPageFinished before reading evaluated. A false
 * return from shouldOverrideUrlLoading leaves the URL to the web view; true means the app handled
 * it.
 */
package com.lanletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lanletra.activity.DetailsOtherLinkActivity;
import com.lanletra.activity.MainActivity;
import com.lanletra.activity.PhotoViewerActivity;
import com.lanletra.util.AppConstants;

import org.junit.Test;

// Sharing into the app, links from outside and links tapped in the page
public class LinksTest extends AppTest {
	/**
	 * Every share carries the subject S, which comes back as the t parameter of the share page
	 * when a link is shared.
	 */
	private MainActivity share(String type, String text) {
		return start(new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text)
				.putExtra(Intent.EXTRA_SUBJECT, "S"));
	}

	@Test
	public void sharedTextGoesIntoTheComposerAndLinksOpenTheSharePageOrTheSite() {
		share("text/plain", "it's \"nice\"");
		assertEquals(AppConstants.HOME_URL, loaded());
		client().onPageFinished(webView(), AppConstants.HOME_URL);
		// The shared text appears in a JavaScript string with its double quotes escaped and a
		// space added after it.
		assertTrue(evaluated().contains("target.value = \"it's \\\"nice\\\" \";"));

		share("text/plain", "https://example.com/a");
		// A link off the site opens the share page with the link URL-encoded; a link on the site
		// is loaded as it is.
		assertEquals("https://m.facebook.com/sharer.php?u=https%3A%2F%2Fexample.com%2Fa&t=S", loaded());
		share("text/plain", "https://m.facebook.com/groups/1");
		assertEquals("https://m.facebook.com/groups/1", loaded());
	}

	@Test
	public void sharedImageOpensTheComposerAndClicksItsPhotoButton() {
		start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM,
				Uri.parse("content://media/external/images/1")));
		// An image share opens the feed with the h_chr query instead of the home URL used for
		// text.
		assertEquals("https://m.facebook.com/home.php?sk=h_chr", loaded());
		client().onPageFinished(webView(), loaded());
		assertTrue(evaluated().contains("button[name=\"view_photo\"]"));
	}

	@Test
	public void linksFromOutsideLoadTheSiteOrOpenTheOtherLinkBrowser() {
		String thread = "https://m.facebook.com/messages/read/?tid=5";
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(thread)));
		assertEquals(thread, loaded());
		// Opening a message thread switches the web view to the message-mode user agent.
		assertEquals(AppConstants.MESSAGES_USER_AGENT, webView().getSettings().getUserAgentString());

		// An intent with the action INTENT_NOTIFIRE loads its data URL just as a view intent does.
		start(new Intent("INTENT_NOTIFIRE", Uri.parse("https://m.facebook.com/notifications.php")));
		assertEquals("https://m.facebook.com/notifications.php", loaded());

		// A link to another host is not loaded here but handed to the other-link browser in the
		// other_link extra.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/x")));
		Intent other = started();
		assertEquals(DetailsOtherLinkActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("https://example.org/x", other.getStringExtra("other_link"));
	}

	@Test
	public void tappedLinksGoToOtherAppsThreadsTheOtherLinkBrowserOrThePhotoViewer() {
		launch();
		String video = "https://www.youtube.com/watch?v=1";
		// A link that another app handles is passed on as a view intent carrying the same data
		// URI.
		assertTrue(client().shouldOverrideUrlLoading(webView(), video));
		assertEquals(Uri.parse(video), started().getData());
		assertTrue(client().shouldOverrideUrlLoading(webView(), "mailto:a@example.com"));
		assertEquals(Intent.ACTION_VIEW, started().getAction());

		assertTrue(client().shouldOverrideUrlLoading(webView(), "intent://user/123/?vc=1#Intent;end"));
		assertEquals("https://m.facebook.com/messages/thread/123", loaded());

		// The u parameter of the redirect link is decoded, and its target goes to the other-link
		// browser instead of being followed.
		assertTrue(client().shouldOverrideUrlLoading(webView(),
				"https://lm.facebook.com/l.php?u=https%3A%2F%2Fexample.com%2Fpage%3Fq%3D1&h=AT1"));
		assertEquals("https://example.com/page?q=1", started().getStringExtra("other_link"));

		String photo = "https://scontent.xx.fbcdn.net/v/1.jpg";
		// An image on the content host goes to the photo viewer as a one-element list.
		assertTrue(client().shouldOverrideUrlLoading(webView(), photo));
		Intent viewer = started();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(photo, viewer.getStringArrayListExtra("photo_url").get(0));

		// An ordinary site page returns false, so the web view loads it itself.
		assertEquals(false, client().shouldOverrideUrlLoading(webView(), "https://m.facebook.com/groups/"));
	}
}
