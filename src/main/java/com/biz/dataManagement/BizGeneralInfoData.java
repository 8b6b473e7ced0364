/*
 * Serves as a mutable holder of a business's profile, address, contact, language and menu
 * settings, together with per-view navigation state and two VariationMatrixObject instances. Every
 * field is reached only through a plain getter and setter pair, with no validation, conversion or
 * cross-field checks. The constructor creates only the two matrices and leaves the other reference
 * fields null until they are set.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

/**
 * Does not implement Serializable, so standard Java serialization of an instance throws
 * NotSerializableException.
 */
public class BizGeneralInfoData
{
    /**
     * Ids, including the category, sub-category and address ids, are kept as strings, unlike
     * mainBizId, biz_first_mod and currentRecId, which are ints; comparing one kind with the other
     * needs a conversion by the caller.
     */
    private String biz_id;
    private String biz_name;
    private String biz_logo;
    private String biz_category_id;
    private String biz_sub_category_id;
    private String biz_short_name;
    private String biz_office_tele;
    private String biz_mobile_tele;

    private String biz_addr_street;
    private String biz_addr_no;
    private String biz_addr_town_id;
    private String biz_addr_state_id;
    private String biz_addr_country_id;
    private String biz_postal_code;
    /**
     * Tax is kept as a string, so any arithmetic on it needs parsing by the caller, which can fail
     * on a non-numeric value.
     */
    private String tax;

    private String biz_email;
    private String biz_info;
    private String biz_icon;
    private String biz_website;
    private String biz_contact;
    /**
     * infoImages stays null until setInfoImages is called, since the constructor does not create a
     * list.
     */
    private ArrayList<String> infoImages;
    private String itunesId;

    /**
     * biz_lang and currentLang are separate fields, as are mainMenuViewType and currentViewType;
     * setting one does not change the other.
     */
    private String biz_lang;
    private String mainMenuViewType;
    private String mainMenuNibName;
    private String biz_main_menu;
    private int biz_first_mod;

    /**
     * The current fields form mutable view state that callers overwrite freely; the ints start at
     * 0, and nothing here checks ranges or keeps them consistent with one another, so a negative
     * level or count is stored as given.
     */
    private int currentRecId;
    private int currentMod;
    private String currentNib;
    private String currentLang;
    private String currentViewType;
    private String currentModuleName;
    private int currentParent;
    private int currentCount;
    private int currentLevel;
    /**
     * Currency and its symbol are separate strings set independently, so nothing keeps them
     * matching.
     */
    private String currency;
    private String currencySymbol;



    /**
     * Both matrix fields get distinct new instances in the constructor, so they are non-null
     * unless a setter later stores null.
     */
    private VariationMatrixObject currentMainMatrix;

    /**
     * Returns the held instance itself, so changes made through it alter the state this object
     * carries.
     */
    public VariationMatrixObject getCurrentTempMatrix() {
        return currentTempMatrix;
    }

    /**
     * Stores the reference as given, including null, after which getCurrentTempMatrix returns
     * null.
     */
    public void setCurrentTempMatrix(VariationMatrixObject currentTempMatrix) {
        this.currentTempMatrix = currentTempMatrix;
    }

    private VariationMatrixObject currentTempMatrix;

    public VariationMatrixObject getCurrentMainMatrix() {
        return currentMainMatrix;
    }

    public void setCurrentMainMatrix(VariationMatrixObject currentMainMatrix) {
        this.currentMainMatrix = currentMainMatrix;
    }

    /**
     * biz_mod_count is an independent int; nothing updates it from any list or checks it against
     * biz_first_mod.
     */
    private int biz_mod_count;

    private int flag;

    /**
     * Both load markers default to false and change only through their setters.
     */
    private boolean loadedInitial;
    private boolean loadedModulePics;


    /**
     * external, talnonor and isAdmin are ints rather than booleans, so which values count as set
     * is left to callers; all start at 0.
     */
    private int external;
    private int talnonor;
    private boolean hasEcommerce;

    private int mainBizId;
    /**
     * These boolean fields named with an is prefix are reached through JavaBeans-style accessors
     * isUpdating and isActive with setters setUpdating and setActive.
     */
    private boolean isUpdating;

    private boolean isActive;

    private int isAdmin;

    /**
     * Only the two matrices are created here; every String field and infoImages start as null and
     * every int as 0, so callers reading before setting must handle null.
     */
    public BizGeneralInfoData()
    {
        this.currentMainMatrix = new VariationMatrixObject();
        this.currentTempMatrix = new VariationMatrixObject();
    }

    public int getBiz_mod_count() {
        return biz_mod_count;
    }

    public void setBiz_mod_count(int biz_mod_count) {
        this.biz_mod_count = biz_mod_count;
    }

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getBiz_short_name() {
        return biz_short_name;
    }

    public void setBiz_short_name(String biz_short_name) {
        this.biz_short_name = biz_short_name;
    }

    public String getBiz_icon() {
        return biz_icon;
    }

    public void setBiz_icon(String biz_icon) {
        this.biz_icon = biz_icon;
    }

    public String getBiz_info() {
        return biz_info;
    }

    public void setBiz_info(String biz_info) {
        this.biz_info = biz_info;
    }

    public String getBiz_logo() {
        return biz_logo;
    }

    public void setBiz_logo(String biz_logo) {
        this.biz_logo = biz_logo;
    }

    public String getBiz_office_tele() {
        return biz_office_tele;
    }

    public void setBiz_office_tele(String biz_office_tele) {
        this.biz_office_tele = biz_office_tele;
    }

    public String getBiz_email() {
        return biz_email;
    }

    public void setBiz_email(String biz_email) {
        this.biz_email = biz_email;
    }

    public String getBiz_addr_street() {
        return biz_addr_street;
    }

    public void setBiz_addr_street(String biz_addr_street) {
        this.biz_addr_street = biz_addr_street;
    }

    public String getBiz_addr_no() {
        return biz_addr_no;
    }

    public void setBiz_addr_no(String biz_addr_no) {
        this.biz_addr_no = biz_addr_no;
    }

    public String getBiz_addr_town_id() {
        return biz_addr_town_id;
    }

    public void setBiz_addr_town_id(String biz_addr_town_id) {
        this.biz_addr_town_id = biz_addr_town_id;
    }

    public String getBiz_addr_state_id() {
        return biz_addr_state_id;
    }

    public void setBiz_addr_state_id(String biz_addr_state_id) {
        this.biz_addr_state_id = biz_addr_state_id;
    }

    public String getBiz_addr_country_id() {
        return biz_addr_country_id;
    }

    public void setBiz_addr_country_id(String biz_addr_country_id) {
        this.biz_addr_country_id = biz_addr_country_id;
    }

    public String getBiz_mobile_tele() {
        return biz_mobile_tele;
    }

    public void setBiz_mobile_tele(String biz_mobile_tele) {
        this.biz_mobile_tele = biz_mobile_tele;
    }

    public String getBiz_category_id() {
        return biz_category_id;
    }

    public void setBiz_category_id(String biz_category_id) {
        this.biz_category_id = biz_category_id;
    }

    public String getBiz_sub_category_id() {
        return biz_sub_category_id;
    }

    public void setBiz_sub_category_id(String biz_sub_category_id) {
        this.biz_sub_category_id = biz_sub_category_id;
    }

    public String getBiz_name() {
        return biz_name;
    }

    public void setBiz_name(String biz_name) {
        this.biz_name = biz_name;
    }

    public String getBiz_postal_code() {
        return biz_postal_code;
    }

    public void setBiz_postal_code(String biz_postal_code) {
        this.biz_postal_code = biz_postal_code;
    }

    public String getBiz_website() {
        return biz_website;
    }

    public void setBiz_website(String biz_website) {
        this.biz_website = biz_website;
    }

    public String getBiz_contact() {
        return biz_contact;
    }

    public void setBiz_contact(String biz_contact) {
        this.biz_contact = biz_contact;
    }

    public String getBiz_lang() {
        return biz_lang;
    }

    public void setBiz_lang(String biz_lang) {
        this.biz_lang = biz_lang;
    }

    public String getMainMenuViewType() {
        return mainMenuViewType;
    }

    public void setMainMenuViewType(String mainMenuViewType) {
        this.mainMenuViewType = mainMenuViewType;
    }

    public String getMainMenuNibName()
    {
        return mainMenuNibName;
    }

    public void setMainMenuNibName(String mainMenuNibName) {
        this.mainMenuNibName = mainMenuNibName;
    }

    public String getItunesId() {
        return itunesId;
    }

    public void setItunesId(String itunesId) {
        this.itunesId = itunesId;
    }

    /**
     * Returns the stored list reference, which is null until set; a caller's edits to it are seen
     * by this object.
     */
    public ArrayList<String> getInfoImages() {
        return infoImages;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes by the caller show through
     * getInfoImages.
     */
    public void setInfoImages(ArrayList<String> infoImages) {
        this.infoImages = infoImages;
    }

    public String getBiz_main_menu() {
        return biz_main_menu;
    }

    public void setBiz_main_menu(String biz_main_menu) {
        this.biz_main_menu = biz_main_menu;
    }

    /**
     * Returns 0 until set, as the constructor does not assign it.
     */
    public int getBiz_first_mod() {
        return biz_first_mod;
    }

    public void setBiz_first_mod(int biz_first_mod) {
        this.biz_first_mod = biz_first_mod;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getCurrentMod() {
        return currentMod;
    }

    public void setCurrentMod(int currentMod) {
        this.currentMod = currentMod;
    }

    public int getCurrentParent() {
        return currentParent;
    }

    public void setCurrentParent(int currentParent) {
        this.currentParent = currentParent;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int getCurrentRecId() {
        return currentRecId;
    }

    public void setCurrentRecId(int currentRecId) {
        this.currentRecId = currentRecId;
    }

    public String getCurrentNib() {
        return currentNib;
    }

    public void setCurrentNib(String currentNib) {
        this.currentNib = currentNib;
    }

    public String getCurrentLang() {
        return currentLang;
    }

    public void setCurrentLang(String currentLang) {
        this.currentLang = currentLang;
    }

    public String getCurrentViewType() {
        return currentViewType;
    }

    public void setCurrentViewType(String currentViewType) {
        this.currentViewType = currentViewType;
    }

    public String getCurrentModuleName() {
        return currentModuleName;
    }

    public void setCurrentModuleName(String currentModuleName) {
        this.currentModuleName = currentModuleName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Reads the isUpdating field; the method and the field can share a name because Java keeps
     * fields and methods in separate namespaces.
     */
    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    public int getExternal() {
        return external;
    }

    public void setExternal(int external) {
        this.external = external;
    }

    public int getTalnonor() {
        return talnonor;
    }

    public void setTalnonor(int talnonor) {
        this.talnonor = talnonor;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getMainBizId() {
        return mainBizId;
    }

    public void setMainBizId(int mainBizId) {
        this.mainBizId = mainBizId;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Assigns without this. because the parameter is named active and so does not shadow the
     * isActive field.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isLoadedInitial() {
        return loadedInitial;
    }

    public void setLoadedInitial(boolean loadedInitial) {
        this.loadedInitial = loadedInitial;
    }

    public boolean isLoadedModulePics() {
        return loadedModulePics;
    }

    public void setLoadedModulePics(boolean loadedModulePics) {
        this.loadedModulePics = loadedModulePics;
    }

    /**
     * Named isHasEcommerce because the accessor puts is in front of the field name hasEcommerce.
     */
    public boolean isHasEcommerce() {
        return hasEcommerce;
    }

    public void setHasEcommerce(boolean hasEcommerce) {
        this.hasEcommerce = hasEcommerce;
    }
}
