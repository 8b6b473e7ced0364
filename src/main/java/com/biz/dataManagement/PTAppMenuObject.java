/*
 * Holds one menu entry's ids, position and display texts as a plain bean with getters and setters
 * and no other logic.
 */
package com.biz.dataManagement;

public class PTAppMenuObject {
    /**
     * The fields have package access, so code in com.biz.dataManagement can read or change them
     * without the setters. The ints default to 0 and the strings to null until set.
     */
    int bizId;
    int functionId;
    /**
     * objectIndex is stored as given, and nothing here keeps it unique or in range.
     */
    int objectIndex;
    String functionLabelText;
    String iconName;
    String selectorName;
    String infoText;

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public int getFunctionId() {
        return functionId;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public int getObjectIndex() {
        return objectIndex;
    }

    public void setObjectIndex(int objectIndex) {
        this.objectIndex = objectIndex;
    }

    public String getFunctionLabelText() {
        return functionLabelText;
    }

    public void setFunctionLabelText(String functionLabelText) {
        this.functionLabelText = functionLabelText;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getSelectorName() {
        return selectorName;
    }

    public void setSelectorName(String selectorName) {
        this.selectorName = selectorName;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }
}
