package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A subscription plan: its id, name, price (text such as "9.99"), the plan group it belongs to,
 * and whether it is billed yearly rather than monthly.
 */
public class PTPlan implements Serializable {
    /**
     * Text fields start empty, not null. A setter given null stores null, so a getter can return
     * null afterwards.
     */
    private String plan_id = "";
    private String plan_name = "";
    /**
     * The price is kept as the text the server gives. Callers parse it wherever they need a
     * number.
     */
    private String plan_price = "";
    private String plan_group = "";
    /**
     * Defaults to false, so a plan whose flag is never set counts as monthly.
     */
    private boolean is_annual;

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_price() {
        return plan_price;
    }

    public void setPlan_price(String plan_price) {
        this.plan_price = plan_price;
    }

    public String getPlan_group() {
        return plan_group;
    }

    public void setPlan_group(String plan_group) {
        this.plan_group = plan_group;
    }

    /**
     * True for a plan billed once a year, false for a monthly plan.
     */
    public boolean is_annual() {
        return is_annual;
    }

    public void setIs_annual(boolean is_annual) {
        this.is_annual = is_annual;
    }
}
