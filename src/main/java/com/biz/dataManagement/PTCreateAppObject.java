package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Everything needed to ask the server to create a new app: the registration login, the chosen
 * sub-category, app name and website, the owner, and the Facebook user and page when the app is
 * built from Facebook. Every field starts as an empty string; appApi.create_app sends only the
 * non-empty ones.
 */
public class PTCreateAppObject implements Serializable {
    /**
     * Only String fields, so the object serializes whole. Each starts empty, which create_app
     * treats as a value not to send.
     */
    private String emailString = "";
    private String passwordString = "";
    private String regType = "";
    private String subcategoryId = "";
    private String appName = "";
    private String websiteUrl = "";
    private String source = "";
    private String facebookUserName = "";
    private String ownerId = "";
    private String facebookEmail = "";
    /**
     * When left empty, as the default and cleanData leave them, create_app omits these from the
     * request.
     */
    private String facebookId = "";
    private String facebookToken = "";
    private String pageId = "";

    /**
     * Empties every field, so a new login or registration does not reuse data of an earlier one.
     */
    public void cleanData() {
        // Any field added to the class must be reset here too, or it would carry over into the
        // next login or registration. Resetting to empty text rather than null keeps the getters
        // from returning null after a reset.
        emailString = "";
        passwordString = "";
        regType = "";
        subcategoryId = "";
        appName = "";
        websiteUrl = "";
        source = "";
        facebookUserName = "";
        ownerId = "";
        facebookEmail = "";
        facebookId = "";
        facebookToken = "";
        pageId = "";
    }

    public String getEmailString() {
        return emailString;
    }

    public void setEmailString(String emailString) {
        this.emailString = emailString;
    }

    public String getPasswordString() {
        return passwordString;
    }

    public void setPasswordString(String passwordString) {
        this.passwordString = passwordString;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFacebookEmail() {
        return facebookEmail;
    }

    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
