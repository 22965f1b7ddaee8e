/*
 * Collects a post's text, photos and options and sends them to the server. onCreate asks init()
 * for the layout and its row ids, wires the clicks, and requests the server's default label, first
 * time and baby. Those arrive on handler as code 2. Row clicks start pickers whose result codes
 * 101 to 104 fill the ids, and photos come back as request 2 or 3 to media(). publish() then posts
 * everything with files(). init(), capture(), pickType(), media() and files() are the hooks the
 * video subclass overrides.
 */
package com.evmenex.showbaby.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.MyApplication;
import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.ActionDefault;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.BitmapUtils;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Publishes a photo dynamic: its text, the photos taken or picked (camera request 2, gallery 3),
 * and the rows label (LabelActivity, result 101), place (MapActivity, 102), first time
 * (OneActivity, 103), baby (BabyList, 104) and visibility, which start from the server's defaults.
 */
public class AddCameraActionActivity extends Activity implements View.OnClickListener {
	TextView hjr_right_text, biaoqian, address, one, baobao, permissions;
	ImageView hjr_left_imag;
	EditText edit;
	GridView action_camrea_gridView;
	/**
	 * The ids start empty and are sent empty if nothing is chosen. permission starts at "1", which
	 * matches the text onCreate shows. cameraPath is set by capture() before the camera starts and
	 * is read back by media() for request 2.
	 */
	String label_id = "", first_id = "", bb_id = "", place = "", permission = "1", content, cameraPath;
	/** This screen's rows label, place, first time, baby and visibility, as init() returns them. */
	int[] rows;
	/** The photos, saved under FileUtils.SDPATH. */
	List<String> paths = new ArrayList<String>();
	/**
	 * Always one cell more than there are photos: with 2 photos, cells 0 and 1 show them and cell
	 * 2 is the add button. Each call inflates a new cell and decodes the photo again.
	 */
	BaseAdapter grid = new BaseAdapter() {
		@Override
		public int getCount() {
			return paths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			ImageView image = (ImageView) v.findViewById(R.id.item_grida_image);
			// The last cell adds a photo.
			if (position == paths.size()) {
				image.setImageResource(R.drawable.addimg);
			} else {
				try {
					// If decoding throws, the trace is printed and the cell is left without a
					// picture.
					image.setImageBitmap(BitmapUtils.revitionImageSize(paths.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return v;
		}
	};
	/**
	 * Code 1 follows a publish: it shows a toast, sets the application's flag with
	 * setIsinput(true) and closes the screen. Code 2 fills the defaults for label, first time and
	 * baby; place and permission keep their own values.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AddCameraActionActivity.this, "发布成功", Toast.LENGTH_LONG).show();
				((MyApplication) getApplication()).setIsinput(true);
				finish();
			} else if (msg.what == 2) {
				ActionDefault d = (ActionDefault) msg.obj;
				label_id = d.getLabel_id();
				biaoqian.setText(d.getLabel());
				first_id = d.getFirst_id();
				one.setText(d.getFirst());
				bb_id = d.getBeibi_id();
				baobao.setText(d.getBeibi());
			} else if (msg.what == 0 || msg.what == 3) {
				Toast.makeText(AddCameraActionActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rows must be set before any click can arrive, because onClick indexes it.
		rows = init();
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}
		hjr_right_text = (TextView) findViewById(R.id.hjr_right_text);
		hjr_right_text.setText("发布");
		hjr_right_text.setOnClickListener(this);
		hjr_left_imag = (ImageView) findViewById(R.id.hjr_left_imag);
		hjr_left_imag.setOnClickListener(this);
		// Comes after init(), which is what assigns permissions on either screen.
		permissions.setText("公开");
		String token = AppUtil.token(this);
		// Defaults are requested only with a login token and a network; otherwise the rows start
		// empty.
		if (token.length() > 0 && AppUtil.checkNetWork(this)) {
			try {
				content = "action=" + URLEncoder.encode("dynamic_default", "utf-8") + "&user_token="
						+ URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JsonConn.action_default(content, handler);
		}
	}

	/** Sets the layout and finds its views; returns the rows label, place, first time, baby, visibility. */
	int[] init() {
		setContentView(R.layout.activity_add_camera_action);
		((TextView) findViewById(R.id.hjr_center_text)).setText("发布照片");
		edit = (EditText) findViewById(R.id.action_camera_content);
		biaoqian = (TextView) findViewById(R.id.action_camrea_biaoqian);
		address = (TextView) findViewById(R.id.action_camrea_address);
		one = (TextView) findViewById(R.id.action_camrea_one);
		baobao = (TextView) findViewById(R.id.action_camrea_baobao);
		permissions = (TextView) findViewById(R.id.action_camrea_permissions);
		action_camrea_gridView = (GridView) findViewById(R.id.action_camrea_gridView);
		action_camrea_gridView.setAdapter(grid);
		action_camrea_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the trailing add cell reacts; tapping an existing photo does nothing.
				if (position == paths.size()) {
					new PopupWindows(parent);
				}
			}
		});
		return new int[] { R.id.action_camrea_rel_biaoqian, R.id.action_camrea_rel_address, R.id.action_camrea_rel_one,
				R.id.action_camrea_rel_baobao, R.id.action_camrea_rel_permissions };
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// pickers[i] belongs to rows[i], so only rows[0] to rows[3] start a picker. For example,
		// rows[2] starts OneActivity with request code 103.
		Class<?>[] pickers = { LabelActivity.class, MapActivity.class, OneActivity.class, BabyList.class };
		for (int i = 0; i < pickers.length; i++) {
			// Each picker answers with its own result code, 101 to 104.
			if (vid == rows[i]) {
				startActivityForResult(new Intent(this, pickers[i]), 101 + i);
				return;
			}
		}
		// Any other click lands in permission(); in practice that is rows[4], the visibility row,
		// which has no picker.
		if (vid == R.id.hjr_left_imag) {
			finish();
		} else if (vid == R.id.hjr_right_text) {
			publish();
		} else {
			permission();
		}
	}

	/** The visibility dialog: public "1", friends "2", private "3". */
	void permission() {
		final Dialog dialog = new Dialog(this, R.style.dialog1);
		View view = getLayoutInflater().inflate(R.layout.dialog_permission, null);
		final int[] ids = { R.id.permission_public, R.id.permission_friend, R.id.permission_private };
		for (int i = 0; i < ids.length; i++) {
			final int which = i;
			view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Button index 0, 1 or 2 becomes permission "1", "2" or "3", and the row then
					// shows the tapped button's own text.
					permission = String.valueOf(which + 1);
					permissions.setText(((TextView) v).getText());
					dialog.dismiss();
				}
			});
		}
		view.findViewById(R.id.permission_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/** The photo popup; the video screen picks a video instead. */
	class PopupWindows extends PopupWindow {
		/**
		 * Serves both screens through the hooks: capture() for the camera (request 2) and
		 * pickType() for the gallery (request 3).
		 */
		PopupWindows(View parent) {
			View view = View.inflate(AddCameraActionActivity.this, R.layout.item_popupwindows, null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// capture() is called before the activity starts, so cameraPath already names
					// the file the camera will write.
					startActivityForResult(capture(), 2);
					dismiss();
				}
			});
			view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType(pickType());
					startActivityForResult(intent, 3);
					dismiss();
				}
			});
			view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	Intent capture() {
		// The photo goes to a fixed folder under the public pictures directory, which mkdirs()
		// creates if it is missing. The file is named after the current time in milliseconds.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
		dir.mkdirs();
		File f = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		cameraPath = f.getAbsolutePath();
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	}

	String pickType() {
		return "image/jpeg";
	}

	/** A photo taken (at cameraPath) or picked (data's Uri), saved upright under SDPATH. */
	void media(int requestCode, Intent data) {
		// For request 2 the camera has already written to cameraPath, so data is not consulted.
		// For request 3 the path comes from the returned Uri, and null means nothing usable came
		// back.
		String path = requestCode == 2 ? cameraPath : data == null ? null : BitmapUtils.getPath(this, data.getData());
		if (path == null) {
			return;
		}
		try {
			// The bitmap from revitionImageSize is turned by the degree that readPictureDegree
			// reports for the source file before it is saved.
			Bitmap bitmap = BitmapUtils.rotaingImageView(BitmapUtils.readPictureDegree(path), BitmapUtils.revitionImageSize(path));
			// A new copy is kept under SDPATH, named from the token, "action" and the time, for
			// example SDPATH plus the token, "action" and then "1700000000000.jpg"; the list and
			// the grid then point at that copy.
			String name = AppUtil.token(this) + "action" + System.currentTimeMillis() + ".jpg";
			FileUtils.savaBitmap(name, bitmap);
			paths.add(FileUtils.SDPATH + name);
			grid.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The files sent with the dynamic, file1 onwards. */
	Map<String, File> files() {
		// Keys are 1-based in list order: three photos give file1, file2 and file3. An empty list
		// gives an empty map.
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < paths.size(); i++) {
			files.put("file" + (i + 1), new File(paths.get(i)));
		}
		return files;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 101) {
			label_id = data.getStringExtra("id");
			biaoqian.setText(data.getStringExtra("name"));
		} else if (resultCode == 102) {
			// An empty address means no place.
			place = data.getStringExtra("address");
			address.setText(place);
		} else if (resultCode == 103) {
			first_id = data.getStringExtra("id");
			one.setText(data.getStringExtra("name"));
		} else if (resultCode == 104) {
			bb_id = data.getStringExtra("id");
			baobao.setText(data.getStringExtra("name"));
		} else if (resultCode == RESULT_OK && (requestCode == 2 || requestCode == 3)) {
			media(requestCode, data);
		}
	}

	/**
	 * The checks run in order: login token, then content, then network, and only the first failure
	 * is reported. Text is trimmed, so a post made only of spaces with no files is refused. Type
	 * is "1" whenever there are no files or the picker type is an image; for example, a video
	 * attached on the video screen gives "2". The reply reaches handler, whose code 1 branch
	 * closes the screen.
	 */
	public void publish() {
		String token = AppUtil.token(this);
		String text = edit.getText().toString().trim();
		Map<String, File> files = files();
		if (token.length() == 0) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
		} else if (text.length() == 0 && files.isEmpty()) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
		} else if (AppUtil.checkNetWork(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "add_dynamic");
			params.put("user_token", token);
			params.put("content", text);
			params.put("type", files.isEmpty() || pickType().startsWith("image") ? "1" : "2");
			params.put("label_id", label_id);
			params.put("first_id", first_id);
			params.put("bb_id", bb_id);
			params.put("address", place);
			params.put("permission", permission);
			try {
				JsonConn.post(JsonConn.server() + "save.php?", params, files, handler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请检测网络设置", Toast.LENGTH_LONG).show();
		}
	}
}
