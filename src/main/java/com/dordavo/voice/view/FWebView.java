/*
 * Shows a web page and exposes itself to that page's scripts as appControl, so the page can set
 * the screen title, record, play back and submit audio, and ask for sharing. Answers go back to
 * the page by loading javascript: URLs that call functions on jsClient, and each of these loads is
 * posted through mHandler. So setmHandler must be called before any bridge method or result
 * callback runs, and InitData must be called to configure the view and start loading. RecordFile
 * is the shared state: endRecord sets it, playRecord and submitRecord read it, and startRecord and
 * onDetachedFromWindow delete its file.
 */
package com.dordavo.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.WebViewtActivity;
import com.dordavo.voice.asyn.NewSubmitActivityFileAsyn;
import com.dordavo.voice.record.AudioPlayer;
import com.dordavo.voice.util.ShareUtils;
import com.dordavo.voice.util.SoundRecover;
import com.dordavo.voice.util.Utility;

import java.io.File;

/**
 * web展示页 根据传递进来的Url并一些其它参数进行展示
 */
public class FWebView extends WebView implements AudioPlayer.onAudioPlayerListener {
	/**
	 * 上下文
	 */
	Context context;
	/**
	 * 当前页 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 标题栏，此部分为更新标题栏的标题时需要的数据
	 */
	private TextView titleTextView;
	/**
	 * PlanID，提交录音时需要
	 */
	private String PlanID;
	/**
	 * 录音后，录音的文件
	 */
	private File RecordFile;
	/**
	 * 用于播放录音
	 */
	private AudioPlayer mAudioPlayer;
	/**
	 * 分享工具类 根据返回的分享数据进行分享操作
	 */
	private ShareUtils mShareUtils;
	/**
	 * 录音工具类 可以使用此类进行开始录音，停止录音等基础操作
	 */
	private SoundRecover mSoundRecover;
	/**
	 * 处理UI事件的Handler
	 */
	Handler mHandler;

	/**
	 * @param context
	 *            上下文 进行一些基本的配置
	 * @param attrs
	 *            属性
	 */
	public FWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView(context);
	}

	/**
	 * 初始化View
	 * 
	 * @param context
	 *            上下文
	 */
	private void InitView(Context context) {
		this.context = context;
		// The view_web layout is inflated only to reach its progress bar, and it is then added as
		// a child of this web view so the bar sits over the page.
		View View_Root = LayoutInflater.from(context).inflate(
				R.layout.view_web, null);
		progressBar = (ProgressBar) View_Root
				.findViewById(R.id.sender_list_progress);
		addView(View_Root);
	}

	/**
	 * @param mHandler
	 *            handler
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * @param url
	 *            需要展示的URL
	 * @param PlanID
	 *            提交录音时使用的ID
	 */
	@SuppressLint("JavascriptInterface")
	public void InitData(String url, String PlanID) {
		this.PlanID = PlanID;
		WebSettings webSet = this.getSettings();
		webSet.setJavaScriptEnabled(true);

		// The geolocation database path is set only when the private "database" directory
		// resolves. Any exception leaves dir null, and geolocation is still enabled, just without
		// a path.
		String dir = null;
		try {
			File db = context.getApplicationContext().getDir("database",
					Context.MODE_PRIVATE);
			if (!db.exists()) {
				db.mkdir();
			}
			dir = db.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(dir)) {
			webSet.setGeolocationDatabasePath(dir);
		}
		webSet.setGeolocationEnabled(true);
		webSet.setDomStorageEnabled(true);
		requestFocus();
		// Every @JavascriptInterface method of this object becomes callable from page scripts as
		// window.appControl. This is the only way the page reaches the methods below.
		this.addJavascriptInterface(this, "appControl");
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Mail, SMS and phone links go to an external app through ACTION_VIEW, and so does
				// any link whose host differs from the current page's host. Example: on a page at
				// a.example, a link to b.example opens outside the app, while a.example/x loads in
				// place. String.valueOf turns a null current URL into "null", whose host is null.
				// Failing to start an external app is swallowed, and returning true stops the
				// default handling.
				if (url.startsWith("mailto:") || url.startsWith("smsto:")
						|| url.startsWith("tel:") || !TextUtils.equals(Uri.parse(url).getHost(),
								Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {

					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		this.setWebChromeClient(new WebChromeClient() {
			// The bar hides at 100 and reappears when a later load reports less, so each
			// navigation shows its own progress.
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
		this.setDownloadListener(new MyWebViewDownLoadListener());
		this.loadUrl(url);
	}

	/**
	 * @param titleTextView
	 *            标题栏
	 */
	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	/**
	 * 显示标题
	 * 
	 * @param Title
	 *            设置标题栏名称
	 */
	@JavascriptInterface
	public void SetWebViewName(final String Title) {
		// Methods marked @JavascriptInterface are called on a WebView background thread, so view
		// changes are posted to mHandler.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (titleTextView != null) {
					titleTextView.setText(Title);
				}
			}
		});
	}
	/**
	 * 开始录音
	 */
	@JavascriptInterface
	public void startRecord() {
		// The previous take's file is deleted before recording again.
		if (RecordFile != null && RecordFile.exists()) {
			RecordFile.delete();
		}
		if (mSoundRecover == null) {
			mSoundRecover = new SoundRecover(context);
		}
		try {
			mSoundRecover.StartRecord();
		} catch (Exception e) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					int resultCode = 0;
					int recordLength = 0;
					String result = "javascript:jsClient.endRecordCallback("
							+ resultCode + "," + recordLength + ");";
					loadUrl(result);
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	@JavascriptInterface
	public void endRecord() {
		if (mSoundRecover == null) {
			mSoundRecover = new SoundRecover(context);
		}
		// The recorder's count is read before StopRecod and passed to the page as the length,
		// together with code 1.
		final int recordLength = mSoundRecover.count;
		mSoundRecover.StopRecod();
		// From here on, playRecord, submitRecord and onDetachedFromWindow work on this take.
		RecordFile = mSoundRecover.getRecordFile();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				int resultCode = 1;
				String result = "javascript:jsClient.endRecordCallback("
						+ resultCode + "," + recordLength + ");";
				loadUrl(result);
			}
		});
	}

	/**
	 * 播放录音
	 */
	@JavascriptInterface
	public void playRecord() {
		// The player is created once and registers this view as its listener, so onCompletion can
		// report the end of playback. setCount(0) restarts its count on every play.
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer();
			mAudioPlayer.setOnAudioPlayerListener(this);
		}
		if (RecordFile != null) {
			mAudioPlayer.setCount(0);
			mAudioPlayer.PlayAudio(RecordFile);
		} else {
			Utility.toastGolbalMsg(context, "录音不存在");
		}
	}

	/**
	 * 停止播放
	 */
	@JavascriptInterface
	public void stopPlayRecord() {
		if (mAudioPlayer != null) {
			mAudioPlayer.StopSpeaking();
		}
		// playEndCallback is sent even when no player exists yet.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String result = "javascript:jsClient.playEndCallback();";
				loadUrl(result);
			}
		});
	}

	/**
	 * 发送数据
	 * 
	 * @param dataStr
	 *            随录音一起提交的数据
	 */
	@JavascriptInterface
	public void submitRecord(String dataStr) {
		submitRecordFile(dataStr);
	}

	/**
	 * @param dataStr
	 *            提交录音文件
	 */
	private void submitRecordFile(String dataStr) {
		// Uploads RecordFile together with the PlanID from InitData and the page's data string, on
		// a worker started by start().
		NewSubmitActivityFileAsyn mAsyn = new NewSubmitActivityFileAsyn(
				context, RecordFile, PlanID, dataStr);
		mAsyn.start();
	}

	/**
	 * @param resultCode
	 *            录音提交结果
	 */
	@FCallback(name = WebViewtActivity.class)
	public void SubmitFileResult(final int resultCode) {
		// Sends the submit result code to the page's submitRecordCallback.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String result = "javascript:jsClient.submitRecordCallback("
						+ resultCode + ");";
				loadUrl(result);
			}
		});

	}

	/**
	 * @param mShareUtils
	 *            分享工具类
	 */
	public void setmShareUtils(ShareUtils mShareUtils) {
		this.mShareUtils = mShareUtils;
	}

	/**
	 * @param shareType
	 *            分享方式
	 * @param shareIcon
	 *            分享icon
	 * @param shareTitle
	 *            分享标题
	 * @param shareUrl
	 *            分享URL
	 */
	@JavascriptInterface
	public void shareLink(final int shareType, final String shareIcon,
			final String shareTitle, final String shareUrl) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A share request is dropped when no ShareUtils has been set.
				if (mShareUtils != null) {
					mShareUtils.shareUrl(shareType, shareIcon, shareTitle, "",
							shareUrl);
				}
			}
		});
	}

	/**
	 * Overload with an extra shareWay argument that picks image or link sharing. The four-argument
	 * overload always shares a link, with an empty description.
	 */
	@JavascriptInterface
	public void shareLink(final int shareType, final String shareIcon,
			final String shareTitle, final String shareUrl, final int shareWay) {
		Log.e("Funs", "shareType=" + shareType + ",shareIcon=" + shareIcon
				+ ",shareTitle=" + shareTitle + ",shareUrl=" + shareUrl
				+ ",shareWay=" + shareWay);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mShareUtils != null) {
					// shareWay 1 shares an image, anything else a link
					if (shareWay == 1) {
						mShareUtils.shareImg(shareType, shareIcon, shareTitle,
								shareUrl);
					} else {
						mShareUtils.shareUrl(shareType, shareIcon, shareTitle,
								"", shareUrl);
					}
				}
			}
		});
	}

	/**
	 * Every download URL is passed to an external app with ACTION_VIEW; nothing is downloaded
	 * inside the view.
	 */
	class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * @param ShareResultCode
	 *            分享结果
	 */
	@FCallback(name = WebViewtActivity.class)
	public void ShareResult(final int ShareResultCode) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Passes the share result code to the page's shareLinkCallback.
				String result = "javascript:jsClient.shareLinkCallback("
						+ ShareResultCode + ")";
				loadUrl(result);
			}
		});
	
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching deletes the last take and releases the player. Clearing its listener means no
		// completion callback reaches this view afterwards.
		if (RecordFile != null) {
			RecordFile.delete();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.onDestory();
			mAudioPlayer.setVoiceView(null);
			mAudioPlayer.setOnAudioPlayerListener(null);
			mAudioPlayer = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Playback progress is ignored; only completion is reported to the page.
	 */
	@Override
	public void onPlaying(int count) {

	}

	@Override
	public void onCompletion() {
		// A natural end of playback sends the same playEndCallback as stopPlayRecord, so the page
		// handles both cases alike.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String result = "javascript:jsClient.playEndCallback();";
				loadUrl(result);
			}
		});

	}
}
