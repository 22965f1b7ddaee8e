/*
 * downloadImage checks the memory cache on the calling thread; a miss runs load on the shared
 * pool, which fills the file cache if needed and decodes it, and the result is posted to the main
 * looper for the listener.
 */
package com.evmenex.showbaby.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL off the main thread. Every loader shares one cache: memory first, then a
 * file under FileUtils.SDPATH (so that clearing the cache clears them), then the network.
 */
public class ImageDownLoader {

	public interface onImageLoaderListener {
		/** Called on the main thread; bitmap is null when the picture could not be had. */
		void onImageLoader(Bitmap bitmap, String url, ImageView imageView);
	}

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler main = new Handler(Looper.getMainLooper());

	public ImageDownLoader(Context context) {
	}

	public void downloadImage(final ImageView imageView, final String url, final onImageLoaderListener listener) {
		Bitmap cached = memory.get(url);
		if (cached != null) {
			// On a hit the listener runs at once on the calling thread, before downloadImage
			// returns.
			listener.onImageLoader(cached, url, imageView);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// A null result is not cached, so a later call tries again.
				if (bitmap != null) {
					memory.put(url, bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoader(bitmap, url, imageView);
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		File file = new File(FileUtils.SDPATH, "img_" + url.replaceAll("[^A-Za-z0-9._-]", "_"));
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				try {
					FileUtils.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				// A file that does not decode is removed so the next request downloads it afresh.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			// Any failure, including a cut-off download, deletes the file so a partial copy is not
			// reused.
			file.delete();
			return null;
		}
	}
}
