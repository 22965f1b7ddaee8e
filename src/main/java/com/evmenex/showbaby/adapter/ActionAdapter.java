/*
 * Adapts a mixed list of maps into the rows of an activity-detail ListView. Entry "tag" "0" is a
 * header holding an ActionDetail, and any other tag is a Comment row. The header shows the detail,
 * its pictures, links to video playback and to the child page, and an edit box with a send button.
 * Tapping a comment row fills that box with "@name:", records the comment id and sets reply mode.
 * Sending posts a form body through JsonConn.send_comment, and the Handler appends the returned
 * Comment to the list when the result code is 2.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.AllChildActivity;
import com.evmenex.showbaby.activity.PlayVedioActivity;
import com.evmenex.showbaby.entity.ActionDetail;
import com.evmenex.showbaby.entity.Comment;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @descrip 活动详情ListView适配器
 *
 */
public class ActionAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Row source shared with the Handler, which appends new comment maps to it. Each element is a
	 * Map with a "tag" String and an "object" value.
	 */
	List l;	
	LayoutInflater inflater;
	 
	final int VIEW_TYPE = 4;
	// 头部布局
	final int TYPE_1 = 0;
	// 评论
	final int TYPE_2 = 1;
	/**
	 * Shown while a comment is being sent and hidden by the Handler for every result code.
	 */
	ProgressBar loadin_action_detail;
	// 头部布局的宽和高
	int width;
	/**
	 * Scratch map reused by getItemViewType, getView and the Handler, so its value only matters
	 * right after it is assigned.
	 */
	Map<String, Object> map;
	ImageDownLoader imageDownLoader;
	ArrayList<ImageView> imageViews;
	ArrayList<ImageView> imageTags;
	// 发布评论
	Handler handler = new Handler()
	{
		// Handler() with no arguments binds to the looper of the thread that creates the adapter.
		// Each result from JsonConn.send_comment arrives here, and the what codes choose the
		// reaction.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			loadin_action_detail.setVisibility(View.GONE);
			if (msg.what == 0)
			{
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			}
			// Code 2 carries the Comment that was just posted. Clearing the box and appending a
			// tag "1" map makes it show as the last comment row once the list is invalidated.
			if (msg.what == 2)
			{
				Toast.makeText(context, "评论成功", Toast.LENGTH_LONG).show();
				detailHolder.detail_edit1.setText("");
				Comment com1 = (Comment) msg.obj;
				map = new HashMap<String, Object>();
				map.put("tag", "1");
				map.put("object", com1);
				l.add(map);
				notifyDataSetInvalidated();
			}
			else if (msg.what == 3)
			{
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * The width is used for both sides of the header's top area, so that area is square.
	 */
	public ActionAdapter(Context context,List l, int width,ProgressBar loadin_action_detail,ListView listview)
	{
		this.context = context;
		this.l = l;
		this.width = width;
		this.loadin_action_detail = loadin_action_detail;
		inflater = LayoutInflater.from(context);
		this.listview=listview;
	}
	/**
	 * Only the exact tag "0" gives the header type. Any other tag, such as the "1" the Handler
	 * adds, gives a comment row, and a map without a tag fails on the cast-and-equals call.
	 */
	public int getItemViewType(int position)
	{
		map = (Map<String, Object>) l.get(position);
		if (((String) map.get("tag")).equals("0"))
		{
			return TYPE_1;
		}
		else
		{
			return TYPE_2;
		}
	}

	/**
	 * Two layouts, header and comment, so ListView recycles each kind separately and a convertView
	 * always matches the row's type.
	 */
	public int getViewTypeCount()
	{
		return 2;
	}
	public int getCount()
	{
		return l.size();
	}
	/**
	 * Rows are read straight from l inside getView, so no item object or id is given out here.
	 */
	public Object getItem(int arg0)
	{
		return null;
	}
	public long getItemId(int arg0)
	{
		return 0;
	}
	/**
	 * Hold the holders of the most recent binding. The send listener, the comment-row listener and
	 * the Handler all use detailHolder, so they act on the header that was bound last.
	 */
	DetailHolder detailHolder=null;
	CommentHolder commentHolder=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		int type = getItemViewType(position);
		// A new view gets its holder built and stored as its tag. A recycled view of the same type
		// returns that stored holder.
		if(convertView==null){
			if (type == TYPE_1)
			{
				convertView = inflater.inflate(R.layout.adapter_detail_top2, null);
				detailHolder=new DetailHolder();
				detailHolder.ym_vedio_info_topTag=(ImageView) convertView.findViewById(R.id.ym_vedio_info_topTag);
				detailHolder.vedio_detail=(ImageView) convertView.findViewById(R.id.vedio_detail);
				detailHolder.detail_comment_num1=(TextView) convertView.findViewById(R.id.detail_comment_num1);
				detailHolder.detail_address1=(TextView) convertView.findViewById(R.id.detail_address1);
				detailHolder.detail_img1=(ImageView) convertView.findViewById(R.id.detail_img1);
				detailHolder.detail_content1=(TextView) convertView.findViewById(R.id.detail_content1);
				detailHolder.detail_send1=(TextView) convertView.findViewById(R.id.detail_send1);
				detailHolder.detail_edit1=(EditText) convertView.findViewById(R.id.detail_edit1);
	
				detailHolder.ym_vedio_info_topLay=(RelativeLayout) convertView.findViewById(R.id.ym_vedio_info_topLay);
				detailHolder.detail_top2_baobao=(RelativeLayout) convertView.findViewById(R.id.detail_top2_baobao);
				Log.i("tag", ""+width);
				// Example: a width of 720 gives the top area 720 by 720 pixels.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, width);
				detailHolder.ym_vedio_info_topLay.setLayoutParams(params1);
				convertView.setTag(detailHolder);
			}else{
				convertView = inflater.inflate(R.layout.adapter_action_comment, null);
				commentHolder=new CommentHolder();
				commentHolder.action_comment_name=(TextView) convertView.findViewById(R.id.action_comment_name);
				commentHolder.action_comment_desrice=(TextView) convertView.findViewById(R.id.action_comment_desrice);
				commentHolder.action_comment_date=(TextView) convertView.findViewById(R.id.action_comment_date);
				commentHolder.action_comment_img=(ImageView) convertView.findViewById(R.id.action_comment_img);
				commentHolder.action_rel=(RelativeLayout) convertView.findViewById(R.id.action_rel);
				convertView.setTag(commentHolder);
			}
		}else{
			if(type==TYPE_1){
				detailHolder=(DetailHolder) convertView.getTag();
			}else{
				commentHolder=(CommentHolder) convertView.getTag();
			}
		}
		
		if (type == TYPE_1)
		{
			map = (Map<String, Object>) l.get(position);
			final ActionDetail action_detail = (ActionDetail) map.get("object");
			Log.i("tag", ""+action_detail.getVedio());	
			// Shows the count with the 条 unit suffix, so a count of 5 reads "5条".
			detailHolder.detail_comment_num1.setText(action_detail.getComment_num() + "条");
			detailHolder.detail_address1.setText(action_detail.getAddress());
			detailHolder.detail_content1.setText(action_detail.getContent());
			if (action_detail.getUser_img() != null && !action_detail.getUser_img().isEmpty())
			{
				final String mUrl = action_detail.getUser_img();
				// The URL tag lets the callback check that the view still shows this URL. A late
				// picture for a view that has since been rebound to another URL is then dropped.
				detailHolder.detail_img1.setTag(mUrl);
				detailHolder.detail_img1.setBackgroundDrawable(null);
				new ImageDownLoader(context).downloadImage(detailHolder.detail_img1, action_detail.getUser_img(), new ImageDownLoader.onImageLoaderListener()
				{
					public void onImageLoader(Bitmap bitmap, String url, ImageView imageView)
					{
						if (imageView.getTag() != null)
						{
							if (bitmap != null && imageView.getTag().equals(mUrl))
							{
								imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap));
							}
						}
					}
				});
			}
			// Only the first banner is shown, and also passed to playback. An empty or null first
			// entry leaves the view as it was.
			if (action_detail.getBanner().size() > 0)
			{
				if (action_detail.getBanner().get(0) != null && !action_detail.getBanner().get(0).isEmpty())
				{
					final String mUrl = action_detail.getBanner().get(0);
					detailHolder.vedio_detail.setTag(mUrl);
					detailHolder.vedio_detail.setScaleType(ImageView.ScaleType.FIT_XY);
					detailHolder.vedio_detail.setBackgroundDrawable(null);
					new ImageDownLoader(context).downloadImage(detailHolder.vedio_detail, action_detail.getBanner().get(0), new ImageDownLoader.onImageLoaderListener()
					{
						public void onImageLoader(Bitmap bitmap, String url, ImageView imageView)
						{
							if (imageView.getTag() != null)
							{
								if (bitmap != null && imageView.getTag().equals(mUrl))
								{
									imageView.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			}
			detailHolder.detail_edit1.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event)
				{
					// Enter is consumed, so a comment is sent only through the send button. The
					// keyboard's own action key comes with no event.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						return true;
					}
					return false;
				}
			});
			detailHolder.detail_send1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					String text = detailHolder.detail_edit1.getText().toString();
					// Whitespace-only input is refused before the login check, so nothing is sent.
					if (text.trim().length() > 0)
					{
						String token = AppUtil.token(context);
						if(token!=null){
							String content = null;
							// Plain mode, where no comment row was tapped since the last send. The
							// body is sent with an empty reply_id.
							if (!ispinlun)
							{
								try
								{
									content = "action=" + URLEncoder.encode("send_comment", "utf-8") + "&user_token=" + URLEncoder.encode(token, "utf-8") + "&content=" +
											URLEncoder.encode(text, "utf-8") + "&dy_id=" + URLEncoder.encode(action_detail.getId(), "utf-8") + "&reply_id=" + URLEncoder.encode("", "utf-8");
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
								
							}
							else
							{
								try
								{
									 // Local l shadows the list field inside this block. The text
									 // after the first colon becomes the content, and with no
									 // colon indexOf gives -1, so substring(0) keeps the whole
									 // text.
									 int l=text.indexOf(":");
										text= text.substring(text.indexOf(":") + 1, text.length());
										// Example: tapping the comment of Ann fills "@Ann:", so
										// length is 5 and the colon index is 4. Since 5 equals 4 +
										// 1, the body carries reply_id = id. If the colon has
										// moved, the body goes out with an empty reply_id.
										if (text.trim().length() == 0)
										{
											Toast.makeText(context, "请输入评论内容", Toast.LENGTH_LONG).show();
											return;
										}
										// 仍以"@名字:"开头时作为回复发送
										if ((length) == l + 1)
										{
											try
											{
												content = "action=" + URLEncoder.encode("send_comment", "utf-8") + "&user_token=" + URLEncoder.encode(token, "utf-8") + "&content=" + URLEncoder.encode(text, "utf-8") +
														"&dy_id=" + URLEncoder.encode(action_detail.getId(), "utf-8") + "&reply_id=" +URLEncoder.encode(id, "utf-8");
											}
											catch (UnsupportedEncodingException e)
											{
												e.printStackTrace();
											}
										}
										else
										{
											try
											{
												content = "action=" + URLEncoder.encode("send_comment", "utf-8") + "&user_token=" +URLEncoder.encode(token, "utf-8") + "&content=" + URLEncoder.encode(text, "utf-8") +
														"&dy_id=" + URLEncoder.encode(action_detail.getId(), "utf-8") + "&reply_id=" + URLEncoder.encode("", "utf-8");
											}
											catch (UnsupportedEncodingException e)
											{
												e.printStackTrace();
											}
										}
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
							// Progress stays visible until the Handler receives the send result.
							loadin_action_detail.setVisibility(View.VISIBLE);
							JsonConn.send_comment(content, handler);
							// The next comment is a plain one unless a comment row is tapped again.
							ispinlun = false;
						}
						else
						{
							Toast.makeText(context, "请先登陆", Toast.LENGTH_LONG).show();
						}
							
					}
					else
					{
						Toast.makeText(context, "请输入评论内容", Toast.LENGTH_LONG).show();
					}
					
				}
			});
			// 点击视频播放
			detailHolder.vedio_detail.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.setClass(context, PlayVedioActivity.class);
					try
					{
						// The video path and the first banner go to playback as extras. The
						// activity starts even if reading them throws.
						intent.putExtra("path", action_detail.getVedio());
						if (action_detail.getBanner().size() > 0)
						{
							intent.putExtra("path1", action_detail.getBanner().get(0));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					context.startActivity(intent);
				}
			});
			detailHolder.detail_top2_baobao.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					String token = AppUtil.token(context);
					// A null or blank token only shows the login toast. Otherwise the child page
					// opens for the detail's bb_id with type "1".
					if (token != null&&token.trim().length()>0)
					{
						Intent intent = new Intent();
						intent.setClass(context, AllChildActivity.class);
						intent.putExtra("id", action_detail.getBb_id());
						intent.putExtra("type", "1");
						context.startActivity(intent);
					}else{
						Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else if (type == TYPE_2)
		{
			map = (Map<String, Object>) l.get(position);
			final Comment com = (Comment) map.get("object");
			commentHolder.action_comment_desrice.setText(com.getComment());
			commentHolder.action_comment_date.setText(com.getComment_time());
			commentHolder.action_comment_name.setText(com.getComment_name());
			
			try
			{
				// Names holding 回复 are reply names. The two characters starting at the first 回 are
				// drawn black, and a failure there is caught so the plain name set above stays.
				if (com.getComment_name().contains("回复"))
				{
					replyStart = com.getComment_name().indexOf("回");
					SpannableStringBuilder builder = new SpannableStringBuilder(commentHolder.action_comment_name.getText().toString());
					ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
					builder.setSpan(blackSpan, replyStart, replyStart + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					commentHolder.action_comment_name.setText(builder);
				}
				else
				{
					commentHolder.action_comment_name.setText(com.getComment_name());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// A recycled row first loses the picture and tag of the row it showed.
			commentHolder.action_comment_img.setTag(null);
			commentHolder.action_comment_img.setImageDrawable(null);
			commentHolder.action_comment_img.setBackgroundResource(R.drawable.people);
			if (com.getComment_img() != null && !com.getComment_img().isEmpty())
			{
				final String mUrl = com.getComment_img();
				commentHolder.action_comment_img.setTag(mUrl);
				commentHolder.action_comment_img.setScaleType(ImageView.ScaleType.FIT_XY);
				commentHolder.action_comment_img.setBackgroundDrawable(null);
				new ImageDownLoader(context).downloadImage(commentHolder.action_comment_img, com.getComment_img(), new ImageDownLoader.onImageLoaderListener()
				{
					public void onImageLoader(Bitmap bitmap, String url, ImageView imageView)
					{
						if (imageView.getTag() != null)
						{
							// Comment avatars get rounded corners of radius 5, while the header
							// avatar is made circular.
							if (bitmap != null && imageView.getTag().equals(mUrl))
							{
								imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 5));
							}
						}
					}
				});
			}
			commentHolder.action_rel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// For a reply name, only the part before the first 回 is used as the addressee.
					// Example: "Ann回复Bob" becomes "@Ann:".
					if (!com.getComment_name().contains("回复"))
					{
						detailHolder.detail_edit1.setText("@" + com.getComment_name() + ":");
					}
					else
					{
						String name = com.getComment_name().substring(0, com.getComment_name().indexOf("回"));
						detailHolder.detail_edit1.setText("@" + name + ":");
					}
					// The prefilled length is kept so the send code can tell whether the "@name:"
					// prefix is still intact.
					length = detailHolder.detail_edit1.getText().toString().length();
					detailHolder.detail_edit1.setSelection(length);
					// The id and reply mode stay set until the next send resets reply mode, and a
					// later row tap overwrites both.
					id = com.getComment_id();
					ispinlun = true;
					// Scrolls to position 0, the header, so the edit box is on screen before it
					// takes focus and the soft keyboard is shown.
					listview.setSelection(0);
					detailHolder.detail_edit1.setFocusable(true);
					detailHolder.detail_edit1.setFocusableInTouchMode(true);
					detailHolder.detail_edit1.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) detailHolder.detail_edit1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(detailHolder.detail_edit1, 0);
				}
			});
		}
		return convertView;
	}
	/**
	 * Reply state shared between the comment-row listener, which sets it, and the send listener,
	 * which reads it.
	 */
	ListView listview;
	int replyStart;
	boolean ispinlun=false;
	int length=0;
	String id;
	/**
	 * Views of the header row, cached as the tag of its convertView.
	 */
	class DetailHolder{
		ImageView ym_vedio_info_topTag;
		ImageView vedio_detail;
		TextView detail_comment_num1;
		TextView detail_address1;
		ImageView detail_img1;
		TextView detail_content1;
		TextView detail_send1;
		EditText detail_edit1;
		RelativeLayout ym_vedio_info_topLay;
		RelativeLayout detail_top2_baobao;
	}
	/**
	 * Views of a comment row, cached as the tag of its convertView.
	 */
	class CommentHolder{
		TextView action_comment_name;
		TextView action_comment_desrice;
		TextView action_comment_date;
		ImageView action_comment_img;
		RelativeLayout action_rel;
	}

}
