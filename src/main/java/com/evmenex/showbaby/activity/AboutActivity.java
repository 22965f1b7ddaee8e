/*
 * Shows a fixed about screen: onCreate inflates the layout and calls init, which titles the header
 * and makes the back icon finish the activity when tapped.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.showbaby.R;

public class AboutActivity extends Activity implements View.OnClickListener
{
	ImageView hjr_left_imag;
	TextView hjr_center_text;
	TextView compant_address_text;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// init must run after setContentView, because findViewById finds nothing before the layout
		// is set.
		init();
	}

	public void init()
	{
		hjr_center_text=(TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("关于");
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		compant_address_text=(TextView) findViewById(R.id.compant_address_text);
	}

	@Override
	public void onClick(View v)
	{
		int vid=v.getId();
		// Only the back icon registers this listener, so any other id does nothing.
		if (vid==R.id.hjr_left_imag)
		{
			AboutActivity.this.finish();
		} 				
	}

}
