/*
 * Shows a paged, searchable hot-topic list in an XListViewHJR with pull-to-refresh and load-more.
 * topic_list encodes the action, the next page and the search text, then hands them with the
 * handler to JsonConn.topic_hot_list. The handler appends each returned page to topics, advances
 * page only after a full page of 10 that is not the last, and swaps the footer code. The fields
 * page, text and load are shared state: search and refresh reset them before calling topic_list,
 * and onLoadMore reuses them.
 */
package com.evmenex.showbaby.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.CommentDetailActivity;
import com.evmenex.showbaby.adapter.TopicAdapter;
import com.evmenex.showbaby.entity.TopicDetail;
import com.evmenex.showbaby.entity.TopicList;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.view.XListViewHJR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Fragment_three_topic extends Fragment implements XListViewHJR.IXListViewListHJR {
	View three_topic;
	Context context;
	XListViewHJR topic_list;
	List<TopicDetail> topics = new ArrayList<TopicDetail>();
	View view;
	TopicAdapter adapter3;
	String content;
	/**
	 * Holds the next page to request, as a string. It is reset to "1" by refresh and search.
	 */
	String page = "1";
	TextView title_topic;
	TextView topic_search;
	EditText topic_edit;
	String text = "";
	/**
	 * Holds the most recent page received; onLoadMore checks its size.
	 */
	List<TopicDetail> pageTopics = new ArrayList<TopicDetail>();
	ProgressBar loadin_topic;
	/**
	 * A value of 1 shows the progress bar, for the first load and for searches. A value of 0 is
	 * used for pull gestures, which have their own indicator.
	 */
	int load = 1;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message hides the bar and stops both pull animations.
			loadin_topic.setVisibility(View.GONE);
			onLoad();
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(getActivity(), messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 1) {
			} else if (msg.what == 2) {
				TopicList topic = (TopicList) msg.obj;
				// Page "1" or "0" replaces the list, and any other page appends to it.
				if (topic.getPage_no().equals("1")
						|| topic.getPage_no().equals("0")) {
					topics.clear();
				}
				pageTopics = topic.getTopic_list();
				for (int i = 0; i < pageTopics.size(); i++) {
					topics.add(pageTopics.get(i));
				}
				// Example: page 1 returns 10 topics with total_page "3", so page becomes "2" and
				// footer 101 is set. Returning 7 topics, or page_no equal to total_page, leaves
				// page unchanged and sets footer 102.
				if (pageTopics.size() == 10
						&& !topic.getPage_no().equals(topic.getTotal_page())) {
					int nextPage = (Integer.parseInt(page) + 1);
					page = nextPage + "";
					adapter3.notifyDataSetChanged();
					topic_list.removeFootViewHJR(101);
				} else {
					adapter3.notifyDataSetChanged();
					topic_list.removeFootViewHJR(102);
				}
				topic_list.setPullLoadEnable(true);
				topic_list.setPullRefreshEnable(true);
				adapter3.notifyDataSetChanged();
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused across calls, so the first request runs only when the view is first
		// created.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_three_huati, null);
			init(view);
			try {
				context = getActivity();
			} catch (Exception e) {
				context = getActivity();
			}
			text = "";
			topic_list();
		}
		return view;
	}

	public void topic_list() {
		if (AppUtil.checkNetWork(getActivity())) {
			try {
				// The current search text goes with every page request, so loading more stays
				// within the search.
				content = "action="
						+ URLEncoder.encode("hot_topic", "utf-8")
						+ "&page="
						+ URLEncoder.encode(page, "utf-8")
						+ "&search="
						+ URLEncoder.encode(text, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (load == 1) {
				loadin_topic.setVisibility(View.VISIBLE);
			}
			JsonConn.topic_hot_list(content, handler);
		} else {
			Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}

	public void init(View view) {
		topic_list = (XListViewHJR) view.findViewById(R.id.topic_list);
		loadin_topic = (ProgressBar) view.findViewById(R.id.loadin_topic);
		topic_edit = (EditText) view.findViewById(R.id.topic_edit);
		topic_search = (TextView) view.findViewById(R.id.topic_search);
		adapter3 = new TopicAdapter(getActivity(), topics);
		// The list starts with footer code 102.
		topic_list.setAdapter(adapter3, 102);
		topic_list.setPullLoadEnable(true);
		topic_list.setPullRefreshEnable(true);
		topic_list.setXListViewListener(this);
		topic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("tag", "" + arg2);
				// The clicked position is one above the topics index, so position 1 opens the
				// first topic.
				TopicDetail topic = topics.get(arg2 - 1);
				Intent intent = new Intent();
				intent.putExtra("id", topic.getArticle_id());
				intent.putExtra("type", "2");
				intent.setClass(getActivity(), CommentDetailActivity.class);
				startActivity(intent);
			}
		});
		topic_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search restarts at page 1 and shows the progress bar.
				load = 1;
				page = "1";
				text = topic_edit.getText().toString();
				topic_list();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh keeps the current search text but restarts at page 1.
		page = "1";
		load = 0;
		topic_list();
	}

	@Override
	public void onLoadMore() {
		// More is requested only after a full page of 10; page was already advanced by the
		// handler.
		if (pageTopics.size() >= 10) {
			load = 0;
			topic_list();
		}
	}

	private void onLoad() {
		topic_list.stopRefresh();
		topic_list.stopLoadMore();
	}
}
