package com.evmenex.showbaby.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evmenex.showbaby.entity.ChildAction;
import com.evmenex.showbaby.entity.CircleList;
import com.evmenex.showbaby.entity.Comment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Talks to the server. Each call works on a thread of its own and reports once through the
 * caller's Handler: what 0 with the server's message when it refused, 3 with a message when the
 * server could not be reached or answered nonsense, and the success code the caller's handler
 * expects (1 with the server's message for plain actions, else 2, 4 or 5 with the parsed result).
 * The server answers {"code":"1" or "0","message":...,"data":...}; data is the text the
 * JsonStringConn parsers read.
 */
public class JsonConn {

	/** The server every request goes to: the system property "showbaby.server", else this machine. */
	public static String server() {
		return System.getProperty("showbaby.server", "http://127.0.0.1:8080/");
	}

	interface Parser {
		Object parse(String data, Handler sink);
	}

	/** A parser's answer for a success that carries nothing to show. */
	private static final Object PLAIN = new Object();

	/** Parsers report errors to this handler, which drops them: the caller gets one report, ours. */
	private static Handler sink;

	public static void send_code(String content, Handler h) {
		form(content, h, 1, null, 3);
	}

	public static void first_time(String content, Handler h) {
		form(content, h, 2, JsonStringConn::biaoqian_list_string, 3);
	}

	public static void first_time1(String content, Handler h) {
		form(content, h, 2, JsonStringConn::biaoqian_list_string1, 3);
	}

	public static void baobao_list(String content, Handler h) {
		form(content, h, 2, JsonStringConn::baobao_list_string, 3);
	}

	public static void child_detail(String content, Handler h) {
		form(content, h, 2, JsonStringConn::child_detail_string, 3);
	}

	public static void my_list(String content, Handler h) {
		form(content, h, 2, (d, s) -> {
			ChildAction c = JsonStringConn.my_list_string(d, s);
			return c == null || c.getDynamic() == null ? null : c;
		}, 3);
	}

	public static void person_information(String content, Handler h) {
		form(content, h, 5, JsonStringConn::information, 3);
	}

	public static void acquire_version(String content, Handler h) {
		form(content, h, 5, JsonStringConn::version_string, 3);
	}

	public static void action_list(String content, Handler h) {
		form(content, h, 2, JsonStringConn::action_list_string, 3);
	}

	public static void send_comment(String content, Handler h) {
		form(content, h, 2, JsonStringConn::send_comment_string, 3);
	}

	public static void search(String content, Handler h) {
		form(content, h, 2, JsonStringConn::search_string, 3);
	}

	public static void user_list(String content, Handler h) {
		form(content, h, 2, JsonStringConn::user_list_string, 3);
	}

	/** MyMessageActivity reads what 3 as the id of a removed reminder, so errors come as 0. */
	public static void send_message(String content, Handler h) {
		form(content, h, 2, JsonStringConn::message_string, 0);
	}

	public static void circle_list(String content, Handler h) {
		form(content, h, 4, JsonStringConn::circle_list_string, 3);
	}

	public static void circle_list1(String content, Handler h) {
		form(content, h, 2, JsonStringConn::circle_list_string1, 3);
	}

	public static void my_circle(String content, Handler h) {
		form(content, h, 2, JsonStringConn::my_circle_string, 3);
	}

	public static void circle_message(String content, Handler h) {
		form(content, h, 2, JsonStringConn::circle_message_string, 3);
	}

	public static void topic_list(String content, Handler h) {
		form(content, h, 2, (d, s) -> {
			CircleList c = JsonStringConn.topic_list_string(d, s);
			return c == null || c.getCircle_lsit() == null ? null : c;
		}, 3);
	}

	public static void topic_detail(String content, Handler h) {
		form(content, h, 2, JsonStringConn::topic_detail_string, 3);
	}

	/** The new comment with 5; a reply without one is a plain success, 1. */
	public static void send_topic(String content, Handler h) {
		form(content, h, 5, (d, s) -> {
			Comment c = JsonStringConn.send_topic_string(d, s);
			return c == null ? PLAIN : c;
		}, 3);
	}

	public static void topic_hot_list(String content, Handler h) {
		form(content, h, 2, JsonStringConn::topic_list_hot_string, 3);
	}

	public static void reply_my(String content, Handler h) {
		form(content, h, 2, JsonStringConn::reply_my_string, 3);
	}

	/** Log in: the user with its token. */
	public static void input(String content, Handler h) {
		form(content, h, 2, JsonStringConn::input_user, 3);
	}

	/** A video dynamic. */
	public static void action_detail(String content, Handler h) {
		form(content, h, 2, JsonStringConn::action_detail_string, 3);
	}

	/** A photo dynamic, with its baby and the ids of its comments. */
	public static void action_detail1(String content, Handler h) {
		form(content, h, 2, JsonStringConn::action_detail_string1, 3);
	}

	/** The label, first time and baby a new dynamic starts from. */
	public static void action_default(String content, Handler h) {
		form(content, h, 2, JsonStringConn::default_string, 3);
	}

	/** Fetches a picture: what 2 with the Bitmap, or with null when there is none. */
	public static void bitmap1(final String url, final Handler h) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				send(h, 2, bitmap);
			}
		}).start();
	}

	/**
	 * Uploads params and files (each file under its key) as multipart/form-data. The host of url
	 * is not used: the request goes to server() with url's path.
	 */
	public static void post(final String url, final Map<String, String> params, final Map<String, File> files,
			final Handler h) throws IOException {
		final String path = new URL(url).getPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String boundary = "----showbaby" + System.nanoTime();
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (Map.Entry<String, String> e : params.entrySet()) {
						String v = e.getValue() == null ? "" : e.getValue();
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + v + "\r\n").getBytes("utf-8"));
					}
					for (Map.Entry<String, File> e : files.entrySet()) {
						if (!e.getValue().isFile()) {
							continue;
						}
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"; filename=\"" + e.getValue().getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
						InputStream in = new FileInputStream(e.getValue());
						try {
							FileUtils.copy(in, body);
						} finally {
							in.close();
						}
						body.write("\r\n".getBytes("utf-8"));
					}
					body.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
					reply(new URL(new URL(server()), path.startsWith("/") ? path.substring(1) : path),
							"multipart/form-data; boundary=" + boundary, body.toByteArray(), h, 1, null, 3);
				} catch (IOException e) {
					send(h, 3, "网络异常");
				}
			}
		}).start();
	}

	private static void form(final String content, final Handler h, final int ok, final Parser parser, final int error) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					reply(new URL(server()), "application/x-www-form-urlencoded; charset=utf-8",
							(content == null ? "" : content).getBytes("utf-8"), h, ok, parser, error);
				} catch (IOException e) {
					send(h, error, "网络异常");
				}
			}
		}).start();
	}

	/** Posts body to url and reports the answer to h. */
	private static void reply(URL url, String type, byte[] body, Handler h, int ok, Parser parser, int error) {
		JSONObject json;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != 200) {
				send(h, error, "网络异常");
				return;
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				FileUtils.copy(in, text);
			} finally {
				in.close();
			}
			json = new JSONObject(text.toString("utf-8"));
		} catch (Exception e) {
			send(h, error, e instanceof IOException ? "网络异常" : "数据异常");
			return;
		}
		String message = json.optString("message");
		Object result = parser == null || !"1".equals(json.optString("code")) ? PLAIN
				: parser.parse(String.valueOf(json.opt("data")), sink());
		if (!json.has("code") || result == null) {
			send(h, error, "数据异常");
		} else if (!"1".equals(json.optString("code"))) {
			send(h, 0, message);
		} else {
			send(h, result == PLAIN ? 1 : ok, result == PLAIN ? message : result);
		}
	}

	private static synchronized Handler sink() {
		if (sink == null) {
			sink = new Handler(Looper.getMainLooper());
		}
		return sink;
	}

	private static void send(Handler h, int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		h.sendMessage(msg);
	}
}
