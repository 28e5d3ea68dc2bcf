package com.talderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: the manifest's launcher activity, with the
 * manifest's permissions granted as an install grants them, then each activity that the app
 * starts, until it settles. It prints the screen that shows and saves its picture as
 * target/screen.png. Not part of the test suite: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	/** The app counts as settled when it starts no activity for this long. */
	private static final long SETTLE_MS = 5000;

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Grants everything the manifest requests, so no screen stops at a permission check.
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Activity screen = start(pm.getLaunchIntentForPackage(app.getPackageName()));
		long quietSince = System.currentTimeMillis();
		// Each activity start resets the quiet clock; the loop ends 5 s after the last one.
		while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
			Thread.sleep(100);
			// Runs posted work, which is where screens start their next activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				screen = start(next);
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("Showing: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		// At w360dp-h640dp-xhdpi (2×) this is about 720x1280 px. The native graphics mode lets
		// draw paint real pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Only an intent naming its component can be started here; an implicit intent has no
		// component.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Starting " + type.getName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
