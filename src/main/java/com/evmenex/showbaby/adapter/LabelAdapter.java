/*
 * Shows each Label in the list as one row holding only its name, and reuses recycled rows through
 * a hold stored in the row's tag.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Label;

import java.util.List;

public class LabelAdapter extends BaseAdapter {
	Context context;
	List list;
	LayoutInflater inflater;

	public LabelAdapter(Context context, List list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		hold holder = null;
		if (convertView == null) {
			holder = new hold();
			// The layout is inflated without a parent, and label_text1 is looked up only once for
			// each new row.
			convertView = inflater.inflate(R.layout.adapter_label, null);
			holder.label_text1 = (TextView) convertView.findViewById(R.id.label_text1);
			convertView.setTag(holder);
		} else {
			holder = (hold) convertView.getTag();
		}
		// The raw list is cast per row, so each entry must be a Label; any other type fails here
		// with a ClassCastException.
		final Label label = (Label) list.get(position);

		holder.label_text1.setText(label.getName());

		return convertView;
	}

	class hold {
		TextView label_text1;
	}

}
