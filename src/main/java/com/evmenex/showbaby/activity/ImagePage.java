/*
 * Shows a list of image URLs from the intent as a square, swipeable gallery that starts at a given
 * index. onCreate reads the list, the index and the screen width before init, because init sizes
 * the pager and builds its views from them. init makes one ImageView per non-null URL and loads
 * each through ImageDownLoader. It also adds a row of small indicator bars to ym_info_topTag, and
 * the page change listener recolours them so the selected one is light.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.ViewPage1;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.ImageDownLoader.onImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePage extends Activity {
int width;
ViewPager image_viewpage;
List<ImageView> imageViews;//里存放的子页面
ImageDownLoader imageDownLoader;
ImageView image_cancel;
List<ImageView> imageTags;
int id;
LinearLayout ym_info_topTag;
List<String> list=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_page);
		list=getIntent().getStringArrayListExtra("list");
		// Start page index; 1 when the extra is missing.
		id=getIntent().getIntExtra("id", 1);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		init();
	}
	public void init(){
		image_cancel=(ImageView) findViewById(R.id.image_cancel);
		ym_info_topTag=(LinearLayout) findViewById(R.id.ym_info_topTag);
		image_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		image_viewpage=(ViewPager) findViewById(R.id.image_viewpage);
		RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) image_viewpage
				.getLayoutParams(); // 取控件当前的布局参数
		pagerParams.height = width;// 控件的高设成屏幕宽度
		image_viewpage.setLayoutParams(pagerParams); // 使设置好的布局参数应用到控件
		imageViews = new ArrayList<ImageView>();
		imageTags = new ArrayList<ImageView>();
		imageDownLoader = new ImageDownLoader(this);
		image_viewpage.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Every bar goes dark first and then the selected one turns light, so one bar is
				// highlighted; position indexes imageTags directly.
				for (int i = 0; i < imageTags.size(); i++) {
					imageTags.get(i).setBackgroundColor(Color.parseColor("#666666"));
				}
				imageTags.get(position).setBackgroundColor(Color.parseColor("#CCCCCC"));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		ym_info_topTag.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			if (list.get(i) != null) {
				final String mUrl=list.get(i);
				// The URL is kept as the view's tag so the load callback can tell whether a bitmap
				// still belongs to this view.
				imageView.setTag(mUrl);
				ImageDownLoader ln = new ImageDownLoader(ImagePage.this);// 引用工具类
				ln.downloadImage(imageView, list.get(i),new onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap, String url,ImageView imageView) {
						// Sets the image only when the bitmap is non-null and the tag still equals
						// this URL; a failed load leaves the page empty.
						if (imageView.getTag() != null && bitmap != null
								&& imageView.getTag().equals(mUrl)) {
							imageView.setImageBitmap(bitmap);
						}

					}
				});
				imageViews.add(imageView);
			
			}
			// A bar is added for every entry, including null entries that get no page, so there
			// can be more bars than pages.
			ImageView tagView = new ImageView(this);
			int length = AppUtil.dip2px(this, 10);
			// A bar is length wide and 3/10 of it high, with half a length on each side; if dip2px
			// returns 20, a bar is 20 by 6 pixels with 10-pixel margins.
			LayoutParams params = new LinearLayout.LayoutParams(length,length * 3 / 10);
			params.leftMargin = length / 2;
			params.rightMargin = length / 2;
			tagView.setLayoutParams(params);
			if (i == 0) {
				tagView.setBackgroundColor(Color.parseColor("#CCCCCC"));
			} else {
				tagView.setBackgroundColor(Color.parseColor("#666666"));
			}
			imageTags.add(tagView);
			ym_info_topTag.addView(tagView);
		}if (list.size() > 0) {
			ViewPage1 viewpage = new ViewPage1(imageViews,ImagePage.this);
			image_viewpage.setAdapter(viewpage);
			// If the requested page differs from the current one, the listener moves the highlight
			// off the first bar to it.
			image_viewpage.setCurrentItem(id);
			image_viewpage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("tag", "点击");
					
				}
			});
		}
	}
}
