package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One choice of a drop-down: the id sent to the server, the label shown, and optional extra data
 * (formSpinnerAdapter reads it as an image file name). All three start as empty strings.
 */
public class PTComboElement implements Serializable {
    /**
     * PTField is Serializable and holds a list of these, so this class must stay Serializable or
     * writing a field with choices fails.
     */
    private String id = "";
    private String value = "";
    private String extraData = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
