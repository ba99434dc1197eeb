/*
 * Typed accessors for user and splash-screen settings, each stored as a string in shared
 * preferences through SPFUtile. Every getter reads its key again, parses it with a fallback
 * default and caches the result in a field. Every setter writes the value as text and then updates
 * that field. The fields therefore hold only the last value seen, and the preferences remain the
 * source of truth.
 */
package com.dordavo.voice;

import android.text.TextUtils;

import com.dordavo.voice.util.SPFUtile;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地存储参数(SharedPreferences)
 */
public class BaseConfig {
	/**
	 * Passed as the context to every SPFUtile read and write in this class.
	 */
	BaseApplication mApp;
	public BaseConfig(BaseApplication app) {
		this.mApp = app;
	}
	private int UserID;//用户ID
	private String UserPhone;//用户手机号码
	private double UseableAmount;//用户余额
	private int UseableScore;//用户积分
	private String InvitationCode;//用户邀请码
	public int getUserID() {
		// The value is stored under the key "AppUserID", not "UserID". A missing or unparsable
		// value yields 0.
		UserID = getInt("AppUserID", 0);
		return UserID;
	}
	
	public void setUserID(int userID) {
		// The int is stored as text through concatenation, so 42 becomes "42" and getInt parses it
		// back.
		putString("AppUserID", userID + "");
		UserID = userID;
	}
	
	public String getUserPhone() {
		UserPhone = getString("UserPhone", "");
		return UserPhone;
	}
	
	public void setUserPhone(String userPhone) {
		putString("UserPhone", userPhone);
		UserPhone = userPhone;
	}
	
	public double getUseableAmount() {
		// A value saved as "2.5" reads back as 2.5; anything missing or unparsable gives 0.
		UseableAmount = getDouble("UseableAmount", 0);
		return UseableAmount;
	}
	
	public void setUseableAmount(double useableAmount) {
		// Concatenating a double writes its Double.toString form, so 0 is stored as "0.0", which
		// getDouble parses back to 0.0.
		putString("UseableAmount", useableAmount + "");
		UseableAmount = useableAmount;
	}
	
	public int getUseableScore() {
		UseableScore = getInt("UseableScore", 0);
		return UseableScore;
	}
	
	public void setUseableScore(int useableScore) {
		putString("UseableScore", useableScore + "");
		UseableScore = useableScore;
	}
	
	public String getInvitationCode() {
		InvitationCode = getString("InvitationCode", "");
		return InvitationCode;
	}
	
	public void setInvitationCode(String invitationCode) {
		putString("InvitationCode", invitationCode);
		InvitationCode = invitationCode;
	}
	private int isSaveLocationInfo;//是否保存位置信息
	
	public int getIsSaveLocationInfo() {
		// Defaults to 1 when nothing is stored, unlike the user ID and score, which default to 0.
		isSaveLocationInfo = getInt("isSaveLocationInfo", 1);
		return isSaveLocationInfo;
	}
	
	public void setIsSaveLocationInfo(int isSaveLocationInfo) {
		putString("isSaveLocationInfo", isSaveLocationInfo + "");
		this.isSaveLocationInfo = isSaveLocationInfo;
	}
	private int isShowNitification;
	
	public int getIsShowNitification() {
		// Also defaults to 1 when the key is absent or unparsable.
		isShowNitification = getInt("isShowNitification", 1);
		return isShowNitification;
	}
	
	public void setIsShowNitification(int isShowNitification) {
		putString("isShowNitification", isShowNitification + "");
		this.isShowNitification = isShowNitification;
	}
	private String SplashPhotoUrl;//欢迎页图片地址
	
	public String getSplashPhotoUrl() {
		SplashPhotoUrl = getString("SplashPhotoUrl", "");
		return SplashPhotoUrl;
	}
	
	public void setSplashPhotoUrl(String splashPhotoUrl) {
		putString("SplashPhotoUrl", splashPhotoUrl);
		SplashPhotoUrl = splashPhotoUrl;
	}
	private String SplashActivityUrl;//启动页活动跳转地址
	
	public String getSplashActivityUrl() {
		SplashActivityUrl =getString("SplashActivityUrl", "");
		return SplashActivityUrl;
	}
	
	public void setSplashActivityUrl(String splashActivityUrl) {
		putString("SplashActivityUrl", splashActivityUrl);
		SplashActivityUrl = splashActivityUrl;
	}
	private String SplashActivityTitle;//启动页活动跳转地址标题
	
	public String getSplashActivityTitle() {
		SplashActivityTitle = getString("SplashActivityTitle", "");
		return SplashActivityTitle;
	}
	
	public void setSplashActivityTitle(String splashActivityTitle) {
		putString("SplashActivityTitle", splashActivityTitle);
		SplashActivityTitle = splashActivityTitle;
	}
	private String SplashActivityCode;//启动页活动跳转地址类型
	
	public String getSplashActivityCode() {
		
		// An empty stored code reads the same as an absent one, since getString maps both to "".
		SplashActivityCode = getString("SplashActivityCode", "");
		return SplashActivityCode;
	}
	
	public void setSplashActivityCode(String splashActivityCode) {
		putString("SplashActivityCode", splashActivityCode);
		SplashActivityCode = splashActivityCode;
	}

	/**
	 * Wraps one pair in a map because SPFUtile saves maps; each setter writes one key.
	 */
	private void putString(String name, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, value);
		SPFUtile.saveSharePreferensUser(map, mApp);
	}
	
	/**
	 * Null or empty stored text returns defaults, so storing "" cannot be told apart from never
	 * storing the key.
	 */
	private String getString(String name, String defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name, mApp);
		return TextUtils.isEmpty(tmpString) ? defaults : tmpString;
	}
	
	private double getDouble(String name, double defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name, mApp);
		// Parse failures, such as stored text "abc", are caught, and the method falls through to
		// defaults.
		try {
			return TextUtils.isEmpty(tmpString) ? defaults : Double.parseDouble(tmpString);
		} catch (Exception e) {
			// 解析失败时返回默认值
		}
		return defaults;
	}
	
	private int getInt(String name, int defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name, mApp);
		try {
			// parseInt rejects decimal text, so a stored "1.0" returns defaults.
			return TextUtils.isEmpty(tmpString) ? defaults : Integer.parseInt(tmpString);
		} catch (Exception e) {
			// 解析失败时返回默认值
		}
		return defaults;
	}
	
	private long getLong(String name, long defaults) {
		String tmpString = SPFUtile.getSharePreferensUser(name, mApp);
		try {
			return TextUtils.isEmpty(tmpString) ? defaults : Long.parseLong(tmpString);
		} catch (Exception e) {
			// 解析失败时返回默认值
		}
		return defaults;
	}
}
