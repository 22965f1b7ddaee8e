/*
 * Shows a list of UserName entries as rows with a name, an avatar and an add-friend button, and
 * sends an add_friend request when that button is tapped. getView reuses rows through a hold in
 * the row's tag, downloads avatars unless the file is the default one, and labels the button from
 * the user's status. The click listener builds a form-encoded body in the shared content field and
 * hands it to JsonConn.send_code together with the adapter's handler, which shows the returned
 * message as a toast.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.ImageDownLoader.onImageLoaderListener;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
	Context context;
	List list;
	LayoutInflater inflater;
	String token;
	String content;

	public FriendAdapter(Context context, List list) {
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
		if (convertView == null) {
			holder = new hold();
			convertView = inflater.inflate(R.layout.adapter_friend, null);
			holder.friend_name = (TextView) convertView
					.findViewById(R.id.friend_name);
			holder.friend_add = (TextView) convertView
					.findViewById(R.id.friend_add);
			holder.friend_img = (ImageView) convertView
					.findViewById(R.id.friend_img);
			convertView.setTag(holder);
		} else {
			holder = (hold) convertView.getTag();
		}

		// Entries are cast to UserName, so the raw list must hold only that type.
		final UserName user = (UserName) list.get(position);

		holder.friend_name.setText(user.getUser_name());
		String imgUrl = user.getUser_img();
		// The file name is the text after the last slash: a/b/my_mess_03.png gives my_mess_03.png,
		// a URL with no slash gives the whole string, and null gives an empty string so the check
		// below still runs.
		String path = imgUrl == null ? "" : imgUrl.substring(imgUrl.lastIndexOf("/") + 1,
				imgUrl.length());
		// A recycled row first loses the picture and tag of the row it showed.
		holder.friend_img.setTag(null);
		holder.friend_img.setImageDrawable(null);
		holder.friend_img.setBackgroundResource(R.drawable.people);
		// my_mess_03.png is the default avatar and is not downloaded
		if (!path.equals("my_mess_03.png")) {
			if (user.getUser_img() != null && !user.getUser_img().isEmpty()) {
				final String mUrl = user.getUser_img();
				holder.friend_img.setTag(mUrl);
				holder.friend_img.setScaleType(ScaleType.FIT_XY);
				holder.friend_img.setBackgroundDrawable(null);
				 new ImageDownLoader(context).downloadImage(holder.friend_img,
				 user.getUser_img(), new onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url,ImageView imageView) {
							if(imageView.getTag() !=null && bitmap!=null && imageView.getTag().equals(mUrl)){
								// Before it is shown, the bitmap is replaced by the result of
								// BitmapUtils.getRoundedCornerBitmap with 5.0f, and only when the
								// tag still matches this row's URL.
								bitmap = BitmapUtils.getRoundedCornerBitmap(
										bitmap, 5.0f);
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			}
		}

		// Status "1" shows the friend label; any other status shows the add label, which is the
		// only text the click listener acts on.
		if (user.getStauts().equals("1")) {
			holder.friend_add.setText("已是好友");
		} else {
			holder.friend_add.setText("加为好友");
		}
		// The holder is copied to a final local so the anonymous listener can read and change this
		// row's button.
		final hold hold = holder;
		holder.friend_add.setOnClickListener(new OnClickListener() {

			/**
			 * 加为好友
			 */
			@Override
			public void onClick(View v) {
				if (hold.friend_add.getText().toString().equals("加为好友")) {
					if (AppUtil.checkNetWork(context)) {
						String token = AppUtil.token(context);
						if (token != null && token.trim().length() > 0) {
							try {
								// Each value, the stored token and the target user id included, is
								// URL-encoded as UTF-8 and joined as action, user_token, bb_uid
								// and type=1.
								content = "action=" + URLEncoder.encode("add_friend", "utf-8") + "&user_token="
										+ URLEncoder.encode(token, "utf-8") + "&bb_uid="
										+ URLEncoder.encode(user.getUser_id(), "utf-8") + "&type="
										+ URLEncoder.encode("1", "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							JsonConn.send_code(content, handler);
							// The button switches to the friend label as soon as the request is
							// handed off, so later taps on this row do nothing.
							hold.friend_add.setText("已是好友");
						} else {
							Toast.makeText(context, "请先登录", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG)
								.show();
					}

				}
			}
		});

		return convertView;
	}

	class hold {
		TextView friend_name, friend_add;
		ImageView friend_img;
	}

	/**
	 * Created with no Looper argument, the handler runs on the looper of the thread that builds
	 * the adapter; what values 0 and 1 both toast the string in obj, and other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
			}
		}
	};

}
