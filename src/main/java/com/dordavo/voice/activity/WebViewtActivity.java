/*
 * Hosts an FWebView that loads the URL passed in the intent, with the intent's title in the header
 * and its PlanID handed to the view. initData also gives the view the title TextView, a
 * main-looper Handler and a ShareUtils, and resume and pause are forwarded to it. ShowWebTitle,
 * SubmitFileResult and ShareResult pass payment, file and share outcomes into the page or view,
 * and each does nothing once onDestroy has cleared f_web_view.
 */
package com.dordavo.voice.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.util.ShareUtils;
import com.dordavo.voice.view.FWebView;

public class WebViewtActivity extends BaseActivity {

    private Activity mContext;
    private BaseApplication mApp;
    private ViewGroup mRoot;
    private FWebView f_web_view;
    private TextView titleTextView;
    private int Type = 0;

    ShareUtils mShareUtils;
    Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        mApp = (BaseApplication) getApplicationContext();
        initView();
        initData();
    }

    private void initView() {
        setBaseTitle("");
        setBaseCloseView();
        mRoot = (ViewGroup) findViewById(R.id.root);
        f_web_view = (FWebView) findViewById(R.id.f_web_view);
        titleTextView = (TextView) findViewById(R.id.include_head_title);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initData() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String PlanID = getIntent().getStringExtra("PlanID");
        setBaseTitle(title);
        mHandler = new Handler(Looper.getMainLooper());
        mShareUtils = new ShareUtils(WebViewtActivity.this);
        // The title view, handler and share helper are attached only after the view has been given
        // its URL and PlanID.
        f_web_view.InitData(url, PlanID);
        f_web_view.setTitleTextView(titleTextView);
        f_web_view.setmHandler(mHandler);
        f_web_view.setmShareUtils(mShareUtils);
    }

    @Override
    protected void onDestroy() {
        if (f_web_view != null) {
            // The view is detached from its parent before destruction, and each teardown step has
            // its own try so one failure does not skip the rest.
            ViewParent parent = f_web_view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(f_web_view);
            }
            try {
                f_web_view.stopLoading();
            } catch (Exception e) {
            }
            try {
                f_web_view.removeAllViews();
            } catch (Exception e) {
            }
            try {
                f_web_view.destroy();
            } catch (Exception e) {
            }
        }
        // Clearing the field makes the null checks in the lifecycle and result methods skip work
        // after teardown.
        f_web_view = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (f_web_view != null) {
            f_web_view.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (f_web_view != null) {
            f_web_view.onPause();
        }
        super.onPause();
    }

    /**
     * Calls the page's PayCallback(state, message) through a javascript: URL, only if the page
     * defines that function.
     */
    public void ShowWebTitle(final int state, final String message) {
        if (f_web_view != null) {
            // escape the message so it stays inside the single-quoted JS string literal
            String safeMessage = message == null ? null : message.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Backslashes are escaped first so those added for quotes and line breaks are not
            // doubled, e.g. it's becomes it\'s; a null message is concatenated as the text null
            // inside the quotes.
            String result = "javascript:if(typeof(PayCallback) == 'function'){PayCallback(" + state + ",'" + safeMessage
                    + "')};";
            f_web_view.loadUrl(result);
        }
    }

    @FCallback(name = WebViewtActivity.class)
    public void SubmitFileResult(final int resultCode) {
        if (f_web_view != null) {
            f_web_view.SubmitFileResult(resultCode);
        }
    }

    public void ShareResult(boolean isSuccess) {
        if (f_web_view != null) {
            if (isSuccess) {
                // The view receives 1 for success and 0 for failure.
                f_web_view.ShareResult(1);
            } else {
                f_web_view.ShareResult(0);
            }
        }
    }

}
