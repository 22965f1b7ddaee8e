/*
 * Reminder screen whose list shows a single fixed entry through ChildAdapter; tapping the back
 * image closes it.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.ChildAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChildActivity extends Activity implements View.OnClickListener{
	TextView hjr_center_text;
	ImageView hjr_left_imag;
	ListView child_list;
	List l;
	ChildAdapter adapter;
@Override
protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_child);
	// The one-item list holds the string "1" and gives the adapter one row; nothing else fills it.
	l=new ArrayList();
	l.add("1");
	init();
	
}
 public void init(){
	 
	 hjr_center_text=(TextView)findViewById(R.id.hjr_center_text);
	 hjr_center_text.setText("提醒");
	 hjr_left_imag=(ImageView)findViewById(R.id.hjr_left_imag);
	 hjr_left_imag.setOnClickListener(this);
	 child_list=(ListView)findViewById(R.id.child_list);
	 adapter=new ChildAdapter(ChildActivity.this,l);
	 child_list.setAdapter(adapter);
 }
@Override
public void onClick(View v) {
	if(v.getId()==R.id.hjr_left_imag){
		finish();
	}
	
}
}
