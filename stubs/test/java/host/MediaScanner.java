package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part under Robolectric (stubs/, test side): Robolectric's scanFile only records the paths
 * and never calls back. This one does what the device's media scanner does: for each path it
 * adds or updates the video file's row in the {@link MediaIndex}, or removes the row when the
 * file is gone, and then calls the listener with the row's uri (null for a removed file).
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		ContentResolver resolver = context.getContentResolver();
		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		for (String path : paths) {
			File file = new File(path);
			resolver.delete(videos, "_data = ?", new String[] { path });
			Uri uri = null;
			if (file.isFile() && path.toLowerCase().endsWith(".mp4")) {
				ContentValues row = new ContentValues();
				row.put("_data", path);
				row.put("_display_name", file.getName());
				row.put("_size", file.length());
				row.put("datetaken", file.lastModified());
				row.put("mime_type", "video/mp4");
				uri = resolver.insert(videos, row);
			}
			// Called at once on the caller's thread; on a device the callback comes later, from
			// another thread.
			if (callback != null)
				callback.onScanCompleted(path, uri);
		}
	}
}
