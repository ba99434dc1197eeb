/*
 * Application subclass that holds process-wide state: a lazily built BaseConfig for stored
 * settings, a lazily built DBManager for local audio records, a user token kept in shared
 * preferences through SPFUtile, and weak references to activities to finish on exit. onCreate
 * calls CrashHandler.init and sets up the Umeng share and analytics SDKs before calling super.
 * Each audio method creates the DBManager on first use and then delegates to it. exit closes that
 * manager, cancels notifications, finishes registered activities, notifies MobclickAgent and ends
 * the process.
 */
package com.dordavo.voice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.dordavo.voice.db.DBManager;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.SPFUtile;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用的application
 */
public class BaseApplication extends Application{
	/**
	 * Built on the first getBaseConfig call and then reused for the life of the process.
	 */
	private BaseConfig mBaseConfig; // 本地保存的数据

	/**
	 * Holds only the last value read or written; getUserToken always reads preferences again, so
	 * this field never decides the result.
	 */
	private String UserToken;
	public List<WeakReference<Activity>> getActivity_clear() {
		return activity_clear;
	}

	/**
	 * Replacing the list means activities registered earlier are no longer finished by
	 * clearActivity.
	 */
	public void setActivity_clear(List<WeakReference<Activity>> activity_clear) {
		this.activity_clear = activity_clear;
	}

	/**
	 * Weak references let finished activities be collected. No shown method removes entries, so
	 * cleared references stay in the list and are skipped when iterating.
	 */
	private List<WeakReference<Activity>> activity_clear = new LinkedList<WeakReference<Activity>>();
	
	public void addClearActivity(Activity activity){
		activity_clear.add(new WeakReference<Activity>(activity));
	}
	public BaseConfig getBaseConfig() {
		if (null == mBaseConfig) {
			mBaseConfig = new BaseConfig(BaseApplication.this);
		}
		return mBaseConfig;
	}

	public String getUserToken() {
		// An absent or empty stored token yields "", so after cleanUserInfo this returns "".
		UserToken = getString("UserToken", "");
		return UserToken;
	}
	public void setUserToken(String userToken) {
		// Writes to preferences first, then updates the cached field.
		putString("UserToken", userToken);
		UserToken = userToken;
	}
	@Override
	public void onCreate() {
		OutLog.e("----初始化App----");
		CrashHandler crashHandler = new CrashHandler();
		crashHandler.init(getApplicationContext());
		
		UMShareAPI.get(BaseApplication.this);
        //在程序启动时设置好友分享内容
        InitUmeng();
		super.onCreate();
	}

	/**
	 * 初始化友盟配置
	 */
	private void InitUmeng() {
        Config.DEBUG = false;//友盟测试模式开关
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.enableEncrypt(true);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		OutLog.d("----销毁App----");
	}

	/**
	 * Stays null until an audio method needs it; exit closes it only if one was created.
	 */
	private DBManager dbManager = null;
	
	public void exit() {
		OutLog.e("----退出App----");
		if(dbManager!=null){
			dbManager.closeDB();
			}
		NotificationManager nm =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted before the process ends.
		nm.cancelAll();
		clearActivity();
		// Must run before System.exit(0), since nothing after that call executes.
		MobclickAgent.onKillProcess(this);
		System.exit(0);
	}
	

	// 清理所有activity
	public void clearActivity() {
		for (WeakReference<Activity> activity : activity_clear) {
			// A reference whose activity was already collected returns null and is skipped.
			if (activity.get() != null) {
				activity.get().finish();
			}
		}
	}

	/**
	 * Resets the stored user fields to zero or empty. Because the getters treat empty text as
	 * missing, later reads return their defaults.
	 */
	public void cleanUserInfo() {
		getBaseConfig().setUserID(0);
		getBaseConfig().setUseableAmount(0);
		getBaseConfig().setUseableScore(0);
		getBaseConfig().setUserPhone("");
		getBaseConfig().setInvitationCode("");
		setUserToken("");
	}

	/**
	 * SPFUtile saves a map, so the single pair is wrapped in one; each call writes exactly one
	 * key.
	 */
	void putString(String name, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, value);
		SPFUtile.saveSharePreferensUser(map, BaseApplication.this);
	}

	String getString(String name, String defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name,
				BaseApplication.this);
		// TextUtils.isEmpty is true for both null and "", so a key that was never stored and a key
		// stored as "" both give defaults.
		return TextUtils.isEmpty(tmpString) ? defaults : tmpString;
	}

	double getDouble(String name, double defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name,
				BaseApplication.this);
		try {
			// Text that does not parse, such as "abc", throws NumberFormatException; it is caught
			// and the method falls through to defaults.
			return TextUtils.isEmpty(tmpString) ? defaults : Double
					.parseDouble(tmpString);
		} catch (Exception e) {
			// 解析失败时返回默认值
		}
		return defaults;
	}

	int getInt(String name, int defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name,
				BaseApplication.this);
		try {
			// parseInt rejects decimals, so a stored "12.5" gives defaults rather than 12.
			return TextUtils.isEmpty(tmpString) ? defaults : Integer
					.parseInt(tmpString);
		} catch (Exception e) {
			// 解析失败时返回默认值
		}
		return defaults;
	}

	long getLong(String name, long defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name,
				BaseApplication.this);
		try {
			return TextUtils.isEmpty(tmpString) ? defaults : Long
					.parseLong(tmpString);
		} catch (Exception e) {
			// 解析失败时返回默认值
		}
		return defaults;
	}

	/**
	 * 获取本地所有音频文件
	 */
	public List<LocalFileModel> getLocalAudio() {
		// Every audio method below repeats this lazy creation, so any of them can be the first to
		// open the database.
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		List<LocalFileModel> list = dbManager.queryAll();
		return list;
	}

	/**
	 * 插入本地音频文件
	 * @param model
	 */
	public String addLocalAudio(LocalFileModel model) {
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		// Returns whatever DBManager.addModel reports for the inserted record.
		return dbManager.addModel(model);
	}

	/**
	 * 删除本地音频文件
	 * @param model
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void deleteLocalAudio(LocalFileModel model) {
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		dbManager.deleteModel(model);
	}

	/**
	 * 修改本地音频名称
	 * @param model
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String changeLocalAudioTitle(LocalFileModel model) {
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
	// Returns the result of DBManager.updateName unchanged.
	return 	dbManager.updateName(model);
	}

	/**
	 * 保存本地音频ID
	 * @param model
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void saveLocalAudioID(LocalFileModel model) {
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		dbManager.updateUniqueID(model);
	}

	/**
	 * 模糊查询
	 * @param Title
	 */
	public List<LocalFileModel> searchByTitle(String Title) {
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		// Title is passed straight to DBManager.queryByTitle, which performs the matching.
		return dbManager.queryByTitle(Title);
	}
}
