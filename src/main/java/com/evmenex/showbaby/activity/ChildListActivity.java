/*
 * Shows a two-column grid of actions for the label id passed in the intent, fetched page by page
 * through JsonConn.action_list, with replies coming back through handler. init wires the back
 * button, the hot and new tabs, the grid and its scroll listener, then sends the first request.
 * class_list builds each request from the shared fields page, type and id. handler appends each
 * reply to list and advances page, and keeps a trailing null entry as a footer placeholder while
 * more pages may exist. Switching tabs resets page to "1". Scrolling to the bottom while idle goes
 * through loadMoreData.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.ChildListAdapter;
import com.evmenex.showbaby.entity.Action;
import com.evmenex.showbaby.entity.ActionList;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ChildListActivity extends Activity implements View.OnClickListener{
	private LinearLayout child_list_left;
	private LinearLayout child_list_hot;
	private LinearLayout child_list_new;
	/**
	 * Width of one grid cell, passed to the adapter: half the display width, so a 1080 px wide
	 * screen gives 540.
	 */
	int itemWidth;
	GridView child_grid;
	Display display;
	private boolean isLoadFinished;
	ChildListAdapter adapter;
	/**
	 * Rows the adapter shows: Action entries plus at most one trailing null that stands for the
	 * footer. list1 holds only the actions of the latest reply.
	 */
	List list =new ArrayList();
	List list1 =new ArrayList();
	/**
	 * Once list reaches 100 rows no footer is added, so paging stops there.
	 */
	private static final int COUNT = 100;
	/**
	 * A reply with fewer than 10 actions is taken as the last page.
	 */
	public static final int PAGE_SIZE = 10;
	ProgressBar loadin_child_list;
	Context context;
	String content;
	ActionList action_list;
	String id;
	int y;
	String page="1";
	String type="1";
	/**
	 * "1" shows the full-screen progress bar for the next request; loadMoreData sets "0" so a
	 * paged load shows only the footer status.
	 */
	String load="1";
	private boolean isload = true;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The spinner is hidden for every reply, errors included. isload lets only one
			// scroll-triggered request run at a time: it is cleared when loadMoreData fires and set
			// again by any reply, so a failed page can be asked for again from a waiting footer.
			loadin_child_list.setVisibility(View.GONE);
			isload = true;
			adapter.setFooterViewStatus(1);
			if (msg.what==0) {
				String messgae = (String)msg.obj;
				Toast.makeText(ChildListActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if (msg.what==2) {
				action_list = (ActionList) msg.obj;
				if (action_list!=null) {
					// A first page ("1" or "0") rebuilds the grid: the old adapter's footer is
					// switched off, rows are cleared, and a new adapter over the same list is set
					// on the grid.
					if (action_list.getPage_no().equals("1")||action_list.getPage_no().equals("0")) {
						list.clear();
						adapter.setFootreViewEnable(false);
						isLoadFinished = false;
						adapter = new ChildListAdapter(ChildListActivity.this,list,itemWidth);
						child_grid = (GridView) findViewById(R.id.child_grid);
						child_grid.setAdapter(adapter);
					}
					// While the footer is on, the last entry is the null placeholder; it is
					// removed so the new page goes after real rows and the placeholder can be
					// re-added at the end.
					if (adapter.isFooterViewEnable()) {
						list.remove(list.get(list.size()-1));
					}
					// page moves on after every data reply, so the next scroll or retry asks for
					// the following page, e.g. "1" becomes "2".
					Integer i = Integer.parseInt(page);
					page = (++i).toString();
					list1 = action_list.getAction();
					for (int j =0; j < list1.size();j++) {
						Action action = (Action) list1.get(j);
						list.add(action);
					}
					// The footer stays only for a full page, under 100 rows and a page_no
					// different from total_page; e.g. page_no "3" with total_page "3" ends loading
					// even with 10 actions.
					if (list1.size() >= PAGE_SIZE && list.size() < COUNT && !action_list.getTotal_page().equals(action_list.getPage_no())) {
						list.add(null);
						adapter.setFootreViewEnable(true);
						adapter.notifyDataSetChanged();
					}else{
						isLoadFinished = true;
						adapter.setFootreViewEnable(false);
						adapter.notifyDataSetChanged();
					}
				}
			}else if (msg.what==3) {
				String messgae = (String)msg.obj;
				Toast.makeText(ChildListActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_list);
		display = ChildListActivity.this.getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth()/2;
		id = getIntent().getStringExtra("id");
		init();
	}
	public void init(){
		child_list_left = (LinearLayout) findViewById(R.id.child_list_left);
		child_list_left.setOnClickListener(this);
		child_list_hot = (LinearLayout) findViewById(R.id.child_list_hot);
		child_list_hot.setOnClickListener(this);
		child_list_new = (LinearLayout) findViewById(R.id.child_list_new);
		child_list_new.setOnClickListener(this);
		child_list_new.setSelected(true);
		
		loadin_child_list = (ProgressBar) findViewById(R.id.loadin_child_list);
		
		adapter = new ChildListAdapter(this,list,itemWidth);
		child_grid = (GridView) findViewById(R.id.child_grid);
		child_grid.setAdapter(adapter);
		adapter.setOnFooterViewClickListener(this);
		child_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				Log.i("tag", scrollState+";"+AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	            if (scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
	            {
	                //视图在滑动停止的状态下的最后一个Item的索引+1位总共的Item
	            	Log.i("tag", view.getLastVisiblePosition()+";"+(view.getCount() - 1));
		            // Fires only when scrolling stops with the last cell on screen, loading is not
		            // finished and no request is pending.
		            if (view.getLastVisiblePosition() ==view.getCount() - 1&&!isLoadFinished&&isload)
		            {
		                loadMoreData();
		                isload = false;
		            }
	            }
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		child_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent  intent = new Intent();
				// The grid position indexes list directly. Type "1" opens the action detail, "2"
				// the video detail, and any other type does nothing.
				Action action = (Action) list.get(arg2);
				if (action.getType().equals("1")) {
					intent.setClass(ChildListActivity.this, ActionDetailActivity.class);
					intent.putExtra("id", action.getId());
					startActivity(intent);
				}else if (action.getType().equals("2")) {
					intent.setClass(ChildListActivity.this, ActionVedioDetailActivity.class);
					intent.putExtra("id", action.getId());
					startActivity(intent);
				}
			}
		});
		
		class_list();
	}
	public void class_list(){
		if (AppUtil.checkNetWork(ChildListActivity.this)) {
			try {
				// Form-encoded request body built from the current label id, tab type and page.
				content="action="+URLEncoder.encode("show_list","utf-8")+"&label_id="+URLEncoder.encode(id,"utf-8")+"&type="+URLEncoder.encode(type,"utf-8")+"&page="+URLEncoder.encode(page,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (load.equals("1")) {
				loadin_child_list.setVisibility(View.VISIBLE);
			}
			JsonConn.action_list(content,handler);
		}else{
			// Without network no request is sent; message 3 goes through handler, so the spinner
			// is hidden and isload reset as for a real reply.
			handler.obtainMessage(3, "请检测网络设置").sendToTarget();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.child_list_left) {
			finish();
		}else if (v.getId()==R.id.child_list_hot) {
			child_list_hot.setSelected(true);
			child_list_new.setSelected(false);
			// page goes back to "1" so the reply's page_no "1" makes handler rebuild the grid for
			// the new tab.
			page="1";
			type="2";
			load="1";
			class_list();
		}else if (v.getId()==R.id.child_list_new) {
			child_list_hot.setSelected(false);
			child_list_new.setSelected(true);
			page="1";
			type="1";
			load="1";
			class_list();
		}
	}
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		if (adapter!=null) {
			// Footer status 2 while a page is loading; handler sets it back to 1 on any reply.
			adapter.setFooterViewStatus(2);
		}
		load="0";
		class_list();
	}
	
	
}
