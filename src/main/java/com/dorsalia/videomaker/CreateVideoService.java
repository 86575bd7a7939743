/*
 * Turns a numbered series of JPEG frames on external storage into an MP4 that plays them in
 * reverse order, with an optional music track, inside a foreground IntentService. onStartCommand
 * loads the settings and goes foreground before the base class queues the intent. onHandleIntent
 * then reads the frame count and size, starts a progress thread through createNotification, opens
 * the encoder in doInitialSetup and encodes from the last frame down to the first. The progress
 * thread and the encoding loop share processingFrame, which counts down to zero and ends that
 * thread. Afterwards the output is scanned into the media index, and onDestroy empties the frames
 * folder and clears the shared conversion flag.
 */
package com.dorsalia.videomaker;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CreateVideoService extends IntentService {

	/**
	 * Turns a frame number into the zero-padded part of a frame file name: 7 becomes "00007", and
	 * numbers above 99999 keep all their digits.
	 */
	NumberFormat fileCountFormatter = new DecimalFormat("00000");
	String formattedFileCount;
	long startTime = 0;
	FFmpegFrameRecorder recorder;
	int bitRate = 2000000;
	int numberofRecordedFrames;
	int recorderWidth;
	int recorderHeight;
	/**
	 * Prefix of every input frame; the full name is this prefix, then the formatted number, then
	 * ".jpg".
	 */
	String inputImagePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/.com.mobvcasting.mjpegffmpeg/frame_";
	String outputFileName;
	String audioFileName;
	/**
	 * Starts true and is cleared by doInitialSetup when there is no usable music, so it is only
	 * meaningful after that call.
	 */
	boolean isMusic = true;
	boolean isFront = false;
	/**
	 * Set when the video could not be made; the messages then report the failure.
	 */
	boolean isFailed = false;
	/**
	 * Volatile because the progress thread reads it while the worker thread writes it. Writing
	 * zero to it in the finally block also makes the earlier write of isFailed visible to the
	 * thread that sees the zero.
	 */
	volatile int processingFrame;
	FrameGrabber musicGrabber;
	Settings setting;

	public CreateVideoService() {
		super("CreateVideoService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Must be set here, before super queues the intent, because doInitialSetup reads the music
		// file from these settings on the worker thread.
		setting = Settings.getSettings(this);

		Notification notification = new Notification(R.drawable.ic_launcher,
				"Service", System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, ListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "VideoMaker Notification",
				"Video is in Process.", pendingIntent);
		// Keeps the service in the foreground during encoding; this notification uses id 4531,
		// apart from the progress notification with id 1.
		startForeground(4531, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Needs recorderWidth and recorderHeight to be set already, which onHandleIntent does first. A
	 * failure to start the encoder is rethrown unchecked and lands in onHandleIntent's catch,
	 * which marks the run as failed.
	 */
	public void doInitialSetup() {
		audioFileName = setting.getMusicFile();
		if (!new File(audioFileName).exists()) {
			isMusic = false;
		}
		// A setting of "NONE" turns the music off even when the existence test above passed.
		if (audioFileName.equals("NONE")) {
			isMusic = false;
		}

		File savePath = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/ReverseCam");
		savePath.mkdirs();

		// The name is a fixed prefix followed by the current time in milliseconds, so each run
		// writes a new file.
		outputFileName = savePath.getAbsolutePath() + "/ReverseCam"
				+ System.currentTimeMillis() + ".mp4";

		if (isMusic) {
			musicGrabber = new FFmpegFrameGrabber(audioFileName);
			try {
				musicGrabber.start();
			} catch (Exception e) {
				// Music that cannot be opened or decoded is left out, as missing music is.
				isMusic = false;
			}
		}

		// With music, the encoder takes its channel count here and its sample rate below from the
		// music file, and both are set before start.
		if (isMusic) {
			recorder = new FFmpegFrameRecorder(outputFileName, recorderWidth,
					recorderHeight, musicGrabber.getAudioChannels());
		} else {
			recorder = new FFmpegFrameRecorder(outputFileName, recorderWidth,
					recorderHeight);

		}

		try {

			if (isMusic) {
				recorder.setSampleRate(musicGrabber.getSampleRate());
			}
			// 13 is the FFmpeg codec id of MPEG-4
			recorder.setVideoCodec(13);

			recorder.setVideoBitrate(bitRate);
			// At 20 frames per second, 100 recorded frames give a five-second video.
			recorder.setFrameRate(20);

			recorder.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no "frames" extra the count is 0, so the encoding loop is skipped and the recorder
		// is simply stopped.
		numberofRecordedFrames = intent.getIntExtra("frames", 0);
		recorderWidth = intent.getIntExtra("surfaceWidth", 600);
		recorderHeight = intent.getIntExtra("surfaceHeight", 800);
		isFront = intent.getBooleanExtra("isFront", false);
		try {

			// Started before setup because it sets processingFrame to the full count that the
			// thread's loop runs on; setup and encoding then run on this worker thread.
			createNotification();
			doInitialSetup();
			// frames are encoded last to first to produce the reversed video
			for (int i = numberofRecordedFrames; i > 0; i--) {
				// Read by the progress thread: with 200 frames and i at 50, the bar shows 75
				// percent.
				processingFrame = i;
				try {
					formattedFileCount = fileCountFormatter.format(i);
				} catch (Exception e2) {
				}
				File imgFile = new File(inputImagePath + formattedFileCount
						+ ".jpg");
				// A frame that cannot be loaded gives null and is skipped: it adds no video or
				// music, and its file stays until onDestroy empties the folder.
				opencv_core.IplImage img = opencv_highgui.cvLoadImage(imgFile
						.getAbsolutePath());
				if (img != null) {

					// The copy has width and height swapped, so a 600 by 800 frame becomes 800 by
					// 600.
					opencv_core.IplImage transposeImg = opencv_core.IplImage.create(img.height(),
							img.width(), img.depth(), img.nChannels());
					// Transposing and then flipping around the y-axis (flag 1) turns the frame 90
					// degrees clockwise. Flipping around the x-axis (flag 0) for the front camera
					// turns it 90 degrees counterclockwise instead.
					opencv_core.cvTranspose(img, transposeImg);
					if (isFront) {
						opencv_core.cvFlip(transposeImg, transposeImg, 0);
					} else {
						opencv_core.cvFlip(transposeImg, transposeImg, 1);
					}
					recorder.record(transposeImg);
					// Two audio frames are taken for each video frame, in the music's own forward
					// order, so only the picture is reversed.
					if (isMusic) {
						recorder.record(musicGrabber.grabFrame());
						recorder.record(musicGrabber.grabFrame());
					}
					// Both native images are freed on every pass; otherwise each frame would keep
					// its native memory.
					opencv_core.cvReleaseImage(img);
					transposeImg.release();

					if (imgFile != null) {
						if (imgFile.isFile()) {
							try {
								imgFile.delete();
							} catch (Exception e) {

							}
						}
					}

				}

			}
			// Stopping the recorder writes the end of the MP4; until then the file is not a
			// complete video.
			recorder.stop();
			if (isMusic) {
				musicGrabber.stop();
				musicGrabber.release();
				musicGrabber = null;
			}
			recorder = null;
			System.gc();

		} catch (Exception e) {
			// The video is incomplete: the encoder and the music are released and the broken file
			// is removed.
			isFailed = true;
			try {
				recorder.stop();
			} catch (Exception e2) {
			}
			try {
				if (isMusic)
					musicGrabber.stop();
			} catch (Exception e2) {
			}
			new File(outputFileName).delete();
		} finally {
			// Ends the progress notification.
			processingFrame = 0;
			// Runs even after an error so a removed output leaves the index; the flag is cleared
			// only when the scan finishes, and ListActivity waits on that flag.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { outputFileName }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							// Runs on the scanner's callback; once the flag is cleared,
							// ListActivity's polling thread reloads a list that now includes the
							// scanned file.
							MyResources.isVideoConversionProgress = false;

						}
					});
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Removes every file left in the frames folder, including frames that failed to load,
			// once the service's queue is done.
			deleteImages(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.com.mobvcasting.mjpegffmpeg");
		} catch (Exception e) {
		}
		Toast.makeText(this, isFailed ? "Video Conversion Failed" : "Reverse Video Created",
				Toast.LENGTH_SHORT).show();
		// Cleared here whether or not the scan callback has run yet, so a list waiting on the flag
		// stops polling.
		MyResources.isVideoConversionProgress = false;
		super.onDestroy();
	}

	public void createNotification() {
		// Set before the thread starts so its loop sees a positive value at once; with zero frames
		// the loop is skipped and the final message is posted straight away.
		processingFrame = numberofRecordedFrames;
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Reverse Cam")
				.setContentText("Converting Video...");
		// Issue the initial notification with mBuilder.
		final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(1, mBuilder.build());
		new Thread(new Runnable() {

			@Override
			public void run() {
				int reverseDot = 0;
				int notifyDots;
				// Stops once the encoding has ended; with zero frames the loop never runs, so the
				// division cannot be by zero.
				while (processingFrame > 0) {
					String str = "";
					reverseDot++;
					// The dot count cycles 1, 2, 3, 0 as reverseDot grows, which animates the text
					// every 200 ms.
					notifyDots = reverseDot % 4;
					for (; notifyDots > 0; notifyDots--) {
						str += ".";
					}
					// inc is the percentage of frames still left, so the bar, showing the
					// remainder, rises as processingFrame counts down.
					int inc = processingFrame * 100
							/ numberofRecordedFrames;
					mBuilder.setProgress(100, 100 - inc, false);
					mBuilder.setContentText("Converting Video" + str);
					mNotifyMgr.notify(1, mBuilder.build());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}

				// Read only after processingFrame has reached zero, so the outcome of the run is
				// already settled; progress (0, 0) removes the bar.
				mBuilder.setContentText(isFailed ? "Video Conversion Failed" : "Reverse Video Created")
						.setProgress(0, 0, false);
				mBuilder.setAutoCancel(true);

				Intent videoListIntent = new Intent(CreateVideoService.this,
						ListActivity.class);
				// The stack builder object will contain an artificial back
				// stack
				// for the
				// started Activity.
				TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(CreateVideoService.this);
				// Adds the back stack for the Intent (but not the Intent
				// itself)
				stackBuilder.addParentStack(MJPEGFFMPEGTest.class);
				// Adds the Intent that starts the Activity to the top of the
				// stack
				stackBuilder.addNextIntent(videoListIntent);
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				// Tapping the final notification opens the video list with the parent stack
				// declared for MJPEGFFMPEGTest behind it, and the notification then clears itself.
				mBuilder.setContentIntent(resultPendingIntent);
				mNotifyMgr.notify(1, mBuilder.build());

			}
		}).start();

	}

	/**
	 * Deletes each entry directly inside PATH without going into subfolders; a missing path or a
	 * plain file is ignored.
	 */
	private void deleteImages(String PATH) {
		File dir = new File(PATH);
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
			try {
				new File(dir, children[i]).delete();
			} catch (Exception e) {
			}
		}
	}

}
