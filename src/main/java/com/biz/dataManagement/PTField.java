package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of a form. Custom forms fill row_id, type, label, value, required and comboData from
 * the server (formsManager.getFields); admin forms also name the layout that draws the field
 * (uiElement), the key the value is posted under (postName) and the server column that also tags
 * the field's view (serverName). viewForm marks a field shown read-only.
 */
public class PTField implements Serializable {
    private String row_id = "";
    private String type = "";
    private String label = "";
    private String value = "";
    /**
     * Both flags start false, so a field is optional and editable until set.
     */
    private boolean required;
    private boolean viewForm;
    private String uiElement = "";
    private String postName = "";
    private String serverName = "";
    /**
     * Starts empty for fields without choices. The getter returns this list itself and
     * setComboData keeps the caller's list, so both sides share one list.
     */
    private ArrayList<PTComboElement> comboData = new ArrayList<>();

    public String getRow_id() {
        return row_id;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isViewForm() {
        return viewForm;
    }

    public void setViewForm(boolean viewForm) {
        this.viewForm = viewForm;
    }

    public String getUiElement() {
        return uiElement;
    }

    public void setUiElement(String uiElement) {
        this.uiElement = uiElement;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public ArrayList<PTComboElement> getComboData() {
        return comboData;
    }

    public void setComboData(ArrayList<PTComboElement> comboData) {
        this.comboData = comboData;
    }
}
