/*
 * Shows one child's profile and lets the user edit it field by field. onCreate loads the profile
 * using the "id" extra and the user token, and each row opens a dialog whose commit sends one
 * change through JsonConn. Every request reports back to handler, and msg.what picks the outcome:
 * 0 and 3 carry an error text, 2 carries the loaded Childdetail, and 1 confirms an update. The
 * shared field type records which field was last sent ("1" background image, "2" avatar, "3" name,
 * and so on up to "9" address), and fields such as other_name, date_text or b hold the new value,
 * so the success branch knows what to refresh. Images come from PopupWindows by camera (request 2)
 * or picker (request 3). A background image first goes through CropImageActivity (request 1),
 * while an avatar is resized, saved as token+id+".png" and uploaded directly.
 */
package com.evmenex.showbaby.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.cropimg.CropImageActivity;
import com.evmenex.showbaby.entity.Childdetail;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.utils.TimeChange;
import com.evmenex.showbaby.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself, so every view registered in init is routed to onClick, which
 * branches on the view id.
 */
public class ChildDetailActivity extends Activity implements OnClickListener {
	TextView hjr_center_text, child_detail_name1, child_detail_time,child_right_name, child_sex_text, child_date_right, child_time_right, child_height_left,
			child_weight_right, child_address_text, child_hos_text, child_date_nong, child_constellation;
	ImageView hjr_left_imag,child_detail_img1;
	RelativeLayout child_detail_img, child_detail_name, child_rel_sex, child_rel_date, child_rel_time, child_rel_height, child_rel_hos, child_rel_address;
	/**
	 * Request state shared by the dialogs, the upload code and handler. id and token identify the
	 * child and user, type is the field code of the last request, and content is the URL-encoded
	 * form body. The other strings keep the submitted value so the success branch can display it.
	 */
	String id, token, type, other_name, sex_text, date_text, time_text, height, weight, hos_text, address_text, content;
	EditText child_height_edit, child_weight_edit;
	CircleImageView detail_user_img;
	/**
	 * Bitmap of the last image prepared for upload; handler shows it on a type "1" or "2" success,
	 * and onDestroy recycles it.
	 */
	Bitmap b;
	Childdetail childd;
	ProgressBar loadin_child_detail;
	String path = Environment.getExternalStorageDirectory().toString()
			+ "/ShowBabyImage";
	Map<String, String> params;
	Map<String, File> files;
	/**
	 * MediaStore row the camera is told to write into; it is kept as a field because
	 * onActivityResult reads it for request 2, after the popup is gone.
	 */
	Uri photoUri;
	/**
	 * Date and time chosen in the date and time dialogs. The picker listeners overwrite these, and
	 * the commit listeners, which run later, read whatever was chosen last.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_detail);
		// Child id sent as bb_id with the load and with every later edit or upload.
		id = getIntent().getStringExtra("id");
		init();
		if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
			token = AppUtil.token(ChildDetailActivity.this);
			// Loading needs a non-blank token; otherwise a toast asks the user to log in and the
			// views keep their layout defaults.
			if (token != null && token.trim().length() > 0) {
				try {
					// UTF-8 is a charset every Java runtime must support, so URLEncoder is not
					// expected to throw here and the catch is only a formality.
					content = "action=" + URLEncoder.encode("baobao_xx", "utf-8") + "&user_token="
							+ URLEncoder.encode(token, "utf-8") + "&bb_id="
							+ URLEncoder.encode(id, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The progress bar is shown while the request runs and hidden as the first step of
				// handleMessage, whatever the reply is.
				loadin_child_detail.setVisibility(View.VISIBLE);
				JsonConn.child_detail(content, handler);
			} else {
				Toast.makeText(ChildDetailActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Binds the views of activity_child_detail and registers this activity as click listener on
	 * the back arrow, both image areas and each editable row. onCreate calls it before sending any
	 * request, so the views are bound by the time a reply reaches handler.
	 */
	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("宝宝");
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		child_detail_name = (RelativeLayout) findViewById(R.id.child_detail_name);
		child_detail_name.setOnClickListener(this);
		child_right_name = (TextView) findViewById(R.id.child_right_name);
		child_rel_sex = (RelativeLayout) findViewById(R.id.child_rel_sex);
		child_rel_sex.setOnClickListener(this);
		child_sex_text = (TextView) findViewById(R.id.child_sex_text);
		child_rel_date = (RelativeLayout) findViewById(R.id.child_rel_date);
		child_rel_date.setOnClickListener(this);
		child_rel_time = (RelativeLayout) findViewById(R.id.child_rel_time);
		child_rel_time.setOnClickListener(this);
		child_rel_hos = (RelativeLayout) findViewById(R.id.child_rel_hos);
		child_rel_hos.setOnClickListener(this);
		child_rel_address = (RelativeLayout) findViewById(R.id.child_rel_address);
		child_rel_address.setOnClickListener(this);
		child_rel_height = (RelativeLayout) findViewById(R.id.child_rel_height);
		child_rel_height.setOnClickListener(this);
		child_date_right = (TextView) findViewById(R.id.child_date_right);
		child_time_right = (TextView) findViewById(R.id.child_time_right);
		child_weight_right = (TextView) findViewById(R.id.child_weight_right);
		child_height_left = (TextView) findViewById(R.id.child_height_left);
		child_address_text = (TextView) findViewById(R.id.child_address_text);
		child_hos_text = (TextView) findViewById(R.id.child_hos_text);
		child_date_nong = (TextView) findViewById(R.id.child_date_nong);
		child_constellation = (TextView) findViewById(R.id.child_constellation);
		child_detail_img = (RelativeLayout) findViewById(R.id.child_detail_img);
		child_detail_img.setOnClickListener(this);
		child_detail_name1 = (TextView) findViewById(R.id.child_detail_name1);
		child_detail_time = (TextView) findViewById(R.id.child_detail_time);
		detail_user_img = (CircleImageView) findViewById(R.id.detail_user_img);
		detail_user_img.setOnClickListener(this);
		child_detail_img1 = (ImageView) findViewById(R.id.child_detail_img1);
		loadin_child_detail = (ProgressBar) findViewById(R.id.loadin_child_detail);

	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and its branches may touch views directly.
	 */
	@SuppressLint("SimpleDateFormat")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Hidden for every message code, so error and success replies both end the loading
			// state.
			loadin_child_detail.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(ChildDetailActivity.this, messgae, Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				// The success branch relies on type still holding the code of the request that
				// produced this reply. A second request started before the reply arrives changes
				// which view gets refreshed.
				if (type.equals("1")) {
					
					child_detail_img1.setBackgroundDrawable(new BitmapDrawable(b));
				}
				if (type.equals("2")) {
					detail_user_img.setImageBitmap(b);
				}
				if (type.equals("4")) {
					// Sex codes: "1" gets the boy label and anything else the girl label, matching
					// the sex dialog, which sends "1" for sex_boy and "2" otherwise.
					if(sex_text.equals("1")){
						child_sex_text.setText("男");
					}else{
						child_sex_text.setText("女");
					}
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				if (type.equals("5")) {
					child_date_right.setText(date_text);
					String date = null;
					Calendar cal = null;
					// date_text is built without zero padding, for example month 3 and day 8 as
					// "-3-8". SimpleDateFormat's default lenient parsing still accepts it against
					// yyyy-MM-dd.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					java.util.Date date1;
					try {
						date1 = sdf.parse(date_text);
						cal = Calendar.getInstance();
						cal.setTime(date1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					date = new TimeChange(cal).toString();
					// Shows the part of TimeChange's string after its first 年. If there is none,
					// indexOf returns -1, the start becomes 0, and the whole string is shown.
					child_date_nong.setText(date.substring(date.indexOf("年")+1, date.length()));
					child_constellation.setText(TimeChange.getConstellation(cal));
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				if (type.equals("6")) {
					child_time_right.setText(time_text);
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				if (type.equals("7")) {
					// Units are appended here, whereas branch 2 shows the loaded height and weight
					// exactly as Childdetail returns them.
					child_height_left.setText(height+"cm");
					child_weight_right.setText(weight+"kg");
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				if (type.equals("8")) {
					child_hos_text.setText(hos_text);
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				if (type.equals("9")) {
					child_address_text.setText(address_text);
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				// Name success updates both the row text and the header name, just as branch 2
				// fills them from the same getName value.
				if (type.equals("3")) {
					child_right_name.setText(other_name);
					child_detail_name1.setText(other_name);
					Toast.makeText(ChildDetailActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				
			} else if (msg.what == 2) {
				// Initial load: each row and the header are filled from Childdetail, then the two
				// images are fetched and the derived date labels are computed.
				childd = (Childdetail) msg.obj;
				child_detail_name1.setText(childd.getName());
				child_detail_time.setText(childd.getTime());
				child_right_name.setText(childd.getName());
				if(childd.getSex().equals("1")){
					child_sex_text.setText("男");
				}else{
					child_sex_text.setText("女");
				}
				child_date_right.setText(childd.getBirth());
				child_time_right.setText(childd.getBirth_time());
				child_height_left.setText(childd.getHeight());
				child_weight_right.setText(childd.getWeight());
				child_hos_text.setText(childd.getHospital());
				child_address_text.setText(childd.getAddress());
				if (childd.getToux() != null && !childd.getToux().isEmpty()) {
					final String mUrl = childd.getToux();
					// The URL is stored as the view's tag so the download callback can check it is
					// still the image this view wants before applying a bitmap.
					detail_user_img.setTag(mUrl);
					detail_user_img.setBackgroundDrawable(null);
					ImageDownLoader downloader = new ImageDownLoader(ChildDetailActivity.this);
					downloader.downloadImage(detail_user_img, childd.getToux(),
							new ImageDownLoader.onImageLoaderListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
									// Applies the bitmap only if one arrived and the view's tag
									// still equals the URL requested. A late download for an older
									// URL is therefore ignored.
									if (imageView.getTag() != null && bitmap != null && imageView.getTag().equals(mUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});

				}
				if (childd.getBgimg() != null && !childd.getBgimg().isEmpty()) {
					final String mUrl = childd.getBgimg();
					child_detail_img1.setTag(mUrl);
					child_detail_img1.setBackgroundDrawable(null);
					ImageDownLoader downloader = new ImageDownLoader(ChildDetailActivity.this);
					downloader.downloadImage(child_detail_img1, childd.getBgimg(),
							new ImageDownLoader.onImageLoaderListener() {

								@SuppressLint("NewApi")
								@Override
								public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
									if (imageView.getTag() != null && bitmap != null && imageView.getTag().equals(mUrl)) {
										// The background image is set as a view background, the
										// same way the type "1" success branch shows the uploaded
										// bitmap.
										imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								}
							});
				}
				String date0 = childd.getBirth();
				// Derived labels are skipped when birth is null. A parse failure leaves cal null,
				// and the check below then skips them too.
				if(date0!=null){
				String date = null;
				Calendar cal = null;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				java.util.Date date1;
				try {
					date1 = sdf.parse(date0);
					cal = Calendar.getInstance();
					cal.setTime(date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(cal!=null){
					date = new TimeChange(cal).toString();
					Log.i("tag", ""+date);
					child_date_nong.setText(date.substring(date.indexOf("年")+1, date.length()));
					child_constellation.setText(TimeChange.getConstellation(cal));
				}
				}
			}else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(ChildDetailActivity.this, messgae, Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * Each row builds its own dialog and registers commit and cancel listeners. Commit validates
	 * the input, sets type, builds content and calls JsonConn.send_code with handler.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			Intent intent = new Intent();
			intent.setClass(ChildDetailActivity.this, AllChildActivity.class);
			// Result code 100 is returned to the caller; the back key path in onKeyDown returns
			// the same code.
			setResult(100, intent);
			finish();
		} else if (v.getId() == R.id.child_detail_img) {
			// type is set after the popup is shown. That is enough because it is read only when
			// the camera, picker or crop result comes back.
			new PopupWindows(ChildDetailActivity.this, child_detail_img1);
			type = "1";
		} else if (v.getId() == R.id.detail_user_img) {
			new PopupWindows(ChildDetailActivity.this, detail_user_img);
			type = "2";
		} else if (v.getId() == R.id.child_detail_name) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_name, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// The dialog width is 80% of the display width; on a 1080-pixel-wide display the cast
			// gives 864.
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			final EditText dialog_edit = (EditText) v1.findViewById(R.id.dialog_edit);
			// Pre-fills the edit with the current name and puts the cursor at its end.
			dialog_edit.setText(child_right_name.getText());
			dialog_edit.setSelection(child_right_name.getText().length());
			dialog_commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					other_name = dialog_edit.getText().toString();
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						// An empty name is rejected with a toast and nothing is sent.
						if (other_name != null && !other_name.equals("")) {
							type = "3";
							try {
								content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
										+ "&user_token=" + URLEncoder.encode(token, "utf-8")
										+"&type=" + URLEncoder.encode(type, "utf-8") 
										+ "&name=" +URLEncoder.encode(other_name, "utf-8") 
										+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadin_child_detail.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);
						} else {
							Toast.makeText(ChildDetailActivity.this, "请输入小名", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
					// The dialog is dismissed on every commit path, including rejected input and
					// no network, so the user must reopen it to retry.
					dia.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});

		} else if (v.getId() == R.id.child_rel_sex) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_sex, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			final RadioButton sex_girl = (RadioButton) v1.findViewById(R.id.sex_girl);
			final RadioButton sex_boy = (RadioButton) v1.findViewById(R.id.sex_boy);
			// Preselects the radio button from the displayed label; any text other than the boy
			// label selects sex_girl.
			String sex = child_sex_text.getText().toString();
			if (sex.equals("男")) {
				sex_boy.setChecked(true);
			} else {
				sex_girl.setChecked(true);
			}
			dialog_commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sex_boy.isChecked()) {
						sex_text = "1";
					} else {
						sex_text = "2";
					}
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						type = "4";
						try {
							content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
									+ "&user_token=" + URLEncoder.encode(token, "utf-8")
									+"&type=" + URLEncoder.encode(type, "utf-8") 
									+ "&sex=" +URLEncoder.encode(sex_text, "utf-8") 
									+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						loadin_child_detail.setVisibility(View.VISIBLE);
						JsonConn.send_code(content, handler);
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
					dia.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
		}else if (v.getId() == R.id.child_rel_date) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_bir, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			DatePicker datepicker = (DatePicker) v1.findViewById(R.id.datepicker);
			// Today's date is the default, used when the birth row is empty.
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			String dd = child_date_right.getText().toString();
			// Splits the displayed date on its first and last '-'. For a text whose middle part is
			// 3 and last part 8, month becomes 2 and day 8. A NumberFormatException keeps whatever
			// was parsed before it and today's values for the rest.
			if(dd.trim().length()>0){
				try {
				year = Integer.parseInt((String) dd.subSequence(0, dd.indexOf("-")));
				// month is kept zero-based, like the picker reports it
				month = Integer.parseInt((String) dd.subSequence(dd.indexOf("-")+1, dd.lastIndexOf("-"))) - 1;
				day = Integer.parseInt((String) dd.subSequence(dd.lastIndexOf("-")+1, dd.length()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The listener copies each picker change into the activity fields, which the commit
			// listener reads. If the picker is never touched, the initial values are sent.
			datepicker.init(year,month,day,new OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker arg0, int year, int month,
						int day) {
					// The parameters shadow the fields, so the assignment is qualified with the
					// activity.
					ChildDetailActivity.this.year = year;
					ChildDetailActivity.this.month = month;
					ChildDetailActivity.this.day = day;
				}
			});
			dialog_commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String date = null;
					Calendar cal = null;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					java.util.Date date1;
					try {
						// Turns the zero-based month back into a calendar month: picker month 2
						// becomes 3 in the text parsed here.
						date1 = sdf.parse(new StringBuilder()
						                .append(year).append("-")
						                .append(month + 1).append("-")
						                .append(day).toString());
						cal = Calendar.getInstance();
						cal.setTime(date1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The derived labels are updated before the network check, so they change even
					// when the request is not sent.
					date = new TimeChange(cal).toString();
					Log.i("tag", ""+date);
					child_date_nong.setText(date.substring(date.indexOf("年")+1, date.length()));
					child_constellation.setText(TimeChange.getConstellation(cal));
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						type = "5";
						// Built the same way as the parsed text and kept in date_text, so the type
						// "5" success branch shows and re-derives exactly what was sent.
						date_text = new StringBuilder()
						                .append(year).append("-")
						                .append(month + 1).append("-")
						                .append(day).toString();;
						if (date_text != null) {
							try {
								content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
										+ "&user_token=" + URLEncoder.encode(token, "utf-8")
										+"&type=" + URLEncoder.encode(type, "utf-8") 
										+ "&birth=" + URLEncoder.encode(date_text, "utf-8") 
										+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadin_child_detail.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);
						} else {
							Toast.makeText(ChildDetailActivity.this, "请输入出生日期", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
					dia.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
		}else if (v.getId() == R.id.child_rel_time) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_time, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			TimePicker timepicker = (TimePicker) v1.findViewById(R.id.timepicker);
			String t = child_time_right.getText().toString();
			// 24-hour mode, so the listener reports hours 0 to 23 and no AM/PM marker appears in
			// the saved text.
			timepicker.setIs24HourView(true);
			int h = 0;
			int mm = 0;
			// Parses "H:mm" text around the first ':' so that "08:30" gives 8 and 30. An empty row
			// leaves 0:00.
			if(t.trim().length()>0){
			       try {
			    	   h = Integer.parseInt(t.substring(0, t.indexOf(":")));
			    	   mm = Integer.parseInt(t.substring(t.indexOf(":")+1,t.length()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        }
			timepicker.setCurrentHour(h);
			timepicker.setCurrentMinute(mm);
			// Seeds the fields with the shown time so a commit without touching the picker sends
			// the current value.
			hour = h;
			min = mm;
		    timepicker.setOnTimeChangedListener(new OnTimeChangedListener() {
		        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		        	hour = hourOfDay;
		        	min = minute;
		        }
			});
			dialog_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						type = "6";
						Log.i("tag", hour+";"+min);
						// Zero-pads hour and minute to two digits: hour 7 and minute 5 give
						// "07:05", and hour 14 and minute 3 give "14:03".
						if(hour<10){
							if(min<10){
								time_text = "0"+hour+":0"+min;
							}else{
								time_text = "0"+hour+":"+min;
							}
						}else{
							time_text = hour+":"+(min<10 ? "0" : "")+min;
						}
						if (time_text != null) {
							try {
								content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
										+ "&user_token=" + URLEncoder.encode(token, "utf-8")
										+"&type=" + URLEncoder.encode(type, "utf-8") 
										+ "&birth_time=" + URLEncoder.encode(time_text, "utf-8") 
										+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i("tag", ""+time_text);
							loadin_child_detail.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);
						} else {
							Toast.makeText(ChildDetailActivity.this, "请输入出生时刻", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
					dia.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
		}else if (v.getId() == R.id.child_rel_hos) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_hos, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			// Unlike the name dialog, the hospital edit starts empty rather than pre-filled.
			final EditText dialog_hos_edit = (EditText)v1.findViewById(R.id.dialog_hos_edit);
			dialog_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						type = "8";
						// Read only when the network check passes; empty text is rejected with a
						// toast.
						hos_text = dialog_hos_edit.getText().toString();
						if (hos_text != null && !hos_text.equals("")) {
							try {
								content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
										+ "&user_token=" + URLEncoder.encode(token, "utf-8")
										+"&type=" + URLEncoder.encode(type, "utf-8") 
										+ "&hospital=" + URLEncoder.encode(hos_text, "utf-8") 
										+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadin_child_detail.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);
						} else {
							Toast.makeText(ChildDetailActivity.this, "请输入医院", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
					dia.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
		}else if (v.getId() == R.id.child_rel_address) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_address, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			final EditText dialog_edit = (EditText) v1.findViewById(R.id.dialog_edit);
			dialog_commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The address is read before the network check but sent only if it is
					// non-empty.
					address_text = dialog_edit.getText().toString();
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						type = "9";
						if (address_text != null && !address_text.equals("")) {
							try {
								content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
										+ "&user_token=" + URLEncoder.encode(token, "utf-8")
										+"&type=" + URLEncoder.encode(type, "utf-8") 
										+ "&address=" + URLEncoder.encode(address_text, "utf-8") 
										+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadin_child_detail.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);
						} else {
							Toast.makeText(ChildDetailActivity.this, "请输入社区", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
					dia.dismiss();
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
		}else if (v.getId() == R.id.child_rel_height) {
			View v1 = LayoutInflater.from(ChildDetailActivity.this).inflate(R.layout.dialog_height, null);
			final Dialog dia = new Dialog(ChildDetailActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			Display d = ChildDetailActivity.this.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1.findViewById(R.id.dialog_commit);
			// Stored in fields so the commit listener can read them. They are rebound each time
			// this dialog is opened.
			child_height_edit = (EditText) v1.findViewById(R.id.child_height_edit);
			child_weight_edit = (EditText) v1.findViewById(R.id.child_weight_edit);
			dialog_commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					height = child_height_edit.getText().toString();
					weight = child_weight_edit.getText().toString();
					if (AppUtil.checkNetWork(ChildDetailActivity.this) == true) {
						type = "7";
						// Both values are required; height is checked first, so with both empty
						// only the height prompt appears.
						if (height != null && !height.equals("")) {
							if(weight != null && !weight.equals("")){
							try {
								content = "action=" + URLEncoder.encode("modify_binfo", "utf-8") 
										+ "&user_token=" + URLEncoder.encode(token, "utf-8")
										+"&type=" + URLEncoder.encode("7", "utf-8") 
										+ "&weight=" + URLEncoder.encode(weight, "utf-8") 
										+ "&height=" + URLEncoder.encode(height, "utf-8") 
										+ "&bb_id=" +URLEncoder.encode(id, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadin_child_detail.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);
							}else{
								Toast.makeText(ChildDetailActivity.this, "请输入体重", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChildDetailActivity.this, "请输入身高", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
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
	}

	/**
	 * Bottom popup offering camera, picker and cancel buttons. As an inner class it can call the
	 * activity's startActivityForResult and set photoUri.
	 */
	@SuppressLint("NewApi")
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_popup);
			// MATCH_PARENT in both directions makes the popup cover the whole window, with its
			// content laid out by item_popupwindows.
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable lets the focusable, outside-touchable popup be dismissed by
			// outside touches and the back key on older platform releases.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown from the constructor, so creating an instance is enough to display it.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues();
					// Inserts an empty image row to get a content Uri. The camera writes the photo
					// there, and request 2 later reads its file path back through photoUri.
					photoUri = ChildDetailActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					// Request code 2 is handled by the camera branch of onActivityResult.
					startActivityForResult(intent, 2);
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent1;
					// Asks any app able to provide an openable JPEG; the result comes back as
					// request 3 with the chosen Uri in data.
					intent1 = new Intent(Intent.ACTION_GET_CONTENT);
					intent1.addCategory(Intent.CATEGORY_OPENABLE);
					intent1.setType("image/jpeg");
					// Both branches start the same request 3.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						startActivityForResult(intent1,3);
					} else {
						startActivityForResult(intent1,3);
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Handles three request codes: 2 for a camera photo, 3 for a picked image, and 1 for the
	 * cropped background image. Which image is updated depends on type, set when the popup was
	 * opened.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Crop result: only the background image path (type "1") leads here, so the upload names
		// the file as bgimg.
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					// CropImageActivity returns the cropped file's location in the "path" extra.
					String selectedImagePath = data.getStringExtra("path");
					b = BitmapUtils.revitionImageSize(selectedImagePath);
					// Saved under token+id+".png". An IOException breaks out of the switch before
					// any upload is attempted.
					FileUtils.savaBitmap(token + id + ".png", b);
				} catch (IOException e1) {
					e1.printStackTrace();
					break;
				}
				// Multipart form fields for save.php. type is "1" here, and bgimg names the saved
				// file.
				params = new HashMap<String, String>();
				params.put("action", "modify_binfo");
				params.put("user_token",token);
				params.put("bb_id",id);
				params.put("bgimg",token+id+".png");
				params.put("type",type);
				files = new HashMap<String, File>();
				// The uploaded part points at FileUtils.SDPATH plus the same name used when
				// saving.
				files.put("file1", new File(FileUtils.SDPATH+token+id+".png"));
				if(AppUtil.checkNetWork(ChildDetailActivity.this) == true){
					loadin_child_detail.setVisibility(View.VISIBLE);
					try {
						JsonConn.post("https://api.app-server.example/save.php?", params, files, handler);
					} catch (IOException e) {
						e.printStackTrace();
						// Reported through handler as message 3, so the progress bar is hidden and
						// the text shown as for a server error.
						handler.obtainMessage(3, "网络异常").sendToTarget();
					}
				}else{
					Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
				}
			}
			break;
		// Camera result: the photo's path is looked up from the MediaStore row created before the
		// capture.
		case 2:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = photoUri;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Queries the DATA column of that row to get a file path the bitmap and crop code
				// can open.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				// If the row has no path, falls back to resolving the Uri in the returned intent.
				if (picturePath == null) {
					picturePath = BitmapUtils.getPath(this,data.getData());
				}
				// A background image goes to CropImageActivity first; its result arrives later as
				// request 1.
				if (type.equals("1")) {
					if (picturePath != null) {
						File fq = new File(picturePath);
						Intent intent = new Intent(ChildDetailActivity.this,
								CropImageActivity.class);
						intent.putExtra("path", fq.getAbsolutePath());
						startActivityForResult(intent, 1);
					}
				}
				// An avatar skips cropping and is resized, saved and uploaded under the toux
				// field.
				if (type.equals("2") && picturePath != null) {
					try {
						b = BitmapUtils.revitionImageSize(picturePath);
						FileUtils.savaBitmap(token + id + ".png", b);
					} catch (IOException e1) {
						e1.printStackTrace();
						break;
					}
					params = new HashMap<String, String>();
					params.put("action", "modify_binfo");
					params.put("user_token",token);
					params.put("bb_id",id);
					params.put("toux",token+id+".png");
					params.put("type",type);
					files = new HashMap<String, File>();
					files.put("file1", new File(FileUtils.SDPATH+token+id+".png"));
					if(AppUtil.checkNetWork(ChildDetailActivity.this) == true){
						loadin_child_detail.setVisibility(View.VISIBLE);
						try {
							JsonConn.post("https://api.app-server.example/save.php?", params, files, handler);
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(3, "网络异常").sendToTarget();
						}
					}else{
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Picker result: resultCode is not checked, and a cancelled pick normally returns null
		// data, which this check skips.
		case 3:
			if (data != null) {
				String picturePath = BitmapUtils.getPath(this,data.getData());
				if (picturePath == null) {
					picturePath = BitmapUtils.getPath(this,data.getData());
				}
				// Same split as the camera branch: background goes to the crop screen and avatar
				// is uploaded directly.
				if (type.equals("1")) {
					if (picturePath != null) {
						File fq = new File(picturePath);
						Intent intent = new Intent(ChildDetailActivity.this,
								CropImageActivity.class);
						intent.putExtra("path", fq.getAbsolutePath());
						startActivityForResult(intent, 1);
					}
				}
				if (type.equals("2") && picturePath != null) {
					try {
						b = BitmapUtils.revitionImageSize(picturePath);
						FileUtils.savaBitmap(token + id + ".png", b);
					} catch (IOException e1) {
						e1.printStackTrace();
						break;
					}
					params = new HashMap<String, String>();
					params.put("action", "modify_binfo");
					params.put("user_token",token);
					params.put("bb_id",id);
					params.put("toux",token+id+".png");
					params.put("type",type);
					files = new HashMap<String, File>();
					files.put("file1", new File(FileUtils.SDPATH+token+id+".png"));
					if(AppUtil.checkNetWork(ChildDetailActivity.this) == true){
						loadin_child_detail.setVisibility(View.VISIBLE);
						try {
							JsonConn.post("https://api.app-server.example/save.php?", params, files, handler);
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(3, "网络异常").sendToTarget();
						}
					}else{
						Toast.makeText(ChildDetailActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so key repeats do not finish the activity
		// twice; it returns the same result code 100 as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(ChildDetailActivity.this, AllChildActivity.class);
			setResult(100, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last upload bitmap once the activity is destroyed and its views no longer draw
		// it.
		if(b!=null){
		b.recycle();
		b=null;
		}
	}
}
