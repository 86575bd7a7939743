package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part under Robolectric (stubs/, test side): what the device and the system do around the
 * app, done for it as Android would: its cameras, its free space, the surface the window system
 * hands a SurfaceView, and the preview frames a camera delivers.
 */
public final class Device {
	private Device() {
	}

	/** A back camera (id 0), a front one (id 1) when asked, with or without torch and zoom. */
	public static void cameras(boolean front, boolean torch, int maxZoom, boolean smoothZoom) {
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		if (front)
			ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		DeviceCamera.torch = torch;
		DeviceCamera.maxZoom = maxZoom;
		DeviceCamera.smoothZoom = smoothZoom;
		DeviceCamera.busy = false;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, torch);
	}

	private static Camera.CameraInfo info(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	/** The free space of external storage. */
	public static void freeSpaceMb(int megabytes) {
		int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks,
				blocks);
	}

	/** Creates the view's surface and gives it its size, calling the holder's callbacks. */
	public static void showSurface(SurfaceView view, int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, width, height);
	}

	/** The camera the activity holds open, found in its field "camera". */
	public static Camera openCamera(Activity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	/** Delivers one NV21 preview frame of even brightness at the camera's preview size. */
	public static void previewFrame(Camera camera, int brightness) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(nv21, 0, size.width * size.height, (byte) brightness);
		java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(nv21);
	}
}
