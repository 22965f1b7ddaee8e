/*
 * Paged feed for one baby. The baby id and a type flag come from the launching intent, and each
 * page is requested through JsonConn.my_list with the beibi_center action. The handler merges each
 * reply into l, a list of tagged maps that MyFragmentAdapter renders: tag "0" marks the baby
 * header, and "1" and "2" mark two kinds of posts. It advances page when a full page of 10
 * arrives. Pull-to-refresh, load-more and a result from ChildDetailActivity all rerun
 * child_center(), and load decides whether the progress bar shows.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.MyFragmentAdapter;
import com.evmenex.showbaby.entity.ChildAction;
import com.evmenex.showbaby.entity.MyAction;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.view.XListViewHJR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllChildActivity extends Activity implements View.OnClickListener,
		XListViewHJR.IXListViewListHJR {
	TextView hjr_center_text;
	ImageView hjr_left_imag;
	XListViewHJR myfragment_list;
	RelativeLayout four_img;
	MyFragmentAdapter adapter;
	/**
	 * Rows of the feed. Each map holds a "tag" string and the "object" it wraps: a ChildAction for
	 * tag "0", a MyAction otherwise.
	 */
	List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
    ProgressBar loadin_all_child;
	String content;
	Map<String, String> map;
	int width;
	/**
	 * type comes from the intent. "0" or "1" picks the first request, and only "0" lets the header
	 * row open ChildDetailActivity. load is "1" when the full-screen progress bar should show, and
	 * "0" for pull-refresh or load-more.
	 */
	String type,load="1";
	String token, id;
	/**
	 * Posts from the latest reply. onLoadMore() uses its size to decide whether another page may
	 * exist.
	 */
	List l2;
	Map<String, Object> map1;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every reply, error or not, ends the list's refresh and load-more animations.
			onLoad();
			loadin_all_child.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(AllChildActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {
				ChildAction child = (ChildAction) msg.obj;
				// Page_no "1" or "0" means a fresh first load, so earlier rows are dropped. Later
				// pages are appended.
				if (child.getPage_no().equals("1")||child.getPage_no().equals("0")) {
					l.clear();
				}
				Log.i("tag",  "" + child.getDynamic().toString());
				// A header row is added only when the reply lists at least one baby.
				if (child.getBaobao().size()>0) {
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("tag", "0");
					map.put("object", child);
					l.add(map);
				}
				l2=child.getDynamic();
				for(int i=0;i<l2.size();i++){
					MyAction my=(MyAction) l2.get(i);
					// Posts with any status other than "1" or "2" are skipped.
					if(my.getStauts().equals("1")){
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("tag", "1");
						map.put("object", my);
						l.add(map);
					}else if(my.getStauts().equals("2")){
						Map<String, Object> map1=new HashMap<String, Object>();
						map1.put("tag", "2");
						map1.put("object", my);
						l.add(map1);	
					}	
				}
				// Exactly 10 posts counts as a full page. If page_no differs from total_page, the
				// next page number is stored: page "3" with total "5" moves page to "4", and the
				// footer gets code 101. A short or final page gets code 102.
				if (l2.size() == 10) {
					if (!child.getPage_no().equals(child.getTotal_page())) {
						int i = Integer.parseInt(page) + 1;
						page = i + "";
						adapter.notifyDataSetChanged();
						myfragment_list.removeFootViewHJR(101);
					} else {
						adapter.notifyDataSetChanged();
						myfragment_list.removeFootViewHJR(102);
					}
				} else {
					adapter.notifyDataSetChanged();
					myfragment_list.removeFootViewHJR(102);
				}
				// Pulling in both directions is re-enabled after each successful page.
				myfragment_list.setPullLoadEnable(true);
				myfragment_list.setPullRefreshEnable(true);
				adapter.notifyDataSetChanged();
			}else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(AllChildActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			}
		};
	};
	/**
	 * Next page number to request, kept as a string because it is URL-encoded straight into the
	 * request.
	 */
	String page = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_four_layout);
		type=getIntent().getStringExtra("type");
		init();
		// A type other than "0" or "1" sends no request, and the list stays empty until the user
		// pulls to refresh.
		if(type.equals("0")){
			child_center();
		}else if (type.equals("1")) {
			child_center1();	
		}
	}

	public void init() {
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Screen width in pixels, passed on to the adapter.
		width = wm.getDefaultDisplay().getWidth();
		id=getIntent().getStringExtra("id");
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("宝宝名字");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		myfragment_list = (XListViewHJR) findViewById(R.id.myfragment_list);
		myfragment_list.setXListViewListener(this);
		loadin_all_child=(ProgressBar) findViewById(R.id.loadin_all_child);
		myfragment_list.setFocusable(false);
		adapter = new MyFragmentAdapter(AllChildActivity.this, l, width);
		// 102 is the same footer code the handler uses for a last page.
		myfragment_list.setAdapter(adapter, 102);
		
		myfragment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				if("0".equals(l.get(arg2-1).get("tag"))){
					if(type.equals("0")){
						Intent intent=new Intent();
					intent.setClass(AllChildActivity.this, ChildDetailActivity.class);
					intent.putExtra("id", id);
					startActivityForResult(intent,1000);
					}
				}else{
					// Position p maps to l.get(p - 1). The baby header row (tag "0") opens details
					// only when type is "0".
					MyAction my=(MyAction) l.get(arg2-1).get("object");
					Log.i("tag",  ""+my.getStauts());
					if(my.getStauts().equals("1")){
						Intent intent = new Intent();
						intent.setClass(AllChildActivity.this,
								ActionDetailActivity.class);
						intent.putExtra("id", my.getId());
						startActivity(intent);
					}else if(my.getStauts().equals("2")){
						Intent intent = new Intent();
						intent.setClass(AllChildActivity.this,
								ActionVedioDetailActivity.class);
						intent.putExtra("id", my.getId());
						startActivity(intent);
					}
				}
			}
			
		});
	}
	/**
	 * Builds the beibi_center request from the token, bb_id and current page, and hands it to
	 * JsonConn.my_list. The progress bar shows only when load is "1". A null token gets a login
	 * toast instead, but an empty token is still sent.
	 */
	public void child_center(){
		if (AppUtil.checkNetWork(AllChildActivity.this)) {
			token = AppUtil.token(AllChildActivity.this);
			if (token != null) {
			
				try {
					content = "action="
							+ URLEncoder.encode("beibi_center", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode(token, "utf-8")
							+ "&bb_id="
							+ URLEncoder.encode(id, "utf-8")
							+ "&page="
							+ URLEncoder.encode(page, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(load.equals("1")){
					loadin_all_child.setVisibility(View.VISIBLE);
				}
			
				JsonConn.my_list(content, handler);
			

			} else {
				Toast.makeText(AllChildActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AllChildActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Sends the same request as child_center(). It is used only for the first load when type is
	 * "1"; after that, refresh, load-more and the detail result all go through child_center().
	 */
	public void child_center1() {
		if (AppUtil.checkNetWork(AllChildActivity.this)) {
			token = AppUtil.token(AllChildActivity.this);
			if (token != null) {
			
				try {
					content = "action="
							+ URLEncoder.encode("beibi_center", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode(token, "utf-8")
							+ "&bb_id="
							+ URLEncoder.encode(id, "utf-8")
							+ "&page="
							+ URLEncoder.encode(page, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(load.equals("1")){
				loadin_all_child.setVisibility(View.VISIBLE);
				}
				JsonConn.my_list(content, handler);

			} else {
				Toast.makeText(AllChildActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AllChildActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 so the handler clears l on the reply. load "0" keeps the progress
		// bar hidden behind the list's own indicator.
		page = "1";
		load="0";
		child_center();
	}

	@Override
	public void onLoadMore() {
		// l2 stays null until the first page has arrived
		if(l2!=null&&l2.size()>=10){
			// page holds the number the handler stored after the last reply.
			load="0";
			child_center();	
		}
	}

	private void onLoad() {
		
		myfragment_list.stopRefresh();
		myfragment_list.stopLoadMore();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("tag",requestCode+"；"+resultCode);
		 // Result 100 from the detail screen, opened with request 1000, reloads from page 1 with
		 // the progress bar.
		 if (requestCode==1000&&resultCode==100) {
			 page = "1";
			 load="1";
			child_center(); 
		}
	}

	
}
