/*
 * Drives a transcription order from upload to payment against the StubServer. A WAV is written and
 * registered as a local recording, and the player's dialog uploads it. The order detail screen
 * then loads the order's state and coupons, and the pay screen settles it by balance, by Alipay's
 * PayTask or by WeChat's result screen. The private helpers build on each other in that order
 * (recording, transcribe, submit, order, detail, toPay, payByBalance, finished), and each one
 * waits for a visible change or for server.orderState before it passes its screen or intent on.
 * The order states used are 1 (shown as "待支付"), 2 (review failed) and 9 (finished).
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.activity.ToPayActivity;
import com.dordavo.voice.activity.WebViewtActivity;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.view.DialogAdvertisement;
import com.dordavo.voice.view.DialogAuditing;
import com.dordavo.voice.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * ListView creates child views only for rows that fit on screen, and toPay and the coupon checks
 * wait for two children, so these tests run on an 800dp-tall screen.
 */
@Config(qualifiers = "h800dp")
public class OrderPayTest extends AppTest {

	/**
	 * Replaces the server with one whose review and transcription take the given milliseconds,
	 * then logs in again against it. A long review (5000) lets a test see the order still under
	 * review, and a long transcription (2000) lets it see the order still transcribing.
	 */
	private void restart(long reviewDelay, long transcribeDelay) throws Exception {
		server.stop();
		server = StubServer.start(dataFile(), reviewDelay, transcribeDelay);
		logIn();
	}

	/**
	 * Writes a WAV of the given length into the app's external record folder, adds it to the app's
	 * local audio list and keeps the returned number on the model, so tests can later find it as
	 * row 0 of getLocalAudio.
	 */
	private LocalFileModel recording(String title, int seconds) throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "record");
		dir.mkdirs();
		Files.write(new File(dir, title + ".wav").toPath(), wav(seconds));
		LocalFileModel model = new LocalFileModel(title, "2024-05-06 10:00", seconds, dir.getPath(), title + ".wav", null, null);
		model.setLocal_number(app.addLocalAudio(model));
		// Every media source now reports seconds * 1000 ms, for example 12000 ms for a 12-second
		// recording, so the player sees the length the file was written with.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return model;
	}

	/** The dialog the player's "转写" opens for this recording. */
	private Dialog transcribe(LocalFileModel model) {
		PlayerActivity player = start(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("LocalFileModel", model));
		player.findViewById(R.id.head_right).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills the additional-info dialog the way a user would and returns the intent the upload
	 * starts, which carries the order's uniqueID.
	 */
	private Intent submit(LocalFileModel model) {
		Dialog info = transcribe(model);
		// The type lists load from the server, and info_item1 existing means they are built;
		// without this wait the item1 clicks below could find no views.
		waitFor(() -> info.findViewById(R.id.info_item1) != null);
		info.findViewById(R.id.item_types).findViewById(R.id.item1).performClick();
		info.findViewById(R.id.field_types).findViewById(R.id.item1).performClick();
		((TextView) info.findViewById(R.id.item_notes)).setText("两人对谈");
		info.findViewById(R.id.submit).performClick();
		// A finished upload starts the order detail screen, and nextStarted hands over its intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/**
	 * Submits a recording titled "周会" and blocks until the server reports the order in the given
	 * state, then returns its uniqueID. Callers pass 1 to get an order awaiting payment.
	 */
	private String order(int seconds, int state) throws Exception {
		String id = submit(recording("周会", seconds)).getStringExtra("uniqueID");
		waitFor(() -> server.orderState(id) == state);
		return id;
	}

	/**
	 * A non-empty state label marks that the order has loaded from the server.
	 */
	private OrderDetailActivity detail(String uniqueID) {
		OrderDetailActivity detail = start(OrderDetailActivity.class,
				new Intent(app, OrderDetailActivity.class).putExtra("uniqueID", uniqueID));
		waitFor(() -> text(detail, R.id.detail_state).length() > 0);
		return detail;
	}

	/**
	 * Waits for both coupon rows, so the default coupon is applied before paying, then starts the
	 * pay screen from the intent the detail fired.
	 */
	private ToPayActivity toPay(OrderDetailActivity detail) {
		ListView coupons = detail.findViewById(R.id.priceoff_list);
		waitFor(() -> coupons.getChildCount() == 2);
		detail.findViewById(R.id.detail_topay).performClick();
		return start(ToPayActivity.class, nextStarted());
	}

	/**
	 * Pays by balance and returns the intent the detail starts next. After a balance payment that
	 * intent is the order-share web page.
	 */
	private Intent payByBalance(OrderDetailActivity detail) {
		ToPayActivity pay = toPay(detail);
		pay.findViewById(R.id.payby_yue).performClick();
		waitFor(pay::isFinishing);
		// The result is delivered by hand because Robolectric does not pass a finished activity's
		// result back to its caller; the detail reloads when it receives it.
		shadowOf(detail).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/**
	 * Builds a paid, finished order: a 12-second recording paid by balance, then a fresh detail
	 * screen once the server reaches state 9. The share intent that payByBalance returns is
	 * dropped.
	 */
	private OrderDetailActivity finished() throws Exception {
		String id = order(12, 1);
		payByBalance(detail(id));
		waitFor(() -> server.orderState(id) == 9);
		return detail(id);
	}

	/**
	 * Tapping the selected coupon unselects it, and tapping another selects that one instead, as
	 * the amounts in balancePaysWithTheChosenCoupon show.
	 */
	private static void tapCoupon(OrderDetailActivity detail, int row) {
		((ListView) detail.findViewById(R.id.priceoff_list)).getChildAt(row).findViewById(R.id.item_root).performClick();
		waitFor(() -> true);
	}

	/**
	 * Share buttons wrap their intent in a chooser; this checks the wrapper's action and returns
	 * the inner intent.
	 */
	private static Intent shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	// The player's "转写" uploads the recording, keeps its UniqueID on the row and opens the order under review.
	@Test
	public void submittedRecordingOpensItsOrderUnderReview() throws Exception {
		// A 5000 ms review keeps the order in "审核中" long enough for the checks below.
		restart(5000, 300);
		Intent opened = submit(recording("周会", 12));
		Dialog upload = ShadowDialog.getLatestDialog();
		// A successful upload leaves the upload dialog at 100 and closed.
		assertEquals(100, ((ProgressBar) upload.findViewById(R.id.f_progress)).getProgress());
		assertFalse(upload.isShowing());
		String id = opened.getStringExtra("uniqueID");
		assertEquals(id, app.getLocalAudio().get(0).getUniqueID());
		OrderDetailActivity detail = start(OrderDetailActivity.class, opened);
		waitFor(() -> text(detail, R.id.detail_state).equals("审核中"));
		assertEquals("周会", text(detail, R.id.detail_name));
		assertEquals("00:12", text(detail, R.id.detail_duration));
		// While the order is under review the auditing dialog shows and there is nothing to pay,
		// only the web tip.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogAuditing && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, detail.findViewById(R.id.detail_topay).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_webtip).getVisibility());
	}

	// The chosen coupon is deducted (tapping it again drops it), the balance pays, the detail reloads to transcribing.
	@Test
	public void balancePaysWithTheChosenCoupon() throws Exception {
		// A 2000 ms transcription leaves time to see the "转写中" state after payment.
		restart(300, 2000);
		String id = order(1800, 1);
		OrderDetailActivity detail = detail(id);
		assertEquals("待支付", text(detail, R.id.detail_state));
		// 1800 s costs 40.0. Coupon row 0 starts selected and takes 8 off, giving 32.0. Dropping
		// it gives 40.0, and choosing row 1 (5 off) gives 35.0, which the pay screen then shows
		// with 5.0 off.
		assertEquals("￥40.0元", text(detail, R.id.detail_totalmoney));
		ListView coupons = detail.findViewById(R.id.priceoff_list);
		waitFor(() -> coupons.getChildCount() == 2);
		assertEquals("实际支付：￥32.0", text(detail, R.id.detail_paymoney));
		tapCoupon(detail, 0);
		assertEquals("实际支付：￥40.0", text(detail, R.id.detail_paymoney));
		tapCoupon(detail, 1);
		assertEquals("实际支付：￥35.0", text(detail, R.id.detail_paymoney));
		ToPayActivity pay = toPay(detail);
		assertEquals("订单金额：35.0元 已优惠5.0元", text(pay, R.id.pay_totalmoney));
		pay.findViewById(R.id.payby_yue).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Handing the result back makes the detail reload into the transcribing state, with the
		// payment method added to its check-time text.
		shadowOf(detail).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> text(detail, R.id.detail_state).equals("转写中"));
		assertEquals("实际支付：￥35.0", text(detail, R.id.detail_paymoney));
		assertTrue(text(detail, R.id.detail_checktime).endsWith("支付方式：余额支付"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.f_advertisement).getVisibility());
		for (int view : new int[] { R.id.detail_topay, R.id.detail_paying, R.id.detail_look, R.id.detail_share })
			assertEquals(View.GONE, detail.findViewById(view).getVisibility());
		// After a payment the detail also opens the order-share web page.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent share = nextStarted();
		assertEquals(WebViewtActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("url").contains("/AndroidApp/OrderShare?OrderNumber="));
		// Once transcription ends (state 9), a fresh detail shows the finished state, the coupon's
		// note and the result button.
		waitFor(() -> server.orderState(id) == 9);
		OrderDetailActivity done = detail(id);
		assertEquals("已完成", text(done, R.id.detail_state));
		assertEquals("5元转写代金券", text(done, R.id.item_note));
		assertEquals(View.VISIBLE, done.findViewById(R.id.detail_look).getVisibility());
	}

	// An empty file, sent before the types load, is refused and its upload dialog closes; an unreadable one fails
	// the review to state 2: its reason shows and nothing can be paid.
	@Test
	public void emptyOrUnreadableRecordingIsRefused() throws Exception {
		logIn();
		LocalFileModel model = recording("周会", 12);
		File file = new File(model.getPath(), model.getFileName());
		// The file is emptied and submitted at once, before the dialog's type lists load, so the
		// upload is refused with a toast and its dialog closes.
		Files.write(file.toPath(), new byte[0]);
		transcribe(model).findViewById(R.id.submit).performClick();
		Dialog upload = ShadowDialog.getLatestDialog();
		waitFor(() -> "请选择要上传的录音".equals(lastToast()));
		assertFalse(upload.isShowing());
		// A hundred zero bytes pass the upload, but the review fails them as an unreadable format.
		Files.write(file.toPath(), new byte[100]);
		String order = submit(model).getStringExtra("uniqueID");
		waitFor(() -> server.orderState(order) == 2);
		OrderDetailActivity detail = detail(order);
		assertEquals("审核未通过", text(detail, R.id.detail_state));
		assertTrue(text(detail, R.id.detail_checktime).contains("未通过原因：无法识别的录音格式"));
		for (int id : new int[] { R.id.detail_topay, R.id.detail_paying, R.id.detail_look, R.id.detail_share })
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
	}

	// A coupon worth the whole price leaves 0 to pay, so only the balance is offered, and it pays.
	@Test
	public void couponCoveringThePriceLeavesOnlyBalance() throws Exception {
		logIn();
		String id = order(10, 1);
		OrderDetailActivity detail = detail(id);
		// At the same rate of 40.0 per 1800 s, 10 s gives 0.22. The coupon covers all of it, so
		// 0.0 is left and the Alipay and WeChat buttons are hidden.
		assertEquals("￥0.22元", text(detail, R.id.detail_totalmoney));
		ToPayActivity pay = toPay(detail);
		assertEquals("实际支付：￥0.0", text(detail, R.id.detail_paymoney));
		assertEquals("订单金额：0.0元 已优惠0.22元", text(pay, R.id.pay_totalmoney));
		assertEquals(View.GONE, pay.findViewById(R.id.payby_zhifubao).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.payby_weixin).getVisibility());
		pay.findViewById(R.id.payby_yue).performClick();
		waitFor(pay::isFinishing);
		waitFor(() -> server.orderState(id) == 9);
	}

	// Too little balance and Alipay's unpaid answer keep the pay screen open; Alipay's 9000 closes it.
	@Test
	public void unpaidAnswersKeepThePayScreenOpen() throws Exception {
		logIn();
		ToPayActivity pay = toPay(detail(order(7200, 1)));
		// 7200 s is four times 1800 s, so the total is 160.0; less a 32.0 coupon that leaves
		// 128.0, which the account's balance is expected not to cover.
		assertEquals("订单金额：128.0元 已优惠32.0元", text(pay, R.id.pay_totalmoney));
		pay.findViewById(R.id.payby_yue).performClick();
		waitFor(() -> "余额不足，请先充值或选择其他支付方式".equals(lastToast()));
		pay.findViewById(R.id.payby_zhifubao).performClick();
		// The first Alipay call answers "用户中途取消", which must leave the pay screen open. Setting
		// PayTask.nextResult to resultStatus 9000 makes the next call report success.
		waitFor(() -> "用户中途取消".equals(lastToast()));
		assertFalse(pay.isFinishing());
		PayTask.nextResult = Collections.singletonMap("resultStatus", "9000");
		pay.findViewById(R.id.payby_zhifubao).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}

	// WeChat's result screen shows the answer's text; only success closes the pay screen that started it.
	@Test
	public void wechatResultClosesThePayScreenOnSuccess() throws Exception {
		logIn();
		ToPayActivity pay = toPay(detail(order(1800, 1)));
		pay.findViewById(R.id.payby_weixin).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The entry screen started by the WeChat button carries a cancelled answer and shows it as
		// code and text. A second entry screen built with EXTRA_ERR_CODE 0 is a successful answer
		// and must finish the pay screen that started the payment.
		WXPayEntryActivity cancelled = start(WXPayEntryActivity.class, nextStarted());
		assertEquals("-2:操作已取消!", text(cancelled, R.id.tip_content));
		assertFalse(pay.isFinishing());
		WXPayEntryActivity paid = start(WXPayEntryActivity.class,
				new Intent(app, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
		assertEquals("支付成功!", text(paid, R.id.tip_content));
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}

	// A finished order's share button and its ad dialog share the Audio/share image.
	@Test
	public void finishedOrderSharesItsImage() throws Exception {
		logIn();
		OrderDetailActivity detail = finished();
		// finished() leaves the advertisement dialog showing over the detail.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad instanceof DialogAdvertisement && ad.isShowing());
		detail.findViewById(R.id.detail_share).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Both share paths send the same image URL as EXTRA_TEXT, and the ad's button also
		// dismisses the dialog.
		assertEquals("https://api.service-host.example/files/share.png", shared(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
		ad.findViewById(R.id.f_function_view).performClick();
		assertFalse(ad.isShowing());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("https://api.service-host.example/files/share.png", shared(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
	}

	// The result page loads Audio/Result's URL; "share" downloads the transcript once and shares the text file.
	@Test
	public void resultPageLoadsAndSharesTheTranscript() throws Exception {
		logIn();
		OrderDetailActivity detail = finished();
		detail.findViewById(R.id.detail_look).performClick();
		PlayerActivity player = start(PlayerActivity.class, nextStarted());
		WebView page = player.findViewById(R.id.f_web_view);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String id = app.getLocalAudio().get(0).getUniqueID();
		// The result page URL carries the order's uniqueID and the user's token.
		assertEquals("https://services.voiceapp.example/AndroidApp/Result?uniqueID=" + id + "&Token=" + app.getUserToken(),
				shadowOf(page).getLastLoadedUrl());
		player.findViewById(R.id.head_right).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent file = shared(nextStarted());
		assertEquals("周会.txt", file.getStringExtra(Intent.EXTRA_TITLE));
		// The transcript is cached as a file whose path comes from the stream URI. It holds the
		// first type and field chosen in submit plus the notes typed there.
		File cached = new File(((Uri) file.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		String transcript = new String(Files.readAllBytes(cached.toPath()), "UTF-8");
		assertTrue(transcript.contains("录音类型：采访　两人对谈") && transcript.contains("所属领域：法律"));
		// Back-dating the cached file and sharing again proves the second share reuses it, because
		// a rewrite would change lastModified.
		cached.setLastModified(1000);
		player.findViewById(R.id.head_right).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(1000, cached.lastModified());
	}
}
