/*
 * Screen for proposing a new circle: it loads the circle categories into a spinner, lets the user
 * pick an icon by camera or gallery, and posts the form with the icon file as a multipart request.
 * The category lists, the selected id and the saved icon name path1 are shared fields. The spinner
 * and onActivityResult fill them, and onClick reads them on submit. One Handler receives the
 * replies of both the category request and the submission, and it hides the progress bar whatever
 * the reply is.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.CircleClass;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//创建圈子
public class CreateCircleActivity extends Activity implements OnClickListener {
	TextView hjr_center_text, hjr_right_text;
	ImageView hjr_left_imag, create_img;
	Spinner circle_class;

	/**
	 * Parallel lists: list holds category ids and list1 holds their names at the same index. The
	 * spinner shows list1 and the selection reads list.
	 */
	List<String> list = new ArrayList<String>();
	List<String> list1 = new ArrayList<String>();

	/**
	 * Built over list1 itself in init, so names appended by the handler show up once
	 * notifyDataSetChanged is called.
	 */
	ArrayAdapter adapter;
	String content;
	/**
	 * Category id of the current spinner selection; it is sent as sort_id on submit.
	 */
	String id;
	Map<String, String> params;
	ProgressBar loadin_create_circle;
	EditText create_circle_name, create_circle_describe;
	Map<String, File> files;

	/**
	 * Request codes that tell camera results from gallery results in onActivityResult.
	 */
	protected static final int TAKE_PHOTO = 2;
	protected static final int TAKE_PA = 3;
	/**
	 * Set by getOutputMediaFileUri just before the camera starts, and read back when the camera
	 * result arrives.
	 */
	String cameraPath;
	/**
	 * Scaled icon bitmap shown in create_img; onDestroy recycles it.
	 */
	Bitmap b;
	/**
	 * Name of the saved icon under FileUtils.SDPATH. It is non-null only after an image has been
	 * saved, and submission requires it.
	 */
	String path1;
	int degree;
	String token;
	String path = Environment.getExternalStorageDirectory().toString()
			+ "/ShowBabyImage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);
		// Read here as well as on submit so that onActivityResult can build the icon file name.
		token = AppUtil.token(this);

		// init must run first, because the category reply touches the adapter and the progress bar
		// that it creates.
		init();
		class_list();
	}

	public void class_list() {
		if (AppUtil.checkNetWork(this)) {
			try {
				// Form-encoded body asking for the category list; JsonConn delivers the result to
				// handler.
				content = "action=" + URLEncoder.encode("circle_sort", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			JsonConn.circle_list(content, handler);
		} else {
			Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * what 0 and 3 show the String in obj, 1 means the submission succeeded and closes the screen,
	 * and 4 carries the category list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			loadin_create_circle.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(CreateCircleActivity.this, messgae,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				Toast.makeText(CreateCircleActivity.this, "提交成功",
						Toast.LENGTH_LONG).show();
				finish();
			}else if(msg.what==3){
				String messgae = (String) msg.obj;
				Toast.makeText(CreateCircleActivity.this, messgae,
						Toast.LENGTH_LONG).show();
			}else if(msg.what==4){
				// Entries are appended, not replaced. Example: categories (id "5", name A) and (id
				// "7", name B) give list=[5,7] and list1=[A,B], so choosing spinner position 1
				// sets id to "7".
				List<CircleClass> l=(List<CircleClass>) msg.obj;
				for(int i=0;i<l.size();i++){
					list.add(l.get(i).getId());
					list1.add(l.get(i).getName());
				}
				adapter.notifyDataSetChanged();
				
			}
		};
	};

	public void init() {
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("添加圈子");
		// 提交审核
		hjr_right_text = (TextView) findViewById(R.id.hjr_right_text);
		hjr_right_text.setText("提交审核");
		hjr_right_text.setOnClickListener(this);

		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);

		circle_class = (Spinner) findViewById(R.id.circle_class);
		adapter = new ArrayAdapter<String>(CreateCircleActivity.this,
				R.layout.spinner_text, list1);
		circle_class.setAdapter(adapter);

		create_img = (ImageView) findViewById(R.id.create_circle_img);
		create_img.setOnClickListener(this);
		loadin_create_circle = (ProgressBar) findViewById(R.id.loadin_create_circle);
		create_circle_name = (EditText) findViewById(R.id.create_circle_name);
		create_circle_describe = (EditText) findViewById(R.id.create_circle_describe);

		circle_class
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long rowId) {
						// Position indexes list and list1 alike, so it maps the shown name to its
						// id.
						id = list.get(position);
						Log.i("id=", id + "");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	public void onClick(View v) {

		if (v.getId() == R.id.hjr_left_imag) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hide the keyboard before leaving so it does not stay on the previous screen.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		} else if (v.getId() == R.id.create_circle_img) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			// The PopupWindows constructor shows itself, so no further call is needed.
			new PopupWindows(this, create_img);

		} else if (v.getId() == R.id.hjr_right_text) {
			if (AppUtil.checkNetWork(this)) {
				token = AppUtil.token(this);
				String name = create_circle_name.getText().toString();
				String describe = create_circle_describe.getText().toString();
				// The login check runs before the icon check; blank name or description are not
				// rejected but replaced with default text below.
				if (token != null && token.trim().length() > 0) {

					if (name.trim().length() == 0) {
						name = "求助问答";
					}
					if (describe.trim().length() == 0) {
						describe = "育儿问题快问快答";
					}
					// path1 is set only after an image was picked and saved, so this blocks
					// submitting without an icon.
					if (path1 != null) {
						params = new HashMap<String, String>();
						params.put("action", "create_circle");
						params.put("circle_name", name);
						params.put("user_token", token);

						params.put("sort_id", id);
						params.put("circle_description", describe);
						// The image field carries the local path, while the file itself is sent
						// under the key file1.
						params.put("image", FileUtils.SDPATH + path1);

						files = new HashMap<String, File>();
						files.put("file1", new File(FileUtils.SDPATH + path1));

						try {
							// Shown here and hidden by handler on any reply, including the failure
							// message below.
							loadin_create_circle.setVisibility(View.VISIBLE);
							JsonConn.post("https://api.circles.example/save.php?",
									params, files, handler);
						} catch (IOException e) {
							e.printStackTrace();
							// The failure is routed through handler code 3 so the progress bar is
							// hidden and the message appears as a toast.
							handler.obtainMessage(3, "网络异常").sendToTarget();
						}
					}else{
						Toast.makeText(this, "请上传圈子图标", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Full-screen bottom popup with camera, gallery and cancel buttons; each button dismisses it
	 * after acting.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// On Android a PopupWindow needs a background drawable for outside touches and the
			// back key to dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// This also stores the target path in cameraPath. It returns null if the
					// picture directory cannot be created.
					Uri imageUri = getOutputMediaFileUri();
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PHOTO);
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The picker is limited to openable JPEG images; the result returns under
					// TAKE_PA.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// ACTION_GET_CONTENT
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/jpeg");

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						startActivityForResult(intent, TAKE_PA);
					} else {
						startActivityForResult(intent, TAKE_PA);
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
	 * Create a File for saving an image
	 */
	@SuppressLint("SimpleDateFormat")
	protected Uri getOutputMediaFileUri() {
		// Camera shots go to the public Pictures directory in the Night folder, named
		// IMG_yyyyMMdd_HHmmss.jpg.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Night");

		Uri uri = null;
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				// When the directory cannot be made, null is returned and cameraPath keeps its
				// previous value.
				return uri;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		cameraPath = mediaFile.getAbsolutePath();
		uri = Uri.fromFile(mediaFile);

		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches save under the same name, so a new pick overwrites the earlier icon file
		// and path1 stays the same.
		switch (requestCode) {
		case TAKE_PHOTO:
			if (resultCode == RESULT_OK) {

				if (cameraPath != null) {
					try {
						b = BitmapUtils.revitionImageSize(cameraPath);

						if (token != null && token.trim().length() > 0) {
							// Example: token "abc" gives abcbaby.png under FileUtils.SDPATH.
							path1 = token + "baby.png";
						} else {
							path1 = "baby.png";
						}
						FileUtils.savaBitmap(path1, b);

					} catch (IOException e) {
						e.printStackTrace();
					}

					// If scaling or saving threw, b may be null or the earlier bitmap, so the
					// preview is updated only when one exists.
					if (b != null) {
						create_img.setScaleType(ImageView.ScaleType.FIT_XY);
						create_img.setImageBitmap(b);
					}
				}
			}
			break;
		case TAKE_PA:
			// A null Intent means no image came back, so nothing changes.
			if (data != null) {
				String picturePath = BitmapUtils.getPath(this, data.getData());
				if (picturePath == null) {
					picturePath = BitmapUtils.getPath(this, data.getData());
				}

				if (picturePath != null) {
					File f = new File(picturePath);
					// The EXIF rotation is read from the original file and applied after scaling
					// so the preview and saved icon are upright.
					degree = BitmapUtils.readPictureDegree(f.getAbsolutePath());
					try {

						b = BitmapUtils.revitionImageSize(f.getAbsolutePath());
						b = BitmapUtils.rotaingImageView(degree, b);
						if (token != null && token.trim().length() > 0) {
							path1 = token + "baby.png";
						} else {
							path1 = "baby.png";
						}
						FileUtils.savaBitmap(path1, b);
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (b != null) {
						create_img.setScaleType(ImageView.ScaleType.FIT_XY);
						create_img.setImageBitmap(b);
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
		// Frees the bitmap's pixel memory when the screen closes; clearing the field avoids using
		// a recycled bitmap.
		if (b != null) {
			b.recycle();
			b = null;
		}
	}

}
