package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One day of a working-hours table, as read from the API's work_hours / working_howrs arrays.
 * Every value is kept as the server's text: hours such as "09:00", day_no "1".."7" and
 * day_is_active "1" or "0".
 */
public class PTWorkHours implements Serializable {
    /**
     * Hours stay text such as "09:00". Nothing here checks that the end comes after the start.
     */
    private String day_start_hour = "";
    private String day_end_hour = "";
    private String day_name = "";
    /**
     * As strings, "1".."7" happen to sort in day order. Nothing here rejects other values, and a
     * setter given null stores null.
     */
    private String day_no = "";
    private String day_is_active = "";

    public String getDay_start_hour() {
        return day_start_hour;
    }

    public void setDay_start_hour(String day_start_hour) {
        this.day_start_hour = day_start_hour;
    }

    public String getDay_end_hour() {
        return day_end_hour;
    }

    public void setDay_end_hour(String day_end_hour) {
        this.day_end_hour = day_end_hour;
    }

    public String getDay_name() {
        return day_name;
    }

    public void setDay_name(String day_name) {
        this.day_name = day_name;
    }

    public String getDay_no() {
        return day_no;
    }

    public void setDay_no(String day_no) {
        this.day_no = day_no;
    }

    public String getDay_is_active() {
        return day_is_active;
    }

    public void setDay_is_active(String day_is_active) {
        this.day_is_active = day_is_active;
    }
}
