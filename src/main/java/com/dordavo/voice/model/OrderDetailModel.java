/*
 * Holds the detail view of one order: its money amounts, timestamps and pay method, plus the same
 * audio and status fields that AudioModel carries. Unlike AudioModel it has no JSON parser, so its
 * fields are filled only by code that calls the setters. All times are kept as strings exactly as
 * given, and no method formats or compares them.
 */
package com.dordavo.voice.model;

public class OrderDetailModel {

    /**
     * The three amounts are separate doubles with no link kept between them. PayAmount is not
     * computed here from OrderAmount and CouponAmount, so each one must be set on its own.
     */
    private double OrderAmount;
    private double CouponAmount;
    private double PayAmount;

    private String CouponDesc;
    /**
     * Timestamps are raw strings, so a caller must parse them before sorting or comparing.
     */
    private String OrderReviewTime;
    private String PayTime;
    private String EndTime;
    /**
     * The pay method is a bare int code, and no constants here name its values.
     */
    private int PayWay;

    /**
     * OrderID is the int key in this class, whereas AudioModel keys its record by OrderLogID.
     */
    private int OrderID;
    private String OrderNumber;
    private String AudioName;
    /**
     * AudioSeconds and DurationString are kept side by side, and setting one does not update the
     * other.
     */
    private int AudioSeconds;
    private String DurationString;
    private String AudioUrl;
    private String UniqueID;
    /**
     * Any int is accepted. AudioModel's constants are the only named status codes in this package.
     */
    private int LogState;
    private String Remark;
    private String ComplatedTime;
    private String AddDateTime;

    public double getOrderAmount() {
        return OrderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        OrderAmount = orderAmount;
    }

    public double getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        CouponAmount = couponAmount;
    }

    public double getPayAmount() {
        return PayAmount;
    }

    public void setPayAmount(double payAmount) {
        PayAmount = payAmount;
    }

    public String getCouponDesc() {
        return CouponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        CouponDesc = couponDesc;
    }

    public String getOrderReviewTime() {
        return OrderReviewTime;
    }

    public void setOrderReviewTime(String orderReviewTime) {
        OrderReviewTime = orderReviewTime;
    }

    public String getPayTime() {
        return PayTime;
    }

    public void setPayTime(String payTime) {
        PayTime = payTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getPayWay() {
        return PayWay;
    }

    public void setPayWay(int payWay) {
        PayWay = payWay;
    }

    public int getOrderID() {
        return OrderID;
    }

    public void setOrderID(int orderID) {
        OrderID = orderID;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getAudioName() {
        return AudioName;
    }

    public void setAudioName(String audioName) {
        AudioName = audioName;
    }

    public int getAudioSeconds() {
        return AudioSeconds;
    }

    public void setAudioSeconds(int audioSeconds) {
        AudioSeconds = audioSeconds;
    }

    public String getDurationString() {
        return DurationString;
    }

    public void setDurationString(String durationString) {
        DurationString = durationString;
    }

    public String getAudioUrl() {
        return AudioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        AudioUrl = audioUrl;
    }

    public String getUniqueID() {
        return UniqueID;
    }

    public void setUniqueID(String uniqueID) {
        UniqueID = uniqueID;
    }

    public int getLogState() {
        return LogState;
    }

    public void setLogState(int logState) {
        LogState = logState;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getComplatedTime() {
        return ComplatedTime;
    }

    public void setComplatedTime(String complatedTime) {
        ComplatedTime = complatedTime;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }
}
