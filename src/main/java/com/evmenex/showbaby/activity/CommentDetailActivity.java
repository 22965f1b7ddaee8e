/*
 * Shows an article with its comments and lets the user post a comment or a reply to one. onCreate
 * records the screen width and the id and type extras, then topic_list requests article_info. When
 * the handler gets the Topic, it builds list l with the article at position 0 followed by each
 * comment and gives it to CommentDetailAdapter. Tapping a row picks the reply target, and
 * send_comment posts the typed text; a returned comment is appended to l.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.CommentDetailAdapter;
import com.evmenex.showbaby.entity.Comment;
import com.evmenex.showbaby.entity.Topic;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentDetailActivity extends Activity implements OnClickListener{
	TextView hjr_center_text;ImageView hjr_left_imag;
	ListView comment_list_adapter;//评论的列表
	ProgressBar loadin_comment_detail;//显示加载的进度
	EditText comment_detail_edit;//输入框
	/**
	 * Each row is a map whose "tag" is "0" for the article header or "1" for a comment, and whose
	 * "object" holds the Topic or Comment. Row index equals ListView position, which the item
	 * click listener relies on.
	 */
	List<Map<String, Object>> l=new ArrayList<Map<String,Object>>();
	CommentDetailAdapter adapter;
	/**
	 * Read once from the default display in onCreate and passed to the adapter.
	 */
	int width;//屏幕宽度
	TextView comment_send;//发表评论
	String id,token,type,circle_id;//帖子ID，用户标识
	String content,comment_id;//请求体和评论ID
	Topic t;//帖子信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		   WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		   width = wm.getDefaultDisplay().getWidth();
		id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		init();
		topic_list();
	}
	public void send_comment(){
		if (AppUtil.checkNetWork(this)) {
			token=AppUtil.token(CommentDetailActivity.this);
			if (token==null||token.trim().length()<=0) {
				Toast.makeText(CommentDetailActivity.this,  "请先登录", Toast.LENGTH_LONG).show();
			}else {
				//评论内容
				String content1=comment_detail_edit.getText().toString();
				// comment_id is non-empty only after a comment row was tapped, which also
				// prefilled the box with "name:".
				if (comment_id==null) {
					comment_id="";
				}
				// If the prefix's colon is still present, everything up to and including the first
				// ':' is removed. If the colon is gone, the reply target is dropped and the text
				// is sent as a plain comment. Example: after tapping a comment by user N, "N:hi"
				// sends "hi" with that comment's id, while "hi" alone sends an empty
				// reply_comment.
				if (comment_id.trim().length()>0) {
					if (content1.contains(":")) {
						content1 = content1.substring(content1.indexOf(":")+1, content1.length());
					}else {
						comment_id="";
					}
				}
				// Blank text after stripping, such as "N:" alone, is rejected with a prompt and
				// nothing is sent.
				if (content1!=null&&content1.trim().length()>0) {
					  try {
			  			content="action="+URLEncoder.encode("send_article_comment", "utf-8")+
			  		                    "&article_id="+URLEncoder.encode(id, "utf-8")+
			  		                    "&user_token="+URLEncoder.encode(token, "utf-8")+
			  		                    "&content="+URLEncoder.encode(content1, "utf-8")+
			  		                    "&reply_comment="+URLEncoder.encode(comment_id, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
			  			loadin_comment_detail.setVisibility(View.VISIBLE);
			  			JsonConn.send_topic(content, handler);
				}else {
					Toast.makeText(CommentDetailActivity.this,  "请输入评论的内容", Toast.LENGTH_LONG).show();
				}
			
			}
		}else {
			Toast.makeText(CommentDetailActivity.this,  "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Codes 0 and 3 carry error text, 2 carries the Topic, and 1 and 5 follow a posted comment.
	 * Code 1 only clears the box; code 5 also carries the new Comment.
	 */
	Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			loadin_comment_detail.setVisibility(View.GONE);
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(CommentDetailActivity.this,  messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==1) {//提交评论
				Toast.makeText(CommentDetailActivity.this,  "评论成功", Toast.LENGTH_LONG).show();
				comment_detail_edit.setText("");
			}else if (msg.what==2) {//帖子的详情
				t=(Topic) msg.obj;
				Log.i("tag", "t---->"+t);
				// The topic's circle_id is passed to the adapter together with type and width.
				circle_id=t.getCircle_id();
				Map<String, Object> map1=new HashMap<String, Object>();
				map1.put("tag", "0");
				map1.put("object", t);
				l.add(map1);
				for(int i=0;i<t.getComment().size();i++){
					Comment com=t.getComment().get(i);
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("tag", "1");
					map.put("object", com);
					l.add(map);
				}
				  adapter=new CommentDetailAdapter(CommentDetailActivity.this,l,circle_id,type,width);
				 comment_list_adapter.setAdapter(adapter);
			}else if (msg.what==3) {//提示错误信息
				String messgae=(String) msg.obj;
				Toast.makeText(CommentDetailActivity.this,  messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==5) {
				comment_detail_edit.setText("");
			Comment c=	(Comment) msg.obj;
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("tag", "1");
				map.put("object", c);
				l.add(map);
				adapter.notifyDataSetChanged();
			}
		};
	};
	public void init(){
	comment_list_adapter=(ListView)findViewById(R.id.comment_list_adapter);
	hjr_center_text=(TextView)findViewById(R.id.hjr_center_text);
	hjr_center_text.setText("详情");
	hjr_left_imag=(ImageView)findViewById(R.id.hjr_left_imag);
	hjr_left_imag.setOnClickListener(this);
	comment_detail_edit=(EditText)findViewById(R.id.comment_detail_edit);
	loadin_comment_detail=(ProgressBar)findViewById(R.id.loadin_comment_detail);
	comment_send=(TextView)findViewById(R.id.comment_send);
	comment_send.setOnClickListener(this);
	comment_list_adapter.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.i("tag", "arg2-->"+arg2);
			// Position 0 is the article header: it clears the box and the reply target, so the
			// next send posts a top-level comment. Other positions prefill "name:" and remember
			// that comment's id. The cursor is moved to the end so typing continues after the
			// prefix.
			if (arg2 ==0) {
				comment_detail_edit.setFocusable(true);
				comment_detail_edit.setFocusableInTouchMode(true);
				comment_detail_edit.requestFocus();
				InputMethodManager inputManager =(InputMethodManager)comment_detail_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(comment_detail_edit, 0); 
				comment_detail_edit.setText("");
				comment_id="";
			}else {
				Comment com=(Comment) l.get(arg2).get("object");
				comment_detail_edit.setFocusable(true);
				comment_detail_edit.setFocusableInTouchMode(true);
				comment_detail_edit.requestFocus();
				InputMethodManager inputManager =(InputMethodManager)comment_detail_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(comment_detail_edit, 0); 
				comment_detail_edit.setText(com.getComment_name()+":");
				comment_id=com.getComment_id();
				comment_detail_edit.setSelection(comment_detail_edit.getText().length());
			}
		}
	
	});
	}
	public void topic_list(){
		if (AppUtil.checkNetWork(this)) {
			//获取本地存储的token
              token=AppUtil.token(CommentDetailActivity.this);
              // A non-blank token is required before loading, even though the request body carries
              // only the action and the article id.
              if (token!=null&&token.trim().length()>0) {
				
              
			try {
                      content="action="+URLEncoder.encode("article_info", "utf-8")+
		                    "&article_id="+URLEncoder.encode(id, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
                      loadin_comment_detail.setVisibility(View.VISIBLE);
			JsonConn.topic_detail(content, handler);
              }
              else {
				Toast.makeText(CommentDetailActivity.this,  "请先登录", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(CommentDetailActivity.this,  "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}else if (v.getId()==R.id.comment_send) {
			// send_comment shows its own prompts for missing login, network or text;
			// Utils.hinKeyBoard is then called with the send button in every case.
			send_comment();
			Utils.hinKeyBoard(this,comment_send);
		}
		
	}

}
