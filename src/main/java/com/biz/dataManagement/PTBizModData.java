/*
 * Holds one module entry as a mutable bean of strings, an int and a boolean, with getters and
 * setters and no other logic.
 */
package com.biz.dataManagement;

public class PTBizModData {
    /**
     * row_id starts at 0, viewType at an empty string and level at "1", so viewType and level are
     * non-null before any setter call. level is text, not a number.
     */
    private int row_id = 0;
    private String biz_mod_name;
    /**
     * biz_mod_id is a string while row_id is an int, and the two are stored separately with
     * nothing linking them; includesStructure starts false.
     */
    private String biz_mod_id;
    private String biz_mod_pic;
    private String biz_mod_tmpl_back;
    private String viewType = "";
    private String level = "1";
    private boolean includesStructure;


    public String getViewType() {
        return viewType;
    }

    /**
     * Unlike PTAppData.setViewType, this stores the value exactly as given, with no "Add_Event"
     * mapping, and it accepts null.
     */
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isIncludesStructure() {
        return includesStructure;
    }

    public void setIncludesStructure(boolean includesStructure) {
        this.includesStructure = includesStructure;
    }

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public String getBiz_mod_id() {
        return biz_mod_id;
    }

    public void setBiz_mod_id(String biz_mod_id) {
        this.biz_mod_id = biz_mod_id;
    }

    public String getBiz_mod_name() {
        return biz_mod_name;
    }

    public void setBiz_mod_name(String biz_mod_name) {
        this.biz_mod_name = biz_mod_name;
    }

    public String getBiz_mod_pic() {
        return biz_mod_pic;
    }

    public void setBiz_mod_pic(String biz_mod_pic) {
        this.biz_mod_pic = biz_mod_pic;
    }

    public String getBiz_mod_tmpl_back() {
        return biz_mod_tmpl_back;
    }

    public void setBiz_mod_tmpl_back(String biz_mod_tmpl_back) {
        this.biz_mod_tmpl_back = biz_mod_tmpl_back;
    }
}
