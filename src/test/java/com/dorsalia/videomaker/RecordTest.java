/*
 * Tests the recording path from the camera screen through the conversion service. The video comes
 * out reversed, sized to the surface and with music; failures and a busy camera are reported; low
 * storage asks first; and an unpaid recording stops by itself. Each test records through the
 * helpers of AppTest, then runs the started service and checks the file, the toast, the progress
 * notification and the Record button.
 */
package com.dorsalia.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.DeviceCamera;

public class RecordTest extends AppTest {

	@Test
	public void recordedClipBecomesReversedVideoWithMusic() throws Exception {
		MJPEGFFMPEGTest screen = cameraScreen().get();
		// Brightness rises by 11 a frame, from 20 to 229, so the reversed video's frames must get
		// darker one after another.
		int[] brightness = new int[20];
		for (int i = 0; i < brightness.length; i++)
			brightness[i] = 20 + 11 * i;
		record(screen, brightness);
		screen.findViewById(R.id.RecordButton).performClick();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Intent started = runStartedService();
		// Of the 20 delivered frames, the service is asked for 14; the width and height are those
		// of the 480x640 surface.
		assertEquals(14, started.getIntExtra("frames", 0));
		assertEquals(480, started.getIntExtra("surfaceWidth", 0));
		assertEquals(640, started.getIntExtra("surfaceHeight", 0));

		File[] videos = reverseCamFolder().listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].getName().matches("ReverseCam\\d+\\.mp4"));
		List<Double> luma = new ArrayList<>();
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(videos[0])) {
			grabber.start();
			assertEquals(480, grabber.getImageWidth());
			assertEquals(640, grabber.getImageHeight());
			assertTrue(grabber.getAudioChannels() > 0);
			Frame frame;
			while ((frame = grabber.grabImage()) != null)
				luma.add(meanOfFirstChannel(frame));
		}
		assertEquals(14, luma.size());
		// Each frame must be more than 4 darker than the one before, which means reversed order,
		// with room for encoding loss below the step of 11.
		for (int i = 1; i < luma.size(); i++)
			assertTrue("frame " + i + " of " + luma, luma.get(i) < luma.get(i - 1) - 4);

		// The recorded frames are gone once the conversion ends.
		assertEquals(0, framesFolder().list().length);
		waitFor(() -> "Reverse Video Created".equals(progressText()));
		assertEquals("Reverse Video Created", ShadowToast.getTextOfLatestToast());
		waitFor(() -> screen.findViewById(R.id.RecordButton).isEnabled());
	}

	@Test
	public void failedConversionIsReported() throws Exception {
		MJPEGFFMPEGTest screen = cameraScreen().get();
		// A file stands where the videos folder goes, so the video cannot be written.
		assertTrue(reverseCamFolder().createNewFile());
		record(screen, 100, 100, 100, 100, 100, 100, 100, 100);
		screen.findViewById(R.id.RecordButton).performClick();
		runStartedService();

		// The failure reaches both a toast and the progress notification, and Record becomes
		// usable again.
		assertEquals("Video Conversion Failed", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "Video Conversion Failed".equals(progressText()));
		waitFor(() -> screen.findViewById(R.id.RecordButton).isEnabled());
	}

	@Test
	public void unreadableMusicGivesVideoWithoutSound() throws Exception {
		MJPEGFFMPEGTest screen = cameraScreen().get();
		// Truncates the chosen music file to zero bytes.
		new FileOutputStream(Settings.getSettings(screen).getMusicFile()).close();
		record(screen, 100, 100, 100, 100, 100, 100, 100, 100);
		screen.findViewById(R.id.RecordButton).performClick();
		runStartedService();

		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(reverseCamFolder().listFiles()[0])) {
			grabber.start();
			// The video has no sound track but still holds its frames: eight delivered frames give
			// two, six fewer, just as 20 gave 14 above.
			assertEquals(0, grabber.getAudioChannels());
			int frames = 0;
			while (grabber.grabImage() != null)
				frames++;
			assertEquals(2, frames);
		}
	}

	@Test
	public void busyCameraIsReportedAndNothingRecords() {
		DeviceCamera.busy = true;
		MJPEGFFMPEGTest screen = cameraScreen().get();
		assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.RecordButton).performClick();
		// Two taps, as for start and stop; neither starts a conversion.
		screen.findViewById(R.id.RecordButton).performClick();
		assertNull(shadowOf(screen.getApplication()).peekNextStartedService());
	}

	@Test
	public void lowMemoryAsksBeforeRecording() {
		Device.freeSpaceMb(20);
		MJPEGFFMPEGTest screen = cameraScreen().get();

		// With 20 MB free, the first Record tap shows the Low Memory warning.
		record(screen, 100);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("Low Memory"));
		// Declining leaves recording off, so a frame delivered afterwards writes no file.
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frames(screen, 100);
		assertEquals(0, framesFolder().list().length);

		// Tapping Record again asks again; accepting lets the next frame be written as one file.
		record(screen);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frames(screen, 100);
		assertEquals(1, framesFolder().list().length);
	}

	@Test
	public void unpaidRecordingStopsAfterFifteenSecondsAndOffersUpgrade() {
		MJPEGFFMPEGTest screen = cameraScreen().get();
		record(screen, 100);
		// At 14 s no conversion has started; by 16 s recording has stopped on its own, the service
		// has started and the upgrade screen has opened, so the limit lies in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertNull(shadowOf(screen.getApplication()).peekNextStartedService());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(CreateVideoService.class.getName(), shadowOf(screen.getApplication())
				.getNextStartedService().getComponent().getClassName());
		assertEquals(InAppBilling.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The text of the conversion's progress notification. */
	private static CharSequence progressText() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private static double meanOfFirstChannel(Frame frame) {
		java.nio.ByteBuffer pixels = (java.nio.ByteBuffer) frame.image[0];
		long sum = 0;
		int count = 0;
		// Samples the first byte of every seventh pixel in the buffer: with 3 channels the step is
		// 21 bytes, so a 480x640 image of 921600 bytes gives 43886 samples.
		for (int i = 0; i < pixels.limit(); i += frame.imageChannels * 7, count++)
			sum += pixels.get(i) & 0xff;
		return (double) sum / count;
	}
}
