/*
 * Copies each .mp3 at the root of the app's assets into the hidden .com.dorsalia.reversecam folder
 * on external storage, replacing files of the same name. A file whose copy throws is skipped, and
 * the rest are still copied.
 */
package com.dorsalia.videomaker;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled music from the assets into the folder the settings choose it from.
 */
public class CopyFiles {

	public static void copyAssets(Context context) {
		File musicDir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.com.dorsalia.reversecam/");
		musicDir.mkdirs();
		AssetManager assets = context.getAssets();
		String[] files;
		try {
			files = assets.list("");
		} catch (IOException e) {
			// Without an asset listing nothing is copied, and the caller is not told.
			return;
		}
		byte[] buffer = new byte[8192];
		for (String name : files) {
			if (!name.endsWith(".mp3"))
				continue;
			try (InputStream in = assets.open(name);
					OutputStream out = new FileOutputStream(new File(musicDir, name))) {
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} catch (IOException e) {
			}
		}
	}
}
