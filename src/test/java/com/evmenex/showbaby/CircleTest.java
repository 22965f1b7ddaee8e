/*
 * Covers the show bar and a label's posts, the circles tab and its three pages, hot topics, my
 * circles, joining and creating circles, a circle's topics with paging and key navigation, circle
 * info with join, leave, invite and disband, and topics with comments and replies. Each test seeds
 * users, circles and topics through direct server calls, then drives the app's screens under
 * Robolectric and waits for asynchronous replies by polling adapter counts. Those counts include
 * the lists' pull headers, circle headers and load-more footers, as the inline comments spell out.
 * Shared helpers open a main tab, simulate a pull, tap the footer, create a topic and open a
 * circle's info page.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.evmenex.showbaby.activity.ActionDetailActivity;
import com.evmenex.showbaby.activity.AddCricleActivity;
import com.evmenex.showbaby.activity.ChildListActivity;
import com.evmenex.showbaby.activity.CircleDetailActivity;
import com.evmenex.showbaby.activity.CircleMessageActivity;
import com.evmenex.showbaby.activity.CommentDetailActivity;
import com.evmenex.showbaby.activity.CreateCircleActivity;
import com.evmenex.showbaby.activity.QuestionActivity;
import com.evmenex.showbaby.activity.UserListActivity;
import com.evmenex.showbaby.adapter.ChildListAdapter;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.view.XListViewHJR;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The show bar, the circles tab, circles and topics. */
public class CircleTest extends AppTestBase {

	static FragmentActivity tab(int tab) throws Exception {
		FragmentActivity main = StartTest.launch();
		main.findViewById(tab).performClick();
		// A condition that is already true still makes waitFor idle the main looper once, so the
		// work posted by the tab click runs before returning.
		waitFor(() -> true);
		return main;
	}

	/** Pulls the list down from its top row past its header and lets go. */
	static void pull(View list) {
		// A drag from y=1 on the top row to y=400, 399 pixels, followed by the release that should
		// start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Taps the load-more footer, the list's last row. */
	static void more(ListView list) {
		// getView builds the footer row fresh, and performClick fires the row's own click
		// listener, not the list's item click.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	String topic(String token, String circle, String title) throws Exception {
		call("action", "release_topic", "user_token", token, "circle_id", circle, "title", title, "content", title + "…");
		// The reluctant pattern takes the first article_id on page 1; callers treat it as the
		// topic just created.
		return call("action", "circle_xx", "circle_id", circle, "type", "1", "page", "1")
				.replaceAll(".*?\"article_info\":\\[\\{\"article_id\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void showBarLabelsAndALabelsPosts() throws Exception {
		String a = logIn("13900000080");
		for (int i = 0; i < 11; i++) {
			// Eleven posts under label 1, one more than a page of ten, so the label's grid has a
			// second page to load.
			post(a, "p" + i, "1", "", "1", DynamicTest.photo());
		}
		FragmentActivity main = tab(R.id.frag_buttom2);
		GridView labels = (GridView) main.findViewById(R.id.fragment_grid);
		// Six labels are expected, and the first holds all eleven posts.
		waitFor(() -> labels.getAdapter() != null && labels.getAdapter().getCount() == 6);
		View first = labels.getAdapter().getView(0, null, labels);
		assertEquals("萌宝日常", text(first, R.id.xiuba_name));
		assertEquals("11", text(first, R.id.xiuba_count));
		waitFor(() -> ((ImageView) first.findViewById(R.id.xiuba_img)).getDrawable() != null);
		labels.performItemClick(null, 0, 0);
		ChildListActivity posts = follow(main, ChildListActivity.class);
		GridView grid = (GridView) posts.findViewById(R.id.child_grid);
		// Ten posts and the load-more slot; a page that fails offline is fetched at the next try.
		waitFor(() -> grid.getAdapter().getCount() == 11);
		scrollToTheEndOfflineThenOnline(grid);
		// After the second page the footer is disabled, since nothing is left to load.
		waitFor(() -> !((ChildListAdapter) grid.getAdapter()).isFooterViewEnable());
		// p0, the oldest post, is last at index 10, the eleventh post, so posts come newest first
		// across both pages.
		assertEquals("p0", text(grid.getAdapter().getView(10, null, grid), R.id.water_text));
		posts.findViewById(R.id.child_list_hot).performClick();
		// Switching to hot order reloads the first page: ten posts plus the load-more slot again.
		waitFor(() -> grid.getAdapter().getCount() == 11);
		grid.performItemClick(null, 0, 0);
		follow(posts, ActionDetailActivity.class);
	}

	@Test
	public void theCirclesTabHasThreePagesTheCirclesFirst() throws Exception {
		logIn("13900000081");
		FragmentActivity main = tab(R.id.frag_buttom3);
		ViewPager pages = (ViewPager) main.findViewById(R.id.fragment_three_viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		// The pager opens on page 1, the circles page; the titles then map topic to 0, my to 2 and
		// circle to 1.
		assertEquals(1, pages.getCurrentItem());
		int[] titles = { R.id.title_topic, R.id.title_my, R.id.title_circle };
		int[] expected = { 0, 2, 1 };
		for (int i = 0; i < titles.length; i++) {
			main.findViewById(titles[i]).performClick();
			assertEquals(expected[i], pages.getCurrentItem());
		}
	}

	@Test
	public void hotTopicsSearchRefreshAndLoadMore() throws Exception {
		String a = logIn("13900000082");
		String circle = circle(a, "育儿");
		for (int i = 0; i < 12; i++) {
			// Twelve topics: page 1 shows ten, page 2 the last two.
			topic(a, circle, "topic" + i);
		}
		FragmentActivity main = tab(R.id.frag_buttom3);
		main.findViewById(R.id.title_topic).performClick();
		XListViewHJR list = (XListViewHJR) main.findViewById(R.id.topic_list);
		// The pull header, ten topics and the load-more footer.
		waitFor(() -> list.getAdapter().getCount() == 12);
		more(list);
		// The last page: the footer goes.
		waitFor(() -> list.getAdapter().getCount() == 13);
		type(main, R.id.topic_edit, "topic11");
		main.findViewById(R.id.topic_search).performClick();
		// Only topic11 matches, so the pull header plus one row.
		waitFor(() -> list.getAdapter().getCount() == 2);
		topic(a, circle, "topic11 again");
		pull(list);
		// The pull reloads with the search text still applied, so the new match joins: header plus
		// two rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		// Row 1 is the first topic, after the pull header, and opens its comment page.
		follow(main, CommentDetailActivity.class);
	}

	@Test
	public void myCirclesAdsAndRows() throws Exception {
		String a = user("13900000083", "pw");
		// A圈 belongs to another user, so b sees it only as a recommendation.
		circle(a, "A圈");
		String b = logIn("13900000084");
		String bCircle = circle(b, "B圈");
		// An older topic, then one of today: 今日 counts today's alone.
		topic(b, bCircle, "older");
		// The server's topic list is changed through reflection to move the first, and only,
		// topic's time back to 2020, so it no longer counts as today's.
		java.lang.reflect.Field topics = server.getClass().getDeclaredField("topics");
		topics.setAccessible(true);
		Object older = ((List<?>) topics.get(server)).get(0);
		java.lang.reflect.Field time = older.getClass().getDeclaredField("time");
		time.setAccessible(true);
		time.set(older, "2020-01-01 08:00");
		topic(b, bCircle, "today");
		FragmentActivity main = tab(R.id.frag_buttom3);
		ListView rows = (ListView) main.findViewById(R.id.fragment_quanzi);
		// ads, the recommended A圈, the divider, my B圈, and the add row
		waitFor(() -> rows.getAdapter().getCount() == 5);
		ViewPager ads = (ViewPager) rows.getAdapter().getView(0, null, rows).findViewById(R.id.quanzi_viewpage);
		// A single ad page is expected.
		assertEquals(1, ads.getAdapter().getCount());
		assertEquals("A圈", text(rows.getAdapter().getView(1, null, rows), R.id.circle_name));
		assertEquals("B圈", text(rows.getAdapter().getView(3, null, rows), R.id.circle_name));
		// Only the topic posted today is counted, so 今日：1 and not 2.
		assertEquals("今日：1", text(rows.getAdapter().getView(3, null, rows), R.id.circle_count));
		rows.performItemClick(null, 1, 1);
		follow(main, CircleDetailActivity.class);
		// The last row, index 4, is the add row and opens the find-and-join screen.
		rows.performItemClick(null, 4, 4);
		follow(main, AddCricleActivity.class);
	}

	@Test
	public void findAndJoinACircle() throws Exception {
		circle(user("13900000085", "pw"), "A圈");
		logIn("13900000086");
		AddCricleActivity add = Robolectric.buildActivity(AddCricleActivity.class).setup().get();
		ListView circles = (ListView) add.findViewById(R.id.create_circle_list);
		// The screen lists the other user's circle, the only circle on the server.
		waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 1);
		View row = circles.getAdapter().getView(0, null, circles);
		assertEquals(View.VISIBLE, row.findViewById(R.id.add_circle_add).getVisibility());
		row.findViewById(R.id.add_circle_add).performClick();
		// Joining shows a toast; the row then has to be rebuilt to show the joined state.
		waitFor(() -> "加入成功".equals(toast()));
		waitFor(() -> circles.getAdapter().getView(0, null, circles).findViewById(R.id.add_circle_add1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void createACircle() throws Exception {
		logIn("13900000087");
		AddCricleActivity add = Robolectric.buildActivity(AddCricleActivity.class).setup().get();
		add.findViewById(R.id.add_create_circle).performClick();
		CreateCircleActivity create = follow(add, CreateCircleActivity.class);
		Spinner sorts = (Spinner) create.findViewById(R.id.circle_class);
		waitFor(() -> sorts.getAdapter().getCount() == 6);
		create.findViewById(R.id.hjr_right_text).performClick();
		// The icon is checked first, before name or sort.
		assertEquals("请上传圈子图标", toast());
		// As on a device, the form's first field has the focus when the icon is tapped.
		shadowOf(create).setCurrentFocus(create.findViewById(R.id.create_circle_name));
		create.findViewById(R.id.create_circle_img).performClick();
		DynamicTest.pick(create, DynamicTest.photo());
		// Index 2 is the third sort, which the server calls 孕期, as the circle_info check at the
		// end shows.
		sorts.setSelection(2);
		// Idling lets the spinner's selection listener run before the form is saved.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(create, R.id.create_circle_name, "孕妈圈");
		create.findViewById(R.id.hjr_right_text).performClick();
		waitFor(create::isFinishing);
		assertEquals("提交成功", toast());
		String token = AppUtil.token(app());
		String mine = call("action", "my_circle", "user_token", token);
		assertTrue(mine.contains("孕妈圈"));
		// The greedy pattern takes the last circle_id; here it is the only one.
		String id = mine.replaceAll(".*\"circle_id\":\"(\\d+)\".*", "$1");
		String info = call("action", "circle_info", "circle_id", id, "user_token", token);
		// The creator is the circle's master, and the sort is the one chosen above.
		assertTrue(info.contains("\"master\":\"1\"") && info.contains("\"circle_sort\":\"孕期\""));
	}

	@Test
	public void aCirclesTopicsTabsPagingAndInfo() throws Exception {
		String a = logIn("13900000088");
		String circle = circle(a, "育儿");
		for (int i = 0; i < 12; i++) {
			topic(a, circle, "t" + i);
		}
		// The thirteenth topic gets a comment; being newest, it heads the list.
		call("action", "send_article_comment", "user_token", a, "article_id", topic(a, circle, "popular"), "content", "hi",
				"reply_comment", "");
		CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class,
				new Intent(app(), CircleDetailActivity.class).putExtra("id", circle)).setup().get();
		XListViewHJR list = (XListViewHJR) detail.findViewById(R.id.circle_detail_list);
		// pull header, circle header, ten topics, footer
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Index 2 is the first topic, after the pull header and the circle header.
		assertEquals("popular", text(list.getAdapter().getView(2, null, list), R.id.comment_text));
		// The keys stop at the last topic, not on the footer.
		layoutAll(list);
		list.requestFocus();
		// Fourteen presses are more than the 13 rows; if focus reached the footer, the center
		// press would load more instead of opening a topic.
		for (int i = 0; i < 14; i++) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		}
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(CommentDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Page 2 brings its three topics, with no second circle header.
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 15);
		// t0, the oldest topic, comes last at index 14.
		assertEquals("t0", text(list.getAdapter().getView(14, null, list), R.id.comment_text));
		detail.findViewById(R.id.circle_detail_friend).performClick();
		// circle_detail_friend reloads the list back to a first page of 13 rows.
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Row 1 is the circle header, which opens the circle's info page.
		list.performItemClick(null, 1, 1);
		follow(detail, CircleMessageActivity.class);
	}

	static CircleMessageActivity info(String circle) throws Exception {
		CircleMessageActivity info = Robolectric.buildActivity(CircleMessageActivity.class,
				new Intent(app(), CircleMessageActivity.class).putExtra("id", circle)).setup().get();
		// Both the action button's text and the circle name are filled from the reply, so both are
		// awaited.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.circle_message_back).length() > 0
				&& !text(info.getWindow().getDecorView(), R.id.circle_message_name).isEmpty());
		return info;
	}

	@Test
	public void circleInfoJoinLeaveInviteAndDisband() throws Exception {
		String owner = user("13900000089", "pw");
		String circle = circle(owner, "育儿");
		String friend = logIn("13900000090");
		// The friendship gives the owner exactly one friend to invite later.
		befriend(owner, friend, "用户0090");
		CircleMessageActivity join = info(circle);
		// For a non-member, the action button offers to join; after joining it offers to leave.
		assertEquals("加入群", text(join.getWindow().getDecorView(), R.id.circle_message_back));
		join.findViewById(R.id.circle_message_back).performClick();
		waitFor(() -> text(join.getWindow().getDecorView(), R.id.circle_message_back).equals("退出"));
		join.findViewById(R.id.circle_message_back).performClick();
		waitFor(join::isFinishing);
		// Leaving finishes the screen with result code 100.
		assertEquals(100, shadowOf(join).getResultCode());
		// Writing the owner's token to the prefs "input" switches the app's user, just as logIn
		// does.
		app().getSharedPreferences("input", Context.MODE_PRIVATE).edit().putString("token", owner).commit();
		CircleMessageActivity mine = info(circle);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.circle_message_yaoqing).getVisibility());
		mine.findViewById(R.id.circle_message_yaoqing).performClick();
		UserListActivity friends = follow(mine, UserListActivity.class);
		ListView users = (ListView) friends.findViewById(R.id.user_list);
		waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
		users.getAdapter().getView(0, null, users).findViewById(R.id.user_list_yaoqing).performClick();
		// The invitation is confirmed when the friend's reminders name this circle.
		waitFor(() -> call("action", "remind", "user_token", friend).contains("\"circle_id\":\"" + circle + "\""));
		// Reopened, the list still marks the friend as invited.
		mine.findViewById(R.id.circle_message_yaoqing).performClick();
		ListView again = (ListView) follow(mine, UserListActivity.class).findViewById(R.id.user_list);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
		// On the reopened list, the already-invited friend's invite button is gone.
		assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.user_list_yaoqing).getVisibility());
		// For the owner the button disbands the circle, after which the server no longer knows it.
		assertEquals("解散群", text(mine.getWindow().getDecorView(), R.id.circle_message_back));
		mine.findViewById(R.id.circle_message_back).performClick();
		waitFor(mine::isFinishing);
		assertTrue(call("action", "circle_info", "circle_id", circle, "user_token", owner).contains("圈子不存在"));
	}

	@Test
	public void publishATopic() throws Exception {
		String a = logIn("13900000091");
		String circle = circle(a, "育儿");
		topic(a, circle, "older");
		CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class,
				new Intent(app(), CircleDetailActivity.class).putExtra("id", circle)).setup().get();
		XListViewHJR list = (XListViewHJR) detail.findViewById(R.id.circle_detail_list);
		// The pull header, the circle header and the one older topic.
		waitFor(() -> list.getAdapter().getCount() == 3);
		detail.findViewById(R.id.circle_question).performClick();
		Intent started = shadowOf(detail).peekNextStartedActivity();
		QuestionActivity q = follow(detail, QuestionActivity.class);
		q.findViewById(R.id.hjr_right_text).performClick();
		// Title is checked before description; the image is optional for the checks.
		assertEquals("请输入话题标题", toast());
		type(q, R.id.question_title, "宝宝发烧怎么办");
		q.findViewById(R.id.hjr_right_text).performClick();
		assertEquals("请输入话题描述", toast());
		type(q, R.id.question_content, "38度");
		q.findViewById(R.id.question_img).performClick();
		DynamicTest.pick(q, DynamicTest.photo());
		q.findViewById(R.id.hjr_right_text).performClick();
		waitFor(q::isFinishing);
		// The result is handed back by hand, after which the list reloads with the new topic first
		// at index 2.
		shadowOf(detail).receiveResult(started, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 4 && text(list.getAdapter().getView(2, null, list), R.id.comment_text).equals("宝宝发烧怎么办"));
		// The picked photo makes the row's first image visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.comment_img1).getVisibility());
	}

	@Test
	public void commentAndReplyOnATopic() throws Exception {
		String a = user("13900000092", "pw");
		String article = topic(a, circle(a, "育儿"), "问题");
		call("action", "send_article_comment", "user_token", a, "article_id", article, "content", "first", "reply_comment", "");
		logIn("13900000093");
		CommentDetailActivity d = Robolectric.buildActivity(CommentDetailActivity.class,
				new Intent(app(), CommentDetailActivity.class).putExtra("id", article).putExtra("type", "2")).setup().get();
		ListView list = (ListView) d.findViewById(R.id.comment_list_adapter);
		// Two rows with the one seeded comment already on the server.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		d.findViewById(R.id.comment_send).performClick();
		assertEquals("请输入评论的内容", toast());
		type(d, R.id.comment_detail_edit, "second");
		d.findViewById(R.id.comment_send).performClick();
		// Sending adds the new comment to the list: three rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		// Tapping a comment starts a reply to its author by filling the box with the name and a
		// colon.
		assertEquals("用户0092:", text(d.getWindow().getDecorView(), R.id.comment_detail_edit));
		((android.widget.EditText) d.findViewById(R.id.comment_detail_edit)).append("thanks");
		d.findViewById(R.id.comment_send).performClick();
		waitFor(() -> "评论成功".equals(toast()) && text(d.getWindow().getDecorView(), R.id.comment_detail_edit).isEmpty());
		// The server stores just the text after the prefix, thanks, as the reply.
		assertTrue(call("action", "article_info", "article_id", article).contains("\"reply_comment\":\"thanks\""));
	}

	@Test
	public void repliesToMyCommentsAndReplying() throws Exception {
		String a = user("13900000094", "pw");
		String article = topic(a, circle(a, "育儿"), "问题");
		String b = logIn("13900000095");
		call("action", "send_article_comment", "user_token", b, "article_id", article, "content", "mine", "reply_comment", "");
		// The greedy pattern takes the last comment_id, the only one here: b's own comment.
		String comment = call("action", "article_info", "article_id", article).replaceAll(".*\"comment_id\":\"(\\d+)\".*", "$1");
		FragmentActivity main = tab(R.id.frag_buttom3);
		main.findViewById(R.id.title_my).performClick();
		XListViewHJR list = (XListViewHJR) main.findViewById(R.id.my_list);
		// With no replies the reply bar is hidden; it comes back with the first one.
		View bar = main.findViewById(R.id.fragment_buttom_lin);
		// The bar is awaited as hidden, because no one has replied to b yet.
		waitFor(() -> bar.getVisibility() == View.GONE);
		call("action", "send_article_comment", "user_token", a, "article_id", article, "content", "answer", "reply_comment", comment);
		// a's answer reaches the list only when the pull reloads it, giving two rows.
		pull(list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		type(main, R.id.gragment_three_edit, "ok");
		main.findViewById(R.id.fragment_send).performClick();
		// Sending before choosing a row to reply to gives a toast instead of a send.
		assertEquals("请选择回复的用户", toast());
		list.performItemClick(null, 1, 1);
		// A second answer comes meanwhile: the list reloaded after replying shows it.
		call("action", "send_article_comment", "user_token", a, "article_id", article, "content", "again", "reply_comment", comment);
		main.findViewById(R.id.fragment_send).performClick();
		waitFor(() -> "回复成功".equals(toast()));
		assertTrue(call("action", "article_info", "article_id", article).contains("\"reply_comment\":\"ok\""));
		// The reload after replying brings in a's second answer too, making three rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
	}
}
