package host;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Host part under Robolectric (stubs/, test side): the device's camera hardware. Robolectric's
 * camera has no torch and no zoom; this one has what {@link #torch} and {@link #maxZoom} say,
 * and moves a smooth zoom to its target at once.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	public static boolean torch;
	/** 0 for a camera that does not zoom. */
	public static int maxZoom;
	public static boolean smoothZoom;

	private boolean built;

	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (!built) {
			built = true;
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
	protected void startSmoothZoom(int value) {
		getParameters().setZoom(value);
	}
}
