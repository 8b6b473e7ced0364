/*
 * Carries one push notification's ids, text, HTML content, timing and routing values through plain
 * getters and setters with no logic of its own. Unlike the loyalty and order holders beside it, it
 * does not implement Serializable.
 */
package com.biz.dataManagement;

/**
 * Holds push notification vars for passing them through the application.
 *
 */

public class PTNotificationObject {

    /**
     * Both ids and pushInServer have no initializer, so they read as 0 and false until set; the
     * class itself never checks them.
     */
    private int pushId;
    private int pushBizId;
    /**
     * String fields start empty, so getters return "" rather than null until a setter stores null.
     * Times are kept as text and are not parsed here.
     */
    private String header = "";
    private String message = "";
    private String contentHTML = "";
    private String openTime = "";
    private String sendTime = "";
    private boolean pushInServer;
    /**
     * type, mod_id, level, external_id and open_view are stored as free text, with no validation
     * or allowed-value check in this class.
     */
    private String type = "";
    private String mod_id = "";
    private String level = "";
    private String external_id = "";
    private String open_view = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getOpen_view() {
        return open_view;
    }

    public void setOpen_view(String open_view) {
        this.open_view = open_view;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getPushBizId() {
        return pushBizId;
    }

    public void setPushBizId(int pushBizId) {
        this.pushBizId = pushBizId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContentHTML() {
        return contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isPushInServer() {
        return pushInServer;
    }

    public void setPushInServer(boolean pushInServer) {
        this.pushInServer = pushInServer;
    }

}
