/*
 * Pager adapter over prebuilt ImageViews: a page is attached when the pager needs it and detached
 * when the pager drops it, and the view itself serves as the page key.
 */
package com.evmenex.showbaby.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/** Pages over a post's pictures, one ImageView a page. */
public class ViewPage extends PagerAdapter {
	List<ImageView> imageViews;

	public ViewPage(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the ImageView itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView v = imageViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same view is
		// added again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
