/*
 * Shows each map in the list as a row with its name and address values, caching the two text views
 * in a hold kept in the recycled row's tag.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmenex.showbaby.R;

import java.util.List;
import java.util.Map;

public class MapAdapter extends BaseAdapter {
	Context context;
	List list;
	LayoutInflater inflater;

	public MapAdapter(Context context, List list) {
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
		if(convertView == null){
			holder = new hold();
			convertView = inflater.inflate(R.layout.adapter_map, null);
			holder.map_name = (TextView) convertView.findViewById(R.id.map_name);
			holder.map_address = (TextView) convertView.findViewById(R.id.map_address);
			convertView.setTag(holder);
		}else {
			holder = (hold) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) list.get(position);
		// Any exception while setting the text is only printed, and the row is still returned.
		try {
			holder.map_name.setText(""+map.get("name"));
			holder.map_address.setText(""+map.get("address"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class hold{
		TextView map_name,map_address;
	}
}
