/*
 * Binds a profile list to three row layouts: a header with the first child's name, age, avatar and
 * cover plus the user's counts, a post with an image grid, and a post with one image. Each list
 * element is a Map whose "tag" string picks the layout and whose "object" value holds the row
 * data, a ChildAction for the header and a MyAction for both post kinds. getView inflates a layout
 * and caches its views in a holder stored as the view's tag, or reads that holder back from a
 * recycled view, and then fills it. Pictures load asynchronously through ImageDownLoader, and each
 * ImageView's tag records the URL it is waiting for so that late results are dropped.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.ImagePage;
import com.evmenex.showbaby.entity.Child;
import com.evmenex.showbaby.entity.ChildAction;
import com.evmenex.showbaby.entity.MyAction;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.ImageDownLoader.onImageLoaderListener;
import com.evmenex.showbaby.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFragmentAdapter extends BaseAdapter {

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	Context context;
	LayoutInflater inflater;
	ActionCommentAdapter adapter;
	/**
	 * Rows as Map objects with the keys "tag" and "object"; the adapter keeps the caller's list
	 * reference rather than a copy of it.
	 */
	List l;
	/**
	 * Width given by the caller; getView derives the post grid's cell size from it.
	 */
	int width;

	public MyFragmentAdapter(Context context, List l, int width) {
		this.context = context;
		this.l = l;
		this.width = width;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Tag "0" maps to the header, "1" to the grid post and "2" to the single-image post; a
		// missing "tag" key throws NullPointerException because equals is called on it.
		String tag = (String) ((Map) l.get(position)).get("tag");
		return tag.equals("0") ? TYPE_1 : tag.equals("1") ? TYPE_2 : tag
				.equals("2") ? TYPE_3 : 3;
	}

	@Override
	public int getViewTypeCount() {
		// Values 0 to 2 are TYPE_1 to TYPE_3, and the list keeps a separate recycle pool for each.
		return 3;
	}

	@Override
	public int getCount() {
		return l.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null for a null or empty list instead of throwing; otherwise it returns the row's
		// Map.
		return l == null || l.size() == 0 ? null : l.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TopHolder topHolder = null;
		ContentHolder contentHolder = null;
		VideoHolder videoHolder = null;
		// The type picks both the layout to inflate and the holder class the recycled view's tag
		// is cast to; a recycled view only comes back for a position of the same type, so the cast
		// matches.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_1) {
				convertView = inflater.inflate(R.layout.activity_four_top, null);
				topHolder = new TopHolder();
				topHolder.four_img = (ImageView) convertView
						.findViewById(R.id.four_img);
				topHolder.user_img = (CircleImageView) convertView
						.findViewById(R.id.user_img);
				topHolder.four_top_lin = (LinearLayout) convertView
						.findViewById(R.id.four_top_lin);
				topHolder.four_top_name = (TextView) convertView
						.findViewById(R.id.four_top_name);
				topHolder.four_top_age = (TextView) convertView
						.findViewById(R.id.four_top_age);
				topHolder.four_top_zan = (TextView) convertView
						.findViewById(R.id.four_top_zan);
				topHolder.four_top_friend = (TextView) convertView
						.findViewById(R.id.four_top_friend);
				topHolder.four_top_img = (TextView) convertView
						.findViewById(R.id.four_top_img);
				convertView.setTag(topHolder);
			} else if (type == TYPE_2) {
				convertView = inflater.inflate(R.layout.adapter_myfragment,
						null);
				contentHolder = new ContentHolder();
				contentHolder.myfragment_time = (TextView) convertView
						.findViewById(R.id.myfragment_time);
				contentHolder.myfragment_content = (TextView) convertView
						.findViewById(R.id.myfragment_content);
				contentHolder.myfragment_zan = (TextView) convertView
						.findViewById(R.id.myfragment_zan);
				contentHolder.myfragment_pinglun = (TextView) convertView
						.findViewById(R.id.myfragment_pinglun);
				contentHolder.myfragment_grid = (GridView) convertView
						.findViewById(R.id.myfragment_grid);

				contentHolder.myfragment_day = (TextView) convertView
						.findViewById(R.id.myfragment_day);
				contentHolder.myfragment_day1 = (TextView) convertView
						.findViewById(R.id.myfragment_day1);
				contentHolder.myfragment_mon = (TextView) convertView
						.findViewById(R.id.myfragment_mon);
				contentHolder.myfragment_lin = (LinearLayout) convertView
						.findViewById(R.id.myfragment_lin);

				convertView.setTag(contentHolder);
			} else if (type == TYPE_3) {
				convertView = inflater
						.inflate(R.layout.adapter_myfragment2, null);
				videoHolder = new VideoHolder();
				videoHolder.myfragment1_time = (TextView) convertView
						.findViewById(R.id.myfragment1_time);
				videoHolder.myfragment1_content = (TextView) convertView
						.findViewById(R.id.myfragment1_content);
				videoHolder.myfragment1_zan = (TextView) convertView
						.findViewById(R.id.myfragment1_zan);
				videoHolder.myfragment1_pinglun = (TextView) convertView
						.findViewById(R.id.myfragment1_pinglun);

				videoHolder.myfragment1_day = (TextView) convertView
						.findViewById(R.id.myfragment1_day);
				videoHolder.myfragment1_day1 = (TextView) convertView
						.findViewById(R.id.myfragment1_day1);
				videoHolder.myfragment1_mon = (TextView) convertView
						.findViewById(R.id.myfragment1_mon);
				videoHolder.add_vedio=(ImageView)convertView.findViewById(R.id.add_vedio);
				convertView.setTag(videoHolder);
			}
		} else {
			if (type == TYPE_1) {
				topHolder = (TopHolder) convertView.getTag();
			} else if (type == TYPE_2) {
				contentHolder = (ContentHolder) convertView.getTag();
			} else if (type == TYPE_3) {
				videoHolder = (VideoHolder) convertView.getTag();
			}
		}
		// 各种数据的显示
		if (type == TYPE_1) {
			final Map<String, Object> map = (Map) l.get(position);
			final ChildAction child = (ChildAction) map.get("object");
			// Only the first entry of getBaobao is shown, and none of the name, age or image views
			// is set when that list is empty.
			if (child.getBaobao().size() > 0) {
				Child c = child.getBaobao().get(0);
				topHolder.four_top_name.setText(c.getName());
				topHolder.four_top_age.setText(c.getTime());
				if (c.getImage() != null && !c.getImage().isEmpty() ) {
					 final String mUrl = c.getImage();
					 // The tag records the URL this view now wants; the callback compares against
					 // it, so a bitmap that arrives after the row was reused for another URL is
					 // not shown.
					 topHolder.user_img.setTag(mUrl);
					topHolder.user_img.setBackgroundDrawable(null);
					new ImageDownLoader(context).downloadImage(topHolder.user_img,
							c.getImage(), new onImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String url, ImageView imageView) {
									if (imageView.getTag()!=null&&bitmap != null && imageView.getTag().equals(mUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
				}
				if (c.getTous() != null && !c.getTous().isEmpty()) {
					 final String mUrl = c.getTous();
					 topHolder.four_img.setTag(mUrl);
					 // FIT_XY stretches the cover to fill the view's bounds whatever its aspect
					 // ratio.
					 topHolder.four_img.setScaleType(ScaleType.FIT_XY);
					 topHolder.four_img.setBackgroundDrawable(null);
					new ImageDownLoader(context).downloadImage(topHolder.four_img,
							c.getTous(), new onImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String url, ImageView imageView) {
									if (imageView.getTag()!=null&&bitmap != null && imageView.getTag().equals(mUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
				}
			}
			// Counts come from the first user entry only, each shown with a unit suffix appended.
			if (child.getUser().size() > 0) {
				final UserName user = child.getUser().get(0);
				topHolder.four_top_zan.setText(user.getLikes() + "次");
				topHolder.four_top_friend.setText(user.getFriends() + "人");
				topHolder.four_top_img.setText(user.getImages() + "张");
			}
		} else if (type == TYPE_2) {
			// 集合数据
			final Map<String, Object> map = (Map) l.get(position);
			MyAction my = (MyAction) map.get("object");
			contentHolder.myfragment_time.setText(my.getTime());
			contentHolder.myfragment_content.setText(my.getContent());
			contentHolder.myfragment_zan.setText(my.getLike() + "次");
			contentHolder.myfragment_pinglun.setText(my.getComment() + "评论");

			// getMoon is split at the first "月": for "3月12" the day view gets "12" and the month
			// view "3月". Without that character indexOf gives -1, so the day view gets the whole
			// string and the month view an empty one; a null value throws inside the try and is
			// only logged.
			contentHolder.myfragment_day1.setText(my.getDays());
			String month = my.getMoon();
			try {
				contentHolder.myfragment_day.setText(month.substring(
						month.indexOf("月") + 1, month.length()));
				contentHolder.myfragment_mon.setText(month.substring(0,
						month.indexOf("月") + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<String> li = new ArrayList<String>();
			if (li.size() > 0) {
				li.clear();
			}
			li = my.getImages();
			// Grid cells are a third of the width less 80; with a width of 1080 each cell gets 360
			// - 80 = 280.
			GridBitmap grid = new GridBitmap(context, li, width / 3 - 80);
			contentHolder.myfragment_grid.setAdapter(grid);
			// The cast needs getImages to return an ArrayList, because putStringArrayListExtra
			// takes one; the final local lets the click listener capture it.
			final ArrayList<String> list = (ArrayList<String>) li;
			contentHolder.myfragment_grid
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Opens ImagePage with every image URL under "list" and the clicked
							// cell's position under "id".
							Intent intent = new Intent();
							intent.setClass(context, ImagePage.class);
							intent.putStringArrayListExtra("list", list);
							intent.putExtra("id", arg2);
							context.startActivity(intent);
						}
					});

		} else if (type == TYPE_3) {
			// 单个数据
			final Map<String, Object> map = (Map) l.get(position);
			final MyAction my = (MyAction) map.get("object");

			videoHolder.myfragment1_time.setText(my.getTime());
			videoHolder.myfragment1_content.setText(my.getContent());
			videoHolder.myfragment1_zan.setText(my.getLike() + "赞");
			videoHolder.myfragment1_pinglun.setText(my.getComment() + "评论");

			// Here getDays fills myfragment1_day and the part after "月" fills myfragment1_day1,
			// the reverse of the grid row's views; the split itself works as in that row.
			videoHolder.myfragment1_day.setText(my.getDays());
			String month = my.getMoon();
			try {
				videoHolder.myfragment1_day1.setText(month.substring(
						month.indexOf("月") + 1, month.length()));
				videoHolder.myfragment1_mon.setText(month.substring(0,
						month.indexOf("月") + 1));
			} catch (Exception e) {

				e.printStackTrace();
			}
			 // Only the first image is loaded. It is skipped if the list is empty or the first
			 // entry is null or empty; then the view shows its placeholder.
			 // A recycled row first loses the picture and tag of the row it showed.
			 videoHolder.add_vedio.setTag(null);
			 videoHolder.add_vedio.setImageDrawable(null);
			 videoHolder.add_vedio.setBackgroundResource(R.drawable.img111);
			 if(my.getImages().size()>0&&my.getImages().get(0)!=null&&!my.getImages().get(0).isEmpty()){
			final String mUrl = my.getImages().get(0);
			videoHolder.add_vedio.setTag(mUrl);
			videoHolder.add_vedio.setScaleType(ScaleType.FIT_XY);
			videoHolder.add_vedio.setBackgroundDrawable(null);
			new ImageDownLoader(context).downloadImage(videoHolder.add_vedio,
					my.getImages().get(0), new onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url,
								ImageView imageView) {
							if (imageView.getTag()!=null&&bitmap != null
									&& imageView.getTag().equals(mUrl)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			 }
		}
		return convertView;
	}

	/**
	 * Views of the header layout, looked up once per inflated view and reused with it.
	 */
	class TopHolder {
		ImageView four_img; // imageview
		CircleImageView user_img;
		LinearLayout four_top_lin; // linearlayout
		TextView four_top_name;// textView
		TextView four_top_age;// textView
		TextView four_top_zan;// textView
		TextView four_top_friend;// textView
		TextView four_top_img;// textView
	}

	/**
	 * Views of the grid post layout; myfragment_lin is looked up but not set in getView.
	 */
	class ContentHolder {
		TextView myfragment_time;// textview
		TextView myfragment_content;// textview
		TextView myfragment_zan;// textview
		TextView myfragment_pinglun;// textview
		GridView myfragment_grid; // grid
		TextView myfragment_day;
		TextView myfragment_mon;
		TextView myfragment_day1;

		LinearLayout myfragment_lin;

	}

	/**
	 * Views of the single-image post layout; add_vedio shows the first image or the img111
	 * placeholder.
	 */
	class VideoHolder {
		TextView myfragment1_time;// textview
		TextView myfragment1_content;// textview

		TextView myfragment1_zan;// textview

		TextView myfragment1_pinglun;// textview

		TextView myfragment1_day;
		TextView myfragment1_mon;
		TextView myfragment1_day1;
ImageView add_vedio;
	}
}
