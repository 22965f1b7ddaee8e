/*
 * A footer inflated from refresh_footer with two looks: status 2 shows the spinner and the
 * refreshing label, and any other value hides the spinner and shows the pull label.
 */
package com.evmenex.showbaby.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmenex.showbaby.R;

/** The "load more" cell at the end of a grid: status 1 waits for a tap, 2 is loading. */
public class FooterView extends LinearLayout {
	private final TextView text;
	private final ProgressBar progress;

	public FooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.refresh_footer, this);
		text = (TextView) findViewById(R.id.pull_to_load_text);
		progress = (ProgressBar) findViewById(R.id.pull_to_load_progress);
	}

	/**
	 * Any value other than 2, not only 1, counts as waiting.
	 */
	public void setStatus(int status) {
		progress.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
		text.setText(status == 2 ? R.string.pull_to_refresh_footer_refreshing_label : R.string.pull_to_refresh_footer_pull_label);
	}
}
