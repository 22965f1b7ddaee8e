/*
 * Shows a grid of labels fetched from the server and hands the chosen one back to the calling
 * screen. onCreate builds a URL-encoded "action=first_time" form body and passes it, with handler,
 * to JsonConn.first_time1. The handler later fills the grid from the reply or shows the reply's
 * message. Tapping a cell returns that label's name and id under result code 103 and closes the
 * screen.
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
import com.evmenex.showbaby.adapter.LabelAdapter;
import com.evmenex.showbaby.entity.Label;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OneActivity extends Activity implements View.OnClickListener {

	TextView hjr_center_text;
	ImageView hjr_left_imag;
	GridView one_list;
	ProgressBar loadin_iamg_re_one;
	String content;
	/**
	 * Starts empty so the grid has an adapter before any reply arrives. The handler swaps in the
	 * list from the reply, and the item listener reads this field, so it indexes the list
	 * currently shown.
	 */
	List<Label> l = new ArrayList<Label>();
	LabelAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one);
		init();
		// Without a network nothing is requested and the grid stays empty. The progress bar is
		// shown only on the request path, and handleMessage hides it again for every code.
		if (AppUtil.checkNetWork(OneActivity.this)) {
			try {
				content = "action=" + URLEncoder.encode("first_time", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			loadin_iamg_re_one.setVisibility(View.VISIBLE);
			JsonConn.first_time1(content, handler);
		} else {
			Toast.makeText(OneActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("第一次");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		one_list = (GridView) findViewById(R.id.one_list);
		loadin_iamg_re_one = (ProgressBar) findViewById(R.id.loadin_iamg_re_one);
		adapter = new LabelAdapter(OneActivity.this, l);
		one_list.setAdapter(adapter);
		one_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the grid position, which matches the label's index in l because the
				// adapter is built from the same list.
				Label label = l.get(arg2);
				Intent intent = new Intent();
				intent.putExtra("name", label.getName());
				intent.putExtra("id", label.getId());
				// The caller receives the label's name and id extras with code 103.
				setResult(103, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hjr_left_imag:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			loadin_iamg_re_one.setVisibility(View.GONE);
			// Codes 0 and 3 both carry a String message in obj, and code 2 carries the
			// List<Label>. Any other code only hides the progress bar.
			if (msg.what == 0) {// 填写信息错误
				String messgae = (String) msg.obj;
				Toast.makeText(OneActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {// 成功
				l = (List<Label>) msg.obj;
				// A fresh adapter is made because l now refers to a different list object than the
				// one the first adapter was given.
				adapter = new LabelAdapter(OneActivity.this, l);
				one_list.setAdapter(adapter);
			} else if (msg.what == 3) {// 网站出错
				String messgae = (String) msg.obj;
				Toast.makeText(OneActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			}
		}
	};
}
