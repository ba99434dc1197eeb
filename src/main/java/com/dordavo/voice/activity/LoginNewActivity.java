/*
 * Runs a login screen with two modes (a password form and an SMS-code form), plus QQ and WeChat
 * sign-in through the Umeng share SDK. Each button click validates the visible fields, builds a
 * request object and posts a lazily created worker to a main-looper Handler. The workers report
 * back through the FCallback-marked methods. A successful login closes the screen with RESULT_OK.
 * A third-party authorization is forwarded as a platform login, and a bind callback opens
 * RegisterActivity. Any RegisterActivity result of OK under request code 1033 also closes this
 * screen with OK.
 */
package com.dordavo.voice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.NewLoginWithAuthPlatformThread;
import com.dordavo.voice.asyn.NewLoginWithPasswordThread;
import com.dordavo.voice.asyn.NewLoginWithSmsThread;
import com.dordavo.voice.asyn.NewSendVerifyCodeThread;
import com.dordavo.voice.req.LoginWithAuthPlatformReq;
import com.dordavo.voice.req.LoginWithPasswordReq;
import com.dordavo.voice.req.LoginWithSmsReq;
import com.dordavo.voice.req.SendVerifyCodeReq;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.FormatUtile;
import com.dordavo.voice.util.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewActivity extends BaseActivity implements
		View.OnClickListener, UMAuthListener {

	private View rootView;
	private TextView pwdLoginView;
	private TextView msgLoginView;
	private View pwdLoginPanel;
	private View msgLoginPanel;

	private EditText nameEditText, pwdEditText;
	private EditText phoneEditText, codeEditText;
	private Chronometer GetCodeView;

	private TextView SubmitView;

	private View qqLoginView;
	private View wxLoginView;

	private View RegisterView;
	private View ForgotPswView;
	private Handler mHandler;
	/**
	 * Current mode: 0 shows the password form, any other value the SMS form; only setType changes
	 * it, and check, onClick and the submit path all branch on it.
	 */
	private int type = 0;
	/**
	 * Countdown label value, reset to 60 by getCodeSuc and decremented once per chronometer tick.
	 */
	private int countdownSeconds;
	/**
	 * Id returned by the last successful code send; it stays empty until getCodeSuc runs and is
	 * sent with every SMS login.
	 */
	private String CodeID = "";
	/**
	 * Workers are created on first use and then reused, with each use replacing their request
	 * through InitData before posting.
	 */
	private NewLoginWithPasswordThread mPwdLoginThread;
	private NewLoginWithSmsThread mSmsLoginThread;
	private NewLoginWithAuthPlatformThread mAuthLoginThread;
	private NewSendVerifyCodeThread mSendCodeThread;

	private UMShareAPI mShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		mShareAPI = UMShareAPI.get(this);
		// Asks the SDK to authorize before fetching user info, so getPlatformInfo yields the
		// fields that onComplete maps.
		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		mShareAPI.setShareConfig(config);
		// Bound to the main looper, so every posted worker's run executes on the UI thread's
		// queue.
		mHandler = new Handler(Looper.getMainLooper());
		InitView();
		InitData();
	}

	private void InitView() {
		rootView = findViewById(R.id.root_ll);
		pwdLoginView = (TextView) findViewById(R.id.login_by_pwd);
		pwdLoginView.setOnClickListener(this);
		msgLoginView = (TextView) findViewById(R.id.login_by_msg);
		msgLoginView.setOnClickListener(this);
		pwdLoginPanel = findViewById(R.id.login_by_pwd_ll);
		msgLoginPanel = findViewById(R.id.login_by_msg_ll);

		nameEditText = (EditText) findViewById(R.id.edit_username);
		pwdEditText = (EditText) findViewById(R.id.edit_password);
		phoneEditText = (EditText) findViewById(R.id.edit_phone);
		codeEditText = (EditText) findViewById(R.id.edit_smgcode);
		GetCodeView = (Chronometer) findViewById(R.id.login_get_code);
		GetCodeView.setText("发送");
		GetCodeView.setOnClickListener(this);
		// Stays stopped until getCodeSuc starts it, so no countdown runs before a code has been
		// sent.
		GetCodeView.stop();
		// 60-second countdown before the code can be requested again
		GetCodeView
				.setOnChronometerTickListener(new OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// getBase is set to the send time in getCodeSuc, so this measures time
						// since the last successful send; past 60 s the button is re-enabled.
						if (SystemClock.elapsedRealtime()
								- GetCodeView.getBase() > 60000) {
							GetCodeView.stop();
							GetCodeView.setText("重新发送");
							GetCodeView.setEnabled(true);
						} else {
							GetCodeView.setEnabled(false);
							// Shows the current value and then decrements it, so successive ticks
							// read 60s, 59s and so on.
							GetCodeView.setText(countdownSeconds-- + "s");
						}

					}
				});
		SubmitView = (TextView) findViewById(R.id.submit);
		SubmitView.setOnClickListener(this);

		qqLoginView = findViewById(R.id.login_third_qq);
		qqLoginView.setOnClickListener(this);
		wxLoginView = findViewById(R.id.login_third_wx);
		wxLoginView.setOnClickListener(this);

		RegisterView = findViewById(R.id.register);
		RegisterView.setOnClickListener(this);
		ForgotPswView = findViewById(R.id.look_for_psw);
		ForgotPswView.setOnClickListener(this);

	}

	private void InitData() {
		setType(0);
	}

	/**
	 * Sets the field, then lays out the views for that mode; it is called once from InitData and
	 * later only when a tab click changes the mode.
	 */
	private void setType(int type) {
		this.type = type;
		if (this.type == 0) {// 密码登录
			rootView.setSelected(false);
			pwdLoginView.setTextSize(20);
			msgLoginView.setTextSize(15);
			SubmitView.setText("登录");
			pwdLoginPanel.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden panel's space, so switching tabs does
			// not shift the layout; the code button is removed entirely.
			msgLoginPanel.setVisibility(View.INVISIBLE);
			GetCodeView.setVisibility(View.GONE);

		} else {// 短信登录
			rootView.setSelected(true);
			pwdLoginView.setTextSize(15);
			msgLoginView.setTextSize(20);
			SubmitView.setText("下一步");
			pwdLoginPanel.setVisibility(View.INVISIBLE);
			msgLoginPanel.setVisibility(View.VISIBLE);
			GetCodeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tab clicks call setType only when the mode actually changes.
		if (v.equals(pwdLoginView)) {// 密码登录
			if (type != 0)
				setType(0);
		} else if (v.equals(msgLoginView)) {// 短信登录
			if (type != 1)
				setType(1);
		} else if (v.equals(RegisterView)) {// 注册

			Intent intent = new Intent(LoginNewActivity.this,
					RegisterActivity.class);
			// Register and forgot-password both open RegisterActivity under request code 1033 and
			// differ only in this extra (1 or 2); onActivityResult finishes this screen when that
			// request returns OK.
			intent.putExtra("function", 1);
			startActivityForResult(intent, 1033);
		} else if (v.equals(ForgotPswView)) {// 忘记密码
			Intent intent = new Intent(LoginNewActivity.this,
					RegisterActivity.class);
			intent.putExtra("function", 2);
			startActivityForResult(intent, 1033);
		} else if (v.equals(SubmitView)) {// 登录

			// Nothing is sent unless check passes, and check has already shown a toast for the
			// first field that failed.
			if (check()) {
				String IP = Utility.getIPAddress(this);
				if (type == 0) {
					if (mPwdLoginThread == null)
						mPwdLoginThread = new NewLoginWithPasswordThread(this);

					// Password login sends the username, password, this device's IP address and
					// the app version; SMS login sends the phone number, the code, CodeID and the
					// IP address.
					LoginWithPasswordReq req = new LoginWithPasswordReq(
							nameEditText.getText().toString(), pwdEditText
									.getText().toString(), IP, DeviceUtils
									.getVersion(this));
					mPwdLoginThread.InitData(req);
					mHandler.post(mPwdLoginThread);
				} else {
					if (mSmsLoginThread == null)
						mSmsLoginThread = new NewLoginWithSmsThread(this);
					LoginWithSmsReq req = new LoginWithSmsReq(phoneEditText
							.getText().toString(), codeEditText.getText()
							.toString(), CodeID, IP);
					mSmsLoginThread.InitData(req);
					mHandler.post(mSmsLoginThread);

				}

			}

		} else if (v.equals(GetCodeView)) {// 获取验证码
			getCode();

		} else if (v.equals(qqLoginView)) {// QQ登录

			mShareAPI.getPlatformInfo(LoginNewActivity.this, SHARE_MEDIA.QQ,
					LoginNewActivity.this);

		} else if (v.equals(wxLoginView)) {// WX登录
			mShareAPI.getPlatformInfo(LoginNewActivity.this,
					SHARE_MEDIA.WEIXIN, LoginNewActivity.this);

		}
	}

	/**
	 * Validates only the fields of the current mode and stops at the first failure. In password
	 * mode the empty username is checked before the empty password. In SMS mode the order is empty
	 * phone, then phone format, then empty code.
	 */
	private boolean check() {
		if (type == 0) {
			String name = nameEditText.getText().toString();
			String pwd = pwdEditText.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Utility.toastGolbalMsg(LoginNewActivity.this, "用户名不能为空");
				return false;
			}
			if (TextUtils.isEmpty(pwd)) {
				Utility.toastGolbalMsg(LoginNewActivity.this, "密码不能为空");
				return false;
			}
		} else {
			String phone = phoneEditText.getText().toString();
			String code = codeEditText.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Utility.toastGolbalMsg(LoginNewActivity.this, "手机号不能为空");
				return false;
			}
			if (!FormatUtile.checkMobile(phone)) {
				Utility.toastGolbalMsg(LoginNewActivity.this, "请输入正确的手机号");
				return false;
			}
			if (TextUtils.isEmpty(code)) {
				Utility.toastGolbalMsg(LoginNewActivity.this, "验证码不能为空");
				return false;
			}
		}
		return true;
	}

	/**
	 * Repeats the phone checks from check, but it does not require a code. The countdown starts
	 * only in getCodeSuc, so a request that fails leaves the button usable.
	 */
	private void getCode() {
		String phone = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Utility.toastGolbalMsg(this, "手机号不能为空");
		} else {
			if (!FormatUtile.checkMobile(phone)) {
				Utility.toastGolbalMsg(this, "请输入正确的手机号");

			} else {

				if (mSendCodeThread == null)
					mSendCodeThread = new NewSendVerifyCodeThread(this);

				SendVerifyCodeReq req = new SendVerifyCodeReq(phone,
						DeviceUtils.getClientType(),
						DeviceUtils.getVersion(this), "");
				mSendCodeThread.InitData(req);
				mHandler.post(mSendCodeThread);
			}
		}

	}

	/**
	 * Marked as the success callback for both password and SMS workers; returning OK lets the
	 * caller know login finished.
	 */
	@FCallback({ NewLoginWithPasswordThread.class,
			NewLoginWithSmsThread.class })
	public void LoginSuccess() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Marked for the platform-login worker; it passes the platform and message on to
	 * RegisterActivity in registration mode, with a result handled like registration.
	 */
	@FCallback(name = NewLoginWithAuthPlatformThread.class)
	public void LoginBind(String AuthPlatform, String AuthMsg) {
		Intent intent = new Intent(LoginNewActivity.this, RegisterActivity.class);
		intent.putExtra("function", 1);
		intent.putExtra("AuthPlatform", AuthPlatform);
		intent.putExtra("AuthMsg", AuthMsg);
		startActivityForResult(intent, 1033);
	}
	
	/**
	 * Stores the returned id for the next SMS login, then restarts the 60-second countdown from
	 * now.
	 */
	@FCallback(name = NewSendVerifyCodeThread.class)
	public void getCodeSuc(String CodeID, String phoneNo) {
		this.CodeID = CodeID;
		countdownSeconds = 60;
		GetCodeView.setBase(SystemClock.elapsedRealtime());
		GetCodeView.start();
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
		Utility.toastGolbalMsg(this, "授权开始");
	}

	@Override
	public void onCancel(SHARE_MEDIA platform, int action) {
		Utility.toastGolbalMsg(this, "授权取消");
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int action,
			Map<String, String> data) {

		// Renames the SDK's map keys into the JSON field names the platform login request expects.
		// For example, QQ data {uid:"a", name:"b"} becomes {"openid":"a","nickname":"b"}. Keys
		// with no mapping are copied unchanged.
		JSONObject jo = new JSONObject();
		int AuthPlatform = 0;
		if (platform.equals(SHARE_MEDIA.QQ)) {
			AuthPlatform = 2;
			for (String key : data.keySet()) {
				// A JSONException on one key is printed and that key is skipped; the remaining
				// keys are still copied.
				try {
					if ("uid".equals(key)) {
						jo.put("openid", data.get(key));
					} else if ("name".equals(key)) {
						jo.put("nickname", data.get(key));
					} else if ("iconurl".equals(key)) {
						jo.put("figureurl_qq_1", data.get(key));
					} else {
						jo.put(key, data.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
			AuthPlatform = 1;
			for (String key : data.keySet()) {
				try {
					if ("name".equals(key)) {
						jo.put("nickname", data.get(key));
					} else if ("iconurl".equals(key)) {
						jo.put("headimgurl", data.get(key));
					} else if ("gender".equals(key)) {
						jo.put("sex", data.get(key));
					} else {
						jo.put(key, data.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}  else if (platform.equals(SHARE_MEDIA.SINA)) {
			// Sina only sets the platform code, so its request carries an empty JSON object; any
			// other platform sends code 0 with an empty object.
			AuthPlatform = 3;
		}
		
		// The worker is posted even when the platform was not recognized.
		if (mAuthLoginThread == null)
			mAuthLoginThread = new NewLoginWithAuthPlatformThread(LoginNewActivity.this);
		LoginWithAuthPlatformReq req = new LoginWithAuthPlatformReq(
				jo.toString(), 
				AuthPlatform,
				Utility.getIPAddress(this));
		mAuthLoginThread.InitData(req);
		mHandler.post(mAuthLoginThread);

	}

	@Override
	public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		Utility.toastGolbalMsg(this, "授权失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the SDK first, whatever the request code, so that QQ and
		// WeChat authorization can call back into onComplete, onCancel or onError.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// 注册
		if (resultCode == RESULT_OK && requestCode == 1033) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
