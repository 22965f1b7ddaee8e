/*
 * Shows a message list in which each MyMessage's type string picks one of five row kinds:
 * birthday, notice, friend request, invitation and reply reminder. getView builds or reuses a
 * holder per layout and fills in title and content; reply reminders reuse the birthday layout with
 * a fixed title. Friend-request rows carry two buttons that call notice, which sends a
 * confirm_friend request through JsonConn and then posts message 3 with the message id to the
 * caller's Handler.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.MyMessage;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<MyMessage> l;
	/**
	 * Last message read by getItemViewType or getView; because both calls overwrite it, it only
	 * holds the current row right after it is set.
	 */
	MyMessage m;
	final int VIEW_TYPE = 4;
	final int TYPE_1 = 0;// message_bir
	final int TYPE_2 = 1;// message_notice
	final int TYPE_3 = 2;// message_friend
	final int TYPE_4 = 3;// message_invate
	final int TYPE_5 = 4;// 回复提醒

	/**
	 * Caller's Handler; it is passed to JsonConn.send_code and receives the what = 3 message from
	 * notice.
	 */
	Handler handler;
	/**
	 * Body of the most recent confirm request; as a field it keeps its value between calls.
	 */
	String content;
	String token;

	public MyMessageAdapter(Context context, List<MyMessage> l, Handler handler) {
		this.context = context;
		this.l = l;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// This also overwrites the shared field m; getView sets it again before binding. A type
		// it does not know shows as a notice.
		m = l.get(position);
		String tag = m.getType();
		return tag.equals("1") ? TYPE_1 : tag.equals("2") ? TYPE_2 : tag
				.equals("3") ? TYPE_3 : tag.equals("4") ? TYPE_4 : tag
				.equals("5") ? TYPE_5 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		// Five types, values 0 to 4, with one recycle pool each; TYPE_1 and TYPE_5 share a layout
		// but keep separate pools.
		return 5;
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
		BirthdayHolder birHolder = null;
		NoticeHolder noticeHolder = null;
		FriendHolder friendHolder = null;
		InviteHolder inviteHolder = null;

		int type = getItemViewType(position);

		if (convertView == null) {
			if (type == TYPE_1) {
				birHolder = new BirthdayHolder();
				convertView = inflater.inflate(R.layout.message_bir, null);
				birHolder.message_bir_content = (TextView) convertView
						.findViewById(R.id.message_bir_content);
				birHolder.message_bir_title = (TextView) convertView
						.findViewById(R.id.message_bir_title);

				convertView.setTag(birHolder);
			} else if (type == TYPE_2) {
				noticeHolder = new NoticeHolder();
				convertView = inflater.inflate(R.layout.message_notice, null);
				noticeHolder.message_notice_content = (TextView) convertView
						.findViewById(R.id.message_notice_content);
				noticeHolder.message_notice_title = (TextView) convertView
						.findViewById(R.id.message_notice_title);
				convertView.setTag(noticeHolder);
			} else if (type == TYPE_3) {
				friendHolder = new FriendHolder();
				convertView = inflater.inflate(R.layout.message_friend, null);
				friendHolder.message_friend_title = (TextView) convertView
						.findViewById(R.id.message_friend_title);
				friendHolder.message_friend_content = (TextView) convertView
						.findViewById(R.id.message_friend_content);
				friendHolder.message_friend_yes = (TextView) convertView
						.findViewById(R.id.message_friend_yes);
				friendHolder.message_friend_no = (TextView) convertView
						.findViewById(R.id.message_friend_no);
				convertView.setTag(friendHolder);
			} else if (type == TYPE_4) {
				inviteHolder = new InviteHolder();
				convertView = inflater.inflate(R.layout.message_invate, null);
				inviteHolder.message_invate_content = (TextView) convertView
						.findViewById(R.id.message_invate_content);
				inviteHolder.message_invate_title = (TextView) convertView
						.findViewById(R.id.message_invate_title);
				convertView.setTag(inviteHolder);
			}
			else if (type == TYPE_5) {
				// Reply reminders reuse the birthday layout and its holder.
				birHolder = new BirthdayHolder();
				convertView = inflater.inflate(R.layout.message_bir, null);
				birHolder.message_bir_content = (TextView) convertView
						.findViewById(R.id.message_bir_content);
				birHolder.message_bir_title = (TextView) convertView
						.findViewById(R.id.message_bir_title);

				convertView.setTag(birHolder);
			}
		} else {
			if (type == TYPE_1) {
				birHolder = (BirthdayHolder) convertView.getTag();
			} else if (type == TYPE_2) {
				noticeHolder = (NoticeHolder) convertView.getTag();
			} else if (type == TYPE_3) {
				friendHolder = (FriendHolder) convertView.getTag();
			} else if (type == TYPE_4) {
				inviteHolder = (InviteHolder) convertView.getTag();
			} else if (type == TYPE_5) {
				birHolder = (BirthdayHolder) convertView.getTag();
			}
		}

		if (type == TYPE_1) {
			m = l.get(position);
			birHolder.message_bir_content.setText(m.getContent());
			birHolder.message_bir_title.setText(m.getTitle());
		} else if (type == TYPE_2) {
			m = l.get(position);
			noticeHolder.message_notice_content.setText(m.getContent());
			noticeHolder.message_notice_title.setText(m.getTitle());
		} else if (type == TYPE_3) {
			m = l.get(position);
			friendHolder.message_friend_content.setText(m.getContent());
			friendHolder.message_friend_title.setText(m.getTitle());
			// 记住本行的消息，避免点击时使用最后绑定的消息
			final MyMessage rowMessage = m;

			// The yes button sends type "1" and the no button type "2" for this row's id;
			// listeners are replaced on each bind, so a reused view acts for its current row.
			friendHolder.message_friend_yes
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							notice(rowMessage.getId(), "1");
						}
					});
			friendHolder.message_friend_no
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							notice(rowMessage.getId(), "2");
						}
					});

		} else if (type == TYPE_4) {
			m = l.get(position);
			inviteHolder.message_invate_content.setText(m.getContent());
			inviteHolder.message_invate_title.setText(m.getTitle());
		}
		else if (type == TYPE_5) {
			m = l.get(position);
			birHolder.message_bir_content.setText(m.getContent());
			// The title is fixed text; only the content comes from the message.
			birHolder.message_bir_title.setText("回复提醒");
		}
		return convertView;
	}

	public void notice(String id, String type) {
		// Without network, or without a non-blank stored token, only a toast is shown and nothing
		// is sent.
		if (AppUtil.checkNetWork(context)) {
			token = AppUtil.token(context);
			if (token == null || token.trim().length() <= 0) {
				Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			} else {
				try {
					// Each value is URL-encoded into a form body; id 42 with type 1 gives
					// action=confirm_friend&id=42&type=1.
					content = "action="
							+ URLEncoder.encode("confirm_friend", "utf-8")
							+ "&id=" + URLEncoder.encode(id, "utf-8") + "&type="
							+ URLEncoder.encode(type, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JsonConn.send_code(content, handler);
				// Posted once send_code returns, with what = 3 and the message id in obj.
				Message msg = new Message();
				msg.what = 3;
				msg.obj=id;
				handler.sendMessage(msg);
			}
		} else {
			Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	class BirthdayHolder {// //生日提醒
		TextView message_bir_title;
		TextView message_bir_content;
	}

	class NoticeHolder {// //通知提醒
		TextView message_notice_title;
		TextView message_notice_content;
	}

	class FriendHolder {// //好友请求
		TextView message_friend_title;
		TextView message_friend_content;
		TextView message_friend_yes;
		TextView message_friend_no;
	}

	class InviteHolder {// //邀请提醒
		TextView message_invate_title;
		TextView message_invate_content;
	}

}
