package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.voice.activity.CouponKoulingActivity;
import com.dordavo.voice.activity.InviteActivity;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.MyCouponActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {

	/**
	 * The 300 ms of idle time let posted work and short animations, such as the drawer opening,
	 * finish before assertions.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The screen a click asked for, and for a web page its URL and title. */
	String opened(Activity a, int id) {
		click(a, id);
		// A one-element array lets the lambda keep the first intent found; once set, later polls
		// do not consume another one.
		Intent[] i = new Intent[1];
		waitFor(() -> i[0] != null || (i[0] = nextStarted()) != null);
		// Drops everything up to the last dot, e.g. "com.x.activity.InviteActivity" becomes
		// "InviteActivity".
		String name = i[0].getComponent().getShortClassName().replaceAll(".*\\.", "");
		return i[0].hasExtra("url") ? name + " " + i[0].getStringExtra("url") + " " + i[0].getStringExtra("title") : name;
	}

	/** The main screen of the logged-in demo account with its side menu opened and filled. */
	MainVoicesActivity openMenu() throws Exception {
		logIn();
		MainVoicesActivity a = start(MainVoicesActivity.class);
		click(a, R.id.user_info);
		// The menu fills in asynchronously; the nick name of the demo account is its phone number.
		waitFor(() -> text(a, R.id.nick_name).equals(PHONE));
		return a;
	}

	// The avatar opens the menu with the account's phone, beans, coupons and balance; each entry opens its screen or page; back closes it.
	@Test
	public void menuLoggedIn() throws Exception {
		MainVoicesActivity a = openMenu();
		assertTrue(a.findViewById(R.id.login_ll).isShown());
		assertFalse(a.findViewById(R.id.un_login_ll).isShown());
		assertEquals("金豆：50", text(a, R.id.beans_number));
		assertEquals("2", text(a, R.id.slid_coupon_num));
		assertEquals("100.0", text(a, R.id.slid_account_num));
		String web = "WebViewtActivity https://services.app.example/AndroidApp/";
		// The token ends the query string; the trailing space separates the title in opened()'s
		// result.
		String token = "?token=" + app.getUserToken() + " ";
		assertEquals("MyCouponActivity", opened(a, R.id.slid_coupon));
		assertEquals("RechargeActivity", opened(a, R.id.slid_recharge));
		assertEquals("InviteActivity", opened(a, R.id.slid_invite));
		assertEquals(web + "PasswordRed" + token + "口令优惠券", opened(a, R.id.slid_kouling));
		assertEquals(web + "ScoreExchangeCoupons" + token + "我的金豆", opened(a, R.id.beans_number));
		assertEquals(web + "AmountChangeLog" + token + "我的余额", opened(a, R.id.slid_account));
		// The activity page is opened without a token.
		assertEquals("WebViewtActivity https://api.service-host.example/AndroidApp/Activity?code=ACT2024 活动", opened(a, R.id.slid_activity));
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Back closes the drawer, so its entries are no longer shown.
		assertFalse(a.findViewById(R.id.slid_coupon).isShown());
	}

	// Logged out the menu shows the login prompt, which opens login; settings and my orders open directly.
	@Test
	public void menuLoggedOut() throws Exception {
		MainVoicesActivity a = start(MainVoicesActivity.class);
		click(a, R.id.user_info);
		assertTrue(a.findViewById(R.id.un_login_ll).isShown());
		assertFalse(a.findViewById(R.id.login_ll).isShown());
		// Logged out, check-in and account details stay hidden.
		assertFalse(a.findViewById(R.id.slid_sign_in).isShown());
		assertFalse(a.findViewById(R.id.account_info).isShown());
		assertEquals("LoginNewActivity", opened(a, R.id.un_login_ll));
		assertEquals("SettingActivity", opened(a, R.id.slid_setting));
		assertEquals("MyOrderActivity", opened(a, R.id.slid_my_order));
	}

	// The first check-in of the day adds its beans to the menu; a second one shows the service's message and adds none.
	@Test
	public void checkIn() throws Exception {
		MainVoicesActivity a = openMenu();
		click(a, R.id.slid_sign_in);
		waitFor(() -> "签到成功，获得5金豆".equals(lastToast()));
		// The 50 beans shown before plus the 5 granted give 55.
		assertEquals("金豆：55", text(a, R.id.beans_number));
		click(a, R.id.slid_sign_in);
		waitFor(() -> "今天已经签到过了，明天再来吧".equals(lastToast()));
		assertEquals("金豆：55", text(a, R.id.beans_number));
		// The stored config matches the menu, so the refused second check-in added nothing.
		assertEquals(55, app.getBaseConfig().getUseableScore());
	}

	// My coupons lists the account's coupons, money and discount kinds, the expired one marked; a refusal shows its message.
	@Test
	public void coupons() throws Exception {
		start(MyCouponActivity.class);
		waitFor(() -> "请先登录".equals(lastToast()));
		logIn();
		MyCouponActivity a = start(MyCouponActivity.class);
		// coupon_list is a wrapper; the ListView inside has android.R.id.list.
		ListView l = a.findViewById(R.id.coupon_list).findViewById(android.R.id.list);
		// Rows load asynchronously, so the count is awaited.
		waitFor(() -> l.getAdapter().getCount() == 3);
		String[][] rows = { { "5元转写代金券", "5", "2099-12-31", "", "money" }, { "8折转写优惠券", "8", "2099-12-31", "", "discount" },
				{ "10元新人代金券", "10", "2020-12-31", "已过期", "money" } };
		for (int i = 0; i < 3; i++) {
			View r = l.getAdapter().getView(i, null, l);
			assertEquals(rows[i][0], text(r, R.id.coupon_desc));
			assertEquals(rows[i][1], text(r, R.id.coupon_money));
			assertEquals("有效期至" + rows[i][2], text(r, R.id.coupon_expiration_time));
			assertEquals(rows[i][3], text(r, R.id.coupon_tips));
			// Only the expired third row is marked selected.
			assertEquals(i == 2, r.findViewById(R.id.coupon_root).isSelected());
			// Exactly one of the two type marks is visible: type1 for money coupons, type2 for
			// discount ones.
			assertEquals(rows[i][4].equals("money"), r.findViewById(R.id.coupon_type1).getVisibility() == View.VISIBLE);
			assertEquals(rows[i][4].equals("discount"), r.findViewById(R.id.coupon_type2).getVisibility() == View.VISIBLE);
		}
	}

	// An empty passphrase shows "请输入口令"; a typed one does nothing.
	@Test
	public void kouling() throws Exception {
		CouponKoulingActivity a = start(CouponKoulingActivity.class);
		click(a, R.id.submit);
		assertEquals("请输入口令", lastToast());
		// The toast is reset so the null check below proves the second click showed none.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.input)).setText("ABC123");
		click(a, R.id.submit);
		assertNull(lastToast());
		assertNull(nextStarted());
		assertFalse(a.isFinishing());
	}

	// Invite shares the invitation link with the code the menu loaded for the account.
	@Test
	public void invite() throws Exception {
		MainVoicesActivity m = openMenu();
		click(m, R.id.slid_invite);
		// The intent the menu started carries what InviteActivity needs, including the code the
		// menu loaded.
		InviteActivity a = start(InviteActivity.class, nextStarted());
		click(a, R.id.button_share);
		// The share goes through a chooser; the actual send intent is its EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://services.example/AndroidApp/Share?code=VX8K2Q"));
	}
}
