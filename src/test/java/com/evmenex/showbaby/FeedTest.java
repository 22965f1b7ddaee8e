/*
 * Exercises the feed and the screens around it against the test server: users, friends, babies,
 * circles, posts and comments are set up through call and the base-class helpers, then screens are
 * built with Robolectric and driven by clicks, touch events and hand-delivered activity results.
 * Pickers are followed and their results passed back to the calling screen. Video playback runs on
 * ShadowMediaPlayer with the cache file registered in advance, and one test runs its own loopback
 * HTTP server to break and hold ranged downloads. Each test uses its own phone numbers, so each
 * starts with its own users.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenex.showbaby.activity.ActionDetailActivity;
import com.evmenex.showbaby.activity.ActionVedioDetailActivity;
import com.evmenex.showbaby.activity.AddActionActivity;
import com.evmenex.showbaby.activity.AddChildActivity;
import com.evmenex.showbaby.activity.AddCameraActionActivity;
import com.evmenex.showbaby.activity.AllChildActivity;
import com.evmenex.showbaby.activity.BabyList;
import com.evmenex.showbaby.activity.CircleMessageActivity;
import com.evmenex.showbaby.activity.ImagePage;
import com.evmenex.showbaby.activity.LabelActivity;
import com.evmenex.showbaby.activity.MapActivity;
import com.evmenex.showbaby.activity.MyMessageActivity;
import com.evmenex.showbaby.activity.OneActivity;
import com.evmenex.showbaby.activity.PlayVedioActivity;
import com.evmenex.showbaby.fragment.FragMentMain;
import com.evmenex.showbaby.fragment.FragmentOne;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.view.XListViewHJR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The feed, its badge, posting with the pickers, comments, video, a baby's page and reminders. */
public class FeedTest extends AppTestBase {

	static GridView feed(FragmentActivity main) {
		return (GridView) main.findViewById(R.id.fragment_one_grid);
	}

	@Test
	public void feedTabsPagesAndOpeningByType() throws Exception {
		// a and c are other users and b is the one logged in; befriending makes a a friend of b,
		// while c stays a stranger.
		String a = user("13900000060", "pw"), b = logIn("13900000061"), c = user("13900000062", "pw");
		befriend(a, b, "用户0061");
		// Eleven posts from a, plus a video post and c's post, make thirteen, which is more than
		// one page.
		for (int i = 0; i < 11; i++) {
			post(a, "a" + i, "1", "");
		}
		post(a, "a video", "2", "", tempFile("a.mp4", new byte[10]));
		post(c, "c post", "1", "");
		FragmentActivity main = StartTest.launch();
		GridView grid = feed(main);
		// Ten posts and the load-more slot; the next page loads at the end of the grid, at the
		// next try when the first one fails offline.
		waitFor(() -> grid.getAdapter().getCount() == 11);
		scrollToTheEndOfflineThenOnline(grid);
		waitFor(() -> grid.getAdapter().getCount() == 13);
		// c posted last, so its post is newest at index 0, and a's video post follows at index 1;
		// the photo row hides the water_vedio mark and the video row shows it.
		View newest = grid.getAdapter().getView(0, null, grid), video = grid.getAdapter().getView(1, null, grid);
		assertEquals("c post", text(newest, R.id.water_text));
		assertEquals(View.GONE, newest.findViewById(R.id.water_vedio).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.water_vedio).getVisibility());
		// The friends' tab leaves out the stranger's post.
		main.findViewById(R.id.one_friend).performClick();
		// With c filtered out, a's video becomes the newest item.
		waitFor(() -> text(grid.getAdapter().getView(0, null, grid), R.id.water_text).equals("a video"));
		// Index 0 is the video post and opens the video detail; index 1 is a photo post and opens
		// the photo detail.
		grid.performItemClick(null, 0, 0);
		follow(main, ActionVedioDetailActivity.class);
		grid.performItemClick(null, 1, 1);
		follow(main, ActionDetailActivity.class);
	}

	@Test
	public void unreadRemindersMakeTheBadgeAndANewerVersionTheDialog() throws Exception {
		String b = logIn("13900000063");
		FragmentActivity main = StartTest.launch();
		// The welcome reminder is unread.
		waitFor(() -> main.findViewById(R.id.message_num).getVisibility() == View.VISIBLE);
		// After this remind call for b, the relaunched screen must hide the badge.
		call("action", "remind", "user_token", b);
		// Set only around the relaunch and cleared in finally, so no other launch sees a newer
		// version offered.
		System.setProperty("server.version", "2\t/files/new.apk");
		try {
			FragmentActivity again = StartTest.launch();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_version) != null);
			assertEquals(View.GONE, again.findViewById(R.id.message_num).getVisibility());
		} finally {
			System.clearProperty("server.version");
		}
	}

	/** Opens a picker from row, picks position, and hands its result back as Android would. */
	static void pick(Activity from, int row, Class<? extends Activity> picker, int list, int position) throws Exception {
		from.findViewById(row).performClick();
		// Peeking leaves the started intent in place for follow to take, and keeps it as the
		// request that the result must answer.
		Intent started = shadowOf(from).peekNextStartedActivity();
		Activity p = follow(from, picker);
		AbsListView items = (AbsListView) p.findViewById(list);
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() > position);
		items.performItemClick(null, position, position);
		assertTrue(p.isFinishing());
		// The picker's result code and intent go back to the caller against the intent that
		// started the picker, as a finished activity's result would.
		shadowOf(from).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void postWithEachPicker() throws Exception {
		String b = logIn("13900000064");
		// One baby, so the baby picker has a row and the photo screen shows 豆豆 in its baby row.
		baby(b, "豆豆", "2025-3-1");
		// The controller is kept so the main screen can be paused and resumed after posting.
		ActivityController<FragMentMain> home = Robolectric.buildActivity(FragMentMain.class).setup();
		FragmentActivity main = home.get();
		// The empty first page has landed once the feed counts on to page 2.
		java.lang.reflect.Field page = FragmentOne.class.getDeclaredField("page");
		page.setAccessible(true);
		waitFor(() -> "2".equals(page.get(StartTest.shown(main))));
		main.findViewById(R.id.fragment_cmaera).performClick();
		// The camera button opens a dialog whose add_vidio and add_cramera entries lead to the
		// video post screen and the photo post screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.add_vidio).performClick();
		AddActionActivity video = follow(main, AddActionActivity.class);
		// Position 3 in the label list is 亲子游戏, which is shown back in the video screen's label
		// row.
		pick(video, R.id.action_rel_biaoqian, LabelActivity.class, R.id.one_list, 3);
		assertEquals("亲子游戏", text(video.getWindow().getDecorView(), R.id.action_biaoqian));
		main.findViewById(R.id.fragment_cmaera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_cramera).performClick();
		AddCameraActionActivity add = follow(main, AddCameraActionActivity.class);
		View root = add.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.action_camrea_baobao).equals("豆豆"));
		pick(add, R.id.action_camrea_rel_biaoqian, LabelActivity.class, R.id.one_list, 1);
		assertEquals("宝宝吃饭", text(root, R.id.action_camrea_biaoqian));
		pick(add, R.id.action_camrea_rel_one, OneActivity.class, R.id.one_list, 2);
		assertEquals("第一次爬", text(root, R.id.action_camrea_one));
		pick(add, R.id.action_camrea_rel_baobao, BabyList.class, R.id.baby_list, 0);
		// The Baidu stand-in's fix is central Beijing; the nearest place comes first.
		pick(add, R.id.action_camrea_rel_address, MapActivity.class, R.id.map_list, 0);
		assertEquals("北京市东城区东长安街天安门广场", text(root, R.id.action_camrea_address));
		// The permissions dialog offers public and private; public is chosen here, and private in
		// the next test.
		add.findViewById(R.id.action_camrea_rel_permissions).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permission_public).performClick();
		DynamicTest.publish(add, R.id.action_camera_content, "吃饭啦");
		// Back on the feed, the empty list reloads page 1, which holds the first post.
		home.pause().resume();
		waitFor(() -> feed(main).getAdapter().getCount() == 1);
		// The server's show_list for label_id 2 and type 1 must contain the text as well.
		String shown = call("action", "show_list", "label_id", "2", "type", "1", "page", "1");
		assertTrue(shown.contains("吃饭啦"));
		// openFromFeed launches a fresh main screen whose first item is this post, and its detail
		// row shows the chosen address.
		ListView rows = DynamicTest.openFromFeed(ActionDetailActivity.class);
		assertEquals("北京市东城区东长安街天安门广场", text(rows.getAdapter().getView(0, null, rows), R.id.detail_address));
	}

	@Test
	public void pickersLeaveNoPlaceOrAddABaby() throws Exception {
		logIn("13900000065");
		AddCameraActionActivity add = Robolectric.buildActivity(AddCameraActionActivity.class).setup().get();
		add.findViewById(R.id.action_camrea_rel_address).performClick();
		Intent started = shadowOf(add).peekNextStartedActivity();
		MapActivity map = follow(add, MapActivity.class);
		// Pressing map_right and then the header's back arrow leaves the map with result code 102
		// and no address.
		map.findViewById(R.id.map_right).performClick();
		map.findViewById(R.id.hjr_left_imag).performClick();
		assertEquals(102, shadowOf(map).getResultCode());
		shadowOf(add).receiveResult(started, 102, shadowOf(map).getResultIntent());
		assertEquals("", text(add.getWindow().getDecorView(), R.id.action_camrea_address));
		// Private posts stay out of other users' feeds.
		add.findViewById(R.id.action_camrea_rel_permissions).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permission_private).performClick();
		assertEquals("仅自己可见", text(add.getWindow().getDecorView(), R.id.action_camrea_permissions));
		DynamicTest.publish(add, R.id.action_camera_content, "只给自己看");
		// A second new user's watch_dynamic page 1 is checked for the private text.
		assertFalse(call("action", "watch_dynamic", "type", "1", "page", "1", "user_token", user("13900000066", "pw")).contains("只给自己看"));
		add = Robolectric.buildActivity(AddCameraActionActivity.class).setup().get();
		add.findViewById(R.id.action_camrea_rel_baobao).performClick();
		// The baby list is built straight from the intent the post screen started, and its
		// controller is kept for pause and resume.
		ActivityController<BabyList> list = Robolectric.buildActivity(BabyList.class, shadowOf(add).getNextStartedActivity()).setup();
		BabyList babies = list.get();
		// The list starts the add-baby form on its own, since this user has no baby.
		waitFor(() -> shadowOf(babies).peekNextStartedActivity() != null);
		follow(babies, AddChildActivity.class);
		// Back from the form without a baby, the empty list stays and opens it no more.
		list.pause().resume();
		// The hidden loading image shows that the reload has ended, so finding no next started
		// activity is meaningful.
		waitFor(() -> babies.findViewById(R.id.loadin_iamg_re_bb).getVisibility() == View.GONE);
		assertNull(shadowOf(babies).peekNextStartedActivity());
	}

	/** Comments through the detail's header row, then replies to the last comment row. */
	static void commentAndReply(ListView rows, int edit, int send) throws Exception {
		// Rows are read as laid-out children, so the list must have drawn at least its header.
		waitFor(() -> rows.getChildCount() > 0);
		View head = rows.getChildAt(0);
		head.findViewById(send).performClick();
		assertEquals("请输入评论内容", toast());
		((TextView) head.findViewById(edit)).setText("好可爱");
		head.findViewById(send).performClick();
		// Three rows: the header, the owner's first comment and this new one.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("评论成功", toast());
		// After the adapter changes, the children are laid out again so that index 1 is the
		// owner's comment row.
		layoutAll(rows);
		// Tapping a comment row prefills the header input with an @name: prefix, which marks the
		// next send as a reply.
		rows.getChildAt(1).findViewById(R.id.action_rel).performClick();
		TextView input = (TextView) rows.getChildAt(0).findViewById(edit);
		assertEquals("@用户0067:", input.getText().toString());
		// Appending keeps the prefix; the sent reply shows only the text after it and names both
		// users.
		input.append("谢谢");
		rows.getChildAt(0).findViewById(send).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 4);
		View reply = rows.getAdapter().getView(3, null, rows);
		assertEquals("用户0068回复用户0067", text(reply, R.id.action_comment_name));
		assertEquals("谢谢", text(reply, R.id.action_comment_desrice));
		// The next comment is a plain one again, sent whole.
		input.setText("好的:明天见");
		rows.getChildAt(0).findViewById(send).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 5);
		View plain = rows.getAdapter().getView(4, null, rows);
		assertEquals("用户0068", text(plain, R.id.action_comment_name));
		assertEquals("好的:明天见", text(plain, R.id.action_comment_desrice));
	}

	@Test
	public void commentAndReplyOnPhotoAndVideoDynamics() throws Exception {
		String a = user("13900000067", "pw");
		// a posts a photo and a video, each with one comment of a's own, so each detail opens with
		// a header row and a comment row.
		String photo = post(a, "photo", "1", "", DynamicTest.photo());
		call("action", "send_comment", "user_token", a, "content", "first", "dy_id", photo, "reply_id", "");
		String video = post(a, "video", "2", "", tempFile("v.mp4", new byte[10]));
		call("action", "send_comment", "user_token", a, "content", "first", "dy_id", video, "reply_id", "");
		logIn("13900000068");
		Activity p = Robolectric.buildActivity(ActionDetailActivity.class,
				new Intent(app(), ActionDetailActivity.class).putExtra("id", photo)).setup().get();
		commentAndReply((ListView) p.findViewById(R.id.action_list), R.id.detail_comment_edit, R.id.detail_comment_send);
		Activity v = Robolectric.buildActivity(ActionVedioDetailActivity.class,
				new Intent(app(), ActionVedioDetailActivity.class).putExtra("id", video)).setup().get();
		ListView videoRows = (ListView) v.findViewById(R.id.action_vedio_list);
		commentAndReply(videoRows, R.id.detail_edit1, R.id.detail_send1);
		// The keyboard's action key, which comes with no key event, is taken without harm.
		((TextView) videoRows.getChildAt(0).findViewById(R.id.detail_edit1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void playAVideoFetchedInBlocks() throws Exception {
		// 54321 bytes from a fixed seed, compared byte for byte with the downloaded cache.
		byte[] clip = new byte[54321];
		new java.util.Random(3).nextBytes(clip);
		String video = post(logIn("13900000069"), "clip", "2", "", tempFile("clip.mp4", clip));
		Activity detail = Robolectric.buildActivity(ActionVedioDetailActivity.class,
				new Intent(app(), ActionVedioDetailActivity.class).putExtra("id", video)).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.action_vedio_list);
		waitFor(() -> rows.getChildCount() > 0);
		// The video tile in the header starts the player, with the remote path passed as an extra.
		rows.getChildAt(0).findViewById(R.id.vedio_detail).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		String url = play.getStringExtra("path");
		// The cache file is FileUtils.SDPATH plus the URL's last path segment, as the byte
		// comparison below requires.
		File cached = new File(FileUtils.SDPATH + url.substring(url.lastIndexOf('/') + 1));
		// ShadowMediaPlayer plays only sources it has media info for; this one lasts 3000 ms with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Activity player = Robolectric.buildActivity(PlayVedioActivity.class, play).setup().get();
		// The 轻触退出 toast marks the start of playback.
		waitFor(() -> "轻触退出".equals(toast()));
		assertTrue(java.util.Arrays.equals(clip, Files.readAllBytes(cached.toPath())));
		waitFor(() -> !player.findViewById(R.id.btn_play).isEnabled());
		player.findViewById(R.id.btn_pause).performClick();
		assertEquals("暂停播放", toast());
		player.findViewById(R.id.btn_pause1).performClick();
		assertEquals("继续播放", toast());
		View surface = player.findViewById(R.id.play_sv), window = player.getWindow().getDecorView();
		int[] at = new int[2];
		surface.getLocationInWindow(at);
		// The centre of the surface in window coordinates; a down and then an up there 50 ms later
		// is a tap that closes the player.
		int x = at[0] + surface.getWidth() / 2, y = at[1] + surface.getHeight() / 2;
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(player::isFinishing);
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass is not found.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void aLocalVideoResumesWhereItStoodAndAnErrorLeavesNoPlayer() throws Exception {
		File clip = tempFile("local.mp4", new byte[100]);
		// A local path, registered with the shadow player so that it can be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<PlayVedioActivity> screen = Robolectric.buildActivity(PlayVedioActivity.class,
				new Intent(app(), PlayVedioActivity.class).putExtra("path", clip.getAbsolutePath()).putExtra("type", "1")).setup();
		PlayVedioActivity player = screen.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.play_sv)).getFakeSurfaceHolder();
		// Each callback registered on the fake holder is told about a 480x480 surface by hand.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceChanged(holder, 0, 480, 480);
		}
		// A second of looper time lets the shadow player advance its position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		MediaPlayer first = (MediaPlayer) field(player, "mediaPlayer");
		int stood = first.getCurrentPosition();
		assertTrue(stood > 0);
		// Away and back: the surface goes and comes again, and playing goes on from where it stood.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 480);
		}
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer again = (MediaPlayer) field(player, "mediaPlayer");
		// The new player starts at or after the old position, and the old player has been
		// released.
		assertTrue(again.getCurrentPosition() >= stood);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// An error closes the screen, and no player or progress thread outlives it.
		shadowOf(again).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
		// The progress thread and the player held after the error are read before the screen is
		// destroyed; that player is a new object, not the one that failed.
		Thread progress = (Thread) field(player, "thread");
		MediaPlayer retry = (MediaPlayer) field(player, "mediaPlayer");
		assertTrue(retry != again);
		// Destroying the screen must release that player too and let the thread end.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(retry).getState());
		waitFor(() -> !progress.isAlive());
	}

	/**
	 * Waits at most ten seconds; a timeout or an interrupt yields false, and the handler then
	 * answers 500.
	 */
	static boolean await(CountDownLatch latch) {
		try {
			return latch.await(10, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Test
	public void aBrokenDownloadIsFetchedAgainAndOneClosedEarlyPlaysNothing() throws Exception {
		byte[] clip = new byte[54321];
		new java.util.Random(5).nextBytes(clip);
		// A video server whose blocks after the first fail while it is broken, and whose blocks
		// wait for held to open once it is mended.
		AtomicBoolean broken = new AtomicBoolean(true);
		AtomicInteger blocks = new AtomicInteger();
		CountDownLatch held = new CountDownLatch(1);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/v.mp4", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// The start is the first number of a header such as bytes=0-9999; without a Range
			// header, the whole file is sent.
			int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			// The end is capped at the last byte, so bytes=50000-59999 on 54321 bytes serves 50000
			// to 54320.
			int end = range == null ? clip.length - 1 : Math.min(Integer.parseInt(range.replaceAll(".*-(\\d+)", "$1")), clip.length - 1);
			// While broken, only a ranged request starting at 0 is answered.
			if (range != null && broken.get() && start > 0) {
				ex.sendResponseHeaders(500, -1);
			} else if (range != null && !broken.get() && !await(held)) {
				ex.sendResponseHeaders(500, -1);
			} else {
				// For example, bytes 0-9999/54321 with status 206; a request without Range gets
				// 200 and the whole body.
				ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + clip.length);
				ex.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
				ex.getResponseBody().write(clip, start, end - start + 1);
			}
			ex.close();
			// Only ranged requests are counted, after the exchange is closed, so the count tracks
			// finished blocks.
			blocks.addAndGet(range == null ? 0 : 1);
		});
		http.start();
		try {
			Intent play = new Intent(app(), PlayVedioActivity.class).putExtra("path",
					"http://127.0.0.1:" + http.getAddress().getPort() + "/v.mp4");
			File cached = new File(FileUtils.SDPATH + "v.mp4");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
			Robolectric.buildActivity(PlayVedioActivity.class, play).setup();
			// Waits for five ranged answers from the broken server before mending it.
			waitFor(() -> blocks.get() == 5);
			broken.set(false);
			// Closed while its download is held up, a screen plays nothing later.
			ActivityController<PlayVedioActivity> closed = Robolectric.buildActivity(PlayVedioActivity.class, play).setup();
			closed.get().finish();
			closed.pause().stop().destroy();
			held.countDown();
			waitFor(() -> blocks.get() == 10);
			// The pause and the idle give late main-thread work a chance to run; no toast at all
			// means no screen has reached playback.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, ShadowToast.shownToastCount());
			// The next screen fetches the whole file and starts it once.
			PlayVedioActivity player = Robolectric.buildActivity(PlayVedioActivity.class, play).setup().get();
			waitFor(() -> !player.findViewById(R.id.btn_play).isEnabled());
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("轻触退出", toast());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aBabysPageRefreshesLoadsMoreAndOpensItsPhotos() throws Exception {
		String a = logIn("13900000070");
		// bb is the baby's id, which ties every post to this baby.
		String bb = baby(a, "豆豆", "2025-3-1");
		// The two-photo post comes first, so the ten posts after it push it off the baby's first
		// page.
		String first = post(a, "first photos", "1", bb, DynamicTest.photo(), DynamicTest.photo());
		for (int i = 0; i < 10; i++) {
			post(a, "p" + i, "1", bb, DynamicTest.photo());
		}
		Activity detail = Robolectric.buildActivity(ActionDetailActivity.class,
				new Intent(app(), ActionDetailActivity.class).putExtra("id", first)).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.action_list);
		waitFor(() -> rows.getChildCount() > 0);
		rows.getChildAt(0).findViewById(R.id.detail_top_baobao).performClick();
		AllChildActivity page = follow(detail, AllChildActivity.class);
		XListViewHJR list = (XListViewHJR) page.findViewById(R.id.myfragment_list);
		// The pull header, the baby's header and ten posts.
		waitFor(() -> list.getAdapter().getCount() >= 12);
		assertEquals("豆豆", text(list.getAdapter().getView(1, null, list), R.id.four_top_name));
		// This post is added on the server only, so only a refresh can show it.
		call("action", "add_dynamic", "user_token", a, "content", "newest", "bb_id", bb);
		// A 400 px downward drag from the top, released there, is the pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		// Index 2 follows the pull header and the baby header, so the new post is the newest row.
		waitFor(() -> text(list.getAdapter().getView(2, null, list), R.id.myfragment_content).equals("newest"));
		int before = list.getAdapter().getCount();
		list.getAdapter().getView(before - 1, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() > before);
		View firstRow = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("first photos", text(firstRow, R.id.myfragment_content));
		GridView photos = (GridView) firstRow.findViewById(R.id.myfragment_grid);
		// The second photo opens the viewer on item 1 of the post's two pictures.
		photos.performItemClick(null, 1, 1);
		ImagePage viewer = follow(page, ImagePage.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_viewpage);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void remindersOfEachKind() throws Exception {
		String b = logIn("13900000071"), a = user("13900000072", "pw"), c = user("13900000073", "pw"),
				d = user("13900000074", "pw");
		// Born a year ago today, so the baby's birthday reminder is due.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -1);
		baby(b, "豆豆", new SimpleDateFormat("yyyy-M-d").format(born.getTime()));
		befriend(a, b, "用户0071");
		// c and d each send b a friend request, finding b's uid by name.
		call("action", "add_friend", "user_token", c, "bb_uid", uid(c, "用户0071"), "type", "1");
		call("action", "add_friend", "user_token", d, "bb_uid", uid(d, "用户0071"), "type", "1");
		String mine = post(b, "mine", "1", "");
		call("action", "send_comment", "user_token", a, "content", "nice", "dy_id", mine, "reply_id", "");
		String circle = circle(a, "育儿");
		call("action", "invitation_friend", "user_token", a, "circle_id", circle, "friend_id", uid(a, "用户0071"));
		FragmentActivity main = StartTest.launch();
		main.findViewById(R.id.one_message).performClick();
		MyMessageActivity msgs = follow(main, MyMessageActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.message_list);
		// welcome, birthday, two friend requests, the invitation, the comment
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		layoutAll(list);
		// Row 2 is the first friend request; accepting it removes it.
		list.getChildAt(2).findViewById(R.id.message_friend_yes).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);
		layoutAll(list);
		// Row 2 is now the other request, which is declined.
		list.getChildAt(2).findViewById(R.id.message_friend_no).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The acceptance reaches the server asynchronously, so the search is polled; the declined
		// user then searches with status 0.
		waitFor(() -> call("action", "search_friend", "user_token", b, "search", "用户0073").contains("\"status\":\"1\""));
		assertTrue(call("action", "search_friend", "user_token", b, "search", "用户0074").contains("\"status\":\"0\""));
		// Four rows remain: welcome, birthday, invitation and comment. Index 3 opens the post, and
		// index 2 opens the circle screen.
		list.performItemClick(null, 3, 3);
		follow(msgs, ActionDetailActivity.class);
		list.performItemClick(null, 2, 2);
		follow(msgs, CircleMessageActivity.class);
		assertTrue(msgs.isFinishing());
		waitFor(() -> call("action", "remind", "user_token", b).contains("\"circle_msg\":[]"));
	}
}
