/*
 * Holds one point of the installs chart as five strings: the date label, the Android and iOS
 * install counts, and the month and year numbers, each read and written through its own getter and
 * setter.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One point of the installs chart: the install counts per platform for a date, kept as text.
 */
public class PTStatsInstall implements Serializable {
    /**
     * Every field starts as the empty string, so a getter returns "" rather than null until a
     * setter stores null.
     */
    private String dDate = "";
    private String android = "";
    private String iOS = "";
    private String monthNo = "";
    private String yearNo = "";

    public String getdDate() {
        return dDate;
    }

    public void setdDate(String dDate) {
        this.dDate = dDate;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getiOS() {
        return iOS;
    }

    public void setiOS(String iOS) {
        this.iOS = iOS;
    }

    public String getMonthNo() {
        return monthNo;
    }

    public void setMonthNo(String monthNo) {
        this.monthNo = monthNo;
    }

    public String getYearNo() {
        return yearNo;
    }

    public void setYearNo(String yearNo) {
        this.yearNo = yearNo;
    }
}
