package com.evmenex.showbaby.utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads block threadId (counted from 1) of the file at url, the bytes from
 * (threadId-1)*blockSize up to threadId*blockSize-1 or the end of the file, into the same place of
 * file.
 */
public class FileDownloadThread extends Thread {
	private final URL url;
	private final File file;
	private final int blockSize, threadId;
	private volatile int downloadLength;
	private volatile boolean completed;

	public FileDownloadThread(URL url, File file, int blockSize, int threadId) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		long start = (long) (threadId - 1) * blockSize;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Range", "bytes=" + start + "-" + (start + blockSize - 1));
			// 416: the block starts past the end of the file, so it holds nothing.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				InputStream in = conn.getInputStream();
				file.getParentFile().mkdirs();
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				try {
					out.seek(start);
					byte[] buf = new byte[8192];
					for (int n; downloadLength < blockSize && (n = in.read(buf, 0, Math.min(buf.length, blockSize - downloadLength))) > 0;) {
						out.write(buf, 0, n);
						downloadLength += n;
					}
				} finally {
					in.close();
					out.close();
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			completed = true;
		}
	}

	public int getDownloadLength() {
		return downloadLength;
	}

	public boolean isCompleted() {
		return completed;
	}
}
