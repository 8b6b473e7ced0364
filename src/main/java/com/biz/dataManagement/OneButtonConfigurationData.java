package com.biz.dataManagement;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Configuration of one engagement button (the single button screen or one of the sized bubbles).
 * entityType picks the tap behaviour: "module" opens entityId, "function" calls actionSeclector by
 * name and "engage" chooses between the regular selector and the action selector. params holds
 * objects with paramName and paramValue keys.
 */
public class OneButtonConfigurationData {
    /**
     * Every string field starts empty, so an unconfigured button reads as empty text rather than
     * null. A setter given null still stores null.
     */
    private String title = "";
    private String text = "";
    private String type = "";
    private String symbol = "";
    private String regularTitle = "";
    private String regularText = "";
    private String regularSelector = "";
    private String actionSeclector = "";
    private String size = "";
    /**
     * The empty default is none of "module", "function" or "engage", so it picks none of the tap
     * behaviours.
     */
    private String entityType = "";
    private String entityId = "";
    /**
     * Starts empty, never null, so callers can check its size directly.
     */
    private ArrayList<JSONObject> params = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getRegularTitle() {
        return regularTitle;
    }

    public void setRegularTitle(String regularTitle) {
        this.regularTitle = regularTitle;
    }

    public String getRegularText() {
        return regularText;
    }

    public void setRegularText(String regularText) {
        this.regularText = regularText;
    }

    public String getRegularSelector() {
        return regularSelector;
    }

    public void setRegularSelector(String regularSelector) {
        this.regularSelector = regularSelector;
    }

    public String getActionSeclector() {
        return actionSeclector;
    }

    public void setActionSeclector(String actionSeclector) {
        this.actionSeclector = actionSeclector;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public ArrayList<JSONObject> getParams() {
        // Returns the list itself, not a copy, so changes made by the caller change this
        // configuration.
        return params;
    }

    public void setParams(ArrayList<JSONObject> params) {
        // Keeps the caller's list reference. Passing null undoes the never-null default promised
        // above.
        this.params = params;
    }
}
