/*
 * Creates the videoview layout and at once starts playing, in its surface_view, the file path
 * passed as the "videofilename" extra.
 */
package com.dorsalia.videomaker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file named by the "videofilename" extra.
 */
public class ViewVideo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
		videoView.start();
	}
}
