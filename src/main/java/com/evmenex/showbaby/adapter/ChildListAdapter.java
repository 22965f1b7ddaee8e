/*
 * Shows Action entries as cards with name, time, text, a square main image, a video badge and a
 * round avatar. When enabled, a shared load-more FooterView takes the last position. Both images
 * download on every bind, and each result is applied only while the view's tag still equals the
 * requested URL. The footer is built once at full screen width and forwards its clicks to the
 * listener set through setOnFooterViewClickListener.
 */
package com.evmenex.showbaby.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Action;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.view.CircleImageView;
import com.evmenex.showbaby.view.FooterView;

import java.util.ArrayList;
import java.util.List;

public class ChildListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so a null list passed to the constructor gives getCount 0 instead of failing.
	 */
	private List l = new ArrayList();
	private Context mContext;
	LayoutInflater inflate;
	private FooterView footerView;
	/**
	 * When true, the entry at l.size() - 1 is never drawn as an Action, because the footer
	 * occupies that position.
	 */
	private boolean footerViewEnable = false;
	private OnClickListener ml;
	private String footerviewItem;
	/**
	 * Side length in pixels of each card's square main image. It is applied only when a card is
	 * first inflated.
	 */
	int itemWidth;

	public ChildListAdapter(Context c, List l,int itemWidth) {
		if (l != null) {
			this.l = l;
		}
		mContext = c;
		this.itemWidth = itemWidth;
		inflate = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return l.size();
	}

	/**
	 * Returns the position itself, not the Action.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFootreViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}

	public void setOnFooterViewClickListener(OnClickListener l) {
		ml = l;
	}

	/**
	 * Uses the deprecated Display.getWidth to get the full display width. mContext must be an
	 * Activity, since the caller casts it to one.
	 */
	private int getDisplayWidth(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;

	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// the last position shows the "load more" footer instead of an item
		if (footerViewEnable && position == l.size() - 1) {
			// The footer is created once and returned for every bind of the last position. Its
			// click handler reads ml when a click happens, so the listener may be set before or
			// after the footer is created.
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
						getDisplayWidth((Activity) mContext),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
				footerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (ml != null) {
							ml.onClick(arg0);
						}
					}
				});
			}
			// Sets status 1 on each bind, replacing any status set earlier through
			// setFooterViewStatus.
			setFooterViewStatus(1);
			return footerView;
		} else {
			hold h = null;
			// The shared footer can come back as convertView for an ordinary position. Treating it
			// like a missing view inflates a fresh card rather than rebinding the footer.
			if (convertView == null || (convertView == footerView)) {
				h = new hold();
				convertView = inflate.inflate(R.layout.waterfallitem, null);
				h.action_list_name = (TextView) convertView
						.findViewById(R.id.action_list_name);
				h.water_text = (TextView) convertView
						.findViewById(R.id.water_text);
				h.action_list_time = (TextView) convertView
						.findViewById(R.id.action_list_time);
				h.water_img = (ImageView) convertView
						.findViewById(R.id.water_img);
				h.water_vedio = (ImageView) convertView
						.findViewById(R.id.water_vedio);
				h.circle_img = (CircleImageView) convertView.findViewById(R.id.circle_img);
				h.water_vedio.setVisibility(View.VISIBLE);
				h.child_list_lin = (LinearLayout)convertView.findViewById(R.id.child_list_lin);
				// The main image is itemWidth by itemWidth with a 10 px margin on every side. For
				// example, itemWidth 300 gives a 300x300 image that takes up 320x320.
				RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			     itemParam.setMargins(10,10,10,10);
			     h.water_img.setLayoutParams(itemParam);
				convertView.setTag(h);
			} else {
				h = (hold) convertView.getTag();
			}
			Action a = (Action) l.get(position);
			h.action_list_name.setText(a.getName());
			h.action_list_time.setText(a.getTime());
			h.water_text.setText(a.getContent());
			// Type "2" shows the video badge and any other value hides it. A null type fails here.
			if (a.getType().equals("2")) {
				h.water_vedio.setVisibility(View.VISIBLE);
			}else{
				h.water_vedio.setVisibility(View.GONE);
			}
			
			// A recycled row first loses the picture and tag of the row it showed.
			h.water_img.setTag(null);
			h.water_img.setImageDrawable(null);
			h.water_img.setBackgroundResource(R.drawable.img111);
			// With a URL, the placeholder background is cleared and the image is stretched with
			// FIT_XY. Without one, the img111 placeholder stays.
			if(a.getImage()!=null&&!a.getImage().isEmpty()){
				final String mUrl= a.getImage();  
				h.water_img.setTag(mUrl);
				h.water_img.setScaleType(ImageView.ScaleType.FIT_XY);
				h.water_img.setBackgroundDrawable(null);
				ImageDownLoader mImagel = new ImageDownLoader(mContext);
				mImagel.downloadImage(h.water_img,a.getImage(),
                        new ImageDownLoader.onImageLoaderListener(){
                            @Override
                            public void onImageLoader(Bitmap bitmap, String url,ImageView imageView)
                            {               
                                // A download that finishes after the card was rebound to another
                                // Action no longer matches the tag, so its bitmap is dropped.
                                if(imageView.getTag()!=null&&bitmap!=null&&imageView.getTag().equals(mUrl)){                       
                            	imageView.setImageBitmap(bitmap);
                                }  
                            }
                        });
			}
			
			// The avatar has its own view and URL tag, so its download and the main image's
			// download never overwrite each other.
			// A recycled row first loses the picture and tag of the row it showed.
			h.circle_img.setTag(null);
			h.circle_img.setImageDrawable(null);
			// Unlike the main image, the avatar has no placeholder resource, so without an
			// image_bb it stays empty.
			if(a.getImage_bb()!=null&&!a.getImage_bb().isEmpty()){
				final String mUrl= a.getImage_bb();  
				h.circle_img.setTag(mUrl);
				h.circle_img.setBackgroundDrawable(null);
				ImageDownLoader mImagel = new ImageDownLoader(mContext);
				mImagel.downloadImage(h.circle_img,a.getImage_bb(),
                        new ImageDownLoader.onImageLoaderListener(){
                            @Override
                            public void onImageLoader(Bitmap bitmap, String url,ImageView imageView)
                            {               
                                if(imageView.getTag()!=null&&bitmap!=null&&imageView.getTag().equals(mUrl)){                       
                            	imageView.setImageBitmap(bitmap);
                                }  
                            }
                        });
			}
			return convertView;
		}

	}

	public static class ViewHolder {
		public TextView itemview;
	}

	public FooterView getFooterView() {
		return footerView;
	}

	/**
	 * Does nothing until the first bind of the last position has created the footer.
	 */
	public void setFooterViewStatus(int status) {
		if (footerView != null)
			footerView.setStatus(status);
	}

	class hold {
		TextView action_list_name, water_text, action_list_time;
		ImageView water_img, water_vedio;
		CircleImageView circle_img;
		LinearLayout child_list_lin;
	}
}
