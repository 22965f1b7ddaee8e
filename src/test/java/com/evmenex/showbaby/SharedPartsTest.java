package com.evmenex.showbaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.FileDownloadThread;
import com.evmenex.showbaby.utils.TimeChange;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;

/** The rules of the shared helpers that the screens rest on. */
public class SharedPartsTest extends AppTestBase {

	@Test
	public void theTokenIsEmptyUntilLoginStoresOne() throws Exception {
		assertEquals("", AppUtil.token(app()));
		String token = logIn("13900000010");
		assertEquals(token, AppUtil.token(app()));
	}

	@Test
	public void downloadBlocksCoverTheServedFileByteForByte() throws Exception {
		byte[] video = new byte[100003];
		new Random(7).nextBytes(video);
		// Posted as a video dynamic, then served back by the server under its own URL.
		String token = user("13900000011", "pw");
		String url = upload(token, tempFile("v.mp4", video));
		// Five blocks as PlayVedioActivity makes them: the last one shorter.
		int threads = 5, block = video.length / threads + 1;
		File out = new File(Files.createTempDirectory("dl").toFile(), "v.mp4");
		FileDownloadThread[] parts = new FileDownloadThread[threads];
		int done = 0;
		for (int i = 0; i < threads; i++) {
			parts[i] = new FileDownloadThread(new URL(url), out, block, i + 1);
			parts[i].start();
		}
		for (FileDownloadThread t : parts) {
			t.join();
			done += t.getDownloadLength();
		}
		assertEquals(video.length, done);
		assertArrayEquals(video, Files.readAllBytes(out.toPath()));
	}

	/** Posts f as a video dynamic; returns the URL the server serves it at. */
	private String upload(String token, File f) throws Exception {
		String id = post(token, "", "2", "", f);
		return call("action", "dynamic_info", "id", id, "user_token", token).replaceAll(".*\"video\":\"([^\"]+)\".*", "$1");
	}

	private static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.set(y, m - 1, d, 12, 0, 0);
		return c;
	}

	@Test
	public void lunarDatesAndStarSigns() {
		assertEquals("甲辰年正月初一", new TimeChange(day(2024, 2, 10)).toString());
		assertEquals("庚子年闰四月初一", new TimeChange(day(2020, 5, 23)).toString());
		assertEquals("癸卯年腊月三十", new TimeChange(day(2024, 2, 9)).toString());
		assertEquals("乙巳年八月十五", new TimeChange(day(2025, 10, 6)).toString());
		assertEquals("摩羯座", TimeChange.getConstellation(day(2025, 1, 19)));
		assertEquals("水瓶座", TimeChange.getConstellation(day(2025, 1, 20)));
		assertEquals("白羊座", TimeChange.getConstellation(day(2025, 4, 1)));
		assertEquals("摩羯座", TimeChange.getConstellation(day(2025, 12, 25)));
	}
}
