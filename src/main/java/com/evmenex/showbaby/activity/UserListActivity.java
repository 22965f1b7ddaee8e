/*
 * Shows the friends of the circle whose id arrives in the "id" extra. init binds an adapter over
 * an empty list, so the ListView starts empty. user_list then sends a URL-encoded form query
 * through JsonConn.user_list. handler replaces the adapter when the list arrives as code 2, or
 * shows the message text for codes 0 and 3.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.UserListAdapter;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 * 
 */

public class UserListActivity extends Activity implements OnClickListener {
	TextView hjr_center_text;
	ImageView hjr_left_imag;
	ListView user_list;
	ProgressBar loadin_user_list;
	String id, content,token;
	UserListAdapter adapter;
	/**
	 * Starts empty and is replaced by the list object from the reply, not filled in place.
	 */
	List<UserName> l = new ArrayList<UserName>();
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hides the spinner that user_list showed, for every reply code.
			loadin_user_list.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(UserListActivity.this, messgae,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				l = (List<UserName>) msg.obj;
				Log.i("l.size=", "" + l.size());
				// A new adapter is built rather than the old one being updated, because l now
				// refers to a different list from the one the first adapter holds.
				adapter = new UserListAdapter(UserListActivity.this, l, id);
				user_list.setAdapter(adapter);
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(UserListActivity.this, messgae,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		id = getIntent().getStringExtra("id");
		init();
		user_list();
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("好友列表");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		loadin_user_list = (ProgressBar) findViewById(R.id.loadin_user_list);
		user_list = (ListView) findViewById(R.id.user_list);
		adapter = new UserListAdapter(this, l, id);
		user_list.setAdapter(adapter);
	}

	/**
	 * 好友列表
	 */
	public void user_list() {
		if (AppUtil.checkNetWork(UserListActivity.this)) {
			token=AppUtil.token(this);
			// A missing or blank token stops the request and asks the user to log in.
			if(token!=null&&token.trim().length()>0)
			{
				try {
					// Each value is encoded as form data, so a space becomes "+" and "&" becomes
					// "%26". For token "a b" and id "7", the query is
					// "action=circle_friend&user_token=a+b&circle_id=7". id must be non-null,
					// because URLEncoder.encode cannot encode null.
					content = "action=" + URLEncoder.encode("circle_friend", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode(token, "utf-8")
							+ "&circle_id=" + URLEncoder.encode(id, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				loadin_user_list.setVisibility(View.VISIBLE);
				JsonConn.user_list(content, handler);
			}else {
				Toast.makeText(UserListActivity.this, "请先登录", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(UserListActivity.this, "请检测网络设置",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		}
	}
}
