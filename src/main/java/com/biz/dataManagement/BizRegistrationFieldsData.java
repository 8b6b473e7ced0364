package com.biz.dataManagement;

/**
 * One field of a business's customer registration form. f_id identifies the field, f_type the
 * input kind, f_req is "1" when the field is required, f_label the caption shown and f_db_name the
 * customer column it fills.
 */
public class BizRegistrationFieldsData {
    private String f_id = "";
    private String f_type = "";
    /**
     * This defaults to "0", so a field is optional until "1" is set. Values like "true" or "yes"
     * are not "1".
     */
    private String f_req = "0";
    private String f_label = "";
    /**
     * f_db_name, not f_label, links the field to a customer column, so captions can change without
     * moving data.
     */
    private String f_db_name = "";

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_req() {
        return f_req;
    }

    public void setF_req(String f_req) {
        this.f_req = f_req;
    }

    public String getF_label() {
        return f_label;
    }

    public void setF_label(String f_label) {
        this.f_label = f_label;
    }

    public String getF_db_name() {
        return f_db_name;
    }

    public void setF_db_name(String f_db_name) {
        this.f_db_name = f_db_name;
    }
}
