/*
 * Adapts any list to one adapter_child row per entry; the row binds no data from the entry.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmenex.showbaby.R;

import java.util.List;

/** One row of adapter_child per entry of the list. */
public class ChildAdapter extends BaseAdapter {
	List l;
	LayoutInflater inflater;

	public ChildAdapter(Context context, List l) {
		this.l = l;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return l.size();
	}

	@Override
	public Object getItem(int position) {
		return l.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Since nothing from the entry is bound, a recycled view is returned as it is.
		return convertView != null ? convertView : inflater.inflate(R.layout.adapter_child, parent, false);
	}
}
