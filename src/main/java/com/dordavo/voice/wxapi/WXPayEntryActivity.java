/*
 * Shows the outcome of a WeChat payment in a full-width window with a title, a message and a
 * single close button. onCreate and onNewIntent both pass the incoming intent to the IWXAPI, which
 * reports back through onReq or onResp. Only onResp acts. On success it also closes the screen
 * stored in the static fromContext, setting RESULT_OK first, when that screen is a
 * RechargeActivity or ToPayActivity that is not already finishing. Other result codes only change
 * the message text.
 */
package com.dordavo.voice.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.RechargeActivity;
import com.dordavo.voice.activity.ToPayActivity;
import com.dordavo.voice.util.OutLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private BaseApplication mApp;

	private TextView txt_title, txt_content;
	private View btn_long, button_lay;

	/**
	 * Set outside this class before paying, so onResp can close the screen that started the
	 * payment. Being static, it keeps that Context until it is reassigned.
	 */
	public static Context fromContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_tips);
		mApp = (BaseApplication) getApplication();
		mApp.addClearActivity(this);
		// Full width, with the height fitted to the tip layout's content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initView();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// onResp writes to txt_content, so initView must run before the intent is handled.
		api.handleIntent(getIntent(), this);
	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.tip_title);
		txt_content = (TextView) findViewById(R.id.tip_content);
		btn_long = findViewById(R.id.tip_one_button);
		button_lay = findViewById(R.id.tip_two_button);

		txt_title.setText("微支付提示：");
		txt_content.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		// Only the single button is shown, and it simply finishes this screen.
		button_lay.setVisibility(View.GONE);
		btn_long.setVisibility(View.VISIBLE);
		btn_long.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current for this reused instance before the new result is
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		OutLog.e("resp.errCode=" + resp.errCode);
		// A code of 0 means success. setResult is called on the originating activity so that its
		// own caller receives RESULT_OK.
		if (resp.errCode == 0) {
			txt_content.setText("支付成功!");
			// Both branches do the same thing. A null or unrelated fromContext fails both
			// instanceof checks, so nothing else is closed.
			if (fromContext instanceof RechargeActivity && !((Activity) fromContext).isFinishing()) {
				((Activity) fromContext).setResult(Activity.RESULT_OK);
				((Activity) fromContext).finish();
			} else if (fromContext instanceof ToPayActivity && !((Activity) fromContext).isFinishing()) {
				((Activity) fromContext).setResult(Activity.RESULT_OK);
				((Activity) fromContext).finish();
			}
		} else {
			// -1 reads as an error and -2 as a cancellation. Any other code counts as unknown, so
			// -5 shows "-5:未知错误!".
			switch (resp.errCode) {
			case -1:
				txt_content.setText(resp.errCode + ":错误!");
				break;
			case -2:
				txt_content.setText(resp.errCode + ":操作已取消!");
				break;
			default:
				txt_content.setText(resp.errCode + ":未知错误!");
				break;
			}
		}
		resp.getType();
	}
}
