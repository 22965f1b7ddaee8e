/*
 * Checks that each list adapter clears a reused row. The recycle helper binds row 0 with a picture
 * served by the test server and waits until it is drawn. It then asks for row 1, passing that same
 * view as the convertView, and checks that the adapter reused it and that every named image view
 * has neither a tag nor a drawable. The small builders make entities whose image is either that
 * URL or an empty string, and the shared fields are set at the start of the test.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evmenex.showbaby.adapter.ActionAdapter;
import com.evmenex.showbaby.adapter.ActionCommentAdapter;
import com.evmenex.showbaby.adapter.AddCircleAdapter;
import com.evmenex.showbaby.adapter.AllChildAdapter;
import com.evmenex.showbaby.adapter.ChildListAdapter;
import com.evmenex.showbaby.adapter.CircleAdapter;
import com.evmenex.showbaby.adapter.CommentDetailAdapter;
import com.evmenex.showbaby.adapter.FragmentMyAdapter;
import com.evmenex.showbaby.adapter.FriendAdapter;
import com.evmenex.showbaby.adapter.UserListAdapter;
import com.evmenex.showbaby.entity.Action;
import com.evmenex.showbaby.entity.Child;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.entity.Comment;
import com.evmenex.showbaby.entity.UserName;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A list row, reused for an item without a picture, shows none of the picture or state it held. */
public class RecycledRowsTest extends AppTestBase {
	/**
	 * The activity the adapters inflate their rows into.
	 */
	Activity a;
	/**
	 * Parent view handed to every getView call.
	 */
	ListView parent;
	/**
	 * URL of a served picture; rows built with an empty string have none.
	 */
	String picture;

	/** Binds row 0, whose picture arrives, then reuses the row for row 1, which has none. */
	View recycle(BaseAdapter adapter, int... pictures) throws Exception {
		// A null convertView makes the adapter inflate a fresh row for row 0.
		View row = adapter.getView(0, null, parent);
		for (int id : pictures) {
			ImageView v = (ImageView) row.findViewById(id);
			// Waiting until each picture is drawn means the null checks below show that the reused
			// row was cleared, not that the picture never loaded.
			waitFor(() -> v.getDrawable() != null);
		}
		// The same view must come back, which proves the adapter reused the convertView instead of
		// inflating a new one.
		assertEquals(row, adapter.getView(1, row, parent));
		for (int id : pictures) {
			// The tag must be cleared as well as the drawable.
			assertNull(row.findViewById(id).getTag());
			assertNull(((ImageView) row.findViewById(id)).getDrawable());
		}
		return row;
	}

	/**
	 * Wraps an entity as a map with "tag" and "object" keys, the row shape that the circle and
	 * comment adapters take.
	 */
	static Map<String, Object> row(String tag, Object o) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("tag", tag);
		m.put("object", o);
		return m;
	}

	Child child(String image) {
		Child c = new Child();
		c.setImage(image);
		return c;
	}

	Action action(String image) {
		Action x = new Action();
		// The URL goes into both image fields, because ChildListAdapter's rows are checked on two
		// image views.
		x.setType("1");
		x.setImage(image);
		x.setImage_bb(image);
		return x;
	}

	Circle circle(String image) {
		Circle c = new Circle();
		// Status "0" is set on every circle, so both rows share the same state and only the
		// picture differs.
		c.setStatus("0");
		c.setImage(image);
		return c;
	}

	/** Status "1": a friend, or in the invite list one already invited. */
	UserName person(String image, String status) {
		UserName u = new UserName();
		u.setStauts(status);
		u.setUser_img(image);
		return u;
	}

	Comment comment(String image) {
		Comment c = new Comment();
		c.setComment_name("用户");
		c.setComment_img(image);
		c.setReply(new ArrayList<com.evmenex.showbaby.entity.Reply>());
		// A comment without a picture gets one reply, so row 1 has a reply area that the last
		// assertion checks.
		if (image.isEmpty()) {
			c.getReply().add(reply(""));
		}
		return c;
	}

	com.evmenex.showbaby.entity.Reply reply(String image) {
		com.evmenex.showbaby.entity.Reply r = new com.evmenex.showbaby.entity.Reply();
		r.setUimg(image);
		return r;
	}

	@Test
	public void eachListsRowsDropThePictureOfTheRowBefore() throws Exception {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ListView(a);
		picture = server.base + "files/ad.png";
		recycle(new AllChildAdapter(a, Arrays.asList(child(picture), child(""))), R.id.all_child_img);
		recycle(new ChildListAdapter(a, Arrays.asList(action(picture), action("")), 240), R.id.water_img, R.id.circle_img);
		recycle(new CircleAdapter(a, Arrays.asList(row("1", circle(picture)), row("1", circle(""))), new ArrayList()),
				R.id.circle_img);
		recycle(new AddCircleAdapter(a, Arrays.asList(circle(picture), circle("")), new ProgressBar(a), null),
				R.id.add_circle_img);
		View friend = recycle(new FriendAdapter(a, Arrays.asList(person(picture, "1"), person("", "0"))), R.id.friend_img);
		// Row 1 has status "0", so after reuse the add button shows the not-yet-friend text
		// instead of row 0's friend state.
		assertEquals("加为好友", text(friend, R.id.friend_add));
		View invite = recycle(new UserListAdapter(a, Arrays.asList(person(picture, "1"), person("", "0")), "1"), R.id.user_img);
		// In the invite list of type "1", row 1 with status "0" shows the invite control and hides
		// the friend marker.
		assertEquals(View.VISIBLE, invite.findViewById(R.id.user_list_yaoqing).getVisibility());
		assertEquals(View.GONE, invite.findViewById(R.id.user_list_friend).getVisibility());
		recycle(new FragmentMyAdapter(a, Arrays.asList(reply(picture), reply(""))), R.id.my_img);
		// The three comment adapters all take this same list.
		List<Object> comments = Arrays.asList(row("1", comment(picture)), row("1", comment("")));
		recycle(new ActionCommentAdapter(a, comments, 480, new ProgressBar(a), parent), R.id.action_comment_img);
		recycle(new ActionAdapter(a, comments, 480, new ProgressBar(a), parent), R.id.action_comment_img);
		// The second comment has a reply: its area shows again.
		View replied = recycle(new CommentDetailAdapter(a, comments, "1", "1", 480), R.id.adapter_comment_img);
		assertEquals(View.VISIBLE, replied.findViewById(R.id.comment_reply_rel).getVisibility());
	}
}
