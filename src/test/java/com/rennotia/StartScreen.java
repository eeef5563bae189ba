/*
 * Starts the app's launch screen, follows the first screen it starts, and saves a PNG of that
 * screen under target/screens. The PNG is drawn at the configured 360x640dp xhdpi size and named
 * after the screen's class. Native graphics mode makes the view drawing produce real pixels in the
 * saved picture.
 */
package com.rennotia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rennotia.activity.SplashActivity;

/** The README's start command: runs the launcher as the app starts and saves a picture of the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash's first started intent decides which screen the picture is taken of.
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// visible() attaches the window so the decor view is laid out with a real size; with a
		// width or height of 0, createBitmap would throw.
		Activity screen = Robolectric.buildActivity(type, next).setup().visible().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's full size, so the picture includes the window's bars
		// as well as the content.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, type.getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("started " + type.getSimpleName() + ", picture in " + file);
		// A non-empty file shows that compress wrote image data.
		assertTrue(file.length() > 0);
	}
}
