/*
 * Drives the main recording screen. Two buttons start/stop and pause/resume a SoundRecover, and
 * its countdown callbacks feed a Handler that refreshes the elapsed-time label. Starting a
 * recording also requests a one-shot location fix, which onReceiveLocation caches as a
 * LocationBean and shows when the location toggle is selected. Stopping saves a LocalFileModel
 * through the application object and opens the RecordingFinishView on it. Recording state lives in
 * the selected flags of the two buttons plus isRecording, which also guards the back-press exit
 * flow and onDestroy.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.CheckInAsyn;
import com.dordavo.voice.asyn.GetUpdateInfoAsyn;
import com.dordavo.voice.asyn.GetUserInfoAsyn;
import com.dordavo.voice.asyn.NewGetAppActivityImgAsyn;
import com.dordavo.voice.location.MyLocationClient;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.LocationBean;
import com.dordavo.voice.model.UserBean;
import com.dordavo.voice.util.FNotificationUtil;
import com.dordavo.voice.util.FormatUtile;
import com.dordavo.voice.util.SoundRecover;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogCommenTip;
import com.dordavo.voice.view.MySlidView;
import com.dordavo.voice.view.RecordingFinishView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainVoicesActivity extends BaseActivity implements
		View.OnClickListener, SoundRecover.onSoundRecoverStateListener, BDLocationListener {

	private TextView recorder_time;
	private TextView recorder_address;
	private View recorder_button_01;
	private View recorder_button_02;
	private View recorder_password_icon;
	private View recorder_address_ll;
	private View head_right;

	View userInfoView;
	private MySlidView mSlidView;
	private FNotificationUtil utils;
	private RecordingFinishView view_recording;
 
	public boolean isRecording = false;
	SoundRecover mSoundRecover;

	int AudioSeconds = 0;
	/**
	 * Message 1 carries no data: the label is read from AudioSeconds, and the isRecording check
	 * keeps a late tick from overwriting the zero time shown after StopRecord.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (isRecording) {
					recorder_time.setText(Utility
							.FormatTimeLength(AudioSeconds));
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	MyLocationClient mLocationClient;
	private LocationBean mLocationBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUpdate();
		setContentView(R.layout.activity_main_voice);
		// InitView must follow setContentView because it looks up views; InitData comes last and
		// creates the recorder, location client and notification helper that the click handlers
		// use.
		InitView();
		InitSlidView();
		InitData();

	}

	private void checkUpdate() {

		GetUpdateInfoAsyn sync = new GetUpdateInfoAsyn(this, false);
		sync.setNoDialog(true).execute();
	}
	
	public void getAd(int ActivityType){

		// Without a user token no request is started.
		if (!TextUtils.isEmpty(mApp.getUserToken())) {
			NewGetAppActivityImgAsyn mNewGetAppActivityImgAsyn = new NewGetAppActivityImgAsyn(
					MainVoicesActivity.this,ActivityType);
			mNewGetAppActivityImgAsyn.start();
		}
	
	}

	private void InitView() {

		recorder_time = (TextView) findViewById(R.id.recorder_time);
		recorder_button_01 = findViewById(R.id.recorder_button_01);
		recorder_button_01.setOnClickListener(this);
		// The pause button stays disabled until StartRecord enables it; StopRecord disables it
		// again.
		recorder_button_01.setEnabled(false);
		recorder_button_02 = findViewById(R.id.recorder_button_02);
		recorder_button_02.setOnClickListener(this);

		userInfoView = findViewById(R.id.user_info);
		userInfoView.setOnClickListener(this);

		recorder_address = (TextView) findViewById(R.id.recorder_address);
		recorder_address.setOnClickListener(this);
		recorder_password_icon = findViewById(R.id.recorder_password_icon);
		recorder_password_icon.setOnClickListener(this);
		// Runs after recorder_password_icon is assigned, so the toggle matches the saved config
		// before any click.
		updateLocationInfo();
		recorder_address_ll = findViewById(R.id.recorder_address_ll);
		// The address row stays hidden until a recording starts.
		recorder_address_ll.setVisibility(View.INVISIBLE);

		head_right = findViewById(R.id.head_right);
		head_right.setOnClickListener(this);
		view_recording = (RecordingFinishView) findViewById(R.id.view_recording);

	}

	private void updateLocationInfo() {
		int isSave = mApp.getBaseConfig().getIsSaveLocationInfo();
		// A config value of 1 selects the toggle; any other value clears it.
		if (isSave == 1) {
			recorder_password_icon.setSelected(true);
		} else {
			recorder_password_icon.setSelected(false);
		}
	}

	private void InitSlidView() {
		mSlidView = new MySlidView(this);
		mSlidView.InitSlidMenu();
		mSlidView.InitSlidView();
	}

	private void InitData() {

		mSoundRecover = new SoundRecover(this);
		mSoundRecover.setSoundRecoverStateListener(this);

		mLocationClient = new MyLocationClient(this);
		mLocationClient.getmLocationClient().registerLocationListener(this);

		utils = new FNotificationUtil(mApp);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mSlidView != null) {
			mSlidView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {

		if (view != null) {
			switch (view.getId()) {

			case R.id.head_right:
				startActivity(new Intent(MainVoicesActivity.this,MyOrderActivity.class));
				break;

			case R.id.user_info:
				//点击头像 显示侧滑层
				mSlidView.toggle();
				// Opening or closing the side menu also hides the finished-recording view.
				showRecordingView(false, null);
				break;
			case R.id.recorder_address: // 重新获得位置信息

				// Relocating happens only while the location toggle is on.
				if (recorder_password_icon.isSelected()) {
					Utility.toastGolbalMsg(this, "重新定位");
					startLocation();
				}
				break;

			case R.id.recorder_password_icon:
				// Flips the toggle and shows the cached address, a retry prompt if no fix has
				// arrived yet, or dashes when off; the choice is not written to config, so the
				// next StartRecord resets it from config.
				boolean selected = !recorder_password_icon.isSelected();
				recorder_password_icon.setSelected(selected);

				if (selected) {
					if (mLocationBean != null) {
						recorder_address.setText(mLocationBean.getAddress());
					} else {
						recorder_address.setText("位置获取失败，点击重新获取");
					}
				} else {
					recorder_address.setText("- - - - - -");
				}

				break;
			case R.id.recorder_button_02: // 开始/结束
				// recorder_button_02 selected means a recording is in progress, running or paused.
				if (isStart()) {
					StopRecord();
				} else {
					StartRecord();
				}
				break;
			case R.id.recorder_button_01: // 暂停/继续
				// recorder_button_01 selected means paused.
				if (isPause()) {
					ReStartRecord();
				} else {
					PauseRecord();
				}
				break;

			}
		}

	}

	private boolean isStart() {

		return recorder_button_02.isSelected();
	}

	private boolean isPause() {

		return recorder_button_01.isSelected();
	}

	/**
	 * @Description 开始录音,并启动定位服务
	 */

	private void StartRecord() {
		try {
			// If the recorder throws here, isRecording and the buttons are left unchanged and a
			// failure toast is shown.
			mSoundRecover.StartRecord();
			isRecording = true;
			startLocation();
			updateLocationInfo();
			recorder_address_ll.setVisibility(View.VISIBLE);
			recorder_button_01.setEnabled(true);
			recorder_button_01.setSelected(false);
			recorder_button_02.setSelected(true);
			// The ongoing notification appears only when the config flag equals 1.
			if (mApp.getBaseConfig().getIsShowNitification() == 1) {
				utils.InitData("速录宝", "速录宝正在录音");
				utils.Notification();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.toastGolbalMsg(this, "录音失败");
		}

	}

	/**
	 * @Description 重新开始
	 */

	private void ReStartRecord() {
		recorder_button_01.setEnabled(true);

		recorder_button_01.setSelected(false);
		recorder_button_02.setSelected(true);

		// Resuming calls the same recorder StartRecord as a fresh start; isRecording and location
		// stay as StartRecord left them.
		mSoundRecover.StartRecord();
	}

	/**
	 * @Description 暂停
	 */

	private void PauseRecord() {
		recorder_button_01.setEnabled(true);

		recorder_button_01.setSelected(true);
		recorder_button_02.setSelected(true);

		mSoundRecover.PauseRecord();
	}

	/**
	 * @Description 结束
	 */

	public void StopRecord() {
		// Cleared first so tick messages still queued no longer update the label.
		isRecording = false;
		recorder_button_01.setEnabled(false);

		recorder_button_01.setSelected(false);
		recorder_button_02.setSelected(false);

		mSoundRecover.StopRecod();
		// Saving runs after the recorder stops and reads AudioSeconds, which is not reset here, so
		// the saved length is the last tick's value.
		addAudioRecorder();

		recorder_time.setText(Utility.FormatTimeLength(0));

		recorder_address_ll.setVisibility(View.INVISIBLE);
		utils.CancelNotification();
	}

	/**
	 * @Description 显示录音结束播放界面
	 * @param isShow
	 */
	@FCallback(name = RecordingFinishView.class)
	public void showRecordingView(boolean isShow, LocalFileModel mLocalFileModel) {
		if (isShow) {
			view_recording.setVisibility(View.VISIBLE);
			view_recording.InitData(mLocalFileModel);
		} else {
			view_recording.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 启动定位服务
	 */
	private void startLocation() {
		if (mLocationClient != null) {
			mLocationClient.startLocation();
		}
	}

	/**
	 * @Description 保存录音到本地数据库
	 */
	private void addAudioRecorder() {

		LocalFileModel model = new LocalFileModel();

		// Length and time feed the list display; file name and parent directory are kept for
		// playback and upload.
		File file = mSoundRecover.getRecordFile();

		/** 屏幕显示 **/
		model.setLength(AudioSeconds);
		model.setTime(getCurrentTime());
		model.setTitle(FormatUtile.formatFileTitle(file.getName()));

		/** 以下信息为播放和上传用 **/
		model.setFileName(file.getName());
		model.setPath(file.getParent());

		// The cached location is attached only while the toggle is on.
		if (recorder_password_icon.isSelected()) {
			model.setmLocationBean(mLocationBean);
		} else {
			model.setmLocationBean(null);
		}

		String local_number = mApp.addLocalAudio(model);

		// An empty number from addLocalAudio counts as a failed save and hides the result view
		// instead of showing it.
		if ("".equals(local_number)) {
			showRecordingView(false, null);
		} else {
			model.setLocal_number(local_number);
			showRecordingView(true, model);
		}
	}

	private String getCurrentTime() {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// 获取当前时间
		Date date = new Date();
		return formatter.format(date);
	}

	@Override
	public void onCountDown(int time) {

		// Stores the elapsed seconds and posts message 1 so the label is updated on the Handler's
		// thread.
		AudioSeconds = time;
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu; only a closed menu leads to the exit flow.
		if (mSlidView.isMenuShowing()) {
			mSlidView.toggle();
		} else {
			exitBy2Click(); // 调用双击退出函数
		}

	}

	private boolean isExit = false;

	/**
	 * @Description 点击两次退出
	 */
	private void exitBy2Click() {

		if (!isExit) {
			// While recording, back shows a confirm dialog instead of arming the exit window; its
			// exit button stops, and so saves, before exiting, and cancel just dismisses.
			if (isRecording) {
				new DialogCommenTip(this).setTipTitle("正在录音，确定退出应用?")
						.setButton("退出并保存", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StopRecord();
								mApp.exit();
							}
						}, "取消", null).show();
			} else {
				isExit = true;
				Utility.toastGolbalMsg(MainVoicesActivity.this, "再按一次退出程序");
				// isExit is cleared after 2000 ms, so the second press must come within two
				// seconds to exit.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
		} else {
			mApp.exit();
		}
	}

	@Override
	protected void onDestroy() {
		// An active recording is stopped, and thereby saved, before teardown.
		if (isRecording) {
			StopRecord();
		}
		if (mSlidView != null) {
			mSlidView.onDestroy();
		}

		if (mLocationClient != null) {
			mLocationClient.getmLocationClient().unRegisterLocationListener(
					this);
		}
		if (utils != null) {
			utils.CancelNotification();
		}
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopped on the first callback, so each startLocation yields a single fix.
		mLocationClient.stopLocation();
		if (location != null) {

			// Zero or Double.MIN_VALUE coordinates count as invalid and leave the cached location
			// unchanged.
			if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
				Log.e("Funs", "经纬度错误。");
			} else if (location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE) {
				// 定位无效，忽略
			} else {
				String City = location.getCity();
				String District = location.getDistrict();
				// Removes the country name and then the province name from the full address
				// string.
				String Address = location.getAddrStr().replace(
						location.getCountry(), "");
				Address = Address.replace(location.getProvince(), "");

				double Latitude = location.getLatitude();
				double Longitude = location.getLongitude();

				mLocationBean = new LocationBean(City, District, Address,
						Latitude, Longitude);
				if (recorder_password_icon.isSelected()) {
					recorder_address.setText(Address);
				} else {
					recorder_address.setText("- - - - - -");
				}
			}
		}
	}

	@FCallback(name = MySlidView.class)
	public void RefreshSlidView() {
		// The fetched user info comes back through initUserInfo.
		new GetUserInfoAsyn(this).execute();
	}

	@FCallback(name = GetUserInfoAsyn.class)
	public void initUserInfo(UserBean uBean) {
		if (mSlidView != null) {
			mSlidView.initUserInfo(uBean);
		}
	}

	@FCallback(name = CheckInAsyn.class)
	public void checkInSuccess() {
		if (mSlidView != null) {
			mSlidView.updateBeansNumber();
		}
	}

}
