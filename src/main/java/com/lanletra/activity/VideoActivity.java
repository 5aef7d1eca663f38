/*
 * Plays the video at the "VideoUrl" extra in a VideoView with standard playback controls, titled
 * from the "VideoName" extra; playback starts as soon as the screen is created.
 */
package com.lanletra.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nbapstudio.fblite.R;

public class VideoActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setTitle(getIntent().getStringExtra("VideoName"));
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		// Anchored to the video view so the control bar appears over the video.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VideoUrl")));
		videoView.start();
	}
}
