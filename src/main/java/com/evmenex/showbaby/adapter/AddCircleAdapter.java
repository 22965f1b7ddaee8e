/*
 * Lists circles, one row each, showing the name, description, a rounded image and, depending on
 * status, either a join button ("0") or a joined label ("1"). Tapping join first checks the
 * network and then the login token. It then shows the progress bar and posts an add_circle request
 * through JsonConn.send_code, using the Handler the caller passed in, so the caller handles the
 * result. The adapter itself never changes the list.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AddCircleAdapter extends BaseAdapter {
	Context context;
	List l;
	Handler handler;
	LayoutInflater inflater;
	/**
	 * Made visible when a join request starts; the caller's side is left to hide it.
	 */
	ProgressBar loadin_add_circle;
	
	public AddCircleAdapter(Context context, List l,ProgressBar loadin_add_circle,Handler handler) {
		this.context = context;
		this.l = l;
		this.handler=handler;
		this.loadin_add_circle=loadin_add_circle;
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
		hold holder;
		// The holder is kept in the view's tag, so a recycled row skips the view lookups.
		if (convertView == null) {
			holder = new hold();
			convertView = inflater.inflate(
					R.layout.adapter_add_circle, null);
			holder.add_circle_add=(ImageView) convertView.findViewById(R.id.add_circle_add);
			holder.add_circle_img=(ImageView) convertView.findViewById(R.id.add_circle_img);
			holder.add_circle_title=(TextView) convertView.findViewById(R.id.add_circle_title);
			holder.add_circle_detail=(TextView) convertView.findViewById(R.id.add_circle_detail);
			holder.add_circle_add1=(TextView) convertView.findViewById(R.id.add_circle_add1);
			convertView.setTag(holder);
		} else {
			holder = (hold) convertView.getTag();
		}
		// Each entry is cast to Circle, so the list must hold only Circle objects.
		final Circle c=(Circle) l.get(position);
		holder.add_circle_title.setText(c.getName());
		holder.add_circle_detail.setText(c.getDescription());
		// A status other than "0" or "1" leaves both views as the recycled row had them.
		if(c.getStatus().equals("0")){
			holder.add_circle_add.setVisibility(View.VISIBLE);
			holder.add_circle_add1.setVisibility(View.GONE);
		}else if(c.getStatus().equals("1")){
			holder.add_circle_add.setVisibility(View.GONE);
			holder.add_circle_add1.setVisibility(View.VISIBLE);
		}
		// A recycled row first loses the picture and tag of the row it showed.
		holder.add_circle_img.setTag(null);
		holder.add_circle_img.setImageDrawable(null);
		// Shows the kongjian placeholder until an image arrives; rows without an image URL keep
		// it.
		holder.add_circle_img.setBackgroundResource(R.drawable.kongjian);
		if(c.getImage()!=null&&!c.getImage().isEmpty()){
			String mUrl = c.getImage();
			// The URL is stored as the tag, and the callback sets the bitmap only while the tag
			// still equals that URL. A late download therefore does not land on a recycled row.
			holder.add_circle_img.setTag(mUrl);
			holder.add_circle_img.setBackgroundDrawable(null);
			holder.add_circle_img.setScaleType(ImageView.ScaleType.FIT_XY);
			new ImageDownLoader(context).downloadImage(holder.add_circle_img, c.getImage(),
					new ImageDownLoader.onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
					if (imageView.getTag() != null && bitmap!=null && imageView.getTag().equals(mUrl)) {
						imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 5));
					}
				}
			});
		}
		holder.add_circle_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = null;
				
					// The network is checked before the token, so offline users see the network
					// toast even when they are not logged in.
					if(AppUtil.checkNetWork(context)){
						String token = AppUtil.token(context);
						if(token!=null){
							try {
								// Form body: action add_circle, user_token and circle set to the
								// circle's id, each URL-encoded as UTF-8.
								content="action="+URLEncoder.encode("add_circle", "utf-8")
										+"&user_token="+URLEncoder.encode(token, "utf-8")+"&circle="+URLEncoder.encode(c.getId(),"utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							loadin_add_circle.setVisibility(View.VISIBLE);
							// The caller's handler receives whatever JsonConn sends back.
							JsonConn.send_code(content, handler);
						}else{
							Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
						}
						
					}else{
						Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
				
			}
		});
		return convertView;
	}

	/**
	 * Views of one circle row: a join image button, a joined text label, the circle's image, title
	 * and description.
	 */
	class hold {
		ImageView add_circle_add;
		TextView add_circle_add1;
		ImageView add_circle_img;
		TextView add_circle_title;
		TextView add_circle_detail;
	}
}
