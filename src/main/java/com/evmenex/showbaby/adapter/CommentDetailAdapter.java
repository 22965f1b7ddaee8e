/*
 * Shows one topic and its comments as a list with two row kinds: a header row with the circle
 * name, title, comment count, author, avatar, body text and an optional photo; and comment rows
 * with name, age text, floor, date, text, avatar and one reply line. Each list element is a map
 * whose "tag" picks the kind and whose "object" holds a Topic or a Comment. getView inflates or
 * reuses a row for each kind through holder classes, binds it, and starts image downloads whose
 * callbacks check the view's URL tag before drawing. Tapping the circle name either closes the
 * screen or opens the circle page, depending on the type1 passed in.
 */
package com.evmenex.showbaby.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.CircleDetailActivity;
import com.evmenex.showbaby.entity.Comment;
import com.evmenex.showbaby.entity.Reply;
import com.evmenex.showbaby.entity.Topic;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class CommentDetailAdapter extends BaseAdapter {

	Context context;
	List list;
	/**
	 * map is shared by getItemViewType and getView and overwritten on each call, so it only ever
	 * holds the last element read.
	 */
	Map<String, Object> map;
	LayoutInflater inflater;
	String id, type1;
	int width;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	/**
	 * id is put in the Intent when the circle name is tapped, type1 ("1" or "2") picks what that
	 * tap does, and width is the value the header photo's height is scaled against.
	 */
	public CommentDetailAdapter(Context context, List list, String id,
			String type1, int width) {
		this.context = context;
		this.list = list;
		this.id = id;
		this.type1 = type1;
		this.width = width;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Tag "0" is the topic header and "1" is a comment. Any other tag returns 3, which matches
		// neither branch in getView, so that row comes back as the convertView received. A missing
		// tag throws NullPointerException on equals.
		map = (Map<String, Object>) list.get(position);
		String tag = (String) map.get("tag");
		if (tag.equals("0")) {
			return TYPE_1;
		} else if (tag.equals("1")) {
			return TYPE_2;
		} else {
			return 3;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions are shifted by one here: 0 returns the Integer 0, and any other position
		// returns the element before it, so getItem(3) gives list.get(2).
		if (position == 0)
			return 0;
		else
			return list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Unlike getItem, the id is the position itself, with no offset.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// commentHolder is local, but topicHolder is the field declared after this method, so the
		// header photo's callback reaches the holder through that field.
		CommentHolder commentHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_1) {
				topicHolder = new TopicHolder();
				convertView = inflater.inflate(R.layout.comment_detail_top,
						null);
				topicHolder.comment_detail_class = (TextView) convertView
						.findViewById(R.id.comment_detail_class);
				topicHolder.comment_detail_title = (TextView) convertView
						.findViewById(R.id.comment_detail_title);
				topicHolder.comment_detail_num = (TextView) convertView
						.findViewById(R.id.comment_detail_num);
				topicHolder.comment_user_baobao = (TextView) convertView
						.findViewById(R.id.comment_user_baobao);
				topicHolder.comment_detail_name = (TextView) convertView
						.findViewById(R.id.comment_detail_name);
				topicHolder.comment_user_img = (ImageView) convertView
						.findViewById(R.id.comment_user_img);
				topicHolder.comment_date = (TextView) convertView
						.findViewById(R.id.comment_date);
				topicHolder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
				topicHolder.comment_img3 = (ImageView) convertView
						.findViewById(R.id.comment_img3);
				convertView.setTag(topicHolder);
			} else if (type == TYPE_2) {
				commentHolder = new CommentHolder();
				convertView = inflater.inflate(R.layout.adapter_comment_detail,
						null);
				commentHolder.comment_detail_name = (TextView) convertView
						.findViewById(R.id.comment_detail_name);
				commentHolder.adapter_comment_age = (TextView) convertView
						.findViewById(R.id.adapter_comment_age);
				commentHolder.comment_detail_name1 = (TextView) convertView
						.findViewById(R.id.comment_detail_name1);
				commentHolder.adapter_comment_date = (TextView) convertView
						.findViewById(R.id.adapter_comment_date);
				commentHolder.comment_describe = (TextView) convertView
						.findViewById(R.id.comment_describe);
				commentHolder.adapter_comment_huifu = (ImageView) convertView
						.findViewById(R.id.adapter_comment_huifu);
				commentHolder.adapter_comment_img = (ImageView) convertView
						.findViewById(R.id.adapter_comment_img);
				commentHolder.comment_detail_people = (RelativeLayout) convertView
						.findViewById(R.id.comment_detail_people);
				commentHolder.comment_reply_name = (TextView) convertView
						.findViewById(R.id.comment_reply_name);
				commentHolder.comment_reply_floor = (TextView) convertView
						.findViewById(R.id.comment_reply_floor);
				commentHolder.comment_reply_content = (TextView) convertView
						.findViewById(R.id.comment_reply_content);
				commentHolder.comment_reply_rel = (RelativeLayout) convertView
						.findViewById(R.id.comment_reply_rel);
				convertView.setTag(commentHolder);
			}
		} else {
			if (type == TYPE_1) {
				 topicHolder = (TopicHolder) convertView.getTag();
			} else if (type == TYPE_2) {
				commentHolder = (CommentHolder) convertView.getTag();
			}
		}

		if (type == TYPE_2) {
			commentHolder.comment_detail_name1
					.setText(list.get(position) + "楼");
			map = (Map<String, Object>) list.get(position);
			final Comment comment = (Comment) map.get("object");
			commentHolder.comment_detail_name.setText(comment.getComment_name());
			commentHolder.adapter_comment_age.setText(comment.getBeibi());
			commentHolder.comment_detail_name1.setText(comment.getFloor()
					+ "楼");
			commentHolder.adapter_comment_date.setText(comment
					.getComment_time());
			commentHolder.comment_describe.setText(comment.getComment());
			try {
				// If getReply() returns null, the call throws inside the try and the catch hides
				// the reply block, the same outcome as an empty reply list.
				if (comment.getReply().size() > 0) {
					commentHolder.comment_reply_rel.setVisibility(View.VISIBLE);
					// Each pass writes into the same three views, so with replies [A, B] the row
					// ends up showing only B's name, floor and text.
					for (int i = 0; i < comment.getReply().size(); i++) {
						Reply reply = comment.getReply().get(i);
						commentHolder.comment_reply_name.setText(reply
								.getReply_name());
						commentHolder.comment_reply_floor.setText(reply
								.getReply_floor() + "楼");
						commentHolder.comment_reply_content.setText(reply
								.getReply_comment());
					}
				} else {
					commentHolder.comment_reply_rel.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				commentHolder.comment_reply_rel.setVisibility(View.GONE);
				e.printStackTrace();
			}
			// A recycled row first loses the picture and tag of the row it showed.
			commentHolder.adapter_comment_img.setTag(null);
			commentHolder.adapter_comment_img.setImageDrawable(null);
			commentHolder.adapter_comment_img.setBackgroundResource(R.drawable.people);
			// With an image URL, the placeholder background is cleared at once and the view stays
			// empty until the callback draws the rounded bitmap; with no URL, the people
			// placeholder set above remains.
			if (comment.getComment_img() != null
					&& !comment.getComment_img().isEmpty()) {
				final String mUrl = comment.getComment_img();
				commentHolder.adapter_comment_img.setTag(mUrl);
				commentHolder.adapter_comment_img
						.setScaleType(ImageView.ScaleType.FIT_XY);
				commentHolder.adapter_comment_img.setBackgroundDrawable(null);
				ImageDownLoader downLoader = new ImageDownLoader(context);
				downLoader.downloadImage(commentHolder.adapter_comment_img,
						comment.getComment_img(),
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap,
									String url, ImageView imageView) {
								// The callback ignores a null bitmap, or a view whose tag is no
								// longer mUrl because the row was recycled for another comment
								// before the download finished.
								if(imageView.getTag()!=null){
									if (bitmap != null
											&& imageView.getTag() != null
											&& imageView.getTag().equals(
													mUrl)) {
										imageView.setImageBitmap(BitmapUtils
												.getRoundedCornerBitmap(bitmap,
														5.0f));
									}
								}
								
							}
						});
			}
		} else if (type == TYPE_1) {

			map = (Map<String, Object>) list.get(position);
			final Topic topic = (Topic) map.get("object");

			topicHolder.comment_detail_class.setText(topic.getCircle_name());
			topicHolder.comment_detail_title.setText(topic.getArticle_title());
			// The count gets "条评论" ("comments") appended, so 12 becomes "12条评论".
			topicHolder.comment_detail_num.setText(topic.getComment_num()
					+ "条评论");
			topicHolder.comment_user_baobao.setText(topic.getBeibi());
			topicHolder.comment_detail_name.setText(topic.getUname());
			topicHolder.comment_date.setText(topic.getTime());
			topicHolder.comment_content.setText(topic.getContent());
			// The header avatar uses the same tag-then-download pattern as the comment avatar,
			// drawing the result with corner radius 5.0f.
			if (topic.getUimg() != null && !topic.getUimg().isEmpty()) {
				final String mUrl = topic.getUimg();
				topicHolder.comment_user_img.setTag(mUrl);
				topicHolder.comment_user_img.setScaleType(ImageView.ScaleType.FIT_XY);
				topicHolder.comment_user_img.setBackgroundDrawable(null);
				ImageDownLoader downLoader = new ImageDownLoader(context);
				downLoader.downloadImage(topicHolder.comment_user_img,
						topic.getUimg(), new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap,
									String url, ImageView imageView) {
								if(imageView.getTag()!=null){
									if (bitmap != null
											&& imageView.getTag() != null
											&& imageView.getTag().equals(
													mUrl)) {
										imageView.setImageBitmap(BitmapUtils
												.getRoundedCornerBitmap(bitmap,
														5.0f));
									}
								}
								
							}
						});
			}
			// Visibility is only ever set to VISIBLE here. The download check below tests isEmpty
			// without trimming, so a photo string of only spaces is still fetched while the view's
			// visibility stays as it was.
			if (topic.getArticle_photo() != null
					&& topic.getArticle_photo().trim().length() > 0) {
				topicHolder.comment_img3.setVisibility(View.VISIBLE);
			}
			if (topic.getArticle_photo() != null
					&& !topic.getArticle_photo().isEmpty()) {
				final String mUrl = topic.getArticle_photo();
				topicHolder.comment_img3.setTag(mUrl);
				topicHolder.comment_img3.setScaleType(ImageView.ScaleType.FIT_XY);
				topicHolder.comment_img3.setBackgroundDrawable(null);
				ImageDownLoader downLoader = new ImageDownLoader(context);
				downLoader.downloadImage(topicHolder.comment_img3,
						topic.getArticle_photo(), new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap,
									String url, ImageView imageView) {
								if(imageView.getTag()!=null){
									if (bitmap != null
											&& imageView.getTag() != null
											&& imageView.getTag().equals(
													mUrl)) {
										Log.i("tag", bitmap.getWidth()+";"+bitmap.getHeight());
										// The photo is drawn without rounding. The sizing below
										// goes through the topicHolder field as it stands when the
										// callback runs, which is the header holder bound most
										// recently.
										imageView.setImageBitmap(bitmap);
										// scale the photo height to the adapter width, keeping its aspect ratio
										LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topicHolder.comment_img3
												.getLayoutParams();
										// Integer math multiplies before dividing: with width 720
										// and a 400x300 bitmap, the height becomes 300 * 720 / 400
										// = 540. The cast above needs comment_img3's layout params
										// to be LinearLayout.LayoutParams, or it throws
										// ClassCastException.
										linearParams.height = bitmap.getHeight()
												* width / bitmap.getWidth();
										topicHolder.comment_img3
												.setLayoutParams(linearParams);
									}
								}
								

							}
						});
			}
			topicHolder.comment_detail_class
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// type1 "1" only finishes the hosting Activity. "2" first starts
							// CircleDetailActivity with the constructor's id as "id", then
							// finishes. Other values do nothing, and a null type1 throws on tap.
							// Both casts require context to be an Activity.
							if (type1.equals("1")) {
								((Activity) context).finish();
							} else if (type1.equals("2")) {
								Intent intent = new Intent();
								intent.setClass(context,
										CircleDetailActivity.class);
								intent.putExtra("id", id);
								context.startActivity(intent);
								((Activity) context).finish();
							}
						}
					});

		}
		return convertView;
	}

	/**
	 * getView assigns this shared holder for header rows, and the photo callback reads it later,
	 * possibly after other header binds.
	 */
	TopicHolder  topicHolder=null; 
	/**
	 * Holds the header's views, looked up once at inflation and reused whenever a header row is
	 * recycled.
	 */
	class TopicHolder {
		TextView comment_detail_class;
		TextView comment_detail_title;
		TextView comment_detail_num;
		TextView comment_user_baobao;
		TextView comment_detail_name;
		TextView comment_date;
		TextView comment_content;
		ImageView comment_img3;
		ImageView comment_user_img;
	}

	class CommentHolder {
		RelativeLayout comment_detail_people;
		TextView comment_reply_name;
		TextView comment_reply_floor;
		TextView comment_reply_content;
		RelativeLayout comment_reply_rel;
		TextView comment_detail_name;
		TextView adapter_comment_age;
		TextView comment_detail_name1;
		TextView adapter_comment_date;
		TextView comment_describe;
		ImageView adapter_comment_huifu;
		ImageView adapter_comment_img;
	}

}
