/*
 * Shows a circle's detail screen as one list: a header row, pinned articles and paged ordinary
 * articles, fetched through JsonConn.topic_list for the circle id from the intent, only when a
 * login token exists. Rows live in l as maps with a "tag" ("0" header, "1" pinned, "00" spacer,
 * "2" article) and, except for spacers, an "object" that CommentAdapter renders. handler merges
 * each reply, advances page and picks the footer state. Pull-to-refresh restarts at page 1,
 * pull-up asks for the next page, and the focus and friend tabs switch type and restart at page 1.
 * Child screens opened with request code 1000 can close this screen (result 100) or force a reload
 * (result 101).
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.CommentAdapter;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.entity.CircleDetail;
import com.evmenex.showbaby.entity.CircleList;
import com.evmenex.showbaby.entity.TopicDetail;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.view.XListViewHJR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleDetailActivity extends Activity implements XListViewHJR.IXListViewListHJR,View.OnClickListener{
    XListViewHJR circle_detail_list;
    CommentAdapter adapter;
    /**
     * Rows shown by the adapter. l1 holds only the articles of the latest reply and is null until
     * the first reply arrives.
     */
    List l = new ArrayList();
    List l1;
    RelativeLayout hjr_left_relat1;
    LinearLayout circle_detail_friend;
    LinearLayout circle_detail_focus;
    RelativeLayout circle_question;
    ProgressBar loadin_circle_detail;
    CircleDetail cd;
    String token;
    String content;
    String page="1";
    /**
     * 1 shows the progress bar while requesting; refresh and load-more set 0 and rely on the
     * list's own pull indicators.
     */
    int load = 1;
    String type="1";
    String id;
    List l2;
    Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		// Every reply, errors included, stops both pull indicators and hides the progress bar.
    		onLoad();
    		loadin_circle_detail.setVisibility(View.GONE);
    		if (msg.what==0) {
    			String messgae = (String)msg.obj;
    			Toast.makeText(CircleDetailActivity.this, messgae, Toast.LENGTH_LONG).show();
    		}else if (msg.what==1) {
    			
    		}else if (msg.what==2) {
    			CircleList circle_list = (CircleList) msg.obj;
    			// A first page clears the rows, so the header and pinned rows are rebuilt below.
    			if (circle_list.getPage_no().equals("1")||circle_list.getPage_no().equals("0")) {
    				l.clear();
				}
    			cd = circle_list.getCircle_lsit();
    			// The header row first, then one pinned row per top article, once at the top of the
    			// rows: a later page brings its articles only.
    			if (l.isEmpty()) {
    				Map<String,Object> map1 = new HashMap<String,Object>();
    				map1.put("tag", "0");
    				Circle c = cd.getCircle();
    				map1.put("object", c);
    				l.add(map1);
    				for (int i = 0; i < cd.getTop_article().size(); i++) {
    					Map<String,Object> map3 = new HashMap<String,Object>();
    					map3.put("tag", "1");
    					TopicDetail  t = cd.getTop_article().get(i);
    					map3.put("object", t);
    					l.add(map3);
    				}
    				// One "00" spacer per pinned article follows the pinned rows; e.g. 2 pinned
    				// articles give header, 2 pinned rows, 2 spacers, then the articles.
    				for (int i = 0; i < cd.getTop_article().size(); i++) {
    					Map<String,Object> map2 = new HashMap<String,Object>();
    					map2.put("tag", "00");
    					l.add(map2);
    				}
    			}
    			l1 = new ArrayList();
    			for (int i = 0; i < cd.getArticle_info().size(); i++) {
    				Map<String,Object> map4 = new HashMap<String,Object>();
    				map4.put("tag", "2");
    				TopicDetail t = cd.getArticle_info().get(i);
    				map4.put("object", t);
    				l1.add(map4);
    				l.add(map4);
    			}
    			// page advances only on a full page of 10 articles that is not the last page; e.g.
    			// page "1" with page_no "1" and total_page "4" becomes "2".
    			if (l1.size()==10&&!circle_list.getPage_no().equals(circle_list.getTotal_page())) {
    				Integer i = Integer.parseInt(page);
    				page = (++i).toString();
				}
    			adapter.notifyDataSetChanged();
    			if (l1.size()==10&&!circle_list.getPage_no().equals(circle_list.getTotal_page())) {
    				// The footer code is 101 when another page is expected, and 102 otherwise, the
    				// same code init passes to setAdapter.
    				circle_detail_list.removeFootViewHJR(101);
				}else {
					circle_detail_list.removeFootViewHJR(102);
				}
    			// Both pull gestures are re-enabled after every data reply.
    			circle_detail_list.setPullLoadEnable(true);
    			circle_detail_list.setPullRefreshEnable(true);
    			
			}else if (msg.what==3) {
				String messgae = (String)msg.obj;
				Toast.makeText(CircleDetailActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
    		
    	};
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);
		id = getIntent().getStringExtra("id");
		init();
		circle_detail();
	}
	public void init(){
		circle_detail_list = (XListViewHJR) findViewById(R.id.circle_detail_list);
		adapter = new CommentAdapter(this, l);
		circle_detail_list.setAdapter(adapter,102);
		circle_detail_list.setPullLoadEnable(true);
		circle_detail_list.setPullRefreshEnable(true);
		circle_detail_list.setXListViewListener(this);
		
		hjr_left_relat1 = (RelativeLayout) findViewById(R.id.hjr_left_relat1);
		hjr_left_relat1.setOnClickListener(this);
		circle_detail_friend = (LinearLayout) findViewById(R.id.circle_detail_friend);
		circle_detail_friend.setOnClickListener(this);
		circle_detail_focus = (LinearLayout) findViewById(R.id.circle_detail_focus);
		circle_detail_focus.setOnClickListener(this);
		circle_detail_focus.setSelected(true);
		circle_question = (RelativeLayout) findViewById(R.id.circle_question);
		circle_question.setOnClickListener(this);
		
		loadin_circle_detail = (ProgressBar) findViewById(R.id.loadin_circle_detail);
		
		circle_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// l2 refers to the same list as l, the rows the adapter shows. A tap on a gray
				// spacer row does nothing.
				l2 = l;
				Map<String,Object> map;
				for (int i = 0; i < l2.size(); i++) {
					// The list position arg2 maps to row arg2-1 of l.
					map = (Map<String, Object>) l2.get(arg2-1);
					if (map.get("tag").equals("00")) {
						return;
					}
				}
				// Position 1 is row 0, the header, which opens the circle's message screen with
				// request code 1000.
				if (arg2==1) {
					Intent  intent = new Intent();
					intent.setClass(CircleDetailActivity.this, CircleMessageActivity.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, 1000);
				}else {
					map = (Map<String, Object>) l2.get(arg2-1);
					TopicDetail t  = (TopicDetail) map.get("object");
					String tag = (String) map.get("tag");
					// Pinned and ordinary articles both open CommentDetailActivity with type "1".
					if (tag.equals("1")) {
						Intent  intent = new Intent();
						intent.setClass(CircleDetailActivity.this, CommentDetailActivity.class);
						intent.putExtra("id", t.getArticle_id());
						intent.putExtra("type", "1");//置顶
						startActivity(intent);
					}else if (tag.equals("2")) {
						Intent  intent = new Intent();
						intent.setClass(CircleDetailActivity.this, CommentDetailActivity.class);
						intent.putExtra("id", t.getArticle_id());
						intent.putExtra("type", "1");//一般
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.hjr_left_relat1) {
			finish();
		}else if (v.getId()==R.id.detail_circle) {
			Intent  intent = new Intent();
			intent.setClass(CircleDetailActivity.this, CircleMessageActivity.class);
			startActivity(intent);
		}else if (v.getId()==R.id.circle_detail_focus) {
			// Tabs reset page to "1" and set type "1" for focus or "2" for friend, so the reply
			// clears the rows.
			circle_detail_friend.setSelected(false);
			circle_detail_focus.setSelected(true);
			page="1";
			type="1";
			circle_detail();
		}else if (v.getId()==R.id.circle_detail_friend) {
			circle_detail_friend.setSelected(true);
			circle_detail_focus.setSelected(false);
			page="1";
			type="2";
			circle_detail();
		}else if (v.getId()==R.id.circle_question) {
			Intent  intent = new Intent();
			intent.setClass(CircleDetailActivity.this, QuestionActivity.class);
			intent.putExtra("id", id);
			// Opened with request code 1000, so its result reaches onActivityResult.
			startActivityForResult(intent, 1000);
		}
	}
	public void circle_detail(){
		if (AppUtil.checkNetWork(CircleDetailActivity.this)) {
			token = AppUtil.token(CircleDetailActivity.this);
			// A request is sent only with a non-blank token; otherwise a toast asks for login and
			// handler gets no reply.
			if (token!=null&&token.trim().length()>0) {
				try {
					content="action="+URLEncoder.encode("circle_xx","utf-8")+"&circle_id="+URLEncoder.encode(id,"utf-8")+"&type="+URLEncoder.encode(type,"utf-8")+"&page="+URLEncoder.encode(page,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (load==1) {
					loadin_circle_detail.setVisibility(View.VISIBLE);
				}
				JsonConn.topic_list(content,handler);
			}else {
				Toast.makeText(CircleDetailActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(CircleDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 closes this screen as well. Result 101 clears the rows and re-requests one
		// page back, never below 1: "3" becomes "2", and both "2" and "1" become "1". Since l is
		// empty, the reply rebuilds the header and pinned rows.
		if (resultCode==100&requestCode==1000) {
			finish();
		}else if (resultCode==101&requestCode==1000) {
			if (l!=null) {
				l.clear();
			}
			Integer page1 = Integer.parseInt(page);
			if ((--page1)>1) {
				page = page1.toString();
			}else {
				page = "1";
			}
			circle_detail();
		}
	}
	@Override
	public void onRefresh() {
		page="1";
		// Refresh asks for page "1" without the progress bar; the reply clears and rebuilds the
		// rows.
		load=0;
		circle_detail();
	}
	@Override
	public void onLoadMore() {
		// l1 stays null until the first page has arrived
		if (l1!=null&&l1.size()>=10) {
			// A last reply shorter than 10 articles ends paging; after a full page handler has
			// already moved page on.
			load=0;
			circle_detail();
		}
	}
	private void onLoad() {
		// Ends both the pull-down and the pull-up indicators.
		circle_detail_list.stopRefresh();
		circle_detail_list.stopLoadMore();
	}
}
