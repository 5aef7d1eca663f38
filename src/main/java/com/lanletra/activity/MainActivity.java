/*
 * Hosts the mobile Facebook site in a CustomeWebView and surrounds it with native controls: a
 * navigation drawer, a five-button bottom tab bar, a floating action menu, badge counters, and
 * photo, video and video-call screens. Page events from LiteWebViewClient and LiteWebChromeClient
 * update shared fields such as selectedTab, onMainPage, the photo flags and the message flags, and
 * those fields decide which native controls are shown. Scripts injected through runJavascript or
 * loadUrl call back into the @JavascriptInterface methods of this activity through the page-side
 * adv object. onCreate must build the views and preferences before configuring the WebView, and
 * only then route the launching intent. Settings come back through onActivityResult, which applies
 * only the values that differ from the current ones.
 */
package com.lanletra.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanletra.customeView.CustomeWebView;
import com.lanletra.customeView.RoundedImageView;
import com.lanletra.helper.AdManager;
import com.lanletra.helper.GestureTracker;
import com.lanletra.helper.PermissionHelper;
import com.lanletra.helper.PurchaseHelper;
import com.lanletra.helper.StartupTask;
import com.lanletra.helper.WebViewBridge;
import com.lanletra.helper.account.AccountManager;
import com.lanletra.helper.account.ConnectionType;
import com.lanletra.ads.InterstitialAdLoader;
import com.lanletra.storage.AppPreferences;
import com.lanletra.storage.OfflineResourceCache;
import com.lanletra.model.UserProfile;
import com.lanletra.service.AutoRefreshService;
import com.lanletra.service.NotiService;
import com.lanletra.util.AppConstants;
import com.lanletra.util.AppUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nbapstudio.fblite.R;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        AccountManager.AccountListener, GestureTracker.GestureListener, CustomeWebView.ScrollChangedCallback {

	/**
	 * Looked up by the same id as drawerLayout, so both fields name one view; this one is used
	 * only for the lock mode in setClassicMode.
	 */
	private DrawerLayout drawer;
	/**
	 * Text zoom percentage for the WebView. It is replaced from preferences in configureWebView
	 * and compared again in onActivityResult, where a change triggers a reload.
	 */
	public static int textZoom = 100;
	/**
	 * selectedTab is used as an index into this list, so every AppUtils TAB_ value used as an
	 * index must equal the position at which initViews adds the matching button.
	 */
	private ArrayList<LinearLayout> bottomButtons;
	private PermissionHelper permissionHelper;
	private WebView classicWebView;
	private GestureTracker gestureTracker;
	private CustomeWebView webView;
	private MenuItem videoCallItem, onlineFriendItem, searchItem;
	/**
	 * Last video address reported by a page script. The download button acts only while it is
	 * non-null, and leaving full-screen video through back clears it.
	 */
	private String videoUrl;

	/**
	 * onMainPage is set by onReceivedTitle and gates tab gestures and pull-to-refresh.
	 * buddyListHandled limits the buddy-list reload in onLoadResource to once per page. drawerOpen
	 * is true for any non-zero slide offset.
	 */
	private boolean onMainPage, buddyListHandled, drawerOpen;
	private ActionBar actionBar;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private LinearLayout newFeedButton, requestButton, messengerButton, notificationsButton, moreButton;
	private LinearLayout bottomBar;
	private ImageView closeLayoutButton, downloadImageButton, downloadVideoButton;
	private RoundedImageView avatarImage;
	private ImageView coverImage;
	private TextView newFeedCount, requestCount, messageCount, notifyCount, nameText, changeModeText;
	private AccountManager accountManager;
	private AppPreferences appSettings;
	private boolean notificationPolling = false;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * pageLoaded starts true and is cleared by the first onReceivedTitle; while it is false, page
	 * starts and refreshes schedule a 3 s spinner stop. pendingTextShare and pendingText carry
	 * shared plain text until onPageFinished types it into the page.
	 */
	private boolean pageLoaded = false,pendingTextShare;
	private String pendingText;
	private AdManager adManager;

	private RelativeLayout mainLayout, changeModeLayout, errorLayout;

	private PurchaseHelper purchaseHelper;
	private FloatingActionMenu fabMenu;
	private FloatingActionButton jumpFab, shareFab, homeFab,switchAccountFab;
	private Toolbar toolbar;
	/**
	 * Image sources that addPhoto collects for the current photo set; openPhoto uses an image's
	 * index in this list as the viewer's start position.
	 */
	private ArrayList<String> photoUrls;
	/**
	 * photoPages holds the photoset viewer URLs already seen, which decides photoPageNew;
	 * videoUrls records the sources reported by onVideoClicked.
	 */
	private Set<String> photoPages,pendingPhotos,videoUrls;
	/**
	 * Full-screen view handed over by onShowCustomView. It is non-null while shown, and
	 * onShowCustomView refuses a second view during that time.
	 */
	View customView;
	RelativeLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private LiteWebChromeClient chromeClient;

	private boolean photoPageNew;
	public boolean messagesOpen;
	private int fabScrollThreshold;
	private boolean loadImages;
	/**
	 * Static so code outside this instance can read it. It is true from onResume until onPause,
	 * and onLoadResource uses it to choose in-page polling over the background notification
	 * service.
	 */
	public static boolean activityResumed;
	/**
	 * Static, so once the close icon is tapped, onReceivedTitle keeps the change-mode banner
	 * hidden for the rest of the process, across activity instances.
	 */
	private static boolean closeLayoutDismissed;
	/**
	 * Time at which a slow load was last seen starting; onProgressChanged measures the elapsed
	 * seconds from it.
	 */
	private long lastProgressTime;
	private ActionMode actionMode = null;
	private MenuItem navRemoveAdsItem,removeAdsMenuItem;
	/**
	 * Zero means no chat partner has been reported; startVideoCall checks for that value.
	 */
	private long partnerId;
	private boolean videoCallReady,pendingPhotoOpen = false,avatarLoaded = false;
	public boolean messageReady;
	private String currentMessageUrl;
	final private int settingsRequestCode = 257;
	private int selectedTab = AppUtils.TAB_FEED;
	private String lastTheme = null;
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Counts history steps taken by back presses; its remainders decide when ads are shown.
	 */
	private int backPressCount = 0;
	/**
	 * Set when the 'press to exit' toast is shown; the next back press then finishes the activity.
	 */
	private boolean exitPending = false;
	private OfflineResourceCache resourceCache = null;
	/**
	 * Cleared when a photoset page starts loading and set again once the second photo-script pass
	 * has run, so that pass runs once per photoset load.
	 */
	private boolean photoPageFlag = true;
	private boolean photoFbidFlag = true;
	/**
	 * Number of stylesheet requests seen since the last onPageStarted; isLocalResource themes only
	 * the first one.
	 */
	private int cssCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initViews inflates the layout and creates appSettings, which
		// configureWebView reads for text size and image loading, and handleIntent needs the
		// configured WebView. permissionHelper exists only on API 23 and up, and onResume checks
		// the same condition before using it.
		initViews();
		configureWebView();
		handleIntent(getIntent());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionHelper = new PermissionHelper(this, appSettings);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The loader lives in a static AppUtils field, so it is shared across activity
			// instances. If construction throws, the exception is ignored and the field stays
			// null.
			if (AppUtils.interstitialLoader == null) {
				AppUtils.interstitialLoader = new InterstitialAdLoader(getApplicationContext());
			}
		} catch (Exception e) {
		}

		// The keyboard listener is registered only on screens larger than 6.5 inches.
		if (AppUtils.getScreenInches(this) > 6.5D) {
			KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
				@Override
				public void onVisibilityChanged(boolean isOpen) {
					// Hides the bottom bar while the keyboard is open on a non-feed page that can
					// still scroll both up and down. In every other case, including the keyboard
					// closing, the bar is shown again.
					if (!AppUtils.isFeedUrl(webView.getUrl()) && isOpen && webView.canScrollVertically(1)
							&& webView.canScrollVertically(-1)) {
						bottomBar.setVisibility(View.INVISIBLE);
					} else {
						bottomBar.setVisibility(View.VISIBLE);
					}

				}
			});
		}

		new StartupTask(this).execute();

		// Any exception while parsing the cookie or loading the profile is swallowed so that
		// onStart always completes.
		try {
			this.loadCurrentUser();
		} catch (Exception e) {
		}

	}

	/**
	 * Takes the signed-in user id from the c_user cookie entry; for example, 'x=1; c_user=12345;
	 * xs=9' yields 12345, the text after 'c_user=' up to the next ';'. The id is written to
	 * preferences only when it differs, and then the saved profile fills the drawer header. With
	 * no saved profile a placeholder avatar is shown while fetchUserProfile scrapes one in the
	 * background. With no cookie the header images are reset.
	 */
	private void loadCurrentUser() {
		String cookie = this.accountManager.getCookie();
		if (cookie != null) {
			String currentUser = cookie.substring(cookie.indexOf("c_user=") + 7);
			currentUser = currentUser.split(";")[0];
			if (!appSettings.getCurrentUser().equals(currentUser)) {
				appSettings.setCurrentUser(currentUser);
			}

			AppUtils.currentUser = accountManager.loadProfile(currentUser);
			if (AppUtils.currentUser == null) {
				avatarImage.setImageResource(R.drawable.avatar);
				fetchUserProfile(currentUser, cookie);
			} else {
				nameText.setText(AppUtils.currentUser.getName());
				// Both header images are decoded at a 300x300 target and cached on disk with
				// DiskCacheStrategy.ALL, so later loads of the same address can come from the disk
				// cache.
				Glide.with(getApplicationContext())
						.load(String.format(getString(R.string.image__avartar_url), AppUtils.currentUser.getId()))
						.asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>(300, 300) {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
								avatarImage.setImageBitmap(resource);

							}
						});

				Glide.with(getApplicationContext()).load(AppUtils.currentUser.getCoverUrl()).asBitmap()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(new SimpleTarget<Bitmap>(300, 300) {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
								coverImage.setImageBitmap(resource);

							}
						});
			}
		} else {
			avatarImage.setImageResource(R.drawable.avatar);
			coverImage.setImageBitmap(null);
		}

	}

	/**
	 * Uses a new thread because Jsoup's get() does blocking network I/O. Views are touched only
	 * inside runOnUiThread, and nothing happens when cookie is null.
	 */
	private void fetchUserProfile(final String currentUser, final String cookie) {
		if (cookie != null) {
			(new Thread(new Runnable() {
				public void run() {
					try {
						// Requests the profile page with the session cookie and a fixed mobile
						// user agent. The final address after redirects (baseUri) holds the user
						// name as its last path segment; for example, a path ending
						// '/some.name?_rdr' gives 'some.name' once '?_rdr' is removed.
						Document doc = Jsoup.connect("https://m.facebook.com/me")
								.userAgent("Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36")
								.header("Cookie", cookie).get();
						String url = doc.baseUri();
						String userName = url.substring(url.lastIndexOf("/") + 1);
						userName = userName.replace("?_rdr", "");
						Element avartarElm = doc.select("a._39pi > i").first();
						Element nameElm = doc.select("h3._391s").first();
						// Used as the display name when the page has no name element.
						String name = "User Facebook";
						if (nameElm != null) {
							name = nameElm.text();
						}

						String avatarUrl = null;
						if (avartarElm != null) {
							avatarUrl = avartarElm.attr("style");
							// The avatar address sits inside an inline style such as url("...").
							// The slice starts 5 characters after the index of 'url(' to skip
							// 'url("' and stops before the closing '")'.
							avatarUrl = avatarUrl.substring(avatarUrl.indexOf("url(") + 5, avatarUrl.indexOf("\")"));
						}

						// A classic-mode cookie containing 'noscript' goes into the last
						// constructor argument; any other cookie goes into the third.
						if (AppUtils.classicMode && cookie != null && cookie.contains("noscript")) {
							AppUtils.currentUser = new UserProfile(currentUser, name, null, userName,
									avatarUrl, cookie);
						} else if (cookie != null) {
							AppUtils.currentUser = new UserProfile(currentUser, name, cookie, userName, avatarUrl,
									null);
						}

						// The profile is saved before the UI update is posted, so the header reads
						// the same AppUtils.currentUser that was just stored.
						accountManager.saveProfile(AppUtils.currentUser);
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								nameText.setText(AppUtils.currentUser.getName());
								Glide.with(getApplicationContext())
										.load(String.format(getString(R.string.image__avartar_url),
												AppUtils.currentUser.getId()))
										.asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
										.into(new SimpleTarget<Bitmap>(300, 300) {
											@Override
											public void onResourceReady(Bitmap resource,
													GlideAnimation<? super Bitmap> transition) {
												avatarImage.setImageBitmap(resource);

											}
										});

								Glide.with(getApplicationContext()).load(AppUtils.currentUser.getCoverUrl()).asBitmap()
										.diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>(300, 300) {
											@Override
											public void onResourceReady(Bitmap resource,
													GlideAnimation<? super Bitmap> transition) {
												coverImage.setImageBitmap(resource);

											}
										});
							}
						});
					} catch (Exception e) {
						// On any failure, such as a network error or a missing element, a
						// placeholder profile named 'User Facebook' with user name 'user_name' is
						// built and saved in place of the scraped one.
						if (AppUtils.classicMode && cookie != null && cookie.contains("noscript")) {
							AppUtils.currentUser = new UserProfile(currentUser, "User Facebook", null,
									"user_name", null, cookie);
						} else if (cookie != null) {
							AppUtils.currentUser = new UserProfile(currentUser, "User Facebook", cookie, "user_name",
									null, null);
						}

						if (accountManager != null) {
							accountManager.saveProfile(AppUtils.currentUser);
						}

						e.printStackTrace();
					}

				}
			})).start();
		}
	}

	private void initViews() {

		// Creates the helpers first. appSettings is created near the end of this method, and
		// configureWebView, which runs next, depends on it together with webView and swipeRefresh.
		resourceCache = new OfflineResourceCache(this);
		purchaseHelper = new PurchaseHelper(this);
		// Reset to false here and read again from preferences at the end of this method.
		AppUtils.classicMode = false;
		accountManager = new AccountManager(this, this);
		AppUtils.currentUser = this.accountManager.loadSavedProfile();
		this.accountManager.refreshProfile(AppUtils.currentUser);
		// Starting true means the first page start schedules no 3 s spinner stop; onReceivedTitle
		// clears the flag after the first title arrives.
		this.pageLoaded = true;

		this.adManager = new AdManager(this);

		this.photoPageFlag = true;
		this.photoFbidFlag = true;
		this.photoPages = new HashSet<>();
		this.pendingPhotos = new HashSet<>();
		this.videoUrls = new HashSet<>();
		activityResumed = true;
		setContentView(R.layout.activity_main);
		drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		actionBar = this.getSupportActionBar();
		fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
		// The floating menu starts hidden; onReceivedTitle shows it only on the feed tab of a main
		// page.
		fabMenu.hideMenuButton(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Any non-zero offset counts as open, so a partly dragged drawer already blocks
				// tab gestures in onTabNavigate.
				if (slideOffset == 0.0f) {
					drawerOpen = false;
				} else if (slideOffset != 0.0f) {
					drawerOpen = true;
				}
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		// Draws the toolbar indicator in the state that matches the drawer.
		drawerToggle.syncState();
		fabScrollThreshold = getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold);

		NavigationView navigationView = (NavigationView) this.findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// A null tint list makes the drawer icons keep their own colours.
		navigationView.setItemIconTintList(null);

		View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);
		avatarImage = (RoundedImageView) headerLayout.findViewById(R.id.imgAvatar);
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the user's own profile page and closes the drawer.
				webView.loadUrl("https://m.facebook.com/me?_rdr");
				drawerLayout.closeDrawers();
			}
		});
		navRemoveAdsItem = navigationView.getMenu().findItem(R.id.nav_removeAds);
		nameText = (TextView) headerLayout.findViewById(R.id.txtName);
		coverImage = (ImageView) headerLayout.findViewById(R.id.imgCover);

		webView = (CustomeWebView) this.findViewById(R.id.webView);
		swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.pullView);

		customViewContainer = (RelativeLayout) this.findViewById(R.id.layoutcustomeContener);
		this.downloadVideoButton = (ImageView) this.findViewById(R.id.btnDownloadVideo);
		this.downloadImageButton = (ImageView) this.findViewById(R.id.imgDownload);
		this.downloadImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button acts only on photo pages. fetchPhotoFromPage opens the viewer once
				// for every photo element it finds.
				if (webView.getUrl().contains("photo.php") || webView.getUrl().contains("photos")) {
					fetchPhotoFromPage();
				}

			}
		});
		this.downloadVideoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Queues the last reported video with the system DownloadManager into the public
				// Downloads folder, named by the current millisecond count plus '.mp4'. The
				// notification stays after completion. Nothing happens until a page script has
				// reported a video address.
				if (videoUrl != null) {
					String fileName = System.currentTimeMillis() + ".mp4";
					DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(videoUrl);

					DownloadManager.Request request = new DownloadManager.Request(uri);
					request.setTitle("Download Video");
					request.setDescription("Download FB Video");
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					downloadmanager.enqueue(request);
				}

			}
		});
		newFeedCount = (TextView) this.findViewById(R.id.txtNewFeed);
		requestCount = (TextView) this.findViewById(R.id.txtRequest);
		messageCount = (TextView) this.findViewById(R.id.txtMes);
		notifyCount = (TextView) this.findViewById(R.id.txtNotify);

		this.bottomBar = (LinearLayout) this.findViewById(R.id.bottomView);
		// Raises the bar above its siblings in the parent's drawing order, so it is drawn over the
		// web content.
		this.bottomBar.bringToFront();
		this.mainLayout = (RelativeLayout) this.findViewById(R.id.layoutMain);
		this.classicWebView = (WebView) this.findViewById(R.id.webViewClassic);

		this.newFeedButton = (LinearLayout) this.findViewById(R.id.btnNewFeed);
		this.messengerButton = (LinearLayout) this.findViewById(R.id.btnMessenger);
		this.moreButton = (LinearLayout) this.findViewById(R.id.btnMore);
		this.notificationsButton = (LinearLayout) this.findViewById(R.id.btnNotifications);
		this.requestButton = (LinearLayout) this.findViewById(R.id.btnRequest);

		this.errorLayout = (RelativeLayout) this.findViewById(R.id.layoutError);
		this.jumpFab = (FloatingActionButton) this.findViewById(R.id.jumpFab);
		this.jumpFab.setOnClickListener(this);

		this.shareFab = (FloatingActionButton) this.findViewById(R.id.shareFab);
		this.shareFab.setOnClickListener(this);
		this.homeFab = (FloatingActionButton) this.findViewById(R.id.homeFab);
		this.homeFab.setOnClickListener(this);

		this.switchAccountFab = (FloatingActionButton) this.findViewById(R.id.switchAccount);
		this.switchAccountFab.setOnClickListener(this);

		this.newFeedButton.setOnClickListener(this);
		this.messengerButton.setOnClickListener(this);
		this.moreButton.setOnClickListener(this);
		this.notificationsButton.setOnClickListener(this);
		this.requestButton.setOnClickListener(this);
		this.errorLayout.setOnClickListener(this);

		// Tab order: feed, requests, messenger, notifications, more
		this.bottomButtons = new ArrayList<>();
		this.bottomButtons.add(newFeedButton);
		this.bottomButtons.add(requestButton);
		this.bottomButtons.add(messengerButton);
		this.bottomButtons.add(notificationsButton);
		this.bottomButtons.add(moreButton);
		this.closeLayoutButton = (ImageView) this.findViewById(R.id.imgCloseLayout);
		this.closeLayoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets the static flag before hiding the banner, so later title callbacks keep the
				// banner hidden.
				MainActivity.closeLayoutDismissed = true;
				MainActivity.this.changeModeLayout.setVisibility(View.GONE);
			}
		});

		this.changeModeText = (TextView) this.findViewById(R.id.txtChangeMode);
		this.changeModeText.setOnClickListener(this);
		this.changeModeLayout = (RelativeLayout) this.findViewById(R.id.layoutChangeMode);

		this.selectedTab = AppUtils.TAB_FEED;
		newFeedButton.setSelected(true);

		// Receives every touch from dispatchTouchEvent and reports direction codes to
		// onTabNavigate.
		this.gestureTracker = new GestureTracker(this, this);

		this.appSettings = new AppPreferences(this);
		// White bar for the default theme, dark grey for any other; onActivityResult makes the
		// same choice when the theme changes.
		if (appSettings.isDefaultTheme()) {
			bottomBar.setBackground(new ColorDrawable(Color.WHITE));
		} else {
			bottomBar.setBackground(new ColorDrawable(Color.DKGRAY));
		}
		AppUtils.classicMode = appSettings.isClassicMode();
		// In classic mode the bottom bar is hidden, and the change-mode text always names the mode
		// a tap would switch to.
		if (AppUtils.classicMode) {
			bottomBar.setVisibility(View.GONE);
			changeModeText.setText(getString(R.string.change_defalt_fb));
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			changeModeText.setText(getString(R.string.change_to_classic));
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture tracker before normal dispatch, so gestures are seen
		// even when the WebView consumes the event. The tracker does not change the dispatch
		// result.
		this.gestureTracker.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The zoom from preferences is also kept in the static field, so onActivityResult can tell
		// whether it changed.
		textZoom = appSettings.getTextSize();
		webView.getSettings().setTextZoom(textZoom);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// LOAD_NO_CACHE loads every page from the network. Selected images and stylesheets are
		// served instead through shouldInterceptRequest and OfflineResourceCache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21, HTTP resources inside HTTPS pages are always blocked.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Hardware layer from API 19, software layer below it.
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.getSettings().setDomStorageEnabled(true);

		// The image setting is also kept in loadImages, so onActivityResult can detect a change
		// and reload.
		if (appSettings.isLoadImage()) {
			loadImages = true;
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			loadImages = false;
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		// Exposes this activity's @JavascriptInterface methods to page scripts under the name held
		// in AppConstants.JS_BRIDGE_NAME.
		webView.addJavascriptInterface(this, AppConstants.JS_BRIDGE_NAME);
		chromeClient = new LiteWebChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new LiteWebViewClient());
		webView.addBridge(this, new WebViewBridge(this, webView));

		webView.setOnScrollChangedCallback(this);
		// Moves the refresh spinner's resting position to 500 px from the top.
		swipeRefresh.setProgressViewEndTarget(false, 500);
		// Records the WebView's default user agent in a static field.
		AppUtils.userAgent = webView.getSettings().getUserAgentString();
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Pull-to-refresh reloads only on the feed tab of a main page; anywhere else the
				// spinner is stopped at once. When pageLoaded is false, the spinner is also
				// stopped after 3 s, even if onPageFinished has not yet run.
				if (selectedTab == AppUtils.TAB_FEED && onMainPage) {
					webView.reload();
					if (!pageLoaded) {
						AppUtils.runDelayed(3000, new AppUtils.Callback() {
							public void onComplete() {
								if (swipeRefresh != null) {
									swipeRefresh.setRefreshing(false);
								}

							}
						});
					}
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		AutoRefreshService.start(this);
	}

	private void handleIntent(Intent intent) {
		// Cleared on every intent, so only an image share received by this call can trigger the
		// view-photo click in onPageFinished.
		this.pendingPhotoOpen = false;
		if (AppUtils.classicMode) {
			AppUtils.runDelayed(3000, new AppUtils.Callback() {
				public void onComplete() {
					if (swipeRefresh != null) {
						swipeRefresh.setRefreshing(false);
					}

				}
			});
		}

		// Page mode defaults to true for every intent; only messages addresses switch it to false
		// below.
		AppUtils.setPageMode(webView, true);
		if (intent.getAction().equals(Intent.ACTION_SEND)) {
			String type = intent.getType();
			// An image share only opens the feed. When the share carries a stream,
			// pendingPhotoOpen makes onPageFinished press the page's view-photo button.
			if (type.startsWith("image/")) {
				Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri != null) {
					pendingPhotoOpen = true;
				}
				webView.loadUrl("https://m.facebook.com/home.php?sk=h_chr");
			} else {
				String text = intent.getStringExtra(Intent.EXTRA_TEXT);
				String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				if (text != null) {
					if ("".equals(text) || !isFacebookUrl(text)) {
						if (text == null || text.equals("")) {
							return;
						} else {
							if (!text.startsWith("http://") && !text.startsWith("https://")) {
								pendingTextShare = true;
								// A trailing space is appended to the shared text.
								pendingText = text + " ";
								webView.loadUrl(AppConstants.HOME_URL);
							} else {
								// If 'http:' occurs after the start of the text, everything before
								// it is dropped. The sharer address then carries the link and
								// subject, each percent-encoded, with an empty t= when there is no
								// subject.
								int pos = text.indexOf("http:");
								if (pos > 0) {
									text = text.substring(pos);
								}

								text = String.format("https://m.facebook.com/sharer.php?u=%s&t=%s", Uri.encode(text),
										subject == null ? "" : Uri.encode(subject));
								Uri uri = Uri.parse(text);
								webView.loadUrl(uri.toString());
							}
						}
					} else {
						// A shared site address is loaded as it is.
						webView.loadUrl(text);
					}
				}
			}
		} else if (intent.getAction().equals("INTENT_NOTIFIRE")) {
			String url = intent.getDataString();
			if (isFacebookUrl(url)) {
				// Notification and VIEW intents load site addresses inside the app and send any
				// other non-null address to DetailsOtherLinkActivity.
				if (url.contains("/messages/") && url.contains("facebook.com")) {
					AppUtils.setPageMode(webView, false);
				}
				webView.loadUrl(url);
			} else if (url != null) {
				openOtherLink(url);
			}
		} else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
			String url = intent.getDataString();
			if (isFacebookUrl(url)) {
				if (url.contains("/messages/")) {
					AppUtils.setPageMode(webView, false);
				}
				webView.loadUrl(url);
			} else if (url != null) {
				openOtherLink(url);
			}

		} else {
			webView.loadUrl("https://m.facebook.com/home.php?sk=h_nor");
		}
	}

	/**
	 * Accepts only http or https addresses whose host, lower-cased, is exactly facebook.com or
	 * ends with '.facebook.com'. Null strings, relative strings and other schemes return false.
	 * For example, the host M.Facebook.COM passes, while a host that ends in 'facebook.com'
	 * without the dot before it fails.
	 */
	private static boolean isFacebookUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("facebook.com") || host.endsWith(".facebook.com");
	}

	private void openOtherLink(String url) {
		Intent intent = new Intent(this, DetailsOtherLinkActivity.class);
		intent.putExtra("other_link", url);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView's timers and the WebView itself. permissionHelper is used only under
		// the same API 23 check that created it.
		webView.resumeTimers();
		webView.onResume();
		activityResumed = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionHelper.onResume();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		activityResumed = false;
	}

	/**
	 * Handles the bottom tabs, the floating menu items, the change-mode text and the error
	 * overlay. The bottom-bar buttons are LinearLayouts, so for them the selection moves from the
	 * current tab to the tapped button before the switch. Most tab branches click the page's own
	 * menu link by script and fall back to loading the section's address when the script throws
	 * inside the page.
	 */
	public void onClick(View btn) {
		if (btn instanceof LinearLayout) {
			if (downloadImageButton.getVisibility() == View.VISIBLE) {
				downloadImageButton.setVisibility(View.GONE);
			}
			bottomButtons.get(this.selectedTab).setSelected(false);
			btn.setSelected(true);
		}

		switch (btn.getId()) {
		case R.id.btnNewFeed:
		case R.id.homeFab:
			AppUtils.setPageMode(webView, true);
			// This check needs the previous tab, which is why selectedTab is assigned only after
			// it. From the messenger tab the feed address is loaded directly; from any other tab
			// the page's feed link is clicked.
			if (selectedTab == AppUtils.TAB_MESSENGER) {
				webView.loadUrl("https://m.facebook.com/home.php?sk=h_chr");
			} else {
				runJavascript(
						"javascript:try{document.querySelector('#feed_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php?sk=h_chr';}");
			}
			fabMenu.hideMenuButton(true);
			this.selectedTab = AppUtils.TAB_FEED;
			break;
		case R.id.btnRequest:
			this.selectedTab = AppUtils.TAB_REQUEST;
			try {
				AppUtils.setPageMode(webView, true);
				runJavascript(
						"javascript:try{document.querySelector('#requests_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/friends/center/friends/';}");
			} catch (Exception e) {
				e.printStackTrace();
			}

			fabMenu.hideMenuButton(true);

			break;
		case R.id.btnMessenger:
			this.selectedTab = AppUtils.TAB_MESSENGER;
			try {
				AppUtils.setPageMode(webView, false);
				webView.loadUrl("https://m.facebook.com/messages/?refid=7");

			} catch (Exception e) {
				e.printStackTrace();
			}
			fabMenu.hideMenuButton(true);
			break;
		case R.id.btnNotifications:
			this.selectedTab = AppUtils.TAB_NOTIFICATIONS;
			try {
				// Dispatches a synthetic mouse click on the notifications element. Unlike the
				// other tabs, there is no fallback address here.
				runJavascript(
						"javascript:(function() {var event = document.createEvent(\"MouseEvents\");event.initMouseEvent(\"click\", true, true, window,0, 0, 0, 0, 0, false, false, false, false, 0, null);\n                                          var target = document.querySelector('#notifications_jewel > ._19no');\tvar result = !target.dispatchEvent(event);\tconsole.log(result);})();");
			} catch (Exception e) {
				e.printStackTrace();
			}
			fabMenu.hideMenuButton(true);
			break;
		case R.id.btnMore:
			this.selectedTab = AppUtils.TAB_MORE;
			try {
				AppUtils.setPageMode(webView, true);
				runJavascript(
						"javascript:try{document.querySelector('#bookmarks_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php?sk=h_chr';}");
			} catch (Exception e) {
				e.printStackTrace();
			}

			fabMenu.hideMenuButton(true);
			break;
		case R.id.jumpFab:
			// Scrolls the page back to the top.
			webView.loadUrl("javascript:scroll(0,0)");
			fabMenu.hideMenuButton(true);
			break;
		case R.id.shareFab:
			// Opens the sharer page for the app's store listing. The link and subject are inserted
			// without encoding.
			String text = "https://play.google.com/store/apps/details?id=com.example.fblite";
			String subject = "this is good lite app for facebook";
			text = String.format("https://m.facebook.com/sharer.php?u=%s&t=%s", text, subject);
			Uri uri = Uri.parse(text);
			AppUtils.setPageMode(webView, true);
			webView.loadUrl(uri.toString());
			fabMenu.hideMenuButton(true);
			break;

		case R.id.switchAccount:
			this.accountManager.showAccountPicker();
			fabMenu.hideMenuButton(true);
			break;

		case R.id.txtChangeMode:
			// Toggles the mode and sets the label to name the mode the next tap would switch to.
			if (AppUtils.classicMode) {

				setClassicMode(!AppUtils.classicMode);
				changeModeText.setText(getString(R.string.change_to_classic));

			} else {
				setClassicMode(!AppUtils.classicMode);
				changeModeText.setText(getString(R.string.change_defalt_fb));
			}
			break;
		case R.id.layoutError:
			// The overlay retries only when the device is online: the page reloads and the overlay
			// hides 2 s later. Taps while offline do nothing.
			if (AppUtils.isOnline(this)) {
				AppUtils.runDelayed(2000, new AppUtils.Callback() {
					public void onComplete() {
						errorLayout.setVisibility(View.GONE);
					}
				});
				webView.reload();
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if (downloadImageButton.getVisibility() == View.VISIBLE) {
			downloadImageButton.setVisibility(View.GONE);
		}

		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (customViewContainer.getVisibility() == View.VISIBLE) {
			customViewContainer.setVisibility(View.GONE);
			chromeClient.onHideCustomView();
			this.videoUrl = null;
		} else if (exitPending) {
			exitPending = false;
			super.onBackPressed();
		} else {
			String currentUrl = webView.getUrl();
			if (currentUrl == null) {
				exitPending = true;
				Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
			} else if ((AppUtils.getTabForUrl(currentUrl) == AppUtils.TAB_OTHER
					|| AppUtils.getTabForUrl(currentUrl) == AppUtils.TAB_MESSENGER) && webView.canGoBack()) {
				// Ads are timed by the history-step count. Presses 5, 15, 25 and so on show the
				// AdManager ad. Presses 3, 9, 21, 27 and so on show the interstitial; 15 also
				// leaves remainder 3 when divided by 6, but the first branch wins.
				backPressCount++;
				if (backPressCount % 10 == 5) {
					adManager.showAd();
				} else if (backPressCount % 6 == 3) {
					if (AppUtils.interstitialLoader != null) {
						AppUtils.interstitialLoader.showInterstitial();
					}
				}

				webView.goBack();
				// In classic mode the toolbar title is refreshed 3 s after going back.
				if (AppUtils.classicMode) {
					AppUtils.runDelayed(3000, new AppUtils.Callback() {
						public void onComplete() {
							if (webView != null) {
								MainActivity.this.setTitle(webView.getTitle());
							}

						}
					});
				}
			} else if (selectedTab != AppUtils.TAB_FEED) {
				if (this.bottomButtons != null) {
					// Switching back to the feed goes through performClick, so onClick does the
					// navigation and button selection.
					this.bottomButtons.get(selectedTab).setSelected(false);
					selectedTab = AppUtils.TAB_FEED;
					this.bottomButtons.get(selectedTab).performClick();
				}
			} else {
				exitPending = true;
				Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
			}
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The stored menu items are toggled later by setClassicMode, setPartnerId and
		// onReceivedTitle, so those calls need this method to have run.
		this.removeAdsMenuItem = menu.findItem(R.id.action_removeAds);
		this.videoCallItem = menu.findItem(R.id.call);
		this.onlineFriendItem = menu.findItem(R.id.onlineFriend);
		this.searchItem = menu.findItem(R.id.search);
		// Both remove-ads entries, in the drawer and in the options menu, are hidden once ads are
		// removed.
		if (this.appSettings.isAdsRemoved()) {
			this.navRemoveAdsItem.setVisible(false);
			this.removeAdsMenuItem.setVisible(false);
		} else {
			this.navRemoveAdsItem.setVisible(true);
			this.removeAdsMenuItem.setVisible(true);
		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.onlineFriend) {
			AppUtils.setPageMode(this.webView, false);
			this.webView.loadUrl("https://mobile.facebook.com/buddylist.php");

		} else if (id == R.id.search) {
			AppUtils.setPageMode(webView, true);
			runJavascript(
					"javascript:try{document.querySelector('#search_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com//search';}");
		} else if (id == R.id.action_settings) {
			// The current theme is stored before Settings opens, so onActivityResult can tell
			// whether the user changed it.
			this.lastTheme = this.appSettings.getTheme();
			this.startActivityForResult(new Intent(this, SettingsActivity.class), settingsRequestCode);
		} else if (id == R.id.action_removeAds) {
			this.purchaseHelper.purchase("removefbads", 5000);
		} else if (id == R.id.call) {
			this.startVideoCall();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Every drawer item first sets page mode to true. It then loads a site section, opens the
		// store, the other-link screen or Settings, shares, logs out, or composes a feedback mail
		// with the device model, maker and SDK level. The drawer always closes and the item is
		// always reported as handled.
		int id = item.getItemId();
		AppUtils.setPageMode(this.webView, true);
		if (id == R.id.nav_recent) {
			this.selectedTab = AppUtils.TAB_FEED;
			try {
				AppUtils.setPageMode(webView, true);
				if (selectedTab == AppUtils.TAB_MESSENGER) {
					webView.loadUrl("https://m.facebook.com/home.php?sk=h_chr");
				} else {
					runJavascript(
							"javascript:try{document.querySelector('#feed_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php?sk=h_chr';}");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.nav_policy) {
			Intent intent = new Intent(this, DetailsOtherLinkActivity.class);
			intent.putExtra("other_link", "http://fastlite.example/policy.htm");
			startActivity(intent);
		} else if (id == R.id.nav_fastbrowser) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.fastbrowser"));
			startActivity(intent);
		} else if (id == R.id.nav_workout) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.fitness.challenge"));
			startActivity(intent);
		} else if (id == R.id.nav_removeAds) {
			this.purchaseHelper.purchase("removefbads", 5000);
		} else if (id == R.id.nav_page) {
			this.webView.loadUrl("https://m.facebook.com/pages/");
		} else if (id == R.id.nav_changelanguage) {
			this.webView.loadUrl("https://m.facebook.com/language.php?n=%2Fhome.php");
		} else if (id == R.id.nav_groups) {
			this.webView.loadUrl("https://m.facebook.com/groups/");
		} else if (id == R.id.nav_trending) {
			this.webView.loadUrl("https://m.facebook.com/search/trending-news/");
		} else if (id == R.id.nav_onthisday) {
			this.webView.loadUrl("https://m.facebook.com/onthisday/");
		} else if (id == R.id.nav_event) {
			this.webView.loadUrl("https://m.facebook.com/events/upcoming");
		} else if (id == R.id.nav_saved) {
			this.webView.loadUrl("https://m.facebook.com/saved/");
		} else if (id == R.id.nav_logout) {
			this.logout();
		} else if (id == R.id.nav_settings) {
			this.lastTheme = this.appSettings.getTheme();
			this.startActivityForResult(new Intent(this, SettingsActivity.class), settingsRequestCode);
		} else if (id == R.id.nav_share) {
			String text = "https://play.google.com/store/apps/details?id=com.example.fblite";
			String subject = "this is good lite app for facebook";
			text = String.format("https://m.facebook.com/sharer.php?u=%s&t=%s", text, subject);
			Uri uri = Uri.parse(text);
			AppUtils.setPageMode(this.webView, true);
			this.webView.loadUrl(uri.toString());
		} else if (id == R.id.nav_feedback) {
			Intent email = new Intent("android.intent.action.SENDTO",
					Uri.fromParts("mailto", "support@example.com", null));
			email.putExtra("android.intent.extra.SUBJECT", "Feedback about Fast Lite Application");
			email.putExtra("android.intent.extra.TEXT", "Hi Example Apps! \nI am using " + Build.MODEL + " "
					+ Build.MANUFACTURER + ", OS: " + Build.VERSION.SDK_INT + " \n");
			startActivity(Intent.createChooser(email, "Send feedback..."));
		}

		((DrawerLayout) this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Removes the current account through accountManager; it does nothing when no user is known.
	 */
	public void logout() {
		if (AppUtils.currentUser != null) {
			this.accountManager.removeAccount(AppUtils.currentUser.getId());
		}

	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents reaching a running instance are routed like the launching one.
		this.handleIntent(intent);
	}

	@Override
	public void onTabNavigate(int direction) {
		switch (direction) {
		case 1:
			if (AppUtils.isFeedUrl(this.webView.getUrl()) && this.webView.getScrollY() < 100) {
				this.runJavascript(
						"javascript:(function() {var event = new MouseEvent('click', {\n'view': window,\n'bubbles': true,\n});\nvar target = document.querySelector('#see_older a'); if (target) target.dispatchEvent(event);})();");
			}
			break;
		case 3:
			if (!this.drawerOpen && this.onMainPage && this.selectedTab < AppUtils.TAB_MORE) {
				// The old button is deselected here because selectedTab is advanced before
				// performClick; onClick then clears whatever selectedTab names, which is already
				// the new button, and selects the tapped one.
				this.bottomButtons.get(this.selectedTab).setSelected(false);
				++this.selectedTab;
				this.bottomButtons.get(this.selectedTab).performClick();
				this.bottomButtons.get(this.selectedTab).setSelected(true);
			}
			break;
		case 4:
			if (!this.drawerOpen) {
				if (this.onMainPage) {
					if (this.selectedTab > AppUtils.TAB_FEED) {
						this.bottomButtons.get(this.selectedTab).setSelected(false);
						--this.selectedTab;
						this.bottomButtons.get(this.selectedTab).performClick();
						this.bottomButtons.get(this.selectedTab).setSelected(true);
					}
				} else if (this.webView.canGoBack()) {
					this.webView.goBack();
				}
			}
		}

	}

	@Override
	public void onScrollChanged(int scrollY, int oldScrollY) {
		// Scroll reactions apply only outside classic mode and are chosen by the kind of page:
		// messages and friends pages react to scrolling up, feed pages to scrolling down near the
		// top, and other pages move the floating menu.
		if (!AppUtils.classicMode) {
			String url = this.webView.getUrl();
			if (AppUtils.isMessagesUrl(url)) {
				if (scrollY < oldScrollY) {
					this.runJavascript(
							"javascript:(function() {var event = new MouseEvent('click', {\n'view': window,\n'bubbles': true,\n});\nvar target = document.querySelector('#see_older_threads a'); if (target) target.dispatchEvent(event);})();");
				}
			} else if (AppUtils.isFeedUrl(url)) {
				// A feed scroll that moves down while the old position was under 100 px clicks the
				// 'see older' link; for example, going from 40 to 90 triggers it.
				if (scrollY > oldScrollY && oldScrollY < 100) {
					this.runJavascript(
							"javascript:(function() {var event = new MouseEvent('click', {\n'view': window,\n'bubbles': true,\n});\nvar target = document.querySelector('#see_older a'); if (target) target.dispatchEvent(event);})();");
				}
			} else if (AppUtils.isFriendsUrl(url)) {
				if (scrollY < oldScrollY) {
					this.runJavascript(
							"javascript:(function() {var event = new MouseEvent('click', {\n'view': window,\n'bubbles': true,\n});\nvar target = document.querySelector(' > .item'); if (target) target.dispatchEvent(event);})();");
				}
			} else if ((!AppUtils.isHomeUrl(url) || this.selectedTab == AppUtils.TAB_FEED)
					&& Math.abs(scrollY - oldScrollY) > this.fabScrollThreshold) {
				if (scrollY < oldScrollY) {
					this.fabMenu.hideMenuButton(true);
				} else {
					this.fabMenu.showMenuButton(true);
				}
			}

		}
	}

	@Override
	public void onProfileChanged(UserProfile profile) {

		AppUtils.interstitialLoader.showInterstitial();
		if (profile != null) {
			// avatarLoaded spares the account once in onReceivedTitle when the next title arrives
			// without a cookie.
			this.avatarLoaded = true;
			MainActivity.this.nameText.setText(profile.getName());

			Glide.with(getApplicationContext())
					.load(String.format(getString(R.string.image__avartar_url), AppUtils.currentUser.getId())).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>(300, 300) {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
							avatarImage.setImageBitmap(resource);

						}
					});

			Glide.with(getApplicationContext()).load(AppUtils.currentUser.getCoverUrl()).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>(300, 300) {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
							coverImage.setImageBitmap(resource);

						}
					});
			this.selectedTab = AppUtils.TAB_FEED;
			this.bottomButtons.get(selectedTab).setSelected(true);
		} else {
			AppUtils.currentUser = null;
			nameText.setText("");
			avatarImage.setImageResource(R.drawable.avatar);
			coverImage.setImageBitmap(null);
		}

		webView.loadUrl("https://m.facebook.com/home.php?sk=h_chr");
	}

	public void setClassicMode(boolean classicMode) {
		// Stops the current load before reloading in the new mode. The menu items are touched
		// here, so onCreateOptionsMenu must already have run.
		webView.stopLoading();
		AppUtils.classicMode = classicMode;
		appSettings.setClassicMode(classicMode);
		if (AppUtils.classicMode) {
			// Classic mode locks the drawer closed and hides the online and search items, the
			// floating menu and the bottom bar; leaving it restores them.
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			onlineFriendItem.setVisible(false);
			searchItem.setVisible(false);
			fabMenu.hideMenuButton(true);
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			onlineFriendItem.setVisible(true);
			searchItem.setVisible(true);
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		AppUtils.setPageMode(webView, true);
		webView.reload();
	}

	@JavascriptInterface
	public void setPartnerId(final String id) {
		// Called by the script from requestPartnerId with the chat partner's id. The menu change
		// is posted to the UI thread because bridge calls arrive on a WebView thread, while the id
		// is parsed on the calling thread.
		Log.e("setPartnerId", "partnerId: " + id);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				videoCallItem.setVisible(true);
			}
		});

		this.partnerId = Long.parseLong(id);
	}

	public void requestPartnerId() {
		// Runs only on API 21 and up, so below that the video-call item never appears and
		// videoCallReady stays false. The script reads the data-store JSON of the first presence
		// icon that has one and passes its userid to setPartnerId.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Log.e("setPartnerId", "doThingsWhenMessagesThreadLoaded");
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runJavascript(
							"javascript:(function() {\n\tvar idiv = document.querySelector('i.presence_icon[data-store]');\n\tvar user = JSON.parse(idiv.getAttribute('data-store'));\n\tadv.setPartnerId(user.userid.toString());\n})();");
					// Set once the script is queued, whether or not it finds an id; startVideoCall
					// uses it to skip the 'not available' toast.
					videoCallReady = true;
				}
			});

		}
	}

	@JavascriptInterface
	public void getNumberNoti(final String newFeed, final String requests, final String messages,
			final String notifications) {

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (newFeed.equals("0") || newFeed.equals(AppConstants.NO_VALUE)) {
					newFeedCount.setVisibility(View.INVISIBLE);
				} else {
					newFeedCount.setVisibility(View.VISIBLE);
					newFeedCount.setText(newFeed);
				}

				if (messages.equals("0") || messages.equals(AppConstants.NO_VALUE)) {
					messageCount.setVisibility(View.INVISIBLE);
				} else {
					messageCount.setVisibility(View.VISIBLE);
					messageCount.setText(messages);
				}

				if (requests.equals("0") || requests.equals(AppConstants.NO_VALUE)) {
					requestCount.setVisibility(View.INVISIBLE);
				} else {
					requestCount.setVisibility(View.VISIBLE);
					requestCount.setText(requests);
				}
				if (notifications.equals("0") || notifications.equals(AppConstants.NO_VALUE)) {
					notifyCount.setVisibility(View.INVISIBLE);
				} else {
					notifyCount.setVisibility(View.VISIBLE);
					notifyCount.setText(notifications);
				}
			}

		});

	}

	public void fetchPhotoFromPage() {
		// After 500 ms in the page, each element marked as a photo image has its data-store JSON
		// parsed and its imgsrc passed to getphoto, so every match opens its own viewer.
		runJavascript(
				"javascript: setTimeout(function() {\n  console.log('getphoto'); \n var t = document.querySelectorAll('[data-sigil=\"photo-image\"]');\n  \t for (var i = 0; i < t.length; i++) {\n  var lang=t[i]; \n var user = JSON.parse(lang.getAttribute('data-store'));\n   adv.getphoto(user.imgsrc.toString());\n \n  }} , 500);");

	}

	@JavascriptInterface
	public void onStatusChange(final String initialStatus) {
		// A non-empty status clears messageReady, so reportOnlineStatus stays idle until
		// onLoadResource sees another message resource.
		if (!"".equals(initialStatus)) {
			this.messageReady = false;
			if (this.messagesOpen) {
			}
		}

	}

	@JavascriptInterface
	public void getphoto(String url) {
		if (url != null) {

			Intent intent = new Intent(this, PhotoViewerActivity.class);
			ArrayList<String> photoUrls = new ArrayList<>();
			photoUrls.add(url);
			intent.putExtra("photo_url", photoUrls);
			intent.putExtra("start_position", 0);
			intent.putExtra("title_key", getTitle());
			this.startActivityForResult(intent, 777);
		}
	}

	public void startVideoCall() {
		// With no partner id, the 'not available yet' toast appears only before requestPartnerId
		// has queued its script; after that the press is silent. Once an id such as 12345 is
		// known, VideoCallActivity starts with it as a string.
		if (this.partnerId == 0) {
			if (!this.videoCallReady) {
				Toast.makeText(this, R.string.video_call_not_available_yet, Toast.LENGTH_LONG).show();
			}

		} else {

			Intent intent = new Intent(this, VideoCallActivity.class);
			intent.putExtra("title_key", this.getTitle());
			intent.putExtra("partner_id_key", String.valueOf(this.partnerId));
			this.startActivityForResult(intent, 55341);
		}

	}

	public String readStream(InputStream stream) {
		// The delimiter "\\A" matches only at the start of input, so the one token is the whole
		// stream, and an empty stream returns "". try-with-resources closes the Scanner and with
		// it the stream.
		try (Scanner s = new Scanner(stream).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	private void runJavascript(final String script) {
		// Every script waits 100 ms and then runs through evaluateJavascript on API 19 and up, or
		// through loadUrl below that. The 'javascript:' prefix reads as a statement label to
		// evaluateJavascript, so the same string works on both paths.
		AppUtils.runDelayed(100, new AppUtils.Callback() {
			public void onComplete() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (webView != null) {
						webView.evaluateJavascript(script, null);
					}
				} else if (webView != null) {
					webView.loadUrl(script);
				}

			}
		});
	}

	private void injectLanguageScript(int delay) {

		// After 500 ms, every language entry with class _d01 gets a click handler that cancels the
		// navigation and passes the entry's value attribute to changeLanguage.
		runJavascript(
				"javascript: setTimeout(function() {\n  console.log('changelanguage'); \n  var t = document.querySelectorAll('div._d01');\n  \t for (var i = 0; i < t.length; i++) {\n  var lang=t[i]; \n lang.addEventListener('click', function(event) {\n    event.preventDefault();\n   adv.changeLanguage(event.target.getAttribute('value'));\n });\n  } \n  }, 500);");
	}

	public void startNotiService() {
		// Used by onLoadResource when the activity is not resumed and notifications are enabled in
		// preferences.
		this.startService(new Intent(this, NotiService.class));
	}

	public class LiteWebChromeClient extends WebChromeClient {
		/**
		 * Returning true marks every console message as handled.
		 */
		public boolean onConsoleMessage(ConsoleMessage cm) {
			return true;
		}

		/**
		 * On API 23 and up the location permission is requested. If it is already granted, the
		 * page gets access at once; otherwise the callback and origin wait for
		 * onRequestPermissionsResult. Below API 23 access is granted directly, and access is never
		 * retained by the WebView.
		 */
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION" };
					MainActivity.this.permissionHelper.requestPermissions(permissions);
					if (MainActivity.this.checkCallingOrSelfPermission(
							"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
						callback.invoke(origin, true, false);
					} else {
						MainActivity.this.geoCallback = callback;
						MainActivity.this.geoOrigin = origin;
					}
				} else {
					callback.invoke(origin, true, false);
				}
			} catch (Exception e) {
			}

		}

		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
			// File selection is delegated to CustomeWebView, which receives the result through
			// handleActivityResult.
			return webView.showFileChooser(callback, params);
		}

		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			try {
				if (!AppUtils.classicMode) {
					// Composer pages get a top margin of one action-bar height on the refresh
					// layout; all other pages get none. onReceivedTitle and onPageFinished apply
					// the same rule.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainActivity.this.swipeRefresh.getLayoutParams();
					if (view.getUrl().contains("facebook.com/composer/")) {
						layoutParams.topMargin = MainActivity.this.getResources()
								.getDimensionPixelOffset(R.dimen.actionbar_height);
					} else {
						layoutParams.topMargin = 0;
					}

					MainActivity.this.swipeRefresh.setLayoutParams(layoutParams);
				}
			} catch (Exception e) {
			}

			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		/**
		 * Runs on every new page title and rebuilds the native state from the current address:
		 * toolbar title, bottom bar and banner, pull-to-refresh, video-call item, download button,
		 * up arrow versus drawer icon, selected tab and floating menu. All exceptions are
		 * swallowed, so a failure partway leaves the remaining steps undone.
		 */
		public void onReceivedTitle(WebView view, final String title) {
			super.onReceivedTitle(view, title);

			try {
				// Titles containing 'http' are not copied to the toolbar.
				if (!title.contains("http")) {
					MainActivity.this.setTitle(title);
				}

				if (MainActivity.this.accountManager.getCookie() != null) {
					if (AppUtils.classicMode) {

						bottomBar.setVisibility(View.GONE);

						changeModeText.setText(getString(R.string.change_defalt_fb));
					} else {

						bottomBar.setVisibility(View.VISIBLE);

						changeModeText.setText(getString(R.string.change_to_classic));
					}

					// The change-mode banner hides when the preference hides it, when on Wi-Fi
					// outside classic mode, or after the close icon was tapped; otherwise it
					// shows.
					if (MainActivity.this.appSettings.isChangeModeHidden()) {
						MainActivity.this.changeModeLayout.setVisibility(View.GONE);
					} else if (ConnectionType.getType(MainActivity.this) == "WIFI" && !AppUtils.classicMode
							|| MainActivity.closeLayoutDismissed) {
						MainActivity.this.changeModeLayout.setVisibility(View.GONE);
					} else {
						MainActivity.this.changeModeLayout.setVisibility(View.VISIBLE);
					}

					if (AppUtils.currentUser == null) {
						try {
							MainActivity.this.loadCurrentUser();
						} catch (Exception e) {
						}
					}
				} else {
					bottomBar.setVisibility(View.GONE);
					MainActivity.this.changeModeLayout.setVisibility(View.GONE);
					// Without a cookie the recorded user's account is removed, except on the first
					// title after onProfileChanged set avatarLoaded, which only clears that flag.
					if (AppUtils.currentUser != null && !MainActivity.this.avatarLoaded) {
						MainActivity.this.accountManager.removeAccount(AppUtils.currentUser.getId());
					} else if (MainActivity.this.avatarLoaded) {
						MainActivity.this.avatarLoaded = false;
					}
				}

				// A new title disarms a pending exit and clears pageLoaded, so later page starts
				// schedule the 3 s spinner stop.
				MainActivity.this.exitPending = false;
				MainActivity.this.pageLoaded = false;
				if (view.getUrl().contains("facebook.com/messages/thread")) {
					// Thread pages are loaded again with page mode false.
					AppUtils.setPageMode(MainActivity.this.webView, false);
					MainActivity.this.webView.loadUrl(view.getUrl());

				} else {
					// Read-message pages disable pull-to-refresh. Any other page hides the
					// video-call item, allows the buddy-list reload again and re-enables refresh.
					if (view.getUrl().contains("facebook.com/messages/read")) {

						if (MainActivity.this.swipeRefresh.isRefreshing()) {
							MainActivity.this.swipeRefresh.setRefreshing(false);
						}

						MainActivity.this.swipeRefresh.setEnabled(false);
					} else {

						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								videoCallItem.setVisible(false);
							}
						});

						MainActivity.this.buddyListHandled = false;
						MainActivity.this.swipeRefresh.setEnabled(true);
					}

					if (!AppUtils.classicMode) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainActivity.this.swipeRefresh.getLayoutParams();
						if (view.getUrl().contains("facebook.com/composer/")) {
							layoutParams.topMargin = MainActivity.this.getResources()
									.getDimensionPixelOffset(R.dimen.actionbar_height);
						} else {
							layoutParams.topMargin = 0;
						}

						MainActivity.this.swipeRefresh.setLayoutParams(layoutParams);
					}

					// A thread without a timestamp parameter starts polling, and when the page has
					// a #messageGroup element the script calls onMessageThreadLoaded, which asks
					// for the partner id.
					if ((view.getUrl().contains("facebook.com/messages/read/")
							|| view.getUrl().contains("facebook.com/messages/thread/"))
							&& !view.getUrl().contains("last_message_timestamp=")) {
						MainActivity.this.startNotificationPolling();
						runJavascript(
								"javascript:(function() {\tvar messageGroup = document.querySelector('#messageGroup');\nif (messageGroup) {\nadv.onMessageThreadLoaded(); };\n})();");
					}

					if ((view.getUrl().contains("photo.php")||view.getUrl().contains("photos")) && !AppUtils.classicMode) {
						// On photo pages outside classic mode the download button appears after 1
						// s.
						AppUtils.runDelayed(1000, new AppUtils.Callback() {
			                @Override
			                public void onComplete() {
			                    if (downloadImageButton != null) {
			                    	downloadImageButton.setVisibility(View.VISIBLE);
			                    }
			                }
			            });
					}else {


						// A page that is not home and whose title lacks 'facebook' counts as a
						// sub-page: the up arrow replaces the drawer icon and acts as back, the
						// floating menu hides and no tab stays selected.
						if (!AppUtils.isHomeUrl(view.getUrl()) && (title == null || !title.toLowerCase().contains("facebook"))) {
							downloadImageButton.setVisibility(View.GONE);
							MainActivity.this.fabMenu.hideMenuButton(true);
							MainActivity.this.onMainPage = false;
							if (MainActivity.this.actionBar != null) {
								MainActivity.this.drawerToggle.setDrawerIndicatorEnabled(false);
								MainActivity.this.actionBar.setDisplayHomeAsUpEnabled(true);
								MainActivity.this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										MainActivity.this.onBackPressed();
									}
								});
							}
							MainActivity.this.bottomButtons.get(MainActivity.this.selectedTab).setSelected(false);
						} else {

							downloadImageButton.setVisibility(View.GONE);

							MainActivity.this.onMainPage = true;
							if (MainActivity.this.actionBar != null) {
								MainActivity.this.actionBar.setDisplayHomeAsUpEnabled(false);
								MainActivity.this.drawerToggle.setDrawerIndicatorEnabled(true);
								MainActivity.this.drawerToggle.setToolbarNavigationClickListener(null);
							}

							// The notifications and request tabs keep their selection; any other
							// tab is derived from the address, and an index outside the
							// five-button list falls back to the feed.
							if (MainActivity.this.selectedTab != AppUtils.TAB_NOTIFICATIONS
									&& MainActivity.this.selectedTab != AppUtils.TAB_REQUEST) {
								MainActivity.this.selectedTab = AppUtils.getTabForUrl(view.getUrl());
							}

							if (MainActivity.this.selectedTab >= MainActivity.this.bottomButtons.size()) {
								MainActivity.this.selectedTab = AppUtils.TAB_FEED;
							}

							MainActivity.this.bottomButtons.get(MainActivity.this.selectedTab).setSelected(true);

							for (int i = 0; i < MainActivity.this.bottomButtons.size(); ++i) {
								if (i != MainActivity.this.selectedTab) {
									MainActivity.this.bottomButtons.get(i).setSelected(false);
								}
							}

							// The floating menu shows only on the feed tab.
							if (MainActivity.this.selectedTab != AppUtils.TAB_FEED) {
								MainActivity.this.fabMenu.hideMenuButton(true);
							} else {
								MainActivity.this.fabMenu.showMenuButton(true);
							}
						}
					}

				}

			} catch (Exception e) {
			}

		}

		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The orientation is ignored; both forms share one handler.
			this.onShowCustomView(view, callback);
		}

		public void onShowCustomView(View view, CustomViewCallback callback) {
			try {
				// A second request while a view is shown is refused by reporting it hidden at
				// once.
				if (MainActivity.this.customView != null) {
					callback.onCustomViewHidden();
				} else {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					MainActivity.this.customView = view;
					MainActivity.this.customViewCallback = callback;
					MainActivity.this.fabMenu.hideMenuButton(true);
					MainActivity.this.customViewContainer.addView(MainActivity.this.customView, params);
					MainActivity.this.customViewContainer.setVisibility(View.VISIBLE);
					MainActivity.this.customViewContainer.bringToFront();
					// The download button is raised above the full-screen video so it stays
					// reachable.
					MainActivity.this.downloadVideoButton.bringToFront();
				}
			} catch (Exception e) {
			}

		}

		public void onHideCustomView() {
			try {
				super.onHideCustomView();
				// Removes the view and notifies the WebView; clearing customView lets the next
				// onShowCustomView succeed.
				if (MainActivity.this.customView != null) {
					MainActivity.this.customView.setVisibility(View.GONE);
					MainActivity.this.customViewContainer.setVisibility(View.GONE);
					MainActivity.this.customViewContainer.removeView(MainActivity.this.customView);
					MainActivity.this.customViewCallback.onCustomViewHidden();
					MainActivity.this.customView = null;
				}
			} catch (Exception e) {
			}

		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			try {
				// Only off Wi-Fi. A load still under 15% records the time. Once progress passes
				// 50% with the banner hidden and a cookie present, more than 10 s since then shows
				// the banner; for example, 10% at 0 s and 60% at 12 s gives 12 s. The time is then
				// reset.
				if (ConnectionType.getType(MainActivity.this) != "WIFI") {
					if (newProgress < 15) {
						MainActivity.this.lastProgressTime = System.currentTimeMillis();
					}

					if (newProgress > 50 && MainActivity.this.changeModeLayout.getVisibility() == View.GONE) {
						int time = (int) ((System.currentTimeMillis() - MainActivity.this.lastProgressTime) / 1000L);
						if (time > 10 && MainActivity.this.accountManager.getCookie() != null) {
							MainActivity.this.changeModeLayout.setVisibility(View.VISIBLE);
						}

						MainActivity.this.lastProgressTime = System.currentTimeMillis();
					}
				}
			} catch (Exception e) {
			}

		}
	}

	public class LiteWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				String decodedUrl = URLDecoder.decode(url, "UTF-8");

				if (url.contains("youtube.com") || url.contains("youtu.be") || url.contains("market://")
						|| url.contains("mailto:") || url.contains("tel:") || url.contains("vid:")
						|| url.contains("fbsbx.com")) {
					MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else {
					if (decodedUrl.contains("https://scontent") && decodedUrl.contains("fb")) {
						Intent intent = new Intent(MainActivity.this, PhotoViewerActivity.class);
						ArrayList<String> photoUrls = new ArrayList<>();
						photoUrls.add(decodedUrl);
						intent.putExtra("photo_url", photoUrls);
						intent.putExtra("start_position", 0);
						intent.putExtra("title_key", "");
						MainActivity.this.startActivityForResult(intent, 777);
						return true;
					} else if (decodedUrl.contains("intent://")) {
						AppUtils.setPageMode(MainActivity.this.webView, false);
						// The user id is the text between 'user/' and '/?vc'; for example,
						// '.../user/12345/?vc...' gives 12345, which opens that message thread.
						String userId = decodedUrl.substring(decodedUrl.indexOf("user/") + 5,
								decodedUrl.indexOf("/?vc"));
						MainActivity.this.webView.loadUrl("https://m.facebook.com/messages/thread/" + userId);
						return true;
					} else if (decodedUrl.contains(AppConstants.REDIRECT_PREFIX) || !decodedUrl.contains("facebook.com")) {
						String otherLink;
						if (decodedUrl.contains(AppConstants.REDIRECT_PREFIX)) {
							// For redirects the target is the decoded text between the prefix and
							// '&h='; other non-site addresses are passed unchanged.
							otherLink = decodedUrl.substring(
									decodedUrl.indexOf(AppConstants.REDIRECT_PREFIX) + AppConstants.REDIRECT_PREFIX.length(),
									decodedUrl.indexOf("&h="));
						} else {
							otherLink = url;
						}

						Intent intent = new Intent(MainActivity.this, DetailsOtherLinkActivity.class);
						intent.putExtra("other_link", otherLink);
						MainActivity.this.startActivity(intent);
						return true;
					} else {
						if (decodedUrl == null || Uri.parse(decodedUrl).getHost().endsWith("facebook.com")
								|| Uri.parse(decodedUrl).getHost().endsWith("m.facebook.com")
								|| url.contains(".gif")) {
							return false;
						}

						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		private void injectPhotoScript(int delay) {
			// After 400 ms, every div._i81 holding an img has its src added through addPhoto and
			// gets a click handler that calls openPhoto with the src and the page's title text.
			// The lite_open_photo attribute marks handled elements, so repeated injections add no
			// second handler.
			MainActivity.this.runJavascript(
					"javascript: setTimeout(function() {\n"
							+ "    var t = document.querySelectorAll('div._i81');\n" + "  \tvar title_tag = document.querySelector('div._26p9');\n"
							+ "  \tvar title;\n" + "  \tif (title_tag) {\n" + "                title = title_tag.textContent;\n"
							+ "    }else {title = \"\"}\n" 
							+ "  \tconsole.log(title);\n"
							+ "    for (var i = 0; i < t.length; i++) {\n"
							+ "        var img_tags = t[i].getElementsByTagName('img');\n"
							+ "        if (img_tags.length > 0 && !t[i].hasAttribute(\"lite_open_photo\")) {\n"
							+ "            var img_tag = img_tags[0];\n"
							+ "            adv.addPhoto(img_tag.getAttribute('src'));\n"
							+ "             t[i].setAttribute(\"lite_open_photo\", \"yes\");\n"
							+ "            \n"
							+ "            \n"
							+ "            (function(img_tag) {\n"
							+ "                t[i].addEventListener('click', function(event) {\n"
							+ "                    event.preventDefault();\n"
							+ "                    console.log(title);\n"
							+ "                    adv.openPhoto(img_tag.getAttribute('src'), title);\n"
							+ "                });\n" + "            })(img_tag);\n"
							+ "        }\n" + "    }\n"
							+ "}, 400);");
		}

		public void onPageFinished(WebView view, String url) {
			try {
				// Each finished page stops the spinner and tells the resource cache to download
				// its pending files.
				MainActivity.this.swipeRefresh.setRefreshing(false);
				MainActivity.this.resourceCache.downloadPendingFiles();
				if (AppUtils.classicMode) {
					String cssData = null;

					try {
						cssData = MainActivity.this.readStream(MainActivity.this.getAssets().open("classic.css"));
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Classic mode inserts classic.css as a style element with id lmstyle; the
					// early return when that id exists stops repeat finishes from adding it twice.
					String script = "var parent = document.getElementsByTagName('head').item(0);var lmstyle = document.querySelector('#lmstyle');if (lmstyle) return;var style = document.createElement('style');style.type = 'text/css';style.id = 'lmstyle'; style.innerHTML = '';style.innerHTML += '"
							+ cssData + "'; ";
					script = script + "parent.appendChild(style);";
					view.loadUrl("javascript:(function(){" + script + "})();");
				} else {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainActivity.this.swipeRefresh.getLayoutParams();
					if (url.contains("facebook.com/composer/")) {
						layoutParams.topMargin = MainActivity.this.getResources()
								.getDimensionPixelOffset(R.dimen.actionbar_height);
					} else {
						layoutParams.topMargin = 0;
					}

					MainActivity.this.swipeRefresh.setLayoutParams(layoutParams);
					// Offline finishes show the error overlay; online ones deliver any pending
					// shared text.
					if (AppUtils.isOnline(MainActivity.this)) {
						if (MainActivity.this.pendingTextShare) {
							MainActivity.this.pendingTextShare = false;
							// Shared text is embedded as a quoted JS string literal
							MainActivity.this.runJavascript(
									"javascript:(function() {var target = document.querySelector('textarea'); \n"
											+ "if (target) { target.value = " + JSONObject.quote(MainActivity.this.pendingText)
											+ "; target.focus(); }})();");
						}
					} else {
						MainActivity.this.errorLayout.setVisibility(View.VISIBLE);
					}

					this.injectVideoScript(335);
					// An image share presses the page's view-photo button once and returns,
					// skipping super.onPageFinished.
					if (MainActivity.this.pendingPhotoOpen) {
						MainActivity.this.pendingPhotoOpen = false;
						MainActivity.this.runJavascript(
								"javascript:(function(){document.querySelector('button[name=\"view_photo\"]').click() })();");
						return;
					}
				}
			} catch (Exception e) {
			}

			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// Reaching the dialog close-return address sends the WebView to the home page.
				if (url != null && url.contains("facebook.com/dialog/return/close")) {
					MainActivity.this.webView.loadUrl(AppConstants.HOME_URL);
				}

				// Resetting the count lets isLocalResource theme the first stylesheet of the new
				// page.
				MainActivity.this.cssCount = 0;
				MainActivity.this.swipeRefresh.setRefreshing(true);
				// While pageLoaded is false the spinner is forced off after 3 s.
				if (!MainActivity.this.pageLoaded) {
					AppUtils.runDelayed(3000, new AppUtils.Callback() {
						public void onComplete() {
							if (MainActivity.this.swipeRefresh != null) {
								MainActivity.this.swipeRefresh.setRefreshing(false);
							}

						}
					});
				}
			} catch (Exception e) {
			}

			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// This callback also reports failed sub-resources, and any error shows the overlay and
			// stops the spinner.
			super.onReceivedError(view, request, error);

			try {
				MainActivity.this.errorLayout.setVisibility(View.VISIBLE);
				if (MainActivity.this.swipeRefresh != null && MainActivity.this.swipeRefresh.isRefreshing()) {
					MainActivity.this.swipeRefresh.setRefreshing(false);
				}
			} catch (Exception e) {
			}

		}

		/**
		 * Watches every resource address to drive page features. Message-thread resources start
		 * polling and arm reportOnlineStatus; photo viewer resources run the photo script in two
		 * passes; chat, badge and one script resource start polling or the background service;
		 * buddy-list links are cut short. Polling is also started after every resource that does
		 * not end in the buddy-list reload.
		 */
		public void onLoadResource(WebView view, String url) {
			try {
				if (url != null && url.contains("/messages")) {
					if (url.contains("facebook.com/messages/read/") || url.contains("facebook.com/messages/thread/")) {
						if (!url.contains("last_message_timestamp=")) {
							MainActivity.this.startNotificationPolling();
						}

						MainActivity.this.messagesOpen = true;
						MainActivity.this.currentMessageUrl = url;
						MainActivity.this.messageReady = true;
						this.reportOnlineStatus();
					}
				} else {
					if (url != null && (url.contains("facebook.com/stories.php?aftercursor") || url.contains("tsid=")
							|| url.contains("v=year-overview&timecutoff="))) {
						if (url.contains("language")) {
							MainActivity.this.injectLanguageScript(2000);
						}
					} else if (url != null && url.contains("facebook.com/")
							&& (url.contains("photos/viewer/?photoset_token=")
									|| url.contains("&mds=%2Fphotos%2Fviewer%2F%3Fphotoset_token"))) {
						MainActivity.this.photoPageFlag = false;
						MainActivity.this.photoUrls = new ArrayList<>();
						if (MainActivity.this.photoPages.contains(url)) {
							MainActivity.this.photoPageNew = false;
						} else {
							MainActivity.this.photoPageNew = true;
							MainActivity.this.photoPages.add(url);
						}

						this.injectPhotoScript(2500);
					} else if (url != null && url.contains("facebook.com/photos/snowflake/page")) {
						MainActivity.this.photoPageFlag = false;
					} else if (!MainActivity.this.photoPageFlag
							&& (url != null && (url.contains("m.facebook.com/favicon.ico") && !MainActivity.this.photoPageNew
									|| url.contains("https://scontent")))) {
						MainActivity.this.photoPageFlag = true;
						this.injectPhotoScript(50);
					} else if (url != null && url.contains("facebook.com/photo.php?fbid=")) {
						MainActivity.this.photoFbidFlag = false;
					} else if (url != null && (url.contains("facebook.com/chat/thread_info/?other_user_fbids")
							|| url.contains("facebook.com/chat/user_info/?ids"))) {
						// Polling inside the page when the activity is resumed; otherwise the
						// notification service, if notifications are enabled.
						if (MainActivity.activityResumed) {
							MainActivity.this.startNotificationPolling();
						} else if (MainActivity.this.appSettings.isNotificationsEnabled()) {
							MainActivity.this.startNotiService();
						}
					} else if (url != null
							&& url.contains("static.xx.fbcdn.net/rsrc.php/v2/y3/r/nXYpRVp452M.js")) {
						if (MainActivity.activityResumed) {
							MainActivity.this.startNotificationPolling();
						} else if (MainActivity.this.appSettings.isNotificationsEnabled()) {
							MainActivity.this.startNotiService();
						}
					} else if (url != null && url.contains("facebook.com/feed/badge/")) {
						if (MainActivity.activityResumed) {
							MainActivity.this.startNotificationPolling();
						} else if (MainActivity.this.appSettings.isNotificationsEnabled()) {
							MainActivity.this.startNotiService();
						}
					}

					this.injectVideoScript(2357);
				}

				// Cuts the address right after 'click_type=buddylist', whose 20 characters give
				// the offset, and reloads it once; buddyListHandled blocks repeats until
				// onReceivedTitle resets it.
				if (!MainActivity.this.buddyListHandled && url.contains("click_type=buddylist")) {
					url = url.substring(0, url.indexOf("click_type=buddylist") + 20);
					MainActivity.this.webView.stopLoading();
					MainActivity.this.webView.loadUrl(url);
					MainActivity.this.buddyListHandled = true;
					return;
				}
			} catch (Exception e) {
			}

			super.onLoadResource(view, url);
			MainActivity.this.startNotificationPolling();
		}

		private void reportOnlineStatus() {
			// Runs only while messageReady, activityResumed and messagesOpen are all true. The
			// script reads the thread's last-active text and passes it to onStatusChange.
			if (MainActivity.this.messageReady && MainActivity.activityResumed && MainActivity.this.messagesOpen) {
				MainActivity.this.runJavascript(
						"javascript:(function() {\n\tvar statusDiv = document.querySelector('#root.maxwidth.acw[role=\\\"main\\\"]>div>._55wr._4g33._52we._44qk span.fbLastActiveTimestamp');\n\tadv.onStatusChange(statusDiv.innerHTML);\n})();");
			}

		}

		public void injectVideoScript(int delay) {
			// Defines window.prepareVideo, which finds elements whose data-sigil contains
			// inlineVideo, deletes that sigil so they are handled once, and makes a click call
			// processVideo with the src and videoID from their data-store JSON. The second script
			// sets it as window.onload.
			webView.loadUrl(
					"javascript:(window.prepareVideo = function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');" +
							"for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;" +
							"if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;" +
							"console.log(i);var jsonData = JSON.parse(el[i].dataset.store);" +
							"el[i].setAttribute('onClick', 'adv.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");

			webView.loadUrl(
					"javascript:(function() { window.onload=prepareVideo; })()");

		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			WebResourceResponse response = null;

			try {
				response = this.interceptRequest(url);
			} catch (Exception e) {
			}

			return response;
		}

		/**
		 * Synchronized because WebView calls shouldInterceptRequest off the UI thread, and
		 * cssCount and the cache are shared. Matching .jpg or .png requests go to the resource
		 * cache; local resources are built here; other stylesheets go to the cache; everything
		 * else returns null.
		 */
		private synchronized WebResourceResponse interceptRequest(String url) {
			if ((url.contains(".jpg") || url.contains(".png"))
					&& (url.contains("https://static") || url.contains("png?efg=eyJpIjoidCJ9"))) {
				return MainActivity.this.resourceCache.interceptRequest(url);
			} else {
				if (MainActivity.this.isLocalResource(url)) {
					return this.buildLocalResponse(url);
				}

				if (url.contains(".css")) {
					return MainActivity.this.resourceCache.interceptRequest(url);
				}
			}
			return null;
		}

		/**
		 * For the first stylesheet, the cached sheet text is followed by the theme asset named in
		 * preferences, with 'user_name' replaced by the current user's user name. For a lite_file
		 * address a drawable is returned as PNG bytes. Any other case, or a failed read, returns
		 * null.
		 */
		private WebResourceResponse buildLocalResponse(String url) {
			WebResourceResponse response = null;
			InputStream inputStream;

			if (url.contains(".css")) {
				try {
					String element = MainActivity.this.resourceCache.loadText(url);
					inputStream = MainActivity.this.getAssets().open(MainActivity.this.appSettings.getTheme());
					String data = element + "\n "
							+ (AppUtils.currentUser != null ? MainActivity.this.readStream(inputStream).replace("user_name", AppUtils.currentUser.getUserName()) : MainActivity.this.readStream(inputStream));
					response = new WebResourceResponse("text/css", "UTF-8", new ByteArrayInputStream(data.getBytes("UTF-8")));
					return response;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("https://lite_file")) {
				String name = url.substring(18).split("/")[0];
				int identifier = MainActivity.this.getResources().getIdentifier(name, "drawable", MainActivity.this.getPackageName());
				Bitmap bm = BitmapFactory.decodeResource(MainActivity.this.getResources(), identifier);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				response = new WebResourceResponse("text/html", "UTF-8", inputStream);
				if (response != null) {
					return response;
				}
			}

			return null;
		}

		/**
		 * Pre-API 21 form with the same routing.
		 */
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = null;

			try {
				response = this.interceptRequest(url);
			} catch (Exception e) {
			}

			return response;
		}
	}

	@JavascriptInterface
	public boolean addPhoto(String imageUrl) {
		if (MainActivity.this.photoUrls == null) {
			MainActivity.this.photoUrls = new ArrayList<>();
		}

		if (!MainActivity.this.photoUrls.contains(imageUrl)) {
			MainActivity.this.photoUrls.add(imageUrl);
		}

		return true;
	}

	@JavascriptInterface
	public void onMessageThreadLoaded() {
		requestPartnerId();
	}

	@JavascriptInterface
	public boolean openPhoto(String imageUrl, String title) {
		if ("".equals(title)) {
			try {
				title = (String) MainActivity.this.getTitle();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Intent intent = new Intent(MainActivity.this, PhotoViewerActivity.class);
		if (MainActivity.this.photoUrls != null) {
			int startPosition = MainActivity.this.photoUrls.indexOf(imageUrl);
			if (startPosition > -1) {

				intent.putExtra("photo_url", MainActivity.this.photoUrls);
				intent.putExtra("start_position", startPosition);
				intent.putExtra("title_key", title);
				MainActivity.this.startActivityForResult(intent, 777);
				return true;
			}
		}

		ArrayList<String> photoUrls = new ArrayList<>();
		photoUrls.add(imageUrl);
		intent.putExtra("photo_url", photoUrls);
		intent.putExtra("start_position", 0);
		intent.putExtra("title_key", title);
		MainActivity.this.startActivityForResult(intent, 777);
		return true;
	}

	@JavascriptInterface
	public void changeLanguage(final String langcode) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("https://m.facebook.com/intl/save_locale/?loc=" + Uri.encode(langcode) + "&href="
						+ Uri.encode(AppConstants.HOME_URL));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops references to the helpers and destroys the classic WebView after super.onDestroy.
		super.onDestroy();
		this.accountManager = null;
		this.permissionHelper = null;
		this.appSettings = null;
		if (classicWebView != null)
			this.classicWebView.destroy();
		this.classicWebView = null;
		
		this.adManager = null;
		this.purchaseHelper = null;
		if (this.swipeRefresh != null)
			this.swipeRefresh.destroyDrawingCache();
		this.swipeRefresh = null;
		
		if (this.bottomBar != null) {
			this.bottomBar.removeAllViews();
			this.bottomBar.destroyDrawingCache();
			this.bottomBar = null;
		}

	}

	public void onActionModeStarted(ActionMode mode) {

	}

	@JavascriptInterface
	public boolean setVideoUrl(final String url) {
		this.videoUrl = url;
		return true;
	}
	@JavascriptInterface
	public void onVideoClicked(final String videoData){
		Log.e("VideoClick", "onVideoClicked " + videoData);
		try {
			JSONObject videoJsonData = new JSONObject(videoData);
			this.videoUrl = videoJsonData.getString("src");
			videoUrls.add(this.videoUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The settings result applies only what changed: text zoom, theme (night mode plus bar
	 * colour), classic mode, and image loading, each followed by a reload. Every other request
	 * code is passed on to the purchase helper, the WebView's file chooser and, when present, the
	 * permission helper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == settingsRequestCode) {
			if (textZoom != appSettings.getTextSize()) {
				textZoom = appSettings.getTextSize();
				webView.getSettings().setTextZoom(textZoom);
				webView.reload();
			}
			if (lastTheme != null && !lastTheme.equals(appSettings.getTheme())) {
				if (appSettings.isDefaultTheme()) {
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					bottomBar.setBackground(new ColorDrawable(Color.WHITE));
				} else {
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					bottomBar.setBackground(new ColorDrawable(Color.DKGRAY));
				}

				lastTheme = appSettings.getTheme();
				webView.reload();
			}
			if (AppUtils.classicMode != appSettings.isClassicMode()) {
				AppUtils.classicMode = appSettings.isClassicMode();
				// A changed classic mode hides the banner when preferences hide it, shows it in
				// classic mode, and in any other case leaves it as it was.
				if (appSettings.isChangeModeHidden()) {
					changeModeLayout.setVisibility(View.GONE);
				} else if (AppUtils.classicMode) {
					changeModeLayout.setVisibility(View.VISIBLE);
				}

				if (AppUtils.classicMode) {
					changeModeText.setText(getString(R.string.change_defalt_fb));
				} else {
					changeModeText.setText(getString(R.string.change_to_classic));
				}

				setClassicMode(AppUtils.classicMode);
			}

			if (loadImages != appSettings.isLoadImage()) {
				loadImages = appSettings.isLoadImage();
				if (loadImages) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				} else {
					webView.getSettings().setLoadsImagesAutomatically(false);
				}

				webView.reload();
			}
		} else {
			this.purchaseHelper.handleActivityResult(requestCode, resultCode, data);
			this.webView.handleActivityResult(requestCode, resultCode, data);
			if (permissionHelper != null) {
				permissionHelper.handleActivityResult(requestCode, resultCode, data);
			}

		}
	}

	// Only the first stylesheet of each page load is rewritten with the local theme
	public boolean isLocalResource(String url) {
		// && binds before ||, so the counter grows only for stylesheet addresses. The first .css
		// request after a page start gives 1 and is themed; the second gives 2 and is not. Any
		// lite_file address matches on its own.
		return url != null && url.contains(".css") && ++this.cssCount == 1
				|| (url != null && url.startsWith("https://lite_file"));
	}

	public void startNotificationPolling() {
		// Installs an in-page interval that every 500 ms reads the four badge counters and passes
		// their text to getNumberNoti. Each call adds another interval.
		this.notificationPolling = true;
		runJavascript(
				"javascript:setInterval(function() {"
						+ "var newfeed = document.querySelector('#feed_jewel > ._19no > ._59tf > ._59tg'); "
						+ "var request = document.querySelector('#requests_jewel > ._19no > ._59tf > ._59tg'); "
						+ "var messenger = document.querySelector('#messages_jewel > ._19no > ._59tf > ._59tg'); "
						+ "var notify = document.querySelector('#notifications_jewel > ._19no > ._59tf > ._59tg'); "
						+ "{adv.getNumberNoti(newfeed.innerHTML,request.innerHTML,messenger.innerHTML,notify.innerHTML);}},500);");

	}

	/**
	 * When fine location is granted and a geolocation prompt is waiting, the stored callback
	 * grants access to the stored origin.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissions != null && grantResults != null) {
			for (int i = 0; i < permissions.length; ++i) {
				if (this.geoCallback != null && grantResults.length > 0
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED
						&& permissions[i].equals("android.permission.ACCESS_FINE_LOCATION")) {
					this.geoCallback.invoke(this.geoOrigin, true, false);
				}
			}
		}

	}

	@JavascriptInterface
	public void processVideo(String vSrc, String videoName) {
		String vName = videoName.substring(0,8);
		Intent intent = new Intent(MainActivity.this, VideoActivity.class);
		intent.putExtra("VideoUrl", vSrc);
		intent.putExtra("VideoName", vName);
		startActivity(intent);
	}



}
