/*
 * Boots the app the way a device would and saves a picture of its home screen. Robolectric builds
 * WelcomeActivity, and the main looper's clock is moved on three seconds so its delayed start of
 * MainActivity fires. The intent that start produced is then used to build MainActivity. Once both
 * home grids hold rows, the window's decor view is drawn into a bitmap and written as a PNG under
 * target.
 */
package com.fenledex.shdb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.fenledex.shdb.activity.MainActivity;
import com.fenledex.shdb.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as its host does (the README's start command runs it): the backend stand-in,
 * then WelcomeActivity, which opens MainActivity after 3 s. Once the home tab holds the stand-in's
 * rounds and products, the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends ServerTestBase {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// idleFor only advances the paused main looper's fake clock, so the delayed start runs
		// without real waiting; before that delay has passed, getNextStartedActivity would still
		// return null.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
				.setup().get();
		GridView online = (GridView) main.findViewById(R.id.gridView_online);
		GridView products = (GridView) main.findViewById(R.id.gridView_below);
		waitFor(() -> online.getCount() > 0 && products.getCount() > 0);
		idleAwhile();

		View screen = main.getWindow().getDecorView();
		// The decor view's size comes from the configured qualifiers: 360 by 640 dp at xhdpi's
		// scale of 2 gives a 720 by 1280 bitmap. NATIVE graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// mkdirs lets the FileOutputStream open on a fresh tree; the quality 100 has no effect
		// because PNG is lossless.
		new File("target").mkdirs();
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png, home tab from the stand-in at " + server.url());
	}
}
