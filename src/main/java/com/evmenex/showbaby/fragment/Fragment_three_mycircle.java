/*
 * Shows the signed-in user's circle list and refreshes it on every resume. cirlce_list checks the
 * network and the stored token, then passes an encoded request and the handler to
 * JsonConn.my_circle. A what-2 message carries a MyCircle, which the handler flattens into tagged
 * row maps in rows and adverts; CircleAdapter reads those same two lists. The item click listener
 * depends on that row layout: the last row opens AddCricleActivity, and circle rows open
 * CircleDetailActivity.
 */
package com.evmenex.showbaby.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.AddCricleActivity;
import com.evmenex.showbaby.activity.CircleDetailActivity;
import com.evmenex.showbaby.adapter.CircleAdapter;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.entity.MyCircle;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_three_mycircle extends Fragment {
	// 圈子fragement
	RelativeLayout three_add_circle;
	ListView all_circle;
	View three_circle, view;
	/**
	 * Each entry is a map with a "tag" key: "0" heads the list, "1" holds a Circle under "object",
	 * "00" separates the user's own circles, and "000" ends the list.
	 */
	List rows = new ArrayList();
	List adverts = new ArrayList();
	CircleAdapter adapter;
	Context context;
	String token, content;
	ProgressBar loadin_fragment_mycircle;
	TextView title_circle;
	String path = Environment.getExternalStorageDirectory().toString();
	/**
	 * Every message hides the progress bar. Codes 0 and 3 toast the string only while context is
	 * set, 1 does nothing, and 2 rebuilds the rows.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadin_fragment_mycircle.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				if (context != null) {
					Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 1) {
			} else if (msg.what == 2) {
				// Both lists are cleared before rebuilding, because onResume reloads each time and
				// would otherwise duplicate rows.
				if (rows != null) {
					rows.clear();
				}
				if (adverts != null) {
					adverts.clear();
				}
				MyCircle my_circle = (MyCircle) msg.obj;
				Log.i("tag", "" + my_circle.getCircle().toString());
				// For example, 2 circles and 1 own circle give rows tagged
				// "0","1","1","00","1","000", six in all, so index 5 is the add row.
				Map mm = new HashMap<String, Object>();
				mm.put("tag", "0");
				rows.add(mm);
				for (int i = 0; i < my_circle.getAdver().size(); i++) {
					adverts.add(my_circle.getAdver().get(i));
				}
				for (int i = 0; i < my_circle.getCircle().size(); i++) {
					Map mm2 = new HashMap<String, Object>();
					mm2.put("tag", "1");
					mm2.put("object", my_circle.getCircle().get(i));
					rows.add(mm2);
				}
				// The "00" separator is added only when the user's own circle list is non-empty.
				if (my_circle.getMy_circle().size() > 0) {
					Map mm1 = new HashMap<String, Object>();
					mm1.put("tag", "00");
					rows.add(mm1);
				}
				for (int i = 0; i < my_circle.getMy_circle().size(); i++) {
					Map mm3 = new HashMap<String, Object>();
					mm3.put("tag", "1");
					mm3.put("object", my_circle.getMy_circle().get(i));
					rows.add(mm3);
				}
				// This row must stay last, because the click listener treats index rows.size()-1
				// as the add-circle entry.
				Map mm4 = new HashMap<String, Object>();
				mm4.put("tag", "000");
				rows.add(mm4);
				// The adapter holds these same list objects, so notifying is enough to redraw.
				adapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				if (context != null) {
					Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from its old parent, since a view
		// can have only one parent. init runs once, so the adapter and listener are not
		// duplicated.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_three_quanzi, null);
			context = getActivity();
			init(view);
		}
		return view;
	}

	public void cirlce_list() {
		if (AppUtil.checkNetWork(getActivity())) {
			// Without a non-blank token the user counts as signed out, and the list is emptied
			// instead of requested.
			token = AppUtil.token(getActivity());
			if (token != null && token.trim().length() > 0) {
				try {
					content = "action=" + URLEncoder.encode("my_circle", "utf-8")
							+ "&user_token=" + URLEncoder.encode(token, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				loadin_fragment_mycircle.setVisibility(View.VISIBLE);
				// The result comes back through handler, which hides the progress bar shown just
				// above.
				JsonConn.my_circle(content, handler);
			} else {
				// 未登录状态
				if (rows != null) {
					rows.clear();
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(getActivity(), "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Reloading on each resume refreshes the list after returning from the add or detail screens.
	 */
	public void onResume() {
		super.onResume();
		Log.i("tag", "onResume-->");
		cirlce_list();
	};

	public void init(View view) {
		all_circle = (ListView) view.findViewById(R.id.fragment_quanzi);
		adapter = new CircleAdapter(getActivity(), rows, adverts);
		all_circle.setAdapter(adapter);
		three_add_circle = (RelativeLayout) view
				.findViewById(R.id.three_add_circle);
		loadin_fragment_mycircle = (ProgressBar) view
				.findViewById(R.id.loadin_fragment_mycircle);
		all_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// When rows is empty, rows.size()-1 is -1, so no row opens anything. Index 0 is
				// the "0" header and is ignored.
				if (arg2 == (rows.size() - 1)) {
					// last row opens the add-circle screen
					Intent intent = new Intent();
					intent.setClass(getActivity(), AddCricleActivity.class);
					getActivity().startActivity(intent);
				} else if (arg2 != 0) {
					Map<String, Object> map2 = (Map<String, Object>) rows.get(arg2);
					// Only circle rows react; the "00" separator row falls through.
					if (map2.get("tag").equals("1")) {
						Circle c = (Circle) map2.get("object");
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								CircleDetailActivity.class);
						// The circle id is sent as a string extra.
						intent.putExtra("id", c.getId() + "");
						getActivity().startActivity(intent);
					}
				}
			}
		});
	}
}
