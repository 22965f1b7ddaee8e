/*
 * Asks the server to send a code for a typed phone number and, on success, hands that number to
 * FindPwdActivity. A tap on find_code checks the network and the field, builds a form-encoded body
 * with action user_sendsms and type 2, shows the spinner and passes the body and handler to
 * JsonConn.send_code. The reply arrives on handler, which hides the spinner. For what 0 it shows
 * msg.obj as text; for what 1 it opens the next screen and closes this one.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FindPwdCodeActivity extends Activity implements OnClickListener {
	ImageView hjr_left_imag;
	TextView hjr_center_text;
	TextView find_code;
	EditText find_phone;
	/**
	 * Set on each send tap and read again by handler on success, so the number passed on is the
	 * one typed at the last send.
	 */
	String phone;
	ProgressBar loadin_find_code;
	String content1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_find_pwd_code);
		init();
	}
	public void init(){
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("忘记密码");
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		find_code=(TextView) findViewById(R.id.find_code);
		find_code.setOnClickListener(this);
		find_phone=(EditText) findViewById(R.id.find_phone);
		loadin_find_code=(ProgressBar) findViewById(R.id.loadin_find_code);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}else if (v.getId()==R.id.find_code) {
			phone=find_phone.getText().toString();
			// The network is checked before the field, so with no network the empty-number hint
			// never shows.
			if (AppUtil.checkNetWork(this)==true) {
				if (phone.trim().length()>0) {
					try {
						// URL-encoded form body; for input "12 34" it is
						// action=user_sendsms&phone=12+34&type=2. The catch does not run in
						// practice, since every Java platform must support UTF-8.
						content1="action="+URLEncoder.encode("user_sendsms", "utf-8")+"&phone="+URLEncoder.encode(phone, "utf-8")+"&type="+URLEncoder.encode("2", "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					loadin_find_code.setVisibility(View.VISIBLE);
					JsonConn.send_code(content1, handler);
				}else {
					Toast.makeText(FindPwdCodeActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(FindPwdCodeActivity.this, "请检查网络设置", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	/**
	 * Created as a field while the activity is built on the main thread, so replies run there and
	 * may touch views; what codes other than 0 and 1 only hide the spinner.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadin_find_code.setVisibility(View.GONE);
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(FindPwdCodeActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==1) {
				Intent intent=new Intent();
				intent.setClass(FindPwdCodeActivity.this, FindPwdActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				finish();
			}
			
		}
	};
	
}
