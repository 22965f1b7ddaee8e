/*
 * Lets the user pick one of three push-notification modes (on, off, or on without sound) and keeps
 * the choice in the "push" preferences under the key "state". onCreate reads the stored mode,
 * marks the matching row with the message_03 drawable and marks the other two with message_07.
 * onClick applies the chosen mode to JPush, repaints the three markers, commits the new state
 * string and closes the screen. init must run before the state is read, because the branches paint
 * the ImageViews it looks up.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evmenex.showbaby.R;

/**
 * 推送设置
 * 
 */

public class PushSet extends Activity implements OnClickListener {
	/**
	 * The three tappable rows; each is paired with the marker ImageView whose name adds a "_right"
	 * suffix.
	 */
	RelativeLayout push_open, push_close, push_vdeio_close;
	ImageView hjr_left_imag,push_open_right,push_close_right,push_vdeio_close_right;
	TextView hjr_center_text;
	/**
	 * Editor from the latest click, kept in a field so onDestroy can reach it.
	 */
	SharedPreferences.Editor e;
	SharedPreferences shared;
    String  state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		init();
		shared = getSharedPreferences("push", Activity.MODE_PRIVATE);
		// With no stored value the screen treats push as on; a string other than the three known
		// ones leaves all markers as the layout draws them.
		state = shared.getString("state", "open");
		Log.i("tag", "" + state);
		if (state.equals("open")) {
			push_open_right.setBackgroundResource(R.drawable.message_03);
			push_close_right.setBackgroundResource(R.drawable.message_07);
			push_vdeio_close_right.setBackgroundResource(R.drawable.message_07);
		} else if(state.equals("close")) {
			push_open_right.setBackgroundResource(R.drawable.message_07);
			push_close_right.setBackgroundResource(R.drawable.message_03);
			push_vdeio_close_right.setBackgroundResource(R.drawable.message_07);
		}else if(state.equals("close_vedio")) {
			push_open_right.setBackgroundResource(R.drawable.message_07);
			push_close_right.setBackgroundResource(R.drawable.message_07);
			push_vdeio_close_right.setBackgroundResource(R.drawable.message_03);
		}
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("推送设置");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		push_open_right=(ImageView)findViewById(R.id.push_open_right);
		push_close_right=(ImageView)findViewById(R.id.push_close_right);
		push_vdeio_close_right=(ImageView)findViewById(R.id.push_vdeio_close_right);
		push_open = (RelativeLayout) findViewById(R.id.push_open);
		push_close = (RelativeLayout) findViewById(R.id.push_close);
		push_vdeio_close = (RelativeLayout) findViewById(R.id.push_vdeio_close);
		push_open.setOnClickListener(this);
		push_close.setOnClickListener(this);
		push_vdeio_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		} else if (v.getId() == R.id.push_open) {
			Log.i("tag", "开启");
			push_open_right.setBackgroundResource(R.drawable.message_03);
			push_close_right.setBackgroundResource(R.drawable.message_07);
			push_vdeio_close_right.setBackgroundResource(R.drawable.message_07);
			// resumePush undoes an earlier stopPush from the "close" option.
			JPushInterface.resumePush(this);
			// Start hour, start minute, end hour and end minute of a silent window, here 00:00 to
			// 00:00, replacing the all-day window that the sound-off option sets.
			JPushInterface.setSilenceTime(this, 0, 0, 0, 0);
			e = shared.edit();
			e.putString("state", "open");
			e.commit();
			finish();
		} else if (v.getId() == R.id.push_close) {
			Log.i("tag", "关闭");
			push_open_right.setBackgroundResource(R.drawable.message_07);
			push_close_right.setBackgroundResource(R.drawable.message_03);
			push_vdeio_close_right.setBackgroundResource(R.drawable.message_07);
			// Stops push delivery; the other two options call resumePush to restart it.
			JPushInterface.stopPush(this);
			JPushInterface.setSilenceTime(this, 0, 0, 0, 0);
			e = shared.edit();
			e.putString("state", "close");
			e.commit();
			finish();
		}else if (v.getId() == R.id.push_vdeio_close) {
			Log.i("tag", "关闭声音");
			push_open_right.setBackgroundResource(R.drawable.message_07);
			push_close_right.setBackgroundResource(R.drawable.message_07);
			push_vdeio_close_right.setBackgroundResource(R.drawable.message_03);
			JPushInterface.resumePush(this);
			// Silent window from 00:00 to 23:59, so messages keep arriving but without sound for
			// nearly the whole day.
			JPushInterface.setSilenceTime(this, 0, 0, 23, 59);
			// commit writes synchronously, so the new mode is stored before finish closes the
			// screen and the next onCreate reads it.
			e = shared.edit();
			e.putString("state", "close_vedio");
			e.commit();
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// e is null when the screen closes without any option being picked.
		if(e != null)
		{
			e.clear();
		}
	}
}
