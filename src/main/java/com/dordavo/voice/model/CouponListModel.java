/*
 * Holds one coupon entry together with a success flag and an error text, and builds it from a JSON
 * object through parseCouponListModel. PaymentModel keeps a list of these beside the order record
 * they belong to.
 */
package com.dordavo.voice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListModel {
    private int CouponID;
    private int CouponType;
    private double CouponAmount;
    private String CouponDesc;
    private int UserID;
    /**
     * Read with optBoolean, so a missing "Success" key leaves this false.
     */
    private boolean Success;
    private String ErrDesc;

    public int getCouponID() {
        return CouponID;
    }

    public void setCouponID(int couponID) {
        CouponID = couponID;
    }

    public int getCouponType() {
        return CouponType;
    }

    public void setCouponType(int couponType) {
        CouponType = couponType;
    }

    public double getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        CouponAmount = couponAmount;
    }

    public String getCouponDesc() {
        return CouponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        CouponDesc = couponDesc;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getErrDesc() {
        return ErrDesc;
    }

    public void setErrDesc(String errDesc) {
        ErrDesc = errDesc;
    }

    /**
     * Copies seven keys from jo through the setters. A missing key gives 0 for CouponID,
     * CouponType and UserID, NaN for CouponAmount, false for Success and an empty string for the
     * two texts, instead of raising an exception.
     */
    public static CouponListModel parseCouponListModel(JSONObject jo) throws JSONException {
        CouponListModel couponListModel = new CouponListModel();
        couponListModel.setCouponID(jo.optInt("CouponID"));
        couponListModel.setCouponType(jo.optInt("CouponType"));
        // A coupon without this key reports NaN, which compares false with every number, so a test
        // such as amount > 0 fails for it.
        couponListModel.setCouponAmount(jo.optDouble("CouponAmount"));
        couponListModel.setCouponDesc(jo.optString("CouponDesc"));
        couponListModel.setUserID(jo.optInt("UserID"));
        couponListModel.setSuccess(jo.optBoolean("Success"));
        couponListModel.setErrDesc(jo.optString("ErrDesc"));

        return couponListModel;
    }
}
