/*
 * Login screen. The login button checks that both fields are non-empty, then hands the name and
 * password to LoginAsyn. Register and password recovery both open RegisterActivity with request
 * code 1033 and a "function" extra of 1 or 2. Success, or a RESULT_OK coming back from
 * RegisterActivity, ends this screen with RESULT_OK for its caller.
 */
package com.dordavo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dordavo.voice.R;
import com.dordavo.voice.asyn.LoginAsyn;
import com.dordavo.voice.util.Utility;

/**
 * 类功能描述：登陆
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText NameEditView;
	private EditText PswEditView;
	private View SubmitView;
	private View RegisterView,look_for_psw;

	/**
	 * Same object as this; passed to LoginAsyn and to the toast calls.
	 */
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		InitView();
	}

	private void InitView() {
		NameEditView = (EditText) findViewById(R.id.edit_username);
		PswEditView = (EditText) findViewById(R.id.edit_password);
		SubmitView = findViewById(R.id.button_login);
		SubmitView.setOnClickListener(this);
		RegisterView = findViewById(R.id.register);
		RegisterView.setOnClickListener(this);
		look_for_psw=findViewById(R.id.look_for_psw);
		look_for_psw.setOnClickListener(this);
	}

	/**
	 * Public method that closes the screen and gives its starter RESULT_OK.
	 */
	public void Success() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(SubmitView)) {
			if (checkInput()) {
				submit();
			}
		} else if (view.equals(RegisterView)) {
			register();
		}else if(view.equals(look_for_psw)){
			Intent intent = new Intent(mContext, RegisterActivity.class);
			// 2：找回密码
			intent.putExtra("function", 2);
			startActivityForResult(intent, 1033);
		}
	}

	private void submit() {
		String name = NameEditView.getText().toString();
		String password = PswEditView.getText().toString();
		new LoginAsyn(mContext).execute(name, password);
	}

	private void register() {
		Intent intent = new Intent(mContext, RegisterActivity.class);
		// 1：注册
		intent.putExtra("function", 1);
		startActivityForResult(intent, 1033);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes this screen, but only request code 1033 passes RESULT_OK on; other
		// codes finish with the default result. A cancelled child leaves the login screen open.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1033) {
				setResult(RESULT_OK);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private boolean checkInput() {
		String name = NameEditView.getText().toString();
		String password = PswEditView.getText().toString();
		// Only emptiness is checked. The first missing field is reported, so the password is not
		// checked when the name is empty.
		if (TextUtils.isEmpty(name)) {
			Utility.toastGolbalMsg(mContext, "用户名不能为空");
			return false;
		} else if (TextUtils.isEmpty(password)) {
			Utility.toastGolbalMsg(mContext, "密码不能为空");
			return false;
		}
		return true;
	}
}
