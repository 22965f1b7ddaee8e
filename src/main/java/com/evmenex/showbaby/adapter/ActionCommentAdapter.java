/*
 * Feeds a ListView whose rows are maps holding a "tag" and an "object": a row tagged "0" is a
 * header built from an ActionDetail, with a banner pager and indicator bars, comment count,
 * address, text, avatar and a comment box, and every other tag is a Comment row. Tapping a comment
 * row prefills the box with "@name:" and records that comment's id and the prefill length. The
 * send button then posts either a plain comment or a reply through JsonConn.send_comment. The
 * adapter's Handler hides the shared progress bar, shows a toast, and on success appends the new
 * comment as a row. getView, the click listeners and the handler share state through fields (map,
 * id, length, ispinlun and both holders), so each of them sees whatever the last bind or tap left
 * there.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

public class ActionCommentAdapter extends BaseAdapter {
    Context context;
    List l;
    ImageDownLoader imageDownLoader;
    LayoutInflater inflater;
    int width;
    /**
     * Shown just before a comment is sent; handleMessage hides it again for every message it
     * receives.
     */
    ProgressBar loadin_action_detail;
    ListView listview;
    /**
     * One indicator bar per banner entry goes into imageTags, and one page per non-empty URL goes
     * into imageViews; both are rebuilt on every header bind.
     */
    ArrayList<ImageView> imageViews,imageTags;
    final int VIEW_TYPE = 4;
    /**
     * Row types must stay 0 and 1 to match the count of 2 returned by getViewTypeCount.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    /**
     * Set by a tap on a comment row so the next send is parsed as a reply; cleared after each
     * send.
     */
    boolean ispinlun=false;
    /**
     * Built with Handler(), so it runs on the looper of the thread that creates the adapter. what
     * 0 and 3 carry an error text in obj, and what 2 carries the posted Comment; any other value
     * only hides the progress bar.
     */
    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		loadin_action_detail.setVisibility(View.GONE);
    		
    		if(msg.what==0){
    			String messgae=(String)msg.obj;
    			Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
    		}else if(msg.what==2){
    			Toast.makeText(context, "评论成功", Toast.LENGTH_LONG).show();
    			// Clears the box of the header holder that was bound most recently.
    			detailHolder.detail_comment_edit.setText("");
    			Comment com1=(Comment) msg.obj;
    			// Reassigns the shared map field; the tag "1" makes getItemViewType report TYPE_2
    			// for the new row.
    			map=new HashMap<>();
    			map.put("tag", "1");
    			map.put("object", com1);
    			l.add(map);
    			// Makes the list rebuild its rows, so the appended comment appears at the end.
    			notifyDataSetInvalidated();
    		}else if(msg.what==3){
    			String messgae=(String)msg.obj;
    			Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
    		}
    		
    	}
    }; 
    
    /**
     * width is used as both sides of the square banner area; the progress bar and the list are
     * kept for the handler and the click listeners.
     */
    public ActionCommentAdapter(Context context, List l,int width,ProgressBar loadin_action_detail,ListView listview) {
        this.context = context;
        this.l = l;
        this.width=width;
        this.loadin_action_detail=loadin_action_detail;
        imageDownLoader = new ImageDownLoader(context);
        inflater=LayoutInflater.from(context);
        this.listview=listview;
    }

    @Override
    public int getViewTypeCount() {
    	
    	return 2;
    }
    @Override
    public int getItemViewType(int position) {
      
    	 // Also writes the shared map field. tag must be a non-null String, or the equals call or
    	 // the cast throws. For example "0" gives TYPE_1, while "1" or any other text gives
    	 // TYPE_2.
    	 map= (Map<String, Object>) l.get(position);
    	 String tag=(String) map.get("tag");
    	 if(tag.equals("0")){
    		 return TYPE_1;
    	 }else{
    		 return TYPE_2;
    	 }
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
    Map<String, Object> map=null;
    /**
     * Comment id from the last comment-row tap, sent as reply_id when the reply check passes.
     */
    String id;
    /**
     * Index of the first "回" in a reply name; the black span starts here.
     */
    int length1;
    int length=0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// detailHolder and commentHolder are fields, not locals. The send handler and the
    	// comment-row clicks act on whichever holder was bound last.
    	final int type=getItemViewType(position);
    	// The holder is kept in the view's tag, so a recycled view of the same type gets its
    	// holder back instead of repeating the lookups.
    	if(convertView==null){
    		if(type==TYPE_1){
    			convertView=inflater.inflate(R.layout.adapter_detail_top, null);
    			detailHolder=new DetailHolder();
    			detailHolder.ym_info_topTag=(LinearLayout) convertView.findViewById(R.id.ym_info_topTag);
    			detailHolder.viewpage_detail=(ViewPager) convertView.findViewById(R.id.viewpage_detail);
    			detailHolder.ym_info_topLay=(RelativeLayout) convertView.findViewById(R.id.ym_info_topLay);
    			detailHolder.detail_comment_num=(TextView) convertView.findViewById(R.id.detail_comment_num);
    			detailHolder.detail_address=(TextView) convertView.findViewById(R.id.detail_address);
    			detailHolder.detail_img=(ImageView) convertView.findViewById(R.id.detail_img);
    			detailHolder.detail_content=(TextView) convertView.findViewById(R.id.detail_content);
    			detailHolder.detail_comment_edit=(EditText) convertView.findViewById(R.id.detail_comment_edit);
    			detailHolder.detail_comment_send=(TextView) convertView.findViewById(R.id.detail_comment_send);
    			detailHolder.detail_top_baobao=(RelativeLayout) convertView.findViewById(R.id.detail_top_baobao);
    			// Makes the banner area a width × width square.
    			LinearLayout.LayoutParams  params1=new LinearLayout.LayoutParams(width, width);
    			detailHolder.ym_info_topLay.setLayoutParams(params1);
    			convertView.setTag(detailHolder);
    		}else{
    			convertView=inflater.inflate(R.layout.adapter_action_comment, null);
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
    if(type==TYPE_1){
    	map= (Map<String, Object>) l.get(position);
		final ActionDetail action_detail=(ActionDetail) map.get("object");
		// New lists on each bind. The page listener below reads these fields when a page is
		// selected, so it uses the latest header bind.
		imageViews = new ArrayList<>();
		imageTags = new ArrayList<>();
		detailHolder.viewpage_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Darkens every bar, then lightens the selected one. With three bars and page 1
				// selected, bars 0 and 2 become #666666 and bar 1 becomes #CCCCCC.
				for (int i = 0; i < imageTags.size(); i++) {
                    imageTags.get(i).setBackgroundColor(Color.parseColor("#666666"));
                }
                imageTags.get(arg0).setBackgroundColor(Color.parseColor("#CCCCCC"));
			}
		});
		// Clears the bars from the previous bind so they don't pile up when the header is redrawn.
		detailHolder.ym_info_topTag.removeAllViews();
        for (int i = 0; i < action_detail.getBanner().size(); i++) {
        	
        	final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only non-null, non-empty URLs get a page in the pager.
            if(action_detail.getBanner().get(i)!=null&&!action_detail.getBanner().get(i).isEmpty()){
            	 String mUrl = action_detail.getBanner().get(i);
                 // The URL is stored as the tag, and the callback sets the bitmap only while the
                 // tag still equals that URL. A download that finishes late therefore does not
                 // land on a view that now shows something else.
                 imageView.setTag(mUrl);
                 new ImageDownLoader(context).downloadImage(imageView, action_detail.getBanner().get(i),
                         new ImageDownLoader.onImageLoaderListener() {
                     @Override
                     public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
                         if (imageView.getTag() != null && bitmap!=null && imageView.getTag().equals(mUrl)) {
                             imageView.setImageBitmap(bitmap);
                         }
                     }
                 });
                 imageViews.add(imageView);
            }
       
            ImageView imageTag = new ImageView(context);
            // cha is 10dp in pixels, and each bar is cha wide, 3/10 of it high, with half of it as
            // each side margin. If dip2px returns 30, a bar is 30×9 px with 15 px margins.
            int cha = AppUtil.dip2px(context, 10);
            LinearLayout.LayoutParams  params=new LinearLayout.LayoutParams(cha,cha*3/10 );
    		params.leftMargin=cha/2;
    		params.rightMargin=cha/2;
    		imageTag.setLayoutParams(params);
            // The first bar starts highlighted because the pager opens on page 0.
            if (i == 0) {
                imageTag.setBackgroundColor(Color.parseColor("#CCCCCC"));
            } else {
                imageTag.setBackgroundColor(Color.parseColor("#666666"));
            }
            imageTags.add(imageTag);
            detailHolder.ym_info_topTag.addView(imageTag);
        }
        // With an empty banner list, no new adapter is set and the pager keeps whatever adapter it
        // already had.
        if(action_detail.getBanner().size()>0){
        	 ViewPage viewpage = new ViewPage(imageViews);
             detailHolder.viewpage_detail.setAdapter(viewpage);
        }
       //评论数
        detailHolder.detail_comment_num.setText(action_detail.getComment_num()+"条");
        //位置信息
        detailHolder.detail_address.setText(action_detail.getAddress());
        //动态内容
        detailHolder.detail_content.setText(action_detail.getContent());
        //用户头像
        if(action_detail.getUser_img()!=null&&!action_detail.getUser_img().isEmpty()){
        	final String mUrl = action_detail.getUser_img();
            detailHolder.detail_img.setTag(mUrl);
            // Clears the background so that only the downloaded image shows, cut to a circle by
            // the callback.
            detailHolder.detail_img.setBackgroundDrawable(null);
            new ImageDownLoader(context).downloadImage(detailHolder.detail_img, action_detail.getUser_img(),
                    new ImageDownLoader.onImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
                    if (imageView.getTag() != null && bitmap!=null && imageView.getTag().equals(mUrl)) {
                        imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap));
                    }
                }
            });
        }
        //点击评论按钮
        detailHolder.detail_comment_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=detailHolder.detail_comment_edit.getText().toString();
				// Text that is empty or only whitespace is rejected with a toast and nothing is
				// sent.
				if(content.trim().length()>0){
					String token=AppUtil.token(context);
					// A null token means there is no login, so the user gets a toast instead of a
					// request.
					if(token!=null){
						String content1 = null;
						if(!ispinlun){
							try {
								// Form body: action, user_token, content, dy_id and reply_id, each
								// URL-encoded as UTF-8. An empty reply_id marks a plain comment.
								content1="action="+URLEncoder.encode("send_comment", "utf-8")+"&user_token="+URLEncoder.encode(token, "utf-8")+"&content="+URLEncoder.encode(content, "utf-8")
								+"&dy_id="+URLEncoder.encode(action_detail.getId(), "utf-8")+"&reply_id="+URLEncoder.encode("", "utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}else{
							try {
								// This local l hides the list field and holds the first colon's
								// index. The text then keeps only what follows that colon. For
								// example "@Ann:hi" gives l=4 and content "hi". With no colon,
								// indexOf gives -1 and substring(0) keeps the whole text.
								int l=content.indexOf(":");
								content=content.substring(content.indexOf(":")+1,content.length());
								// A box holding only the prefill, such as "@Ann:", leaves nothing
								// to send; the method returns before the flag is cleared.
								if(content.trim().length()==0){
									Toast.makeText(context, "请输入评论内容", Toast.LENGTH_LONG).show();
									return;
								}
								Log.i("动态评论---》", length+";"+(l+1));
								// Counts as a reply only if the first colon still ends the
								// prefill. For "@Ann:" the stored length is 5 and the colon index
								// is 4, and 4+1=5, so id is sent as reply_id. If the name part was
								// edited, the indexes differ and the text after the colon goes as
								// a plain comment.
								if(length==l+1){
									try {
										content1="action="+URLEncoder.encode("send_comment", "utf-8")+"&user_token="+URLEncoder.encode(token, "utf-8")+"&content="+URLEncoder.encode(content, "utf-8")
										+"&dy_id="+URLEncoder.encode(action_detail.getId(), "utf-8")+"&reply_id="+URLEncoder.encode(id, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}else{
									content1="action="+URLEncoder.encode("send_comment", "utf-8")+"&user_token="+URLEncoder.encode(token, "utf-8")+"&content="+URLEncoder.encode(content, "utf-8")
									+"&dy_id="+URLEncoder.encode(action_detail.getId(), "utf-8")+"&reply_id="+URLEncoder.encode("", "utf-8");
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
					
						// Made visible here; handleMessage hides it when a result message arrives.
						loadin_action_detail.setVisibility(View.VISIBLE);
						JsonConn.send_comment(content1, handler);
						// The next comment is a plain one unless a comment row is tapped again.
						ispinlun=false;
					}else{
						Toast.makeText(context, "请先登陆", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(context, "请输入评论内容", Toast.LENGTH_LONG).show();
				}
			}
		});
        //宝宝信息
        detailHolder.detail_top_baobao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String token=AppUtil.token(context);
				// Unlike sending, opening the child page also requires the token to contain
				// something other than whitespace.
				if(token!=null&&token.trim().length()>0){
					Intent intent=new Intent();
					intent.setClass(context, AllChildActivity.class);
					// Passes the ActionDetail's bb_id and type "1" as extras to AllChildActivity.
					intent.putExtra("id", action_detail.getBb_id());
					intent.putExtra("type","1");
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
				}
				
			}
		});
    }
    if(type==TYPE_2){
    	map= (Map<String, Object>) l.get(position);
    	final Comment com1=(Comment) map.get("object");
    	commentHolder.action_comment_desrice.setText(com1.getComment());
    	commentHolder.action_comment_date.setText(com1.getComment_time());
        commentHolder.action_comment_name.setText(com1.getComment_name());
        try {
        	//处理回复
            if (com1.getComment_name().contains("回复")) {
                length1 = com1.getComment_name().indexOf("回");
                SpannableStringBuilder builder = new SpannableStringBuilder(commentHolder.action_comment_name.getText().toString());
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);

                builder.setSpan(blackSpan, length1, length1 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                commentHolder.action_comment_name.setText(builder);
            } else {
                commentHolder.action_comment_name.setText(com1.getComment_name());
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
        // A recycled row first loses the picture and tag of the row it showed.
        commentHolder.action_comment_img.setTag(null);
        commentHolder.action_comment_img.setImageDrawable(null);
        // Shows the people placeholder until a download succeeds; rows without an image URL keep
        // it.
        commentHolder.action_comment_img.setBackgroundResource(R.drawable.people);
        if(com1.getComment_img()!=null&&!com1.getComment_img().isEmpty()){
        	final String mUrl = com1.getComment_img();
        	commentHolder.action_comment_img.setTag(mUrl);
        	commentHolder.action_comment_img.setScaleType(ImageView.ScaleType.FIT_XY);
        	commentHolder.action_comment_img.setBackgroundDrawable(null);
        	new ImageDownLoader(context).downloadImage(commentHolder.action_comment_img, com1.getComment_img(),
        			new ImageDownLoader.onImageLoaderListener() {
        		@Override
        		public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
        			if (imageView.getTag() != null && bitmap!=null && imageView.getTag().equals(mUrl)) {
        				// The callback gives the downloaded avatar rounded corners of radius 5.
        				imageView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 5));
        			}
        		}
        	});
        }
        commentHolder.action_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A plain name is quoted whole. A reply name is cut before its first "回", so
				// "Ann回复Bob" prefills "@Ann:" and the reply goes to the replier.
				if(!com1.getComment_name().contains("回复")){
					detailHolder.detail_comment_edit.setText("@"+com1.getComment_name()+":");
				}else{
					String name=com1.getComment_name().substring(0, com1.getComment_name().indexOf("回"));
					detailHolder.detail_comment_edit.setText("@"+name+":");
				}
				// Records the prefill length and puts the cursor after the colon so that typing
				// continues after it.
				length=detailHolder.detail_comment_edit.getText().toString().length();
				detailHolder.detail_comment_edit.setSelection(length); 
				id=com1.getComment_id();
				ispinlun=true;
			    // Scrolls to row 0, which is the header holding the comment box.
			    listview.setSelection(0);
			    
	            // Makes the box focusable in touch mode and focuses it, then asks the input method
	            // to show the keyboard for it.
	            detailHolder.detail_comment_edit.setFocusable(true);  
	            detailHolder.detail_comment_edit.setFocusableInTouchMode(true);  
	            detailHolder.detail_comment_edit.requestFocus();  
	            InputMethodManager inputManager = (InputMethodManager) detailHolder.detail_comment_edit.getContext()    
	                .getSystemService(Context.INPUT_METHOD_SERVICE);    
	            inputManager.showSoftInput(detailHolder.detail_comment_edit, 0);  
			}
		});
    }
		return convertView;
	}
    CommentHolder commentHolder=null;
    /**
     * Views of one comment row, found once when the row is inflated.
     */
    class CommentHolder{
		ImageView action_comment_img;
    	TextView action_comment_name;
    	TextView action_comment_desrice;
    	TextView action_comment_date;
    	RelativeLayout action_rel;
    	
    }
    DetailHolder detailHolder=null;
    /**
     * Views of the header row; the send handler and the comment-row clicks reach the box through
     * the detailHolder field.
     */
    class DetailHolder{
    	LinearLayout ym_info_topTag;
    	RelativeLayout ym_info_topLay;
    	ViewPager viewpage_detail;
    	TextView detail_comment_num;
    	TextView detail_address;
    	ImageView detail_img;
    	TextView detail_content;
    	EditText detail_comment_edit;
    	TextView detail_comment_send;
    	RelativeLayout detail_top_baobao;
    }
}
