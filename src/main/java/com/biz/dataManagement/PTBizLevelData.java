/*
 * Holds one level-data row as mutable fields read and written through getters and setters, with no
 * logic beyond storage. Integer fields start at 0 and strings start as null, while the attribute
 * list starts as an empty ArrayList. Object fields are kept by reference: ld_sub_images and the
 * attribute list are stored and returned as given, not copied.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONObject;

public class PTBizLevelData {
    /**
     * These identifiers are plain ints. Nothing here checks that a parent row exists or that a
     * value is positive, and an unset one reads as 0, which callers cannot tell apart from an
     * explicit 0.
     */
    private int ld_row_id;
    private int ld_parent;
    private int ld_level_no;
    private int ld_biz_id;
    private int ld_mod_id;
    private int ld_index;
    private int ld_item_type;
    /**
     * bool1 and bool2 are ints, so any integer can be stored; nothing here limits them to 0 or 1.
     */
    private int bool1;
    private int bool2;
    private String ld_sku;
    private String ld_icon;
    private String ld_header;
    private String ld_desc;
    private String ld_big_info;
    private String ld_score;
    private String ld_location;
    private String ld_date;
    /**
     * Prices and currency are text with no parsing. ld_old_price is separate from ld_price, so no
     * comparison or discount is computed here.
     */
    private String ld_price;
    private String ld_old_price;
    private String ld_currency;
    private String ld_type;
    private String ld_nextViewType;
    /**
     * Keeps the same JSONObject the caller passed, so later changes to that object show through
     * the getter.
     */
    private JSONObject ld_sub_images;

    /**
     * A stored count that is set directly, not derived from any child list held here.
     */
    private int ld_childCount;

    /**
     * atributesCount is not tied to attributesValuesArray: setting the list leaves the count
     * unchanged, and the reverse also holds. For example, a list of three values can sit beside a
     * count of 0 until setAtributesCount is called.
     */
    private int atributesCount;
    /**
     * Starts empty so getAttributesValuesArray returns a usable list before any setter call; it
     * becomes null only if null is passed to the setter.
     */
    private ArrayList<ValueObject> attributesValuesArray = new ArrayList<>();

    /**
     * The photo and album counts are ints that default to 0, and md_link and md_first_img are
     * strings stored as given.
     */
    private int md_photos;
    private int md_albums;
    private String md_link;

    private String md_first_img;

    public int getAtributesCount() {
        return atributesCount;
    }

    public void setAtributesCount(int atributesCount) {
        this.atributesCount = atributesCount;
    }

    public String getLd_old_price() {
        return ld_old_price;
    }

    public void setLd_old_price(String ld_old_price) {
        this.ld_old_price = ld_old_price;
    }

    public String getLd_currency() {
        return ld_currency;
    }

    public void setLd_currency(String ld_currency) {
        this.ld_currency = ld_currency;
    }

    public String getMd_link() {
        return md_link;
    }

    public void setMd_link(String md_link) {
        this.md_link = md_link;
    }

    public String getMd_first_img() {
        return md_first_img;
    }

    public void setMd_first_img(String md_first_img) {
        this.md_first_img = md_first_img;
    }

    public int getMd_photos() {
        return md_photos;
    }

    public void setMd_photos(int md_photos) {
        this.md_photos = md_photos;
    }

    public int getMd_albums() {
        return md_albums;
    }

    public void setMd_albums(int md_albums) {
        this.md_albums = md_albums;
    }

    public int getLd_biz_id() {
        return ld_biz_id;
    }

    public void setLd_biz_id(int ld_biz_id) {
        this.ld_biz_id = ld_biz_id;
    }

    public int getLd_mod_id() {
        return ld_mod_id;
    }

    public void setLd_mod_id(int ld_mod_id) {
        this.ld_mod_id = ld_mod_id;
    }

    public int getLd_level_no() {
        return ld_level_no;
    }

    public void setLd_level_no(int ld_level_no) {
        this.ld_level_no = ld_level_no;
    }

    public int getLd_row_id() {
        return ld_row_id;
    }

    public void setLd_row_id(int ld_row_id) {
        this.ld_row_id = ld_row_id;
    }

    public int getLd_parent() {
        return ld_parent;
    }

    public void setLd_parent(int ld_parent) {
        this.ld_parent = ld_parent;
    }

    public int getLd_index() {
        return ld_index;
    }

    public void setLd_index(int ld_index) {
        this.ld_index = ld_index;
    }

    public int getLd_item_type() {
        return ld_item_type;
    }

    public void setLd_item_type(int ld_item_type) {
        this.ld_item_type = ld_item_type;
    }

    public String getLd_sku() {
        return ld_sku;
    }

    public void setLd_sku(String ld_sku) {
        this.ld_sku = ld_sku;
    }

    public String getLd_icon() {
        return ld_icon;
    }

    public void setLd_icon(String ld_icon) {
        this.ld_icon = ld_icon;
    }

    public String getLd_header() {
        return ld_header;
    }

    public void setLd_header(String ld_header) {
        this.ld_header = ld_header;
    }

    public String getLd_desc() {
        return ld_desc;
    }

    public void setLd_desc(String ld_desc) {
        this.ld_desc = ld_desc;
    }

    public String getLd_big_info() {
        return ld_big_info;
    }

    public void setLd_big_info(String ld_big_info) {
        this.ld_big_info = ld_big_info;
    }

    public String getLd_score() {
        return ld_score;
    }

    public void setLd_score(String ld_score) {
        this.ld_score = ld_score;
    }

    public String getLd_location() {
        return ld_location;
    }

    public void setLd_location(String ld_location) {
        this.ld_location = ld_location;
    }

    public String getLd_date() {
        return ld_date;
    }

    public void setLd_date(String ld_date) {
        this.ld_date = ld_date;
    }

    public String getLd_price() {
        return ld_price;
    }

    public void setLd_price(String ld_price) {
        this.ld_price = ld_price;
    }

    public int getBool1() {
        return bool1;
    }

    public void setBool1(int bool1) {
        this.bool1 = bool1;
    }

    public int getBool2() {
        return bool2;
    }

    public void setBool2(int bool2) {
        this.bool2 = bool2;
    }

    public JSONObject getLd_sub_images() {
        return ld_sub_images;
    }

    public void setLd_sub_images(JSONObject ld_sub_images) {
        this.ld_sub_images = ld_sub_images;
    }

    public String getLd_type() {
        return ld_type;
    }

    public void setLd_type(String ld_type) {
        this.ld_type = ld_type;
    }

    public String getLd_nextViewType() {
        return ld_nextViewType;
    }

    public void setLd_nextViewType(String ld_nextViewType) {
        this.ld_nextViewType = ld_nextViewType;
    }

    public int getLd_childCount() {
        return ld_childCount;
    }

    public void setLd_childCount(int ld_childCount) {
        this.ld_childCount = ld_childCount;
    }

    /**
     * Returns the live list, so adding through it changes this object.
     */
    public ArrayList<ValueObject> getAttributesValuesArray() {
        return attributesValuesArray;
    }

    public void setAttributesValuesArray(ArrayList<ValueObject> attributesValuesArray) {
        this.attributesValuesArray = attributesValuesArray;
    }
}
