/*
 * Grid picker of the user's babies. Every onResume asks JsonConn.baobao_list for the list, and the
 * handler shows the returned children or opens AddChildActivity when there are none. Tapping a
 * baby returns its name and id to the caller with result code 104 and closes the screen.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.BabyListAdapter;
import com.evmenex.showbaby.entity.Child;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BabyList extends Activity implements View.OnClickListener {
	BabyListAdapter adapter;
	GridView baby_list;
	TextView hjr_center_text;
	ImageView hjr_left_imag;
	String content, token;
	ProgressBar loadin_iamg_re_bb;
	List<Child> l = new ArrayList<Child>();
	/**
	 * Set once the add form has been opened, so later empty replies on resume do not open it
	 * again.
	 */
	boolean addAsked;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			loadin_iamg_re_bb.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(BabyList.this, messgae, Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				// The reply replaces l, which the item-click listener reads. A new adapter is set
				// only when the list is non-empty.
				l = (List<Child>) msg.obj;
				if (l.size() > 0) {
					adapter = new BabyListAdapter(BabyList.this, l);
					baby_list.setAdapter(adapter);
				} else if (!addAsked) {
					// With no babies the add-baby form opens once; back from it, the empty grid stays.
					addAsked = true;
					Intent intent = new Intent();
					intent.setClass(BabyList.this, AddChildActivity.class);
					startActivity(intent);
				}
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(BabyList.this, messgae, Toast.LENGTH_LONG).show();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_list);
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppUtil.checkNetWork(BabyList.this)) {
			token = AppUtil.token(BabyList.this);
			// Both a null token and a blank token count as logged out.
			if (token != null && token.trim().length() > 0) {
				try {
					content = "action="
							+ URLEncoder.encode("baobao_list", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode(token, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				loadin_iamg_re_bb.setVisibility(View.VISIBLE);
				JsonConn.baobao_list(content, handler);

			} else {
				Toast.makeText(BabyList.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(BabyList.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}

	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("宝宝");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		loadin_iamg_re_bb = (ProgressBar) findViewById(R.id.loadin_iamg_re_bb);
		baby_list = (GridView) findViewById(R.id.baby_list);
		adapter = new BabyListAdapter(BabyList.this, l);
		baby_list.setAdapter(adapter);
		baby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes l directly, since the grid has no header rows.
				Child user=l.get(arg2);
				Intent intent=new Intent();
				intent.putExtra("name", user.getName());
				intent.putExtra("id", user.getId());
				// Result code 104 carries the chosen baby's name and id back to the screen that
				// started this one.
				BabyList.this.setResult(104, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		}

	}

}
