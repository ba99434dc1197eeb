/*
 * Holds a user's coupon as plain fields with getters and setters. Nothing here parses input, so
 * the code that builds it must set each field.
 */
package com.dordavo.voice.model;

public class CouponModel {
    private int UserCouponID;
    private String CouponName;
    /**
     * Expiry is kept twice, as text here and as the Expirationed flag. The class never derives one
     * from the other, so both must be set together.
     */
    private String ExpirationTime;
    private boolean Expirationed;

    private int CouponType;
    private String CouponValue;

    public int getUserCouponID() {
        return UserCouponID;
    }

    public void setUserCouponID(int userCouponID) {
        UserCouponID = userCouponID;
    }

    public String getCouponName() {
        return CouponName;
    }

    public void setCouponName(String couponName) {
        CouponName = couponName;
    }

    public String getExpirationTime() {
        return ExpirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        ExpirationTime = expirationTime;
    }

    public boolean isExpirationed() {
        return Expirationed;
    }

    public void setExpirationed(boolean expirationed) {
        Expirationed = expirationed;
    }

    public int getCouponType() {
        return CouponType;
    }

    public void setCouponType(int couponType) {
        CouponType = couponType;
    }

    public String getCouponValue() {
        return CouponValue;
    }

    public void setCouponValue(String couponValue) {
        CouponValue = couponValue;
    }
}
