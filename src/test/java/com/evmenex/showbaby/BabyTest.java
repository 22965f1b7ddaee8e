/*
 * Drives the baby screens, the baby tab, baby details and their edits, and adding friends by
 * search or from the phone's contacts, all under Robolectric against the local server that
 * AppTestBase starts. Each test seeds users and babies straight through server calls, then clicks
 * through real activities. Because replies arrive asynchronously, every check waits with waitFor,
 * which pumps the main looper until a condition holds. Many results are checked again with fresh
 * server calls. The Contacts provider returns fixed contact rows for the contacts test, and
 * babyTab and details are shared openers for the tab and the detail screen.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evmenex.showbaby.activity.AddChildActivity;
import com.evmenex.showbaby.activity.AddFriend;
import com.evmenex.showbaby.activity.AllChildActivity;
import com.evmenex.showbaby.activity.ChildActivity;
import com.evmenex.showbaby.activity.ChildDetailActivity;
import com.evmenex.showbaby.cropimg.CropImageActivity;
import com.evmenex.showbaby.view.XListViewHJR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Adding a baby, the baby tab, a baby's details and their edits, friends and contacts. */
public class BabyTest extends AppTestBase {

	/** Tab 4 once it lists the given number of babies. */
	static ListView babyTab(FragmentActivity main, int babies) throws Exception {
		main.findViewById(R.id.frag_buttom4).performClick();
		// Until the looper has run the tab switch, findViewById may still return null, so the list
		// itself is awaited before it is used.
		waitFor(() -> main.findViewById(R.id.all_child_adapter) != null);
		ListView tab = (ListView) main.findViewById(R.id.all_child_adapter);
		// The adapter is filled by an asynchronous reply, so the test waits for the exact count,
		// such as two after a second baby, rather than just a non-empty list.
		waitFor(() -> tab.getAdapter() != null && tab.getAdapter().getCount() == babies);
		return tab;
	}

	@Test
	public void addABabyFromMe() throws Exception {
		// This baby is seeded through the server, so the add screen runs while one baby already
		// exists and the tab must end up listing two.
		baby(logIn("13900000100"), "大宝", "2023-5-1");
		FragmentActivity main = AccountTest.me();
		// A second baby, with the first one already there.
		main.findViewById(R.id.five_add_child).performClick();
		AddChildActivity add = follow(main, AddChildActivity.class);
		// The save button checks name, birthday and image in that order, and each missing field
		// gives its toast instead of a submit; the three assertions pin that order.
		add.findViewById(R.id.hjr_right_text).performClick();
		assertEquals("请输入宝宝名称", toast());
		type(add, R.id.child_name, "豆豆");
		add.findViewById(R.id.hjr_right_text).performClick();
		assertEquals("请输入宝宝生日", toast());
		// Opening the date dialog and confirming it with its default date fills the birthday
		// without choosing one.
		add.findViewById(R.id.child_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit).performClick();
		add.findViewById(R.id.hjr_right_text).performClick();
		assertEquals("请输入宝宝图像", toast());
		// A target below 23 gives the first field the focus, in touch mode too, and asks for no
		// permission at run time; Robolectric gives no initial focus, so the test sets it.
		assertTrue(app().getApplicationInfo().targetSdkVersion < 23);
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.child_name));
		add.findViewById(R.id.add_child_img).performClick();
		DynamicTest.pick(add, DynamicTest.photo());
		((RadioButton) add.findViewById(R.id.girl)).setChecked(true);
		((RadioButton) add.findViewById(R.id.mother)).setChecked(true);
		add.findViewById(R.id.hjr_right_text).performClick();
		// Saving ends by finishing the screen, so isFinishing shows the upload reply has been
		// handled before the server is queried.
		waitFor(add::isFinishing);
		// The query uses the token the app holds, so it checks what was saved for the logged-in
		// user; the "/files/" check requires a stored uploaded-file path in the reply.
		String list = call("action", "baobao_list", "user_token", com.evmenex.showbaby.utils.AppUtil.token(app()));
		assertTrue(list.contains("大宝") && list.contains("豆豆") && list.contains("/files/"));
		ListView tab = babyTab(main, 2);
		// The new baby comes second, at index 1, after the seeded one.
		assertEquals("豆豆", text(tab.getAdapter().getView(1, null, tab), R.id.all_chlid_name));
	}

	@Test
	public void theBabyTabOpensThePageWhoseHeaderEditsTheBaby() throws Exception {
		String a = logIn("13900000101");
		String bb = baby(a, "豆豆", "2024-2-10");
		FragmentActivity main = StartTest.launch();
		ListView tab = babyTab(main, 1);
		tab.performItemClick(null, 0, 0);
		AllChildActivity page = follow(main, AllChildActivity.class);
		XListViewHJR list = (XListViewHJR) page.findViewById(R.id.myfragment_list);
		// Two rows: the pull header at 0 and the one baby at 1, which is why the item click below
		// uses position 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The pull header takes no room and no tap, and a pull from the top row is no tap.
		assertFalse(list.getAdapter().isEnabled(0));
		layoutAll(list);
		// After layout, a touch at y=1 (the very top) already lands on row 1, which shows the
		// header has zero height.
		assertEquals(1, list.pointToPosition(10, 1));
		CircleTest.pull(list);
		// Idling a full second lets any delayed work from the pull run; no started activity then
		// shows the down/up pair was not taken as an item click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(page).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		// Peeking leaves the intent queued for follow, and the saved intent is later needed to
		// hand detail's result back to page.
		Intent started = shadowOf(page).peekNextStartedActivity();
		ChildDetailActivity detail = follow(page, ChildDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.child_right_name).equals("豆豆"));
		detail.findViewById(R.id.child_detail_name).performClick();
		AccountTest.dialog(R.id.dialog_edit, "小豆");
		waitFor(() -> text(root, R.id.child_right_name).equals("小豆"));
		detail.findViewById(R.id.hjr_left_imag).performClick();
		// The result is handed back by hand with receiveResult; page then reloads, and the renamed
		// baby shows at row 1.
		shadowOf(page).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 2 && text(list.getAdapter().getView(1, null, list), R.id.four_top_name).equals("小豆"));
		assertTrue(bb.length() > 0);
	}

	static ChildDetailActivity details(String bb) throws Exception {
		ChildDetailActivity d = Robolectric.buildActivity(ChildDetailActivity.class,
				new Intent(app(), ChildDetailActivity.class).putExtra("id", bb)).setup().get();
		// A non-empty name is taken as the sign that the server reply has been shown, since the
		// screen fills its fields asynchronously.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.child_right_name).length() > 0);
		return d;
	}

	@Test
	public void detailsShowEveryFieldWithTheLunarDateAndStarSign() throws Exception {
		String a = logIn("13900000102");
		String bb = baby(a, "豆豆", "2024-2-10");
		// The hospital is set on the server before the screen opens, so it must appear as loaded
		// data.
		call("action", "modify_binfo", "user_token", a, "bb_id", bb, "type", "8", "hospital", "儿童医院");
		View d = details(bb).getWindow().getDecorView();
		// baby() always sends sex "1", which the screen shows as 男.
		assertEquals("男", text(d, R.id.child_sex_text));
		assertEquals("2024-2-10", text(d, R.id.child_date_right));
		// 2024-02-10 is lunar New Year's Day, hence 正月初一, and it falls in Aquarius (Jan 20 to Feb
		// 18), hence 水瓶座.
		assertEquals("正月初一", text(d, R.id.child_date_nong));
		assertEquals("水瓶座", text(d, R.id.child_constellation));
		assertEquals("儿童医院", text(d, R.id.child_hos_text));
		assertTrue(text(d, R.id.child_detail_time).contains("岁"));
	}

	@Test
	public void editEachFieldKeptByTheServer() throws Exception {
		String a = logIn("13900000103");
		String bb = baby(a, "豆豆", "2024-2-10");
		ChildDetailActivity d = details(bb);
		View root = d.getWindow().getDecorView();
		d.findViewById(R.id.child_rel_sex).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.sex_girl)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit).performClick();
		waitFor(() -> text(root, R.id.child_sex_text).equals("女"));
		d.findViewById(R.id.child_rel_date).performClick();
		((android.widget.DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker)).updateDate(2025, 3, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit).performClick();
		waitFor(() -> text(root, R.id.child_constellation).equals("白羊座"));
		assertEquals("三月初四", text(root, R.id.child_date_nong));
		d.findViewById(R.id.child_rel_time).performClick();
		// Confirming the time dialog with its default value is enough to fill the time field with
		// an h:mm text.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit).performClick();
		waitFor(() -> text(root, R.id.child_time_right).contains(":"));
		d.findViewById(R.id.child_rel_height).performClick();
		// One dialog holds both fields and checks height before weight; it stays open across the
		// failed tries, so the same instance is reused.
		Dialog hw = ShadowDialog.getLatestDialog();
		hw.findViewById(R.id.dialog_commit).performClick();
		assertEquals("请输入身高", toast());
		((EditText) hw.findViewById(R.id.child_height_edit)).setText("75");
		hw.findViewById(R.id.dialog_commit).performClick();
		assertEquals("请输入体重", toast());
		((EditText) hw.findViewById(R.id.child_weight_edit)).setText("9");
		hw.findViewById(R.id.dialog_commit).performClick();
		waitFor(() -> text(root, R.id.child_height_left).equals("75cm"));
		d.findViewById(R.id.child_rel_hos).performClick();
		AccountTest.dialog(R.id.dialog_hos_edit, "妇幼保健院");
		waitFor(() -> text(root, R.id.child_hos_text).equals("妇幼保健院"));
		d.findViewById(R.id.child_rel_address).performClick();
		AccountTest.dialog(R.id.dialog_edit, "阳光社区");
		waitFor(() -> text(root, R.id.child_address_text).equals("阳光社区"));
		// The avatar from the gallery, the background through the crop screen. A pick whose file
		// can't be found is dropped.
		d.findViewById(R.id.detail_user_img).performClick();
		DynamicTest.pick(d, Uri.parse("content://media/external/images/media/404"));
		d.findViewById(R.id.detail_user_img).performClick();
		DynamicTest.pick(d, DynamicTest.photo());
		// Avatar upload is asynchronous, so the server is polled until toux holds a path of the
		// f<digits>_ shape that an upload gives.
		waitFor(() -> call("action", "baobao_xx", "user_token", a, "bb_id", bb).matches(".*\"toux\":\"[^\"]*f\\d+_.*"));
		String toux = call("action", "baobao_xx", "user_token", a, "bb_id", bb).replaceAll(".*\"toux\":\"([^\"]*)\".*", "$1");
		d.findViewById(R.id.child_detail_img).performClick();
		DynamicTest.pick(d, DynamicTest.photo());
		// The crop intent is kept so the crop screen's result can be handed back to d by hand
		// after saving.
		Intent crop = shadowOf(d).peekNextStartedActivity();
		CropImageActivity c = follow(d, CropImageActivity.class);
		c.findViewById(R.id.gl_modify_avatar_save).performClick();
		shadowOf(d).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The background counts as saved once bgimg is no longer empty on the server.
		waitFor(() -> !call("action", "baobao_xx", "user_token", a, "bb_id", bb).contains("\"bgimg\":\"\""));
		// A fresh detail screen reads everything from the server again, so these checks test what
		// was stored, not the old screen's views; height there shows as a bare 75, without the cm
		// shown right after the edit.
		View again = details(bb).getWindow().getDecorView();
		assertEquals("女", text(again, R.id.child_sex_text));
		assertEquals("2025-4-1", text(again, R.id.child_date_right));
		assertEquals("75", text(again, R.id.child_height_left));
		assertEquals("9", text(again, R.id.child_weight_right));
		assertEquals("阳光社区", text(again, R.id.child_address_text));
		waitFor(() -> ((ImageView) again.findViewById(R.id.detail_user_img)).getDrawable() != null);
		assertTrue(toux.length() > 0);
	}

	@Test
	public void addAFriendWhoAccepts() throws Exception {
		// The other user is only registered on the server; the app itself is logged in as
		// 13900000105.
		String other = user("13900000104", "pw");
		logIn("13900000105");
		FragmentActivity main = StartTest.launch();
		main.findViewById(R.id.frag_buttom4).performClick();
		waitFor(() -> main.findViewById(R.id.hjr_right_imag) != null);
		main.findViewById(R.id.hjr_right_imag).performClick();
		AddFriend add = follow(main, AddFriend.class);
		// The screen's own first search, with an empty text, lists the one other user; its reply
		// must be in before the next search, or it could land after that one's.
		ListView users = (ListView) add.findViewById(R.id.friend_id);
		waitFor(() -> users.getAdapter().getCount() == 1);
		type(add, R.id.friend_edit, "nobody");
		add.findViewById(R.id.friend_search).performClick();
		// A search with no match shows the friend_no view.
		waitFor(() -> add.findViewById(R.id.friend_no).getVisibility() == View.VISIBLE);
		// The test expects the server to name 13900000104 as 用户0104.
		type(add, R.id.friend_edit, "用户0104");
		add.findViewById(R.id.friend_search).performClick();
		waitFor(() -> users.getVisibility() == View.VISIBLE && users.getAdapter().getCount() == 1);
		// The row's add button sends the friend request, which the test then looks for in the
		// other user's reminders.
		users.getAdapter().getView(0, null, users).findViewById(R.id.friend_add).performClick();
		waitFor(() -> call("action", "remind", "user_token", other).contains("好友请求"));
		String msg = call("action", "remind", "user_token", other).replaceAll(".*\"msg_id\":\"(\\d+)\".*", "$1");
		// The acceptance is done straight on the server as the other user, like a second device.
		call("action", "confirm_friend", "id", msg, "type", "1");
		// A new search rebuilds the row, which should now read 已是好友.
		add.findViewById(R.id.friend_search).performClick();
		waitFor(() -> text(users.getAdapter().getView(0, null, users), R.id.friend_add).equals("已是好友"));
	}

	/** The phone's contacts: one whose number belongs to a user, one whose doesn't. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The contacts table gives two people, ids 1 and 2; any other uri is answered as the
			// per-contact phone query.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.DISPLAY_NAME });
				c.addRow(new Object[] { 1, "Ann" });
				c.addRow(new Object[] { 2, "Bob" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// The number depends on the selection's last character: ending in 1 (Ann) gives the
			// spaced number of user 13900000106; anything else gives 13700000000, which no test
			// user has.
			c.addRow(new Object[] { selection.endsWith("1") ? "139 0000 0106" : "13700000000" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void friendsFromThePhonesContacts() throws Exception {
		user("13900000106", "pw");
		user("13900000107", "pw");
		logIn("13900000108");
		// Registering under the contacts authority sends the app's contact queries to Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddFriend add = Robolectric.buildActivity(AddFriend.class).setup().get();
		ListView users = (ListView) add.findViewById(R.id.friend_id);
		// The screen's own first search lists both other users.
		waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
		add.findViewById(R.id.friend_phone1).performClick();
		// Only Ann's number belongs to a user, so the contacts search should narrow the list to
		// one row; the test expects the spaced number to match 13900000106.
		waitFor(() -> users.getAdapter().getCount() == 1);
		assertEquals("用户0106", text(users.getAdapter().getView(0, null, users), R.id.friend_name));
		// With no network, the same button should fail with the network toast.
		network(false);
		add.findViewById(R.id.friend_phone1).performClick();
		waitFor(() -> "请检测网络设置".equals(toast()));
		add.findViewById(R.id.friend_QQ).performClick();
		assertEquals("暂不支持此种操作", toast());
	}

	@Test
	public void childActivityShowsItsOneRow() {
		Activity a = Robolectric.buildActivity(ChildActivity.class).setup().get();
		assertEquals(1, ((ListView) a.findViewById(R.id.child_list)).getAdapter().getCount());
	}
}
