/*
 * Tests the upgrade: only a paid answer from the billing service sets the purchased flag, which
 * hides the ad banners and lengthens the recording limit. While unpaid, banners show, and tapping
 * one during recording stops it and starts the conversion.
 */
package com.dorsalia.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import billing.StoreBilling;

public class UpgradeTest extends AppTest {

	@Test
	public void onlyPaidPurchaseLiftsAdsAndTimeLimit() throws Exception {
		ActivityController<MJPEGFFMPEGTest> camera = cameraScreen();
		camera.get().findViewById(R.id.inappButton).performClick();
		Intent upgrade = shadowOf(camera.get()).getNextStartedActivity();
		InAppBilling billing = Robolectric.buildActivity(InAppBilling.class, upgrade).setup().get();

		// Billing answers unpaid after each fresh start, so this first buy fails and the upgrade
		// screen stays open.
		billing.findViewById(R.id.buyButton).performClick();
		assertFalse(Settings.getSettings(billing).getPurchasedFlag());
		assertEquals(billing.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(billing.isFinishing());

		StoreBilling.answerPaidForTests(true);
		billing.findViewById(R.id.buyButton).performClick();
		assertTrue(Settings.getSettings(billing).getPurchasedFlag());
		assertTrue(billing.isFinishing());

		// After a pause and resume, the camera screen no longer shows its ad.
		camera.pause().resume();
		assertEquals(View.GONE, camera.get().findViewById(R.id.ad).getVisibility());
		record(camera.get(), 100);
		// A paid recording runs past 119 s and stops by 121 s with the maximum-length toast,
		// starting the conversion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertNull(shadowOf(camera.get().getApplication()).peekNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("MAX Video Length Reached", ShadowToast.getTextOfLatestToast());
		assertEquals(CreateVideoService.class.getName(), shadowOf(camera.get().getApplication())
				.getNextStartedService().getComponent().getClassName());

		assertEquals(View.GONE, banner(ListActivity.class, null));
		// The list and share screens hide their banners too; a.mp4 need not exist for the share
		// screen to open.
		assertEquals(View.GONE, banner(ShareVideoActivity.class, "a.mp4"));
	}

	@Test
	public void bannersShowUnpaidAndLeavingThroughAdStopsRecording() {
		MJPEGFFMPEGTest camera = cameraScreen().get();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.ad).getVisibility());
		assertEquals(View.VISIBLE, banner(ListActivity.class, null));
		assertEquals(View.VISIBLE, banner(ShareVideoActivity.class, "a.mp4"));

		record(camera, 100);
		// Tapping the ad leaves the app through it, which stops recording: Record is disabled and
		// the conversion service is started.
		camera.findViewById(R.id.ad).performClick();
		assertFalse(camera.findViewById(R.id.RecordButton).isEnabled());
		assertEquals(CreateVideoService.class.getName(), shadowOf(camera.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	static int banner(Class<? extends Activity> screen, String video) {
		// The list screen gets a null videofilename; the other screens get a path in the
		// ReverseCam folder.
		Intent intent = new Intent().putExtra("videofilename",
				video == null ? null : new File(reverseCamFolder(), video).getPath());
		return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.ad)
				.getVisibility();
	}
}
