/*
 * Binds a list of UserName entries to rows that each show a name, an avatar, and either a friend
 * label or an invite button, chosen by the entry's status. Each row's views are found once, kept
 * in a hold instance in the row's tag, and reused when Android recycles the row. Avatars load
 * asynchronously through ImageDownLoader. The ImageView tag records which URL the row asked for,
 * so a late bitmap is applied only if the row still wants it. Tapping invite checks network and
 * login, then sends a form-encoded request through JsonConn with the adapter's handler.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
	Context context;
	List<UserName> l;
	LayoutInflater inflater;
	/**
	 * token and content are shared by every row and overwritten on each invite click; id is the
	 * circle id fixed at construction and sent with every invite.
	 */
	String token;
	String content;
	String id;
	/**
	 * Built without a Looper, so it runs on the thread that creates the adapter; a message with
	 * what 0 carries a String in obj that is shown as a long toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			} else {
				int what = msg.what;
			}
		};
	};

	/**
	 * The list is kept by reference, so edits to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	public UserListAdapter(Context context, List l, String id) {
		this.context = context;
		this.l = l;
		this.id = id;
		this.inflater = LayoutInflater.from(context);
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
		final hold holder;

		// Only a fresh row inflates the layout and looks up its views; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			holder = new hold();

			convertView = inflater.inflate(R.layout.adapter_user_lsit, null);

			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_img = (ImageView) convertView
					.findViewById(R.id.user_img);
			holder.user_list_yaoqing = (TextView) convertView
					.findViewById(R.id.user_list_yaoqing);
			holder.user_list_friend = (TextView) convertView
					.findViewById(R.id.user_list_friend);

			convertView.setTag(holder);
		} else {

			holder = (hold) convertView.getTag();
		}
		final UserName user = l.get(position);
		holder.user_name.setText(user.getUser_name());
		// Status "1" shows the friend label and hides the invite button, any other the reverse; a
		// null status throws here.
		if(user.getStauts().equals("1")){
			holder.user_list_friend.setVisibility(View.VISIBLE);
			holder.user_list_yaoqing.setVisibility(View.GONE);
		}else{
			holder.user_list_friend.setVisibility(View.GONE);
			holder.user_list_yaoqing.setVisibility(View.VISIBLE);
		}
		// user_img
		
		
		// A recycled row first loses the picture and tag of the row it showed.
		holder.user_img.setTag(null);
		holder.user_img.setImageDrawable(null);
		holder.user_img.setBackgroundResource(R.drawable.people);
		// A null or empty URL starts no download, so the row keeps the people placeholder
		// background.
		if (user.getUser_img() != null && !user.getUser_img().isEmpty()) {

			final String mUrl = user.getUser_img();
			// The tag is set before the download starts, so the callback can check whether this
			// row still wants this URL.
			holder.user_img.setTag(mUrl);
			holder.user_img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.user_img.setBackgroundDrawable(null);

			new ImageDownLoader(context).downloadImage(holder.user_img,
					user.getUser_img(), new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url,
								ImageView iv_image) {

							// Suppose a row asks for user A's image, then is rebound to user B,
							// who has none; the tag is now null, so A's bitmap is dropped and does
							// not show in B's row.
							if (iv_image.getTag() != null) {
								if (bitmap != null) {

									if (iv_image.getTag().equals(mUrl)) {

										// A bitmap that passes the checks is drawn with rounded
										// corners, radius 50.
										iv_image.setImageBitmap(BitmapUtils
												.getRoundedCornerBitmap(bitmap,
														50));
									}
								}
							}
						}
					});
		}
		final hold hold=holder;
		// A new listener is set on every bind, so the click uses the user at the current position,
		// not the one the recycled row showed before.
		holder.user_list_yaoqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.checkNetWork(context)) {
					token = AppUtil.token(context);
					if (token != null && token.trim().length() > 0) {
						try {
							// Builds the request body from action, user_token, circle_id and
							// friend_id, each URL-encoded as UTF-8; for example, circle id 12
							// becomes "&circle_id=12".
							content = "action=" + URLEncoder.encode("invitation_friend", "utf-8")
									+ "&user_token="
									+ URLEncoder.encode(token, "utf-8")
									+ "&circle_id="
									+ URLEncoder.encode(id, "utf-8")
									+ "&friend_id="
									+ URLEncoder.encode(user.getUser_id(),"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The row switches to the label at once without waiting for a reply. The
						// entry's status is not changed, so rebinding with a status other than "1"
						// shows the invite button again.
						JsonConn.send_code(content, handler);
						hold.user_list_friend.setVisibility(View.VISIBLE);
						hold.user_list_yaoqing .setVisibility(View.GONE);
						hold.user_list_friend.setText("已邀请");
					} else {
						Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the four views of one row; it is stored in the row's tag.
	 */
	class hold {
		TextView user_name;
		ImageView user_img;
		TextView user_list_yaoqing;
		TextView user_list_friend;
	}
}
