/*
 * Lists circle categories, and for the selected category the circles the user can join, loading
 * both from the server through JsonConn. All replies come back to one handler keyed by message
 * code: 4 installs the categories and loads circles for the first one, 2 installs a circle list, 5
 * redraws the category list with a given row highlighted, 1 shows a message and reloads the
 * circles, and 0 and 3 only show a message. onCreate starts the chain with class_list, and
 * circle_list needs both class_id and a login token. Six topic tiles only move a highlight between
 * themselves.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.AddCircleAdapter;
import com.evmenex.showbaby.adapter.CircleClassAdapter;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.entity.CircleClass;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddCricleActivity extends Activity implements OnClickListener{
	TextView hjr_center_text,add_create_circle;
	ImageView hjr_left_imag,add_educat_img,add_foot_img,add_medical_img,add_pregnancy_img,add_emotional_img,add_interest_img;
	ListView create_circle_list,create_circle_class;
	ProgressBar loadin_add_circle;
	/**
	 * class_id is the selected category's id; it is set to the first category on load and to the
	 * tapped one on each click, and circle_list reads it.
	 */
	String token,class_id;
	String content;
	boolean isinput=true;
	List<CircleClass> circleClasses = new ArrayList<CircleClass>();
	List<Circle> circles = new ArrayList<Circle>();
	CircleClassAdapter adapter1;
	AddCircleAdapter adapter;
	RelativeLayout add_educat,add_foot,add_medical,add_pregnancy,add_emotional,add_interest;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every reply hides the progress bar before it is handled.
			loadin_add_circle.setVisibility(View.GONE);
			if(msg.what==0){
				String messgae = (String) msg.obj;
				Toast.makeText(AddCricleActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if(msg.what==1){
				String messgae = (String) msg.obj;
				Toast.makeText(AddCricleActivity.this, messgae, Toast.LENGTH_LONG).show();
				// AddCircleAdapter is given this handler and the progress bar, so its replies also
				// arrive here; code 1 refreshes the list of the current category.
				circle_list();
			}else if(msg.what==2){
				circles  = (List<Circle>) msg.obj;
				adapter = new AddCircleAdapter(AddCricleActivity.this,circles,loadin_add_circle,handler);
				create_circle_list.setAdapter(adapter);
			}else if(msg.what==3){
				String messgae = (String) msg.obj;
				Toast.makeText(AddCricleActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if(msg.what==4){
				circleClasses = (List<CircleClass>) msg.obj;
				// The third argument is the highlighted row; the first load highlights row 0, and
				// code 5 passes the tapped row.
				adapter1 = new CircleClassAdapter(AddCricleActivity.this, circleClasses, 0);
				create_circle_class.setAdapter(adapter1);
				// With an empty category list no circle request is made, and class_id keeps its
				// previous value.
				if(circleClasses.size()>0){
					class_id = circleClasses.get(0).getId();
					circle_list();
				}
			}else if(msg.what==5){
				int item = (Integer) msg.obj;
				adapter1 = new CircleClassAdapter(AddCricleActivity.this, circleClasses, item);
				create_circle_class.setAdapter(adapter1);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cricle);
		init();
		class_list();
		
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("添加圈子");
		hjr_left_imag =(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		create_circle_list = (ListView) findViewById(R.id.create_circle_list);
		add_create_circle = (TextView) findViewById(R.id.add_create_circle);
		add_create_circle.setOnClickListener(this);
		create_circle_class = (ListView) findViewById(R.id.create_circle_class);
		loadin_add_circle = (ProgressBar) findViewById(R.id.loadin_add_circle);
		add_interest = (RelativeLayout) findViewById(R.id.add_interest);
		add_interest.setOnClickListener(this);
		add_emotional = (RelativeLayout) findViewById(R.id.add_emotional);
		add_emotional.setOnClickListener(this);
		add_pregnancy = (RelativeLayout) findViewById(R.id.add_pregnancy);
		add_pregnancy.setOnClickListener(this);
		add_medical = (RelativeLayout) findViewById(R.id.add_medical);
		add_medical.setOnClickListener(this);
		add_foot = (RelativeLayout) findViewById(R.id.add_foot);
		add_foot.setOnClickListener(this);
		add_educat = (RelativeLayout) findViewById(R.id.add_educat);
		add_educat.setOnClickListener(this);
		add_educat_img = (ImageView) findViewById(R.id.add_educat_img);
		add_foot_img = (ImageView) findViewById(R.id.add_foot_img);
		add_medical_img = (ImageView) findViewById(R.id.add_medical_img);
		add_pregnancy_img = (ImageView) findViewById(R.id.add_pregnancy_img);
		add_emotional_img = (ImageView) findViewById(R.id.add_emotional_img);
		add_interest_img = (ImageView) findViewById(R.id.add_interest_img);
		create_circle_class.setOnItemClickListener(new OnItemClickListener() {//分类
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("itme--->", position+"");
				// The highlight is redrawn through a queued code-5 message, so it runs after this
				// callback has updated class_id and started circle_list.
				Message message = new Message();
				message.obj = position;
				message.what = 5;
				handler.sendMessage(message);
				class_id = circleClasses.get(position).getId();
				circle_list();
			}
		});
	}
	List<String> list_id = new ArrayList<String>();
	List<String> list_name = new ArrayList<String>();
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.hjr_left_imag){
			finish();
		}else if(v.getId() == R.id.add_create_circle){
			for(int i=0;i<circleClasses.size();i++){
				list_id.add(circleClasses.get(i).getId());
				list_name.add(circleClasses.get(i).getName());
			}
			Log.i("tag", "size-->"+circleClasses.size());
			Intent intent = new Intent();
			intent.setClass(this,CreateCircleActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.add_interest){
			// Each tile click highlights its own image and clears the other five; it does not
			// change class_id or reload anything.
			add_educat_img.setBackgroundDrawable(null);
			add_foot_img.setBackgroundDrawable(null);
			add_medical_img.setBackgroundDrawable(null);
			add_pregnancy_img.setBackgroundDrawable(null);
			add_emotional_img.setBackgroundDrawable(null);
			add_interest_img.setBackgroundResource(R.drawable.audio_play_progress_pro);
		}else if(v.getId() == R.id.add_emotional){
			add_educat_img.setBackgroundDrawable(null);
			add_foot_img.setBackgroundDrawable(null);
			add_medical_img.setBackgroundDrawable(null);
			add_pregnancy_img.setBackgroundDrawable(null);
			add_emotional_img.setBackgroundResource(R.drawable.audio_play_progress_pro);
			add_interest_img.setBackgroundDrawable(null);
		}else if(v.getId() == R.id.add_pregnancy){
			add_educat_img.setBackgroundDrawable(null);
			add_foot_img.setBackgroundDrawable(null);
			add_medical_img.setBackgroundDrawable(null);
			add_pregnancy_img.setBackgroundResource(R.drawable.audio_play_progress_pro);
			add_emotional_img.setBackgroundDrawable(null);
			add_interest_img.setBackgroundDrawable(null);
		}else if(v.getId() == R.id.add_medical){
			add_educat_img.setBackgroundDrawable(null);
			add_foot_img.setBackgroundDrawable(null);
			add_medical_img.setBackgroundResource(R.drawable.audio_play_progress_pro);
			add_pregnancy_img.setBackgroundDrawable(null);
			add_emotional_img.setBackgroundDrawable(null);
			add_interest_img.setBackgroundDrawable(null);
		}else if(v.getId() == R.id.add_foot){
			add_educat_img.setBackgroundDrawable(null);
			add_foot_img.setBackgroundResource(R.drawable.audio_play_progress_pro);
			add_medical_img.setBackgroundDrawable(null);
			add_pregnancy_img.setBackgroundDrawable(null);
			add_emotional_img.setBackgroundDrawable(null);
			add_interest_img.setBackgroundDrawable(null);
		}else if(v.getId() == R.id.add_educat){
			add_educat_img.setBackgroundResource(R.drawable.audio_play_progress_pro);
			add_foot_img.setBackgroundDrawable(null);
			add_medical_img.setBackgroundDrawable(null);
			add_pregnancy_img.setBackgroundDrawable(null);
			add_emotional_img.setBackgroundDrawable(null);
			add_interest_img.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Sends the form body action=circle_sort; the category list comes back to the handler as code
	 * 4. Without network it only shows a toast.
	 */
	public void class_list(){
		if(AppUtil.checkNetWork(this)){
			try {
				content = "action="+URLEncoder.encode("circle_sort", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			};
			loadin_add_circle.setVisibility(View.VISIBLE);
			JsonConn.circle_list(content, handler);
		}else{
			Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a form body with action, sort_id and user_token, each URL-encoded (a space becomes
	 * "+"). It asks the user to log in when the stored token is null or blank.
	 */
	public void circle_list(){
		if(AppUtil.checkNetWork(this)){
			token = AppUtil.token(this);
			if(token!=null && token.trim().length()>0){
				try {
					content = "action="+URLEncoder.encode("circle_list", "utf-8")+
							"&sort_id="+URLEncoder.encode(class_id, "utf-8")+
							"&user_token="+URLEncoder.encode(token, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				};
				loadin_add_circle.setVisibility(View.VISIBLE);
				// The circle list for class_id comes back to the handler, which installs it under
				// code 2.
				JsonConn.circle_list1(content, handler);
			}else{
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	
	
}
