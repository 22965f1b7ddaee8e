/*
 * First registration step: sends the typed phone number to JsonConn.send_code with action
 * user_sendsms and type 1. When handler gets what 1, it opens LoginActivity with that number and
 * closes this screen; what 0 shows the returned text. The underlined login_user text opens
 * XieYiActivity on top of this screen. The phone field links the tap that sent the request to the
 * handler that passes the number on.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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

public class LoginCodeActivity extends Activity implements OnClickListener {
	ImageView hjr_left_imag;
	TextView hjr_center_text;
	TextView login_code;
	EditText login_phone;
	TextView login_user;
	String phone;
	ProgressBar loadin_login_code;
	String content1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_login_code);
		init();
	}
	public void init(){
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("注册");
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		login_code=(TextView) findViewById(R.id.login_code);
		login_code.setOnClickListener(this);
		login_phone=(EditText) findViewById(R.id.login_phone);
		login_user=(TextView) findViewById(R.id.login_user);
		login_user.setOnClickListener(this);
		login_user.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		loadin_login_code=(ProgressBar) findViewById(R.id.loadin_login_code);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}else if (v.getId()==R.id.login_code) {
			phone=login_phone.getText().toString();
			if (AppUtil.checkNetWork(LoginCodeActivity.this)==true) {
				if (phone.trim().length()>0) {
					try {
						// Same body as FindPwdCodeActivity except type is 1; for input 12 it is
						// action=user_sendsms&phone=12&type=1.
						content1="action="+URLEncoder.encode("user_sendsms", "utf-8")+"&phone="+URLEncoder.encode(phone, "utf-8")+"&type="+URLEncoder.encode("1", "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The spinner stays visible until handler runs; replies other than 0 and 1
					// only hide it.
					loadin_login_code.setVisibility(View.VISIBLE);
					JsonConn.send_code(content1, handler);
				}else {
					Toast.makeText(LoginCodeActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(LoginCodeActivity.this, "请检查网络设置", Toast.LENGTH_LONG).show();
			}
			
		}else if (v.getId()==R.id.login_user) {
			Intent intent=new Intent();
			intent.setClass(LoginCodeActivity.this, XieYiActivity.class);
			// finish is not called, so back returns to this form.
			startActivity(intent);
		}
		
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadin_login_code.setVisibility(View.GONE);
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(LoginCodeActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==1) {
				Intent intent=new Intent();
				intent.setClass(LoginCodeActivity.this, LoginActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				// Closing here means back from LoginActivity skips the code request step.
				finish();
			}
			
		}
	};
}
