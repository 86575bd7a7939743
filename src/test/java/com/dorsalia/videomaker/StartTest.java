package com.dorsalia.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Device;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensCameraScreenAndCopiesMusic() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MJPEGFFMPEGTest.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(main, 0).activityInfo.name);

		MJPEGFFMPEGTest screen = cameraScreen().get();
		assertTrue(shadowOf(Device.openCamera(screen)).isPreviewing());
		assertEquals(90, shadowOf(Device.openCamera(screen)).getDisplayOrientation());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad).getVisibility());
		File music = new File(Environment.getExternalStorageDirectory(), ".com.dorsalia.reversecam");
		for (String name : new String[] { "SilverShine.mp3", "BananaMoonshine.mp3",
				"SpriteandTheWanderer.mp3" }) {
			try (InputStream asset = screen.getAssets().open(name)) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(music, name).toPath()));
			}
		}
	}
}
