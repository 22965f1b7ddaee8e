/*
 * Runs the login form on tab 5 of the launched main screen: submit fills the phone and password
 * fields and presses the login button. The tests check the toasts for bad input, the switch from
 * the form to the logged-in rows, the stored token and the application's logged-in flag, and that
 * logging out brings the form back and empties the token.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.evmenex.showbaby.utils.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Tab 5 logs in with a registered phone and password, and logs out. */
public class LoginTest extends AppTestBase {

	/**
	 * Each call overwrites both fields, so no earlier input carries over.
	 */
	private static void submit(FragmentActivity a, String phone, String pwd) {
		((EditText) a.findViewById(R.id.input_phone)).setText(phone);
		((EditText) a.findViewById(R.id.input_pwd)).setText(pwd);
		a.findViewById(R.id.five_input).performClick();
	}

	@Test
	public void logInShowsTheRowsAndLogOutTheForm() throws Exception {
		// The account is registered before launch so that the server knows this phone and
		// password.
		user("13900000030", "right");
		FragmentActivity a = StartTest.launch();
		a.findViewById(R.id.frag_buttom5).performClick();
		// The tab's views exist only once its fragment is shown, so the test waits before touching
		// them.
		waitFor(() -> a.findViewById(R.id.five_input) != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.input_five).getVisibility());
		submit(a, "13900000030", "wrong");
		// The server's refusal arrives asynchronously, so the toast is awaited rather than read at
		// once.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(a, "13900000030", "right");
		waitFor(() -> a.findViewById(R.id.many_five).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.input_five).getVisibility());
		assertTrue(AppUtil.token(a).length() > 0);
		assertTrue(((MyApplication) a.getApplication()).isIsinput());
		// Logout is checked with no wait, so its effect on the form and the token is immediate.
		a.findViewById(R.id.five_out).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.input_five).getVisibility());
		assertEquals("", AppUtil.token(a));
	}

	@Test
	public void anEmptyPhoneOrPasswordIsNotSent() throws Exception {
		FragmentActivity a = StartTest.launch();
		a.findViewById(R.id.frag_buttom5).performClick();
		waitFor(() -> a.findViewById(R.id.five_input) != null);
		submit(a, "", "x");
		// Read right after the click with no wait: an empty field is caught before any request is
		// made.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		submit(a, "13900000031", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}
}
