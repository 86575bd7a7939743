package host;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Host part under Robolectric (stubs/, test side): the application Robolectric runs the app in
 * (robolectric.properties). It puts the {@link MediaIndex} where the system's media provider
 * answers, and leaves leaked-resource reports off, as a device does unless StrictMode asks.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		dalvik.system.CloseGuard.setEnabled(false);
		Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
	}
}
