/*
 * Lists CircleClass names and shows a mark image beside the entry whose position equals the item
 * index given at construction. Rows cache their two views in a hold set as the view tag.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.CircleClass;

import java.util.List;

public class CircleClassAdapter extends BaseAdapter {
	List<CircleClass> l;
	LayoutInflater inflater;
	Context context;
	/**
	 * Index of the marked entry, fixed for the adapter's lifetime. Any value outside 0 to size -
	 * 1, such as -1, marks no row.
	 */
	int item;
	public CircleClassAdapter(Context context,List<CircleClass> l,int item) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context); 
		this.item = item;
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
		if(convertView==null){
			h = new hold();
			convertView = inflater.inflate(R.layout.adapter_circle_class, null);
			h.add_educat_img = (ImageView)convertView.findViewById(R.id.add_educat_img);
			h.circle_class_text = (TextView)convertView.findViewById(R.id.circle_class_text);
			convertView.setTag(h);
		}else {
			h = (hold)convertView.getTag();
		}
		CircleClass circleClass = l.get(position);
		// Null entries are allowed, and no text is set for them.
		if (circleClass != null) {
			h.circle_class_text.setText(circleClass.getName());
		}
		
		// mark the selected entry
		if(item == position){
			h.add_educat_img.setVisibility(View.VISIBLE);
		}else{
			h.add_educat_img.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	class hold{
		TextView circle_class_text;
		ImageView add_educat_img;
	}
}
