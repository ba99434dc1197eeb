/*
 * Settings screen: two switches mirror 1/0 flags in the app's base config, and each toggle writes
 * its flag at once. Rows start an update check, open the help page in a web activity, open the
 * about screen, or log out. The logout button is made visible only when a user token exists.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetUpdateInfoAsyn;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.SlideSwitch;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	

	
	private SlideSwitch switch_location;
	private SlideSwitch switch_notification;
	private View check_new;
	private View user_help;
	private View about_us;
	private View button_out_login;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		InitView();
	}
	private void InitView(){
		
		setBaseTitle("设置");
		setBaseCloseView();
		
		switch_location = (SlideSwitch)findViewById(R.id.switch_location);
		// Any stored value other than 1 shows the switch off.
		if(mApp.getBaseConfig().getIsSaveLocationInfo()==1){
			switch_location.setCheck(true);
		}else{
			switch_location.setCheck(false);
		}
		switch_location.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					// Written straight into the shared base config, so there is no separate save
					// step.
					mApp.getBaseConfig().setIsSaveLocationInfo(1);
				}else {
					mApp.getBaseConfig().setIsSaveLocationInfo(0);
				}

			}
		});
		
		
		switch_notification = (SlideSwitch)findViewById(R.id.switch_notification);
		if(mApp.getBaseConfig().getIsShowNitification()==1){
			switch_notification.setCheck(true);
		}else{
			switch_notification.setCheck(false);
		}
		switch_notification.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					mApp.getBaseConfig().setIsShowNitification(1);
				}else {
					mApp.getBaseConfig().setIsShowNitification(0);
				}

			}
		});
		check_new = findViewById(R.id.check_new);
		check_new.setOnClickListener(this);
		user_help = findViewById(R.id.user_help);
		user_help.setOnClickListener(this);
		about_us = findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		
		button_out_login =findViewById(R.id.button_out_login);
		
		// With no token, no visibility change is made and the button keeps the layout's own
		// setting.
		if(!TextUtils.isEmpty(mApp.getUserToken())){
			button_out_login.setVisibility(View.VISIBLE);
		}
		button_out_login.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		if(v.equals(check_new)){
			new GetUpdateInfoAsyn(this,true).execute();
		}else if(v.equals(user_help)){

			Utility.openWebActivity(this,"http://services.voiceapp.example/androidapp/help","使用帮助");
			
		}else if(v.equals(about_us)){
			startActivity(new Intent(this,AboutusActivity.class));
		}
		else if(v.equals(button_out_login)){
			// Logout clears the stored user info and closes the screen right away, with no
			// confirmation.
			mApp.cleanUserInfo();
			finish();
		}
	}

	

}
