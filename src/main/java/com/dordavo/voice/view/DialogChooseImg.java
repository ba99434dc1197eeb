/*
 * Bottom sheet offering the camera or the gallery for a new image; it delegates to TakePhotoUtil
 * with cropping requested. It slides in with the caller's animation style, dims the screen behind
 * it, closes on a touch outside, and dismisses itself after any choice.
 */
package com.dordavo.voice.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dordavo.voice.R;
import com.dordavo.voice.util.TakePhotoUtil;

/**
 * Description  选择上传头像的方式
 */
public class DialogChooseImg extends Dialog implements View.OnClickListener{
	 Activity context;
	public DialogChooseImg(Activity context, int animationStyle) {
		super(context,R.style.FDialog);
		this.context = context;
		Window mWindow = getWindow();
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(animationStyle);
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_choose_img);
		// The sheet spans the full width and its height fits the content.
		mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		InitView();
	}

	private void InitView() {
		View takephoto_type1 = findViewById(R.id.takephoto_type1);
		takephoto_type1.setOnClickListener(this);
		View takephoto_type2 = findViewById(R.id.takephoto_type2);
		takephoto_type2.setOnClickListener(this);
		View takephoto_cancel= findViewById(R.id.takephoto_cancel);
		takephoto_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.takephoto_type1:
			// Type 0 is the camera with cropping, so the activity receives request code 1011.
			TakePhotoUtil.takePhoto(context, true,0);
			dismiss();
			break;
		case R.id.takephoto_type2:
			// Type 1 opens the gallery picker with cropping, under request code 1013.
			TakePhotoUtil.takePhoto(context, true,1);
			dismiss();
			break;
		case R.id.takephoto_cancel:
			dismiss();
			break;
		default:
			break;

		}
	}
	
}
