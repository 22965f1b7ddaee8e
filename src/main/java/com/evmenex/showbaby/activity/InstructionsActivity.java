/*
 * Static help screen that sets its header title and closes when the header's back image is tapped.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.showbaby.R;

public class InstructionsActivity extends Activity implements OnClickListener {
	ImageView hjr_left_imag;
	TextView hjr_center_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_instructions);
		init();
	}
	public void init(){
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("使用说明");
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener in init, so no other view reaches
		// here.
		if (v.getId()==R.id.hjr_left_imag) {
			finish();
		}
		
	}
}
