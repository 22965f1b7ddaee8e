/*
 * Shows a grid of labels loaded from the server, with a spinner while the request runs. The view
 * is inflated once and kept; later onCreateView calls only detach it from its old parent and
 * return it, so the request in class_list runs only on first creation. The handler takes the
 * reply: codes 0 and 3 show the text as a toast, and code 2 replaces the label list and adapter.
 * Tapping a cell opens ChildListActivity with that label's id.
 */
package com.evmenex.showbaby.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.MyApplication;
import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.ChildListActivity;
import com.evmenex.showbaby.adapter.FragmentTwoAdapter;
import com.evmenex.showbaby.entity.Label;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FragmentTwo extends Fragment {
	View view;
	MyApplication app;
	FragmentTwoAdapter adapter;
	ProgressBar loadin_two;
	GridView fragment_grid;
	TextView hjr_center_text;
	String content;
	Context context;
	int width;
	int index;
	List<Label> list = new ArrayList<Label>();
	/**
	 * Created with no looper argument, so it handles messages on the thread that builds the
	 * fragment; this is where it may touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner is hidden for every reply code, errors included.
			loadin_two.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(getActivity(), messgae, Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				if (list != null) {
					list.clear();
				}
				// The field now points at the received list, so the click listener reads ids from
				// the new data; the old list was emptied first because the old adapter still held
				// it.
				list = (List<Label>) msg.obj;
				adapter = new FragmentTwoAdapter(context, list);
				fragment_grid.setAdapter(adapter);
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the kept view avoids a second inflate and a second network load; it must leave
		// its previous parent before it can be added again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_two_layout, null);
			// 加载
			loadin_two = (ProgressBar) view.findViewById(R.id.loadin_two);
			// 头部
			hjr_center_text = (TextView) view.findViewById(R.id.conter_two);
			fragment_grid = (GridView) view.findViewById(R.id.fragment_grid);
			adapter = new FragmentTwoAdapter(getActivity(), list);
			context = getActivity();
			fragment_grid.setAdapter(adapter);
			hjr_center_text.setText("秀吧");
			app = (MyApplication) context.getApplicationContext();
			fragment_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ChildListActivity.class);
					app.setIstwo(true);
					// The grid position indexes straight into list, because the adapter was built
					// on that same list.
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			class_list();
		}
		return view;
	}

	public void class_list() {
		if (AppUtil.checkNetWork(getActivity())) {
			try {
				// UTF-8 is a standard charset, so the catch is not reached in practice.
				content = "action=" + URLEncoder.encode("label_list", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			loadin_two.setVisibility(View.VISIBLE);
			JsonConn.first_time(content, handler);
		} else {
			Toast.makeText(getActivity(), "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

}
