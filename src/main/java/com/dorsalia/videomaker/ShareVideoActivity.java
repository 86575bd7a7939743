/*
 * Shows a thumbnail of a recorded video, whose path arrives in the videofilename extra, with
 * buttons to play or share it. The banner ad is loaded only while the purchase flag in Settings is
 * false. playVideo forwards the same path to ViewVideo, and shareVideo offers it to any app that
 * accepts video/mp4.
 */
package com.dorsalia.videomaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;

public class ShareVideoActivity extends Activity {

	Button facebookShare, gmailShare;
	String filename;
	ImageView imageView;
	AdView adView;
	Settings setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);

		setting = Settings.getSettings(this);

		if (!setting.getPurchasedFlag()) {
			// show the banner ad
			adView = (AdView) findViewById(R.id.ad);
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest());
		}

		filename = getIntent().getStringExtra("videofilename");

		// The mini thumbnail is null if the video cannot be decoded.
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filename,
				MediaStore.Video.Thumbnails.MINI_KIND);

		imageView = (ImageView) findViewById(R.id.imageView1);
		// From Jelly Bean on, the thumbnail becomes the background so the play icon can be drawn
		// over it; older versions show only the thumbnail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackground(new BitmapDrawable(thumb));
			imageView.setImageResource(R.drawable.play);
		} else {
			imageView.setImageBitmap(thumb);
		}

	}

	public void playVideo(View view) {
		Intent intent = new Intent(this, ViewVideo.class);
		intent.putExtra("videofilename", filename);
		startActivity(intent);
	}

	public void shareVideo(View view) {

		// The path is sent as a file URI in EXTRA_STREAM through a chooser; if no app can take it,
		// the exception is caught and nothing happens.
		Uri videoURI = Uri.fromFile(new File(filename));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		intent.putExtra(Intent.EXTRA_STREAM, videoURI);
		try {
			startActivity(Intent.createChooser(intent, "Upload video via:"));
		} catch (ActivityNotFoundException ex) {

		}
	}
}
