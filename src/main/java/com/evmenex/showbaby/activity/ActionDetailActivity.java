/*
 * Loads one dynamic from the server and lists it with its comments. onCreate reads the "id" extra
 * and the screen width, and init() builds the layout and an adapter over the shared list l.
 * detail() then encodes a form query and hands it to send(). The reply comes back to handler on
 * the main thread, which rebuilds l in place and refreshes the adapter. Subclasses override init()
 * and send() to reuse this flow with their own layout, adapter and request.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.ActionCommentAdapter;
import com.evmenex.showbaby.entity.ActionDetail;
import com.evmenex.showbaby.entity.Comment;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A photo dynamic (extra "id"): a row tagged "0" holding the ActionDetail, then one row tagged
 * "1" per Comment, shown through ActionCommentAdapter, which also sends new comments.
 */
public class ActionDetailActivity extends Activity implements View.OnClickListener {
	TextView hjr_center_text;
	ImageView hjr_left_imag;
	ListView list;
	ProgressBar loading;
	BaseAdapter adapter;
	String id, content;
	int width;
	/**
	 * Shared with the adapter, which holds this same list object; handler refills it in place
	 * rather than replacing it, so the adapter sees each reload.
	 */
	List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
	/**
	 * Hides the spinner on every message, whatever its code. Code 2 carries an ActionDetail; codes
	 * 0 and 3 carry a String that is shown as a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			if (msg.what == 2) {
				ActionDetail detail = (ActionDetail) msg.obj;
				// Cleared first, so a second reply replaces the rows instead of appending after
				// the old ones.
				l.clear();
				l.add(row("0", detail));
				for (Comment c : detail.getComment()) {
					l.add(row("1", c));
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == 0 || msg.what == 3) {
				Toast.makeText(ActionDetailActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * Each row is a map with keys "tag" and "object"; the adapter reads both to choose how to draw
	 * the row.
	 */
	static Map<String, Object> row(String tag, Object object) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tag", tag);
		map.put("object", object);
		return map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		// Read before init() because init() passes width to the adapter's constructor.
		width = getWindowManager().getDefaultDisplay().getWidth();
		// init() sets the content view, so it must run before any findViewById below, including
		// the title and back views.
		init();
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("动态详情");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		list.setAdapter(adapter);
		// Runs last, once the spinner, list and adapter all exist, since detail() shows the
		// spinner and the reply updates the adapter.
		detail();
	}

	/** The layout, its list and spinner, and the adapter of this kind of dynamic. */
	void init() {
		setContentView(R.layout.activity_action_detail);
		list = (ListView) findViewById(R.id.action_list);
		loading = (ProgressBar) findViewById(R.id.loadin_action_detail);
		adapter = new ActionCommentAdapter(this, l, width, loading, list);
	}

	/**
	 * Overridable hook: the video screen sends the same query through a different JsonConn call.
	 */
	void send(String content) {
		JsonConn.action_detail1(content, handler);
	}

	public void detail() {
		if (AppUtil.checkNetWork(this)) {
			try {
				// Form-encoded query, for example action=dynamic_info&id=...&user_token=..., with
				// each value URL-encoded as UTF-8.
				content = "action=" + URLEncoder.encode("dynamic_info", "utf-8") + "&id=" + URLEncoder.encode(id, "utf-8")
						+ "&user_token=" + URLEncoder.encode(AppUtil.token(this), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Stays visible until handler receives any reply.
			loading.setVisibility(View.VISIBLE);
			send(content);
		} else {
			Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		}
	}
}
