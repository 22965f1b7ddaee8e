/*
 * Screen for finding friends. It hands a friend search to JsonConn.search on start and whenever
 * the search label is tapped, and it can also send the phone numbers read from the device
 * contacts. Both requests are built as URL-encoded form strings in the shared content field and go
 * to the same handler. The handler hides the progress bar, then shows the message as a toast for
 * codes 0, 1 and 3, or shows the returned users for code 2. The contacts path reads contacts in
 * phone() on a Timer thread, then returns to the main thread through runOnUiThread to call
 * send_phone().
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.FriendAdapter;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AddFriend extends Activity implements View.OnClickListener {
	TextView hjr_center_text;
	ImageView hjr_left_imag;
	ListView friend_id;
	TextView friend_phone, friend_QQ, friend_no,friend_search;
	FriendAdapter f;
	EditText friend_edit;
	ProgressBar loadin_friend;
	/**
	 * content is overwritten by each request builder just before it is sent. phone_string holds
	 * the comma-joined contact numbers built by phone() and read by send_phone().
	 */
	String content, token,phone_string;
	Map<String, Object> map;
	List<String> list_phone;
	/**
	 * Users shown in the result list. The adapter made in init() wraps this first list object, and
	 * each code-2 message swaps in a new list and a new adapter.
	 */
	List<UserName> list = new ArrayList<UserName>();
	List<String> list1 = new ArrayList<String>();

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			loadin_friend.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(AddFriend.this, messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 1) {
				String messgae = (String) msg.obj;
				Toast.makeText(AddFriend.this, messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {
				// Empties the list the current adapter holds before the field is pointed at the
				// received list.
				if (list != null) {
					list.clear();
				}
				list = (List<UserName>) msg.obj;
				// An empty result hides the list and shows the friend_no view instead.
				if (list.size() > 0) {
					friend_no.setVisibility(View.GONE);
					friend_id.setVisibility(View.VISIBLE);
					f = new FriendAdapter(AddFriend.this, list);
					friend_id.setAdapter(f);
				} else {
					friend_no.setVisibility(View.VISIBLE);
					friend_id.setVisibility(View.GONE);
				}
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(AddFriend.this, messgae, Toast.LENGTH_LONG)
						.show();
			}

		}

	};
	int i = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		token = AppUtil.token(AddFriend.this);
		init();
		// Runs a search at once. The edit box is still empty, so the first request carries an
		// empty search value.
		search();
	}
	/**
	 * Sends the mobile_communication action with the user token and phone_string. phone_string
	 * must already be set by phone(), its only caller here.
	 */
	public void send_phone() {
		if (AppUtil.checkNetWork(AddFriend.this)) {
			// The token is read again rather than reusing the one from onCreate, so a login made
			// after the screen opened is picked up.
			token = AppUtil.token(AddFriend.this);
			// Unlike search(), only a null token is refused here, so an empty token is still sent.
			if (token != null) {
				try {
					content = "action="
							+ URLEncoder.encode("mobile_communication", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode(token, "utf-8")
							+ "&mobile="
							+ URLEncoder.encode(phone_string, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JsonConn.search(content, handler);
			} else {
				Toast.makeText(AddFriend.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AddFriend.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("添加好友");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		loadin_friend = (ProgressBar) findViewById(R.id.loadin_friend);
		friend_no = (TextView) findViewById(R.id.friend_no);
		friend_id = (ListView) findViewById(R.id.friend_id);

		f = new FriendAdapter(AddFriend.this, list);
		friend_id.setAdapter(f);
		friend_edit = (EditText) findViewById(R.id.friend_edit);
		friend_search = (TextView) findViewById(R.id.friend_search);
		friend_search.setOnClickListener(this);
		friend_phone = (TextView) findViewById(R.id.friend_phone1);
		friend_phone.setOnClickListener(this);
		friend_QQ = (TextView) findViewById(R.id.friend_QQ);
		friend_QQ.setOnClickListener(this);
	}

	/**
	 * Sends the search_friend action with the token and the edit-box text. A blank or
	 * whitespace-only entry goes out as an empty value, so "  " is sent as search= with nothing
	 * after it. Any other text is encoded as typed, spaces included.
	 */
	public void search() {
		if (AppUtil.checkNetWork(AddFriend.this)) {
			token = AppUtil.token(AddFriend.this);
			String str = friend_edit.getText().toString();
			// Both a null token and a blank token count as logged out.
			if (token != null && token.trim().length() > 0) {
				if (str.trim().length() > 0) {
					try {
						content = "action="
								+ URLEncoder.encode("search_friend", "utf-8")
								+ "&user_token="
								+ URLEncoder.encode(token, "utf-8")
								+ "&search="
								+ URLEncoder.encode(str, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The handler hides this bar again, whatever code the reply carries.
					loadin_friend.setVisibility(View.VISIBLE);
					JsonConn.search(content, handler);
				} else {
					try {
						content = "action="
								+ URLEncoder.encode("search_friend", "utf-8")
								+ "&user_token="
								+ URLEncoder.encode(token, "utf-8")
								+ "&search="
								+ URLEncoder.encode("", "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					loadin_friend.setVisibility(View.VISIBLE);
					JsonConn.search(content, handler);
				}

			} else {
				Toast.makeText(AddFriend.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AddFriend.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		} else if (v.getId() == R.id.friend_search) {
			search();
		} else if (v.getId() == R.id.friend_phone1) {
			loadin_friend.setVisibility(View.VISIBLE);
			// phone() runs one second later on the Timer's background thread, so the contact
			// queries stay off the main thread. Each tap starts a new Timer, ended once it has run.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					phone();
					timer.cancel();
				}
			};
			timer.schedule(task,1000);

		} else if (v.getId() == R.id.friend_QQ) {
			// The QQ option only shows a toast.
			Toast.makeText(AddFriend.this, "暂不支持此种操作", Toast.LENGTH_LONG)
					.show();

		}

	}
	  /**
	   * Walks every contact and queries that contact's phone rows by CONTACT_ID. It strips spaces
	   * from each number and keeps only the first copy of each, so "12 34" and "1234" give one
	   * entry, "1234". It then joins the numbers, each followed by a comma: entries a and b give
	   * "a,b,".
	   */
	  public void phone() {
		list_phone=new ArrayList<String>();
		// Reset on each run, so a second tap does not append to the previous numbers.
		phone_string="";
		ContentResolver cr = getContentResolver();
		Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (phones.moveToNext()) {
			int nameFieldColumnIndex = phones
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			String contact = phones.getString(nameFieldColumnIndex);

			String contactId = phones.getString(phones
					.getColumnIndex(ContactsContract.Contacts._ID));

			// 联系人
			Cursor phones1 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
					+ " = " + contactId, null, null);
			while (phones1.moveToNext()) {
				String phone_num = phones1.getString(phones1
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phone_num=phone_num.replace(" ", "");
				// contains() scans the whole list, so removing duplicates takes time that grows
				// with the square of the number count.
				if(!list_phone.contains(phone_num)){
				list_phone.add(phone_num);
				Log.i("电话---》",phone_num+"");
				}
			}
			// Each per-contact cursor is closed before the next contact is read.
			phones1.close();
		}
	Log.i("数组大小---》",list_phone.size()+"");
	for(int i=0;i<list_phone.size();i++){
		phone_string+=list_phone.get(i)+",";
	}
	// The request goes out even when no numbers were found. send_phone() may show a toast, so it
	// runs on the main thread.
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			send_phone();
		}
	});
		// The contacts cursor is closed after the send is posted. send_phone() reads only
		// phone_string, never this cursor.
		phones.close();
	    
	}
}
