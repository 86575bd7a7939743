/*
 * Checks a fresh start: the launcher activity is the camera screen, its camera previews turned 90
 * degrees, the ad banner shows while unpaid, and the three bundled music files sit in the hidden
 * music folder.
 */
package com.dorsalia.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

import host.Device;
import host.Launch;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensCameraScreenAndCopiesMusic() throws Exception {
		assertEquals(MJPEGFFMPEGTest.class, Launch.launcherActivity());

		MJPEGFFMPEGTest screen = cameraScreen().get();
		assertTrue(shadowOf(Device.openCamera(screen)).isPreviewing());
		assertEquals(90, shadowOf(Device.openCamera(screen)).getDisplayOrientation());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad).getVisibility());
		File music = new File(Environment.getExternalStorageDirectory(), ".com.dorsalia.reversecam");
		for (String name : new String[] { "SilverShine.mp3", "BananaMoonshine.mp3",
				"SpriteandTheWanderer.mp3" }) {
			try (InputStream asset = screen.getAssets().open(name)) {
				// Each copied file must equal its asset byte for byte, so a partial copy fails.
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(music, name).toPath()));
			}
		}
	}
}
