/*
 * Shows a splash screen and then opens GuideActivity or MainVoicesActivity, chosen by a stored
 * first-run flag. onCreate shows a cached background image if one is on disk, starts
 * NewGetAppActivityImg2Asyn, and posts DownTimeThread on a main-looper Handler after totalTime.
 * The overridden finish does nothing until EndTime is true, so the timer, the skip view and
 * activity results each set that flag before calling finish. A background tap with a configured
 * splash activity URL cancels the timer and either asks for login or opens that URL.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.NewGetAppActivityImg2Asyn;
import com.dordavo.voice.util.FileUtils;
import com.dordavo.voice.util.MD5Utils;
import com.dordavo.voice.util.SPFUtile;
import com.dordavo.voice.util.Utility;

import java.io.File;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    DownTimeThread downTimeThread;
    Handler mHandler;

    private View skipView;
    private ImageView backgroundView;

    private BitmapUtils mBitmapUtils;
    NewGetAppActivityImg2Asyn mNewGetAppActivityImg2Asyn;

    /**
     * Delay in milliseconds before DownTimeThread runs.
     */
    private int totalTime = 3000;
    /**
     * Gate for finish: while false, any finish call on this activity is ignored, so the splash
     * cannot close before the timer, skip or a result allows it.
     */
    private boolean EndTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mHandler = new Handler(Looper.getMainLooper());
        mBitmapUtils = new BitmapUtils(SplashActivity.this);

        InitView();
        getData();
        downTimeThread = new DownTimeThread();
        mHandler.postDelayed(downTimeThread, totalTime);
    }

    private void InitView() {
        backgroundView = (ImageView) findViewById(R.id.f_splash_bg);
        backgroundView.setOnClickListener(this);
        skipView = (View) findViewById(R.id.skip);
        skipView.setOnClickListener(this);
        ChangeBgPic();
    }

    /**
     * Creates the request object only on the first call and starts it on every call; onCreate is
     * the only caller here.
     */
    private void getData() {
        if (mNewGetAppActivityImg2Asyn == null) {
            mNewGetAppActivityImg2Asyn = new NewGetAppActivityImg2Asyn(SplashActivity.this);
        }
        mNewGetAppActivityImg2Asyn.start();
    }

    /**
     * The file name is the MD5 of the configured splash photo URL plus .png under the cache
     * directory, e.g. <cache>/<md5>.png; if it is absent or unreadable the layout's own background
     * stays.
     */
    public void ChangeBgPic() {
        String PicName = MD5Utils.string2MD5(mApp.getBaseConfig().getSplashPhotoUrl());
        String target = FileUtils.getCacheFile(this) + File.separator + PicName + ".png";
        File file = new File(target);
        if (file.exists() && file.isFile() && file.canRead()) {
            mBitmapUtils.display(backgroundView, target);
        }
    }

    @Override
    public void finish() {
        // When EndTime is false the call is swallowed entirely, including the next-screen launch.
        if (EndTime) {
            showGuide();
            super.finish();
        }
    }

    private void showGuide() {
        // A false first-run flag leads to GuideActivity, otherwise MainVoicesActivity.
        if (!SPFUtile.getIsFirst("isFirst", this)) {
            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, MainVoicesActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending DownTimeThread so it cannot call finish after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(skipView)) {
            EndTime = true;
            finish();
        } else if (v.equals(backgroundView)) {
            // With no configured URL the tap does nothing and the timer keeps running.
            if (!TextUtils.isEmpty(mApp.getBaseConfig().getSplashActivityUrl())) {
                if (TextUtils.isEmpty(mApp.getUserToken())) {
                    Intent intent = new Intent(SplashActivity.this, LoginNewActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    String Url = mApp.getBaseConfig().getSplashActivityUrl();
                    String title = mApp.getBaseConfig().getSplashActivityTitle();
                    String PlanID = mApp.getBaseConfig().getSplashActivityCode();
                    Utility.MatchActivity(Url, SplashActivity.this, title, PlanID, "");
                }
                // Cancelling the timer keeps the splash open behind the launched screen; it closes
                // later through onActivityResult.
                mHandler.removeCallbacks(downTimeThread);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            EndTime = true;
            finish();
        } else if (requestCode == 2) {
            // After a successful login the target opens without setting EndTime, so the splash
            // stays; a cancelled login ends it.
            if (resultCode == RESULT_OK) {
                String Url = mApp.getBaseConfig().getSplashActivityUrl();
                String title = mApp.getBaseConfig().getSplashActivityTitle();
                String PlanID = mApp.getBaseConfig().getSplashActivityCode();
                Utility.MatchActivity(Url, SplashActivity.this, title, PlanID, "");
            } else {
                EndTime = true;
                finish();
            }
        }
    }

    /**
     * Runs on the main looper after totalTime and sets the gate first so the overridden finish
     * actually proceeds.
     */
    class DownTimeThread implements Runnable {
        @Override
        public void run() {
            EndTime = true;
            SplashActivity.this.finish();
        }

    }

}
