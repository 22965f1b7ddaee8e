/*
 * Resets a password with a verification code for the phone number passed in the launching Intent
 * under the key phone. Submitting checks the network, a non-blank new password and a non-blank
 * code, then posts a find_password form through JsonConn. On a success reply (what 1) the Handler
 * stores phone and the new password in the input preferences before closing; what 0 shows the
 * server's message. A toggle view switches the password field between masked and plain text.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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

public class FindPwdActivity extends Activity implements android.view.View.OnClickListener {
	
	ImageView hjr_left_imag;
	TextView hjr_center_text,find_input,find_controll_pwd;
	EditText find_code1,find_pwd;
	ProgressBar loadin_find;
	/**
	 * phone comes from the Intent; pwd and code are captured at submit time so the Handler saves
	 * exactly the password that was sent.
	 */
	String phone,pwd,code,content;
	SharedPreferences shared;
	SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		// The launching screen supplies phone; it is sent with every submit and saved on success.
		phone=getIntent().getStringExtra("phone");
		init();
	}
	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("重设密码");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		find_code1=(EditText) findViewById(R.id.find_code1);
		find_pwd=(EditText) findViewById(R.id.find_pwd);
		find_controll_pwd=(TextView) findViewById(R.id.find_controll_pwd);
		find_controll_pwd.setOnClickListener(this);
		find_input=(TextView) findViewById(R.id.find_input);
		find_input.setOnClickListener(this);
		loadin_find=(ProgressBar) findViewById(R.id.loadin_find);
	}
	
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			loadin_find.setVisibility(View.GONE);
		if (msg.what==0) {
			String mess=(String) msg.obj;
			Toast.makeText(FindPwdActivity.this, mess, Toast.LENGTH_LONG).show();
		}
		else if (msg.what==1) {
			// Saves under the keys phone and pwd in the private input preferences file; commit
			// writes synchronously, so the values are stored before finish closes the screen.
			shared=getSharedPreferences("input", MODE_PRIVATE);
			editor=shared.edit();
			editor.putString("phone", phone);
			editor.putString("pwd", pwd);
			editor.commit();
			finish();
		}
	}
		
	};

	
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		} else if (v.getId()==R.id.find_controll_pwd) {
			// The label doubles as the state: 隐藏 means the password is shown, so a tap masks it
			// and sets the label to 显示, and the other branch does the reverse. Each switch puts
			// the cursor back at the end of the text.
			if (find_controll_pwd.getText().toString().equals("隐藏")) {
				find_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				find_pwd.setSelection(find_pwd.getText().toString().length());
				find_controll_pwd.setText("显示");
			} else {
				find_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				find_pwd.setSelection(find_pwd.getText().toString().length());
				find_controll_pwd.setText("隐藏");
			}
		} else if (v.getId()==R.id.find_input) {
			 // Captured into fields so a later success reply stores these exact values.
			 pwd=find_pwd.getText().toString();
			  code=find_code1.getText().toString();
			if (AppUtil.checkNetWork(FindPwdActivity.this)) {
				// Checks run in the order network, password, code; only the first failure is
				// reported.
				if (pwd.trim().length()>0) {
					if (code.trim().length()>0) {
						
						try {
							// Body of the form
							// action=find_password&phone=...&code=...&password=..., each value
							// URL-encoded so symbols in the password survive.
							content="action="+URLEncoder.encode("find_password", "utf-8")+"&phone="+URLEncoder.encode(phone, "utf-8")+"&code="+URLEncoder.encode(code, "utf-8")+"&password="+URLEncoder.encode(pwd, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						loadin_find.setVisibility(View.VISIBLE);
						JsonConn.send_code(content, handler);
						
					} else {
						 Toast.makeText(FindPwdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					}
					
				} else {
					   Toast.makeText(FindPwdActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				}
				
			} else {
				Toast.makeText(FindPwdActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
			}
		
		}
	}
	

}
