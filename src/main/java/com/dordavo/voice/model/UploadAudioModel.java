/*
 * Holds the details given for an audio upload: its name and two int type codes, each with a remark
 * text. It is a plain holder with no parsing or checks, so values pass through exactly as set.
 */
package com.dordavo.voice.model;

public class UploadAudioModel {
    private String AudioName;
    private int ItemType;
    private String ItemRemark;
    /**
     * No constants name the values of ItemType or FieldType here, and any int is accepted.
     */
    private int FieldType;
    private String FeildRemark;

    public String getAudioName() {
        return AudioName;
    }

    public void setAudioName(String audioName) {
        AudioName = audioName;
    }

    public int getItemType() {
        return ItemType;
    }

    public void setItemType(int itemType) {
        ItemType = itemType;
    }

    public String getItemRemark() {
        return ItemRemark;
    }

    public void setItemRemark(String itemRemark) {
        ItemRemark = itemRemark;
    }

    public int getFieldType() {
        return FieldType;
    }

    public void setFieldType(int fieldType) {
        FieldType = fieldType;
    }

    public String getFeildRemark() {
        return FeildRemark;
    }

    public void setFeildRemark(String feildRemark) {
        FeildRemark = feildRemark;
    }
}
