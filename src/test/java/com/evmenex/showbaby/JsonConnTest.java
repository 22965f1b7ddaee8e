/*
 * Drives JsonConn's static calls against the test server that AppTestBase provides, and checks the
 * message each call hands to a Reply: its what code and, where there is one, its obj. The tests
 * cover SMS registration, token checks, three failure paths and feed paging. The failure test
 * moves the system property "showbaby.server" and stops the server, then restores both at its end,
 * so any test run after it finds the server again.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evmenex.showbaby.entity.ActionList;
import com.evmenex.showbaby.entity.User_Father;
import com.evmenex.showbaby.utils.JsonConn;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import java.util.HashMap;
import java.util.Map;

/** JsonConn against the server replacement: the codes each caller's handler expects. */
public class JsonConnTest extends AppTestBase {

	@Test
	public void registerTakesTheSmsCodeTheServerMadeAndRefusesAnother() throws Exception {
		Reply sms = new Reply();
		JsonConn.send_code("action=user_sendsms&phone=13900000001&type=1", sms);
		// what 1 means the server accepted the send, so it now holds a code for this phone.
		assertEquals(1, sms.await().what);
		Reply wrong = new Reply();
		// Picks a code that cannot match the one the server made: if the server's code is "000000"
		// the test sends "111111", otherwise it sends "000000".
		String other = server.smsCode("13900000001").equals("000000") ? "111111" : "000000";
		JsonConn.send_code("action=register&phone=13900000001&code=" + other + "&password=pw", wrong);
		assertEquals(0, wrong.await().what);
		// A refused code comes back as what 0, with the server's error text in obj.
		assertEquals("验证码错误", wrong.msg.obj);
		Reply right = new Reply();
		JsonConn.send_code("action=register&phone=13900000001&code=" + server.smsCode("13900000001") + "&password=pw", right);
		assertEquals(1, right.await().what);
	}

	@Test
	public void theLoginTokenAuthorisesLaterCalls() throws Exception {
		Reply refused = new Reply();
		// A token the server never issued is refused with what 0.
		JsonConn.person_information("action=user_info&user_token=nobody", refused);
		assertEquals(0, refused.await().what);
		Reply info = new Reply();
		JsonConn.person_information("action=user_info&user_token=" + user("13900000002", "pw"), info);
		// User info arrives as what 5 with a User_Father in obj; the expected name ends in the
		// phone's last four digits.
		assertEquals(5, info.await().what);
		assertEquals("用户0002", ((User_Father) info.msg.obj).getName());
	}

	@Test
	public void anUnreachableServerOrABadReplyIsAnError() throws Exception {
		Reply bad = new Reply();
		// A web page where the envelope should be.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path on this server answers with the same page, so whatever path JsonConn builds
		// gets HTML back.
		page.createContext("/", ex -> {
			// The declared length 6 must equal the bytes written, and "<html>" is 6 ASCII bytes.
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		page.start();
		// Port 0 let the system pick a free port, which is read back here to build the base URL
		// JsonConn uses.
		System.setProperty("showbaby.server", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
		JsonConn.first_time("action=label_list", bad);
		// A reply that cannot be read as the envelope gives what 3 with the data-error text.
		assertEquals(3, bad.await().what);
		assertEquals("数据异常", bad.msg.obj);
		page.stop(0);
		server.stop();
		// The base URL is restored while the server is stopped, so the next calls reach a closed
		// port.
		System.setProperty("showbaby.server", server.base);
		Reply down = new Reply();
		JsonConn.baobao_list("action=baobao_list", down);
		assertEquals(3, down.await().what);
		// The reminders' handler reads 3 as a reminder id, so there an error comes as 0.
		Reply reminders = new Reply();
		JsonConn.send_message("action=remind", reminders);
		// With the server down, this handler still receives 0 and not 3.
		assertEquals(0, reminders.await().what);
		Reply upload = new Reply();
		JsonConn.post("http://api.example/save.php?", new HashMap<String, String>(), new HashMap<>(), upload);
		assertEquals(3, upload.await().what);
		// Restarts the server for the tests that follow.
		server.start(0);
	}

	@Test
	public void feedPagesHoldTenPostsWithPageNumbers() throws Exception {
		String token = user("13900000003", "pw");
		// Twelve posts fill one page of ten and leave two, so page 2 holds 2 posts and there are 2
		// pages.
		for (int i = 0; i < 12; i++) {
			Reply posted = new Reply();
			Map<String, String> p = new HashMap<String, String>();
			p.put("action", "add_dynamic");
			p.put("user_token", token);
			p.put("content", "post " + i);
			JsonConn.post("http://api.showbaby.example/save.php?", p, new HashMap<>(), posted);
			assertEquals(1, posted.await().what);
		}
		Reply page2 = new Reply();
		JsonConn.action_list("action=watch_dynamic&type=1&page=2&user_token=" + token, page2);
		ActionList l = (ActionList) page2.await().obj;
		assertNotNull(l);
		// Page numbers come back as strings.
		assertEquals("2", l.getPage_no());
		assertEquals("2", l.getTotal_page());
		assertEquals(2, l.getAction().size());
		Reply page1 = new Reply();
		JsonConn.action_list("action=watch_dynamic&type=1&page=1&user_token=" + token, page1);
		assertEquals(10, ((ActionList) page1.await().obj).getAction().size());
		// Page 1 begins with "post 11", the last one made, so the feed lists the newest first.
		assertEquals("post 11", ((ActionList) page1.msg.obj).getAction().get(0).getContent());
	}
}
