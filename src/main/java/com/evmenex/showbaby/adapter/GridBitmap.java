/*
 * Fills grid cells with pictures downloaded from a list of URL strings. Each freshly inflated cell
 * has its image height set to the width given to the constructor, and recycled cells are reused
 * through a hold in the tag. The download callback sets the bitmap only when the image view still
 * carries the URL it was bound to.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.ImageDownLoader.onImageLoaderListener;

import java.util.List;

public class GridBitmap extends BaseAdapter {
	Context context;
	List<String> list;
	LayoutInflater inflater;
	int width;

	public GridBitmap(Context context, List list, int width) {
		super();
		this.context = context;
		this.list = list;
		this.width = width;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		hold holder = null;
		if (convertView == null) {
			holder = new hold();
			convertView = inflater.inflate(R.layout.adapter_grid, null);
			holder.grid_bitmap = (ImageView) convertView
					.findViewById(R.id.grid_bitmap);
			// The image's parent in adapter_grid must be a LinearLayout, or this cast fails;
			// setting height to width makes cells square when width is the column width, so 240
			// pixels gives a 240 pixel tall image.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.grid_bitmap
					.getLayoutParams();
			linearParams.height = width;
			holder.grid_bitmap.setLayoutParams(linearParams);
			convertView.setTag(holder);
		} else {
			holder = (hold) convertView.getTag();
		}
		String url = list.get(position);
		// A recycled row first loses the picture and tag of the row it showed.
		holder.grid_bitmap.setTag(null);
		holder.grid_bitmap.setImageDrawable(null);
		holder.grid_bitmap.setBackgroundResource(R.drawable.img111);
		if (url != null && !url.isEmpty()) {
			final String mUrl = url;
			holder.grid_bitmap.setTag(mUrl);
			// CENTER_CROP fills the cell and cuts off the overflow, so pictures of any aspect
			// ratio keep the height set above.
			holder.grid_bitmap.setScaleType(ScaleType.CENTER_CROP);
			holder.grid_bitmap.setBackgroundDrawable(null);
			new ImageDownLoader(context).downloadImage(holder.grid_bitmap, url,
					new onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url,
								ImageView imageView) {
							if (imageView.getTag() != null && bitmap != null
									&& imageView.getTag().equals(mUrl)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}
		return convertView;
	}

	class hold {
		ImageView grid_bitmap;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
