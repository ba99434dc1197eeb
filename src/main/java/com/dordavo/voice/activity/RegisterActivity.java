/*
 * Two-step phone form that registers an account, or resets a password when the "function" extra is
 * not 1. Step one (pageType 1) takes a phone and code. The chronometer button sends the code
 * through NewSendVerifyCodeThread, and its getCodeSuc callback keeps slogID and starts the 60 s
 * countdown. Submit then posts NewCheckVerifyCodeThread, whose setPageType callback opens step two
 * for the password, and a second submit posts NewRegisterThread. Each request is a Runnable posted
 * on a main-looper Handler, created once and refilled per request.
 */
package com.dordavo.voice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.NewCheckVerifyCodeThread;
import com.dordavo.voice.asyn.NewRegisterThread;
import com.dordavo.voice.asyn.NewSendVerifyCodeThread;
import com.dordavo.voice.req.CheckVerifyCodeReq;
import com.dordavo.voice.req.RegisterReq;
import com.dordavo.voice.req.SendVerifyCodeReq;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.FormatUtile;
import com.dordavo.voice.util.Utility;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	
	private EditText codeEditView;
	private EditText phoneEditView;
	private EditText pswEditView;
	private TextView SubmitView;
	
	private View code_ll;
	
	private Chronometer f_chronometer;
	
	private int countdownSeconds;
	
	/**
	 * Id returned by the send-code request and passed back in the code check; it is null until a
	 * code has been sent.
	 */
	private String slogID;
	
	private Handler mHandler ;
	
	private NewCheckVerifyCodeThread mCheckCodeThread;
	private NewRegisterThread mRegisterThread;
	private NewSendVerifyCodeThread mSendCodeThread;
	
	/**
	 * Besides picking the visible fields, it chooses which checkInput rules apply on submit.
	 */
	private int pageType;
	
	/**
	 * 1 registers and any other value resets the password; it defaults to 1 when the intent
	 * carries no extra.
	 */
	private int function = 1;
	
	private String AuthPlatform;
	/**
	 * Both are passed unchanged into RegisterReq, and each is null when the intent lacks that
	 * extra.
	 */
	private String AuthMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mHandler=new Handler(Looper.getMainLooper());
		
		InitView();
		InitData();
	}
	private void InitView(){
		setBaseTitle("注册");
		setBaseCloseView();
		
		phoneEditView = (EditText)findViewById(R.id.edit_input_phone);
		pswEditView=(EditText)findViewById(R.id.edit_input_psw);
		
		code_ll=findViewById(R.id.code_ll);
		
		codeEditView = (EditText)findViewById(R.id.edit_input2);
		f_chronometer=(Chronometer)findViewById(R.id.f_chronometer);
		
		f_chronometer.setOnClickListener(this);
		// Stopped here so no tick runs, and the button keeps its "send" text, until getCodeSuc
		// starts the countdown.
		f_chronometer.stop();
		f_chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Countdown for resending the code. After 60 s the button is re-enabled; until
				// then it shows the seconds left from countdownSeconds, which getCodeSuc resets to 60.
				if((SystemClock.elapsedRealtime()-f_chronometer.getBase()>60*1000)){
					f_chronometer.stop();
					f_chronometer.setText("重新发送");
					f_chronometer.setEnabled(true);
				}else{
					f_chronometer.setEnabled(false);
					f_chronometer.setText(countdownSeconds--+"s");
				}
			}
		});
		
		SubmitView=(TextView)findViewById(R.id.button_next);
		SubmitView.setOnClickListener(this);
		
		// Runs before InitData reads function, which is harmless because the step-one branch does
		// not use function.
		setPageType(1);
	}
	
	private void InitData(){
		function = getIntent().getIntExtra("function", 1);
		if(function==1){
			setBaseTitle("注册");
		}else{
			setBaseTitle("找回密码");
		}
		AuthPlatform = getIntent().getStringExtra("AuthPlatform");
		AuthMsg = getIntent().getStringExtra("AuthMsg");

	}
	
	@FCallback(name = NewCheckVerifyCodeThread.class)
	public void setPageType(int pageType){
		this.pageType = pageType;
		if(pageType==1){
			phoneEditView.setVisibility(View.VISIBLE);
			pswEditView.setVisibility(View.GONE);
			code_ll.setVisibility(View.VISIBLE);
			
			f_chronometer.setText("发送");
			SubmitView.setText("下一步");
		}else{
			phoneEditView.setVisibility(View.GONE);
			pswEditView.setVisibility(View.VISIBLE);
			code_ll.setVisibility(View.GONE);
			
			if(function==1){
				SubmitView.setText("注册");
			}else{
				SubmitView.setText("重置密码");
			}
			
			
		}
	}
	@Override
	public void onClick(View v) {

		if(v.equals(f_chronometer)){
			
			if(checkInput(3)){
				String phoneNo = phoneEditView.getText().toString();
				
				// The same thread object is reused; InitData replaces its request, which differs
				// only in its last field, "" or "resetPwd".
				if(mSendCodeThread==null){
					mSendCodeThread = new NewSendVerifyCodeThread(this);
				}
				if(function==1){
					//注册
					mSendCodeThread.InitData(new SendVerifyCodeReq(phoneNo, DeviceUtils.getClientType(), DeviceUtils.getVersion(this), ""));
				}else{
					//找回密码
					mSendCodeThread.InitData(new SendVerifyCodeReq(phoneNo, DeviceUtils.getClientType(), DeviceUtils.getVersion(this), "resetPwd"));
				}
				
				
				// Removing any pending post first means two quick taps queue the request only
				// once.
				mHandler.removeCallbacks(mSendCodeThread);
				mHandler.post(mSendCodeThread);
			}
			
		}else if(v.equals(SubmitView)){
			
			if(checkInput(pageType)){
				submit();
			}
			
		}
	}
	/**
	 * Type 1 checks phone and code, type 2 checks the password, and any other value, such as 3 for
	 * sending the code, checks the phone alone.
	 */
	private boolean checkInput(int type){
		String phoneNo=phoneEditView.getText().toString();
		String code=codeEditView.getText().toString();
		String psw = pswEditView.getText().toString();
		
		if(type==1){
			if(TextUtils.isEmpty(phoneNo)){
				Utility.toastGolbalMsg(this, "手机号不能为空");
				return false;
			}
			
			if(!FormatUtile.checkMobile(phoneNo)){
				Utility.toastGolbalMsg(this, "请输入正确的手机号");
				return false;
			}
			if(TextUtils.isEmpty(code)){
				Utility.toastGolbalMsg(this, "验证码不能为空");
				return false;
			}
		}else if(type==2){
			if(TextUtils.isEmpty(psw)){
				Utility.toastGolbalMsg(this, "密码不能为空");
				return false;
			}
			
			// A password of exactly 6 characters passes this check; it still needs both digits and
			// letters next.
			if (psw.length()<6) {
				Utility.toastGolbalMsg(this, "密码应大于6位");
				return false;
			}
			
			if(!FormatUtile.checkPsw2(psw)){
				Utility.toastGolbalMsg(this, "密码中必须包含数字和字母");
				return false;
			}
		}else{
			if(TextUtils.isEmpty(phoneNo)){
				Utility.toastGolbalMsg(this, "手机号不能为空");
				return false;
			}
			
			if(!FormatUtile.checkMobile(phoneNo)){
				Utility.toastGolbalMsg(this, "请输入正确的手机号");
				return false;
			}
		}
		
		return true;
	}
	
	private void submit(){
		String phoneNo=phoneEditView.getText().toString();
		String code=codeEditView.getText().toString();
		String psw = pswEditView.getText().toString();
		
		// Step one only checks the code; the account is not created or changed until step two.
		if(pageType==1){
			if(mCheckCodeThread==null){
				mCheckCodeThread=new NewCheckVerifyCodeThread(this);
			}
			mCheckCodeThread.InitData(new CheckVerifyCodeReq(phoneNo, code, slogID));
			mHandler.removeCallbacks(mCheckCodeThread);
			mHandler.post(mCheckCodeThread);
		}else{
			if(mRegisterThread==null){
				mRegisterThread=new NewRegisterThread(this);
			}
			String RegisterWay=DeviceUtils.getClientType();
			String Version=DeviceUtils.getVersion(this);
			
			// Register and reset use the same thread and request type, told apart by function and
			// the last request field.
			if(function==1){
				RegisterReq req=new RegisterReq(phoneNo, psw, RegisterWay, Version, AuthPlatform,AuthMsg, "");
				mRegisterThread.InitData(function,req);
			}else{
				RegisterReq req=new RegisterReq(phoneNo, psw, RegisterWay, Version, AuthPlatform,AuthMsg, "resetpwd");
				mRegisterThread.InitData(function,req);
			}
			mHandler.removeCallbacks(mRegisterThread);
			mHandler.post(mRegisterThread);
		}
	}
	
	@FCallback(name = NewSendVerifyCodeThread.class)
	public void getCodeSuc(String f_SLogID ,String f_BackPhone){
		
		
		slogID=f_SLogID;
		countdownSeconds = 60;
		// Resetting the base to now makes the tick listener's elapsed time start at zero, so the
		// button unlocks after 60 s.
		f_chronometer.setBase(SystemClock.elapsedRealtime());
		f_chronometer.start();
		
	}
	
	@FCallback(name = NewRegisterThread.class)
	public void Success(){
		// RESULT_OK tells the caller that registration or the reset finished.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			 // Dropping all queued requests keeps a posted thread from running after the screen is
			 // gone.
			 mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
