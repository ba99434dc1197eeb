/*
 * Checks the recharge screen's three server-loaded presets and its custom amount, with the tip and
 * estimated hours each choice shows, and the Alipay and WeChat payment paths. open() logs in,
 * starts the screen and waits for the presets, keeping both in fields that the tests and the label
 * readers share.
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavo.voice.activity.RechargeActivity;
import com.dordavo.voice.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

public class RechargeTest extends AppTest {

	private RechargeActivity recharge;
	private ViewGroup presets;

	private void open() throws Exception {
		logIn();
		recharge = start(RechargeActivity.class);
		presets = recharge.findViewById(R.id.recharge_group);
		waitFor(() -> presets.getChildCount() == 3);
	}

	/**
	 * Labels are looked up through the window's decor view, across the whole screen.
	 */
	private String tips() {
		return text(recharge.getWindow().getDecorView(), R.id.recharge_activity);
	}

	private String hours() {
		return text(recharge.getWindow().getDecorView(), R.id.recharge_rules);
	}

	// A preset shows its tip and hours; Alipay and WeChat get the Audio/PayRecharge order and answer unpaid.
	@Test
	public void presetRechargeGoesToAlipayAndWechat() throws Exception {
		open();
		// Preset 1 is 100, so its estimate is 100 / 80 = 1.25 hours, and its tip names a gift of
		// 20.
		assertEquals("100元", text(presets.getChildAt(1), R.id.item_notes_txt));
		presets.getChildAt(1).performClick();
		assertTrue(presets.getChildAt(1).isSelected());
		assertFalse(recharge.findViewById(R.id.recharge_user_defined).isSelected());
		assertEquals("充100元送20元", tips());
		assertEquals("约为标准录音时长：1.25小时", hours());
		recharge.findViewById(R.id.payby_zhifubao).performClick();
		waitFor(() -> "用户中途取消".equals(lastToast()));
		assertFalse(recharge.isFinishing());
		recharge.findViewById(R.id.payby_weixin).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		start(WXPayEntryActivity.class, nextStarted());
		assertFalse(recharge.isFinishing());
		// An entry screen with EXTRA_ERR_CODE 0 is a paid WeChat answer and must close the
		// recharge screen, while the cancelled one before it leaves the screen open.
		start(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
		assertTrue(recharge.isFinishing());
	}

	// At any width the presets' measured height holds every row that layout puts them in.
	@Test
	public void presetRowsFitTheMeasuredHeight() throws Exception {
		open();
		// Each width from 100 to 800 px is measured with an unbounded height and laid out at its
		// measured size. The last preset's bottom must stay inside, so any wrap into another row
		// has to be counted in the height.
		for (int width = 100; width <= 800; width++) {
			presets.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			presets.layout(0, 0, presets.getMeasuredWidth(), presets.getMeasuredHeight());
			assertTrue(presets.getChildAt(2).getBottom() <= presets.getMeasuredHeight());
		}
	}

	// A custom amount: below MinAmount its tip, else both {$} of the type-2 tip filled, hours = money / 80; an empty amount is refused.
	@Test
	public void customAmountTipsHoursAndRefusals() throws Exception {
		open();
		// Choosing the custom amount unselects the preset chosen just before, and with no amount
		// typed the hours read "xx".
		presets.getChildAt(0).performClick();
		recharge.findViewById(R.id.recharge_user_defined).performClick();
		assertFalse(presets.getChildAt(0).isSelected());
		assertEquals("充值满50元才有赠送哦", tips());
		assertEquals("约为标准录音时长：xx小时", hours());
		TextView input = recharge.findViewById(R.id.recharge_input);
		// 30 is under the minimum of 50, so the minimum tip stays, and 30 / 80 = 0.375 is shown as
		// 0.38. For 120 the estimate is 1.50 hours and the gift is 24.0, a fifth of 120.
		input.setText("30");
		assertEquals("充值满50元才有赠送哦", tips());
		assertEquals("约为标准录音时长：0.38小时", hours());
		input.setText("120");
		assertEquals("充值120元，赠送24.0元", tips());
		assertEquals("约为标准录音时长：1.50小时", hours());
		input.setText("");
		recharge.findViewById(R.id.payby_zhifubao).performClick();
		assertEquals("请输入正确金额", lastToast());
	}
}
