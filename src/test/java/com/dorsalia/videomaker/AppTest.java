package com.dorsalia.videomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import billing.StoreBilling;
import host.Device;

/**
 * Runs each test as a fresh start of the app's process on a device with one back camera and
 * 1 GB free, and joins the app's parts as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshProcess() {
		// Settings keeps its instance in this static field, which would otherwise carry one test's
		// choices into the next.
		ReflectionHelpers.setStaticField(Settings.class, "settings", null);
		MyResources.isVideoConversionProgress = false;
		StoreBilling.answerPaidForTests(false);
		Device.cameras(false, false, 0, false);
		Device.freeSpaceMb(1024);
	}

	/** The launcher activity, shown with a 480x640 camera surface. */
	static ActivityController<MJPEGFFMPEGTest> cameraScreen() {
		ActivityController<MJPEGFFMPEGTest> screen = Robolectric.buildActivity(MJPEGFFMPEGTest.class)
				.setup();
		// This size reaches the service as surfaceWidth and surfaceHeight, and it becomes the
		// frame size of the converted video.
		Device.showSurface((SurfaceView) screen.get().findViewById(R.id.CameraView), 480, 640);
		return screen;
	}

	/** Taps Record, then delivers the frames. */
	static void record(MJPEGFFMPEGTest screen, int... brightness) {
		screen.findViewById(R.id.RecordButton).performClick();
		frames(screen, brightness);
	}

	/** Delivers one preview frame a brightness and waits for the writers of their files. */
	static void frames(MJPEGFFMPEGTest screen, int... brightness) {
		for (int frame : brightness)
			Device.previewFrame(Device.openCamera(screen), frame);
		// Frame files are written on threads whose class name ends in $ImageWriter. Joining them
		// all puts every delivered frame on disk before the test looks. Threads started after this
		// loop are not awaited.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith("$ImageWriter"))
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
	}

	/** Runs the service that the app last started, as the system would, to its end. */
	static Intent runStartedService() {
		// getNextStartedService takes the intent off Robolectric's queue, so a second call sees
		// the next one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<CreateVideoService> service = Robolectric
				.buildService(CreateVideoService.class, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		return intent;
	}

	static File reverseCamFolder() {
		return new File(Environment.getExternalStorageDirectory(), "ReverseCam");
	}

	/** Where the camera screen writes the recorded frames. */
	static File framesFolder() {
		return new File(Environment.getExternalStorageDirectory(), ".com.mobvcasting.mjpegffmpeg");
	}

	/** Idles the main looper until the condition holds, for at most 30 seconds. */
	static void waitFor(BooleanSupplier condition) {
		// This counts wall-clock time, since work off the main looper does not advance with
		// idle().
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The condition is checked once more, so one met just at the deadline still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
