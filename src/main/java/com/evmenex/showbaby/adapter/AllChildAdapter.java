/*
 * Shows a list of Child rows, each with a name and a round avatar. Each row caches its views in a
 * hold stored as its tag. Each time a row is bound, the avatar is downloaded through
 * ImageDownLoader, and the result is applied only if the view's tag still holds the URL that was
 * requested.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Child;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.view.CircleImageView;

import java.util.List;

public class AllChildAdapter extends BaseAdapter{
	Context context;
	/**
	 * Raw list that is read directly by getCount and getView. Every element must be a Child, and
	 * the list itself must not be null, because getCount calls size() on it unchecked.
	 */
	List l;
	LayoutInflater inflater;
	public AllChildAdapter(Context context,List l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context); 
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
		hold h = null;
		// A new row inflates the layout once and caches three views in a hold set as its tag. A
		// recycled row reads that hold back, so findViewById runs only when a row is created.
		if (convertView==null) {
			h = new hold();
			convertView = inflater.inflate(R.layout.adapter_all_child, null);
			h.all_child_rel = (RelativeLayout)convertView.findViewById(R.id.all_child_rel);
			h.all_chlid_name = (TextView)convertView.findViewById(R.id.all_chlid_name);
			h.all_child_img = (CircleImageView)convertView.findViewById(R.id.all_child_img);
			convertView.setTag(h);
		}else {
			h =(hold)convertView.getTag();
		}
		
		final Child child = (Child) l.get(position);
		h.all_chlid_name.setText(child.getName());
		
		// A recycled row first loses the picture and tag of the row it showed.
		h.all_child_img.setTag(null);
		h.all_child_img.setImageDrawable(null);
		h.all_child_img.setBackgroundResource(R.drawable.baobei);
		// Only a non-empty URL starts a download and clears the baobei placeholder background. A
		// null or empty image leaves the placeholder showing.
		if(child.getImage()!=null&&!child.getImage().isEmpty()){
			final String mUrl= child.getImage();  
			h.all_child_img.setTag(mUrl);
			h.all_child_img.setBackgroundDrawable(null);
			ImageDownLoader mImagel = new ImageDownLoader(context);
			mImagel.downloadImage(h.all_child_img,child.getImage(),
                    new ImageDownLoader.onImageLoaderListener(){
                        @Override
                        public void onImageLoader(Bitmap bitmap, String url,ImageView imageView)
                        {               
                            Log.i("tag1",""+imageView.getTag());
                            Log.i("tag2",""+bitmap);
                            // While the download runs, the row may be rebound to another child.
                            // For example, a view tagged with URL A and then rebound to URL B
                            // ignores A's bitmap when it arrives.
                            if(imageView.getTag()!=null&&bitmap!=null&&imageView.getTag().equals(mUrl)){ 
                            	Log.i("tag", "0");
                        	imageView.setImageBitmap(bitmap);
                            }  
                        }
                    });
		}
		return convertView;
	}

	class hold{
		TextView all_chlid_name;
		CircleImageView all_child_img;
		RelativeLayout all_child_rel;
	}
}
