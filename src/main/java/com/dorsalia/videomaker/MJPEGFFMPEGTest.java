/*
 * Shows a camera preview and, while recording, saves each preview frame as a numbered JPEG in a
 * hidden folder on external storage, then starts CreateVideoService to build a video from those
 * frames. The surface callbacks open, configure and release the camera, and onRecord switches
 * between starting a recording (memory check, countdown limit, chronometer, torch) and stopping it
 * (passing the frame count and surface size to the service). The static
 * MyResources.isVideoConversionProgress flag marks a running conversion: background threads poll
 * it every two seconds and, once it reads false, message handler, which re-enables the controls
 * and resets per-recording state. A CountDownTimer caps recording length, shorter when the
 * purchased flag is off.
 */
package com.dorsalia.videomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own surface callback (registered in onStart), preview-frame callback
 * (registered in surfaceChanged) and ad listener (registered in onCreate only when unpurchased).
 */
public class MJPEGFFMPEGTest extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback,AdListener {
	
	
	
	@Override
	public void onDismissScreen(Ad arg0) {
		
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0,
			com.google.ads.AdRequest.ErrorCode arg1) {
		
		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		// Leaving the app through an ad stops an active recording by the same path as a tap on the
		// record button.
		if (recording) {
			recordButton.performClick();
		}
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		
		
	}

	public static final String LOGTAG = "MJPEG_FFMPEG";
	
	
	
	
	BufferedOutputStream bos;
	FileOutputStream fos;
	byte[] previewCallbackBuffer;

	

	
	int counter = 0;
	int tempCount = 0;

	private Camera camera;

	private SurfaceHolder holder;
	SurfaceView cameraView;
	ZoomControls zoomControls;
	

	private int maxZoomLevel = 0;
	private int currentZoomLevel = 0;

	

	Camera.Size size;
	Camera.Parameters p;
	/**
	 * Incremented once per frame handed to an ImageWriter; onRecord passes it, less six, to the
	 * conversion service, and handler resets it to zero.
	 */
	int numberofFramesRecorded = 0;
	/**
	 * Gates onPreviewFrame: while true, frames go to ImageWriter threads; while false, buffers go
	 * straight back to the camera.
	 */
	boolean recording = false;
	boolean previewRunning = false;

	
	Button camButton;
	
	/**
	 * Next frame number for getFileName; handler resets it to 1, so each recording reuses the
	 * names from frame_00001.jpg onward.
	 */
	int fileCount = 1;
	int currentCamId;

	
	
	/**
	 * Pads to five digits, e.g. 7 becomes "00007"; numbers above 99999 simply print more digits.
	 */
	NumberFormat fileCountFormatter = new DecimalFormat("00000");
	String formattedFileCount;
	Button listButton;
	Button settingButton;
	
	
	Button button;
	Button recordButton;
	Settings setting;
	
	
	ToggleButton flashButton;
	AdView adView;
	
	
	boolean isMemoryAvailable=false;
	
	

	
	/**
	 * Last values from surfaceChanged, replayed whenever the camera is rebuilt (onActivityResult,
	 * progressAlert, turnCamera) and sent to the conversion service.
	 */
	int surfaceFormat;
	int surfaceWidth;
	int surfaceHeight;
	
	Chronometer timer;
	private boolean timerHasStarted = false;
	private long startTime;
	/**
	 * One-second tick; onTick does nothing, so only onFinish matters.
	 */
	private final long interval = 1 * 1000;
	private CountDownTimer countDownTimer;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assets are copied when the folder is missing, is not a directory, or its length() is not
		// positive.
		File filedir=new File(Environment.getExternalStorageDirectory().getPath()+"/.com.dorsalia.reversecam/");
		if(!filedir.exists() || !filedir.isDirectory() || filedir.length()<=0){
			CopyFiles.copyAssets(MJPEGFFMPEGTest.this);
		}
		
		// getFileName writes frames here; mkdirs leaves an existing folder alone.
		File savePath = new File(Environment.getExternalStorageDirectory().getPath()+"/.com.mobvcasting.mjpegffmpeg/");
		savePath.mkdirs();

		// requestWindowFeature must run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		
		setContentView(R.layout.framelayout);
		zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		listButton = (Button) findViewById(R.id.listbutton);
		
		settingButton = (Button) findViewById(R.id.settingButton);
		flashButton = (ToggleButton) findViewById(R.id.togglebutton);
		setting = Settings.getSettings(MJPEGFFMPEGTest.this);
		if(setting.getFlashFlag())
			flashButton.setBackgroundResource(R.drawable.flashoff);
		else
			flashButton.setBackgroundResource(R.drawable.flashon);

		// Unpurchased: 15 s limit and a visible ad. Purchased: 120 s limit and no ad is loaded.
		if (setting.getPurchasedFlag() == false) {
			startTime = 15000;
			adView = (AdView) this.findViewById(R.id.ad);
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(this);
			adView.loadAd(new AdRequest());
		} else {
			startTime = 120000;
		}

		countDownTimer = new MyCountDownTimer(startTime, interval);

		recordButton = (Button) findViewById(R.id.RecordButton);
		timer = (Chronometer) findViewById(R.id.chronometer);
		timer.setTextColor(Color.GREEN);

		cameraView = (SurfaceView) findViewById(R.id.CameraView);
		camButton = (Button) findViewById(R.id.turnButton);

		currentCamId = 0;

		// With fewer than two cameras there is nothing to switch to, so the switch button is
		// hidden.
		if (Camera.getNumberOfCameras() < 2) {
			camButton.setVisibility(View.INVISIBLE);
		}
		
	

	}

	@Override
	public void onStart() {
		super.onStart();

		holder = cameraView.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are needed for camera preview on older Android versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraView.setClickable(true);
		
		// If a conversion is still running when the activity returns, the controls stay disabled
		// and faded until the polling thread below sees the flag clear.
		if(MyResources.isVideoConversionProgress) {
			if(recordButton.isEnabled()){
				recordButton.setEnabled(false);
			recordButton.setBackgroundResource(R.drawable.faddedstop);
			}
			if(settingButton.isEnabled()){
				settingButton.setEnabled(false);
			settingButton.setBackgroundResource(R.drawable.faddedsetting);
			}
			zoomControls.setVisibility(View.INVISIBLE);
			camButton.setVisibility(View.INVISIBLE);
			try{
			
			if(flashButton.isEnabled())
				flashButton.setEnabled(false);
			if(setting.getFlashFlag())
				flashButton.setBackgroundResource(R.drawable.faddedflashoff);
			else
				flashButton.setBackgroundResource(R.drawable.faddedflashon);
		}
		catch (Exception e) {
		}
			
			// wait for the conversion service to finish, then restore the controls
			new Thread(new Runnable() {
				public void run() {
					while ((MyResources.isVideoConversionProgress)) {
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							
						}
					}
					// handler was created on the main thread, so handleMessage runs there, where
					// touching views is allowed.
					handler.sendEmptyMessage(0);
				}
			}).start();
			
		}
		
	}
	
	
	
	@Override
	protected void onResume() {
		// Keeps the screen awake while in the foreground; onPause clears it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A purchase made while away hides the ad and swaps in a 120 s timer; adView is non-null
		// only if onCreate ran while unpurchased.
		if (setting.getPurchasedFlag() == true) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
				startTime = 120000;
				countDownTimer = new MyCountDownTimer(startTime, interval);
			}
		}
		super.onResume();
	}

	/**
	 * While recording, this stops and starts conversion. Otherwise it starts a recording, but only
	 * when a camera is open and checkMemory finds enough space.
	 */
	public void onRecord(View v) {
		if (recording) {
			
			
			// Cleared first so onPreviewFrame stops starting writers before the preview is
			// stopped.
			recording = false;
			recordButton.setEnabled(false);
			zoomControls.setVisibility(View.GONE);
			recordButton.setBackgroundResource(R.drawable.faddedstop);
			
			Intent createVideoService=new Intent(MJPEGFFMPEGTest.this, CreateVideoService.class);
			createVideoService.putExtra("frames", numberofFramesRecorded-6);
			createVideoService.putExtra("surfaceWidth", surfaceWidth);
			createVideoService.putExtra("surfaceHeight", surfaceHeight);
			// isFront is true only for camera id 1, the id surfaceCreated opens with
			// Camera.open(1).
			if(currentCamId==1)
				createVideoService.putExtra("isFront", true);
			else
				createVideoService.putExtra("isFront", false);
			// Set before the service starts, so onStart and the polling thread below treat the
			// conversion as running.
			MyResources.isVideoConversionProgress=true;
			
			timer.stop();
			timer.setBase(SystemClock.elapsedRealtime());
			
			// No more frames arrive after this; handler restarts the preview once the conversion
			// flag clears.
			camera.stopPreview();
			
			if (timerHasStarted) {
				countDownTimer.cancel();
				timerHasStarted = false;
			}
			
			startService(createVideoService);
			
			listButton.setEnabled(true);
			listButton.setBackgroundResource(R.drawable.list);
			
			
			// The torch is turned off only if the flash preference is on and torch mode is
			// supported; errors are ignored so stopping still completes.
			if(setting.getFlashFlag()) {
				try {
					if(isFlashAvailable){
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					}
				} catch (Exception e) {
					
				}
			}
			
		// The dialog's OK button rebuilds the camera, and the polling thread restores the controls
		// when conversion ends.
		progressAlert();
		new Thread(new Runnable() {
			public void run() {
				while ((MyResources.isVideoConversionProgress)) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {

					}
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
		
		}
		else if (camera != null) {
			
					
					// On low space, checkMemory shows memoryAlert, whose "Continue Anyway" button
					// starts recording from the dialog instead of from here.
					checkMemory(setting.getPurchasedFlag());
					if(isMemoryAvailable) {
			
				// The limit timer starts once per recording; timerHasStarted is cleared on stop
				// and in handler.
				if (timerHasStarted == false) {

					countDownTimer.start();
					timerHasStarted = true;
				}

				
				listButton.setEnabled(false);
				listButton.setBackgroundResource(R.drawable.fadddedlist);
				settingButton.setEnabled(false);
				settingButton.setBackgroundResource(R.drawable.faddedsetting);
				if(setting.getFlashFlag()) {
					try {
						if(isFlashAvailable){
						// Torch mode keeps the light on continuously while frames are captured.
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(p);
						}
					} catch (Exception e) {
					}
				}
				
				if(setting.getFlashFlag())
					flashButton.setBackgroundResource(R.drawable.faddedflashoff);
				else
					flashButton.setBackgroundResource(R.drawable.faddedflashon);
				
				try {
					flashButton.setEnabled(false);
					camButton.setVisibility(View.INVISIBLE);
				} catch (Exception e) {

				}
				
				recordButton.setBackgroundResource(R.drawable.stop);
				// From the next preview frame on, onPreviewFrame writes JPEGs.
				recording = true;
				timer.setTextColor(Color.RED);
				Toast.makeText(getBaseContext(), "Video Recording Started", Toast.LENGTH_LONG)
						.show();
				// After a stop the chronometer reads 0:00, so resetTime restarts it from zero.
				resetTime();
				
					}
		}
	
	
	}

	/**
	 * Resets state only when the record button is disabled (after a stop or a running conversion).
	 * In every case it restarts the preview if a camera is open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(recordButton!=null) {
			if(!recordButton.isEnabled()){
			recordButton.setBackgroundResource(R.drawable.recordcamera);
			recordButton.setEnabled(true);
			settingButton.setEnabled(true);
			settingButton.setBackgroundResource(R.drawable.settings);
			if(setting.getFlashFlag())
				flashButton.setBackgroundResource(R.drawable.flashoff);
			else
				flashButton.setBackgroundResource(R.drawable.flashon);
			try {
				if(p.isZoomSupported())
					zoomControls.setVisibility(View.VISIBLE);
				if(isFlashAvailable)
				flashButton.setEnabled(true);
			} catch (Exception e) {
				
			}
			timer.setTextColor(Color.GREEN);
			numberofFramesRecorded = 0;
			fileCount = 1;
			recording = false;
			timerHasStarted = false;
			MyResources.isVideoConversionProgress=false;
			
			
			}
			}
			if(camera!=null)
			try {
			camera.startPreview();
			if(Camera.getNumberOfCameras()>1)
				camButton.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	};

	public void onVideoList(View view) {
		Intent listIntent=new Intent(MJPEGFFMPEGTest.this,ListActivity.class);
		startActivity(listIntent);
	}
	
	public void onSetting(View view) {
		Intent settingIntent=new Intent(MJPEGFFMPEGTest.this,SettingActivity.class);
		// Request code 1 is the one onActivityResult matches.
		startActivityForResult(settingIntent, 1);
	}

	/**
	 * Releases any previous camera, then opens id 1 explicitly or the default camera. The flash
	 * button is shown only when torch mode is supported.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		releaseCamera();
		try {
			if(currentCamId==1)
			camera = Camera.open(currentCamId);
			else
			camera = Camera.open();
			

			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewRunning = true;
			
			
			// p is assigned here only on devices with flash; surfaceChanged reassigns it anyway.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				p = camera.getParameters();
				List<String> flashMode=p.getSupportedFlashModes();
				if (flashMode.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				   flashButton.setVisibility(View.VISIBLE);
				   isFlashAvailable=true;
				}
				else {
					flashButton.setVisibility(View.GONE);
					isFlashAvailable=false;
				}
			}
			
		} catch (Exception e) {
			// Recording stays off until a camera opens.
			Toast.makeText(this, "Camera is not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reconfigures the camera only when not recording. Steps: stop preview, set orientation,
	 * choose preview size, apply the stored color effect, set up zoom and frame rate, apply
	 * parameters, queue callback buffers, then start preview unless a conversion is running.
	 */
	public void surfaceChanged(final SurfaceHolder holder, int format,
			final int width, final int height) {

		surfaceWidth = width;
		surfaceHeight = height;
		surfaceFormat = format;
		if (!recording) {
			if (previewRunning) {
				camera.stopPreview();
			}
			try {
				
				RotateImage.setCameraDisplayOrientation(this, currentCamId, camera);
				p = camera.getParameters();

				  List<Integer> supportedFrameRates=new ArrayList<Integer>(p.getSupportedPreviewFrameRates());
				
				
				// If no supported size fits, this returns null, and the next line throws into the
				// empty catch, leaving the preview unconfigured.
				size = getBestPreviewSize(width, height);
				
				p.setPreviewSize(size.width, size.height);
				p.setColorEffect(setting.getEffect());

				// Smooth zoom animates through startSmoothZoom; otherwise the zoom level is set
				// directly in the parameters.
				if(p.isZoomSupported() && p.isSmoothZoomSupported()){
					setZoomControlwithsmooth(p);
				}
				else if(p.isZoomSupported() && !p.isSmoothZoomSupported()) {
					setZoomControl(p);
				}
				else
					zoomControls.setVisibility(View.GONE);
				int validframeRate=getValidFrameRate(supportedFrameRates);
				try {
					// The rate is one that getSupportedPreviewFrameRates lists, so it is set as a
					// preview frame rate; many cameras list no fixed range for it.
					p.setPreviewFrameRate(validframeRate);
					
				}
				catch (Exception e) {
				}

				camera.setParameters(p);
				// Buffer size is bits per pixel of the preview format divided by 8, times width
				// times height. For NV21 (12 bits) at 640x480: 1.5 × 480 × 640 = 460800 bytes.
				int bufferSize = (int) ((( (float) ImageFormat.
           			  getBitsPerPixel(camera.getParameters().getPreviewFormat()))/8) 
                 *camera.getParameters().getPreviewSize().height
                 *camera.getParameters().getPreviewSize().width);
				
				// These buffers circulate: onPreviewFrame or an ImageWriter hands each one back
				// with addCallbackBuffer.
				for(int i=0;i<10;i++)
				camera.addCallbackBuffer(new byte[bufferSize]);
				
				camera.setPreviewDisplay(holder);
				// With this callback, frames arrive only in buffers queued by addCallbackBuffer.
				camera.setPreviewCallbackWithBuffer(this);
				// While a conversion runs, the preview stays stopped until handler restarts it.
				if(!MyResources.isVideoConversionProgress)
				camera.startPreview();
				previewRunning = true;

			} catch (Exception e) {
			}
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		if (recording) {
			recordButton.performClick();
			recording = false;
			// performClick already sets recording to false and starts conversion. bos is never
			// assigned, so this flush throws and the exception is swallowed.
			try {
				bos.flush();
				bos.close();
			} catch (Exception e) {
			}
		}

		// This always ends with the camera released, so surfaceCreated must run before the camera
		// is used again.
		previewRunning = false;
		releaseCamera();

	}

	/**
	 * Synchronized so the fileCount increment and the formattedFileCount write happen together.
	 * E.g. fileCount 3 gives frame_00003.jpg and leaves fileCount at 4.
	 */
	public synchronized File getFileName() {

		try {
			formattedFileCount = fileCountFormatter.format(fileCount++);
		} catch (Exception e) {

		}

		return new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.com.mobvcasting.mjpegffmpeg/frame_" + formattedFileCount
				+ ".jpg");
	}

	/**
	 * Each preview buffer goes to a new ImageWriter thread while recording and is returned to the
	 * camera only after that thread has compressed it. With 10 buffers queued, more than 10
	 * frames pending at once starve the preview until writers catch up.
	 */
	public void onPreviewFrame(byte[] data, Camera cam) {
		if(recording) {
			numberofFramesRecorded++;
			// The file name is taken here, on the callback thread, so frame numbers follow arrival
			// order even if writers finish out of order.
			new ImageWriter(data, cam, getFileName()).start();
		}
		else {
			cam.addCallbackBuffer(data);
		}

	}
	/**
	 * One thread per recorded frame, compressing that frame's buffer to a JPEG file.
	 */
	private class ImageWriter extends Thread{
		FileOutputStream imageStream;
		BufferedOutputStream imageBuffer;
		byte[] data;
		Camera camera;
		Camera.Size previewSize;
		File jpegFile;
		ImageWriter(byte[] data,Camera cam,File jpegFile){
			this.data=data;
			this.jpegFile=jpegFile;
			this.camera=cam;
			// Read while the camera is open: it may be released before this thread runs.
			this.previewSize=cam.getParameters().getPreviewSize();
		}
		public void run() {
			// Reads the activity's shared p at run time; for any other preview format nothing is
			// written and the buffer is not handed back.
			if(p.getPreviewFormat() == ImageFormat.NV21){
				try {
					imageStream=new FileOutputStream(jpegFile);
					imageBuffer= new BufferedOutputStream(imageStream);   
					YuvImage im = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);  
			        Rect r = new Rect(0,0,previewSize.width, previewSize.height);  
			        // The quality value is on a 0–100 scale.
			        im.compressToJpeg(r, 75,imageBuffer);  
			        // The buffer is handed back to the camera only after compression, so the camera
			        // cannot refill it while compressToJpeg still reads it.
			        camera.addCallbackBuffer(data);  
			        imageBuffer.flush();  
			        imageBuffer.close();
					
				} catch (IOException e) {
					// A frame that could not be written whole is dropped; the conversion skips
					// missing frames.
					try {
						imageStream.close();
					} catch (Exception e2) {
					}
					jpegFile.delete();
				}
			}
			
		}
		
	}


	@Override
	public void onConfigurationChanged(final Configuration conf) {
		super.onConfigurationChanged(conf);
	}
	
	public int getValidFrameRate(List<Integer> supportedList) {
		
		// An empty list leaves the array empty, so the method returns 15.
		int[] supportedrate=new int[supportedList.size()];
		int i=0;
		for(int temp:supportedList) {
			 supportedrate[i++]=temp;
			}
		
		// sort the supported rates in descending order
		for(int j=0;j<supportedrate.length;j++) {
			// One k/l pass already moves the largest remaining value to position k, e.g.
			// {15,30,24} becomes {30,15,24}, then {30,24,15}; the outer j loop repeats the pass.
			for(int k=0;k<supportedList.size();k++) {
				for(int l=k;l<supportedList.size();l++) {
					if(supportedrate[k]<supportedrate[l]) {
						
						int temp=supportedrate[k];
						supportedrate[k]=supportedrate[l];
						supportedrate[l]=temp;
					}
				}
			}
		}
		
		
		// Picks the highest supported rate that is 25 or below. For example, from {30, 24, 15} it
		// picks 24. If nothing is 25 or below, it falls back to 15, which may not be supported.
		for(int temp:supportedrate) {
			if(temp<=25) {
				return temp;
			}
			
		}
		
		return 15;
		
		
	}

	@Override
	protected void onPause() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}

	/**
	 * Setting camera to null makes later calls skip this and keeps onRecord's start branch from
	 * running.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			
		}
	}

	@Override
	public void onStop() {
		// Stopping before release starts conversion with the frames written so far.
		if (recording) {
			recordButton.performClick();
		}
		try {
			releaseCamera();
		} catch (Exception e) {
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Parses chronometer text "M:SS" or "H:MM:SS" into milliseconds and moves the base back, so
	 * counting continues from the shown time. E.g. "1:05" gives 65000 ms and base = now − 65000.
	 * Any other number of parts counts as 0; non-numeric parts make parseInt throw.
	 */
	public void resetTime() {
		String time=timer.getText().toString(); //it gives you time as a string from   your chronometer 
		String array[] = time.split(":");
		int size=array.length;
		int hours = 0;
		int minutes = 0;
		int seconds =0;
		if(size == 2){
		minutes =Integer.parseInt(array[0]) * 60 * 1000;
		seconds =Integer.parseInt(array[1]) * 1000;
		}else if(size == 3){
		hours = Integer.parseInt(array[0]) * 60 * 60 * 1000;
		minutes=Integer.parseInt(array[1]) * 60 * 1000;
		seconds=Integer.parseInt(array[2]) * 1000;
		}
		int stoptime = hours+seconds+minutes;                
		timer.setBase(SystemClock.elapsedRealtime() - stoptime);
		timer.start();
	}
	
	
	public void onUpgrade(View view) {
		Intent upgradeIntent=new Intent(MJPEGFFMPEGTest.this,InAppBilling.class);
		startActivity(upgradeIntent);
	}
	@Override
	public void onBackPressed() {
		// Pressing back while recording only stops it; a second press releases the camera and
		// leaves.
		if (recording) {
			recordButton.performClick();
		}
		else {
			releaseCamera();
			finish();
		}
	}
	
	
	/**
	 * When the limit expires, the recording stops; unpurchased users are also sent to the upgrade
	 * screen.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			if (timerHasStarted == true) {
				countDownTimer.cancel();
				// Cleared before performClick, so onRecord's stop branch skips cancelling this
				// timer.
				timerHasStarted = false;
			}

			if (setting.getPurchasedFlag() == false) {
				recordButton.performClick();
				Intent upgradeIntent=new Intent(MJPEGFFMPEGTest.this,InAppBilling.class);
				startActivity(upgradeIntent);
			}else {
				Toast.makeText(MJPEGFFMPEGTest.this,"MAX Video Length Reached",
						Toast.LENGTH_LONG).show();
				recordButton.performClick();
			}
		}

		@Override
		public void onTick(long arg0) {
		}

	}

	/**
	 * Free space in MB is available blocks × block size / 1048576. E.g. 10000 × 4096 bytes gives
	 * 39 MB, which passes the unpurchased threshold (over 30) but fails the purchased one (over
	 * 225). Any exception leaves it false with no alert.
	 */
	private void checkMemory(boolean purchaseFlag) {

		isMemoryAvailable = false;
		
		long rootSize = 0;

		try {
			StatFs rootStat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			rootSize = ((long) rootStat.getAvailableBlocks() * (long) rootStat
					.getBlockSize()) / 1048576;
			
			if (purchaseFlag == true) {
				if (rootSize > 225) {
					isMemoryAvailable = true;
				}
				else {
					isMemoryAvailable = false;
					memoryAlert();
				}
			}
			else {
				
				if (rootSize > 30) {
					isMemoryAvailable = true;
				}
				else {
					isMemoryAvailable = false;
					memoryAlert();
				}
			}
			
		}
		catch (Exception e) {
			isMemoryAvailable = false;
		}
	}
	
	/**
	 * Not cancelable, so the user must choose. "Continue Anyway" repeats onRecord's start steps
	 * except the torch, flash-button and switch-button changes; "Cancel Recording" leaves
	 * recording off.
	 */
	public void memoryAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MJPEGFFMPEGTest.this);

		builder.setTitle("Warning");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setCancelable(false);

		builder.setMessage("Low Memory.\nPlease create more space in your device.");

		builder.setPositiveButton("Continue Anyway",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (timerHasStarted == false) {

							countDownTimer.start();
							timerHasStarted = true;
						}

						listButton.setEnabled(false);
						listButton.setBackgroundResource(R.drawable.fadddedlist);
						settingButton.setEnabled(false);
						settingButton.setBackgroundResource(R.drawable.faddedsetting);
						recordButton.setBackgroundResource(R.drawable.stop);
						recording = true;
						timer.setTextColor(Color.RED);
						Toast.makeText(getBaseContext(),
								"Video Recording Started", Toast.LENGTH_LONG).show();
						resetTime();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("Cancel Recording",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}
	
	/**
	 * Both OK and cancel rebuild the camera through the surface callbacks, so changed settings
	 * such as the color effect are applied. Posting defers this until the current callback has
	 * returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						surfaceDestroyed(holder);
						surfaceCreated(holder);
						surfaceChanged(holder, surfaceFormat, surfaceWidth, surfaceHeight);
					}
				});

			}
			if (resultCode == RESULT_CANCELED) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						surfaceDestroyed(holder);
						surfaceCreated(holder);
						surfaceChanged(holder, surfaceFormat, surfaceWidth, surfaceHeight);
					}
				});
			}
		}

	}
	/**
	 * OK rebuilds the camera; surfaceChanged will not start the preview while the conversion flag
	 * is set.
	 */
	public void progressAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MJPEGFFMPEGTest.this);

		builder.setTitle("Reverrse Video Cam");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setCancelable(false);

		builder.setMessage("Your Video is in conversion process.\nPlease check the notification.You will be able to record another video after reverse conversion.");

		builder.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									surfaceDestroyed(holder);
									surfaceCreated(holder);
									surfaceChanged(holder, surfaceFormat, surfaceWidth, surfaceHeight);
								}
							});
							
						}
						catch (Exception e) {
						}
					}
				});
		builder.create().show();

	}
	
	/**
	 * Flips the stored flag. The button shows flashoff while the flag is on and flashon while it
	 * is off, matching onCreate and handler.
	 */
	public void onToggleClicked(View view) {
	    // Is the toggle on?
	    boolean on = !setting.getFlashFlag();
	    
	    if (on) {
	    	setting.setFlashFlag(true);
	    	flashButton.setBackgroundResource(R.drawable.flashoff);
	    } else {
	    	setting.setFlashFlag(false);
	    	flashButton.setBackgroundResource(R.drawable.flashon);
	    }
	}
	/**
	 * Picks the largest-area supported size that fits the surface in either orientation; on equal
	 * area the first one is kept. E.g. for a 1280x720 surface with sizes 1920x1080, 1280x720 and
	 * 640x480, it returns 1280x720. The swapped test also accepts 1280x720 for a portrait 720x1280
	 * surface.
	 */
	private Camera.Size getBestPreviewSize(int width, int height)
	{
		Camera.Size result=null;
		Camera.Parameters p=camera.getParameters();
		for(Camera.Size size:p.getSupportedPreviewSizes())
		{
			if(size.width <=width && size.height<=height || 
					size.height <=width && size.width<=height)
			{
				if(result==null)
				{
					result=size;
				}else
				{
					int resultArea=result.width* result.height;
					int newArea = size.width * size.height;
					
					if(newArea > resultArea){
						result=size;
					}
				}
			}
		}
		
		return(result);
	}
	
	/**
	 * currentZoomLevel survives camera rebuilds, so the last level is zoomed to again. Each tap
	 * moves one step within 0..maxZoomLevel.
	 */
	public void setZoomControlwithsmooth(final Camera.Parameters params){
		
		maxZoomLevel = p.getMaxZoom();
		zoomControls.setZoomSpeed(100);

		camera.startSmoothZoom(currentZoomLevel);
		
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);

		zoomControls.setOnZoomInClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				if(currentZoomLevel < maxZoomLevel){
					currentZoomLevel++;

					camera.startSmoothZoom(currentZoomLevel);
					
				}
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(currentZoomLevel > 0){
					currentZoomLevel--;

					camera.startSmoothZoom(currentZoomLevel);
					
				}
			}
		});
	}
	public void setZoomControl(Camera.Parameters params){


		maxZoomLevel = p.getMaxZoom();
		zoomControls.setZoomSpeed(100);
		
		// Only sets the level in p; surfaceChanged's later camera.setParameters(p) applies it with
		// the other settings. Taps apply theirs at once.
		p.setZoom(currentZoomLevel);
		
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);

		zoomControls.setOnZoomInClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				if(currentZoomLevel < maxZoomLevel){
					currentZoomLevel++;

					p.setZoom(currentZoomLevel);
					camera.setParameters(p);
				}
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(currentZoomLevel > 0){
					currentZoomLevel--;

					p.setZoom(currentZoomLevel);
					camera.setParameters(p);
				}
			}
		});
	}
	
	/**
	 * Posted to run after the click. The order matters: release the old camera, switch between ids
	 * 0 and 1, open the new one, then configure it with the saved surface values. surfaceCreated
	 * may show the flash button again if the new camera supports torch mode.
	 */
	public void turnCamera(View v){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				surfaceDestroyed(holder);
				if(currentCamId==0){
					currentCamId=1;
					flashButton.setVisibility(View.INVISIBLE);
				}
				else
					currentCamId=0;
				surfaceCreated(holder);
				if(p.isZoomSupported())
					zoomControls.setVisibility(View.VISIBLE);
				
				surfaceChanged(holder, surfaceFormat, surfaceWidth, surfaceHeight);
			}
		});
		
		
	}
	/**
	 * Set in surfaceCreated; gates torch changes and re-enabling the flash button.
	 */
	boolean isFlashAvailable=false;
}
