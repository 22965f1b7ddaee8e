/*
 * Turns a list of Label entries into list rows that show a name, a count and a picture fetched
 * from the label's image URL. getView reuses recycled rows through a hold kept in the row's tag
 * and resets the picture. It then starts a download whose callback writes the bitmap only if the
 * image view still carries the same URL. The list is read on every getCount and getView call, so
 * it must not be null.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Label;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.ImageDownLoader.onImageLoaderListener;

import java.util.List;

public class FragmentTwoAdapter extends BaseAdapter {
	Context context;
	List<Label> list;
	LayoutInflater inflater;

	public FragmentTwoAdapter(Context context, List<Label> list) {
		super();
		this.context = context;
		this.list = list;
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
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its child views are cached in a hold; later reuse of the row skips every findViewById
		// call.
		if (convertView == null) {
			holder = new hold();
			convertView = inflater.inflate(R.layout.adapter_fragment_two, null);
			holder.xiuba_name = (TextView) convertView
					.findViewById(R.id.xiuba_name);
			holder.xiuba_img = (ImageView) convertView
					.findViewById(R.id.xiuba_img);
			holder.xiuba_count = (TextView) convertView
					.findViewById(R.id.xiuba_count);
			holder.xiuba_rel = (RelativeLayout) convertView
					.findViewById(R.id.xiuba_rel);
			convertView.setTag(holder);
		} else {
			holder = (hold) convertView.getTag();
		}
		final Label label = list.get(position);

		holder.xiuba_name.setText(label.getName());
		holder.xiuba_count.setText(label.getNum());
		// With a null or empty URL no download starts and the image view shows its placeholder.
		// A recycled row first loses the picture and tag of the row it showed.
		holder.xiuba_img.setTag(null);
		holder.xiuba_img.setImageDrawable(null);
		holder.xiuba_img.setBackgroundResource(R.drawable.img111);
		if (label.getImg() != null && !label.getImg().isEmpty()) {
			final String mUrl = label.getImg();
			// The callback compares against the URL captured here, so the tag must be set before
			// the download starts.
			holder.xiuba_img.setTag(mUrl);
			holder.xiuba_img.setScaleType(ScaleType.FIT_XY);
			holder.xiuba_img.setBackgroundDrawable(null);
			 new ImageDownLoader(context).downloadImage(holder.xiuba_img,
			 label.getImg(), new onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url,ImageView imageView) {
						// A row recycled for another label while the download ran carries a
						// different or null tag, so its late bitmap is dropped instead of showing
						// on the wrong row.
						if(imageView.getTag() !=null && bitmap!=null && imageView.getTag().equals(mUrl)){
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		}

		return convertView;
	}

	class hold {
		RelativeLayout xiuba_rel;
		TextView xiuba_name, xiuba_count;
		ImageView xiuba_img;
	}

}
