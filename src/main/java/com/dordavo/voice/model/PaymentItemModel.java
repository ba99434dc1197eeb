/*
 * Holds one payment amount that can be chosen, with its two tip texts, as listed in
 * RechargeActModel's AmountItemSet.
 */
package com.dordavo.voice.model;

public class PaymentItemModel {
    /**
     * A whole-number amount, unlike the double amounts elsewhere in this package.
     */
    private int PayAmount;
    private String PayTips;
    private String ActivityTips;

    public int getPayAmount() {
        return PayAmount;
    }

    public void setPayAmount(int payAmount) {
        PayAmount = payAmount;
    }

    public String getPayTips() {
        return PayTips;
    }

    public void setPayTips(String payTips) {
        PayTips = payTips;
    }

    public String getActivityTips() {
        return ActivityTips;
    }

    public void setActivityTips(String activityTips) {
        ActivityTips = activityTips;
    }
}
