/*
 * Full-width progress dialog that uploads one audio file as soon as it is shown. InitData supplies
 * the file, the local model and the upload details. show() starts an UploadFileThread that is
 * given this dialog, and setProgress, uploadSuccess and uploadFail move the bar or close it. On
 * success, the returned unique ID is saved on the local model and passed to one receiver.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.FragmentSecond;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.asyn.UploadFileThread;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.UploadAudioModel;

import java.io.File;

public class DialogUpload extends Dialog {
	
	private ProgressBar f_progress;
	
	private File file;
	private UploadAudioModel mUploadAudioModel;
	
	private Context context;
	private FragmentSecond mFragmentSecond;
	private RecordingFinishView mRecordingView;
	private LocalFileModel model;

	public DialogUpload(Context context) {
		super(context, R.style.FDialog);
		this.context = context;
		setContentView(R.layout.dialog_upload);
		InitWindow();
		InitView();
	}
	
	public DialogUpload InitData(File file,LocalFileModel model,UploadAudioModel mUploadAudioModel) {
		this.file = file;
		this.model = model;
		this.mUploadAudioModel = mUploadAudioModel;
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
		f_progress = (ProgressBar) findViewById(R.id.f_progress);
	}
	
	@Override
	public void show() {
		// The thread starts before the dialog appears, and each call to show() starts another
		// upload. InitData must therefore come first, and show() should be called once per upload.
		new UploadFileThread(context, file, mUploadAudioModel).setmDialogUpload(this).start();
		super.show();
	}
	
	public void setProgress(int progress){
		f_progress.setProgress(progress);
	}
	
	/**
	 * 上传成功
	 */
	public void uploadSuccess(String UniqueID){
		BaseApplication mApp = (BaseApplication) context.getApplicationContext();
		if(model != null){
			// Saving the ID through the application is skipped when no model was given.
			model.setUniqueID(UniqueID);
			mApp.saveLocalAudioID(model);
		}
		// Only one receiver is told, in this order: the recording view, then FragmentSecond, then
		// a PlayerActivity host. With none of them, the ID is only saved.
		if(mRecordingView != null){
			mRecordingView.successTranslate(UniqueID);
		} else if(mFragmentSecond != null){
			mFragmentSecond.uploadSuccess(UniqueID);
		} else if(context instanceof PlayerActivity){
			((PlayerActivity)context).uploadSuccess(UniqueID);
		}
		dismiss();
	}
	
	/**
	 * 上传失败
	 */
	public void uploadFail(){
		dismiss();
	}

	public void setmFragmentSecond(FragmentSecond mFragmentSecond) {
		this.mFragmentSecond = mFragmentSecond;
	}

	public DialogUpload setmRecordingView(RecordingFinishView mRecordingView) {
		this.mRecordingView = mRecordingView;
		return this;
	}
	
}
