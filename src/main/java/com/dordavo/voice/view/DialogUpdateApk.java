/*
 * Update prompt with three panels in one layout: a no-update notice, an offer showing the new
 * version and release note, and a download progress view. InitData stores the update URL, version,
 * forced flag and note, and show() then picks the first or second panel depending on whether the
 * URL is empty. Confirming switches to the download panel and starts a DownloadFileThread that is
 * given this dialog. The dialog's setProgress, downloadFinished and downloadFail methods move the
 * bar, launch the package installer, or fall back. Cancelling a forced update exits the app.
 */
package com.dordavo.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.asyn.DownloadFileThread;
import com.dordavo.voice.util.FileUtils;
import com.dordavo.voice.util.Utility;

import java.io.File;

public class DialogUpdateApk extends Dialog implements View.OnClickListener{
	
	private String UpdateUrl;
	private String Version;
	private boolean UpdateForced;
	private String UpdateNote;
	
	private View closeView;
	private View NeedUpdateView;
	private View SureView;
	private View CancelView;
	private View NoNeedUpdateView;
	private TextView UpdateTitleTextView2;
	
	private ProgressBar f_progress;
	
	private View UpdatingView;
	
	private TextView UpdateTitleTextView1;
	
	private TextView UpdateInfoTextView;

	BaseApplication mApp;
	Context context;
	private int pageType;

	public DialogUpdateApk(Context context) {
		super(context, R.style.FDialog);
		mApp = (BaseApplication) context.getApplicationContext();
		this.context = context;
		setContentView(R.layout.dialog_update);
		InitWindow();
		InitView();
	}

	
	/**
	 * Must be called before show(), since show() and the panel texts read these fields. A null or
	 * empty URL means no update is offered.
	 */
	public DialogUpdateApk InitData(String UpdateUrl,String Version,boolean UpdateForced,String UpdateNote){
		this.UpdateUrl = UpdateUrl;
		this.Version = Version;
		this.UpdateForced = UpdateForced;
		this.UpdateNote = UpdateNote;
		return this;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public void show() {
    	if(TextUtils.isEmpty(UpdateUrl)){
    		//显示无需更新界面
    		setPageType(1);
    	} else {
    		//显示更新界面
    		setPageType(2);
    	}
		super.show();
	}

	private void InitWindow(){
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
	}
	
	private void InitView(){
		NoNeedUpdateView = findViewById(R.id.no_need_update);
		closeView = findViewById(R.id.close);
		closeView.setOnClickListener(this);
		NeedUpdateView = findViewById(R.id.need_update);
		UpdateTitleTextView1 = (TextView) findViewById(R.id.update_title1);
		UpdateInfoTextView = (TextView) findViewById(R.id.update_info);
		SureView = findViewById(R.id.button_sure);
		SureView.setOnClickListener(this);
		CancelView = findViewById(R.id.button_cancel);
		CancelView.setOnClickListener(this);
		UpdatingView = findViewById(R.id.updating_ll);
		
		UpdateTitleTextView2 = (TextView) findViewById(R.id.update_title2);
		
		f_progress = (ProgressBar) findViewById(R.id.f_progress);
	}
	
	/**
	 * 
	 * @param type 1: 无需更新 , 2 : 需要更新 ，3 : 下载更新包界面
	 * 
	 * */
	private void setPageType(int type){
		// Types 1 to 3 each show exactly one panel and hide the other two. Any other value only
		// records pageType and leaves every panel as it was.
		pageType = type;
		switch (pageType) {
		case 1:
			NoNeedUpdateView.setVisibility(View.VISIBLE);
			NeedUpdateView.setVisibility(View.GONE);
			UpdatingView.setVisibility(View.GONE);
			break;
		case 2:
			NoNeedUpdateView.setVisibility(View.GONE);
			NeedUpdateView.setVisibility(View.VISIBLE);
			UpdatingView.setVisibility(View.GONE);
			
			UpdateTitleTextView1.setText("发现新版本 V"+Version);
			UpdateInfoTextView.setText(UpdateNote);
			break;
		case 3:
			NoNeedUpdateView.setVisibility(View.GONE);
			NeedUpdateView.setVisibility(View.GONE);
			UpdatingView.setVisibility(View.VISIBLE);
			
			UpdateTitleTextView2.setText("更新新版本 V"+Version);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v){
		if(v.equals(SureView)){ //确定:开始更新
			startDownload();
		} else if(v.equals(CancelView)){ //取消
			// A forced update leaves no way to keep using the current version, so declining exits
			// the application. Otherwise, when the host is MainVoicesActivity, getAd(0) is called
			// before dismissing.
			if(UpdateForced){
				mApp.exit();
			} else {
				if(context instanceof MainVoicesActivity){
					((MainVoicesActivity)context).getAd(0);
				}
			}
			dismiss();
		} else { //关闭
			// Reached by the close view and any other view routed to this listener. Unlike cancel,
			// it neither exits nor calls getAd.
			dismiss();
		}
	}
	
	private void startDownload(){
		setPageType(3);
		// The package is always written to Voice.apk in the cache directory, so every download
		// targets the same file.
		String path = FileUtils.getCacheFile(context) + File.separator +"Voice.apk";
		DownloadFileThread thread = new DownloadFileThread(context, UpdateUrl, path);
		// Hands the thread this dialog; setProgress below is annotated as a callback for
		// DownloadFileThread.
		thread.setmDialogDownload(this);
		thread.start();
	}

	@FCallback(name = DownloadFileThread.class)
	public void setProgress(int progress) {
		f_progress.setProgress(progress);
	}
	
	public void downloadFinished(File file){
		// A null file or a path that is not a regular file does nothing here, so the dialog stays
		// on the download panel.
		if(file != null && file.isFile()){
			Utility.toastGolbalMsg(context, "下载完成，请点击安装更新！");
			//开始安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                intent.setDataAndType(Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                mApp.exit();
            } catch (Exception e) {
                e.printStackTrace();
                Utility.toastGolbalMsg(context, "安装失败！");
            }
            dismiss();
		}
	}
	
	public void downloadFail(){
		// Failure falls back the same way as a non-forced cancel: a MainVoicesActivity host gets
		// getAd(0), and the dialog closes.
		if(context instanceof MainVoicesActivity){
			((MainVoicesActivity)context).getAd(0);
		}
		dismiss();
	}
	
}
