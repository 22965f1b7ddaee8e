/*
 * Shows and edits the signed-in user's profile: display name, relation and avatar image. On
 * creation it reads the stored token and posts a user_info request through JsonConn, and one
 * shared Handler receives every server reply, switching on msg.what to fill the fields, show
 * messages or confirm an update. Name and relation are edited in small dialogs that post
 * modify_uinfo with type 1 or 2. The avatar is picked from the camera or a gallery through a
 * popup, scaled and saved to a fixed file, shown at once and then uploaded as a multipart post
 * with type 3. Fields such as name, relation, content and path3 are set by the click and result
 * handlers just before a request, so the Handler can read them when the reply arrives.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.User_Father;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.ImageDownLoader;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FatherActivity extends Activity implements android.view.View.OnClickListener {

	RelativeLayout hjr_left_relat, father_name, father_realte;
	TextView hjr_center_text, father_right_text, relate_right_text;

	CircleImageView user_img;
	ProgressBar loadin_father;
	/**
	 * token is read once in init and gates each request; content holds the last URL-encoded form
	 * body; name and relation keep the last values submitted so the Handler can show them when the
	 * server reports success.
	 */
	String token, content, relation, name;

	// 拍照时的图片名称和路径
	// 外部存储器中的图片路径
	String cameraPath;
	// 图片名称及路径
	String path = Environment.getExternalStorageDirectory()
			.toString() + "/ShowBabyImage";

	/**
	 * Last decoded avatar bitmap, kept in a field so onDestroy can recycle it.
	 */
	Bitmap bitmap;

	String path3;// 上传图片的路径

	/**
	 * Angle returned by BitmapUtils.readPictureDegree for a gallery image, passed to
	 * rotaingImageView before the image is saved.
	 */
	int degree;

	// 上传头像字段
	Map<String, String> params;
	/**
	 * Both maps are rebuilt on each send_img call; files maps the part name file1 to the saved
	 * avatar at path3.
	 */
	Map<String, File> files;

	/**
	 * init must run before acquire_date, because acquire_date reads the token and the spinner view
	 * that init sets up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_father);
		init();
		acquire_date();
	}

	public void init() {
		hjr_left_relat = (RelativeLayout) findViewById(R.id.hjr_left_relat);
		hjr_left_relat.setOnClickListener(this);
		hjr_center_text = (TextView) findViewById(R.id.hjr_center_text);
		hjr_center_text.setText("个人信息");
		father_name = (RelativeLayout) findViewById(R.id.father_name);
		father_name.setOnClickListener(this);
		father_realte = (RelativeLayout) findViewById(R.id.father_realte);
		father_realte.setOnClickListener(this);
		father_right_text = (TextView) findViewById(R.id.father_right_text);
		relate_right_text = (TextView) findViewById(R.id.relate_right_text);

		user_img = (CircleImageView) findViewById(R.id.user_img);
		user_img.setOnClickListener(this);
		loadin_father = (ProgressBar) findViewById(R.id.loadin_father);

		// The null and blank checks in acquire_date and send_img use this cached value, while the
		// dialogs call AppUtil.token again when encoding their requests.
		token = AppUtil.token(FatherActivity.this);
	}

	/**
	 * Requests the profile only when the network check passes and a non-blank token exists;
	 * otherwise it only shows a toast and the labels keep their layout text.
	 */
	public void acquire_date() {
		if (AppUtil.checkNetWork(FatherActivity.this)) {
			if (token == null || token.trim().length() <= 0) {
				Toast.makeText(FatherActivity.this, "请先登录", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					// Builds a form body such as action=user_info&user_token=<encoded token>;
					// URLEncoder stops characters like & or spaces in the token from splitting the
					// field.
					content = "action="
							+ URLEncoder.encode("user_info", "utf-8")
							+ "&user_token="
							+ URLEncoder.encode((AppUtil
									.token(FatherActivity.this)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The spinner is hidden again at the top of handleMessage, whatever code the reply
				// carries.
				loadin_father.setVisibility(View.VISIBLE);
				JsonConn.person_information(content, handler);
			}
		} else {
			Toast.makeText(FatherActivity.this, "请检测网络设置", Toast.LENGTH_LONG)
					.show();
		}
	}

	
	/**
	 * Uploads the image at path3, which onActivityResult sets just before calling this, with
	 * action modify_uinfo and type 3; the reply comes back to the same Handler as the name and
	 * relation edits.
	 */
	public void send_img() {
	
		params = new HashMap<String, String>();
		params.put("action", "modify_uinfo");
		params.put("type", "3");
		params.put("user_token", token);

		files = new HashMap<String, File>();
		// 第一个文件
		files.put("file1", new File(path3));

		if (AppUtil.checkNetWork(FatherActivity.this)) {
			if (token == null || token.trim().length() <= 0) {
				Toast.makeText(FatherActivity.this, "请先登录", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					JsonConn.post("https://api.photoapp.example/save.php?",
							params, files, handler);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(FatherActivity.this, "请检测网络设置", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Single receiver for every JsonConn reply on this screen, created with the activity on its
	 * thread so it can touch views directly. msg.what selects the case: 0 and 3 carry a String to
	 * toast, 1 marks a successful update, 5 carries a User_Father for the profile; other codes
	 * only hide the spinner.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadin_father.setVisibility(View.GONE);
			if (msg.what == 0) {
				String messgae = (String) msg.obj;
				Toast.makeText(FatherActivity.this, messgae, Toast.LENGTH_LONG)
						.show();

			} else if (msg.what == 1) {

				// Only non-blank values are written; both labels refresh on any success, including
				// an avatar upload, using the last submitted name and relation.
				if (name != null && name.trim().length() > 0) {
					father_right_text.setText(name);
				}

				if (relation != null && relation.trim().length() > 0) {
					relate_right_text.setText(relation);
				}

				Toast.makeText(FatherActivity.this, "上传成功", Toast.LENGTH_LONG)
						.show();
			}
			else if (msg.what == 5) {

				User_Father user_father = (User_Father) msg.obj;

				father_right_text.setText(user_father.getName());
				relate_right_text.setText(user_father.getRelation());

				// 用于set图片时不会出现错位显示
				if (user_father.getImage() != null) {
					if (!user_father.getImage().isEmpty()) {
						final String mUrl = user_father.getImage();
						// The tag records which URL this view expects; the callback below sets the
						// bitmap only when the tag still equals mUrl, so a late result for another
						// URL is dropped.
						user_img.setTag(mUrl);
						user_img.setBackgroundDrawable(null);
						ImageDownLoader mLoader = new ImageDownLoader(
								FatherActivity.this);
						mLoader.downloadImage(user_img, user_father.getImage(),
								new ImageDownLoader.onImageLoaderListener() {

									public void onImageLoader(Bitmap bitmap,
											String url, ImageView iv) {
										if (iv.getTag() != null
												&& bitmap != null
												&& iv.getTag().equals(mUrl)) {
											iv.setImageBitmap(bitmap);
										}
									}
								});
					}
				}

			}
			else if (msg.what == 3)  {
				String messgae = (String) msg.obj;
				Toast.makeText(FatherActivity.this, messgae, Toast.LENGTH_LONG)
						.show();
			}
		}
	};


	/**
	 * Dispatches by view id: back closes the screen, the name and relation rows open an edit
	 * dialog, and the avatar opens the photo source popup.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.hjr_left_relat) {
			finish();

		} else if (v.getId() == R.id.father_name) {

			View v1 = LayoutInflater.from(FatherActivity.this).inflate(
					R.layout.dialog_father_name, null);
			final Dialog dia = new Dialog(FatherActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// For example, a 1080 px wide display gives (int)(1080 * 0.8) = 864 px.
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1
					.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1
					.findViewById(R.id.dialog_commit);
			final EditText dialog_edit = (EditText) v1
					.findViewById(R.id.dialog_father_edit);
			// Pre-fills the editor with the current label and places the cursor at its end.
			dialog_edit.setText(father_right_text.getText());
			dialog_edit
					.setSelection(father_right_text.getText().toString().length());
			dialog_commit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (AppUtil.checkNetWork(FatherActivity.this)) {

						// Stored in the field rather than a local so the Handler can put it in the
						// label once the server confirms.
						name = dialog_edit.getText().toString();
						if (name.trim().length() > 0) {

							try {
								// type=1 marks a name change; the relation dialog sends type=2 and
								// the avatar upload type=3.
								content = "action="
										+ URLEncoder.encode("modify_uinfo",
												"utf-8") + "&user_token="
										+ URLEncoder.encode(AppUtil
												.token(FatherActivity.this),
												"utf-8")
										+ "&type="
										+ URLEncoder.encode("1", "utf-8")
										+ "&name="
										+ URLEncoder.encode(name, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							loadin_father.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);

						} else {
							Toast.makeText(FatherActivity.this, "请输入名称",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(FatherActivity.this, "请检测网络设置",
								Toast.LENGTH_LONG).show();
					}

					// The dialog closes in every case, including blank input or no network, so the
					// user must reopen it to retry.
					dia.dismiss();

				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dia.dismiss();
				}
			});

		} else if (v.getId() == R.id.father_realte) {

			// Same dialog pattern as the name row, but the text goes into relation and the request
			// uses type 2.
			View v1 = LayoutInflater.from(FatherActivity.this).inflate(
					R.layout.dialog_relate, null);
			final Dialog dia = new Dialog(FatherActivity.this, R.style.dialog1);
			dia.setContentView(v1);
			dia.show();
			Window dialogWindow = dia.getWindow();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);
			TextView dialog_cancel = (TextView) v1
					.findViewById(R.id.dialog_cancel);
			TextView dialog_commit = (TextView) v1
					.findViewById(R.id.dialog_commit);
			final EditText dialog_edit = (EditText) v1
					.findViewById(R.id.dialog_related_edit);
			dialog_edit.setText(relate_right_text.getText());
			dialog_edit.setSelection(relate_right_text.getText().toString()
					.length());
			dialog_commit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (AppUtil.checkNetWork(FatherActivity.this)) {
						// Saved to the field so the Handler can update relate_right_text on
						// success.
						relation = dialog_edit.getText().toString();
						if (relation.trim().length() > 0) {

							try {
								content = "action="
										+ URLEncoder.encode("modify_uinfo",
												"utf-8") + "&user_token="
										+ URLEncoder.encode(AppUtil
												.token(FatherActivity.this),
												"utf-8")
										+ "&type="
										+ URLEncoder.encode("2", "utf-8")
										+ "&relation="
										+ URLEncoder.encode(relation, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							loadin_father.setVisibility(View.VISIBLE);
							JsonConn.send_code(content, handler);

						} else {
							Toast.makeText(FatherActivity.this, "请输入名称",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(FatherActivity.this, "请检测网络设置",
								Toast.LENGTH_LONG).show();
					}

					dia.dismiss();

				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dia.dismiss();
				}
			});

		} else if (v.getId() == R.id.user_img) {

			// The popup shows itself in its constructor, so no reference to it is kept.
			new PopupWindows(FatherActivity.this, user_img);

		}

	}

	/**
	 * Full-screen popup shown at the bottom of parent, offering camera, gallery or cancel; each
	 * button dismisses it after acting.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// Together with setFocusable and setOutsideTouchable, a background drawable lets
			// touches outside the content dismiss the popup.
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
			bt1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Also records cameraPath, which onActivityResult reads for request code 2; if
					// the folder can't be created the Uri is null.
					Uri imageUri = getOutputMediaFileUri();
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					startActivityForResult(openCameraIntent, 2);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 选择图片
					Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
					intent1.addCategory(Intent.CATEGORY_OPENABLE);
					// Only JPEG is requested from the picker; request code 3 selects the gallery
					// branch in onActivityResult.
					intent1.setType("image/jpeg");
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

	/**
	 * Creates the public Pictures/Night folder if needed and returns a file Uri for a name of the
	 * form IMG_<yyyyMMdd_HHmmss>.png, so two shots in the same second share a name. Returns null
	 * when mkdirs fails, leaving cameraPath unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	protected Uri getOutputMediaFileUri() {
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Night");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".png");
		// The camera branch of onActivityResult reads the photo from this path, not from the
		// returned Intent.
		cameraPath = mediaFile.getAbsolutePath();
		return Uri.fromFile(mediaFile);
	}

	/**
	 * Both branches scale the chosen image with BitmapUtils.revitionImageSize, save it as
	 * father.png under FileUtils.SDPATH, show it and call send_img; the gallery branch first
	 * rotates it by the image's recorded angle.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				if (cameraPath != null) {
					try {
						bitmap = BitmapUtils.revitionImageSize(cameraPath);
						// path3 must be set before send_img, which builds its file part from it;
						// savaBitmap_png is given the same file name with a leading slash.
						path3 = FileUtils.SDPATH + "father.png";
						FileUtils.savaBitmap_png("/father.png", bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						// On a failed decode or save, bitmap is cleared, so nothing is shown or
						// uploaded.
						bitmap = null;
					}
					if (bitmap != null) {
						user_img.setImageBitmap(bitmap);
						//上传头像
						send_img();
					}
				}
			}
			break;
		case 3:
			// A picker closed without a choice returns null data and the branch does nothing.
			if (data != null) {
				String picturePath;
				// Resolves the returned content Uri to a file path; a null path skips the update
				// entirely.
				picturePath = BitmapUtils.getPath(FatherActivity.this, data.getData());
				if (picturePath == null) {
					picturePath = BitmapUtils.getPath(FatherActivity.this, data.getData());
				}
				if (picturePath != null) {
					File f = new File(picturePath);

					// 读取图片旋转角度
					degree = BitmapUtils.readPictureDegree(f.getAbsolutePath());
					try {
						bitmap = BitmapUtils.revitionImageSize(f.getAbsolutePath());
						bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
						path3 = FileUtils.SDPATH + "father.png";
						FileUtils.savaBitmap_png("/father.png", bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						bitmap = null;
					}
					if (bitmap != null) {
						user_img.setImageBitmap(bitmap);
						// 上传头像
						send_img();
					}
				}
				return;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Frees the pixels of the last decoded avatar bitmap as the screen is torn down.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	};

}
