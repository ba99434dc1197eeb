/*
 * Plain holder with no logic. UserID, UserName and InvitationCode can be set but have no getters
 * here; the other four fields have both.
 */
package com.dordavo.voice.model;

/**
 * The user's account as Audio/userbase returns it (filled by GetUserInfoAsyn, shown by MySlidView).
 */
public class UserBean {
	private int UserID;
	private String UserName;
	private String PhoneNumber;
	private int UseableScore;
	/**
	 * A money value held as a double.
	 */
	private double UseableAmount;
	private int CouponsCount;
	/**
	 * Write-only in this class: the value can be stored but not read back through it.
	 */
	private String InvitationCode;

	public void setUserID(int userID) {
		UserID = userID;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public int getUseableScore() {
		return UseableScore;
	}

	public void setUseableScore(int useableScore) {
		UseableScore = useableScore;
	}

	public double getUseableAmount() {
		return UseableAmount;
	}

	public void setUseableAmount(double useableAmount) {
		UseableAmount = useableAmount;
	}

	public int getCouponsCount() {
		return CouponsCount;
	}

	public void setCouponsCount(int couponsCount) {
		CouponsCount = couponsCount;
	}

	public void setInvitationCode(String invitationCode) {
		InvitationCode = invitationCode;
	}
}
