/*
 * Sends a user's feedback text to the server. Tapping the submit view calls feed, which checks the
 * network, a stored token and non-blank text, then posts an add_advice form through JsonConn. The
 * Handler hides the spinner and either shows the server's message as a toast (what 0) or closes
 * the screen on success (what 1).
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class FeedBackActivity extends Activity implements android.view.View.OnClickListener {
	
	ImageView hjr_left_imag;
	TextView hjr_center_text,feed_input;
	EditText feed_text;
	ProgressBar loadin_feed;
	/**
	 * Last encoded request body, of the form action=add_advice&user_token=...&content=... with
	 * each value URL-encoded.
	 */
	String content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		init();
	}
	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("意见反馈");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		loadin_feed=(ProgressBar) findViewById(R.id.loadin_feed);
		feed_text=(EditText) findViewById(R.id.feed_text);
		feed_input=(TextView) findViewById(R.id.feed_input);
		feed_input.setOnClickListener(this);
	}
	/**
	 * Checks run in the order network, token, text; the first failure shows its toast and no
	 * request is sent.
	 */
	public void feed()
	{
		if (AppUtil.checkNetWork(FeedBackActivity.this)) {
			String token=AppUtil.token(FeedBackActivity.this);
			String text=feed_text.getText().toString();
			if (token==null||token.trim().length()<=0) {
				Toast.makeText(FeedBackActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			} else {
				if (text.trim().length()>0) {
					
					try {
						content="action="+URLEncoder.encode("add_advice", "utf-8")+"&user_token="+URLEncoder.encode(token, "utf-8")+"&content="+URLEncoder.encode(text, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					loadin_feed.setVisibility(View.VISIBLE);
					JsonConn.send_code(content, handler);
					
				} else {
					 Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_LONG).show();
				}
				
			}
			
		} else {
			Toast.makeText(FeedBackActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Replies other than 0 and 1 only hide the spinner.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			loadin_feed.setVisibility(View.GONE);
		if (msg.what==0) {
			String mess=(String) msg.obj;
			Toast.makeText(FeedBackActivity.this, mess, Toast.LENGTH_LONG).show();
		}
		else if (msg.what==1) {
			 // Success closes the screen without a confirmation toast, and the typed text goes
			 // with it.
			 finish();
		}
	}
		
	};

	
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		} else if (v.getId()==R.id.feed_input) {
			feed();
		}
	
	}


}
