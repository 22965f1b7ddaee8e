/*
 * Shows and toggles a friend-privacy setting that is stored both on the server and in the
 * "private" preferences under "allow", which defaults to true. A tap on private_right sends the
 * opposite value to the server through JsonConn.send_code. Only when the handler receives code 1
 * does the screen switch the icon, commit the new flag and update pri.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PrivateActivity extends Activity implements View.OnClickListener {

	TextView hjr_center_text;
	ImageView hjr_left_imag,private_right;
	ProgressBar loadin_private;
	String content;
	SharedPreferences shared;
	SharedPreferences.Editor e;
	/**
	 * pri mirrors the stored allow flag; the xuanzet icon shows true and xuanzef shows false.
	 */
	boolean pri;
	/**
	 * type is the value last requested, "0" to turn allow off and "1" to turn it on. The handler
	 * reads it to know which way to switch.
	 */
	String type;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private);
		shared = getSharedPreferences("private", MODE_PRIVATE);
		pri =shared.getBoolean("allow", true);
		init();
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("隐私安全");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		private_right = (ImageView) findViewById(R.id.private_right);
		private_right.setOnClickListener(this);
		loadin_private = (ProgressBar) findViewById(R.id.loadin_private);
		if(pri){
			private_right.setBackgroundResource(R.drawable.xuanzet);
		}else{
			private_right.setBackgroundResource(R.drawable.xuanzef);
		}
	}
	
	public void privacy_friend(){
		if(AppUtil.checkNetWork(PrivateActivity.this)){
			String token = AppUtil.token(this);
			// A null or blank token means the user is not logged in, and no request is sent.
			if(token!=null&&token.trim().length()>0){
				try {
					// The form body is action, user_token and type, each URL-encoded as UTF-8.
					content = "action="+URLEncoder.encode("privacy_friend", "utf-8")+
							"&user_token="+URLEncoder.encode(token, "utf-8")+
							"&type="+URLEncoder.encode(type, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				loadin_private.setVisibility(View.VISIBLE);
				JsonConn.send_code(content, handler);
			}else{
				Toast.makeText(PrivateActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(PrivateActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hjr_left_imag:
			finish();
			break;
		case R.id.private_right:
			// Requests the opposite of the current state; pri does not change until the server
			// confirms.
			if(pri){
			  type = "0";	
			  privacy_friend();
			}else{
			  type = "1";	
			  privacy_friend();
			}
			break;
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Code 0 carries an error String in obj and code 1 means success. Any other code only
			// hides the progress bar and leaves the setting as it was.
			loadin_private.setVisibility(View.GONE);
			if (msg.what == 0) {// 填写信息错误
				String messgae = (String) msg.obj;
				Toast.makeText(PrivateActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 1) {// 成功
				e = shared.edit();
				 // The value sent in type decides the new state, and commit writes it to the
				 // preferences before pri changes.
				 if(type.equals("0")){
					 private_right.setBackgroundResource(R.drawable.xuanzef); 
					 e.putBoolean("allow", false);
					 e.commit();
					 pri = false;
				 }else if(type.equals("1")){
					 private_right.setBackgroundResource(R.drawable.xuanzet);
					 e.putBoolean("allow", true);
					 e.commit();
					 pri = true;
				 }
			} 
		}
	};
	@Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 	// The editor exists only after a success, by which time the flag has already been
	 	// committed. clear on an editor only queues removals that a later commit or apply on it
	 	// would carry out.
	 	if(e!=null){
	 		e.clear();
	 	}
	 }
}
