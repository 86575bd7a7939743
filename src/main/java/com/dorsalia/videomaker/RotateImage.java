package com.dorsalia.videomaker;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Turns the camera preview so that it stands upright on the activity's display.
 */
public class RotateImage {

	public static void setCameraDisplayOrientation(Activity activity, int cameraId,
			Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Any other rotation, including ROTATION_0, counts as 0 degrees.
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		// Example for the front camera: a sensor at 270 on an unturned display gives (360 - 270) %
		// 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// the front camera's image is mirrored, so its turn is counted the other way
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			// Example for the back camera: a sensor at 90 on a display turned 90 gives (90 - 90 +
			// 360) % 360 = 0. The +360 keeps the result from going negative.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
}
