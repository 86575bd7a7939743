package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Host part under Robolectric (stubs/, test side): starts the app the way Android does, for the
 * README's start command (mvn test -Dtest=Launch). It resolves the launcher activity from the
 * manifest's MAIN/LAUNCHER intent, launches it on a device with a back and a front camera and
 * free space, gives each SurfaceView its surface, and writes a PNG of the screen into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		Device.cameras(true, true, 10, true);
		Device.freeSpaceMb(2048);
		Class<? extends Activity> activityClass = launcherActivity();
		Activity activity = Robolectric.buildActivity(activityClass, launcherIntent()).setup().get();
		View screen = activity.getWindow().getDecorView();
		giveSurfaces(screen);
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File music = new File(Environment.getExternalStorageDirectory(), ".com.dorsalia.reversecam");
		System.out.println("Started " + activityClass.getName());
		System.out.println("Music copied to " + music + ": " + Arrays.toString(music.list()));
		System.out.println("Screen written to " + png);
	}

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The activity that the manifest's MAIN/LAUNCHER intent resolves to. */
	public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcherIntent(), 0);
		return Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
	}

	private static void giveSurfaces(View view) {
		if (view instanceof SurfaceView)
			Device.showSurface((SurfaceView) view, view.getWidth(), view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				giveSurfaces(((ViewGroup) view).getChildAt(i));
	}
}
