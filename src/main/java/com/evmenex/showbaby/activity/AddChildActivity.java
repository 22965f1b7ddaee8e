/*
 * Collects a baby's name, birth date, sex, the user's relation to the baby and a photo, then sends
 * them together with the photo file to the server and closes once the reply handler gets message
 * 1. The photo comes either from the camera (request 2), which writes to the file whose path
 * getOutputMediaFileUri stores in cameraPath, or from the gallery (request 3). Both paths scale
 * the image with BitmapUtils, save it with FileUtils under a token-based name and set url, which
 * the submit step requires. The birth date is picked in a dialog that keeps its choice in the
 * year, month and day fields.
 */
package com.evmenex.showbaby.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddChildActivity extends Activity implements OnClickListener{
	TextView hjr_center_text,hjr_right_text,child_date;
	ImageView hjr_left_imag; 
	CircleImageView add_child_img;
	EditText child_name;
	RadioGroup gendergroup,gendergroup1;
	RadioButton boy,girl,father,mother,other;
	Map<String, String> params;
	Map<String, File> files;
	/**
	 * url holds the saved photo's file name relative to FileUtils.SDPATH; it stays null until a
	 * photo is saved and is set back to null when saving fails, which blocks submission.
	 */
	String url,content,relate1;
	String path = Environment.getExternalStorageDirectory().toString() + "/ShowBabyImage";
	/**
	 * Set by getOutputMediaFileUri just before the camera starts and read back in onActivityResult
	 * case 2.
	 */
	String cameraPath;
	ProgressBar loadin_add_child;
	/**
	 * month is zero-based, as both Calendar and DatePicker give it, and gets 1 added only when the
	 * date is shown.
	 */
	int year,month,day;
	int degree;
	Bitmap bitmap;
	/**
	 * Receives replies from JsonConn.post and the local IOException message; every message first
	 * hides the progress bar, 0 and 3 show the text in msg.obj, and 1 closes the screen.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			loadin_add_child.setVisibility(View.GONE);
			if(msg.what==0){
				String messgae = (String) msg.obj;
				Toast.makeText(AddChildActivity.this, messgae, Toast.LENGTH_LONG).show();
			}else if(msg.what==1){
				finish();
			}else if(msg.what==3){
				String messgae = (String) msg.obj;
				Toast.makeText(AddChildActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * 1 when boy is checked, 0 for any other state; recomputed on every submit.
	 */
	int sex=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child);
		init();
		
	}
	public void init() {
		hjr_right_text = (TextView) findViewById(R.id.hjr_right_text);
		hjr_right_text.setText("完成");
		hjr_right_text.setOnClickListener(this);
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("添加宝宝");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		add_child_img = (CircleImageView) findViewById(R.id.add_child_img);
		add_child_img.setOnClickListener(this);
		child_name = (EditText) findViewById(R.id.child_name);
		child_date = (TextView) findViewById(R.id.child_date);
		child_date.setOnClickListener(this);
		gendergroup = (RadioGroup) findViewById(R.id.gendergroup);
		gendergroup1 = (RadioGroup) findViewById(R.id.gendergroup1);
		girl = (RadioButton) findViewById(R.id.girl);
		boy = (RadioButton) findViewById(R.id.boy);
		father = (RadioButton) findViewById(R.id.father);
		mother = (RadioButton) findViewById(R.id.mother);
		other = (RadioButton) findViewById(R.id.other);
		loadin_add_child = (ProgressBar) findViewById(R.id.loadin_add_child);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.hjr_left_imag){
			finish();
		}else if(v.getId()==R.id.add_child_img){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard so it does not cover the photo-source popup shown at the bottom.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			new PopupWindows(AddChildActivity.this,add_child_img);
		}else if(v.getId()==R.id.hjr_right_text){
			String name = child_name.getText().toString();
			String date = child_date.getText().toString();
			if(boy.isChecked()){
				sex=1;
			}else{
				sex=0;
			}
			if(father.isChecked()){
				relate1 = "爸爸";
			}else if(mother.isChecked()){
				relate1 = "妈妈";
			}else{
				relate1 = "其他";
			}
			// The parameter map is rebuilt on every tap, so values from an earlier failed attempt
			// never carry over.
			params = new HashMap<String, String>();
			params.put("action", "add_baobao");
			params.put("name", name);
			params.put("birth", date);
			// "image" sends only the file name, while "file1" below carries the file itself.
			params.put("image", url);
			params.put("relation", relate1);
			params.put("user_token", AppUtil.token(this));
			params.put("sex", sex+"");
			files = new HashMap<String, File>();
			if(url!=null){
				files.put("file1", new File(FileUtils.SDPATH+url));
			}
			// Checks run in order: network, name, date, photo; only the first one that fails shows
			// its toast, and nothing is sent.
			if(AppUtil.checkNetWork(this)){
				if(name.trim().length()>0){
					if(date.trim().length()>0){
						if(url!=null){
							loadin_add_child.setVisibility(View.VISIBLE);
							try {
								// The result arrives through handler; an IOException here sends
								// message 3 so the progress bar is hidden again.
								JsonConn.post("https://api.showbaby.example/save.php?", params, files, handler);
							} catch (IOException e) {
								e.printStackTrace();
								handler.obtainMessage(3, "网络异常").sendToTarget();
							}
						}else{
							Toast.makeText(this, "请输入宝宝图像", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, "请输入宝宝生日", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "请输入宝宝名称", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
			}
		}else if(v.getId() == R.id.child_date){
			final LayoutInflater inflater = LayoutInflater.from(this);
			final View textEntryView = inflater.inflate(R.layout.dialog_bir, null);
			final Dialog dialog  = new Dialog(this,R.style.dialog1);
			dialog.setContentView(textEntryView);
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px wide display.
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);
		    TextView dialog_cancel = (TextView) textEntryView.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) textEntryView.findViewById(R.id.dialog_commit);
			DatePicker datepicker = (DatePicker) textEntryView.findViewById(R.id.datepicker);
			Calendar calendar = Calendar.getInstance();
			// Each time the dialog opens, the picker and the fields reset to today; cancelling
			// leaves child_date unchanged.
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			datepicker.init(year, month, day, new OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker datePicker, int Dyear,
						int monthOfYear, int dayOfMonth) {
				    year = Dyear;
				    month=monthOfYear;
				    day = dayOfMonth;
				}
			});
			dialog_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The month index gets 1 added and nothing is zero-padded, so month index 0
					// with day 5 shows as "-1-5" after the year.
					child_date.setText(year+"-"+(month+1)+"-"+day);
					dialog.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		}
		
	}
	
	/**
	 * Full-screen popup shown from its constructor at the bottom of the parent. The empty
	 * background together with focusable and outside-touchable lets a touch outside it close it.
	 * Its buttons start the camera (request 2) or the gallery (request 3), or just close it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Also records the target path in cameraPath, which onActivityResult reads
					// when the camera returns.
					Uri imageUri = getOutputMediaFileUri();
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, 2);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/jpeg");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						startActivityForResult(intent, 3);
					} else {
						startActivityForResult(intent, 3);
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}
	/**
	 * Creates the public Pictures/Night folder if needed and returns a file URI named IMG_ plus a
	 * yyyyMMdd_HHmmss timestamp and .png. It returns null if the folder cannot be created.
	 */
	@SuppressLint("SimpleDateFormat")
	protected Uri getOutputMediaFileUri() {
		// 外部存储是公共区域，其它应用可以访问
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Night");
		// Create the storage directory if it does not exist

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// 创建媒体文件名称
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
				+ timeStamp + ".png");
		cameraPath = mediaFile.getAbsolutePath();
		return Uri.fromFile(mediaFile);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picPath;
		switch (requestCode) {
		case 2:
			// Only a successful capture with a recorded target path is processed; a cancelled
			// camera leaves the current photo in place.
			if (resultCode == Activity.RESULT_OK && cameraPath != null)  {
				try {
					bitmap = BitmapUtils.revitionImageSize(cameraPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bitmap!=null){
					add_child_img.setImageBitmap(bitmap);
					// The name depends only on the user token, so each new photo overwrites the
					// one saved before.
					url = AppUtil.token(this)+".png";
					try {
						FileUtils.savaBitmap(url, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						url = null;
					}
				}
				
			}
			break;
		case 3:
			if (data != null) {
				// Resolves the returned content URI to a file path; if no path is found, the
				// current photo and url stay as they are.
				picPath = BitmapUtils.getPath(this,  data.getData());
				if (picPath == null) {
					picPath = BitmapUtils.getPath(this, data.getData());
				}
				if (picPath != null) {
					File f = new File(picPath);
					// The rotation is read from the original file before scaling and applied
					// afterwards, so the saved and shown image are upright.
					degree = BitmapUtils.readPictureDegree(f.getAbsolutePath());
					try {
						bitmap = BitmapUtils.revitionImageSize(f.getAbsolutePath());
						bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
						url = AppUtil.token(this)+".png";
						FileUtils.savaBitmap(url, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						url = null;
					}
					if(bitmap!=null){
						add_child_img.setImageBitmap(bitmap);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last decoded bitmap's pixel memory when the screen is destroyed.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap = null;
		}
		
	}
	
}
