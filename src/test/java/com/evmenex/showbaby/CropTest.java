/*
 * Drives the crop screen on a 64x48 photo: rotating and then saving must finish with RESULT_OK and
 * a path to a file whose decoded size is checked, while a second screen that is cancelled gives
 * RESULT_CANCELED.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.evmenex.showbaby.cropimg.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The crop screen turns a picture and returns the cropped file; cancel returns nothing. */
public class CropTest extends AppTestBase {

	@Test
	public void saveReturnsTheCroppedFileAndCancelNothing() throws Exception {
		// The screen reads the picture to crop from the path extra, and the same intent starts
		// both screens.
		Intent start = new Intent(app(), CropImageActivity.class).putExtra("path", DynamicTest.photo().getPath());
		Activity a = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
		a.findViewById(R.id.gl_modify_avatar_rotate_right).performClick();
		a.findViewById(R.id.gl_modify_avatar_save).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		File crop = new File(shadowOf(a).getResultIntent().getStringExtra("path"));
		assertTrue(crop.isFile());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth and outHeight are filled without loading any
		// pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(crop.getPath(), size);
		// 64x48 turned upright is 48x64; the band kept is 48 wide and 24 high.
		assertEquals(48, size.outWidth);
		assertEquals(24, size.outHeight);
		// A fresh screen is needed because the first one has already finished.
		Activity b = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
		b.findViewById(R.id.gl_modify_avatar_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}
}
