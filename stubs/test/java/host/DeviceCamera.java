package host;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Host part under Robolectric (stubs/, test side): the device's camera hardware. Robolectric's
 * camera has no torch and no zoom; this one has what {@link #torch} and {@link #maxZoom} say,
 * and moves a smooth zoom to its target at once. Like most cameras it lists one variable
 * frame-rate range, and it refuses parameters with a rate or range it does not list. While
 * {@link #busy}, another app holds it and it does not open.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	public static boolean torch;
	/** 0 for a camera that does not zoom. */
	public static int maxZoom;
	public static boolean smoothZoom;
	public static boolean busy;

	private boolean built;

	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (!built) {
			built = true;
			parameters.set("preview-fps-range-values", "(10000,30000)");
			parameters.set("preview-fps-range", "10000,30000");
			if (torch)
				shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
						Camera.Parameters.FLASH_MODE_TORCH);
			if (maxZoom > 0) {
				parameters.set("zoom-supported", "true");
				parameters.set("max-zoom", maxZoom);
				parameters.set("smooth-zoom-supported", String.valueOf(smoothZoom));
			}
		}
		return parameters;
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (busy)
			throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open(cameraId);
	}

	@Override
	@Implementation
	protected void setParameters(Camera.Parameters parameters) {
		String range = parameters.get("preview-fps-range");
		String rate = parameters.get("preview-frame-rate");
		if (range != null && !parameters.get("preview-fps-range-values").contains("(" + range + ")")
				|| rate != null && !parameters.getSupportedPreviewFrameRates().contains(Integer.valueOf(rate)))
			throw new RuntimeException("setParameters failed");
		super.setParameters(parameters);
	}

	@Implementation
	protected void startSmoothZoom(int value) {
		// Sets the zoom at once, unchecked, with no zoom-change callback; a device steps there and
		// reports through OnZoomChangeListener.
		getParameters().setZoom(value);
	}
}
