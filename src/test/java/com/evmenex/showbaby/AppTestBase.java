package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ShowBabyServer;

/** Runs the app under Robolectric against the server replacement, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ShowBabyServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShowBabyServer(Files.createTempDirectory("server-files").toFile());
		server.start(0);
		System.setProperty("showbaby.server", server.base);
		// Each test has its own external storage, as a fresh app process would.
		FileUtils.SDPATH = Environment.getExternalStorageDirectory() + "/ShowBabyImage/";
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("showbaby.server");
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		assertTrue("timed out", done.call());
	}

	/** A Handler that keeps the last message JsonConn sent it. */
	protected static class Reply extends Handler {
		public Message msg;

		public Reply() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message m) {
			msg = Message.obtain(m);
		}

		public Message await() throws Exception {
			waitFor(() -> msg != null);
			return msg;
		}
	}

	/** The activity that from started last, built and set up as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> to) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(to, i).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lays v out tall enough to show every row, as scrolling through it would. */
	protected static void layoutAll(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 20000);
	}

	/** Takes the device's network away, as flight mode does, or gives it back. */
	protected static void network(boolean on) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** Scrolls grid to its end while offline, which fails and says so, then again online. */
	protected static void scrollToTheEndOfflineThenOnline(AbsListView grid) throws Exception {
		for (boolean on : new boolean[] { false, true }) {
			network(on);
			layoutAll(grid);
			shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			if (!on) {
				waitFor(() -> "请检测网络设置".equals(toast()));
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Posts a form straight to the server, as a second client would; returns its JSON text. */
	protected String call(String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "utf-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(JsonConn.server()).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	/** Registers phone with the code the server sent, logs in and returns the token. */
	protected String user(String phone, String pwd) throws Exception {
		call("action", "user_sendsms", "phone", phone, "type", "1");
		call("action", "register", "phone", phone, "code", server.smsCode(phone), "password", pwd);
		String login = call("action", "login", "phone", phone, "password", pwd);
		return login.replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
	}

	/** Logs phone in as the app does: its token in the prefs "input". */
	protected String logIn(String phone) throws Exception {
		String token = user(phone, "secret");
		app().getSharedPreferences("input", Context.MODE_PRIVATE).edit().putString("token", token).commit();
		return token;
	}

	/** Uploads the form kv with files as file1 onwards, as the app's screens do; expects success. */
	protected static void upload(File[] files, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		Map<String, File> f = new HashMap<String, File>();
		for (int i = 0; i < files.length; i++) {
			f.put("file" + (i + 1), files[i]);
		}
		Reply r = new Reply();
		JsonConn.post("http://api.showbaby.example/save.php?", p, f, r);
		assertEquals(1, r.await().what);
	}

	/** Posts a public dynamic for token, with the given fields and files; returns its id. */
	protected String post(String token, String content, String type, String bbId, File... files) throws Exception {
		return post(token, content, type, bbId, "", files);
	}

	protected String post(String token, String content, String type, String bbId, String labelId, File... files)
			throws Exception {
		upload(files, "action", "add_dynamic", "user_token", token, "content", content, "type", type, "bb_id", bbId,
				"label_id", labelId);
		return call("action", "watch_dynamic", "type", "1", "page", "1", "user_token", token)
				.replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
	}

	/** Adds a baby with a photo for token; returns its id. */
	protected String baby(String token, String name, String birth) throws Exception {
		upload(new File[] { DynamicTest.photo() }, "action", "add_baobao", "user_token", token, "name", name, "birth",
				birth, "sex", "1");
		return call("action", "baobao_list", "user_token", token).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
	}

	/** Creates a circle of the first category, owned by token; returns its id. */
	protected String circle(String token, String name) throws Exception {
		upload(new File[] { DynamicTest.photo() }, "action", "create_circle", "user_token", token, "circle_name", name,
				"sort_id", "1", "circle_description", name + "的圈子");
		return call("action", "my_circle", "user_token", token).replaceAll(".*\"circle_id\":\"(\\d+)\".*", "$1");
	}

	/** The id of the user called name, as search finds it. */
	protected String uid(String token, String name) throws Exception {
		return call("action", "search_friend", "user_token", token, "search", name).replaceAll(".*?\"id\":\"(\\d+)\".*", "$1");
	}

	/** a asks b to be friends and b accepts, through the server. */
	protected void befriend(String a, String b, String bName) throws Exception {
		call("action", "add_friend", "user_token", a, "bb_uid", uid(a, bName), "type", "1");
		String msg = call("action", "remind", "user_token", b).replaceAll(".*\"msg_id\":\"(\\d+)\".*", "$1");
		call("action", "confirm_friend", "id", msg, "type", "1");
	}

	protected static File tempFile(String name, byte[] data) throws Exception {
		File f = new File(Files.createTempDirectory("app").toFile(), name);
		Files.write(f.toPath(), data);
		return f;
	}
}
