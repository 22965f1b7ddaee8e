/*
 * Binds a circle's page into one list of four row kinds: a header with the circle's name, counts,
 * owner and rounded picture; title-only rows; blank gray rows; and full topic rows with author,
 * comment count, date and two flag icons. Each list element is a map whose "tag" string picks the
 * row kind in getItemViewType and whose "object" entry carries the Circle or TopicDetail to show.
 * getView inflates a new row or reuses an old one for each kind through small holder classes, then
 * fills it from that entry.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.entity.TopicDetail;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
	Context context;
	List list;

	/**
	 * VIEW_TYPE is both the count reported to the list and the value returned for an unrecognised
	 * tag; the four TYPE_ constants are the indices 0 to 3 the list uses to keep recycled rows of
	 * different kinds apart.
	 */
	final int VIEW_TYPE = 4;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int TYPE_4 = 3;
	LayoutInflater inflater;
	/**
	 * topic and id are rewritten on every bind, so they hold the data of whichever row getView
	 * bound last, not of any fixed row.
	 */
	TopicDetail topic;
	String id;

	public CommentAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Only the "tag" entry is read here; a map without one makes tag null, and the equals call
		// then throws NullPointerException. "00" is a different tag from "0" and selects the gray
		// row, because the comparison is of whole strings, not numbers.
		Map<String, String> map = (Map<String, String>) list.get(position);
		String tag = map.get("tag");
		if (tag.equals("0")) {
			return TYPE_1;
		} else if (tag.equals("1")) {
			return TYPE_2;
		} else if (tag.equals("00")) {
			return TYPE_3;
		} else if (tag.equals("2")) {
			return TYPE_4;
		} else {
			// Any other tag returns VIEW_TYPE, which none of getView's branches match, so such a
			// row is neither inflated nor bound and getView hands back whatever convertView it
			// received.
			return VIEW_TYPE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so rows cannot be looked up
	 * through the adapter; the data is reached only through list inside getView.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder commentHolder = null;
		DingHolder dingHolder = null;
		CircleTopHolder circleTopHolder = null;
		GrayHolder grayHolder = null;
		// The type is computed once and drives three choices: which layout to inflate, which
		// holder class the recycled tag is cast to, and how the row is bound.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_1) {
				convertView = inflater
						.inflate(R.layout.adapter_circle_top, null);
				circleTopHolder = new CircleTopHolder();
				circleTopHolder.detail_circle = (RelativeLayout) convertView
						.findViewById(R.id.detail_circle);
				circleTopHolder.circle_top_name = (TextView) convertView
						.findViewById(R.id.circle_top_name);
				circleTopHolder.circle_top_num = (TextView) convertView
						.findViewById(R.id.circle_top_num);
				circleTopHolder.circle_top_topic = (TextView) convertView
						.findViewById(R.id.circle_top_topic);
				circleTopHolder.circle_top_master = (TextView) convertView
						.findViewById(R.id.circle_top_master);
				circleTopHolder.circle_top_img = (ImageView) convertView
						.findViewById(R.id.circle_top_img);
				convertView.setTag(circleTopHolder);
			} else if (type == TYPE_2) {
				convertView = inflater.inflate(R.layout.adapter_circle_ding,
						null);
				dingHolder = new DingHolder();
				dingHolder.ding_text = (TextView) convertView
						.findViewById(R.id.ding_text);
				dingHolder.circle_ding_lin = (RelativeLayout) convertView
						.findViewById(R.id.circle_ding_lin);
				convertView.setTag(dingHolder);
			} else if (type == TYPE_3) {
				convertView = inflater.inflate(R.layout.adapter_gray, null);
				grayHolder = new GrayHolder();
				convertView.setTag(grayHolder);
			} else if (type == TYPE_4) {
				convertView = inflater.inflate(R.layout.adapter_comment, null);
				commentHolder = new CommentHolder();
				commentHolder.comment_text = (TextView) convertView
						.findViewById(R.id.comment_text);
				commentHolder.comment_name = (TextView) convertView
						.findViewById(R.id.comment_name);
				commentHolder.comment_count = (TextView) convertView
						.findViewById(R.id.comment_count);
				commentHolder.comment_date = (TextView) convertView
						.findViewById(R.id.comment_date);
				commentHolder.comment_img1 = (ImageView) convertView
						.findViewById(R.id.comment_img1);
				commentHolder.comment_img2 = (ImageView) convertView
						.findViewById(R.id.comment_img2);
				commentHolder.comment_lin = (LinearLayout) convertView
						.findViewById(R.id.comment_lin);
				convertView.setTag(commentHolder);
			}
		} else {
			// The cast relies on the list recycling only views of the same type, and
			// getItemViewType gives the same index for the same tag; if a tag's index changed,
			// this cast would throw ClassCastException.
			if (type == TYPE_1) {
				circleTopHolder = (CircleTopHolder) convertView.getTag();
			} else if (type == TYPE_2) {
				dingHolder = (DingHolder) convertView.getTag();
			} else if (type == TYPE_3) {
				grayHolder = (GrayHolder) convertView.getTag();
			} else if (type == TYPE_4) {
				commentHolder = (CommentHolder) convertView.getTag();
			}
		}
		if (type == TYPE_1) {
			Map<String, Object> map = (Map<String, Object>) list.get(position);
			Circle circle = (Circle) map.get("object");
			circleTopHolder.circle_top_name.setText(circle.getName());
			circleTopHolder.circle_top_num.setText(circle.getMember_num());
			circleTopHolder.circle_top_topic.setText(circle.getTopic_num());
			circleTopHolder.circle_top_master.setText("圈主:" + circle.getUname());
			// id becomes this circle's id, and topic rows overwrite it with their article ids as
			// they are bound.
			this.id = circle.getId();
			// The view is tagged with the URL before the asynchronous download, so the callback
			// can drop the bitmap if the view has been rebound to another URL in the meantime; on
			// a match the bitmap is drawn through BitmapUtils with corner radius 5.0f.
			if (circle.getImage() != null && !circle.getImage().isEmpty()) {
				final String mUrl = circle.getImage();
				circleTopHolder.circle_top_img.setTag(mUrl);
				circleTopHolder.circle_top_img.setBackgroundDrawable(null);
				circleTopHolder.circle_top_img
						.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageDownLoader downLoader = new ImageDownLoader(context);
				downLoader.downloadImage(circleTopHolder.circle_top_img,
						circle.getImage(),
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap,
									String url, ImageView imageView) {
								if(imageView.getTag()!=null){
									if (bitmap != null
											&& imageView.getTag() != null
											&& imageView.getTag().equals(
													mUrl)) {
											imageView
													.setImageBitmap(BitmapUtils
															.getRoundedCornerBitmap(
																	bitmap,
																	5.0f));
										}
									}
							}
						});
			}
		} else if (type == TYPE_2) {
			Map<String, Object> map = (Map<String, Object>) list.get(position);
			topic = (TopicDetail) map.get("object");
			dingHolder.ding_text.setText(topic.getArticle_title());
		} else if (type == TYPE_4) {
			Map<String, Object> map = (Map<String, Object>) list.get(position);
			topic = (TopicDetail) map.get("object");
			this.id = topic.getArticle_id();
			commentHolder.comment_text.setText(topic.getArticle_title());
			commentHolder.comment_name.setText(topic.getArticle_user());
			// The count is shown with "评论" ("comments") appended, so 12 becomes "12评论".
			commentHolder.comment_count.setText(topic.getComment_num() + "评论");
			commentHolder.comment_date.setText(topic.getArticle_time());
			// New_topic "0" hides the second icon and "1" shows it; null or any other value leaves
			// the visibility the recycled row already had. Img does the same for the first icon.
			if (topic.getNew_topic() != null) {
				if (topic.getNew_topic().equals("0")) {
					commentHolder.comment_img2.setVisibility(View.GONE);
				} else if (topic.getNew_topic().equals("1")) {
					commentHolder.comment_img2.setVisibility(View.VISIBLE);
				}
			}
			if (topic.getImg() != null) {
				if (topic.getImg().equals("0")) {
					commentHolder.comment_img1.setVisibility(View.GONE);
				} else if (topic.getImg().equals("1")) {
					commentHolder.comment_img1.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Gray rows have no views to bind; the empty holder only keeps setTag and getTag consistent
	 * with the other kinds.
	 */
	class GrayHolder {

	}

	/**
	 * Each holder keeps the findViewById results gathered once at inflation, so rebinding a
	 * recycled row skips those lookups.
	 */
	class CommentHolder {
		TextView comment_text, comment_name, comment_count, comment_date;
		ImageView comment_img1, comment_img2;
		LinearLayout comment_lin;
	}

	class DingHolder {
		TextView ding_text;
		RelativeLayout circle_ding_lin;
	}

	class CircleTopHolder {
		RelativeLayout detail_circle;
		TextView circle_top_name, circle_top_num, circle_top_topic,
				circle_top_master;
		ImageView circle_top_img;
	}

}
