/*
 * Shows the reversed videos from the device media index and lets the user open, rename or delete
 * them. The query takes each video whose path contains the output folder name and whose size is
 * above zero, newest first. VideoAdapter reads rows straight from that cursor by position and uses
 * count as the row total. Rename and delete change the file and then ask the media scanner to
 * rescan the paths; the scan callback posts to handler, which runs dataSetChanged on the main
 * thread to query again. onStart also waits in the background for a running conversion to end and
 * then queries again, so a new video appears without reopening the screen.
 */
package com.dorsalia.videomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;

public class ListActivity extends Activity {

	ListView videolist;
	/**
	 * The single cursor that the adapter, the click listener and both dialogs read; dataSetChanged
	 * replaces it and onDestroy closes it.
	 */
	private Cursor videocursor;
	/**
	 * Scratch column index that is overwritten before each read, so it is only valid right after
	 * the getColumnIndexOrThrow call that set it.
	 */
	private int video_column_index;
	TextView emptyText;
	/**
	 * count must equal the current cursor's row count, because VideoAdapter.getCount returns it;
	 * currentListItemPosition is the first visible row, restored after a reload.
	 */
	int count, currentListItemPosition = 0;
	VideoAdapter videoAdapter;
	Settings setting;
	/**
	 * Only these columns exist in the cursor; asking for any other column by name would throw.
	 */
	String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.DATE_TAKEN };
	/**
	 * Created on the main thread and bound to its looper, so a message sent from a background or
	 * scanner thread runs dataSetChanged on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dataSetChanged();
		}

	};
	AdView adView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		setting = Settings.getSettings(this);
		emptyText = (TextView) findViewById(R.id.textVideoList);
		init_phone_video_grid();

		// At start the empty-list text is shown only when the query found no video; dataSetChanged
		// keeps it in step afterwards.
		if (count < 1) {
			emptyText.setVisibility(View.VISIBLE);
		}
		// The banner ad is shown and loaded only when the purchase flag in the settings is false.
		if (!setting.getPurchasedFlag()) {
			adView = (AdView) findViewById(R.id.ad);
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// While a conversion runs, a thread checks the shared flag every two seconds and posts one
		// reload once it is cleared; if no conversion is running at start, no reload is posted.
		if (MyResources.isVideoConversionProgress) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (MyResources.isVideoConversionProgress) {
						try {
							Thread.sleep(2000);
						} catch (Exception e) {

						}
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	private void init_phone_video_grid() {
		System.gc();
		// loadInBackground runs the query on the calling thread here. The like pattern matches the
		// folder name anywhere in the path, and the size test leaves out zero-byte files.
		CursorLoader cursorLoader = new CursorLoader(this,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				"_data like ? AND _size > ?", new String[] { "%ReverseCam%",
						"0" }, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		videocursor = cursorLoader.loadInBackground();
		count = videocursor.getCount();
		videolist = (ListView) findViewById(R.id.PhoneVideoList);
		// The adapter reads the activity's cursor field on every call, so a later cursor swap
		// needs no new adapter.
		videoAdapter = new VideoAdapter(getApplicationContext());
		videolist.setAdapter(videoAdapter);
		videolist.setOnItemClickListener(videogridlistener);
		// Registers the list so that a long press opens the Rename and Delete menu built in
		// onCreateContextMenu.
		registerForContextMenu(videolist);
	}

	public class VideoAdapter extends BaseAdapter {
		private Context vContext;

		public VideoAdapter(Context c) {
			vContext = c;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			System.gc();
			View rowView = convertView;
			// A row is inflated only when no recycled view is passed in; a reused row has all
			// three fields set again below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.videolistitem, parent,
						false);
			}
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			videocursor.moveToPosition(position);

			ImageView videoImage = (ImageView) rowView
					.findViewById(R.id.imageView1);
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			videocursor.moveToPosition(position);
			// The thumbnail is decoded from the video file on the UI thread for every row shown.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
					videocursor.getString(video_column_index),
					MediaStore.Video.Thumbnails.MINI_KIND);
			videoImage.setImageBitmap(thumb);

			TextView videoName = (TextView) rowView.findViewById(R.id.videoName);
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
			videocursor.moveToPosition(position);
			videoName.setText(videocursor.getString(video_column_index));

			TextView videoSize = (TextView) rowView.findViewById(R.id.videoSize);

			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			videocursor.moveToPosition(position);
			// Bytes are divided by 1048576, so a size of 5242880 shows as "5.0MB".
			float videoSizeInMb = Integer.parseInt(videocursor
					.getString(video_column_index)) / (1024 * 1024f);
			videoSize.setText(videoSizeInMb + "MB");
			return rowView;
		}
	}

	private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			System.gc();
			// The list position equals the cursor row, so the clicked row's file path is passed to
			// the share screen.
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			videocursor.moveToPosition(position);
			String filename = videocursor.getString(video_column_index);
			Intent intent = new Intent(ListActivity.this,
					ShareVideoActivity.class);
			intent.putExtra("videofilename", filename);
			startActivity(intent);
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 are the cases that onContextItemSelected switches on.
		if (v.getId() == R.id.PhoneVideoList) {
			menu.add(0, 0, 0, "Rename");
			menu.add(0, 1, 1, "Delete");
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			// Saves the scroll position so the list returns to it after the reload that follows
			// the change.
			currentListItemPosition = videolist.getFirstVisiblePosition();
			createAlertForRename(info);
			break;
		case 1:
			currentListItemPosition = videolist.getFirstVisiblePosition();
			alertForDelete(info);
			break;
		default:
			break;
		}
		return true;
	}

	public void dataSetChanged() {
		CursorLoader cursorLoader = new CursorLoader(this,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				"_data like ? AND _size > ?", new String[] { "%ReverseCam%",
						"0" }, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		// The old cursor is closed before the field points at the new one, and count is updated
		// right after so getCount matches the new rows.
		videocursor.close();
		videocursor = cursorLoader.loadInBackground();
		count = videocursor.getCount();

		// The empty text changes only when its current state disagrees with the new count.
		if (emptyText.isShown() && count > 0) {
			emptyText.setVisibility(View.GONE);
		} else if (!emptyText.isShown() && count < 1) {
			emptyText.setVisibility(View.VISIBLE);
		}
		videoAdapter.notifyDataSetChanged();
		// Setting the adapter again after the notify resets the list, and setSelection then
		// scrolls back to the saved first visible row.
		videolist.setAdapter(videoAdapter);
		videolist.setSelection(currentListItemPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Closes the current cursor unless it is already closed; replaced cursors were closed in
		// dataSetChanged.
		if (!videocursor.isClosed()) {
			videocursor.close();
		}
		super.onDestroy();
	}

	public void createAlertForRename(final AdapterView.AdapterContextMenuInfo info) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setHint("hint");
		alertDialog.setTitle("Rename");
		alertDialog.setMessage("Enter a new video name");
		alertDialog.setView(input);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An empty name leaves the file as it is and just closes the dialog.
						if (!input.getText().toString().equals("")
								&& input.getText() != null) {
							video_column_index = videocursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
							String newFileName = Environment
									.getExternalStorageDirectory().getPath()
									+ "/ReverseCam"
									+ "/" + input.getText() + ".mp4";
							int temp = 1;
							int i = 0;
							// on a name clash, append a counter and rescan the list from the start
							for (; i < videocursor.getCount(); i++) {
								videocursor.moveToPosition(i);
								if (videocursor.getString(video_column_index)
										.equals(newFileName)) {
									newFileName = Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/ReverseCam"
											+ "/"
											+ input.getText()
											+ "("
											+ temp + ")" + ".mp4";
									temp++;
									// Setting i to -1 lets the loop's increment restart it at row
									// 0, so each new candidate is checked against every indexed
									// path. With clip.mp4 and clip(1).mp4 indexed, the name "clip"
									// ends as clip(2).mp4.
									i = -1;
								}
							}
							video_column_index = videocursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
							// info.position is the long-pressed row; the cursor is moved back to
							// it because the search above left it elsewhere.
							videocursor.moveToPosition(info.position);
							String fileName = videocursor
									.getString(video_column_index);

							final File previousFile = new File(fileName);
							final File newFile = new File(newFileName);
							// A failed rename only shows a toast; the rescan below still runs.
							if (!previousFile.renameTo(newFile))
								Toast.makeText(ListActivity.this, "Rename failed",
										Toast.LENGTH_SHORT).show();
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Scanning both paths adds the new file to the index and drops
									// the old entry. The listener fires once for each path, so the
									// list may reload twice.
									MediaScannerConnection
											.scanFile(
													getApplicationContext(),
													new String[] {
															newFile.getAbsolutePath(),
															previousFile
																	.getAbsolutePath() },
													null,
													new MediaScannerConnection.OnScanCompletedListener() {

														@Override
														public void onScanCompleted(
																String path,
																Uri uri) {
															handler.sendEmptyMessage(0);
														}
													});
								}
							}).start();

						}
					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

					}
				});
		alertDialog.create().show();
	}

	public void alertForDelete(final AdapterView.AdapterContextMenuInfo info) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Delete");
		alertDialog.setMessage("Do you really want to delete this video");
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						video_column_index = videocursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						videocursor.moveToPosition(info.position);
						final File fileToDelete = new File(videocursor
								.getString(video_column_index));
						// The rescan of the removed path drops it from the index, and the scan
						// callback reloads the list.
						fileToDelete.delete();
						new Thread(new Runnable() {

							@Override
							public void run() {
								MediaScannerConnection
										.scanFile(
												getApplicationContext(),
												new String[] { fileToDelete
														.getAbsolutePath() },
												null,
												new MediaScannerConnection.OnScanCompletedListener() {

													@Override
													public void onScanCompleted(
															String path, Uri uri) {
														handler.sendEmptyMessage(0);
													}
												});
							}
						}).start();
					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

					}
				});
		alertDialog.create().show();
	}
}
