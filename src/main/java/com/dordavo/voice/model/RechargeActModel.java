/*
 * Describes a recharge activity: its identity and type, whether a custom amount may be entered,
 * the minimum amount with its tip texts, and the list of fixed PaymentItemModel choices. Every
 * field is read and written through getters and setters except ActivityDiscount, which is public.
 */
package com.dordavo.voice.model;

import java.util.List;

public class RechargeActModel {
    private String ActivityID;
    private String ActivityName;
    private int ActivityType;
    private boolean ShowCustomAmount;
    /**
     * MinAmount is a double while PaymentItemModel amounts are ints. In a comparison such as 50 >=
     * 49.5, the int is promoted to a double.
     */
    private double MinAmount;
    private String CustomAmountActivityTipsFromat;
    private String SmallerThanMinAmountTips;
    /**
     * Public with a default of 0.2f and no getter or setter. Only direct field access changes it,
     * and every new instance starts at 0.2f.
     */
    public float ActivityDiscount = 0.2f;
    private List<PaymentItemModel> AmountItemSet;

    public int getActivityType() {
        return ActivityType;
    }

    public void setActivityType(int activityType) {
        ActivityType = activityType;
    }

    public boolean isShowCustomAmount() {
        return ShowCustomAmount;
    }

    public void setShowCustomAmount(boolean showCustomAmount) {
        ShowCustomAmount = showCustomAmount;
    }

    public String getActivityID() {
        return ActivityID;
    }

    public void setActivityID(String activityID) {
        ActivityID = activityID;
    }

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public double getMinAmount() {
        return MinAmount;
    }

    public void setMinAmount(double minAmount) {
        MinAmount = minAmount;
    }

    public List<PaymentItemModel> getAmountItemSet() {
        return AmountItemSet;
    }

    public void setAmountItemSet(List<PaymentItemModel> amountItemSet) {
        AmountItemSet = amountItemSet;
    }

    public String getCustomAmountActivityTipsFromat() {
        return CustomAmountActivityTipsFromat;
    }

    public void setCustomAmountActivityTipsFromat(String customAmountActivityTipsFromat) {
        CustomAmountActivityTipsFromat = customAmountActivityTipsFromat;
    }

    public String getSmallerThanMinAmountTips() {
        return SmallerThanMinAmountTips;
    }

    public void setSmallerThanMinAmountTips(String smallerThanMinAmountTips) {
        SmallerThanMinAmountTips = smallerThanMinAmountTips;
    }
}
