/*
 * Holds one audio order record and builds it from a JSON object. parseAudioModel reads each key
 * with the same spelling as the field it fills and stores the value through that field's setter.
 * Adding a field therefore needs a new field, getter, setter and one matching line in the parser.
 * The int constants give names to the status codes that LogState carries, but the class never
 * checks LogState against them.
 */
package com.dordavo.voice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioModel {

    /**
     * Each field name matches the JSON key that parseAudioModel reads for it; for example,
     * "OrderLogID" fills OrderLogID.
     */
    private int OrderLogID;
    private String OrderNumber;
    private String AudioName;
    private String AudioUrl;
    private int AudioSeconds;
    private String DurationString;
    private String UniqueID;

    //待审核
    public static final int AUDITING = 0;
    //待缴费
    public static final int PAYING = 1;
    //待补录
    public static final int MISSING = 2;
    //已取消
    public static final int CANCEL = 3;
    //已接单
    public static final int DOING_4 = 4;
    //已回复
    public static final int DOING_5 = 5;
    //采纳
    public static final int DOING_6 = 6;
    //已评价
    public static final int DOING_8 = 8;
    //已完成
    public static final int FINISH = 9;

    /**
     * Uses the same numbering as the status constants above. parseAudioModel copies whatever int
     * arrives without checking it, so a value that no constant names, such as 7, is kept as it is.
     */
    private int LogState;
    private double TotalPay;
    private double TotalFee;
    private String FeeDesc;
    private String AddDateTime;

    public int getOrderLogID() {
        return OrderLogID;
    }

    public void setOrderLogID(int orderLogID) {
        OrderLogID = orderLogID;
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

    public String getAudioUrl() {
        return AudioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        AudioUrl = audioUrl;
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

    public double getTotalPay() {
        return TotalPay;
    }

    public void setTotalPay(double totalPay) {
        TotalPay = totalPay;
    }

    public double getTotalFee() {
        return TotalFee;
    }

    public void setTotalFee(double totalFee) {
        TotalFee = totalFee;
    }

    public String getFeeDesc() {
        return FeeDesc;
    }

    public void setFeeDesc(String feeDesc) {
        FeeDesc = feeDesc;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }

    /**
     * Builds a fresh AudioModel from jo. Every read is an opt* call, which returns a default
     * instead of throwing when a key is missing: 0 for ints, an empty string for strings and NaN
     * for doubles.
     */
    public static AudioModel parseAudioModel(JSONObject jo) throws JSONException {
        AudioModel audioModel = new AudioModel();
        // optInt also converts numeric values, so 12.7 in the JSON is stored as 12 after
        // truncation.
        audioModel.setOrderLogID(jo.optInt("OrderLogID"));
        audioModel.setOrderNumber(jo.optString("OrderNumber"));
        audioModel.setAudioName(jo.optString("AudioName"));
        audioModel.setAudioUrl(jo.optString("AudioUrl"));
        audioModel.setAudioSeconds(jo.optInt("AudioSeconds"));
        audioModel.setDurationString(jo.optString("DurationString"));
        audioModel.setUniqueID(jo.optString("UniqueID"));
        audioModel.setLogState(jo.optInt("LogState"));
        // A missing TotalPay or TotalFee becomes NaN, not 0, and any sum that includes it is also
        // NaN. Check it with Double.isNaN before adding it up or showing it.
        audioModel.setTotalPay(jo.optDouble("TotalPay"));
        audioModel.setTotalFee(jo.optDouble("TotalFee"));
        audioModel.setFeeDesc(jo.optString("FeeDesc"));
        audioModel.setAddDateTime(jo.optString("AddDateTime"));

        return audioModel;
    }
}
