/*
 * Reads a list of photo URLs, a title and a start index from the intent, and shows each photo as
 * one ViewPager page loaded by Glide. A menu action hands the URL of the current page to the
 * system DownloadManager. The pager's current item is the only link between paging and saving,
 * which is how the save action picks the photo on screen.
 */
package com.lanletra.activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nbapstudio.fblite.R;

import java.util.ArrayList;

// The photos one page each, opening at the start position; the save action downloads the one shown
public class PhotoViewerActivity extends AppCompatActivity {
	private ArrayList<String> photoUrls;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		photoUrls = getIntent().getStringArrayListExtra("photo_url");
		setTitle(getIntent().getCharSequenceExtra("title_key"));
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photoUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fresh ImageView added to the container and returned as its own
				// page key, which is why isViewFromObject compares by identity and destroyItem
				// casts the key back to a View.
				ImageView image = new ImageView(PhotoViewerActivity.this);
				container.addView(image);
				Glide.with(PhotoViewerActivity.this).load(photoUrls.get(position)).into(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Without the "start_position" extra the pager opens at page 0.
		pager.setCurrentItem(getIntent().getIntExtra("start_position", 0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other menu item goes to the superclass unchanged.
		if (item.getItemId() != R.id.action_save) {
			return super.onOptionsItemSelected(item);
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(photoUrls.get(pager.getCurrentItem())));
		request.setTitle(getTitle());
		// Lets the media scanner index the saved file, so gallery apps can list it.
		request.allowScanningByMediaScanner();
		// The download notification stays visible after the file completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file name is the current time in milliseconds plus .jpg, e.g. 123456789.jpg, so
		// repeated saves of one photo make separate files.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + ".jpg");
		((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		return true;
	}
}
