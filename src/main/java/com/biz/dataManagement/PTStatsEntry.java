package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One point of the entries chart: the label of the x axis and the entry counts per platform, kept
 * as text.
 */
public class PTStatsEntry implements Serializable {
    /**
     * All three start empty, not null. The counts are text, so callers must parse them before
     * adding or scaling.
     */
    private String xAxis = "";
    private String android = "";
    private String iOS = "";

    public String getxAxis() {
        return xAxis;
    }

    public void setxAxis(String xAxis) {
        this.xAxis = xAxis;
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
}
