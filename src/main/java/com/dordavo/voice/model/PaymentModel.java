/*
 * Groups an order record with the coupons offered for it and two counts. It reuses AudioModel and
 * CouponListModel instead of copying their fields, and has no parser of its own.
 */
package com.dordavo.voice.model;

import java.util.List;

public class PaymentModel {
    private AudioModel OrderLog;
    /**
     * The setter stores the given list reference, and the list stays null until setCouponList is
     * called.
     */
    private List<CouponListModel> CouponList;
    private int AvailableCoupon;
    private int UseableAmount;

    public AudioModel getOrderLog() {
        return OrderLog;
    }

    public void setOrderLog(AudioModel orderLog) {
        OrderLog = orderLog;
    }

    public List<CouponListModel> getCouponList() {
        return CouponList;
    }

    public void setCouponList(List<CouponListModel> couponList) {
        CouponList = couponList;
    }

    public int getAvailableCoupon() {
        return AvailableCoupon;
    }

    public void setAvailableCoupon(int availableCoupon) {
        AvailableCoupon = availableCoupon;
    }

    public int getUseableAmount() {
        return UseableAmount;
    }

    public void setUseableAmount(int useableAmount) {
        UseableAmount = useableAmount;
    }
}
