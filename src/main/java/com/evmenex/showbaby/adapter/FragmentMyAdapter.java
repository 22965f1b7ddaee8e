/*
 * Lists the user's replies, one row per Reply object taken directly from the list, with avatar,
 * name, floor, age text, date and reply text. getView reuses rows through ReplyHolder and resets
 * the avatar to a placeholder. It then downloads the reply's avatar with a URL-tag check, so a
 * recycled row does not show another reply's picture, and makes the whole row open
 * CommentDetailActivity for the reply's article.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.CommentDetailActivity;
import com.evmenex.showbaby.entity.Reply;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class FragmentMyAdapter extends BaseAdapter {

	Context context;
	List list;
	Map<String, String> map;
	LayoutInflater inflater;

	public FragmentMyAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem and getItemId return null and 0 for every position, so rows cannot be looked up
	 * through them; taps are handled by the listener set in getView instead.
	 */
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
		ReplyHolder replyHolder = null;
		if (convertView == null) {
			replyHolder = new ReplyHolder();
			convertView = inflater.inflate(R.layout.adapter_my, null);
			replyHolder.my_img = (ImageView) convertView
					.findViewById(R.id.my_img);
			replyHolder.my_name = (TextView) convertView
					.findViewById(R.id.my_name);
			replyHolder.my_count = (TextView) convertView
					.findViewById(R.id.my_count);
			replyHolder.my_address = (TextView) convertView
					.findViewById(R.id.my_address);
			replyHolder.my_age = (TextView) convertView
					.findViewById(R.id.my_age);
			replyHolder.my_content = (TextView) convertView
					.findViewById(R.id.my_content);
			replyHolder.my_date = (TextView) convertView
					.findViewById(R.id.my_date);
			replyHolder.my_rel = (RelativeLayout) convertView
					.findViewById(R.id.my_rel);
			convertView.setTag(replyHolder);
		} else {
			replyHolder = (ReplyHolder) convertView.getTag();
		}
		
		// Here each list element is itself a Reply, not a map as in the other two adapters, so a
		// list of maps would throw ClassCastException.
		final Reply reply = (Reply) list.get(position);
		replyHolder.my_name.setText(reply.getUname());
		// The floor is shown with "楼" ("floor") appended, so 3 becomes "3楼".
		replyHolder.my_count.setText(reply.getReply_floor() + "楼");
		replyHolder.my_age.setText(reply.getBeibi());
		replyHolder.my_date.setText(reply.getTime());
		replyHolder.my_content.setText(reply.getReply_comment());
		// A recycled row first loses the picture and tag of the row it showed.
		replyHolder.my_img.setTag(null);
		replyHolder.my_img.setImageDrawable(null);
		replyHolder.my_img.setBackgroundResource(R.drawable.people);
		// The placeholder background is cleared only when a URL exists; with no URL, the row keeps
		// the people drawable.
		if (reply.getUimg() != null && !reply.getUimg().isEmpty()) {
			final String mUrl = reply.getUimg();
			replyHolder.my_img.setTag(mUrl);
			replyHolder.my_img.setBackgroundDrawable(null);
			replyHolder.my_img.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageDownLoader downLoader = new ImageDownLoader(context);
			downLoader.downloadImage(replyHolder.my_img, reply.getUimg(),
					new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url,
								ImageView imageView) {
							// A null bitmap, or a tag changed by a later bind, leaves this view
							// empty, since its placeholder background was already cleared.
							if(imageView.getTag()!=null){
								if (bitmap != null && imageView.getTag() != null
										&& imageView.getTag().equals(mUrl)) {
									imageView.setImageBitmap(BitmapUtils
											.getRoundedCornerBitmap(bitmap, 5.0f));
								}
							}
							

						}
					});
		}
		// A new listener is set on every bind, replacing the one from the row's previous use. It
		// captures this call's final reply, so the tap opens the article shown in the row, always
		// with "type" set to "2".
		replyHolder.my_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CommentDetailActivity.class);
				intent.putExtra("id", reply.getArticle_id());
				intent.putExtra("type", "2");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ReplyHolder {
		ImageView my_img;
		TextView my_name;
		TextView my_count;
		TextView my_address;
		TextView my_age;
		TextView my_content;
		TextView my_date;
		RelativeLayout my_rel;
	}

}
