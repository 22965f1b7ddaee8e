/*
 * Loads a downsized picture, lets the user turn it in steps of 90 degrees, and on save writes a
 * centred horizontal band as a new file under SDPATH. Each turn replaces the held bitmap, so turns
 * add up before the crop. If the picture cannot be read, a toast is shown and the screen closes
 * with no result.
 */
package com.evmenex.showbaby.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;

import java.io.IOException;

/**
 * Crops the picture at extra "path" for a background: it can be turned left or right, and save
 * keeps the middle band of twice its height in width, returning RESULT_OK with the new file's
 * "path". Cancel returns no result.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	ImageView gl_modify_avatar_image;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		gl_modify_avatar_image = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		int[] ids = { R.id.gl_modify_avatar_rotate_left, R.id.gl_modify_avatar_rotate_right, R.id.gl_modify_avatar_save,
				R.id.gl_modify_avatar_cancel };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		try {
			// If this throws or returns null, bitmap stays null and the check below closes the
			// screen.
			bitmap = BitmapUtils.revitionImageSize(getIntent().getStringExtra("path"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		gl_modify_avatar_image.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.gl_modify_avatar_rotate_left || vid == R.id.gl_modify_avatar_rotate_right) {
			// Left is -90 and right is +90; two right turns give 180.
			bitmap = BitmapUtils.rotaingImageView(vid == R.id.gl_modify_avatar_rotate_left ? -90 : 90, bitmap);
			gl_modify_avatar_image.setImageBitmap(bitmap);
		} else if (vid == R.id.gl_modify_avatar_save) {
			// The band keeps the full width and at most half the width in height, centred
			// vertically. A 1000x800 bitmap gives h = min(800, 500) = 500 and top (800 - 500) / 2
			// = 150, so rows 150 to 649 are kept. A 640x200 bitmap gives h = 200 and top 0, which
			// is the whole picture.
			int w = bitmap.getWidth(), h = Math.min(bitmap.getHeight(), w / 2);
			Bitmap crop = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - h) / 2, w, h);
			String name = "crop" + System.currentTimeMillis() + ".jpg";
			try {
				FileUtils.savaBitmap(name, crop);
				// The result is set only when the save succeeds; on IOException a toast is shown
				// and the screen closes with no result.
				setResult(RESULT_OK, new Intent().putExtra("path", FileUtils.SDPATH + name));
			} catch (IOException e) {
				Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
			}
			finish();
		} else {
			// The cancel button: closes without setting a result.
			finish();
		}
	}
}
