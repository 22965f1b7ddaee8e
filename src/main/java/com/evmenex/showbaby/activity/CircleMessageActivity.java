/*
 * Shows one circle's details and lets the user join, leave or disband it, depending on the circle
 * data and the user's role. onCreate binds the views, reads the circle id from the launching
 * Intent and sends a circle_info request through JsonConn, passing along the handler. When a
 * Circle arrives, the handler fills the views and sets the action button's label from the master
 * and status flags. onClick reads that label to choose which request to send and records the
 * choice in type. The handler then uses type to decide how to react to a success message.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.ImageDownLoader.onImageLoaderListener;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CircleMessageActivity extends Activity implements OnClickListener{
	TextView hjr_center_text;ImageView hjr_left_imag;
	ProgressBar loadin_circle_message;//显示加载的进度条
	TextView circle_message_name;//圈子的名称
	TextView circle_message_desrcibe;//圈子的简介
	TextView circle_message_class;//圈子的分类
	TextView circle_message_topic_num;//圈子帖子数
	TextView circle_message_num;//圈子成员数
	TextView circle_message_name1;//圈主名字
	TextView circle_message_baobao;//宝宝的名字
	TextView circle_message_rule;//宝宝的年龄
	ImageView circle_message_bimg;//宝宝头像
	ImageView circle_message_img;//圈子头像
	TextView circle_message_yaoqing;//邀请好友
	TextView circle_message_back;//退出
	String content;//请求体
	String token;//用户标识
	String id;//圈子的ID
	/**
	 * Written in onClick right before each leave, join or disband request, and read when a what==1
	 * message arrives, so the handler knows which outcome to apply.
	 */
	String type;//进来的类型。1是退出圈子进来。2 是加入圈子进来。3 是解散群
	/**
	 * Created with the no-arg constructor while the activity is being constructed, so it runs on
	 * the main thread's looper and handleMessage can touch the views directly. Codes 0 and 3 carry
	 * error text, 1 signals that an action succeeded, and 2 carries a Circle.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The progress bar is hidden for every message code, undoing the VISIBLE set before
			// each request.
			loadin_circle_message.setVisibility(View.GONE);
			if (msg.what==0) {//提示错误信息
				String messgae=(String) msg.obj;
				Toast.makeText(CircleMessageActivity.this,  messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==1) {
				// Leaving (1) and disbanding (3) return result code 100 to the launching activity
				// and close the screen. Joining (2) keeps the screen open and relabels the button
				// "退出", so the next tap sends a leave request.
				if (type.equals("1")) {
					setResult(100);
					Toast.makeText(CircleMessageActivity.this,  "操作成功", Toast.LENGTH_LONG).show();
					finish();
				}else if (type.equals("2")) {
					circle_message_back.setText("退出");
					Toast.makeText(CircleMessageActivity.this,  "操作成功", Toast.LENGTH_LONG).show();
				}else if (type.equals("3")) {
					setResult(100);
					Toast.makeText(CircleMessageActivity.this,  "操作成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}else if (msg.what==2) {//圈子信息
				Circle c=(Circle) msg.obj;
				circle_message_name.setText(c.getName());//圈子的名称
				circle_message_desrcibe.setText(c.getDescription());//圈子的简介
				circle_message_topic_num.setText(c.getTopic_num());//圈子的帖子数
				circle_message_num.setText(c.getMember_num());//圈子的成员数
				circle_message_class.setText(c.getCircle_sort());//圈子的分类
				circle_message_name1.setText(c.getUname());//圈主的名字
				circle_message_baobao.setText(c.getBeibi());//宝宝的名字
				circle_message_rule.setText(c.getRule());//宝宝的年龄
				// Each image view is tagged with its URL before the download starts. The listener
				// sets the bitmap only while the tag still equals that URL, so a late download
				// cannot overwrite a view now tagged with another address. The bitmap is drawn
				// with rounded corners of radius 5.
				if (c.getUimg()!=null&&!c.getUimg().isEmpty()) {
					final String mUrl=c.getUimg();
					circle_message_bimg.setTag(mUrl);
					circle_message_bimg.setScaleType(ScaleType.FIT_XY);
					circle_message_bimg.setBackgroundDrawable(null);
					 ImageDownLoader mdownLoader=new ImageDownLoader(CircleMessageActivity.this);
					 mdownLoader.downloadImage(circle_message_bimg,c.getUimg(),new onImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url,ImageView imageView) {
								if (imageView.getTag()!=null&&bitmap!=null) {
									if (imageView.getTag().equals(mUrl)) {
										imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 5.0F));
									}
								}
							}
						});
				}
				if (c.getImage()!=null&&!c.getImage().isEmpty()) {
					final String mUrl=c.getImage();
					circle_message_img.setTag(mUrl);
					circle_message_img.setScaleType(ScaleType.FIT_XY);
					circle_message_img.setBackgroundDrawable(null);
					  ImageDownLoader mdownLoader=new ImageDownLoader(CircleMessageActivity.this);
						 mdownLoader.downloadImage(circle_message_img,c.getImage(),new onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap, String url,ImageView imageView) {
									if (imageView.getTag()!=null&&bitmap!=null) {
										if (imageView.getTag().equals(mUrl)) {
											imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 5.0F));
										}
									}
								}
							});
				}
				// The label set here is the state that onClick dispatches on, so these strings
				// must match the ones compared there exactly. Example: master "0" and status "0"
				// give "加入群", and a tap then sends add_circle. The invite entry is made visible
				// only for the owner; a master value other than "1" or "0" leaves the label
				// unchanged.
				if (c.getMaster().equals("1")) {//是否是圈主 1=圈主 0
					circle_message_yaoqing.setVisibility(View.VISIBLE);
					circle_message_back.setText("解散群");
				}else if (c.getMaster().equals("0")){
					if (c.getStatus().equals("1")) {//是否加入 1=加入
						circle_message_back.setText("退出");
					}else if (c.getStatus().equals("0")) {//是否加入 1=加入
						circle_message_back.setText("加入群");
					}
				}
			}else if (msg.what==3) {
				String messgae=(String) msg.obj;
				Toast.makeText(CircleMessageActivity.this,  messgae, Toast.LENGTH_LONG).show();
			}
		};
	};
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_circle_message);
	        init();
	        // The id extra is read after init but before circle_message, which URL-encodes it into
	        // the request.
	        id=getIntent().getStringExtra("id");
	        circle_message();
	    }
	public void init(){
		hjr_center_text=(TextView)findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("圈子信息");
		hjr_left_imag=(ImageView)findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		loadin_circle_message=(ProgressBar)findViewById(R.id.loadin_circle_message);//显示加载的进度条
		circle_message_name=(TextView)findViewById(R.id.circle_message_name);//圈子的名称
		circle_message_desrcibe=(TextView)findViewById(R.id.circle_message_desrcibe);//圈子的简介
		circle_message_class=(TextView)findViewById(R.id.circle_message_class);//圈子的分类
		circle_message_topic_num=(TextView)findViewById(R.id.circle_message_topic_num);//圈子帖子数
		circle_message_num=(TextView)findViewById(R.id.circle_message_num);//圈子成员数
		circle_message_name1=(TextView)findViewById(R.id.circle_message_name1);//圈主名字
		circle_message_baobao=(TextView)findViewById(R.id.circle_message_baobao);//宝宝的名字
		circle_message_rule=(TextView)findViewById(R.id.circle_message_rule);//宝宝的年龄
		circle_message_bimg=(ImageView)findViewById(R.id.circle_message_bimg);//宝宝头像
		circle_message_img=(ImageView)findViewById(R.id.circle_message_img);//圈子头像
		circle_message_yaoqing=(TextView)findViewById(R.id.circle_message_yaoqing);//邀请好友
		circle_message_yaoqing.setOnClickListener(this);
		circle_message_back=(TextView)findViewById(R.id.circle_message_back);//退出
		circle_message_back.setOnClickListener(this);
	}
	public void circle_message(){
		if (AppUtil.checkNetWork(this)) {
			token=AppUtil.token(CircleMessageActivity.this);
			// A missing token becomes an empty string because URLEncoder.encode throws on null;
			// the request is still sent, just without a user.
			if (token==null) {
				token="";
			}
                      // The body is form-encoded; UTF-8 is a charset every Java platform must
                      // support, so the catch is not expected to run.
                      try {
                    	  content="action="+URLEncoder.encode("circle_info", "utf-8")+
  		                    "&circle_id="+URLEncoder.encode(id, "utf-8")+
  		                    "&user_token="+URLEncoder.encode(token, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                      // Stays visible until the handler receives a reply.
                      loadin_circle_message.setVisibility(View.VISIBLE);
			JsonConn.circle_message(content, handler);
		}else {
			Toast.makeText(CircleMessageActivity.this,  "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}else if (v.getId()==R.id.circle_message_back) {//退出 加入 解散
			// The label, not a separate flag, decides the action: "退出" sends delete_circle, "加入群"
			// sends add_circle and "解散群" sends disband_circle. Any other label does nothing. Leave
			// and join send the id as circle, while disband sends it as circle_id.
			if (circle_message_back.getText().toString().equals("退出")) {
				if (AppUtil.checkNetWork(this)) {
					token=AppUtil.token(CircleMessageActivity.this);
					if (token==null) {
						token="";
					}
				      try {
				    	  type="1";
				    	  content="action="+URLEncoder.encode("delete_circle", "utf-8")+
     		                    "&circle="+URLEncoder.encode(id, "utf-8")+
     		                    "&user_token="+URLEncoder.encode(token, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				      loadin_circle_message.setVisibility(View.VISIBLE);
				      JsonConn.send_code(content, handler);
				}else {
					Toast.makeText(CircleMessageActivity.this,  "请检测网络设置", Toast.LENGTH_LONG).show();
				}
			}else if (circle_message_back.getText().toString().equals("加入群")) {
				if (AppUtil.checkNetWork(this)) {
					token=AppUtil.token(CircleMessageActivity.this);
					if (token==null) {
						token="";
					}
				      try {
				    	  type="2";
				    	  content="action="+URLEncoder.encode("add_circle", "utf-8")+
     		                    "&circle="+URLEncoder.encode(id, "utf-8")+
     		                    "&user_token="+URLEncoder.encode(token, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				      loadin_circle_message.setVisibility(View.VISIBLE);
				      JsonConn.send_code(content, handler);
				}else {
					Toast.makeText(CircleMessageActivity.this,  "请检测网络设置", Toast.LENGTH_LONG).show();
				}
			}else if (circle_message_back.getText().toString().equals("解散群")) {
				
				if (AppUtil.checkNetWork(this)) {
					token=AppUtil.token(CircleMessageActivity.this);
					// Unlike leave and join, disbanding is refused locally when the token is null
					// or blank, and no request is sent.
					if (token==null||token.trim().length()<=0) {
						Toast.makeText(CircleMessageActivity.this,  "请先登录", Toast.LENGTH_LONG).show();
					}else {
					      try {
					    	  type="3";
					    	  content="action="+URLEncoder.encode("disband_circle", "utf-8")+
	     		                    "&circle_id="+URLEncoder.encode(id, "utf-8")+
	     		                    "&user_token="+URLEncoder.encode(token, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
					      loadin_circle_message.setVisibility(View.VISIBLE);
					      JsonConn.send_code(content, handler);
					}
				
				}else {
					Toast.makeText(CircleMessageActivity.this,  "请检测网络设置", Toast.LENGTH_LONG).show();
				}
				
			}
			
		
		}else if (v.getId()==R.id.circle_message_yaoqing) {
			Intent intent=new Intent();
			// The invite screen receives the same circle id under the "id" extra.
			intent.putExtra("id", id);
			intent.setClass(CircleMessageActivity.this, UserListActivity.class);
			startActivity(intent);
		}
	}

}
