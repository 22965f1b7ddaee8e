/*
 * Loads, locates, rotates and clips pictures. revitionImageSize decodes twice, first only the
 * size, then the pixels at a power-of-two scale; getPath turns a picked picture's Uri into a file
 * path; readPictureDegree and rotaingImageView read and apply EXIF rotation; both clipping methods
 * draw through clip.
 */
package com.evmenex.showbaby.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/** The longest side a loaded picture keeps, in pixels. */
	private static final int MAX_SIDE = 1000;

	/** Loads the picture file at path, scaled down by powers of two to at most MAX_SIDE a side. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		// Example: 3000x2000 gives 3000 > 1000 at 1, 1500 > 1000 at 2, 750 at 4, so sample 4
		// decodes about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decode(path, options);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		// Each pass opens its own stream, since the first read consumes it.
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** The file path behind a picked picture's Uri, or null when it has none. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Media document ids have the form type:number, e.g. image:42, and the number becomes
			// the row id in the external images table.
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
		}
		// Other content Uris are queried as they are; one that yields no row gives null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The rotation in degrees that the picture's EXIF data asks for. */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag defaults to normal; flips and every value other than the three
			// rotations give 0, as does an unreadable file.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new bitmap and leaves the input as it was; at 90 or 270 degrees width and
		// height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return clip(bitmap, output, rect, rect, new RectF(rect), roundPx);
	}

	/** The largest centred circle of the bitmap. */
	public static Bitmap createCircleImage(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: 300x200 gives side 200, left 50, top 0, so the source square (50,0)-(250,200)
		// is copied and a radius of 100 turns the rounded square into a circle.
		int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Rect dst = new Rect(0, 0, side, side);
		return clip(bitmap, output, new Rect(left, top, left + side, top + side), dst, new RectF(dst), side / 2f);
	}

	private static Bitmap clip(Bitmap bitmap, Bitmap output, Rect src, Rect dst, RectF shape, float radius) {
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The shape is drawn first; SRC_IN then keeps bitmap pixels only where the shape already
		// covers, so swapping the two draws would clip nothing.
		canvas.drawRoundRect(shape, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
