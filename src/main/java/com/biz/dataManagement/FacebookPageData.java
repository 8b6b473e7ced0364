package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A Facebook page the logged-in user manages: its id, its name and its category.
 */
public class FacebookPageData implements Serializable {
    /**
     * Page ids stay strings as the Graph API returns them. They can exceed the int range, so don't
     * parse them to int.
     */
    private String pageId = "";
    private String pageName = "";
    private String category = "";

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
