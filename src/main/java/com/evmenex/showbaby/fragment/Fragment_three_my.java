/*
 * Lists the current user's replies page by page in a pull-to-refresh list and lets the user answer
 * one of them. Tapping a row stores that row's article id and reply id and opens the keyboard on
 * the edit box. send_comment posts the answer with those ids; on success the text is cleared and
 * the list reloads from page 1. The handler receives every server reply: codes 0 and 3 show a
 * toast, 1 marks a sent answer, and 2 delivers a page of replies that is merged into list and
 * advances page.
 */
package com.evmenex.showbaby.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.adapter.FragmentMyAdapter;
import com.evmenex.showbaby.entity.Reply;
import com.evmenex.showbaby.entity.ReplyList;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.utils.Utils;
import com.evmenex.showbaby.view.XListViewHJR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Fragment_three_my extends Fragment implements XListViewHJR.IXListViewListHJR {
	View view;
	EditText gragment_three_edit;
	TextView fragment_send, title_my;
	String token, content;
	View three_my;
	String article_id,id;
	XListViewHJR my_list;
	FragmentMyAdapter adapter2;
	Context context;
	/**
	 * Holds the most recently received page only; onLoadMore checks its size to decide whether
	 * more pages may exist.
	 */
	List<Reply> l = new ArrayList<Reply>();
	/**
	 * All rows shown so far; the adapter is bound to this same object, so it is only cleared and
	 * refilled, never replaced.
	 */
	List<Reply> list = new ArrayList<Reply>();
	/**
	 * Next page to request, kept as a string because it is URL-encoded into the query.
	 */
	String page = "1";
	ProgressBar loadin_fragment_my;
	/**
	 * 1 shows the spinner for a request; onRefresh and onLoadMore set it to 0 so pulls rely on the
	 * list's own indicator.
	 */
	int load = 1;
	LinearLayout fragment_buttom_lin;
	int index;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadin_fragment_my.setVisibility(View.GONE);
			// Every reply, error or not, ends any running pull-refresh or load-more.
			onLoad();
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				if (context != null) {
					Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 1) {
				gragment_three_edit.setText("");
				if (context != null) {
					Toast.makeText(context, "回复成功", Toast.LENGTH_LONG).show();
				}
				// 再次发起我的评论的请求, from page 1 again: the list is reloaded, not the next
				// page appended.
				page = "1";
				my_message();
			} else if (msg.what == 2) {
				ReplyList reply = (ReplyList) msg.obj;
				// Page "1" or "0" is a fresh first page, so the old rows are dropped; any other
				// page number is appended.
				if (reply.getPage_no().equals("1")
						|| reply.getPage_no().equals("0")) {
					list.clear();
				}
				l = reply.getReply_list();
				for (int i = 0; i < l.size(); i++) {
					list.add(l.get(i));
				}
				// String comparison: a full page of 10 that is not the last page (for example page
				// "2" of "3") picks footer mode 101; a short page or the last page (page "3" of
				// "3") picks 102.
				if (l.size() == 10
						&& !reply.getPage_no().equals(reply.getTotal_page())) {
					adapter2.notifyDataSetChanged();
					my_list.removeFootViewHJR(101);
				} else {
					adapter2.notifyDataSetChanged();
					my_list.removeFootViewHJR(102);
				}
				my_list.setPullLoadEnable(true);
				my_list.setPullRefreshEnable(true);
				adapter2.notifyDataSetChanged();
				// Advances from the requested counter, not from the page number in the reply:
				// after page "1" arrives, page becomes "2".
				int index = Integer.parseInt(page) + 1;
				page = index + "";
				// The bottom reply bar is shown only while there is at least one row to answer.
				if (list.size() == 0) {
					fragment_buttom_lin.setVisibility(View.GONE);
				} else {
					fragment_buttom_lin.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				if (context != null) {
					Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
				}
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and loaded only once; later calls detach the kept view from its old
		// parent and return it.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_three_my, null);
			context = getActivity();
			init(view);
			my_message();
		}
		return view;
	}

	// 找控件
	public void init(View view) {
		loadin_fragment_my = (ProgressBar) view
				.findViewById(R.id.loadin_fragment_my);
		fragment_buttom_lin = (LinearLayout) view
				.findViewById(R.id.fragment_buttom_lin);
		gragment_three_edit = (EditText) view
				.findViewById(R.id.gragment_three_edit);
		fragment_send = (TextView) view.findViewById(R.id.fragment_send);
		fragment_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send_comment();
				Utils.hinKeyBoard(context, gragment_three_edit);
			}
		});
		my_list = (XListViewHJR) view.findViewById(R.id.my_list);
		adapter2 = new FragmentMyAdapter(getActivity(), list);
		my_list.setAdapter(adapter2, 102);
		my_list.setPullLoadEnable(true);
		my_list.setPullRefreshEnable(true);
		my_list.setXListViewListener(this);
		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Rows are read one place before the tapped position: a tap at position 1 selects
				// list[0].
				index = position - 1;
				article_id = list.get(position - 1).getArticle_id();
				//id为被回复的评论id
				id=list.get(position - 1).getReply_id();
				gragment_three_edit.setFocusable(true);
				gragment_three_edit.setFocusableInTouchMode(true);
				gragment_three_edit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) gragment_three_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(gragment_three_edit, 0);
			}
		});

	}

	// 发表评论的请求
	public void send_comment() {
		// Without a token nothing happens and no message is shown. Empty text and an unchosen row
		// each show a toast instead of sending.
		if (AppUtil.checkNetWork(context)) {
			token = AppUtil.token(context);
			String text = gragment_three_edit.getText().toString();
			if (token == null || token.trim().length() <= 0) {
			} else {
				if (text == null || text.trim().length() <= 0) {
					Toast.makeText(context, "请输入评论的内容", Toast.LENGTH_LONG)
							.show();
				} else {
					// article_id and id are set together by a row tap, so a non-null article_id
					// means a reply target was chosen.
					if (article_id != null) {
						try {
							content = "action="
									+ URLEncoder.encode("send_article_comment",
											"utf-8")
									+ "&article_id="
									+ URLEncoder.encode(article_id, "utf-8")
									+ "&user_token="
									+ URLEncoder.encode(token, "utf-8")
									+ "&content="
									+ URLEncoder.encode(text, "utf-8")
									+ "&reply_comment="
									+ URLEncoder.encode(id, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						loadin_fragment_my.setVisibility(View.VISIBLE);
						JsonConn.send_code(content, handler);
					} else {
						Toast.makeText(context, "请选择回复的用户", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		} else {
			Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	public void my_message() {
		if (AppUtil.checkNetWork(getActivity())) {
			token = AppUtil.token(getActivity());
			// With no token the list is emptied and the pull indicators are stopped locally; no
			// request is sent.
			if (token == null || token.trim().length() <= 0) {
				if (list != null) {
					list.clear();
				}
				adapter2.notifyDataSetChanged();
				my_list.removeFootViewHJR(102);
				onLoad();
			} else {
				try {
					content = "action=" + URLEncoder.encode("review_mine", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode(token, "utf-8") + "&page="
							+ URLEncoder.encode(page, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The spinner shows only on requests made before any pull; the handler hides it
				// again.
				if (load == 1) {
					loadin_fragment_my.setVisibility(View.VISIBLE);
				}
				JsonConn.reply_my(content, handler);
			}
		} else {
			Toast.makeText(getActivity(), "请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to "1" makes the handler clear the old rows when the reply arrives.
		page = "1";
		load = 0;
		my_message();
	}

	@Override
	public void onLoadMore() {
		// A last page with fewer than 10 rows is treated as the end, so no further request is
		// made.
		if (l.size() >= 10) {
			load = 0;
			my_message();
		}
	}

	/**
	 * Stops both pull indicators; both the handler and the no-token path call it.
	 */
	private void onLoad() {
		my_list.stopRefresh();
		my_list.stopLoadMore();
	}
}
