package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmenex.showbaby.entity.Adver;

import java.util.List;

/**
 * The ad banner: one page per ad with a picture; tapping a page opens its ad's link. A page's
 * ad is found by the picture URL in its tag, since ads without a picture have no page.
 */
public class ViewPageAdaver extends ViewPage {
	List<Adver> list;
	Context context;

	public ViewPageAdaver(List<ImageView> imageViews, List<Adver> list, Context context) {
		super(imageViews);
		this.list = list;
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView v = (ImageView) super.instantiateItem(container, position);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (Adver a : list) {
					if (a.getImage() != null && a.getImage().equals(v.getTag()) && a.getLink() != null
							&& !a.getLink().isEmpty()) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a.getLink())));
						return;
					}
				}
			}
		});
		return v;
	}
}
