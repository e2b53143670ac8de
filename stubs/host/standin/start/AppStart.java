// The start (host stand-in): runs the app as a device would. Robolectric launches the launcher
// activity (CVSplashScreen) with the server stand-in up and an SD card mounted, lets time pass,
// follows every activity the app starts for as long as new ones start, and for each screen prints
// its visible texts and saves a PNG of it under target/start/. Run alone: mvn -q test -Dtest=AppStart
// Tests use device() and runUntil() to set up and run the app the same way.
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import com.android.vending.billing.MarketBillingHost;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * The device: the server stand-in up (its state forgotten), an SD card mounted with 4 GB free,
	 * the Market's billing service (its stand-in) installed.
	 */
	public static void device() throws IOException {
		GameServer.start();
		MarketBillingHost.install();
		GameServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	/**
	 * Runs the app until done holds or about 10 s of its time have passed: the main looper is idled
	 * and its clock moved on in 100 ms steps, with real time between for the app's worker threads.
	 */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	@Test
	public void start() throws Exception {
		device();
		Application app = RuntimeEnvironment.getApplication();
		// -Dstart.user=NAME: a device NAME registered on before (the server knows NAME).
		String user = System.getProperty("start.user");
		if (user != null) {
			GameServer.users.put(user, new GameServer.User());
			app.getSharedPreferences("aldator", 0).edit().putString("userid", user).commit();
		}
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 1; next != null; screen++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			// The window system gives the shown window focus.
			controller.windowFocusChanged(true);
			Activity activity = controller.get();
			// Only the SurfaceViews in the window at this point get a surface; one added later
			// never gets one, unlike on a device, where the window system gives every SurfaceView
			// its surface.
			surfaces(activity.getWindow().getDecorView());
			Intent[] started = new Intent[1];
			runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
			next = started[0];
			show(screen, activity);
			if (next != null)
				controller.pause().stop().destroy();
		}
	}

	/** The window system gives each SurfaceView of the window its surface. */
	public static void surfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				surfaces(((ViewGroup) view).getChildAt(i));
	}

	/** Prints the screen's visible texts (and its dialog's) and saves it as target/start/N-Name.png. */
	static void show(int screen, Activity activity) throws IOException {
		String name = screen + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
			View view = dialog.getWindow().getDecorView();
			System.out.println("   dialog:");
			printTexts(view);
			canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
		}
		File file = new File("target/start/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof EditText && ((EditText) view).getText().length() == 0)
			System.out.println("   [" + ((EditText) view).getHint() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
