package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable display settings of a market (title and colours), passed between market screens in
 * a Bundle. The colours are colour strings for Color.parseColor and default to black until set.
 */
public class MarketObject implements Serializable {
    private String title = "";
    /**
     * These defaults parse. A value Color.parseColor cannot read, such as an empty string, makes
     * it throw IllegalArgumentException.
     */
    private String textColor = "#000000";
    private String accentColor = "#000000";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }
}
