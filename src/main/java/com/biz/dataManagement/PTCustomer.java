/*
 * Keeps one customer as independent fields with a getter and setter each and no other logic. Every
 * text field, dates included, starts as an empty string rather than null, and both flags start
 * false by Java's boolean default, so an unfilled customer reads as empty, not group-linked and
 * not from chat. Nothing is parsed, validated or derived here, so values keep whatever format the
 * table or JSON supplied. All fields are strings or booleans, so default serialization covers the
 * object.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable customer of a business, filled from the local tbl_Customers table or from the
 * server's customer JSON. Text fields start empty; new_messages, last_message_text and
 * last_message_date describe the latest chat message. group_connected marks a customer linked to
 * the group or class date being edited, and from_chat marks a customer opened from a chat
 * notification.
 */
public class PTCustomer implements Serializable {
    /**
     * cust_id and biz_id are text ids, and nothing checks that they are set, so an object used
     * before setCust_id is called has an empty id.
     */
    private String cust_id = "";
    private String biz_id = "";
    private String cust_number = "";
    private String cust_first_name = "";
    private String cust_email = "";
    private String cust_phone1 = "";
    private String cust_phone2 = "";
    private String cust_address = "";
    private String cust_city = "";
    private String cust_zip = "";
    private String cust_state = "";
    private String cust_country = "";
    private String cust_gender = "";
    /**
     * The birth, wedding, last-seen and registration dates are strings kept in the source's
     * format, so comparing or sorting them needs parsing by the caller.
     */
    private String cust_birth_date = "";
    private String cust_wedding_date = "";
    private String cust_pic = "";
    private String cust_last_seen = "";
    private String cust_reg_date = "";
    /**
     * new_messages is a string, and its empty default is not the same as "0", so code that parses
     * it as a number must handle the empty case on its own.
     */
    private String new_messages = "";
    private String last_message_text = "";
    private String last_message_date = "";
    /**
     * group_connected and from_chat have no initializer and so start false. Each stays false until
     * its setter is called with true, and neither flag changes the other.
     */
    private boolean group_connected;
    private boolean from_chat;

    /**
     * Getters return stored values as they are. A setter given null keeps null, and the getter
     * then returns null instead of the empty default.
     */
    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getCust_number() {
        return cust_number;
    }

    public void setCust_number(String cust_number) {
        this.cust_number = cust_number;
    }

    public String getCust_first_name() {
        return cust_first_name;
    }

    public void setCust_first_name(String cust_first_name) {
        this.cust_first_name = cust_first_name;
    }

    public String getCust_email() {
        return cust_email;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    public String getCust_phone1() {
        return cust_phone1;
    }

    public void setCust_phone1(String cust_phone1) {
        this.cust_phone1 = cust_phone1;
    }

    public String getCust_phone2() {
        return cust_phone2;
    }

    public void setCust_phone2(String cust_phone2) {
        this.cust_phone2 = cust_phone2;
    }

    public String getCust_address() {
        return cust_address;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public String getCust_city() {
        return cust_city;
    }

    public void setCust_city(String cust_city) {
        this.cust_city = cust_city;
    }

    public String getCust_zip() {
        return cust_zip;
    }

    public void setCust_zip(String cust_zip) {
        this.cust_zip = cust_zip;
    }

    public String getCust_state() {
        return cust_state;
    }

    public void setCust_state(String cust_state) {
        this.cust_state = cust_state;
    }

    public String getCust_country() {
        return cust_country;
    }

    public void setCust_country(String cust_country) {
        this.cust_country = cust_country;
    }

    public String getCust_gender() {
        return cust_gender;
    }

    public void setCust_gender(String cust_gender) {
        this.cust_gender = cust_gender;
    }

    public String getCust_birth_date() {
        return cust_birth_date;
    }

    public void setCust_birth_date(String cust_birth_date) {
        this.cust_birth_date = cust_birth_date;
    }

    public String getCust_wedding_date() {
        return cust_wedding_date;
    }

    public void setCust_wedding_date(String cust_wedding_date) {
        this.cust_wedding_date = cust_wedding_date;
    }

    public String getCust_pic() {
        return cust_pic;
    }

    public void setCust_pic(String cust_pic) {
        this.cust_pic = cust_pic;
    }

    public String getCust_last_seen() {
        return cust_last_seen;
    }

    public void setCust_last_seen(String cust_last_seen) {
        this.cust_last_seen = cust_last_seen;
    }

    public String getCust_reg_date() {
        return cust_reg_date;
    }

    public void setCust_reg_date(String cust_reg_date) {
        this.cust_reg_date = cust_reg_date;
    }

    public String getNew_messages() {
        return new_messages;
    }

    /**
     * The three message fields are set separately, and updating one leaves the others alone, so a
     * caller refreshing the latest message must set all three.
     */
    public void setNew_messages(String new_messages) {
        this.new_messages = new_messages;
    }

    public String getLast_message_text() {
        return last_message_text;
    }

    public void setLast_message_text(String last_message_text) {
        this.last_message_text = last_message_text;
    }

    public String getLast_message_date() {
        return last_message_date;
    }

    public void setLast_message_date(String last_message_date) {
        this.last_message_date = last_message_date;
    }

    public boolean isGroup_connected() {
        return group_connected;
    }

    public void setGroup_connected(boolean group_connected) {
        this.group_connected = group_connected;
    }

    public boolean isFrom_chat() {
        return from_chat;
    }

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public void setFrom_chat(boolean from_chat) {
        this.from_chat = from_chat;
    }
}
