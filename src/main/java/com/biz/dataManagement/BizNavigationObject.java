package com.biz.dataManagement;

/**
 * One tab bar navigation entry. index says what a tap does ("-1" main menu, "0" module list, "1"
 * user module, "2" owner utility, "3" personal zone, "4" more actions or a section header), modId
 * is the module it opens, selector the method called by name for owner utilities, and iconName the
 * theme SVG file drawn on the tab.
 */
public class BizNavigationObject {
    /**
     * index holds the tap code as text, so compare it with equals. Parse it before range checks,
     * since "-1" sorts after "4" as a string.
     */
    private String index = "";
    private String modId = "";
    private String name = "";
    private String iconName = "";
    /**
     * The selector is only used for owner utility entries (index "2"), where the method is called
     * by this name. Otherwise it stays empty unless set.
     */
    private String selector = "";
    private String viewType = "";

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getModId() {
        return modId;
    }

    public void setModId(String modId) {
        this.modId = modId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
