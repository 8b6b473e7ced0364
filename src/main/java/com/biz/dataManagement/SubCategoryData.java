package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A business sub-category offered when a new app is created (sub_cat_id and sub_cat_name).
 */
public class SubCategoryData implements Serializable {
    /**
     * Both fields start empty, not null. The id stays text and is not checked to be numeric.
     */
    private String subCatId = "";
    private String subCatName = "";

    public String getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }

    public void setSubCatName(String subCatName) {
        this.subCatName = subCatName;
    }
}
