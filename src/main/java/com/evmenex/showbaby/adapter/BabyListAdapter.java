/*
 * Shows a raw list of Child objects as single-line label rows with each child's name. The row's
 * TextView is cached in a hold set as the row tag, so recycled rows skip the lookup.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Child;

import java.util.List;

public class BabyListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Kept by reference, so getCount and getView always see the caller's current list.
	 */
	List l;
	LayoutInflater inflater;

	public BabyListAdapter(Context context, List l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return l.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		hold h = null;
		if (convertView == null) {
			h = new hold();
			convertView = inflater.inflate(R.layout.adapter_label, null);
			h.label_text1 = (TextView) convertView
					.findViewById(R.id.label_text1);
			convertView.setTag(h);
		} else {
			h = (hold) convertView.getTag();
		}

		// Every element must be a Child, since any other type fails this cast.
		Child child = (Child) l.get(position);
		h.label_text1.setText(child.getName());
		return convertView;
	}

	class hold {
		TextView label_text1;
	}
}
