/*
 * Sets a password for the phone number passed in by the previous screen. A tap on login_input
 * checks the network, the password and the code, then posts them with action register through
 * JsonConn.send_code. When handler gets what 1, it stores the phone number and password in the
 * "input" preferences and closes the screen; what 0 and 3 show msg.obj as text. A text toggle
 * beside the password field switches between masked and plain display. The password is kept in a
 * field so the handler can save the value typed when the request was sent.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

public class LoginActivity extends Activity implements OnClickListener {
	ImageView hjr_left_imag;
	TextView hjr_center_text;
	TextView login_input;
	EditText login_pwd;
	EditText login_code1;
	String phone;
	String content;
	String pwd;
	String code;
	ProgressBar loadin_login;
	TextView login_controll_pwd;
	Editor e;
	SharedPreferences shared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_login);
		init();
	}
	public void init(){
		// The phone number comes only from the intent and cannot be edited here; with no extra it
		// stays null.
		phone=getIntent().getStringExtra("phone");
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("重设密码");
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		login_code1=(EditText) findViewById(R.id.login_code1);
		login_pwd=(EditText) findViewById(R.id.login_pwd);
		login_input=(TextView) findViewById(R.id.login_input);
		login_input.setOnClickListener(this);
		login_controll_pwd=(TextView) findViewById(R.id.login_controll_pwd);
		login_controll_pwd.setOnClickListener(this);
		loadin_login=(ProgressBar) findViewById(R.id.loadin_login);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}else if (v.getId()==R.id.login_input) {
			pwd=login_pwd.getText().toString();
			code=login_code1.getText().toString();
			if (AppUtil.checkNetWork(LoginActivity.this)==true) {
				// The password is checked before the code, so with both empty only the password
				// hint shows.
				if (pwd.trim().length()>0) {
					if (code.trim().length()>0) {
						try {
							// For phone 12, code 34 and password "a b", the body is
							// action=register&phone=12&code=34&password=a+b.
							content="action="+URLEncoder.encode("register", "utf-8")+"&phone="+URLEncoder.encode(phone, "utf-8")+"&code="+URLEncoder.encode(code, "utf-8")+"&password="+URLEncoder.encode(pwd, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						loadin_login.setVisibility(View.VISIBLE);
						JsonConn.send_code(content, handler);
					}else {
						Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					}
					
				}else {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(LoginActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.login_controll_pwd) {
			// The label text doubles as the state: while it reads 隐藏 the password is plain, so a
			// tap masks it and swaps the label to 显示, and the reverse on the next tap.
			if (login_controll_pwd.getText().toString().equals("隐藏")) {
				login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Puts the cursor after the last character so typing goes on at the end.
				login_pwd.setSelection(login_pwd.getText().toString().length());
				login_controll_pwd.setText("显示");
			} else {
				login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				login_pwd.setSelection(login_pwd.getText().toString().length());
				login_controll_pwd.setText("隐藏");
			}
		}
		
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadin_login.setVisibility(View.GONE);
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(LoginActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
			else if (msg.what==1) {
		    	// Stored in private mode under the name input; commit writes synchronously before
		    	// finish closes the screen.
		    	shared=getSharedPreferences("input", MODE_PRIVATE);
	    		e = shared.edit();
	    	    // 保存手机号和密码
	    	    e.putString("phone", phone);
	    	    e.putString("pwd", pwd);
	    	    e.commit();
				finish();
			}else if (msg.what==3) {
				String messgae=(String) msg.obj;
				Toast.makeText(LoginActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
			
		}
	};
	 protected void onDestroy() {		 
		super.onDestroy();
		// e is set only after a successful reply, so a screen closed before that skips this step.
		if (e!=null) {
			e.clear();
		}
		
	}
	
	
}
