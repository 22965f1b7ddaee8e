package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/** The full-screen viewer's pages, one ImageView a picture. */
public class ViewPage1 extends ViewPage {

	public ViewPage1(List<ImageView> imageViews, Context context) {
		super(imageViews);
	}
}
