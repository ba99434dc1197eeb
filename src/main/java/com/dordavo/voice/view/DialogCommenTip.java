/*
 * Builds a reusable tip dialog with a title, optional content text, and either a pair of buttons
 * or a single button, all from one layout. Callers construct it, then chain the setters before
 * showing. Each title setter decides whether the content line is visible, and each setButton
 * overload decides which button row is visible. A button left without its own listener falls back
 * to this dialog's onClick, which just dismisses it.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dordavo.voice.R;

public class DialogCommenTip extends Dialog implements View.OnClickListener{
	
	private TextView tip_title;
	private TextView tip_content;
	private View tip_two_button;
	private TextView left_button;
	private TextView right_button;
	private TextView tip_one_button;

	public DialogCommenTip(Context context) {
		super(context, R.style.FDialog);
		setContentView(R.layout.dialog_comment_tips);
		InitView();
	}
	
	private void InitView(){
		tip_title = (TextView)findViewById(R.id.tip_title);
		tip_content = (TextView)findViewById(R.id.tip_content);
		tip_two_button = findViewById(R.id.tip_two_button);
		left_button = (TextView)findViewById(R.id.left_button);
		right_button = (TextView)findViewById(R.id.right_button);
		tip_one_button = (TextView)findViewById(R.id.tip_one_button);
	}
	
	/**
	 * Hides the content line, so calling this after setTitleAndContent leaves only the title
	 * visible.
	 */
	public DialogCommenTip setTipTitle(String title){
		tip_title.setText(title);
		tip_content.setVisibility(View.GONE);
		return this;
	}
	
	public DialogCommenTip setTitleAndContent(String title,String content){
		tip_title.setText(title);
		tip_content.setText(content);
		tip_content.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Shows the two-button row and hides the single button. An empty or null label keeps whatever
	 * text the layout already gives that button, and a null listener makes that button simply
	 * close the dialog.
	 */
	public DialogCommenTip setButton(String leftButton,View.OnClickListener leftListener,String rightButton,View.OnClickListener rightListener){
		tip_two_button.setVisibility(View.VISIBLE);
		tip_one_button.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(leftButton)){
			left_button.setText(leftButton);
		}
		if(!TextUtils.isEmpty(rightButton)){
			right_button.setText(rightButton);
		}
		if(leftListener != null){
			left_button.setOnClickListener(leftListener);
		} else {
			left_button.setOnClickListener(this);
		}
		if(rightListener != null){
			right_button.setOnClickListener(rightListener);
		} else {
			right_button.setOnClickListener(this);
		}
		return this;
	}
	
	/**
	 * Single-button counterpart of the overload above, with the same empty-label and null-listener
	 * rules.
	 */
	public DialogCommenTip setButton(String centerButton,View.OnClickListener centerListener){
		tip_two_button.setVisibility(View.GONE);
		tip_one_button.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(centerButton)){
			tip_one_button.setText(centerButton);
		}
		if(centerListener != null){
			tip_one_button.setOnClickListener(centerListener);
		} else {
			tip_one_button.setOnClickListener(this);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
