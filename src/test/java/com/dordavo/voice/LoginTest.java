/*
 * Drives the login screens in a Robolectric test against the stub server, using the inherited
 * helpers to start activities, poll with waitFor and read the last toast, the app's token and
 * started intents. Each test types into fields and clicks buttons by view id, then waits for an
 * asynchronous outcome: a toast, the activity finishing with RESULT_OK, or an intent to the next
 * screen. A successful login is checked by comparing the stored token with tokenOf for the same
 * phone and password. The third-party test chains screens: the intent from the login screen starts
 * RegisterActivity, and that screen's result is fed back to the login screen.
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavo.voice.activity.LoginActivity;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.RegisterActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

public class LoginTest extends AppTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Polls until the activity is finishing, then checks its result code. This is how every
	 * successful flow here shows it closed with RESULT_OK.
	 */
	static void closedOk(Activity a) {
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/**
	 * All arguments after the server are view ids, so the same helper serves LoginNewActivity and
	 * RegisterActivity, whose phone, send and code fields have different ids.
	 */
	static void sendCode(StubServer server, Activity a, int phone, int send, int code, String number) {
		type(a, phone, number);
		click(a, send);
		// The send button turning disabled is taken as the sign that the request went out. Reading
		// lastSmsCode before that could return null, as the refused test shows for a number the
		// server never saw.
		waitFor(() -> !a.findViewById(send).isEnabled());
		type(a, code, server.lastSmsCode(number));
	}

	// The password tab logs the demo account in with its MD5 password, stores its token and closes OK.
	@Test
	public void passwordLogin() throws Exception {
		LoginNewActivity a = start(LoginNewActivity.class);
		type(a, R.id.edit_username, PHONE);
		type(a, R.id.edit_password, PASSWORD);
		click(a, R.id.submit);
		closedOk(a);
		assertEquals(tokenOf(PHONE, PASSWORD), app.getUserToken());
	}

	// Empty name, empty password and a wrong password each show their message and log nobody in.
	@Test
	public void passwordLoginRefused() throws Exception {
		LoginNewActivity a = start(LoginNewActivity.class);
		click(a, R.id.submit);
		// Empty-field checks give their toast at once, so it is asserted directly. The
		// wrong-password reply at the next step is awaited because it comes back from the server.
		assertEquals("用户名不能为空", lastToast());
		type(a, R.id.edit_username, PHONE);
		click(a, R.id.submit);
		assertEquals("密码不能为空", lastToast());
		type(a, R.id.edit_password, "abc124");
		click(a, R.id.submit);
		waitFor(() -> "密码错误".equals(lastToast()));
		assertFalse(a.isFinishing());
		// A refused login leaves the token as the empty string, not null.
		assertEquals("", app.getUserToken());
	}

	// The SMS tab sends a code (countdown starts) and logs in with the code and its CodeID.
	@Test
	public void smsLogin() throws Exception {
		LoginNewActivity a = start(LoginNewActivity.class);
		click(a, R.id.login_by_msg);
		// Switching to the SMS tab relabels the shared submit button.
		assertEquals("下一步", text(a, R.id.submit));
		sendCode(server, a, R.id.edit_phone, R.id.login_get_code, R.id.edit_smgcode, PHONE);
		click(a, R.id.submit);
		closedOk(a);
		assertEquals(tokenOf(PHONE, PASSWORD), app.getUserToken());
	}

	// SMS tab checks: phone format and empty code before sending, a wrong code refused, the countdown re-enables.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void smsLoginRefused() throws Exception {
		LoginNewActivity a = start(LoginNewActivity.class);
		click(a, R.id.login_by_msg);
		type(a, R.id.edit_phone, "1380000000");
		click(a, R.id.login_get_code);
		assertEquals("请输入正确的手机号", lastToast());
		click(a, R.id.submit);
		assertEquals("请输入正确的手机号", lastToast());
		assertNull(server.lastSmsCode("1380000000"));
		sendCode(server, a, R.id.edit_phone, R.id.login_get_code, R.id.edit_smgcode, PHONE);
		// While counting down, the send button shows the seconds left, such as "59s".
		assertTrue(text(a, R.id.login_get_code).matches("\\d+s"));
		type(a, R.id.edit_smgcode, "");
		click(a, R.id.submit);
		assertEquals("验证码不能为空", lastToast());
		// Picks a code that surely differs from the one sent: "000001" if the server sent
		// "000000", otherwise "000000".
		type(a, R.id.edit_smgcode, server.lastSmsCode(PHONE).equals("000000") ? "000001" : "000000");
		click(a, R.id.submit);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertFalse(a.isFinishing());
		// Advances the main looper 61 seconds of fake time, enough for the countdown to run out,
		// so the button re-enables with the resend label.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals("重新发送", text(a, R.id.login_get_code));
		assertTrue(a.findViewById(R.id.login_get_code).isEnabled());
	}

	// QQ and WeChat sign-in answer; unknown profiles are refused, unbound ones register and bind, then log in.
	@Test
	public void thirdPartyLogin() throws Exception {
		LoginNewActivity a = start(LoginNewActivity.class);
		click(a, R.id.login_third_wx);
		assertEquals("授权失败", lastToast());
		// Calls the sign-in callback directly instead of going through a real share SDK. A
		// platform other than QQ or WeChat, with an empty profile, is refused.
		a.onComplete(SHARE_MEDIA.SINA, 2, new HashMap<>());
		waitFor(() -> "授权信息无效，请换一种方式登录".equals(lastToast()));
		Map<String, String> profile = new HashMap<>();
		profile.put("openid", "WX4711");
		profile.put("gender", "男");
		a.onComplete(SHARE_MEDIA.WEIXIN, 2, profile);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent wx = nextStarted();
		assertEquals("1", wx.getStringExtra("AuthPlatform"));
		assertEquals("男", new JSONObject(wx.getStringExtra("AuthMsg")).getString("sex"));
		profile.clear();
		profile.put("uid", "QQ4711");
		profile.put("name", "小明");
		a.onComplete(SHARE_MEDIA.QQ, 2, profile);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent bind = nextStarted();
		assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(1, bind.getIntExtra("function", 0));
		assertEquals("2", bind.getStringExtra("AuthPlatform"));
		// QQ's "uid" key comes through as "openid" in AuthMsg, just as WeChat's "gender" came
		// through as "sex".
		assertEquals("QQ4711", new JSONObject(bind.getStringExtra("AuthMsg")).getString("openid"));
		RegisterActivity r = start(RegisterActivity.class, bind);
		// RegisterActivity's send button is the chronometer view. A new phone number is used so
		// the bound account gets its own token.
		sendCode(server, r, R.id.edit_input_phone, R.id.f_chronometer, R.id.edit_input2, "13900000001");
		click(r, R.id.button_next);
		// The code step must pass before the password field appears; the same next button then
		// submits the password.
		waitFor(() -> r.findViewById(R.id.edit_input_psw).isShown());
		type(r, R.id.edit_input_psw, "pass1234");
		click(r, R.id.button_next);
		closedOk(r);
		// Handing RegisterActivity's OK result back to the login screen is what makes it close OK.
		shadowOf(a).receiveResult(bind, Activity.RESULT_OK, null);
		closedOk(a);
		// Clears the token so the second login has to produce it. The same QQ profile is now
		// bound, so it logs straight in with the registered account.
		app.setUserToken("");
		LoginNewActivity again = start(LoginNewActivity.class);
		again.onComplete(SHARE_MEDIA.QQ, 2, profile);
		closedOk(again);
		assertEquals(tokenOf("13900000001", "pass1234"), app.getUserToken());
	}

	// The old login screen logs in through Audio/Login; a wrong password shows the service's message.
	@Test
	public void oldLoginScreen() throws Exception {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.button_login);
		assertEquals("用户名不能为空", lastToast());
		type(a, R.id.edit_username, PHONE);
		type(a, R.id.edit_password, "abc124");
		click(a, R.id.button_login);
		waitFor(() -> "密码错误".equals(lastToast()));
		type(a, R.id.edit_password, PASSWORD);
		click(a, R.id.button_login);
		closedOk(a);
		assertEquals(tokenOf(PHONE, PASSWORD), app.getUserToken());
	}

	// The old screen's register and reset links open RegisterActivity 1 / 2; a finished one closes it OK.
	@Test
	public void oldLoginScreenLinks() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.register);
		assertEquals(1, nextStarted().getIntExtra("function", 0));
		click(a, R.id.look_for_psw);
		Intent reset = nextStarted();
		assertEquals(RegisterActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(2, reset.getIntExtra("function", 0));
		// Any OK result from the reset screen closes the old login screen, the same as a finished
		// register.
		shadowOf(a).receiveResult(reset, Activity.RESULT_OK, null);
		closedOk(a);
	}
}
