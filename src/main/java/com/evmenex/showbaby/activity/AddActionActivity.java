/*
 * Reuses the photo publishing flow but holds a single video path instead of a photo list. init()
 * binds this layout's views into the inherited fields and wires add_vedio to the inherited popup.
 * The camera and picker hooks are switched to video, and files() yields at most one file, so
 * publish() sends type "2" only when a video is attached.
 */
package com.evmenex.showbaby.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a video dynamic: the same rows as the photo screen (action_rel_*), with one video
 * taken by the system's camera or picked (add_vedio opens the choice).
 */
public class AddActionActivity extends AddCameraActionActivity {
	ImageView add_vedio;
	String video;

	@Override
	int[] init() {
		setContentView(R.layout.activity_add_action);
		((TextView) findViewById(R.id.hjr_center_text)).setText("发布视频");
		edit = (EditText) findViewById(R.id.action_edit);
		biaoqian = (TextView) findViewById(R.id.action_biaoqian);
		address = (TextView) findViewById(R.id.action_address);
		one = (TextView) findViewById(R.id.action_one);
		baobao = (TextView) findViewById(R.id.action_baobao);
		permissions = (TextView) findViewById(R.id.action_permissions);
		add_vedio = (ImageView) findViewById(R.id.add_vedio);
		add_vedio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(v);
			}
		});
		return new int[] { R.id.action_rel_biaoqian, R.id.action_rel_address, R.id.action_rel_one, R.id.action_rel_baobao,
				R.id.action_rel_permissions };
	}

	@Override
	Intent capture() {
		// No output file is given, so the result is read from the returned Intent's Uri for both
		// the camera and the gallery request.
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	@Override
	String pickType() {
		return "video/*";
	}

	@Override
	void media(int requestCode, Intent data) {
		// Request codes 2 and 3 are handled alike here; a missing Intent, Uri or path leaves the
		// current video unchanged, and a new one replaces it.
		String path = data == null || data.getData() == null ? null : BitmapUtils.getPath(this, data.getData());
		if (path != null) {
			video = path;
			add_vedio.setImageResource(R.drawable.shipingbofang);
		}
	}

	@Override
	Map<String, File> files() {
		// Only the key "file1" is used. With no video the map is empty, and publish() then sends
		// type "1" even on this screen.
		Map<String, File> files = new HashMap<String, File>();
		if (video != null) {
			files.put("file1", new File(video));
		}
		return files;
	}
}
