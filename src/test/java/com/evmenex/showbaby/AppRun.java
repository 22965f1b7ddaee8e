/*
 * Runs the launcher activity against a local server, idles the main looper so startup requests can
 * finish, prints each visible non-empty text and renders the window into a 480x800 PNG. The
 * server's base URL reaches the app through the showbaby.server property, which JsonConn.server()
 * reads, so it is set before the activity is built.
 */
package com.evmenex.showbaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.ShowBabyServer;

/**
 * Starts the app as its host does (README): the server replacement on loopback (port: the setting
 * "port", else a free one), then the launcher's activity under Robolectric. Prints the texts the
 * screen shows and saves a picture of it to target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		ShowBabyServer server = new ShowBabyServer(Files.createTempDirectory("server-files").toFile());
		// Port 0 lets the system pick a free port; server.base then holds the real address.
		server.start(Integer.getInteger("port", 0));
		System.setProperty("showbaby.server", server.base);
		System.out.println("server: " + server.base);
		// The launch intent comes from the package manager, so whichever activity the manifest
		// marks as launcher is built, with that intent.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
				.setup().get();
		// Fifty rounds of idling and a 20 ms sleep give the request threads about one second to
		// post their results to the main looper.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = a.getWindow().getDecorView();
		System.out.println("screen: " + a.getClass().getName());
		print(root);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Measured and laid out at exactly the bitmap's size, so the drawing fills the picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the screen: " + png);
		server.stop();
	}

	/**
	 * Depth first; a hidden view is skipped together with all its children.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
