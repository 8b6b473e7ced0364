package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One row of the top pages statistics: a module name and its visit volume, kept as text.
 */
public class PTStatsTopPages implements Serializable {
    private String mod_name = "";
    /**
     * Kept as text: sorted as strings, "9" comes after "10", so parse before ranking pages.
     */
    private String vol = "";

    public String getMod_name() {
        return mod_name;
    }

    public void setMod_name(String mod_name) {
        this.mod_name = mod_name;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }
}
