package com.biz.dataManagement;

/**
 * One row of a business's module structure: which module it belongs to, the level it opens at and
 * the view type used to show it. Values are kept as the strings stored for the row.
 */
public class BizModStructData {
    /**
     * Fields start as empty strings, so getters return "" rather than null unless a setter is
     * passed null.
     */
    private String ms_mod_id = "";
    /**
     * The level number stays text, so comparing two of them as strings puts "10" before "2".
     */
    private String ms_level_no = "";
    private String ms_view_type = "";

    public String getMs_mod_id() {
        return ms_mod_id;
    }

    public void setMs_mod_id(String ms_mod_id) {
        this.ms_mod_id = ms_mod_id;
    }

    public String getMs_level_no() {
        return ms_level_no;
    }

    public void setMs_level_no(String ms_level_no) {
        this.ms_level_no = ms_level_no;
    }

    public String getMs_view_type() {
        return ms_view_type;
    }

    public void setMs_view_type(String ms_view_type) {
        this.ms_view_type = ms_view_type;
    }
}
