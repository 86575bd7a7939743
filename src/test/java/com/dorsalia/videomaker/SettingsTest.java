/*
 * Tests the settings screen and the camera controls. The chosen music and effect are saved, reach
 * the camera and decide the sound of the next video; the flash toggle is saved and drives the
 * torch while recording; the switch button opens the front camera; and zoom stays inside the
 * camera's range. The device setup made before each screen opens decides which controls the camera
 * offers.
 */
package com.dorsalia.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.ZoomControls;

import java.io.File;
import java.nio.ShortBuffer;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import host.Device;

public class SettingsTest extends AppTest {

	@Test
	public void chosenEffectAndMusicReachCameraAndNextVideo() throws Exception {
		MJPEGFFMPEGTest camera = cameraScreen().get();
		// Fresh settings open at music 2 and effect 2; choosing music 1 and effect 4 gives
		// BananaMoonshine.mp3 and sepia.
		choose(camera, 2, 2, 1, 4);
		Settings settings = Settings.getSettings(camera);
		assertTrue(settings.getMusicFile().endsWith("/.com.dorsalia.reversecam/BananaMoonshine.mp3"));
		assertEquals("sepia", settings.getEffect());
		assertEquals("sepia", Device.openCamera(camera).getParameters().getColorEffect());
		// The new video's sound is about 523 Hz, within 30 Hz either way.
		assertEquals(523, pitchOfNextVideo(camera), 30);

		// The screen reopens at the positions just chosen; music 3 means no music at all, so the
		// next video is silent.
		choose(camera, 1, 4, 3, 4);
		assertEquals("NONE", settings.getMusicFile());
		assertEquals(0, pitchOfNextVideo(camera), 0);
	}

	/** Opens the settings, checks the saved positions, chooses, closes and returns. */
	static void choose(MJPEGFFMPEGTest camera, int savedMusic, int savedEffect, int music, int effect) {
		camera.findViewById(R.id.settingButton).performClick();
		Intent open = shadowOf(camera).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		Spinner musicSpinner = settings.findViewById(R.id.musicfilespinner);
		Spinner effectSpinner = settings.findViewById(R.id.effectsspinner);
		assertEquals(savedMusic, musicSpinner.getSelectedItemPosition());
		assertEquals(savedEffect, effectSpinner.getSelectedItemPosition());
		musicSpinner.setSelection(music);
		effectSpinner.setSelection(effect);
		// Idles so the spinners' selection callbacks run before the screen closes.
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.buttonCloseSettings).performClick();
		assertTrue(settings.isFinishing());
		// The camera screen gets a cancel result whatever was chosen; the choices still reach it,
		// since they are saved in Settings.
		shadowOf(camera).receiveResult(open, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records and converts a clip; the pitch of its sound in Hz, 0 for none. */
	static double pitchOfNextVideo(MJPEGFFMPEGTest camera) throws Exception {
		File[] earlier = reverseCamFolder().listFiles();
		// listFiles gives null while the folder does not exist; old videos are deleted so that the
		// only file afterwards is the new one.
		if (earlier != null)
			for (File old : earlier)
				old.delete();
		record(camera, 50, 100, 150, 200, 50, 100, 150, 200);
		camera.findViewById(R.id.RecordButton).performClick();
		runStartedService();
		waitFor(() -> camera.findViewById(R.id.RecordButton).isEnabled());
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(reverseCamFolder().listFiles()[0])) {
			grabber.start();
			if (grabber.getAudioChannels() == 0)
				return 0;
			long samples = 0;
			int crossings = 0;
			short last = 0;
			Frame frame;
			while ((frame = grabber.grabSamples()) != null) {
				ShortBuffer sound = (ShortBuffer) frame.samples[0];
				// Stepping by the channel count reads only the first channel of the interleaved
				// samples; a sign change between neighbours counts as one zero crossing.
				for (int i = sound.position(); i < sound.limit(); i += grabber.getAudioChannels(), samples++) {
					if ((sound.get(i) >= 0) != (last >= 0))
						crossings++;
					last = sound.get(i);
				}
			}
			// A tone crosses zero twice a cycle, so 1046 crossings over 44100 samples at 44100 Hz
			// give 523 Hz.
			return crossings / 2.0 * grabber.getSampleRate() / samples;
		}
	}

	@Test
	public void flashToggleSavesFlagAndTorchFollowsRecording() {
		// With this setup the flash toggle shows; it starts on the flashon picture, and a tap
		// saves the flag and shows flashoff.
		Device.cameras(false, true, 0, false);
		MJPEGFFMPEGTest screen = cameraScreen().get();
		View flash = screen.findViewById(R.id.togglebutton);
		assertEquals(View.VISIBLE, flash.getVisibility());
		assertEquals(R.drawable.flashon, shadowOf(flash.getBackground()).getCreatedFromResId());
		flash.performClick();
		assertTrue(Settings.getSettings(screen).getFlashFlag());
		assertEquals(R.drawable.flashoff, shadowOf(flash.getBackground()).getCreatedFromResId());

		Camera camera = Device.openCamera(screen);
		record(screen, 100);
		// With the flag set, recording puts the camera in torch mode and stopping turns it off.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		screen.findViewById(R.id.RecordButton).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void switchOpensFrontCameraWhoseClipIsFront() {
		Device.cameras(true, false, 0, false);
		MJPEGFFMPEGTest screen = cameraScreen().get();
		screen.findViewById(R.id.turnButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Camera 1 is the one opened after the switch, and a clip recorded with it is sent to the
		// service with isFront set.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		record(screen, 100);
		screen.findViewById(R.id.RecordButton).performClick();
		assertTrue(shadowOf(screen.getApplication()).getNextStartedService()
				.getBooleanExtra("isFront", false));

		Device.cameras(false, false, 0, false);
		// With the default setup the switch button is invisible.
		assertEquals(View.INVISIBLE, cameraScreen().get().findViewById(R.id.turnButton).getVisibility());
	}

	@Test
	public void zoomStepsWithinCameraRange() {
		for (boolean smooth : new boolean[] { true, false }) {
			Device.cameras(false, false, 3, smooth);
			MJPEGFFMPEGTest screen = cameraScreen().get();
			ZoomControls zoom = screen.findViewById(R.id.zoomControls);
			assertEquals(View.VISIBLE, zoom.getVisibility());
			Camera camera = Device.openCamera(screen);
			for (int step = 1; step <= 4; step++) {
				// Child 1 zooms in: four taps reach 1, 2 and 3, then stay at 3, the top of this
				// setup's range; four taps on child 0 bring it back to 0.
				zoom.getChildAt(1).performClick();
				assertEquals(Math.min(step, 3), camera.getParameters().getZoom());
			}
			for (int step = 1; step <= 4; step++)
				zoom.getChildAt(0).performClick();
			assertEquals(0, camera.getParameters().getZoom());
		}
	}
}
