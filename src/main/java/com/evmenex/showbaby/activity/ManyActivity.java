/*
 * Settings screen that links to several other activities, shows the size of an image cache folder
 * and checks the installed app against a server-side version number. onCreate requests the server
 * version and wires up the clickable rows. The reply arrives on the handler, which either just
 * toggles the new-version marker or opens a dialog, depending on the type field. type is "1" for
 * the automatic check at start and becomes "2" when the user taps the update row, so one reply
 * path serves both cases. onResume measures the cache again each time the screen returns to the
 * foreground.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.Version;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

public class ManyActivity extends Activity implements View.OnClickListener {

	ImageView hjr_left_imag;//返回键
	TextView hjr_center_text;//中间的标题
	
	RelativeLayout five_private;//隐私协议
	
	RelativeLayout five_back;//意见反馈
	
	RelativeLayout five_use;//使用引导
	
	RelativeLayout five_about;//关于我们
	
	RelativeLayout push_set;//推送设置
	
	RelativeLayout clear_cache;//清除缓存
	
	TextView cache_size;//缓存大小
	
	RelativeLayout version_update;//检测更新
	
	ImageView version_right;
	
	/**
	 * Selects how the version reply is shown: "1" only marks the row, "2" opens a dialog; the
	 * first tap on the update row sets it to "2" and nothing sets it back.
	 */
	String type="1";
	String token;
	String content;
	/**
	 * Latest reply from the version request; it is kept in a field so the download button's
	 * listener can read its link after the handler has returned.
	 */
	Version vi;
	
	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it runs
	 * on the main thread and may touch views. what 0 carries an error text for a toast, what 5
	 * carries a Version object, and other codes are ignored.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				String messgae=(String) msg.obj;
				Toast.makeText(ManyActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
			else if (msg.what==5) {
				
				vi=(Version) msg.obj;
				// version_num must be plain decimal text or parseInt throws; for example "12"
				// against an installed versionCode of 11 counts as newer.
				int version=Integer.parseInt(vi.getVersion_num());
				
				if (type.equals("1")) {
					// Silent check: it only shows or hides the marker image beside the update row.
					if (version>getVersion()) {
						version_right.setVisibility(View.VISIBLE);
					}else {
						version_right.setVisibility(View.GONE);
					}
				}else {
					
					if (version>getVersion()) {
						// A newer build exists, so the dialog's confirm button leads to the
						// download link.
						View dialogView = LayoutInflater.from(ManyActivity.this).inflate(
								R.layout.dialog_version, null);
						final Dialog dia = new Dialog(ManyActivity.this,
								R.style.dialog1);
						dia.setContentView(dialogView);
						dia.show();

						Window dialogWindow = dia.getWindow();
						WindowManager m = getWindowManager();
						Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
						WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
						// For example, a 1080-pixel-wide display gives a dialog 864 pixels wide;
						// the cast drops any fraction.
						p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
						dialogWindow.setAttributes(p);
						
						TextView dialog_cancel=(TextView) dialogView.findViewById(R.id.dialog_cancel);
						TextView dialog_commit=(TextView) dialogView.findViewById(R.id.dialog_commit);
						TextView dialog_version=(TextView) dialogView.findViewById(R.id.dialog_version);
						
						dialog_commit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								// ACTION_VIEW hands the link to whichever app handles that URI,
								// and the dialog is dismissed afterwards.
								Intent intent = new Intent(Intent.ACTION_VIEW);    
								intent.setData(Uri.parse(vi.getLoad_link()));    
								startActivity(intent);
								
								dia.dismiss();
							}
						});
						dialog_cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								dia.dismiss();
							}
						});
					
					}else {
						
						// Up to date: the same dialog layout is used, but the text shows the
						// installed version name and both buttons only close it.
						View dialogView = LayoutInflater.from(ManyActivity.this).inflate(
								R.layout.dialog_version, null);
						final Dialog dia = new Dialog(ManyActivity.this,
								R.style.dialog1);
						dia.setContentView(dialogView);
						dia.show();

						Window dialogWindow = dia.getWindow();
						WindowManager m = getWindowManager();
						Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
						WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
						p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
						dialogWindow.setAttributes(p);
						
						TextView dialog_cancel=(TextView) dialogView.findViewById(R.id.dialog_cancel);
						TextView dialog_commit=(TextView) dialogView.findViewById(R.id.dialog_commit);
						TextView dialog_version=(TextView) dialogView.findViewById(R.id.dialog_version);
						
						dialog_version.setText("当前为最新版本\tV"+getVersionName());
						
						dialog_commit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								dia.dismiss();
							}
						});
						dialog_cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								dia.dismiss();
							}
						});
						
					}
				}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_many);
		// The request starts before init runs, but a reply posted to the handler is processed only
		// after onCreate returns, by which time init has looked up version_right.
		version();
		init();
	}
	public void init()
	{
		hjr_center_text=(TextView)findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("其他");
		
		hjr_left_imag=(ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		
		five_private=(RelativeLayout)findViewById(R.id.five_private);
		
		five_back=(RelativeLayout)findViewById(R.id.five_back);
		
		five_use=(RelativeLayout)findViewById(R.id.five_use);
		
		five_about=(RelativeLayout)findViewById(R.id.five_about);
		
		push_set=(RelativeLayout)findViewById(R.id.push_set);
		
		clear_cache=(RelativeLayout)findViewById(R.id.clear_cache);
		
		cache_size=(TextView)findViewById(R.id.cache_size);
		
		version_update=(RelativeLayout)findViewById(R.id.version_update);
		
		version_right=(ImageView)findViewById(R.id.version_right);
		
		clear_cache.setOnClickListener(this);
		five_private.setOnClickListener(this);
		five_back.setOnClickListener(this);
		five_about.setOnClickListener(this);
		five_use.setOnClickListener(this);
		push_set.setOnClickListener(this);
		version_update.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each row opens its own screen; the back arrow closes this one, and the update row runs
		// the check again in dialog mode.
		if (v.getId()==R.id.hjr_left_imag) {
			
			finish();
			
		}
		else if (v.getId()==R.id.five_private) {
			
			Intent intent=new Intent();
			intent.setClass(ManyActivity.this, PrivateActivity.class);
			startActivity(intent);
			
		}else if (v.getId()==R.id.five_back) {
			
			Intent intent=new Intent();
			intent.setClass(ManyActivity.this, FeedBackActivity.class);
			startActivity(intent);
			
		}else if (v.getId()==R.id.five_use) {
			
			Intent intent=new Intent();
			intent.setClass(ManyActivity.this, InstructionsActivity.class);
			startActivity(intent);
			
		}else if (v.getId()==R.id.five_about) {
			
			Intent intent=new Intent();
			intent.setClass(ManyActivity.this, AboutActivity.class);
			startActivity(intent);
			
		}else if (v.getId()==R.id.push_set) {
			
			Intent intent=new Intent();
			intent.setClass(ManyActivity.this, PushSet.class);
			startActivity(intent);
			
		}else if (v.getId()==R.id.version_update) {
			
			type="2";
			version();
			
		}else if (v.getId()==R.id.clear_cache) {
			
			LayoutInflater inflater=getLayoutInflater();
			View view=inflater.inflate(R.layout.clear_cache, null);
			
			final Dialog alert=new Dialog(ManyActivity.this, R.style.dialog1);
			
			TextView claer_true=(TextView)view.findViewById(R.id.claer_true);
			TextView claer_cancel=(TextView)view.findViewById(R.id.clear_cancel);
			
			claer_true.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();
					// After deleting, the label is set to 0M directly instead of measuring the
					// folder again.
					FileUtils.deleteFile();
					cache_size.setText("0M");
				}
			});
			
			claer_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			
			alert.setContentView(view);
			alert.show();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Measures the ShowBabyImage folder on external storage; the value is shown with an M
		// suffix, so getFileSize's result is treated as megabytes.
		String sd = Environment.getExternalStorageDirectory().toString();
		File file_path_sd=new File(sd+"/ShowBabyImage");
		double cache_size_num=FileUtils.getFileSize(file_path_sd);
		BigDecimal b = new BigDecimal(cache_size_num);  
		// Rounds half up to two places, so 12.3456 becomes 12.35; the double is converted exactly,
		// so a value stored just below a tie rounds down.
		double cache_size_num1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		cache_size.setText(cache_size_num1+"M");
	}
	
	public void version() {
		// Needs both a network and a stored login token; otherwise only a toast is shown and no
		// reply reaches the handler.
		if (AppUtil.checkNetWork(this)) {
			token=AppUtil.token(this);
			if (token!=null&&token.trim().length()>0) {
				
				try {
					// Form-encoded body; utf-8 is a charset every Java platform must support, so
					// the catch is not expected to run.
					content="action="+URLEncoder.encode("version_num","utf-8")+"&user_token="+URLEncoder.encode(token,"utf-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JsonConn.acquire_version(content, handler);
			}else {
				Toast.makeText(ManyActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(ManyActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
	//获取版本号(内部识别号)
	public int getVersion() {
		PackageManager pm = getPackageManager();

		PackageInfo pi;
		// Falls back to 1 if the package lookup fails, which makes any server number above 1 count
		// as newer.
		int versionCode = 1;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	//获取版本名
	public String getVersionName() {
		PackageManager pm = getPackageManager();

		PackageInfo pi;
		// Fallback shown in the up-to-date dialog if the package lookup fails.
		String versionName="1.0";

		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	
}
