/*
 * Tests that drive the account screens by clicking views and waiting for server round trips, using
 * helpers inherited from AppTestBase. me() opens tab 5 of the main screen, where most tests begin;
 * each step of register and recovery finishes its screen, and the test follows the activity it
 * started. Checks cover the toast for each missing field, preferences the screens write, and
 * server state read back with call.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.evmenex.showbaby.activity.AboutActivity;
import com.evmenex.showbaby.activity.FatherActivity;
import com.evmenex.showbaby.activity.FeedBackActivity;
import com.evmenex.showbaby.activity.FindPwdActivity;
import com.evmenex.showbaby.activity.FindPwdCodeActivity;
import com.evmenex.showbaby.activity.InstructionsActivity;
import com.evmenex.showbaby.activity.LoginActivity;
import com.evmenex.showbaby.activity.LoginCodeActivity;
import com.evmenex.showbaby.activity.ManyActivity;
import com.evmenex.showbaby.activity.PrivateActivity;
import com.evmenex.showbaby.activity.PushSet;
import com.evmenex.showbaby.activity.XieYiActivity;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/** Register, the agreement, password recovery, the profile and the settings, through the screens. */
public class AccountTest extends AppTestBase {

	static FragmentActivity me() throws Exception {
		FragmentActivity main = StartTest.launch();
		main.findViewById(R.id.frag_buttom5).performClick();
		// five_input may not be in the view tree right after the click, so the test waits for it.
		waitFor(() -> main.findViewById(R.id.five_input) != null);
		return main;
	}

	/** Logs in through tab 5's form, filled from what register or recovery left in "input". */
	static void logInByForm(FragmentActivity main) throws Exception {
		main.findViewById(R.id.five_input).performClick();
		// Success is judged only by many_five becoming visible.
		waitFor(() -> main.findViewById(R.id.many_five).getVisibility() == View.VISIBLE);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		FragmentActivity main = me();
		main.findViewById(R.id.five_login).performClick();
		LoginCodeActivity code = follow(main, LoginCodeActivity.class);
		// With no phone this tap must only toast; the next one passes and finishes the screen,
		// which has started the register screen.
		code.findViewById(R.id.login_code).performClick();
		assertEquals("请输入手机号码", toast());
		type(code, R.id.login_phone, "13900000050");
		code.findViewById(R.id.login_code).performClick();
		waitFor(code::isFinishing);
		LoginActivity register = follow(code, LoginActivity.class);
		register.findViewById(R.id.login_input).performClick();
		assertEquals("请输入密码", toast());
		type(register, R.id.login_pwd, "baby123");
		register.findViewById(R.id.login_input).performClick();
		assertEquals("请输入验证码", toast());
		// Shows the password; the button's label turns to 隐藏.
		register.findViewById(R.id.login_controll_pwd).performClick();
		assertEquals("隐藏", text(register.getWindow().getDecorView(), R.id.login_controll_pwd));
		// The verification code is taken from server.smsCode for the same number.
		type(register, R.id.login_code1, server.smsCode("13900000050"));
		register.findViewById(R.id.login_input).performClick();
		waitFor(register::isFinishing);
		// Register leaves the phone here, and a fresh me() must show the password filled into the
		// log-in form.
		SharedPreferences input = app().getSharedPreferences("input", Context.MODE_PRIVATE);
		assertEquals("13900000050", input.getString("phone", null));
		FragmentActivity again = me();
		assertEquals("baby123", text(again.findViewById(R.id.input_five), R.id.input_pwd));
		logInByForm(again);
	}

	@Test
	public void theAgreementOpensAndCloses() throws Exception {
		LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
		// login_user opens the agreement, and its back arrow finishes it at once, with no wait.
		code.findViewById(R.id.login_user).performClick();
		XieYiActivity agreement = follow(code, XieYiActivity.class);
		agreement.findViewById(R.id.hjr_left_imag).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void recoverThePassword() throws Exception {
		// The account exists with password "old" before recovery starts.
		user("13900000051", "old");
		FragmentActivity main = me();
		main.findViewById(R.id.five_find_pwd).performClick();
		FindPwdCodeActivity code = follow(main, FindPwdCodeActivity.class);
		type(code, R.id.find_phone, "13900000051");
		code.findViewById(R.id.find_code).performClick();
		waitFor(code::isFinishing);
		FindPwdActivity reset = follow(code, FindPwdActivity.class);
		type(reset, R.id.find_code1, server.smsCode("13900000051"));
		type(reset, R.id.find_pwd, "new");
		reset.findViewById(R.id.find_input).performClick();
		waitFor(reset::isFinishing);
		// A direct login with the old password must now come back with code 0, which shows the
		// server changed it.
		assertTrue(call("action", "login", "phone", "13900000051", "password", "old").contains("\"code\":\"0\""));
		logInByForm(me());
	}

	/**
	 * Fills the edit field of the newest dialog and taps its commit button; each profile row opens
	 * such a dialog.
	 */
	static void dialog(int edit, String value) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(edit)).setText(value);
		d.findViewById(R.id.dialog_commit).performClick();
	}

	/** Under the native graphics of the README's start, too, the avatar is decoded and shown. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editTheProfile() throws Exception {
		logIn("13900000052");
		FragmentActivity main = me();
		main.findViewById(R.id.five_father).performClick();
		FatherActivity father = follow(main, FatherActivity.class);
		View root = father.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.father_right_text).equals("用户0052"));
		father.findViewById(R.id.father_name).performClick();
		// A name of one space counts as empty: the screen toasts instead of saving.
		dialog(R.id.dialog_father_edit, " ");
		assertEquals("请输入名称", toast());
		father.findViewById(R.id.father_name).performClick();
		dialog(R.id.dialog_father_edit, "豆豆爸");
		father.findViewById(R.id.father_realte).performClick();
		dialog(R.id.dialog_related_edit, "爸爸");
		waitFor(() -> text(root, R.id.relate_right_text).equals("爸爸"));
		father.findViewById(R.id.user_img).performClick();
		DynamicTest.pick(father, DynamicTest.photo());
		// Picking a photo uploads the avatar; the wait ends only when the toast reports success
		// and the server's user_info holds a /files/ path.
		waitFor(() -> "上传成功".equals(toast()) && call("action", "user_info", "user_token", AppUtil.token(app())).contains("/files/"));
		// A freshly built screen must load name, relation and avatar back from the server, which
		// shows they were saved and not only displayed.
		FatherActivity reload = Robolectric.buildActivity(FatherActivity.class).setup().get();
		waitFor(() -> text(reload.getWindow().getDecorView(), R.id.father_right_text).equals("豆豆爸"));
		assertEquals("爸爸", text(reload.getWindow().getDecorView(), R.id.relate_right_text));
		waitFor(() -> ((android.widget.ImageView) reload.findViewById(R.id.user_img)).getDrawable() != null);
	}

	@Test
	public void settingsRows() throws Exception {
		logIn("13900000053");
		FragmentActivity main = me();
		main.findViewById(R.id.five_other).performClick();
		ManyActivity many = follow(main, ManyActivity.class);
		many.findViewById(R.id.five_private).performClick();
		PrivateActivity privacy = follow(many, PrivateActivity.class);
		privacy.findViewById(R.id.private_right).performClick();
		// The switch writes allow=false and changes to the xuanzef background.
		SharedPreferences pri = app().getSharedPreferences("private", Context.MODE_PRIVATE);
		waitFor(() -> !pri.getBoolean("allow", true));
		assertEquals(R.drawable.xuanzef, shadowOf(privacy.findViewById(R.id.private_right).getBackground()).getCreatedFromResId());
		// The other rows are followed one by one; feedback first rejects empty text, then finishes
		// after sending.
		many.findViewById(R.id.five_back).performClick();
		FeedBackActivity feedback = follow(many, FeedBackActivity.class);
		feedback.findViewById(R.id.feed_input).performClick();
		assertEquals("请输入反馈内容", toast());
		type(feedback, R.id.feed_text, "很好用");
		feedback.findViewById(R.id.feed_input).performClick();
		waitFor(feedback::isFinishing);
		many.findViewById(R.id.five_use).performClick();
		follow(many, InstructionsActivity.class);
		many.findViewById(R.id.five_about).performClick();
		follow(many, AboutActivity.class);
		many.findViewById(R.id.push_set).performClick();
		PushSet push = follow(many, PushSet.class);
		// push_close stores "close" and stops push; on a new screen push_vdeio_close stores
		// "close_vedio" and push runs again.
		push.findViewById(R.id.push_close).performClick();
		assertEquals("close", app().getSharedPreferences("push", Context.MODE_PRIVATE).getString("state", null));
		assertTrue(JPushInterface.isPushStopped(push));
		Robolectric.buildActivity(PushSet.class).setup().get().findViewById(R.id.push_vdeio_close).performClick();
		assertEquals("close_vedio", app().getSharedPreferences("push", Context.MODE_PRIVATE).getString("state", null));
		assertFalse(JPushInterface.isPushStopped(push));
	}

	/** Taps "check for updates" and returns the dialog it opens. */
	static View update(ManyActivity many) throws Exception {
		// The earlier dialog is kept so the wait can tell when a new one has opened.
		Dialog before = ShadowDialog.getLatestDialog();
		many.findViewById(R.id.version_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
	}

	@Test
	public void clearTheCacheAndCheckForUpdates() throws Exception {
		logIn("13900000054");
		// A 2 MiB file of zeros in the cache folder shows as 2.0M; clearing through the confirm
		// dialog deletes it and shows 0M.
		new File(FileUtils.SDPATH).mkdirs();
		java.nio.file.Files.write(new File(FileUtils.SDPATH, "cached.jpg").toPath(), new byte[2 * 1024 * 1024]);
		ManyActivity many = Robolectric.buildActivity(ManyActivity.class).setup().get();
		assertEquals("2.0M", text(many.getWindow().getDecorView(), R.id.cache_size));
		many.findViewById(R.id.clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.claer_true).performClick();
		assertEquals("0M", text(many.getWindow().getDecorView(), R.id.cache_size));
		assertFalse(new File(FileUtils.SDPATH, "cached.jpg").exists());
		assertTrue(text(update(many), R.id.dialog_version).startsWith("当前为最新版本"));
		// The test server is given version 2 and an apk path, split by a tab; a new settings
		// screen must show the update marker, and confirming opens that apk on the server. finally
		// clears the property so later tests see the latest version again.
		System.setProperty("server.version", "2\t/files/new.apk");
		try {
			ManyActivity newer = Robolectric.buildActivity(ManyActivity.class).setup().get();
			waitFor(() -> newer.findViewById(R.id.version_right).getVisibility() == View.VISIBLE);
			update(newer).findViewById(R.id.dialog_commit).performClick();
			Intent open = shadowOf(newer).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(Uri.parse(server.base + "files/new.apk"), open.getData());
		} finally {
			System.clearProperty("server.version");
		}
	}

	@Test
	public void loggedOutScreensAskToLogInAndSendNothing() throws Exception {
		// Without a login the profile screen only toasts: its loading view stays hidden and it
		// starts no activity.
		Activity father = Robolectric.buildActivity(FatherActivity.class).setup().get();
		assertEquals("请先登录", toast());
		assertEquals(View.GONE, father.findViewById(R.id.loadin_father).getVisibility());
		assertNull(shadowOf(father).getNextStartedActivity());
	}
}
