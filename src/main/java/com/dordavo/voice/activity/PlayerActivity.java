/*
 * Plays a local recording or shows a finished transcription, chosen by the "pageType" extra. Types
 * 1 and 2 play the file described by the LocalFileModel extra through AudioPlayer. Each onPlaying
 * count is posted to mHandler, which updates the SeekBar and the time text, while a user drag
 * pauses those updates and seeks on release. Type 3 loads the result URL into the web view and
 * shares the result as a text file. The head-right button and the banner either open login, reject
 * a too-short recording, or open DialogAdditionalInfo for an upload.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetResultFileThread;
import com.dordavo.voice.asyn.GetResultUrlAsyn;
import com.dordavo.voice.global.ConstGlobal;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.record.AudioPlayer;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.ShareUtils;
import com.dordavo.voice.util.SoundRecover;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogAdditionalInfo;
import com.dordavo.voice.view.DialogCommenTip;
import com.dordavo.voice.view.FWebView;

import java.io.File;

/**
 * 录音播放
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener,
		AudioPlayer.onAudioPlayerListener, SeekBar.OnSeekBarChangeListener {

	// 播放控制
	private View playerButton;
	private View rightView;
	private View player_send, player_translate;
	private SeekBar player_progress;
	private TextView currentTimeView, totalTimeView;
	AudioPlayer mAudioPlayer;
	/**
	 * Set only for page types 1 and 2, and only kept when the path is an existing file; otherwise
	 * startPlayer never starts from scratch.
	 */
	File file = null;
	private int pageType;
	private FWebView f_web_view;
	private View f_advertisement, player_ll;
	private String orderid;
	LocalFileModel mLocalFileModel;
	private DialogCommenTip mTipDialog;
	/**
	 * Measured once by getAudioLength in the unit that count / 1000 yields, and used by the upload
	 * check, the progress math and the completion text.
	 */
	private int length;
	private DialogAdditionalInfo mInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		InitView();
		InitData();
	}

	private void InitView() {

		setBaseTitle("");
		setBaseCloseView();
		rightView = findViewById(R.id.head_right);
		rightView.setOnClickListener(this);

		player_send = findViewById(R.id.player_send);
		player_translate = findViewById(R.id.player_translate);

		f_advertisement = findViewById(R.id.f_advertisement);
		f_advertisement.setOnClickListener(this);
		f_web_view = (FWebView) findViewById(R.id.f_web_view);
		player_ll = findViewById(R.id.player_ll);

		player_progress = (SeekBar) findViewById(R.id.player_progress);
		player_progress.setOnSeekBarChangeListener(this);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		playerButton = findViewById(R.id.player_button);
		playerButton.setOnClickListener(this);

		int width = DeviceUtils.getScreenSize(this)[0];
		// The banner height is 43.75% of the screen width: 1080 px gives 472.
		int height = (int) (width * 0.4375);
		ViewGroup.LayoutParams params = f_advertisement.getLayoutParams();// 取广告位当前的布局参数
		params.height = height;// 高度按屏幕宽度比例设置
	}

	private void InitData() {
		// 3=查看转写结果，其余为本地录音
		pageType = getIntent().getIntExtra("pageType", 1);
		if (pageType == 3) {
			player_ll.setVisibility(View.GONE);
			f_advertisement.setVisibility(View.GONE);
			f_web_view.setVisibility(View.VISIBLE);
			player_send.setVisibility(View.VISIBLE);
			player_translate.setVisibility(View.GONE);
		} else {
			player_ll.setVisibility(View.VISIBLE);
			f_advertisement.setVisibility(View.VISIBLE);
			f_web_view.setVisibility(View.GONE);
			player_send.setVisibility(View.GONE);
			player_translate.setVisibility(View.VISIBLE);
		}
		orderid = getIntent().getStringExtra("orderid");

		mLocalFileModel = (LocalFileModel) getIntent().getSerializableExtra(
				"LocalFileModel");
		// Without a model both buttons are disabled and mAudioPlayer stays null.
		if (mLocalFileModel == null) {
			rightView.setEnabled(false);
			playerButton.setEnabled(false);
		} else {
			setBaseTitle(mLocalFileModel.getTitle());
			if (pageType == 1 || pageType == 2) {// 本地录音文件
				file = new File(mLocalFileModel.getPath(),
						mLocalFileModel.getFileName());
				if (!file.isFile()) {// 文件实体不存在
					rightView.setEnabled(false);
					playerButton.setEnabled(false);
					// Returning here skips creating the player, which is why both buttons are
					// disabled first.
					return;
				}
			} else {// 转写结果在服务器
				// The URL arrives later in showResultWeb; the player below is still built with
				// file left null.
				new GetResultUrlAsyn(this).execute(mLocalFileModel.getUniqueID());
			}
			mAudioPlayer = new AudioPlayer();
			mAudioPlayer.setVoiceView(playerButton);
			mAudioPlayer.setOnAudioPlayerListener(this);
			length=mAudioPlayer.getAudioLength(file);
			totalTimeView.setText(Utility.FormatTimeLength(length));
		}
	}

	@Override
	public void onClick(View v) {
		// The head-right button and the banner share one action.
		if (v.equals(rightView)||v.equals(f_advertisement)) {
			if (pageType == 1 || pageType == 2) {
				// A missing user token only opens login; the upload path is not reached.
				if (TextUtils.isEmpty(mApp.getUserToken())) {
					Intent intent = new Intent(this, LoginNewActivity.class);
					startActivity(intent);
				}else {
					// A length under the upload limit is a recording too short to upload.
					if (length<ConstGlobal.UPLOAD_TIME_LIMIT) {//长度太短
						if (mTipDialog == null) {
							mTipDialog = new DialogCommenTip(this);
						}
						mTipDialog.setTitleAndContent("录音时长过短", "暂不支持时长"+ConstGlobal.UPLOAD_TIME_LIMIT_STR+"以下的录音，请录更长时间哦，客服QQ：123456789").setButton("", null).show();
					}else {
						if (mInfoDialog==null) {
							mInfoDialog=new DialogAdditionalInfo(this);
						}
						mInfoDialog.getData(file,mLocalFileModel).show();
					}
				}
			} else {
				// The result is cached as "KFJ" plus the order ID plus ".txt" in the TTS cache
				// directory. A cached file is shared at once; otherwise GetResultFileThread
				// fetches it and delivers it to shareResultFile.
				File resultFile = new File(
						SoundRecover.getTTSCacheFile(this), "KFJ" + orderid
								+ ".txt");
				if (resultFile.isFile()) {
					shareResultFile(resultFile);
				} else {
					new GetResultFileThread(this, orderid, "txt").start();
				}
			}
		} else if (v.equals(playerButton)) {
			if (mAudioPlayer.isPlaying()) {
				pausePlayer();
			} else {
				startPlayer();
			}
		} 
	}

	/**
	 * Resumes a paused player; otherwise it restarts from zero, resetting the time text, the bar
	 * and the player's count before PlayAudio.
	 */
	private void startPlayer() {
		if (mAudioPlayer.isPause()) {
			mAudioPlayer.goonPlayAudio();
		} else if (file != null) {
			currentTimeView.setText(Utility.FormatTimeLength(0));
			player_progress.setProgress(0);
			mAudioPlayer.setCount(0);
			mAudioPlayer.PlayAudio(file);
		}
	}

	private void pausePlayer() {
		mAudioPlayer.PauseAudio();
	}

	@Override
	protected void onDestroy() {
		// The player is stopped and unhooked from the button and this listener. Pending progress
		// messages are then dropped so none reach views after destruction.
		if (mAudioPlayer != null) {
			mAudioPlayer.onDestory();
			mAudioPlayer.setVoiceView(null);
			mAudioPlayer.setOnAudioPlayerListener(null);
			mAudioPlayer = null;
		}
		if (mInfoDialog!=null) {
			mInfoDialog.dismiss();
			mInfoDialog=null;
		}
		if (mTipDialog!=null) {
			mTipDialog.dismiss();
			mTipDialog=null;
		}
		if (mHandler!=null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();		
	}

	@Override
	public void onPlaying(int count) {
		// While the user drags the bar, playback updates are skipped so the thumb is not pulled
		// away from the finger.
		if (!isTracking) {
			Message msg = new Message();
			msg.what = 110;
			msg.arg1 = count;
			mHandler.sendMessage(msg);
		}		
	}

	@Override
	public void onCompletion() {
		currentTimeView.setText(Utility.FormatTimeLength(length)
				);
		player_progress.setProgress(100);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 110) {
				int count = msg.arg1;
				// The progress is a percentage of count milliseconds over length: with length 60
				// and count 15000, 15000 / 60000 × 100 = 25, and the time text shows 15.
				player_progress
						.setProgress((int) ((count / (1000.0f * length)) * 100));
				currentTimeView
						.setText(Utility.FormatTimeLength(count / 1000));
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Opens the order screen, which loads its details from the "uniqueID" extra.
	 */
	public void uploadSuccess(String UniqueID){
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("uniqueID", UniqueID);
		startActivity(intent);
	}

	@FCallback(name = GetResultFileThread.class)
	public void shareResultFile(File file) {
		// The shared file is named after the LocalFileModel title plus ".txt", not after the
		// cached file's name.
		String filename = mLocalFileModel
				.getTitle();
		ShareUtils shareUtils = new ShareUtils(this);
		shareUtils.shareFile(file, filename+".txt");  
	}
	
	@FCallback(name = GetResultUrlAsyn.class)
	public void showResultWeb(String url) {
		f_web_view.InitData(url, "0");
	}

	/**
	 * 拖动进度条后要跳转到的位置（毫秒）
	 */
	private int SeekBarProgress = 0;
	/**
	 * 是否正在拖动进度条
	 */
	private boolean isTracking = false;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags count: the handler's own setProgress calls arrive with fromUser false
		// and do not start tracking.
		if (fromUser) {
			isTracking = true;
			//获取当前进度所处的时间点
			int currentTime=(int) (progress/100f*length);
			SeekBarProgress = currentTime*1000;
			currentTimeView
			.setText(Utility.FormatTimeLength(currentTime));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the bar resumes progress updates and seeks to the last dragged position.
		isTracking = false;
		if (mAudioPlayer != null) {
			mAudioPlayer.seekTo(SeekBarProgress );
		}
	}
}
