/*
 * Lets the user pick a label and hands it back to the caller. On creation it asks the server for
 * the label list through JsonConn.first_time1, with the body action=label_list. The reply arrives
 * on handler: for what 2 it fills the grid, and for what 0 or 3 it shows msg.obj as text. Tapping
 * a cell returns that label's name and id with result code 101 and closes the screen.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class LabelActivity extends Activity implements OnClickListener {
	ImageView hjr_left_imag;
	TextView hjr_center_text;
	GridView one_list;
	ProgressBar loadin_iamg_re_label;
	String content;
	/**
	 * Raw list of Label items read by both the grid adapter and the click listener; it is replaced
	 * as a whole when the reply arrives.
	 */
	List l = new ArrayList();
	LabelAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);
		init();
		if (AppUtil.checkNetWork(LabelActivity.this)) {
			try {
				content="action="+URLEncoder.encode("label_list", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			loadin_iamg_re_label.setVisibility(View.VISIBLE);
			JsonConn.first_time1(content, handler);
		}else {
			Toast.makeText(LabelActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	public void init(){
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("标签");
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		loadin_iamg_re_label=(ProgressBar) findViewById(R.id.loadin_iamg_re_label);
		one_list=(GridView) findViewById(R.id.one_list);
		// Starts with an adapter over the empty list, so the grid is usable before the reply
		// comes.
		adapter = new LabelAdapter(LabelActivity.this, l);
		one_list.setAdapter(adapter);
		one_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the field l at tap time, so once the reply replaces it, positions match
				// the adapter built from that same list.
				Label label=(Label) l.get(position);
				Intent intent=new Intent();
				intent.putExtra("name", label.getName());
				intent.putExtra("id", label.getId());
				setResult(101, intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}
		
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadin_iamg_re_label.setVisibility(View.GONE);
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(LabelActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==2) {
				// The old adapter still holds the previous list object, so a new one is built
				// around the new list.
				l=(List) msg.obj;
				adapter = new LabelAdapter(LabelActivity.this, l);
				one_list.setAdapter(adapter);
			}else if (msg.what==3) {
				String messgae=(String) msg.obj;
				Toast.makeText(LabelActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
		};
	};
}
