/*
 * Displays the user agreement from the activity_xieyi layout under a fixed title; the only
 * interaction is the back arrow, which closes the screen.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.showbaby.R;

/**
 * 用户协议
 * 
 */

public class XieYiActivity extends Activity implements OnClickListener {
	TextView hjr_center_text;
	ImageView hjr_left_imag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		init();
		
	}

	/**
	 * Binds the shared header: the centre text gets the title and the left image becomes the back
	 * button.
	 */
	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("用户协议");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		}
	}
}
