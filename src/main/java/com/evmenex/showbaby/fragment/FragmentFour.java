/*
 * Loads the logged-in user's babies on every resume and lists them, skipping the request when no
 * token is stored. handler swaps in the returned list and a new adapter together, and the item
 * click reads that same list, so the tapped position matches the row shown.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.AddChildActivity;
import com.evmenex.showbaby.activity.AddFriend;
import com.evmenex.showbaby.activity.AllChildActivity;
import com.evmenex.showbaby.adapter.AllChildAdapter;
import com.evmenex.showbaby.entity.Child;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab 4, "my baby": the logged-in user's babies. One opens its page (AllChildActivity, type "0",
 * whose header edits it); with none, all_child_top offers to add one. The title bar's right
 * control opens AddFriend.
 */
public class FragmentFour extends Fragment implements View.OnClickListener {
	View view;
	Context context;
	ListView all_child_adapter;
	TextView all_child_top;
	ProgressBar loadin_iamg_re_four;
	String content;
	List<Child> list = new ArrayList<Child>();
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Hidden on every message, whatever its code.
			loadin_iamg_re_four.setVisibility(View.GONE);
			if (msg.what == 2) {
				// list and the adapter are replaced together, so the item click below reads the
				// same list the rows came from.
				list = (List<Child>) msg.obj;
				all_child_adapter.setAdapter(new AllChildAdapter(context, list));
				// The add-a-baby prompt shows only when a loaded list is empty; the logged-out
				// path in onResume hides it instead.
				all_child_top.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == 0 || msg.what == 3) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.activity_all_child, container, false);
		((TextView) view.findViewById(R.id.hjr_center_text)).setText("我的宝宝");
		// No back control, since this view is a tab rather than a screen of its own.
		view.findViewById(R.id.hjr_left_imag).setVisibility(View.GONE);
		ImageView hjr_right_imag = (ImageView) view.findViewById(R.id.hjr_right_imag);
		hjr_right_imag.setImageResource(R.drawable.add_friend);
		hjr_right_imag.setVisibility(View.VISIBLE);
		hjr_right_imag.setOnClickListener(this);
		all_child_top = (TextView) view.findViewById(R.id.all_child_top);
		all_child_top.setOnClickListener(this);
		loadin_iamg_re_four = (ProgressBar) view.findViewById(R.id.loadin_iamg_re_four);
		all_child_adapter = (ListView) view.findViewById(R.id.all_child_adapter);
		all_child_adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(context, AllChildActivity.class);
				// position indexes list, which must be the list the current adapter was built
				// from.
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		String token = AppUtil.token(context);
		// Without a token nothing is requested: the list is emptied, the prompt hidden and a toast
		// asks the user to log in.
		if (token.trim().length() == 0) {
			list.clear();
			all_child_adapter.setAdapter(new AllChildAdapter(context, list));
			all_child_top.setVisibility(View.GONE);
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
		} else if (AppUtil.checkNetWork(context)) {
			try {
				content = "action=" + URLEncoder.encode("baobao_list", "utf-8") + "&user_token="
						+ URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Shown until handler hides it; reloading on each resume picks up a baby added in
			// AddChildActivity on return.
			loadin_iamg_re_four.setVisibility(View.VISIBLE);
			JsonConn.baobao_list(content, handler);
		} else {
			Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only all_child_top and the title bar's right image have this listener, so any view other
		// than all_child_top opens AddFriend.
		startActivity(new Intent(context, v.getId() == R.id.all_child_top ? AddChildActivity.class : AddFriend.class));
	}
}
