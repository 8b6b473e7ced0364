package com.biz.dataManagement;

/**
 * One personal zone tab: type names the content ("notifications", "appointments", "coupons",
 * "benefits", "orders", ...) and label is the tab caption.
 */
public class BizPersonalZoneObject {
    /**
     * type picks the content and label is only the caption, so changing a label leaves the tab's
     * content as it was.
     */
    private String type = "";
    private String label = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
