/*
 * Downloads a file to a local path on its own thread and feeds progress and the outcome to an
 * optional DialogUpdateApk. run() starts the download with client type, client version and user
 * token headers. The library callbacks post PROGRESS_CODE and RESULT_CODE messages to mHandler,
 * which passes progress to the dialog's setProgress or calls onResult; onResult hands the saved
 * file to downloadFinished, or calls downloadFail and toasts the error. setmDialogDownload should
 * be called before start(), since messages arriving while no dialog is set only update nothing.
 */
package com.dordavo.voice.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogUpdateApk;

import java.io.File;

public class DownloadFileThread extends Thread{
    Context mContext;
    DialogUpdateApk mDialogDownload;
    BaseApplication mApp;
    private String downloadUrl;
    private String target;
    private File file;
    HttpUtils xHttpUtils;
    /**
     * Message what values that mHandler uses to tell a finished download from a progress step.
     */
    private final int RESULT_CODE=1005;
    private final int PROGRESS_CODE=1006;

    public DownloadFileThread(Context context,String dUrl,String targetAdd){
        mContext=context;
        mApp=(BaseApplication)context.getApplicationContext();
        downloadUrl=dUrl;
        target=targetAdd;
    }

    @Override
    public void run() {
        xHttpUtils = new HttpUtils();
        // One ResultCode is shared by both outcome callbacks and travels as the message object.
        final ResultCode code = new ResultCode();
        RequestParams params = new RequestParams();
        params.addHeader("ClientType", DeviceUtils.getClientType());
        params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
        params.addHeader("Token", mApp.getUserToken());
        xHttpUtils.download(downloadUrl, target, params, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                code.setState(0);
                code.setMsg(msg);
                Message message = new Message();
                message.what = RESULT_CODE;
                message.obj = code;
                mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Kept in a field so onResult can pass the file on when the result message is
                // handled.
                file = responseInfo.result;
                code.setState(1);
                Message message = new Message();
                message.what = RESULT_CODE;
                message.obj = code;
                mHandler.sendMessage(message);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Message message = new Message();
                message.what = PROGRESS_CODE;
                // A total of 0 reports 100 instead of dividing by zero. Otherwise, for example,
                // 300 of 1200 bytes gives 300*100/1200 = 25; multiplying in long before dividing
                // keeps whole-percent precision.
                if (total == 0) {
                    message.arg1 = 100;
                } else {
                    message.arg1 = (int) (current * 100 / total);
                }
                mHandler.sendMessage(message);
            }
        });

        super.run();
    }

    /**
     * Created by a field initializer, so it binds to the Looper of the thread that constructs this
     * object, not the download thread; that thread must have a Looper, and handleMessage runs on
     * it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==RESULT_CODE){
                onResult((ResultCode) msg.obj);
            }else if(msg.what==PROGRESS_CODE){
                // Progress is dropped while no dialog is set.
                if(mDialogDownload!=null){
                    int percent = msg.arg1;
                    mDialogDownload.setProgress(percent);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Success relies on the file stored by onSuccess; a failure still toasts the library's message
     * even when no dialog is set.
     */
    private void onResult(final ResultCode result) {
        if(result.getState() == 1){
            if(mDialogDownload!=null){
                mDialogDownload.downloadFinished(file);
            }
        }else{
            if(mDialogDownload!=null){
                mDialogDownload.downloadFail();
            }
            Utility.toastGolbalMsg(mContext, result.getMsg());
        }
    }

    /**
     * Returns this so it can be chained, e.g. new DownloadFileThread(ctx, url,
     * path).setmDialogDownload(dialog).start().
     */
    public DownloadFileThread setmDialogDownload(DialogUpdateApk mDialogDownload) {
        this.mDialogDownload = mDialogDownload;
        return this;
    }
}
