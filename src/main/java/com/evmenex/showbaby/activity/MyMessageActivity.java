/*
 * Reminder list: on creation it requests the user's reminders and shows them, and tapping one
 * opens the screen that matches its kind. Network replies come back through one handler: what 0
 * shows an error text, 2 replaces the whole list, and 3 removes every entry with a given id. Both
 * the fetch and the cancel request post to this same handler, and every message hides the loading
 * spinner first.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.MyMessageAdapter;
import com.evmenex.showbaby.entity.MyMessage;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends Activity implements View.OnClickListener
{
	ImageView hjr_left_imag;//返回键
	TextView hjr_center_text;//中间的标题
	
	ListView message_list;
	
	ProgressBar loadin_message;
	
	MyMessageAdapter adapter;
	
	List<MyMessage> list=new ArrayList<MyMessage>();
	
	String token;
	String content;
	
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			// Hidden on every message, including ones caused by cancel, which never shows the
			// spinner.
			loadin_message.setVisibility(View.GONE);
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(MyMessageActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
			else if (msg.what==1) {
				
			}
			else if (msg.what==2) {
				
				list=(List<MyMessage>) msg.obj;
				adapter=new MyMessageAdapter(MyMessageActivity.this, list, this);
				message_list.setAdapter(adapter);
				
			}else if (msg.what==3) {
				
				// Requires a list already loaded by a what 2 message, because adapter is only
				// created there.
				String id=(String) msg.obj;
				
				for (int i = 0; i < list.size(); i++) {
					MyMessage my=list.get(i);
					if (id.equals(my.getId())) {
						// i-- steps back after a removal so the element that slid into slot i is
						// checked too; for ids [a, b, b], removing b checks index 1 twice and
						// drops both.
						list.remove(i--);
					}
				}
				 adapter.notifyDataSetChanged();
				 
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		init();
		notice();
	}
	public void init()
	{
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("提醒");
		
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		
		loadin_message=(ProgressBar) findViewById(R.id.loadin_message);
	
		message_list=(ListView) findViewById(R.id.message_list);
		
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				
				final MyMessage my=list.get(position);
				
				// Type 4 first asks the server to cancel the reminder, then opens the circle with
				// type 2 and closes this list.
				if (my.getType().equals("4")) {
					
					cancel(my.getId());
					Intent intent=new Intent();
					intent.setClass(MyMessageActivity.this, CircleMessageActivity.class);
					intent.putExtra("id", my.getCircle_id());
					intent.putExtra("type","2");
					startActivity(intent);
					finish();
					
				}else if (my.getType().equals("5")) {
					
					// Type 5 picks the detail screen by status 1, 2 or 3; any other status, or any
					// other type, does nothing.
					if (my.getStutas().equals("1")) {
						
						Intent intent=new Intent();
						intent.setClass(MyMessageActivity.this, ActionVedioDetailActivity.class);
						intent.putExtra("id",my.getId());
						startActivity(intent);
						
					}else if (my.getStutas().equals("2")) {
						
						Intent intent=new Intent();
						intent.setClass(MyMessageActivity.this, ActionDetailActivity.class);
						intent.putExtra("id",my.getId());
						startActivity(intent);
						
					}else if (my.getStutas().equals("3")) {
						Intent intent=new Intent();
						intent.setClass(MyMessageActivity.this, CommentDetailActivity.class);
						intent.putExtra("id",my.getId());
						intent.putExtra("type","2");
						startActivity(intent);
					}
				}
			}
		});
	}
	//获取数据
	public void notice()
	{
		if (AppUtil.checkNetWork(this)) {
			
			token=AppUtil.token(this);
			if (token!=null&&token.trim().length()>0) {
				
				try {
					
					content="action="+URLEncoder.encode("remind","utf-8")+"&user_token="+URLEncoder.encode(token,"utf-8");
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				// The spinner stays visible until the handler receives a reply.
				loadin_message.setVisibility(View.VISIBLE);
				JsonConn.send_message(content, handler);
			}else {
				Toast.makeText(MyMessageActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(MyMessageActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	//取消提醒
	public void cancel(String id)
	{
		if (AppUtil.checkNetWork(this)) {
			
			token=AppUtil.token(this);
			if (token!=null&&token.trim().length()>0) {
				
				try {
					
					// The token check requires a login, but only the reminder id goes into the
					// request body.
					content="action="+URLEncoder.encode("delete_invite_circle","utf-8")+"&id="+URLEncoder.encode(id,"utf-8");
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				
				// Shares the handler with the fetch, so its reply arrives as one of the codes
				// handled above.
				JsonConn.send_code(content, handler);
				
			}else {
				Toast.makeText(MyMessageActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}

		}else {
			Toast.makeText(MyMessageActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			
			finish();
			
		}
	}
	
}
