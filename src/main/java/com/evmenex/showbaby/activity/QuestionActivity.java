/*
 * Screen for publishing a topic, with a title, a description and an optional picture, to the
 * circle whose id arrives in the "id" extra. Tapping the picture opens a popup offering the camera
 * (request 2) or the gallery (request 3). onActivityResult scales the returned image, saves it
 * through FileUtils under a name built from the user token and circle id, shows it, and stores
 * that name in url. send_topic then posts the text fields, plus the picture file when url is set,
 * through JsonConn.post, and the outcome reaches handler as a Message.
 */
package com.evmenex.showbaby.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布话题
 * 
 */

public class QuestionActivity extends Activity implements OnClickListener {
	TextView hjr_center_text, hjr_right_text;
	ImageView hjr_left_imag, question_img;
	EditText question_title, question_content;
	ProgressBar loadin_qurestion;
	String id, url;
	/**
	 * Rotation in degrees read from the gallery image's metadata, applied before saving.
	 */
	int degree = 0;
	/**
	 * Last picked bitmap; it is shown in question_img and recycled in onDestroy.
	 */
	Bitmap b;
	/**
	 * Absolute path the camera is told to write to; it is read back in onActivityResult because
	 * the capture intent is given EXTRA_OUTPUT.
	 */
	String cameraPath;
	Map<String, File> files;
	Map<String, String> params;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply hides the spinner that send_topic showed, whatever its code.
			loadin_qurestion.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(QuestionActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 1) {
				Toast.makeText(QuestionActivity.this, "发布成功",
						Toast.LENGTH_LONG).show();
				// Result code 101 tells the caller that a topic was published.
				setResult(101);
				finish();
			} else if (msg.what == 3) {
				String messgae = (String) msg.obj;
				Toast.makeText(QuestionActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		id = getIntent().getStringExtra("id");
		init();
	}

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("发布话题");
		hjr_right_text = (TextView) findViewById(R.id.hjr_right_text);
		hjr_right_text.setText("发布");
		hjr_right_text.setOnClickListener(this);
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		question_img = (ImageView) findViewById(R.id.question_img);
		question_img.setOnClickListener(this);
		loadin_qurestion = (ProgressBar) findViewById(R.id.loadin_qurestion);
		question_title = (EditText) findViewById(R.id.question_title);
		question_content = (EditText) findViewById(R.id.question_content);
	}
/**
 * 发布话题
 */

	public void send_topic() {
		String title = question_title.getText().toString();
		String content = question_content.getText().toString();
		params = new HashMap<String, String>();
		params.put("action", "release_topic");
		params.put("title", title);
		params.put("circle_id", id);
		params.put("content", content);
		params.put("user_token", AppUtil.token(this));
		files = new HashMap<String, File>();
		// url is set only after a picture was saved. The file is read from FileUtils.SDPATH plus
		// that name, and the same name goes in "image". Without a picture, "image" is an empty
		// string and files stays empty.
		if (url != null) {
			files.put("file1", new File(FileUtils.SDPATH + url));
			params.put("image", url);
		} else {
			params.put("image", "");
		}
		// Checks run in the order network, title, content, and only the first one that fails shows
		// a toast; a title or description made only of whitespace counts as empty.
		if (AppUtil.checkNetWork(QuestionActivity.this)) {
			if (title.trim().length() > 0) {
				if (content.trim().length() > 0) {
					loadin_qurestion.setVisibility(View.VISIBLE);
					try {
						JsonConn.post("https://api.app.example/save.php?", params, files, handler);
					} catch (IOException e) {
						e.printStackTrace();
						handler.obtainMessage(3, "网络异常").sendToTarget();
					}
				} else {
					Toast.makeText(QuestionActivity.this, "请输入话题描述",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(QuestionActivity.this, "请输入话题标题",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(QuestionActivity.this, "请检测网络设置",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_imag) {
			finish();
		} else if (v.getId() == R.id.hjr_right_text) {
			send_topic();
		} else if (R.id.question_img == v.getId()) {
			Utils.hinKeyBoard(QuestionActivity.this, question_img);
			new PopupWindows(this, question_img);
		}
	}

	/* 拍照功能 */
	@SuppressLint("SimpleDateFormat")
	protected Uri getOutputMediaFileUri() {
		// Files go in a "Night" folder under the shared Pictures directory; null is returned when
		// that folder cannot be created.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Night");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Names have one-second resolution, so two shots taken within the same second map to the
		// same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".png");
		cameraPath = mediaFile.getAbsolutePath();
		return Uri.fromFile(mediaFile);
	}

	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			// Fills the screen so the button panel in ll_popup can sit at the bottom; the
			// background drawable together with setOutsideTouchable lets a touch outside the panel
			// dismiss it.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The window is shown from the constructor, so creating the object is enough to
			// display it, as onClick does.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Sets cameraPath as a side effect before the camera starts.
					Uri imageUri = getOutputMediaFileUri();
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, 2);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent1 = new Intent(
							Intent.ACTION_GET_CONTENT);

					intent1.addCategory(Intent.CATEGORY_OPENABLE);

					intent1.setType("image/jpeg");

					// Both branches start the same JPEG-only picker intent with request code 3.
					if (Build.VERSION.SDK_INT >= 19) {

						startActivityForResult(intent1, 3);
					} else {

						startActivityForResult(intent1, 3);
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath = null;
		switch (requestCode) {
		case 2:
			// A cancelled capture leaves the previous picture and url in place.
			if (resultCode == Activity.RESULT_OK) {
				if (cameraPath != null) {
					try {
						b = BitmapUtils.revitionImageSize(cameraPath);
						// For example, token "abc" and circle id "7" give "abc7question.png", so
						// each new photo for the same circle reuses the same file name.
						url = AppUtil.token(this) + id + "question" + ".png";
						FileUtils.savaBitmap_png(url, b);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (b != null) {
						question_img.setScaleType(ScaleType.FIT_XY);
						question_img.setImageBitmap(b);
					}
				}
			}

			break;
		/* 读取相册缩放图片 */
		case 3:
				// Unlike the camera case, resultCode is not checked here; this branch is skipped
				// only when no data intent comes back.
				if (data != null) {
					picturePath = BitmapUtils.getPath(QuestionActivity.this, data.getData());
					if (picturePath == null) {
						// Asks for the path a second time when the first call returns null.
						picturePath = BitmapUtils.getPath(QuestionActivity.this, data.getData());
					}
					  if (picturePath != null) {
						File f=new File(picturePath);
						degree = BitmapUtils.readPictureDegree(f.getAbsolutePath()); 
						try {
							b = BitmapUtils.revitionImageSize(f.getAbsolutePath());
							// The image is scaled first and then rotated by the metadata angle; it
							// is saved under a ".jpg" name through savaBitmap, while the camera
							// path uses a PNG.
							b = BitmapUtils.rotaingImageView(degree, b);
							url = AppUtil.token(this) + id + "question" + ".jpg";
							FileUtils.savaBitmap(url, b);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (b != null) {
							question_img.setScaleType(ScaleType.FIT_XY);
							question_img.setImageBitmap(b);
						}
					}
				 
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap held when the screen closes is recycled.
		if(b != null)
		{
			b.recycle();
			b = null;
		}
	}
}
