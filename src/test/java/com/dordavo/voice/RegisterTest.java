/*
 * Tests the two-page register and reset-password screen opened from login: page 1 takes a phone
 * number and the SMS code the StubServer issued, and page 2 takes a password. toPage2 fills page 1
 * with LoginTest's sendCode and waits for the password field. finish submits page 2 and hands the
 * register screen's result to the login screen by hand, and both screens must close with the user
 * logged in. Tokens are compared with tokenOf from the base test.
 */
package com.dordavo.voice;

import static com.dordavo.voice.LoginTest.click;
import static com.dordavo.voice.LoginTest.closedOk;
import static com.dordavo.voice.LoginTest.sendCode;
import static com.dordavo.voice.LoginTest.text;
import static com.dordavo.voice.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.RegisterActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class RegisterTest extends AppTest {
	static final String NEW_PHONE = "13900000002";

	/**
	 * Page 2 is reached when the password field shows and the code row hides.
	 */
	RegisterActivity toPage2(LoginNewActivity login, int link, String phone) {
		click(login, link);
		RegisterActivity r = start(RegisterActivity.class, shadowOf(login).peekNextStartedActivity());
		sendCode(server, r, R.id.edit_input_phone, R.id.f_chronometer, R.id.edit_input2, phone);
		click(r, R.id.button_next);
		waitFor(() -> r.findViewById(R.id.edit_input_psw).isShown());
		assertFalse(r.findViewById(R.id.code_ll).isShown());
		return r;
	}

	void finish(LoginNewActivity login, RegisterActivity r, String password) {
		type(r, R.id.edit_input_psw, password);
		click(r, R.id.button_next);
		closedOk(r);
		// Robolectric does not forward results, so the register screen's intent is delivered to
		// login as RESULT_OK.
		shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK, null);
		closedOk(login);
	}

	// "注册" creates the account (token from ExtAttr1), both screens close logged in.
	@Test
	public void register() throws Exception {
		LoginNewActivity login = start(LoginNewActivity.class);
		RegisterActivity r = toPage2(login, R.id.register, NEW_PHONE);
		assertEquals("注册", text(r, R.id.button_next));
		finish(login, r, "new123");
		assertEquals(tokenOf(NEW_PHONE, "new123"), app.getUserToken());
		assertFalse(app.getUserToken().isEmpty());
	}

	// "忘记密码" resets the password (token from ModelErrors.Token), both screens close logged in.
	@Test
	public void resetPassword() throws Exception {
		LoginNewActivity login = start(LoginNewActivity.class);
		String token = tokenOf(PHONE, PASSWORD);
		RegisterActivity r = toPage2(login, R.id.look_for_psw, PHONE);
		assertEquals("重置密码", text(r, R.id.button_next));
		finish(login, r, "xyz789");
		// The reset keeps the account's token: the new password logs in to the same token, and the
		// old password now gets an empty one.
		assertEquals(token, app.getUserToken());
		assertEquals(token, tokenOf(PHONE, "xyz789"));
		assertEquals("", tokenOf(PHONE, PASSWORD));
	}

	// Page 1 checks: phone format, empty and wrong code; reset of an unknown phone sends nothing; the countdown re-enables.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void codeRefused() {
		LoginNewActivity login = start(LoginNewActivity.class);
		click(login, R.id.look_for_psw);
		RegisterActivity r = start(RegisterActivity.class, nextStarted());
		// The code button checks the phone before asking the server: first empty, then a number
		// the format check rejects.
		click(r, R.id.f_chronometer);
		assertEquals("手机号不能为空", lastToast());
		type(r, R.id.edit_input_phone, "23900000002");
		click(r, R.id.f_chronometer);
		assertEquals("请输入正确的手机号", lastToast());
		type(r, R.id.edit_input_phone, NEW_PHONE);
		click(r, R.id.f_chronometer);
		// For a reset, an unknown phone gets "该手机号未注册", and the server records no code for it.
		waitFor(() -> "该手机号未注册".equals(lastToast()));
		assertNull(server.lastSmsCode(NEW_PHONE));
		type(r, R.id.edit_input_phone, PHONE);
		click(r, R.id.f_chronometer);
		waitFor(() -> server.lastSmsCode(PHONE) != null);
		click(r, R.id.button_next);
		assertEquals("验证码不能为空", lastToast());
		// Picks a code that must differ from the one sent: "000001" if the server sent "000000",
		// otherwise "000000".
		type(r, R.id.edit_input2, server.lastSmsCode(PHONE).equals("000000") ? "000001" : "000000");
		click(r, R.id.button_next);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertTrue(r.findViewById(R.id.code_ll).isShown());
		// The countdown keeps the button disabled. 61 s of main-looper time runs past it, after
		// which the button is enabled again and reads "重新发送".
		assertFalse(r.findViewById(R.id.f_chronometer).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals("重新发送", text(r, R.id.f_chronometer));
		assertTrue(r.findViewById(R.id.f_chronometer).isEnabled());
	}

	// Page 2 checks: empty, short and letters-only passwords; an existing phone is not registered again.
	@Test
	public void passwordRefused() {
		LoginNewActivity login = start(LoginNewActivity.class);
		RegisterActivity r = toPage2(login, R.id.register, PHONE);
		// Passwords are checked locally in order: empty, too short ("ab12"), then no digit
		// ("abcdefg"). "abc1234" passes them, and only the server refuses the existing phone,
		// which leaves the screen open and no token saved.
		click(r, R.id.button_next);
		assertEquals("密码不能为空", lastToast());
		type(r, R.id.edit_input_psw, "ab12");
		click(r, R.id.button_next);
		assertEquals("密码应大于6位", lastToast());
		type(r, R.id.edit_input_psw, "abcdefg");
		click(r, R.id.button_next);
		assertEquals("密码中必须包含数字和字母", lastToast());
		type(r, R.id.edit_input_psw, "abc1234");
		click(r, R.id.button_next);
		waitFor(() -> "该手机号已注册，请直接登录".equals(lastToast()));
		assertFalse(r.isFinishing());
		assertEquals("", app.getUserToken());
	}
}
