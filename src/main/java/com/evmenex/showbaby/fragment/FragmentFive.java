/*
 * Drives the "me" tab: a login form that posts phone and password, and rows that open other
 * screens or log out. Which half is visible depends only on the stored token, read back by show()
 * through AppUtil.token, so each change to the token is followed by show().
 */
package com.evmenex.showbaby.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evmenex.showbaby.MyApplication;
import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.AddChildActivity;
import com.evmenex.showbaby.activity.FatherActivity;
import com.evmenex.showbaby.activity.FindPwdCodeActivity;
import com.evmenex.showbaby.activity.LoginCodeActivity;
import com.evmenex.showbaby.activity.ManyActivity;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Tab 5, "me": the log-in form (input_five) while nobody is logged in, else the rows of the
 * logged-in user (many_five). The token is kept in the prefs "input" beside phone and pwd.
 */
public class FragmentFive extends Fragment implements View.OnClickListener {
	View view, input_five, many_five;
	EditText input_phone, input_pwd;
	ProgressBar loadin_input;
	Context context;
	/**
	 * Opened on the same prefs name, "input", that AppUtil.token reads, so a token written here is
	 * what show() sees.
	 */
	SharedPreferences shared;
	String content;
	Handler handler = new Handler() {
		// 0 and 3 carry a message to show; 2 carries the logged-in user with its token.
		public void handleMessage(Message msg) {
			// Hidden for every message, including codes other than 0, 2 and 3, so the spinner does
			// not stay up after any reply.
			loadin_input.setVisibility(View.GONE);
			if (msg.what == 2) {
				UserName user = (UserName) msg.obj;
				// The token must be stored before show(), which decides what to display by reading
				// it back from prefs.
				shared.edit().putString("token", user.getToken()).commit();
				((MyApplication) context.getApplicationContext()).setIsinput(true);
				show();
			} else if (msg.what == 0 || msg.what == 3) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		shared = context.getSharedPreferences("input", Context.MODE_PRIVATE);
		view = inflater.inflate(R.layout.fragment_five_layout, container, false);
		input_five = view.findViewById(R.id.input_five);
		many_five = view.findViewById(R.id.many_five);
		input_phone = (EditText) view.findViewById(R.id.input_phone);
		input_pwd = (EditText) view.findViewById(R.id.input_pwd);
		loadin_input = (ProgressBar) view.findViewById(R.id.loadin_input);
		int[] ids = { R.id.five_input, R.id.five_login, R.id.five_find_pwd, R.id.five_father, R.id.five_add_child,
				R.id.five_other, R.id.five_out };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register and find-password leave the phone and password here for the form.
		input_phone.setText(shared.getString("phone", ""));
		input_pwd.setText(shared.getString("pwd", ""));
		// Called here too, so a login or logout made on another screen while this tab was paused
		// shows on return.
		show();
	}

	/** The form while logged out, the rows while logged in. */
	void show() {
		// Example: token "" gives in false, showing the form and hiding the rows.
		boolean in = AppUtil.token(context).length() > 0;
		input_five.setVisibility(in ? View.GONE : View.VISIBLE);
		many_five.setVisibility(in ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.five_input) {
			input();
		} else if (vid == R.id.five_out) {
			// Only the token is removed; phone and pwd stay in prefs, so the form shown next still
			// holds them.
			shared.edit().remove("token").commit();
			show();
		} else {
			// five_other, and any other id not named before it, falls through to ManyActivity.
			Class<?> to = vid == R.id.five_login ? LoginCodeActivity.class
					: vid == R.id.five_find_pwd ? FindPwdCodeActivity.class
					: vid == R.id.five_father ? FatherActivity.class
					: vid == R.id.five_add_child ? AddChildActivity.class : ManyActivity.class;
			startActivity(new Intent(context, to));
		}
	}

	public void input() {
		String phone = input_phone.getText().toString().trim();
		// The phone is trimmed but the password is not, so spaces in a password are sent as typed.
		String pwd = input_pwd.getText().toString();
		// Checks run in order phone, password, network; the first that fails shows a toast and
		// nothing is sent.
		if (phone.length() == 0) {
			Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if (pwd.length() == 0) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (AppUtil.checkNetWork(context)) {
			try {
				// Each value is URL-encoded as UTF-8 so that symbols in the password survive the
				// form body.
				content = "action=" + URLEncoder.encode("login", "utf-8") + "&phone=" + URLEncoder.encode(phone, "utf-8")
						+ "&password=" + URLEncoder.encode(pwd, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			loadin_input.setVisibility(View.VISIBLE);
			JsonConn.input(content, handler);
		} else {
			Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
}
