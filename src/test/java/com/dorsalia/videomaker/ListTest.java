/*
 * Tests the video list screen against real mp4 files: which files it lists and in what order, how
 * it refreshes after a conversion, renaming and deleting through the long-press menu, and a row
 * leading to playing and sharing. Helpers make each file with FFmpeg, set its modification time,
 * scan it into the media index, and drive menus and dialogs as a user would.
 */
package com.dorsalia.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

public class ListTest extends AppTest {

	@Test
	public void listShowsVideosNewestFirstAndRefreshesAfterConversion() throws Exception {
		// A video outside the ReverseCam folder and a zero-byte file inside it are both scanned,
		// yet the count of 1 below shows that only old.mp4 is listed.
		video(new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4"), 5000);
		video(new File(reverseCamFolder(), "old.mp4"), 1000);
		File empty = new File(reverseCamFolder(), "empty.mp4");
		empty.createNewFile();
		scan(empty);
		MJPEGFFMPEGTest camera = cameraScreen().get();
		record(camera, 40, 80, 120, 160, 200, 240, 40, 80);
		camera.findViewById(R.id.RecordButton).performClick();

		// Built before the service runs, so the new video does not exist yet.
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		assertEquals(1, list.videolist.getAdapter().getCount());
		runStartedService();
		waitFor(() -> list.videolist.getAdapter().getCount() == 2);

		// The converted file is found by its ReverseCam prefix; the old video's time of 1000 ms
		// puts the new one first in the list.
		File made = reverseCamFolder().listFiles((dir, name) -> name.startsWith("ReverseCam"))[0];
		assertEquals(made.getName(), row(list, 0, R.id.videoName));
		// The size row is the byte count divided by 1024*1024 as a float, so 1572864 bytes shows
		// as 1.5MB.
		assertEquals(made.length() / (1024 * 1024f) + "MB", row(list, 0, R.id.videoSize));
		assertEquals("old.mp4", row(list, 1, R.id.videoName));
		assertFalse(list.emptyText.isShown());
	}

	@Test
	public void renameKeepsNamesApartAndIgnoresEmptyName() throws Exception {
		ListActivity list = listOfTwoVideos();

		rename(list, 0, "holiday");
		waitFor(() -> "holiday.mp4".equals(row(list, 0, R.id.videoName)));
		assertTrue(new File(reverseCamFolder(), "holiday.mp4").isFile());
		assertFalse(new File(reverseCamFolder(), "b.mp4").exists());

		// Row 1 is still a.mp4; holiday.mp4 already exists, so the name becomes holiday(1).mp4.
		rename(list, 1, "holiday");
		waitFor(() -> "holiday(1).mp4".equals(row(list, 1, R.id.videoName)));
		assertFalse(new File(reverseCamFolder(), "a.mp4").exists());

		// An empty name leaves every file as it was: there are still two files, and holiday.mp4 is
		// one of them.
		rename(list, 0, "");
		assertTrue(new File(reverseCamFolder(), "holiday.mp4").isFile());
		assertEquals(2, reverseCamFolder().list().length);
	}

	@Test
	public void deleteRemovesFileAndRowAfterConfirming() throws Exception {
		ListActivity list = listOfTwoVideos();

		// Row 0 is b.mp4, the newer file; it goes only once the positive button confirms.
		delete(list, 0);
		waitFor(() -> list.videolist.getAdapter().getCount() == 1);
		assertFalse(new File(reverseCamFolder(), "b.mp4").exists());
		assertEquals("a.mp4", row(list, 0, R.id.videoName));
		assertFalse(list.emptyText.isShown());

		delete(list, 0);
		waitFor(() -> list.emptyText.isShown());
		assertEquals(0, reverseCamFolder().list().length);
	}

	@Test
	public void rowOpensShareScreenThatPlaysAndShares() throws Exception {
		File file = new File(reverseCamFolder(), "a.mp4");
		video(file, 1000);
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		// Tapping the row starts the share screen, which is then built from that same intent.
		list.videolist.performItemClick(list.videolist.getChildAt(0), 0, 0);
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
		ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, share).setup().get();

		// imageView1 starts ViewVideo; building it from that intent shows the file's path reaching
		// the player, already started.
		screen.findViewById(R.id.imageView1).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		VideoView video = Robolectric.buildActivity(ViewVideo.class, play).setup().get()
				.findViewById(R.id.surface_view);
		assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		screen.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	static void rename(ListActivity list, int position, String name) {
		contextMenu(list, position, "Rename");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles once; callers still wait for the row text, since the list may update later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void delete(ListActivity list, int position) {
		contextMenu(list, position, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The list of a.mp4 and the newer b.mp4. */
	static ListActivity listOfTwoVideos() throws Exception {
		video(new File(reverseCamFolder(), "a.mp4"), 1000);
		video(new File(reverseCamFolder(), "b.mp4"), 2000);
		return Robolectric.buildActivity(ListActivity.class).setup().get();
	}

	/** Long-presses the row and picks the item from its context menu, as the system does. */
	static void contextMenu(ListActivity list, int position, String item) {
		// Lets 100 ms of queued main-thread work run first, so the rows are in place before a
		// child is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView rows = list.videolist;
		// Children are numbered from the first visible row, so the adapter position is shifted by
		// it; the assert fails if no menu appears.
		assertTrue(rows.showContextMenuForChild(rows.getChildAt(position - rows.getFirstVisiblePosition())));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The context menu shows as a list dialog; every entry whose title equals item is clicked.
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (item.equals(menu.getListView().getItemAtPosition(i).toString()))
				shadowOf(menu).clickOnItem(i);
	}

	static String row(ListActivity list, int position, int id) {
		// A fresh row view is built from the adapter's current data, so the text does not depend
		// on the list's layout.
		View row = list.videolist.getAdapter().getView(position, null, list.videolist);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A real mp4 file of two frames, scanned into the media index. */
	static void video(File file, long modified) throws Exception {
		file.getParentFile().mkdirs();
		// Two 32x32 three-channel MPEG-4 frames at 20 per second; closing the recorder finishes
		// the file.
		try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 32, 32)) {
			recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
			recorder.setFrameRate(20);
			recorder.start();
			recorder.record(new Frame(32, 32, Frame.DEPTH_UBYTE, 3));
			recorder.record(new Frame(32, 32, Frame.DEPTH_UBYTE, 3));
		}
		// Set after the recorder is closed, since writing would change the time again; the list
		// orders its rows by these times.
		file.setLastModified(modified);
		scan(file);
	}

	static void scan(File file) {
		MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(),
				new String[] { file.getAbsolutePath() }, null, null);
	}
}
