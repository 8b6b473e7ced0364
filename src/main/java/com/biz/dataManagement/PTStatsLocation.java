package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One row of the location statistics: a city name and its volume, kept as text.
 */
public class PTStatsLocation implements Serializable {
    private String city_name = "";
    /**
     * Text, not a number: sorted as strings, "9" comes after "10", so parse before ranking.
     */
    private String vol = "";

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }
}
