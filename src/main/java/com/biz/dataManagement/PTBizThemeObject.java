/*
 * Holds one theme's display settings as plain strings, plus a list of preview image references,
 * for callers that fill it through setters and read it back through getters. Every string field
 * starts as an empty string, so a getter returns "" rather than null until its setter runs.
 * Setters store what they are given, with one exception. The name setter writes the raw name into
 * the origin field and stores the name with "/android" appended. Because both fields come from
 * that one call, setting the origin afterwards is the only way the two can drift apart.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class PTBizThemeObject {
    private String biz_theme_id = "";
    private String biz_theme_name = "";
    /**
     * Raw theme name as passed to setBiz_theme_name, without the suffix the name field carries;
     * the name getter never returns this form.
     */
    private String biz_theme_name_origin = "";
    private String biz_theme_transparent = "";
    private String biz_theme_font = "";
    private String biz_theme_font_color = "";
    private String biz_theme_head_color = "";
    private String biz_theme_feel = "";
    private String biz_theme_bckg_type = "";
    private String biz_theme_tabbar_type = "";
    private String biz_theme_shade_type = "";
    private String biz_theme_navbar_type = "";
    private String biz_theme_sidebar_type = "";
    private String biz_theme_magic_type = "";
    /**
     * Shadow alpha is kept as text; nothing here parses it or checks its range.
     */
    private String biz_theme_shadow_alpha = "";
    private String biz_theme_icon_type = "";
    /**
     * Seven colour slots, each stored exactly as given with no format check; an unset slot reads
     * as an empty string.
     */
    private String biz_theme_color1 = "";
    private String biz_theme_color2 = "";
    private String biz_theme_color3 = "";
    private String biz_theme_color4 = "";
    private String biz_theme_color5 = "";
    private String biz_theme_color6 = "";
    private String biz_theme_color7 = "";
    /**
     * Starts as an empty list, not null. The getter hands out this same list, so adding to it
     * changes this object. The setter stores the caller's list itself, so a null argument makes
     * the getter return null.
     */
    private ArrayList<String> previewImages = new ArrayList<>();

    public ArrayList<String> getPreviewImages() {
        return previewImages;
    }

    public void setPreviewImages(ArrayList<String> previewImages) {
        this.previewImages = previewImages;
    }

    public String getBiz_theme_id() {
        return biz_theme_id;
    }

    public void setBiz_theme_id(String biz_theme_id) {
        this.biz_theme_id = biz_theme_id;
    }

    public String getBiz_theme_name() {
        return biz_theme_name;
    }

    /**
     * Records the argument unchanged as the origin, then stores it with "/android" appended:
     * passing "ocean" yields name "ocean/android" and origin "ocean". The suffix is built from the
     * argument, not from the stored name, so calling this twice never doubles it. A null argument
     * gives origin null and name "null/android", since String.format prints null as "null".
     */
    public void setBiz_theme_name(String biz_theme_name) {
        setBiz_theme_name_origin(biz_theme_name);
        this.biz_theme_name = String.format("%s/android",biz_theme_name);
    }

    public String getBiz_theme_name_origin() {
        return biz_theme_name_origin;
    }

    /**
     * Writes only the origin; the suffixed name keeps whatever setBiz_theme_name last produced, so
     * calling this after that setter leaves the two fields describing different names.
     */
    public void setBiz_theme_name_origin(String biz_theme_name_origin) {
        this.biz_theme_name_origin = biz_theme_name_origin;
    }

    public String getBiz_theme_transparent() {
        return biz_theme_transparent;
    }

    public void setBiz_theme_transparent(String biz_theme_transparent) {
        this.biz_theme_transparent = biz_theme_transparent;
    }

    public String getBiz_theme_font() {
        return biz_theme_font;
    }

    public void setBiz_theme_font(String biz_theme_font) {
        this.biz_theme_font = biz_theme_font;
    }

    public String getBiz_theme_font_color() {
        return biz_theme_font_color;
    }

    public void setBiz_theme_font_color(String biz_theme_font_color) {
        this.biz_theme_font_color = biz_theme_font_color;
    }

    public String getBiz_theme_head_color() {
        return biz_theme_head_color;
    }

    public void setBiz_theme_head_color(String biz_theme_head_color) {
        this.biz_theme_head_color = biz_theme_head_color;
    }

    public String getBiz_theme_feel() {
        return biz_theme_feel;
    }

    public void setBiz_theme_feel(String biz_theme_feel) {
        this.biz_theme_feel = biz_theme_feel;
    }

    public String getBiz_theme_bckg_type() {
        return biz_theme_bckg_type;
    }

    public void setBiz_theme_bckg_type(String biz_theme_bckg_type) {
        this.biz_theme_bckg_type = biz_theme_bckg_type;
    }

    public String getBiz_theme_tabbar_type() {
        return biz_theme_tabbar_type;
    }

    public void setBiz_theme_tabbar_type(String biz_theme_tabbar_type) {
        this.biz_theme_tabbar_type = biz_theme_tabbar_type;
    }

    public String getBiz_theme_shade_type() {
        return biz_theme_shade_type;
    }

    public void setBiz_theme_shade_type(String biz_theme_shade_type) {
        this.biz_theme_shade_type = biz_theme_shade_type;
    }

    public String getBiz_theme_navbar_type() {
        return biz_theme_navbar_type;
    }

    public void setBiz_theme_navbar_type(String biz_theme_navbar_type) {
        this.biz_theme_navbar_type = biz_theme_navbar_type;
    }

    public String getBiz_theme_sidebar_type() {
        return biz_theme_sidebar_type;
    }

    public void setBiz_theme_sidebar_type(String biz_theme_sidebar_type) {
        this.biz_theme_sidebar_type = biz_theme_sidebar_type;
    }

    public String getBiz_theme_magic_type() {
        return biz_theme_magic_type;
    }

    public void setBiz_theme_magic_type(String biz_theme_magic_type) {
        this.biz_theme_magic_type = biz_theme_magic_type;
    }

    public String getBiz_theme_shadow_alpha() {
        return biz_theme_shadow_alpha;
    }

    public void setBiz_theme_shadow_alpha(String biz_theme_shadow_alpha) {
        this.biz_theme_shadow_alpha = biz_theme_shadow_alpha;
    }

    public String getBiz_theme_icon_type() {
        return biz_theme_icon_type;
    }

    public void setBiz_theme_icon_type(String biz_theme_icon_type) {
        this.biz_theme_icon_type = biz_theme_icon_type;
    }

    public String getBiz_theme_color1() {
        return biz_theme_color1;
    }

    public void setBiz_theme_color1(String biz_theme_color1) {
        this.biz_theme_color1 = biz_theme_color1;
    }

    public String getBiz_theme_color2() {
        return biz_theme_color2;
    }

    public void setBiz_theme_color2(String biz_theme_color2) {
        this.biz_theme_color2 = biz_theme_color2;
    }

    public String getBiz_theme_color3() {
        return biz_theme_color3;
    }

    public void setBiz_theme_color3(String biz_theme_color3) {
        this.biz_theme_color3 = biz_theme_color3;
    }

    public String getBiz_theme_color4() {
        return biz_theme_color4;
    }

    public void setBiz_theme_color4(String biz_theme_color4) {
        this.biz_theme_color4 = biz_theme_color4;
    }

    public String getBiz_theme_color5() {
        return biz_theme_color5;
    }

    public void setBiz_theme_color5(String biz_theme_color5) {
        this.biz_theme_color5 = biz_theme_color5;
    }

    public String getBiz_theme_color6() {
        return biz_theme_color6;
    }

    public void setBiz_theme_color6(String biz_theme_color6) {
        this.biz_theme_color6 = biz_theme_color6;
    }

    public String getBiz_theme_color7() {
        return biz_theme_color7;
    }

    public void setBiz_theme_color7(String biz_theme_color7) {
        this.biz_theme_color7 = biz_theme_color7;
    }
}
