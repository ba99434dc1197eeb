/*
 * Full-width rename dialog for one local recording. InitData fills the text box with the current
 * title. The submit button asks the application for a new file name, renames the file on disk, and
 * tells the attached list adapter or recording view. InitData must be given a non-null model
 * before the user submits; otherwise submit does nothing and the dialog stays open.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.util.FormatUtile;
import com.dordavo.voice.util.Utility;

import java.io.File;

public class DialogForChangeName extends Dialog implements View.OnClickListener{
	
	Context context;
	private BaseApplication mApp;
	private LocalFileModel model;
	private EditText input_name;
	private View button_submit;
	private View button_cancel;
	private LocalFileAdapter mAdapter;
	private RecordingFinishView mRecordingView;

	public DialogForChangeName(Context context) {
		super(context, R.style.FDialog);
		this.context = context;
		mApp = (BaseApplication) this.context.getApplicationContext();
		setContentView(R.layout.dialog_change_name);
		InitWindow();
		InitView();
	}
	
	/**
	 * A null model leaves the previous model and text untouched. The chained return lets callers
	 * go on to setmAdapter or setmRecordingView.
	 */
	public DialogForChangeName InitData(LocalFileModel model){
		if(model != null){
			this.model = model;
			input_name.setText(model.getTitle());
		}
		return this;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	private void InitWindow(){
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
	}
	
	private void InitView(){
		input_name = (EditText) findViewById(R.id.input_name);
		button_submit = findViewById(R.id.button_submit);
		button_submit.setOnClickListener(this);
		button_cancel = findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		if(v.equals(button_submit)){ //确定
			if(model != null){
				String inputStr = input_name.getText().toString().trim();
				// Empty input, or input equal to the current title after trimming, counts as no
				// change and just closes the dialog.
				if(!TextUtils.isEmpty(inputStr) && !inputStr.equals(model.getTitle())){
					String oldTitle = model.getTitle();
					// The new title goes on the model before the application is asked, because it
					// returns the new file name or an empty value on failure. The old title is
					// kept so the model can be restored on failure.
					model.setTitle(inputStr);
					String newFileName  = mApp.changeLocalAudioTitle(model);
					if(!TextUtils.isEmpty(newFileName)){
						// Both files sit in the model's directory: the old name comes from
						// model.getFileName() and the new one from the application's result.
						File oldFile = new File(model.getPath(),model.getFileName());
						File newFile = new File(model.getPath(),newFileName);
						oldFile.renameTo(newFile);
						if(mAdapter != null){
							mAdapter.updateList();
						}
						if(mRecordingView != null){
							mRecordingView.successWrite(FormatUtile.formatFileTitle(newFileName),newFileName);
						}
						dismiss();
					} else {
						model.setTitle(oldTitle);
						Utility.toastGolbalMsg(context,"重命名失败，请稍后再次重试");
					}
				} else {
					dismiss();
				}
			}
		} else if(v.equals(button_cancel)){ //取消
			dismiss();
		}
	}

	public DialogForChangeName setmAdapter(LocalFileAdapter mAdapter) {
		this.mAdapter = mAdapter;
		return this;
	}

	public DialogForChangeName setmRecordingView(
			RecordingFinishView mRecordingView) {
		this.mRecordingView = mRecordingView;
		return this;
	}
	
}
