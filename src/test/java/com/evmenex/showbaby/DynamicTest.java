/*
 * Builds its own posts through the add screens and checks them end to end: a media file is picked
 * through the popup and a faked gallery result, the text is published, and openFromFeed then
 * launches the main screen, opens the newest feed item and returns the detail list. The helpers
 * photo, pick, publish and openFromFeed are also used by the crop and feed tests, and an empty
 * post must be refused with a toast.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenex.showbaby.activity.ActionDetailActivity;
import com.evmenex.showbaby.activity.ActionVedioDetailActivity;
import com.evmenex.showbaby.activity.AddActionActivity;
import com.evmenex.showbaby.activity.AddCameraActionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Publishing a photo and a video dynamic, which then reach the feed and open in their details. */
public class DynamicTest extends AppTestBase {

	/**
	 * A 64x48 solid red PNG written to a temporary file; its known size lets the crop test check
	 * the result's dimensions.
	 */
	static File photo() throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return tempFile("photo.png", out.toByteArray());
	}

	/** Picks file through the popup's gallery button, as the user does. */
	static void pick(Activity a, File file) {
		pick(a, Uri.fromFile(file));
	}

	/**
	 * A popup must already be open and its gallery button must start an activity; that started
	 * intent is answered with RESULT_OK and the picked Uri as its data.
	 */
	static void pick(Activity a, Uri picked) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picked));
	}

	/**
	 * text is the id of the screen's input field; the header's right text sends the post, and the
	 * wait ends once the screen is finishing.
	 */
	static void publish(Activity a, int text, String content) throws Exception {
		((EditText) a.findViewById(text)).setText(content);
		a.findViewById(R.id.hjr_right_text).performClick();
		waitFor(a::isFinishing);
	}

	/** Opens the newest post of the feed; returns its detail screen's list once loaded. */
	static ListView openFromFeed(Class<? extends Activity> detail) throws Exception {
		FragmentActivity main = StartTest.launch();
		GridView feed = (GridView) main.findViewById(R.id.fragment_one_grid);
		// The feed loads asynchronously, so clicking before it has items would find no row.
		waitFor(() -> feed.getAdapter().getCount() > 0);
		feed.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(detail.getName(), open.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(detail, open).setup().get();
		// The photo detail and the video detail keep their rows in lists with different ids.
		ListView rows = (ListView) a.findViewById(
				detail == ActionDetailActivity.class ? R.id.action_list : R.id.action_vedio_list);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		return rows;
	}

	@Test
	public void aPhotoDynamicReachesTheFeedAndItsDetail() throws Exception {
		logIn("13900000040");
		AddCameraActionActivity a = Robolectric.buildActivity(AddCameraActionActivity.class).setup().get();
		TextView label = (TextView) a.findViewById(R.id.action_camrea_biaoqian);
		waitFor(() -> label.getText().length() > 0);
		GridView photos = (GridView) a.findViewById(R.id.action_camrea_gridView);
		photos.performItemClick(null, 0, 0);
		pick(a, photo());
		assertEquals(2, photos.getAdapter().getCount());
		publish(a, R.id.action_camera_content, "今天会翻身了");
		ListView rows = openFromFeed(ActionDetailActivity.class);
		TextView content = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.detail_content);
		assertEquals("今天会翻身了", content.getText().toString());
	}

	@Test
	public void aVideoDynamicOpensInTheVideoDetail() throws Exception {
		logIn("13900000041");
		AddActionActivity a = Robolectric.buildActivity(AddActionActivity.class).setup().get();
		a.findViewById(R.id.add_vedio).performClick();
		// The video is 2048 zero bytes; only its file is picked, and its content is never played
		// here.
		pick(a, tempFile("clip.mp4", new byte[2048]));
		publish(a, R.id.action_edit, "第一次走路");
		ListView rows = openFromFeed(ActionVedioDetailActivity.class);
		TextView content = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.detail_content1);
		assertEquals("第一次走路", content.getText().toString());
	}

	@Test
	public void anEmptyPostIsNotSent() throws Exception {
		logIn("13900000042");
		AddCameraActionActivity a = Robolectric.buildActivity(AddCameraActionActivity.class).setup().get();
		// Sending while the input is still empty must stop at the toast instead of publishing.
		a.findViewById(R.id.hjr_right_text).performClick();
		assertEquals("请输入内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
