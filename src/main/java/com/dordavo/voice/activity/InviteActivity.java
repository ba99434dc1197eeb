/*
 * Invite screen: its share button passes a fixed title, a fixed blurb and a link carrying the
 * user's invitation code to ShareUtils.shareUrl.
 */
package com.dordavo.voice.activity;

import android.os.Bundle;
import android.view.View;

import com.dordavo.voice.R;
import com.dordavo.voice.util.ShareUtils;

/**
 * 
 * 类功能简述： 邀请好友
 *
 */
public class InviteActivity extends BaseActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        InitView();
    }
    
    private void InitView(){
        setBaseTitle("邀请好友");
        setBaseCloseView();
        View shareView=findViewById(R.id.button_share);
        shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new ShareUtils is built on each tap, and the invitation code is read from
				// mApp.getBaseConfig() at tap time, not when the screen opens.
				ShareUtils utils=new ShareUtils(InviteActivity.this);
				utils.shareUrl("推荐给你一款录音整理软件", 
						"录音就用速录宝，文字转换快又好。吃着火锅唱着歌，录音整理不怕多", "http://services.example/AndroidApp/Share?code="+mApp.getBaseConfig().getInvitationCode());
			}
		});
    }
    
}
