/*
 * Drives a mixed list in which every row is a Map. The map's "tag" picks one of four layouts, and
 * the circle layout reads a Circle from the "object" key. The banner row is built from the Adver
 * list: a ViewPager of downloaded images plus a row of indicator bars that the page listener
 * recolours. Two row kinds are static layouts with nothing bound per position. Circle rows show a
 * name, a description, a topic count and a rounded image, which is applied only while the view's
 * tag still matches its URL.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Adver;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleAdapter extends BaseAdapter{
	Context context;
	List l;
	LayoutInflater inflater;
	/**
	 * Adverts for the banner row. One indicator bar is added per entry, including null entries and
	 * entries with no image.
	 */
	List<Adver> list;
	ImageDownLoader imageDownLoader;
	/**
	 * Both lists are replaced on every banner bind. The page listener reads the imageTags field
	 * when a page is selected, so it always sees the newest indicators.
	 */
	ArrayList<ImageView> imageViews;
	ArrayList<ImageView> imageTags;
	public CircleAdapter(Context context,List l,List<Adver> list) {
		this.context = context;
		this.l = l;
		this.list = list;
		inflater = LayoutInflater.from(context); 
	}

	/**
	 * getItemViewType returns only 0 to 3, which satisfies the rule that view types lie between 0
	 * and getViewTypeCount() - 1.
	 */
	final int VIEW_TYPE = 4;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1; 
	final int TYPE_3 = 2; 
	final int TYPE_4 = 3;
	@Override
	public int getItemViewType(int position) {
		// Each map needs a non-null String under "tag", or s.equals fails. "0" gives the banner,
		// "00" gives TYPE_2 and "000" gives TYPE_3. Any other string, such as "1", gives a circle
		// row.
		Map<String,Object> map = (Map<String, Object>)l.get(position);
		String s = (String) map.get("tag");
		if(s.equals("0")){
			return TYPE_1;
		}else if(s.equals("00")){
			return TYPE_2;
		}else if(s.equals("000")){
			return TYPE_3;
		}else {
			return TYPE_4;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE ;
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
		int type = getItemViewType(position);
		CircleHolder circleHolder = null;
		BannerHolder bannerHolder = null;
		// The list recycles views only within one type, so the tag cast in each case matches the
		// layout. Only bannerHolder and circleHolder are used after this.
		if(convertView==null){
			switch (type) {
			case TYPE_1:
				bannerHolder = new BannerHolder();
				convertView = inflater.inflate(R.layout.adapter_quanzi_top, null);
				bannerHolder.quanzi_viewpage = (ViewPager)convertView.findViewById(R.id.quanzi_viewpage);
				bannerHolder.ym_info_topTag = (LinearLayout)convertView.findViewById(R.id.ym_info_topTag);
				convertView.setTag(bannerHolder);
				break;
			case TYPE_2:
				// This holder and the add-circle holder are only stored as tags, because these
				// rows bind nothing per position.
				MyCircleHolder myCircleHolder = new MyCircleHolder();
				convertView = inflater.inflate(R.layout.adapter_quanzi_mycircle, null);
				myCircleHolder.create_circle = (TextView)convertView.findViewById(R.id.create_circle);
				convertView.setTag(myCircleHolder);
				break;
			case TYPE_3:
				AddCircleHolder addCircleHolder = new AddCircleHolder();
				convertView = inflater.inflate(R.layout.adapter_quanzi_addcircle, null);
				addCircleHolder.three_add_circle = (RelativeLayout)convertView.findViewById(R.id.three_add_circle);
				convertView.setTag(addCircleHolder);
				break;
			default:
				circleHolder = new CircleHolder();
				convertView = inflater.inflate(R.layout.adapter_circle, null);
				circleHolder.circle_img = (ImageView)convertView.findViewById(R.id.circle_img);
				circleHolder.circle_name = (TextView)convertView.findViewById(R.id.circle_name);
				circleHolder.circle_count = (TextView)convertView.findViewById(R.id.circle_count);
				circleHolder.circle_describe = (TextView)convertView.findViewById(R.id.circle_describe);
				circleHolder.circle_rel = (RelativeLayout)convertView.findViewById(R.id.circle_rel);
				convertView.setTag(circleHolder);
				break;
			}
		}else {
			switch (type) {
			case TYPE_1:
				bannerHolder =(BannerHolder)convertView.getTag();
				break;
			case TYPE_2:
				MyCircleHolder myCircleHolder = (MyCircleHolder) convertView.getTag();
				break;
			case TYPE_3:
				AddCircleHolder addCircleHolder = (AddCircleHolder) convertView.getTag();
				break;
			default:
				circleHolder = (CircleHolder)convertView.getTag();
				break;
			}
		}
		
		if(type==TYPE_1){
			// The banner is rebuilt on every bind: new lists, a new page listener, the indicators
			// cleared and re-added, and a new pager adapter when adverts exist.
			imageViews = new ArrayList<ImageView>();
			imageTags = new ArrayList<ImageView>();
			imageDownLoader =new ImageDownLoader(context);
			bannerHolder.quanzi_viewpage.setOnPageChangeListener(new OnPageChangeListener() {  
				@Override
				public void onPageSelected(int position) {  
					for (int i = 0; i < imageTags.size(); i++) {
						imageTags.get(i).setBackgroundColor(Color.parseColor("#666666"));
					}
					// Every indicator is reset to #666666, and then the one at the selected page
					// index becomes #CCCCCC.
					imageTags.get(position).setBackgroundColor(Color.parseColor("#CCCCCC"));
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {  
				}  
				@Override
				public void onPageScrollStateChanged(int arg0) {  
				}  
			});  
			bannerHolder.ym_info_topTag.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				if(list.get(i)!=null){
					final Adver adver = list.get(i);
					if(adver.getImage() != null && !adver.getImage().isEmpty()){
						final String mUrl= adver.getImage();  
						image.setTag(mUrl);
						ImageDownLoader mImagel = new ImageDownLoader(context);
						mImagel.downloadImage(image,adver.getImage(),
								new ImageDownLoader.onImageLoaderListener(){
							@Override
							public void onImageLoader(Bitmap bitmap, String url,ImageView imageView)
							{               
								if(imageView.getTag()!=null&&bitmap!=null&&imageView.getTag().equals(mUrl)){                       
									imageView.setImageBitmap(bitmap);
								}  
							} 
						});
						// Only adverts with a non-empty image add a page view, whereas imageTags
						// gets one entry for every list element.
						imageViews.add(image);
					}
				}
				ImageView imageTag = new ImageView(context);
				// Each indicator is 10 dp wide and three-tenths as tall, with half its width as
				// margin on each side. For example, a width of 30 px gives a 30x9 bar with 15 px
				// margins.
				int width = AppUtil.dip2px(context, 10);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width*3/10);  
				params.leftMargin = width/2;
				params.rightMargin = width/2;
				imageTag.setLayoutParams(params);
				// The first indicator starts highlighted.
				if (i==0) {
					imageTag.setBackgroundColor(Color.parseColor("#CCCCCC"));
				}else {
					imageTag.setBackgroundColor(Color.parseColor("#666666"));
				}
				imageTags.add(imageTag);
				bannerHolder.ym_info_topTag.addView(imageTag);
			} 
			// With no adverts, no adapter is set here, so a recycled pager keeps any adapter from
			// an earlier bind.
			if(list.size() >0){
				ViewPageAdaver viewpage  = new ViewPageAdaver(imageViews,list,context); 
				bannerHolder.quanzi_viewpage.setAdapter(viewpage);
			}
		    return convertView;
		}else if(type==TYPE_4){
			Map<String,Object> map = (Map<String, Object>)l.get(position);
			Circle circle = (Circle) map.get("object");
			circleHolder.circle_name.setText(circle.getName());
			circleHolder.circle_describe.setText(circle.getDescription());
			// The count label is a fixed prefix followed by getTopic_num().
			circleHolder.circle_count.setText("今日："+circle.getTopic_num());
			// A recycled row first loses the picture and tag of the row it showed.
			circleHolder.circle_img.setTag(null);
			circleHolder.circle_img.setImageDrawable(null);
			circleHolder.circle_img.setBackgroundResource(R.drawable.kongjian);
			if(circle.getImage() != null && !circle.getImage().isEmpty()){
				final String mUrl= circle.getImage();  
				circleHolder.circle_img.setTag(mUrl);
				// With a URL, the kongjian placeholder background is removed. Without one, the
				// placeholder stays as the only picture.
				circleHolder.circle_img.setBackgroundDrawable(null);
				circleHolder.circle_img.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageDownLoader mImagel = new ImageDownLoader(context);
				mImagel.downloadImage(circleHolder.circle_img,circle.getImage(),
						new ImageDownLoader.onImageLoaderListener(){
							@Override
							public void onImageLoader(Bitmap bitmap, String url,ImageView imageView)
							{               
								if(imageView.getTag()!=null&&bitmap!=null&&imageView.getTag().equals(mUrl)){                       
									// The bitmap's corners are rounded with radius 5 before
									// display. A download finishing after the row was rebound is
									// dropped by the tag check.
									imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 5f));  
								}  
							} 
						});
			}
		}
		return convertView;
	}
	
	
	class MyCircleHolder{
		 TextView create_circle;
	}
	
	class AddCircleHolder{
		RelativeLayout three_add_circle;
	}

	
	class BannerHolder{
		ViewPager quanzi_viewpage;
		LinearLayout ym_info_topTag;
	}
	
	class CircleHolder{
		TextView circle_name,circle_count,circle_describe;
		ImageView circle_img;
		RelativeLayout circle_rel;
	}
}
