package com.evmenex.showbaby.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.MyApplication;
import com.evmenex.showbaby.R;
import com.evmenex.showbaby.activity.ActionDetailActivity;
import com.evmenex.showbaby.activity.ActionVedioDetailActivity;
import com.evmenex.showbaby.activity.AddActionActivity;
import com.evmenex.showbaby.activity.AddCameraActionActivity;
import com.evmenex.showbaby.activity.MyMessageActivity;
import com.evmenex.showbaby.adapter.ChildListAdapter;
import com.evmenex.showbaby.entity.Action;
import com.evmenex.showbaby.entity.ActionList;
import com.evmenex.showbaby.entity.Version;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FragmentOne extends Fragment implements OnClickListener {

	/**
	 * Set once the last page has arrived or there is no token. While true, scrolling to the bottom
	 * requests nothing.
	 */
	private boolean isLoadFinished;
	public static final int PAGE_SIZE = 10;
	/**
	 * Upper bound on items kept in the list, 10 pages of PAGE_SIZE (100 items); no more pages are
	 * requested once it is reached.
	 */
	private static final int COUNT = 10 * PAGE_SIZE;

	private LinearLayout one_focus, one_friend;
	RelativeLayout one_message, fragment_cmaera;
	MyApplication app;
	Context context;
	ActionList action_list;
	View view;
	GridView fragment_one_grid;
	TextView message_num;
	ChildListAdapter adapter;
	List<Action> list = new ArrayList<Action>();
	ProgressBar loadin_one;
	String token;
	Version vi;
	private Display display;
	private int itemWidth;
	
	List<Action> list1 = new ArrayList<Action>();
	
	String content,page = "1";
	String type = "1";
	/**
	 * False from the moment a load-more request is sent until its reply is handled.
	 */
	private boolean isload = true;
	/**
	 * "1" shows the full-screen progress bar for a first-page load. "0" is a load-more, shown
	 * through the footer instead.
	 */
	String load = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across onCreateView calls. It must be detached from its previous parent
		// because a View can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			try {
				context = getActivity();
			} catch (Exception e) {
				context = getActivity();
			}
			view = inflater.inflate(R.layout.fragment_noe_layout, null);
			display = getActivity().getWindowManager().getDefaultDisplay();
			// Each grid item gets half the display width, e.g. 1080 px gives 540.
			itemWidth = display.getWidth() / 2;
			app = (MyApplication) getActivity().getApplication();
			init(view);
			click();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("tag", "onResume--->");
		version();
		// An empty list always triggers a load of page 1. Otherwise a reload happens only when
		// the application flag is set, and the flag is cleared so it fires once.
		if(list.size()==0){
			page = "1";
			class_list();
		} else {
			if(app.isIsinput()){
				app.setIsinput(false);
				type = "1";
				page = "1";
				load = "1";
				class_list();
			}
		}
		token = AppUtil.token(getActivity());
		// Only a non-null but blank token clears the list and stops paging. A null token leaves
		// the list as it is.
		if (token != null && token.trim().length() == 0) {
			if(list != null && !list.isEmpty()){
				list.clear();
			} 
			isLoadFinished = true;
			adapter.setFootreViewEnable(false);
			adapter.notifyDataSetChanged();
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
		}
	}

	public void init(View v) {
		one_focus = (LinearLayout) v.findViewById(R.id.one_focus);
		one_focus.setSelected(true);

		one_friend = (LinearLayout) v.findViewById(R.id.one_friend);
		one_message = (RelativeLayout) v.findViewById(R.id.one_message);
		one_friend = (LinearLayout) v.findViewById(R.id.one_friend);
		fragment_cmaera = (RelativeLayout) v.findViewById(R.id.fragment_cmaera);
		fragment_one_grid = (GridView) v.findViewById(R.id.fragment_one_grid);
		loadin_one = (ProgressBar) v.findViewById(R.id.loadin_one);
		adapter = new ChildListAdapter(context, list, itemWidth);
		fragment_one_grid.setAdapter(adapter);
		// The hosting activity must implement OnClickListener, or this cast throws.
		adapter.setOnFooterViewClickListener((OnClickListener) context);
		message_num = (TextView) v.findViewById(R.id.message_num);
		
		fragment_one_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                	//当控件滚动到最底部时
                    if(view.getLastVisiblePosition() == view.getCount()-1){
                            if(!isLoadFinished && isload){
                                    loadMoreData();
                                    isload = false;
                            }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
            }
		});
		fragment_one_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent();
				Action action = list.get(arg2);
				// Type "1" opens the picture detail and "2" the video detail. Any other type is
				// ignored.
				if(action.getType().equals("1")){
					intent.setClass(getActivity(), ActionDetailActivity.class);
					intent.putExtra("id", action.getId());
					startActivity(intent);
				} else if(action.getType().equals("2")){
					intent.setClass(getActivity(), ActionVedioDetailActivity.class);
					intent.putExtra("id", action.getId());
					startActivity(intent);
				}
			}
		});

	}
	
	/**
	 * 版本接口
	 */
	public void version(){
		if(AppUtil.checkNetWork(getActivity())){
			token = AppUtil.token(getActivity());
			if (token != null && token.trim().length() > 0) {
				try {
					content = "action=" + URLEncoder.encode("version_num", "utf-8")
							+ "&user_token=" + URLEncoder.encode(token, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				JsonConn.acquire_version(content, handler);
			} else {
				Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	public void class_list() {
		if(AppUtil.checkNetWork(getActivity())){
			token = AppUtil.token(getActivity());
			if (token != null && token.trim().length() > 0) {
				try {
					// UTF-8 is always supported by Java, so the catch below is not expected to
					// run. If it did, content would keep its previous value.
					content = "action=" + URLEncoder.encode("watch_dynamic", "utf-8")+"&type="+ URLEncoder.encode(type, "utf-8")+"&page="+ URLEncoder.encode(page, "utf-8")
							+ "&user_token=" + URLEncoder.encode(token, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if(load.equals("1")){
					loadin_one.setVisibility(View.VISIBLE);
				}
				JsonConn.action_list(content, handler);
			} else {
				handler.obtainMessage(3, "请先登录").sendToTarget();
			}
		}else {
			handler.obtainMessage(3, "请检测网络设置").sendToTarget();
		}
	}

	public void click() {
		one_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyMessageActivity.class);
				startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
			}
		});
		one_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				one_friend.setSelected(true);
				one_focus.setSelected(false);
				// Switching tabs resets to page 1, so the reply comes back as a first page and
				// replaces the list.
				type = "2";
				page = "1";
				load = "1";
				class_list();
			}
		});
		one_focus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				one_focus.setSelected(true);
				one_friend.setSelected(false);
				type = "1";
				page = "1";
				load = "1";
				class_list();
			}
		});
		fragment_cmaera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View v1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_add, null);
				final Dialog dia = new Dialog(getActivity(), R.style.dialog2);
				// The dialog can only be closed through its own buttons, not by back or an outside
				// touch.
				dia.setCancelable(false);
				dia.setContentView(v1);
				dia.show();

				Window dialogWindow = dia.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);

				// 获取屏幕宽度适应手机适应手机
				WindowManager m = getActivity().getWindowManager();
				Display d = m.getDefaultDisplay();
				// 获取对话框当前的参数值// 获取对话框当前的参数值
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				// Stretches the bottom dialog to the full display width.
				p.width = d.getWidth();
				dialogWindow.setAttributes(p);

				TextView add_cramera = (TextView) v1
						.findViewById(R.id.add_cramera);
				TextView add_vidio = (TextView) v1.findViewById(R.id.add_vidio);
				TextView add_cancel = (TextView) v1
						.findViewById(R.id.add_cancel);
				add_vidio.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), AddActionActivity.class);
						startActivity(intent);
						dia.dismiss();
					}
				});
				add_cramera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								AddCameraActionActivity.class);
						startActivity(intent);
						dia.dismiss();
					}
				});
				add_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dia.dismiss();
					}
				});
			}
		});
	}
	
	private void loadMoreData() {
        if (adapter != null) {
                adapter.setFooterViewStatus(2);
        }
        load = "0";
        class_list();
    }
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			
			// Every reply hides the progress bar, whatever its kind, and re-arms the scroll trigger
			// with the footer waiting, so one load-more request is in flight at a time and a failed
			// one can be made again.
			loadin_one.setVisibility(View.GONE);
			isload = true;
			adapter.setFooterViewStatus(1);
			
			switch (msg.what) {
			case 0:
				String messgae = (String) msg.obj;
				Toast.makeText(context, messgae, Toast.LENGTH_LONG).show();
				break;
			case 2:// 动态列表
				action_list = (ActionList) msg.obj;
				if(action_list!=null){					
					// A page_no of "1" or "0" marks a fresh first page. The list is emptied and a
					// new adapter is installed so earlier items and the footer state do not carry
					// over.
					if(action_list.getPage_no().equals("1")||action_list.getPage_no().equals("0")){
						 list.clear(); 
						 adapter.setFootreViewEnable(false);
						 isLoadFinished = false;
						 adapter = new ChildListAdapter(context, list,itemWidth);
						 fragment_one_grid.setAdapter(adapter);
					}
					// While the footer is enabled, the last list entry is the null placeholder
					// added below. It is removed before appending so the new items follow the real
					// items.
					if (adapter.isFooterViewEnable()) {
                        list.remove(list.get(list.size() - 1));
                    }
					// The next request asks for the page after the one just shown, counted locally
					// rather than taken from the reply: "1" becomes "2", "2" becomes "3".
					int index = (Integer.parseInt(page));
					page = (index + 1) + "";
					list1 = action_list.getAction();
					for (int i = 0; i < list1.size(); i++) {
						Action gift = list1.get(i);
						list.add(gift);
					}
					
					// Paging stops on a short page, when the list reaches COUNT items, or when
					// total_page equals page_no as strings. Otherwise a null entry is appended for
					// the adapter's footer.
					if (list1.size() < PAGE_SIZE || list.size() >= COUNT || action_list.getTotal_page().equals(action_list.getPage_no())) {
                        isLoadFinished = true;
                        adapter.setFootreViewEnable(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        list.add(null);
                        adapter.setFootreViewEnable(true);
                        adapter.notifyDataSetChanged();
                    }
				}
				break;
			case 3:
				String mes3 = (String) msg.obj;
				Toast.makeText(context, mes3, Toast.LENGTH_LONG).show();
				break;
			case 5://版本信息接口
				vi = (Version) msg.obj;
				// A positive message count shows the badge with the number drawn on it. Zero or
				// less hides it.
				Integer num = Integer.parseInt(vi.getMsg_num());
				if(num>0){
					message_num.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_forum_topic_group_bg_nor);
					bitmap = generatorContactCountIcon(bitmap,num);
					message_num.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					message_num.setVisibility(View.GONE);
				}
				int version = Integer.parseInt(vi.getVersion_num());
				// A server version_num above the installed versionCode offers the update. The
				// commit button opens load_link through ACTION_VIEW.
				if(version>getVersion()){
					View v = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
					final Dialog dia = new Dialog(context, R.style.dialog1);
					dia.setContentView(v);
					dia.show();

					Window dialogWindow = dia.getWindow();
					// 获取屏幕宽度适应手机适应手机
					WindowManager m = ((Activity) context).getWindowManager();
					Display d = m.getDefaultDisplay();
					// 获取对话框当前的参数值// 获取对话框当前的参数值
					WindowManager.LayoutParams p = dialogWindow.getAttributes();
					// The update dialog is 80% of display width, e.g. 1080 px gives 864.
					p.width = (int) (d.getWidth() * 0.8);
					dialogWindow.setAttributes(p);
					
					TextView dialog_cancel = (TextView) v
							.findViewById(R.id.dialog_cancel);
					TextView dialog_commit = (TextView) v
							.findViewById(R.id.dialog_commit);
					TextView view = (TextView) v.findViewById(R.id.dialog_version);
					dialog_commit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(vi.getLoad_link()));
							startActivity(intent);
							dia.dismiss();
						}
					});
					dialog_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});
				}
				
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
	}
	/**
	 * Returns null when the drawable is not a BitmapDrawable.
	 */
	private Bitmap getResIcon(Resources res, int resId) {
		Drawable icon = res.getDrawable(resId);
		Bitmap bitmap = null;
		if (icon instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) icon;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	private Bitmap generatorContactCountIcon(Bitmap icon, int num) {
		int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		Log.d("tag", "the icon size is " + iconSize);
			
		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);
	
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);

		// The whole source bitmap is scaled into a square of the platform app icon size.
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dst = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(icon, src, dst, iconPaint);

		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		countPaint.setColor(Color.RED);
		countPaint.setTextSize(60f);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		/* 一位数字的处理 如果是两位数字就包含十位了 */
		canvas.drawText(String.valueOf(num), iconSize / 2 - 18, iconSize / 2+22, countPaint);
		return contactIcon;
	}
	
	public int getVersion() {
	    PackageManager manager = context.getPackageManager();
	    // Falls back to 1 when the package info cannot be read.
	    int version = 1;
	    try {
	    	PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        version = info.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}

}
