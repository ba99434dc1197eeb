/*
 * Tests the cloud and local order lists against the stub service. Helpers create orders by posting
 * straight to the service over HTTP with the current token, bypassing the UI, then wait on
 * server.orderState until the review or transcription finishes. Because of this, logIn must come
 * before any upload. Rows are read by asking the adapter for fresh views and flattening each row's
 * visible texts into one string, so a whole list can be compared as a list of strings. pullUp and
 * setRefreshing drive the pull-to-refresh paging with synthetic touches or a direct call.
 */
package com.dordavo.voice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.MyOrderActivity;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.activity.OrderListActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.view.YunFileAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends AppTest {

	/**
	 * Sends the body to the service host plus the relative path, with the app's current token in
	 * the Token header, and returns the raw response. When logged out, that header is empty.
	 */
	String post(String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service-host.example/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.setRequestProperty("Token", app.getUserToken());
		c.getOutputStream().write(body);
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** Uploads a recording; short ones fail the review. */
	JSONObject upload(String name, int seconds) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--B\r\nContent-Disposition: form-data; name=\"AudioName\"\r\n\r\n" + name
				+ "\r\n--B\r\nContent-Disposition: form-data; name=\"File\"; filename=\"a.wav\"\r\n\r\n").getBytes(UTF_8));
		// wav is an inherited helper that builds a recording of the given length. A 2-second one
		// fails review, while 10 seconds passes and is priced at 0.22 in these tests.
		out.write(wav(seconds));
		out.write("\r\n--B--\r\n".getBytes(UTF_8));
		// Returns only the Data object, which carries the UniqueID and OrderLogID that order and
		// act read.
		return new JSONObject(post("Audio/Upload", "multipart/form-data; boundary=B", out.toByteArray())).getJSONObject("Data");
	}

	/** Uploads a recording and waits for its review; returns its OrderLogID. */
	int order(String name, int seconds) throws Exception {
		JSONObject d = upload(name, seconds);
		// A state above 0 means the review is over. Without this wait the lists could still show
		// the order as under review.
		waitFor(() -> server.orderState(d.optString("UniqueID")) > 0);
		return d.getInt("OrderLogID");
	}

	/** Pays (2) or cancels (3) an order at the service; a payment waits for the transcription. */
	void act(int id, int how) throws Exception {
		// A how of 2 pays and any other value cancels. The same form body, with paytype 0, goes to
		// both.
		JSONObject d = new JSONObject(post(how == 2 ? "Audio/PayBilling" : "Audio/CancleOrder",
				"application/x-www-form-urlencoded", ("orderId=" + id + "&paytype=0").getBytes(UTF_8))).getJSONObject("Data");
		// Only a payment waits, until state 9, which the adapter shows as completed.
		if (how == 2)
			waitFor(() -> server.orderState(d.optString("UniqueID")) == 9);
	}

	/**
	 * The given id is the pull-to-refresh wrapper; the real ListView inside it has
	 * android.R.id.list.
	 */
	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id).findViewById(android.R.id.list);
	}

	static View row(ListView l, int i) {
		// Passing null as convertView makes the adapter build a new row not attached to the
		// screen. Clicks on that row's buttons still run the adapter's handlers, which cloudOrders
		// relies on.
		return l.getAdapter().getView(i, null, l);
	}

	/** A row as "title label [button1] [button2] [money]" of its shown parts. */
	static String describe(ListView l, int i) {
		View r = row(l, i);
		// Starts with the title and appends each of the four views only when it is VISIBLE, so a
		// gone button drops out. For example, a pending order reads "待付 待支付 去支付 取消订单 转写费用0.22".
		StringBuilder b = new StringBuilder(((TextView) r.findViewById(R.id.item_title)).getText());
		for (int id : new int[] { R.id.order_type, R.id.item_button_01, R.id.item_button_02, R.id.item_money }) {
			TextView t = r.findViewById(id);
			if (t.getVisibility() == View.VISIBLE)
				b.append(' ').append(t.getText());
		}
		return b.toString();
	}

	static List<String> rows(ListView l) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			s.add(describe(l, i));
		return s;
	}

	/** Scrolls the list to its end and drags it up past the footer, as a user pulls up. */
	static void pullUp(ListView l) {
		View v = (View) l.getParent();
		// Jumps to the last row, then idles so the new position is laid out before the drag
		// starts.
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		for (int d = 0; d <= 400; d += 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, d == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idles half a second of fake time so that clicks, adapter updates and posted work finish
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	// The main screen's head_right opens MyOrderActivity, whose two tabs host the local recordings and the cloud orders.
	@Test
	public void myOrdersScreen() throws Exception {
		logIn();
		order("云端录音", 2);
		// The local recording is added straight to the app. Its list, second_list, is a plain
		// ListView, so it is used without list().
		app.addLocalAudio(new LocalFileModel("本地录音", "2024-05-01 10:00:00", 12, "/none.wav", "none.wav", "", null));
		start(MainVoicesActivity.class).findViewById(R.id.head_right).performClick();
		Intent i = nextStarted();
		assertEquals(MyOrderActivity.class.getName(), i.getComponent().getClassName());
		MyOrderActivity a = start(MyOrderActivity.class, i);
		ListView local = a.findViewById(R.id.second_list);
		assertEquals("本地录音", ((TextView) row(local, 0).findViewById(R.id.item_title)).getText().toString());
		assertTrue(a.findViewById(R.id.my_order_tab0).isSelected());
		click(a.getWindow().getDecorView(), R.id.my_order_tab1);
		assertTrue(a.findViewById(R.id.my_order_tab1).isSelected());
		ListView cloud = list(a, R.id.third_list);
		waitFor(() -> cloud.getAdapter().getCount() == 1);
		// A 2-second recording fails review, so the row shows its label and only the delete
		// button.
		assertEquals("云端录音 未通过 删除订单", describe(cloud, 0));
	}

	// Cloud orders by tab; cancel, delete after confirming, detail for request 1002 whose RESULT_OK reloads, view result.
	@Test
	public void cloudOrders() throws Exception {
		logIn();
		int done = order("完成", 10);
		act(done, 2);
		order("待付", 10);
		order("过短", 2);
		MyOrderActivity a = start(MyOrderActivity.class);
		View root = a.getWindow().getDecorView();
		click(root, R.id.my_order_tab1);
		ListView l = list(a, R.id.third_list);
		waitFor(() -> l.getAdapter().getCount() == 3);
		// Newest orders come first. The pending row's second button cancels it, and afterwards the
		// same slot becomes delete, which asks for confirmation first.
		assertEquals(List.of("过短 未通过 删除订单", "待付 待支付 去支付 取消订单 转写费用0.22", "完成 已完成 查看结果 删除订单 转写费用0.22"), rows(l));
		row(l, 1).findViewById(R.id.item_button_02).performClick();
		waitFor(() -> describe(l, 1).equals("待付 已取消 删除订单"));
		assertEquals("取消成功", lastToast());
		row(l, 1).findViewById(R.id.item_button_02).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除订单吗？", ((TextView) confirm.findViewById(R.id.tip_title)).getText().toString());
		// The dialog's left button is the one that confirms the deletion.
		confirm.findViewById(R.id.left_button).performClick();
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("删除成功", lastToast());
		row(l, 0).findViewById(R.id.item_root).performClick();
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// An order is added before the OK result, so the count rising to 3 proves the result made
		// the list reload.
		order("新单", 2);
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
		waitFor(() -> l.getAdapter().getCount() == 3);
		// This tab narrows the list to the one completed order, whose first button opens the
		// result player.
		click(root, R.id.tab_item4);
		waitFor(() -> l.getAdapter().getCount() == 1);
		row(l, 0).findViewById(R.id.item_button_01).performClick();
		Intent play = nextStarted();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("pageType", 0));
		assertEquals(done + "", play.getStringExtra("orderid"));
	}

	// Logged out, the cloud tab opens the login screen; its RESULT_OK loads the list.
	@Test
	public void cloudOrdersLoggedOut() throws Exception {
		MyOrderActivity a = start(MyOrderActivity.class);
		click(a.getWindow().getDecorView(), R.id.my_order_tab1);
		// When logged out, the cloud tab starts login for a result instead of loading. The order
		// is made after logIn so the reload after RESULT_OK has one row.
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
		logIn();
		order("录音", 2);
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		ListView l = list(a, R.id.third_list);
		waitFor(() -> l.getAdapter().getCount() == 1);
	}

	// Row label, buttons and fee of each order state.
	@Test
	public void orderStates() throws Exception {
		Activity a = start(MyOrderActivity.class);
		List<AudioModel> models = new ArrayList<AudioModel>();
		// The JSON text uses unquoted keys and single quotes, which org.json's lenient parser
		// accepts. The result is states 0 through 9 with a fee of 1.5.
		for (int state = 0; state <= 9; state++)
			models.add(AudioModel.parseAudioModel(new JSONObject("{AudioName:'s" + state + "',LogState:" + state + ",TotalFee:1.5}")));
		ListView l = new ListView(a);
		// The adapter is filled with reloadData before it is attached, without any service call.
		YunFileAdapter adapter = new YunFileAdapter(a, null);
		adapter.reloadData(models);
		l.setAdapter(adapter);
		// States 4, 5, 6 and 8 all read as transcribing. State 7 shows "--" with no buttons or
		// fee.
		assertEquals(List.of("s0 审核中 取消订单", "s1 待支付 去支付 取消订单 转写费用1.5", "s2 未通过 删除订单", "s3 已取消 删除订单",
				"s4 转写中 转写费用1.5", "s5 转写中 转写费用1.5", "s6 转写中 转写费用1.5", "s7 --", "s8 转写中 转写费用1.5",
				"s9 已完成 查看结果 删除订单 转写费用1.5"), rows(l));
	}

	/** Pages through 21 orders: 20, a pull-up the service refuses, pull up to the short last page, pull up again (ended), pull down. */
	void pages(ListView l) throws Exception {
		waitFor(() -> l.getAdapter().getCount() == 20);
		// A bad token makes the service refuse the next page, so the list stays at 20. After
		// logIn, the same pull-up asks for that page again and gets the 21st row.
		app.setUserToken("expired");
		pullUp(l);
		waitFor(() -> "请先登录".equals(lastToast()));
		ShadowToast.reset();
		logIn();
		pullUp(l);
		waitFor(() -> l.getAdapter().getCount() == 21);
		// The oldest upload ends up last, on the one-row second page.
		assertEquals("录音1 未通过 删除订单", describe(l, 20));
		// The short page ended paging, so this pull-up is a no-op. A refresh then reloads page 1,
		// which replaces the rows and brings the list back to 20.
		pullUp(l);
		((PullToRefreshListView) l.getParent()).setRefreshing();
		waitFor(() -> l.getAdapter().getCount() == 20);
	}

	// Both lists load 20 a page: a refused page is asked again, a short page ends pull-up, page 1 replaces the rows, later pages append.
	@Test
	public void paging() throws Exception {
		logIn();
		// Only the 21st upload waits for its review; the first 20 are sent without waiting.
		for (int i = 1; i <= 20; i++)
			upload("录音" + i, 2);
		order("录音21", 2);
		MyOrderActivity a = start(MyOrderActivity.class);
		click(a.getWindow().getDecorView(), R.id.my_order_tab1);
		pages(list(a, R.id.third_list));
		OrderListActivity o = start(OrderListActivity.class);
		// Lets the pager build its pages so the tab-0 page can be found by its tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pages(o.findViewById(R.id.f_viewpager).findViewWithTag(0).findViewById(android.R.id.list));
	}

	// The refresh header draws its tiled strip along its bottom.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void refreshHeaderDrawsItsStrip() {
		FrameLayout parent = new FrameLayout(app);
		LayoutInflater.from(app).inflate(R.layout.pull_to_refresh_header, parent);
		// Lays the header out at exactly 300 by 60 so that pixel (10, 59) lies on its bottom row.
		parent.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		parent.layout(0, 0, 300, 60);
		Bitmap drawn = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		parent.draw(new Canvas(drawn));
		assertEquals(Color.rgb(144, 164, 174), drawn.getPixel(10, 59));
	}

	// OrderListActivity's six tabs each load their PageType (-100, -5, -1, 0, 5, 9).
	@Test
	public void orderListScreen() throws Exception {
		logIn();
		act(order("完成", 10), 2);
		act(order("取消", 10), 3);
		order("待付", 10);
		order("过短", 2);
		OrderListActivity a = start(OrderListActivity.class);
		View pager = a.findViewById(R.id.f_viewpager);
		// The expected titles for each tab in order, with tabs 3 and 4 empty.
		String[][] tabs = { { "过短", "待付", "取消", "完成" }, { "过短", "取消" }, { "待付" }, {}, {}, { "完成" } };
		for (int t = 0; t < 6; t++) {
			// The tab ids are looked up by their names, tab_item0 through tab_item5.
			click(a.getWindow().getDecorView(), a.getResources().getIdentifier("tab_item" + t, "id", a.getPackageName()));
			View tab = pager.findViewWithTag(t);
			ListView l = tab.findViewById(android.R.id.list);
			// The refresh text hides once a tab's load has finished, including an empty one.
			waitFor(() -> !tab.findViewById(R.id.pull_to_refresh_text).isShown());
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				titles.add(describe(l, i).split(" ")[0]);
			assertEquals(List.of(tabs[t]), titles);
		}
	}
}
