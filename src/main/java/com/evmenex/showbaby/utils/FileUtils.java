package com.evmenex.showbaby.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** The app's picture and cache folder, ending in "/" so that a file name can follow. */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/ShowBabyImage/";

	/** Saves bm as JPEG to SDPATH + fileName. */
	public static void savaBitmap(String fileName, Bitmap bm) throws IOException {
		save(fileName, bm, Bitmap.CompressFormat.JPEG);
	}

	/** Saves bm as PNG to SDPATH + fileName. */
	public static void savaBitmap_png(String fileName, Bitmap bm) throws IOException {
		save(fileName, bm, Bitmap.CompressFormat.PNG);
	}

	private static void save(String fileName, Bitmap bm, Bitmap.CompressFormat format) throws IOException {
		File f = new File(SDPATH, fileName);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			bm.compress(format, 90, out);
		} finally {
			out.close();
		}
	}

	/** Copies what is left of in to out. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/** Empties SDPATH, the cache that the settings screen measures. */
	public static void deleteFile() {
		delete(new File(SDPATH));
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
				f.delete();
			}
		}
	}

	/** The size of everything under dir, in MB. */
	public static double getFileSize(File dir) {
		return bytes(dir) / 1024.0 / 1024.0;
	}

	private static long bytes(File f) {
		File[] files = f.listFiles();
		if (files == null) {
			return f.isFile() ? f.length() : 0;
		}
		long n = 0;
		for (File c : files) {
			n += bytes(c);
		}
		return n;
	}
}
