/*
 * Notice dialog in the FDialog style with one confirm button.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dordavo.voice.R;

/**
 * Description  审核中
 */
public class DialogAuditing extends Dialog implements View.OnClickListener{

	public DialogAuditing(Context context) {
		super(context,R.style.FDialog);
		setContentView(R.layout.dialog_auditing);
		InitView();
	}
	private void InitView() {
		View f_button_sure = findViewById(R.id.f_button_sure);
		f_button_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the confirm button registers this listener, so pressing it closes the dialog.
		dismiss();
	}
}
