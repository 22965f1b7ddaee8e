/*
 * Reuses the whole load-and-list flow of the photo detail screen and only swaps the layout, list,
 * spinner and adapter in init() and the JsonConn request in send().
 */
package com.evmenex.showbaby.activity;

import android.widget.ListView;
import android.widget.ProgressBar;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.ActionAdapter;
import com.evmenex.showbaby.utils.JsonConn;

/** A video dynamic (extra "id"), shown through ActionAdapter, which opens PlayVedioActivity. */
public class ActionVedioDetailActivity extends ActionDetailActivity {

	@Override
	void init() {
		setContentView(R.layout.activity_action_vedio_detail);
		list = (ListView) findViewById(R.id.action_vedio_list);
		loading = (ProgressBar) findViewById(R.id.loadin_action_detail_vedio);
		adapter = new ActionAdapter(this, l, width, loading, list);
	}

	@Override
	void send(String content) {
		JsonConn.action_detail(content, handler);
	}
}
