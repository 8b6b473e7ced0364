/*
 * Loads one business into the static holder BizInfo.BizProperty, either from a server answer row
 * (a map whose list values are JSON arrays) or from the SQLite tables that writeTables fills, and
 * writes that holder back to those tables to keep the business on the device. fillData and
 * fillDataDB both pass general and theme values through fillProperties by key, then clear and
 * rebuild each list. saveFavorite can refetch the full answer first; writeTables then deletes the
 * business's rows and inserts what BizProperty holds, so the holder must already contain the
 * business being saved. BizProperty's static queries filter those lists and read benefits, loyalty
 * cards, orders and registration fields from the database.
 */
package com.biz.dataManagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

/**
 * The business the app shows. Its data lives in the static BizProperty, filled either from the
 * server's answer (appApi.get_biz / get_biz_full) or, for a business kept as a favourite, from the
 * local tables (tbl_favorites, tbl_biz_module, tbl_mod_struct, tbl_mod_data and the others) that
 * saveFavorite writes.
 */
public class BizInfo {
    /**
     * Id under which saveFavorite, deleteFavorite and fillDataBenefits write; the constructor sets
     * it, and fillData and fillDataDB replace it with the id they load.
     */
    private String bizId;

    /**
     * Starts a new business: sets in_favorites ("1" when the business is installed on this device)
     * and is_admin (the device manages this business).
     */
    public BizInfo(String biz_id, Context context) {
        bizId = biz_id;
        // BizProperty is static, so these two flags now describe this business for every screen.
        // in_favorites is kept as the text "1" or "0" and is read back through get_in_favorites.
        BizProperty.in_favorites = appHelpers.inFavorites(biz_id, context) ? "1" : "0";
        dbUtils db = new dbUtils(context);
        // Admin when at least one tbl_Biz_Admin row names this id. fillProperties copies this flag
        // into the general info, so the constructor has to run before fillData or fillDataDB for
        // that copy to match this business.
        BizProperty.is_admin = db.dbGetInt("SELECT count(*) FROM tbl_Biz_Admin WHERE ba_biz_id = ?", biz_id) > 0;
    }

    /**
     * Fills BizProperty from the first row of a get_biz or get_biz_full answer.
     */
    public void fillData(ArrayList<HashMap<String, Object>> response, Context context) throws JSONException {
        // A null or empty answer, or one whose first row has biz_id "error", ends the call with
        // JSONException before anything in BizProperty is touched, so the previously loaded
        // business stays in place.
        if (response == null || response.isEmpty() || "error".equals(response.get(0).get("biz_id"))) {
            throw new JSONException("no business in the answer");
        }
        HashMap<String, Object> biz = response.get(0);
        // The id is taken from the answer, so a later saveFavorite writes under the id the server
        // returned.
        bizId = (String) biz.get("biz_id");

        // str turns a missing key into "", so fillProperties gets no null values from this source;
        // biz_info_img may be a JSON array or comma-separated text, and imageList accepts both.
        fillProperties(bizId, key -> str(biz, key), imageList(biz.get("biz_info_img")));

        // Each shared list is cleared before it is refilled, so nothing of the previously loaded
        // business stays in it.
        BizProperty.bizModDataArray.clear();
        // The cast and length() need biz_modules to be present as a JSONArray; a missing key
        // leaves null here and the call ends with an exception after the general data has already
        // been replaced.
        JSONArray modules = (JSONArray) biz.get("biz_modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject m = modules.getJSONObject(i);
            PTBizModData mod = new PTBizModData();
            // row_id goes through optString and toInt, so a missing or non-numeric value becomes
            // 0, while a missing mod id or name throws JSONException and stops the fill with the
            // later lists not yet rebuilt.
            mod.setRow_id(toInt(m.optString("row_id")));
            mod.setBiz_mod_id(m.getString("biz_mod_mod_id"));
            mod.setBiz_mod_name(m.getString("biz_mod_mod_name"));
            mod.setBiz_mod_pic(m.optString("biz_mod_mod_pic"));
            mod.setBiz_mod_tmpl_back(m.optString("biz_mod_tmpl_back"));
            // Without biz_mod_level the module counts as level "1", which is what
            // get_filtered_modules_array takes into the main menu.
            mod.setLevel(m.optString("biz_mod_level", "1"));
            BizProperty.bizModDataArray.add(mod);
        }

        BizProperty.bizModStructArray.clear();
        JSONArray structs = (JSONArray) biz.get("biz_modules_struct");
        for (int i = 0; i < structs.length(); i++) {
            JSONObject s = structs.getJSONObject(i);
            BizModStructData struct = new BizModStructData();
            struct.setMs_mod_id(s.getString("ms_mod_id"));
            struct.setMs_level_no(s.getString("ms_level_no"));
            struct.setMs_view_type(s.getString("ms_view_type"));
            BizProperty.bizModStructArray.add(struct);
        }
        // Runs after both lists are rebuilt, because it looks up each module's level-1 structure
        // by module id in the new structure list.
        markModulesWithStructure();

        // The fields and tabbar arrays are kept as the answer's JSON objects; get_biz_fields,
        // get_tabbar and writeTables read them by the answer's keys, and fillDataDB rebuilds them
        // under the same names.
        BizProperty.bizFields = (JSONArray) biz.get("biz_fields");
        BizProperty.tabbar = (JSONArray) biz.get("tabbar");

        BizProperty.personalZone.clear();
        JSONArray pz = (JSONArray) biz.get("pzArray");
        for (int i = 0; i < pz.length(); i++) {
            BizPersonalZoneObject zone = new BizPersonalZoneObject();
            zone.setType(pz.getJSONObject(i).getString("pz_type"));
            zone.setLabel(pz.getJSONObject(i).getString("pz_label"));
            BizProperty.personalZone.add(zone);
        }

        BizProperty.engagementData.clear();
        JSONArray engagement = (JSONArray) biz.get("engagement_data");
        for (int i = 0; i < engagement.length(); i++) {
            JSONObject e = engagement.getJSONObject(i);
            // Every engagement value is read with optString, so a missing key gives "" rather than
            // an exception.
            OneButtonConfigurationData button = engagementFromValues(e.optString("eng_title"), e.optString("eng_text"),
                    e.optString("eng_type"), e.optString("eng_symbol"), e.optString("eng_regular_title"),
                    e.optString("eng_regular_text"), e.optString("eng_regular_selector"), e.optString("eng_action_selector"),
                    e.optString("eng_size"), e.optString("eng_entity_type"), e.optString("eng_entity_id"));
            // params is optional; the null test sits in the loop condition, so a button without it
            // keeps an empty parameter list. Each parameter stays a JSON object, and writeTables
            // later reads its paramName and paramValue.
            JSONArray params = e.optJSONArray("params");
            for (int p = 0; params != null && p < params.length(); p++) {
                button.getParams().add(params.getJSONObject(p));
            }
            BizProperty.engagementData.add(button);
        }

        BizProperty.navigationItems.clear();
        JSONArray navigation = (JSONArray) biz.get("biz_navigation");
        for (int i = 0; i < navigation.length(); i++) {
            JSONObject n = navigation.getJSONObject(i);
            // The navigation items go through the same helper as in fillDataDB, so both sources
            // fill the same six fields in the same way.
            BizProperty.navigationItems.add(navigationFromValues(n.optString("bnv_index"), n.optString("bnv_mod_id"),
                    n.optString("bnv_name"), n.optString("bnv_icon"), n.optString("bnv_selector"), n.optString("bnv_view_type")));
        }

        // get_biz_full also carries the content of every module level.
        BizProperty.levelsData = new ArrayList<PTBizLevelData>();
        // A biz_level_2 array is what marks a full answer: its rows fill levelsData and dataFull
        // becomes true; a plain get_biz answer leaves levelsData as a new empty list and dataFull
        // false. levelsData gets a new list rather than being cleared, so code still holding the
        // old list keeps the old rows.
        if (biz.containsKey("biz_level_2")) {
            JSONArray levels = (JSONArray) biz.get("biz_level_2");
            for (int i = 0; i < levels.length(); i++) {
                BizProperty.levelsData.add(levelFromJson(levels.getJSONObject(i)));
            }
            BizProperty.dataFull = true;
        } else {
            BizProperty.dataFull = false;
        }
    }

    /**
     * Fills BizProperty from the local tables of a business kept as a favourite.
     */
    public void fillDataDB(String biz_id, Context context) {
        // bizId is set first, so even when no favourite row is found below, later saveFavorite or
        // deleteFavorite calls use this id.
        bizId = biz_id;
        dbUtils db = new dbUtils(context);
        // With no tbl_favorites row the method returns at once and BizProperty keeps whatever was
        // loaded before.
        Cursor dt = db.dbGetRows("SELECT * FROM tbl_favorites WHERE biz_id = ?", biz_id);
        if (dt.getCount() == 0) {
            dt.close();
            return;
        }
        // dt is reassigned further down, so the lambda needs this effectively final copy of the
        // cursor.
        final Cursor favorite = dt;
        // fillProperties applies the lambda before it returns, reading from the cursor's current
        // row, so the cursor is closed only afterwards. The stored images come back as
        // comma-separated text, which imageList splits.
        fillProperties(biz_id, key -> col(favorite, key), imageList(col(favorite, "biz_info_img")));
        dt.close();

        BizProperty.bizModDataArray.clear();
        dt = db.dbGetRows("SELECT * FROM tbl_biz_module WHERE bm_biz_id = ? ORDER BY bm_row_id", biz_id);
        // The body reads the current row before its first moveToNext, so this loop depends on
        // dbGetRows handing back a cursor already on its first row; with zero rows the body never
        // runs.
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            PTBizModData mod = new PTBizModData();
            // col turns SQL NULL into "" and toInt turns that into 0.
            mod.setRow_id(toInt(col(dt, "bm_row_id")));
            mod.setBiz_mod_id(col(dt, "bm_biz_mod_mod_id"));
            mod.setBiz_mod_name(col(dt, "bm_biz_mod_mod_name"));
            mod.setBiz_mod_pic(col(dt, "bm_biz_mod_mod_pic"));
            mod.setBiz_mod_tmpl_back(col(dt, "bm_biz_mod_tmpl_back"));
            // A null bm_level reads as "", which leaves that module out of
            // get_filtered_modules_array's main menu.
            mod.setLevel(col(dt, "bm_level"));
            BizProperty.bizModDataArray.add(mod);
        }
        dt.close();

        BizProperty.bizModStructArray.clear();
        dt = db.dbGetRows("SELECT * FROM tbl_mod_struct WHERE ms_biz_id = ?", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            BizModStructData struct = new BizModStructData();
            struct.setMs_mod_id(col(dt, "ms_mod_id"));
            struct.setMs_level_no(col(dt, "ms_level_no"));
            struct.setMs_view_type(col(dt, "ms_view_type"));
            BizProperty.bizModStructArray.add(struct);
        }
        dt.close();
        // As in fillData, this runs after both lists have been rebuilt from the tables.
        markModulesWithStructure();

        // The fields are rebuilt as JSON objects under the answer's keys, so get_biz_fields and
        // writeTables read them just as they read the server's array.
        BizProperty.bizFields = new JSONArray();
        dt = db.dbGetRows("SELECT * FROM tbl_Biz_Fields WHERE bf_biz_id = ? ORDER BY bf_order", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            BizProperty.bizFields.put(jsonOf("bf_f_id", col(dt, "bf_f_id"), "bf_req", col(dt, "bf_req"),
                    "bf_order", col(dt, "bf_order"), "bf_type", col(dt, "bf_type")));
        }
        dt.close();

        BizProperty.tabbar = new JSONArray();
        // Each action column is renamed back to its answer key (ba_id to fu_id, ba_function to
        // fuselector, ba_boolN to fu_boolN), the reverse of writeTables, so get_tabbar sees one
        // shape from either source.
        dt = db.dbGetRows("SELECT * FROM tbl_Biz_actions WHERE ba_biz_id = ? ORDER BY ba_index", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            BizProperty.tabbar.put(jsonOf("fu_id", col(dt, "ba_id"), "fu_index", col(dt, "ba_index"),
                    "fu_label", col(dt, "ba_label"), "fu_icon", col(dt, "ba_icon"), "fuselector", col(dt, "ba_function"),
                    "fu_info", col(dt, "ba_info"), "fu_bool1", col(dt, "ba_bool1"), "fu_bool2", col(dt, "ba_bool2"),
                    "fu_bool3", col(dt, "ba_bool3"), "fu_bool4", col(dt, "ba_bool4")));
        }
        dt.close();

        BizProperty.personalZone.clear();
        dt = db.dbGetRows("SELECT * FROM tbl_personl_zone WHERE pz_biz_id = ? ORDER BY pz_id", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            BizPersonalZoneObject zone = new BizPersonalZoneObject();
            zone.setType(col(dt, "pz_type"));
            zone.setLabel(col(dt, "pz_label"));
            BizProperty.personalZone.add(zone);
        }
        dt.close();

        BizProperty.engagementData.clear();
        dt = db.dbGetRows("SELECT * FROM tbl_engagement WHERE eng_biz_id = ? ORDER BY eng_id", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            OneButtonConfigurationData button = engagementFromValues(col(dt, "eng_title"), col(dt, "eng_text"),
                    col(dt, "eng_type"), col(dt, "eng_symbol"), col(dt, "eng_regular_title"), col(dt, "eng_regular_text"),
                    col(dt, "eng_regular_selector"), col(dt, "eng_action_selector"), col(dt, "eng_size"),
                    col(dt, "eng_entity_type"), col(dt, "eng_entity_id"));
            // Parameters hang off the engagement's SQLite rowid, found here by business and
            // eng_id; writeTables links them the same way when it inserts them. The inner cursor
            // is closed on each pass so none stays open per button.
            Cursor params = db.dbGetRows("SELECT * FROM tbl_eng_params WHERE param_eng_id = (SELECT rowid FROM tbl_engagement "
                    + "WHERE eng_biz_id = ? AND eng_id = ?) ORDER BY param_id", biz_id, col(dt, "eng_id"));
            for (boolean p = params.getCount() > 0; p; p = params.moveToNext()) {
                // Each stored parameter becomes a JSON object with the keys paramName and
                // paramValue, the keys writeTables reads.
                button.getParams().add(jsonOf("paramName", col(params, "param_name"), "paramValue", col(params, "param_value")));
            }
            params.close();
            BizProperty.engagementData.add(button);
        }
        dt.close();

        BizProperty.navigationItems.clear();
        dt = db.dbGetRows("SELECT * FROM tbl_biz_nav_items WHERE bnv_biz_id = ? ORDER BY bnv_id", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            BizProperty.navigationItems.add(navigationFromValues(col(dt, "bnv_index"), col(dt, "bnv_mod_id"),
                    col(dt, "bnv_name"), col(dt, "bnv_icon"), col(dt, "bnv_selector"), col(dt, "bnv_view_type")));
        }
        dt.close();

        BizProperty.levelsData = new ArrayList<PTBizLevelData>();
        // Sorted by module, level, parent and then index, so the rows of one level come back in
        // display order.
        dt = db.dbGetRows("SELECT * FROM tbl_mod_data WHERE md_biz_id = ? ORDER BY md_mod_id, md_level_no, md_parent, md_index", biz_id);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            BizProperty.levelsData.add(levelFromCursor(dt));
        }
        dt.close();
        // dataFull becomes true whatever the number of level rows read, zero included.
        BizProperty.dataFull = true;
    }

    /**
     * Fills the business's general data, theme and settings, each value read by its name (a
     * get_biz key, which is also its tbl_favorites column).
     */
    private static void fillProperties(String bizId, Function<String, String> value, ArrayList<String> images) {
        BizGeneralInfoData info = new BizGeneralInfoData();
        info.setBiz_id(bizId);
        // value is a lookup by name: the answer's map key for fillData or the tbl_favorites column
        // for fillDataDB, so each name here must exist under the same spelling in both; a name the
        // source lacks reads as "".
        info.setBiz_short_name(value.apply("biz_short_name"));
        info.setBiz_name(value.apply("biz_short_name"));
        info.setBiz_icon(value.apply("biz_icon"));
        info.setBiz_logo(value.apply("biz_logo"));
        info.setBiz_info(value.apply("biz_info"));
        info.setBiz_office_tele(value.apply("biz_office_tele"));
        info.setBiz_mobile_tele(value.apply("biz_mobile_tele"));
        info.setBiz_email(value.apply("biz_email"));
        info.setBiz_addr_street(value.apply("biz_addr_street"));
        info.setBiz_addr_no(value.apply("biz_addr_no"));
        info.setBiz_addr_town_id(value.apply("biz_addr_town_id"));
        info.setBiz_addr_state_id(value.apply("biz_addr_state_id"));
        info.setBiz_addr_country_id(value.apply("biz_addr_country_id"));
        info.setBiz_category_id(value.apply("biz_category_id"));
        info.setBiz_lang(value.apply("biz_lang_code"));
        info.setMainMenuViewType(value.apply("biz_mainmenu_view_type"));
        // biz_first_id and biz_num_mod are parsed with toInt, 0 when empty or non-numeric, while
        // BizProperty keeps the same values as text further down.
        info.setBiz_first_mod(toInt(value.apply("biz_first_id")));
        info.setBiz_mod_count(toInt(value.apply("biz_num_mod")));
        info.setCurrency(value.apply("ess_currency"));
        info.setCurrencySymbol(value.apply("ess_currency_symbol"));
        info.setTax(value.apply("ess_tax"));
        // Reads the static admin flag that the constructor set, stored as 1 or 0.
        info.setIsAdmin(BizProperty.is_admin ? 1 : 0);
        info.setInfoImages(images);
        // A new object replaces the shared one rather than being filled in place, so a reference
        // taken earlier still shows the previous business.
        BizProperty.bizGeneralInfoData = info;

        PTBizThemeObject theme = new PTBizThemeObject();
        theme.setBiz_theme_id(value.apply("biz_theme_id"));
        theme.setBiz_theme_name(value.apply("biz_theme_name"));
        theme.setBiz_theme_transparent(value.apply("biz_theme_transparent"));
        theme.setBiz_theme_font(value.apply("biz_theme_font"));
        theme.setBiz_theme_font_color(value.apply("biz_theme_font_color"));
        theme.setBiz_theme_head_color(value.apply("biz_theme_head_color"));
        theme.setBiz_theme_feel(value.apply("biz_theme_feel"));
        theme.setBiz_theme_bckg_type(value.apply("biz_theme_bckg_type"));
        theme.setBiz_theme_tabbar_type(value.apply("biz_theme_tabbar_type"));
        theme.setBiz_theme_shade_type(value.apply("biz_theme_shade_type"));
        theme.setBiz_theme_navbar_type(value.apply("biz_theme_navbar_type"));
        theme.setBiz_theme_sidebar_type(value.apply("biz_theme_sidebar_type"));
        theme.setBiz_theme_magic_type(value.apply("biz_theme_magic_type"));
        theme.setBiz_theme_shadow_alpha(value.apply("biz_theme_shadow_alpha"));
        theme.setBiz_theme_icon_type(value.apply("biz_theme_icon_type"));
        theme.setBiz_theme_color1(value.apply("biz_theme_color1"));
        theme.setBiz_theme_color2(value.apply("biz_theme_color2"));
        theme.setBiz_theme_color3(value.apply("biz_theme_color3"));
        theme.setBiz_theme_color4(value.apply("biz_theme_color4"));
        theme.setBiz_theme_color5(value.apply("biz_theme_color5"));
        theme.setBiz_theme_color6(value.apply("biz_theme_color6"));
        theme.setBiz_theme_color7(value.apply("biz_theme_color7"));
        // The theme is likewise swapped as a whole object.
        BizProperty.themeObject = theme;

        // These text copies on BizProperty are what its getters return and what writeTables stores
        // back into tbl_favorites.
        BizProperty.biz_num_mod = value.apply("biz_num_mod");
        BizProperty.biz_first_id = value.apply("biz_first_id");
        BizProperty.biz_menu_header = value.apply("biz_menu_header");
        BizProperty.biz_layout = value.apply("biz_layout");
        BizProperty.biz_mainmenu_view_type = value.apply("biz_mainmenu_view_type");
        BizProperty.biz_lang_code = value.apply("biz_lang_code");
        BizProperty.biz_zooz_app_key = value.apply("biz_zooz_app_key");
        BizProperty.biz_zooz_unique_id = value.apply("biz_zooz_unique_id");
        BizProperty.owner_zooz_merchant_id = value.apply("owner_zooz_merchant_id");
        BizProperty.accept_cash = value.apply("accept_cash");
        BizProperty.ess_currency = value.apply("ess_currency");
        BizProperty.ess_currency_symbol = value.apply("ess_currency_symbol");
        BizProperty.ess_tax = value.apply("ess_tax");
        BizProperty.biz_cal_def_employee = value.apply("biz_cal_def_employee");
        BizProperty.biz_cal_def_meeting = value.apply("biz_cal_def_meeting");
    }

    public void saveFavorite(Context context, boolean downloadFull) throws Exception {
        // A null dialog is allowed: setProgress skips every update.
        saveFavorite(context, downloadFull, null);
    }

    /**
     * Installs the business on this device: with downloadFull it first loads the whole business
     * (get_biz_full, every module level included), then writes it to the local tables.
     */
    public void saveFavorite(Context context, boolean downloadFull, ProgressDialog pd) throws Exception {
        // Without downloadFull the tables get what BizProperty holds now, which must already be
        // this business; the level rows written are only those in levelsData at that moment.
        if (downloadFull) {
            // fillData replaces BizProperty and bizId with the full answer; a bad answer throws
            // here, before any row is deleted or written.
            fillData(appApi.get_biz_full(bizId, context), context);
        }
        // The dialog moves to 10 after loading, 20 after the tbl_favorites row, 40 after the list
        // tables, from 40 up to 100 while level rows are written, and 100 at the end.
        setProgress(pd, 10);
        writeTables(context, pd);
        // the shortcut and the market's favourites show the icon kept in icon/<biz_id>
        String icon = BizProperty.bizGeneralInfoData.getBiz_icon();
        new myImageLoader(context).SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/icon/%s",
                appHelpers.getSession("talnonorUrl", context), icon), icon), String.format("icon/%s", bizId));
        // Reached only when writing and the icon save threw nothing, so in_favorites turns "1"
        // only for a completed install.
        BizProperty.in_favorites = "1";
        setProgress(pd, 100);
    }

    public void updateFavorite(Context context, boolean downloadFull) throws Exception {
        updateFavorite(context, downloadFull, null);
    }

    /**
     * Replaces the installed copy with the server's current one.
     */
    public void updateFavorite(Context context, boolean downloadFull, ProgressDialog pd) throws Exception {
        // writeTables deletes the old rows before inserting, so saving again replaces the
        // installed copy instead of adding to it.
        saveFavorite(context, downloadFull, pd);
    }

    /**
     * Removes the installed copy of the business from this device.
     */
    public void deleteFavorite(Context context) {
        // deleteRows clears the ten tables that writeTables fills; tbl_benefits and tbl_loyalty,
        // written elsewhere in this class, are not among them.
        deleteRows(new dbUtils(context), bizId);
        BizProperty.in_favorites = "0";
    }

    /**
     * Keeps the benefits of the signed-in customer (the personal zone's "benefits"): each row is
     * stored in tbl_benefits, and the card that a "loyalty" or "personal" benefit holds in its
     * "data" is stored in tbl_loyalty under the benefit's id.
     */
    public void fillDataBenefits(JSONArray benefits, Context context) throws JSONException {
        dbUtils db = new dbUtils(context);
        // The stored benefits of this business are dropped first, so a complete run leaves the
        // table holding just the benefits passed in; tbl_loyalty rows are not dropped, only
        // replaced card by card.
        db.dbExecuteSQL("DELETE FROM tbl_benefits WHERE bn_biz_id = ?", bizId);
        for (int i = 0; i < benefits.length(); i++) {
            JSONObject benefit = benefits.getJSONObject(i);
            // getString throws on a missing benefit_type or recordID; rows inserted before that
            // point stay, and the remaining benefits are not stored.
            String type = benefit.getString("benefit_type");
            db.dbExecuteSQL("INSERT INTO tbl_benefits (bn_id, bn_biz_id, bn_type, bn_date) VALUES (?, ?, ?, ?)",
                    benefit.getString("recordID"), bizId, type, benefit.optString("benefit_date"));
            if (type.equals("loyalty") || type.equals("personal")) {
                // data holds a card as JSON text; wrapping it in a one-element array lets
                // getLoyaltyFromJson parse it. If that card lacks a required key,
                // getLoyaltyFromJson drops it, the list is empty and get(0) throws
                // IndexOutOfBoundsException.
                JSONArray card = new JSONArray().put(new JSONObject(benefit.getString("data")));
                PTLoyaltyObject oneCard = getLoyaltyFromJson(card).get(0);
                // The card is stored under the benefit's recordID, so get_loyaltys_db(cardId)
                // finds a benefit's card by the benefit id.
                oneCard.setCard_id(benefit.getString("recordID"));
                // saveLoyaltyCardToDB files the card under the biz id in BizProperty's general
                // info, not under bizId, so both have to name the same business when this runs.
                saveLoyaltyCardToDB(oneCard, context);
            }
        }
    }

    /**
     * Loyalty cards in the answer's shape (as appApi.get_loyalty reads it), with the reward code
     * of a full card when the answer has one.
     */
    public static ArrayList<PTLoyaltyObject> getLoyaltyFromJson(JSONArray cards) {
        ArrayList<PTLoyaltyObject> result = new ArrayList<PTLoyaltyObject>();
        // A null array gives an empty list through the loop condition.
        for (int i = 0; cards != null && i < cards.length(); i++) {
            try {
                // Every field read with getString is required: a card missing one throws, is
                // printed and skipped, so the result can hold fewer cards than the input.
                JSONObject c = cards.getJSONObject(i);
                PTLoyaltyObject card = new PTLoyaltyObject();
                card.setCard_id(c.getString("card_id"));
                card.setImage(c.getString("image"));
                card.setHeader(c.getString("header"));
                card.setDescription(c.getString("description"));
                card.setProgram_type(c.getString("program_type"));
                card.setStamp_type(c.getString("stamp_type"));
                card.setStamp_number(c.getString("stamp_number"));
                card.setReward_type(c.getString("reward_type"));
                card.setReward_number(c.getString("reward_number"));
                card.setValid_from(c.getString("valid_from"));
                card.setValid_to(c.getString("valid_to"));
                card.setDisclaimer(c.getString("disclaimer"));
                card.setCustomer_card_id(c.getString("customer_card_id"));
                card.setStamps(c.getString("stamps"));
                // Each card built here gets the benefit type "loyalty", whatever benefit it came
                // from.
                card.setBenefit_type("loyalty");
                // a full card's reward, when the answer carries one
                card.setCustomer_card_code(c.optString("customer_card_code"));
                // optString gives "" when the redeemed flag is absent.
                card.setCustomer_card_redeemed(c.optString("customer_card_redeemed"));
                result.add(card);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores one card of the current business, replacing a stored card with the same id.
     */
    public static void saveLoyaltyCardToDB(PTLoyaltyObject card, Context context) {
        dbUtils db = new dbUtils(context);
        // The card belongs to the business in BizProperty's general info, which must be loaded
        // before this call.
        String biz = BizProperty.bizGeneralInfoData.getBiz_id();
        // Delete then insert replaces a card with the same id and business, leaving one row for
        // that pair after the call.
        db.dbExecuteSQL("DELETE FROM tbl_loyalty WHERE lo_card_id = ? AND lo_biz_id = ?", card.getCard_id(), biz);
        db.dbExecuteSQL("INSERT INTO tbl_loyalty (lo_card_id, lo_biz_id, lo_image, lo_header, lo_description, lo_program_type, "
                        + "lo_stamp_type, lo_stamp_number, lo_reward_type, lo_reward_number, lo_valid_from, lo_valid_to, "
                        + "lo_disclaimer, lo_customer_card_id, lo_stamps, lo_customer_card_code, lo_customer_card_redeemed) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                card.getCard_id(), biz, card.getImage(), card.getHeader(), card.getDescription(), card.getProgram_type(),
                card.getStamp_type(), card.getStamp_number(), card.getReward_type(), card.getReward_number(),
                card.getValid_from(), card.getValid_to(), card.getDisclaimer(), card.getCustomer_card_id(), card.getStamps(),
                card.getCustomer_card_code(), card.getCustomer_card_redeemed());
    }

    /**
     * The stored cards of the current business.
     */
    public static ArrayList<PTLoyaltyObject> get_loyaltys_db(Context context) {
        // Reads by the biz id of the loaded business; with nothing stored the list is empty.
        return loyaltyRows(context, "SELECT * FROM tbl_loyalty WHERE lo_biz_id = ?",
                BizProperty.bizGeneralInfoData.getBiz_id());
    }

    /**
     * The stored card with this id (a benefit's card is stored under the benefit's id).
     */
    public static ArrayList<PTLoyaltyObject> get_loyaltys_db(String cardId, Context context) {
        return loyaltyRows(context, "SELECT * FROM tbl_loyalty WHERE lo_biz_id = ? AND lo_card_id = ?",
                BizProperty.bizGeneralInfoData.getBiz_id(), cardId);
    }

    private static ArrayList<PTLoyaltyObject> loyaltyRows(Context context, String sql, String... args) {
        ArrayList<PTLoyaltyObject> result = new ArrayList<PTLoyaltyObject>();
        Cursor dt = new dbUtils(context).dbGetRows(sql, args);
        // Null columns come back as "" through col, and each row gets benefit type "loyalty", also
        // a card stored from a "personal" benefit.
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
            PTLoyaltyObject card = new PTLoyaltyObject();
            card.setCard_id(col(dt, "lo_card_id"));
            card.setImage(col(dt, "lo_image"));
            card.setHeader(col(dt, "lo_header"));
            card.setDescription(col(dt, "lo_description"));
            card.setProgram_type(col(dt, "lo_program_type"));
            card.setStamp_type(col(dt, "lo_stamp_type"));
            card.setStamp_number(col(dt, "lo_stamp_number"));
            card.setReward_type(col(dt, "lo_reward_type"));
            card.setReward_number(col(dt, "lo_reward_number"));
            card.setValid_from(col(dt, "lo_valid_from"));
            card.setValid_to(col(dt, "lo_valid_to"));
            card.setDisclaimer(col(dt, "lo_disclaimer"));
            card.setCustomer_card_id(col(dt, "lo_customer_card_id"));
            card.setStamps(col(dt, "lo_stamps"));
            card.setCustomer_card_code(col(dt, "lo_customer_card_code"));
            card.setCustomer_card_redeemed(col(dt, "lo_customer_card_redeemed"));
            card.setBenefit_type("loyalty");
            result.add(card);
        }
        dt.close();
        return result;
    }

    private void writeTables(Context context, ProgressDialog pd) {
        dbUtils db = new dbUtils(context);
        // Old rows go first, so running this twice for a business leaves one copy, not two.
        deleteRows(db, bizId);
        BizGeneralInfoData info = BizProperty.bizGeneralInfoData;
        PTBizThemeObject theme = BizProperty.themeObject;
        // Image names are joined with commas, e.g. [a.jpg, b.jpg] becomes "a.jpg,b.jpg", which
        // imageList splits back when fillDataDB reads the row; a name containing a comma would not
        // come back as it was.
        StringBuilder images = new StringBuilder();
        if (info.getInfoImages() != null) {
            for (String image : info.getInfoImages()) {
                if (images.length() > 0) images.append(',');
                images.append(image);
            }
        }
        // Each column has the name of the answer key that fillProperties reads, which lets
        // fillDataDB read this row through the same lookup. The category id is stored as a number
        // through toInt, 0 when it is not one.
        db.dbExecuteSQL("INSERT INTO tbl_favorites (biz_id, biz_short_name, biz_icon, biz_logo, biz_info, biz_info_img, "
                        + "biz_office_tele, biz_mobile_tele, biz_email, biz_addr_street, biz_addr_no, biz_addr_town_id, "
                        + "biz_addr_state_id, biz_addr_country_id, biz_num_mod, biz_first_id, biz_menu_header, biz_category_id, "
                        + "biz_layout, biz_mainmenu_view_type, biz_lang_code, biz_zooz_app_key, biz_zooz_unique_id, "
                        + "owner_zooz_merchant_id, accept_cash, ess_currency, ess_currency_symbol, ess_tax, "
                        + "biz_cal_def_employee, biz_cal_def_meeting, biz_theme_id, biz_theme_name, biz_theme_transparent, "
                        + "biz_theme_font, biz_theme_font_color, biz_theme_head_color, biz_theme_feel, biz_theme_bckg_type, "
                        + "biz_theme_tabbar_type, biz_theme_shade_type, biz_theme_navbar_type, biz_theme_sidebar_type, "
                        + "biz_theme_magic_type, biz_theme_shadow_alpha, biz_theme_icon_type, biz_theme_color1, biz_theme_color2, "
                        + "biz_theme_color3, biz_theme_color4, biz_theme_color5, biz_theme_color6, biz_theme_color7) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                bizId, info.getBiz_short_name(), info.getBiz_icon(), info.getBiz_logo(), info.getBiz_info(), images.toString(),
                info.getBiz_office_tele(), info.getBiz_mobile_tele(), info.getBiz_email(), info.getBiz_addr_street(),
                info.getBiz_addr_no(), info.getBiz_addr_town_id(), info.getBiz_addr_state_id(), info.getBiz_addr_country_id(),
                BizProperty.biz_num_mod, BizProperty.biz_first_id, BizProperty.biz_menu_header,
                toInt(info.getBiz_category_id()), BizProperty.biz_layout, BizProperty.biz_mainmenu_view_type,
                BizProperty.biz_lang_code, BizProperty.biz_zooz_app_key, BizProperty.biz_zooz_unique_id,
                BizProperty.owner_zooz_merchant_id, BizProperty.accept_cash, BizProperty.ess_currency,
                BizProperty.ess_currency_symbol, BizProperty.ess_tax, BizProperty.biz_cal_def_employee,
                BizProperty.biz_cal_def_meeting, theme.getBiz_theme_id(), theme.getBiz_theme_name_origin(),
                theme.getBiz_theme_transparent(), theme.getBiz_theme_font(), theme.getBiz_theme_font_color(),
                theme.getBiz_theme_head_color(), theme.getBiz_theme_feel(), theme.getBiz_theme_bckg_type(),
                theme.getBiz_theme_tabbar_type(), theme.getBiz_theme_shade_type(), theme.getBiz_theme_navbar_type(),
                theme.getBiz_theme_sidebar_type(), theme.getBiz_theme_magic_type(), theme.getBiz_theme_shadow_alpha(),
                theme.getBiz_theme_icon_type(), theme.getBiz_theme_color1(), theme.getBiz_theme_color2(),
                theme.getBiz_theme_color3(), theme.getBiz_theme_color4(), theme.getBiz_theme_color5(),
                theme.getBiz_theme_color6(), theme.getBiz_theme_color7());
        setProgress(pd, 20);

        // Module rows are read back ordered by bm_row_id, not by insert order.
        for (PTBizModData mod : BizProperty.bizModDataArray) {
            db.dbExecuteSQL("INSERT INTO tbl_biz_module (bm_biz_id, bm_row_id, bm_biz_mod_mod_id, bm_biz_mod_mod_name, "
                            + "bm_biz_mod_mod_pic, bm_biz_mod_tmpl_back, bm_level) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    bizId, mod.getRow_id(), mod.getBiz_mod_id(), mod.getBiz_mod_name(), mod.getBiz_mod_pic(),
                    mod.getBiz_mod_tmpl_back(), mod.getLevel());
        }
        for (BizModStructData struct : BizProperty.bizModStructArray) {
            db.dbExecuteSQL("INSERT INTO tbl_mod_struct (ms_biz_id, ms_mod_id, ms_level_no, ms_view_type) VALUES (?, ?, ?, ?)",
                    bizId, struct.getMs_mod_id(), struct.getMs_level_no(), struct.getMs_view_type());
        }
        // One try covers both loops: a field without bf_f_id or an action without fu_id throws,
        // the rest of that loop is skipped (from the fields loop, the whole tabbar loop too), and
        // writing goes on with the personal zone.
        try {
            for (int i = 0; i < BizProperty.bizFields.length(); i++) {
                JSONObject f = BizProperty.bizFields.getJSONObject(i);
                db.dbExecuteSQL("INSERT INTO tbl_Biz_Fields (bf_biz_id, bf_f_id, bf_req, bf_order, bf_type) VALUES (?, ?, ?, ?, ?)",
                        bizId, f.getString("bf_f_id"), f.optString("bf_req"), f.optString("bf_order"), f.optString("bf_type"));
            }
            for (int i = 0; i < BizProperty.tabbar.length(); i++) {
                JSONObject a = BizProperty.tabbar.getJSONObject(i);
                // fu_index defaults to the action's position in the array and each fu_boolN to "0"
                // when the action lacks them.
                db.dbExecuteSQL("INSERT INTO tbl_Biz_actions (ba_biz_id, ba_id, ba_index, ba_label, ba_icon, ba_function, ba_info, "
                                + "ba_bool1, ba_bool2, ba_bool3, ba_bool4) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        bizId, a.getString("fu_id"), a.optString("fu_index", String.valueOf(i)), a.optString("fu_label"),
                        a.optString("fu_icon"), a.optString("fuselector"), a.optString("fu_info"), a.optString("fu_bool1", "0"),
                        a.optString("fu_bool2", "0"), a.optString("fu_bool3", "0"), a.optString("fu_bool4", "0"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (BizPersonalZoneObject zone : BizProperty.personalZone) {
            db.dbExecuteSQL("INSERT INTO tbl_personl_zone (pz_biz_id, pz_type, pz_label) VALUES (?, ?, ?)",
                    bizId, zone.getType(), zone.getLabel());
        }
        // eng_id is a counter from 1 within this business, not an id from the answer; it orders
        // the buttons when fillDataDB reads them and finds each button's rowid just after its
        // insert.
        int engagementId = 0;
        for (OneButtonConfigurationData button : BizProperty.engagementData) {
            engagementId++;
            // eng_is_pressed starts at 0 for each stored button, and the entity id is stored as a
            // number through toInt.
            db.dbExecuteSQL("INSERT INTO tbl_engagement (eng_id, eng_biz_id, eng_title, eng_text, eng_type, eng_symbol, "
                            + "eng_regular_title, eng_regular_text, eng_regular_selector, eng_action_selector, eng_is_pressed, "
                            + "eng_size, eng_entity_type, eng_entity_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?)",
                    engagementId, bizId, button.getTitle(), button.getText(), button.getType(), button.getSymbol(),
                    button.getRegularTitle(), button.getRegularText(), button.getRegularSelector(),
                    button.getActionSeclector(), button.getSize(), button.getEntityType(), toInt(button.getEntityId()));
            // The rowid of the row just inserted is what tbl_eng_params.param_eng_id refers to;
            // fillDataDB and deleteRows find the parameters through that same rowid.
            String engagementRowId = db.dbGetString("SELECT rowid FROM tbl_engagement WHERE eng_biz_id = ? AND eng_id = ?",
                    bizId, String.valueOf(engagementId));
            for (JSONObject param : button.getParams()) {
                db.dbExecuteSQL("INSERT INTO tbl_eng_params (param_eng_id, param_name, param_value) VALUES (?, ?, ?)",
                        engagementRowId, param.optString("paramName"), param.optString("paramValue"));
            }
        }
        for (BizNavigationObject nav : BizProperty.navigationItems) {
            db.dbExecuteSQL("INSERT INTO tbl_biz_nav_items (bnv_biz_id, bnv_index, bnv_name, bnv_icon, bnv_mod_id, bnv_selector, "
                            + "bnv_view_type) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    bizId, nav.getIndex(), nav.getName(), nav.getIconName(), nav.getModId(), nav.getSelector(), nav.getViewType());
        }
        setProgress(pd, 40);

        // A null levelsData counts as no levels.
        ArrayList<PTBizLevelData> levels = BizProperty.levelsData == null ? new ArrayList<PTBizLevelData>() : BizProperty.levelsData;
        for (int i = 0; i < levels.size(); i++) {
            PTBizLevelData l = levels.get(i);
            db.dbExecuteSQL("INSERT INTO tbl_mod_data (md_row_id, md_biz_id, md_mod_id, md_level_no, md_parent, md_index, md_icon, "
                            + "md_head, md_desc, md_loc, md_date, md_info, md_score, md_price, biz_level_img, cnt, md_next_view, "
                            + "md_type, md_bool1, md_bool2, md_first_img, md_albums, md_photos, md_link) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    l.getLd_row_id(), bizId, l.getLd_mod_id(), l.getLd_level_no(), l.getLd_parent(), l.getLd_index(),
                    l.getLd_icon(), l.getLd_header(), l.getLd_desc(), l.getLd_location(), l.getLd_date(), l.getLd_big_info(),
                    l.getLd_score(), l.getLd_price(), l.getLd_sub_images() == null ? "{}" : l.getLd_sub_images().toString(),
                    l.getLd_childCount(), l.getLd_nextViewType(), l.getLd_type(), l.getBool1(), l.getBool2(),
                    l.getMd_first_img(), l.getMd_albums(), l.getMd_photos(), l.getMd_link());
            // Integer arithmetic, multiplied before dividing: with 3 levels the dialog shows 60,
            // 80, 100, and with 4 it shows 55, 70, 85, 100. With no levels the loop never runs, so
            // no division by zero happens.
            setProgress(pd, 40 + 60 * (i + 1) / levels.size());
        }
    }

    private static void deleteRows(dbUtils db, String biz) {
        // Clears, for one business, each table that writeTables fills.
        db.dbExecuteSQL("DELETE FROM tbl_favorites WHERE biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_biz_module WHERE bm_biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_mod_struct WHERE ms_biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_mod_data WHERE md_biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_Biz_Fields WHERE bf_biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_Biz_actions WHERE ba_biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_personl_zone WHERE pz_biz_id = ?", biz);
        // Parameters are removed before their engagement rows because they are found through those
        // rows' rowid; in the other order this subquery would match nothing.
        db.dbExecuteSQL("DELETE FROM tbl_eng_params WHERE param_eng_id IN (SELECT rowid FROM tbl_engagement WHERE eng_biz_id = ?)", biz);
        db.dbExecuteSQL("DELETE FROM tbl_engagement WHERE eng_biz_id = ?", biz);
        db.dbExecuteSQL("DELETE FROM tbl_biz_nav_items WHERE bnv_biz_id = ?", biz);
    }

    private static void markModulesWithStructure() {
        for (PTBizModData mod : BizProperty.bizModDataArray) {
            // A module counts as having a structure when a level-1 structure row carries its id;
            // the view type is copied from that row, and left as it was when there is none.
            mod.setIncludesStructure(BizProperty.get_biz_module_struct_for_modid(mod.getBiz_mod_id()) != null);
            BizModStructData struct = BizProperty.get_biz_module_struct_for_modid(mod.getBiz_mod_id());
            if (struct != null) {
                mod.setViewType(struct.getMs_view_type());
            }
        }
    }

    /**
     * Shared by fillData and fillDataDB, so buttons from the answer and from tbl_engagement get
     * the same eleven fields; the callers fill the parameter list afterwards.
     */
    private static OneButtonConfigurationData engagementFromValues(String title, String text, String type, String symbol,
                                                                   String regularTitle, String regularText, String regularSelector,
                                                                   String actionSelector, String size, String entityType, String entityId) {
        OneButtonConfigurationData button = new OneButtonConfigurationData();
        button.setTitle(title);
        button.setText(text);
        button.setType(type);
        button.setSymbol(symbol);
        button.setRegularTitle(regularTitle);
        button.setRegularText(regularText);
        button.setRegularSelector(regularSelector);
        button.setActionSeclector(actionSelector);
        button.setSize(size);
        button.setEntityType(entityType);
        button.setEntityId(entityId);
        return button;
    }

    /**
     * Shared by both loaders; the answer's bnv_ keys and the table's bnv_ columns carry the same
     * names.
     */
    private static BizNavigationObject navigationFromValues(String index, String modId, String name, String icon,
                                                            String selector, String viewType) {
        BizNavigationObject nav = new BizNavigationObject();
        nav.setIndex(index);
        nav.setModId(modId);
        nav.setName(name);
        nav.setIconName(icon);
        nav.setSelector(selector);
        nav.setViewType(viewType);
        return nav;
    }

    /**
     * One level row of get_biz_full's "biz_level_2", in the shape appApi.get_levels reads.
     */
    private static PTBizLevelData levelFromJson(JSONObject row) throws JSONException {
        PTBizLevelData level = new PTBizLevelData();
        // Numeric fields are read with getString and then toInt: a missing key throws
        // JSONException, a non-numeric value becomes 0.
        level.setLd_row_id(toInt(row.getString("md_row_id")));
        level.setLd_biz_id(toInt(row.getString("md_biz_id")));
        level.setLd_mod_id(toInt(row.getString("md_mod_id")));
        level.setLd_level_no(toInt(row.getString("md_level_no")));
        level.setLd_parent(toInt(row.getString("md_parent")));
        level.setLd_index(toInt(row.getString("md_index")));
        level.setLd_icon(row.getString("md_icon"));
        level.setLd_header(row.getString("md_head"));
        level.setLd_desc(row.getString("md_desc"));
        level.setLd_location(row.getString("md_loc"));
        level.setLd_date(row.getString("md_date"));
        level.setLd_big_info(row.getString("md_info"));
        level.setLd_score(row.getString("md_score"));
        level.setLd_price(row.getString("md_price"));
        level.setLd_childCount(toInt(row.getString("cnt")));
        level.setLd_nextViewType(row.getString("md_next_view"));
        level.setLd_type(row.getString("md_type"));
        // optJSONObject gives null when biz_level_img is absent or not an object; writeTables
        // stores that as "{}".
        level.setLd_sub_images(row.optJSONObject("biz_level_img"));
        level.setBool1(toInt(row.getString("md_bool1")));
        level.setBool2(toInt(row.getString("md_bool2")));
        // The first image is taken from md_icon in the answer; writeTables stores it in
        // md_first_img, which levelFromCursor reads back.
        level.setMd_first_img(row.getString("md_icon"));
        // md_link, md_albums and md_photos are optional here: "" and 0 when absent.
        level.setMd_link(row.optString("md_link"));
        level.setMd_albums(toInt(row.optString("md_albums")));
        level.setMd_photos(toInt(row.optString("md_photos")));
        return level;
    }

    private static PTBizLevelData levelFromCursor(Cursor dt) {
        PTBizLevelData level = new PTBizLevelData();
        // Same fields as levelFromJson, read from tbl_mod_data, with null columns as "" and the
        // numeric ones then as 0.
        level.setLd_row_id(toInt(col(dt, "md_row_id")));
        level.setLd_biz_id(toInt(col(dt, "md_biz_id")));
        level.setLd_mod_id(toInt(col(dt, "md_mod_id")));
        level.setLd_level_no(toInt(col(dt, "md_level_no")));
        level.setLd_parent(toInt(col(dt, "md_parent")));
        level.setLd_index(toInt(col(dt, "md_index")));
        level.setLd_icon(col(dt, "md_icon"));
        level.setLd_header(col(dt, "md_head"));
        level.setLd_desc(col(dt, "md_desc"));
        level.setLd_location(col(dt, "md_loc"));
        level.setLd_date(col(dt, "md_date"));
        level.setLd_big_info(col(dt, "md_info"));
        level.setLd_score(col(dt, "md_score"));
        level.setLd_price(col(dt, "md_price"));
        level.setLd_childCount(toInt(col(dt, "cnt")));
        level.setLd_nextViewType(col(dt, "md_next_view"));
        level.setLd_type(col(dt, "md_type"));
        try {
            // The stored text is parsed back into an object; "" or broken JSON gives an empty
            // object instead.
            level.setLd_sub_images(new JSONObject(col(dt, "biz_level_img")));
        } catch (JSONException e) {
            level.setLd_sub_images(new JSONObject());
        }
        level.setBool1(toInt(col(dt, "md_bool1")));
        level.setBool2(toInt(col(dt, "md_bool2")));
        level.setMd_first_img(col(dt, "md_first_img"));
        level.setMd_link(col(dt, "md_link"));
        level.setMd_albums(toInt(col(dt, "md_albums")));
        level.setMd_photos(toInt(col(dt, "md_photos")));
        return level;
    }

    private static ArrayList<String> imageList(Object images) {
        ArrayList<String> list = new ArrayList<String>();
        // A JSONArray gives one entry per element; any other non-null value is split as
        // comma-separated text with empty parts dropped, so "a.jpg,,b.jpg" gives [a.jpg, b.jpg]
        // and "" gives an empty list, as does null.
        if (images instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) images).length(); i++) {
                list.add(((JSONArray) images).optString(i));
            }
        } else if (images != null) {
            for (String image : images.toString().split(",")) {
                if (!image.isEmpty()) list.add(image);
            }
        }
        return list;
    }

    private static JSONObject jsonOf(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments go in key, value pairs: jsonOf("a", "1", "b", "2") gives
            // {"a":"1","b":"2"}, so their count must be even. If put throws, the pairs after that
            // one are left out and the partly filled object is still returned.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String str(HashMap<String, Object> row, String key) {
        Object value = row.get(key);
        // A missing key gives ""; any other value becomes its toString text.
        return value == null ? "" : value.toString();
    }

    private static String col(Cursor dt, String column) {
        int index = dt.getColumnIndex(column);
        // Gives "" both when the cursor has no such column (index -1) and when the value is NULL,
        // so callers never get null.
        if (index < 0 || dt.isNull(index)) return "";
        return dt.getString(index);
    }

    private static int toInt(String value) {
        try {
            // Surrounding spaces are trimmed: " 12 " gives 12. Null, "", "3.5" or a number beyond
            // int range throw inside and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void setProgress(ProgressDialog pd, int value) {
        // Lets each progress step be skipped when no dialog was given.
        if (pd != null) pd.setProgress(value);
    }

    /**
     * The business the app shows now, shared by every screen.
     */
    public static class BizProperty {
        /**
         * Public, so any code can read these or replace them; the loaders above replace or clear
         * them on each load.
         */
        public static BizGeneralInfoData bizGeneralInfoData = new BizGeneralInfoData();
        public static PTBizThemeObject themeObject = new PTBizThemeObject();
        public static ArrayList<PTBizModData> bizModDataArray = new ArrayList<PTBizModData>();
        public static ArrayList<PTBizLevelData> levelsData = new ArrayList<PTBizLevelData>();
        public static ArrayList<PTCouponObject> savedCouponObects = new ArrayList<PTCouponObject>();
        public static ArrayList<PTCouponObject> couponsObjectsArray = new ArrayList<PTCouponObject>();
        public static ArrayList<PTLoyaltyObject> loyaltyObjectsArray = new ArrayList<PTLoyaltyObject>();

        /**
         * The private lists are reached through getters that hand out the same list object, not a
         * copy, so a caller's changes show up here.
         */
        private static ArrayList<BizModStructData> bizModStructArray = new ArrayList<BizModStructData>();
        private static ArrayList<BizNavigationObject> navigationItems = new ArrayList<BizNavigationObject>();
        private static ArrayList<OneButtonConfigurationData> engagementData = new ArrayList<OneButtonConfigurationData>();
        private static ArrayList<BizPersonalZoneObject> personalZone = new ArrayList<BizPersonalZoneObject>();
        private static JSONArray tabbar = new JSONArray();
        private static JSONArray bizFields = new JSONArray();
        /**
         * "1" or "0", set by the constructor, saveFavorite and deleteFavorite.
         */
        private static String in_favorites = "0";
        private static boolean is_admin = false;
        private static boolean is_active = true;
        private static boolean must_update = false;
        /**
         * True after a full answer, after fillDataDB, or through set_dataFull; false after a plain
         * get_biz answer.
         */
        private static boolean dataFull = false;
        private static String biz_num_mod = "";
        private static String biz_first_id = "0";
        private static String biz_first_name = "";
        private static String biz_menu_header = "";
        /**
         * These defaults hold until fillProperties runs; after it, a key the source lacks reads as
         * "" rather than the default.
         */
        private static String biz_layout = "1";
        private static String biz_mainmenu_view_type = "";
        private static String biz_lang_code = "";
        private static String biz_zooz_app_key = "";
        private static String biz_zooz_unique_id = "";
        private static String owner_zooz_merchant_id = "";
        private static String accept_cash = "0";
        private static String ess_currency = "";
        private static String ess_currency_symbol = "";
        private static String ess_tax = "0";
        private static String biz_cal_def_employee = "";
        private static String biz_cal_def_meeting = "";
        private static String[] biz_gallery = new String[0];
        private static PTBizLevelData selectedProduct = new PTBizLevelData();

        public static String get_in_favorites() { return in_favorites; }
        public static boolean get_is_admin() { return is_admin; }
        public static void set_is_active(boolean active) { is_active = active; }
        public static void set_must_update(boolean mustUpdate) { must_update = mustUpdate; }
        public static boolean get_must_update() { return must_update; }
        public static void set_dataFull(boolean full) { dataFull = full; }
        public static void set_biz_first_name(String name) { biz_first_name = name; }
        public static String get_biz_num_mod() { return biz_num_mod; }
        public static String get_biz_first_id() { return biz_first_id; }
        public static String get_biz_menu_header() { return biz_menu_header; }
        public static String get_biz_layout() { return biz_layout; }
        public static String get_biz_mainmenu_view_type() { return biz_mainmenu_view_type; }
        public static String get_biz_lang_code() { return biz_lang_code; }
        public static String get_biz_zooz_app_key() { return biz_zooz_app_key; }
        public static String get_biz_zooz_unique_id() { return biz_zooz_unique_id; }
        public static String get_owner_zooz_merchant_id() { return owner_zooz_merchant_id; }
        /**
         * Only the exact text "1" means cash is accepted.
         */
        public static boolean isAccept_cash() { return accept_cash.equals("1"); }
        public static String get_ess_currency() { return ess_currency; }
        /**
         * An empty tax reads as "0", e.g. when the answer had no ess_tax.
         */
        public static String get_ess_tax() { return ess_tax.isEmpty() ? "0" : ess_tax; }
        public static String get_biz_cal_def_employee() { return biz_cal_def_employee; }
        public static String get_biz_cal_def_meeting() { return biz_cal_def_meeting; }
        public static void set_biz_gallery(String[] gallery) { biz_gallery = gallery; }
        public static String[] get_biz_gallery() { return biz_gallery; }
        public static void set_selectedProduct(PTBizLevelData product) { selectedProduct = product; }
        public static PTBizLevelData get_selectedProduct() { return selectedProduct; }
        public static ArrayList<BizNavigationObject> getNavigationItemsArray() { return navigationItems; }
        public static ArrayList<OneButtonConfigurationData> getEngagementDataArray() { return engagementData; }
        public static ArrayList<BizPersonalZoneObject> get_biz_personal_zone() { return personalZone; }

        /**
         * Street, number and town, joined by spaces; "" when the business gave none.
         */
        public static String get_biz_full_address() {
            // Each part that isNullOrEmpty lets through is trimmed and joined with one space:
            // "Main St", " 5 " and an empty town give "Main St 5".
            StringBuilder address = new StringBuilder();
            for (String part : new String[]{bizGeneralInfoData.getBiz_addr_street(), bizGeneralInfoData.getBiz_addr_no(),
                    bizGeneralInfoData.getBiz_addr_town_id()}) {
                if (!appHelpers.isNullOrEmpty(part)) {
                    if (address.length() > 0) address.append(' ');
                    address.append(part.trim());
                }
            }
            return address.toString();
        }

        public static PTBizModData get_biz_module_with_id(String modId) {
            for (PTBizModData mod : bizModDataArray) {
                // The first module with that id wins; null when none matches.
                if (mod.getBiz_mod_id().equals(modId)) return mod;
            }
            return null;
        }

        /**
         * The first-level structure (its view type) of a module, or null when it has none.
         */
        public static BizModStructData get_biz_module_struct_for_modid(String modId) {
            for (BizModStructData struct : bizModStructArray) {
                // Only a structure for level "1" counts, and the first matching row wins.
                if (struct.getMs_mod_id().equals(modId) && struct.getMs_level_no().equals("1")) return struct;
            }
            return null;
        }

        /**
         * The modules of the main menu (the first-level ones), in order.
         */
        public static ArrayList<PTBizModData> get_filtered_modules_array() {
            ArrayList<PTBizModData> modules = new ArrayList<PTBizModData>();
            for (PTBizModData mod : bizModDataArray) {
                // "1".equals also copes with a module whose level is null, leaving it out of the
                // menu.
                if ("1".equals(mod.getLevel())) modules.add(mod);
            }
            return modules;
        }

        /**
         * The same modules as get_filtered_modules_array, keyed by their position ("0", "1", ...).
         */
        public static HashMap<String, Object> get_filtered_biz_modules() {
            HashMap<String, Object> modules = new HashMap<String, Object>();
            ArrayList<PTBizModData> list = get_filtered_modules_array();
            // Keys are positions as text: three menu modules give keys "0", "1" and "2".
            for (int i = 0; i < list.size(); i++) {
                modules.put(String.valueOf(i), list.get(i));
            }
            return modules;
        }

        /**
         * The module's position in the main menu, or -1 when the menu does not hold it.
         */
        public static int get_biz_modules_position(String modId) {
            ArrayList<PTBizModData> list = get_filtered_modules_array();
            for (int i = 0; i < list.size(); i++) {
                // The position counts only main-menu modules, so it can differ from the module's
                // index in bizModDataArray.
                if (list.get(i).getBiz_mod_id().equals(modId)) return i;
            }
            return -1;
        }

        /**
         * The business's registration fields in their order (bf_order): each field's type (the
         * customer_<type> layout), required flag, and its label and customer column from tbl_Fields.
         */
        public static ArrayList<BizRegistrationFieldsData> get_biz_fields() {
            ArrayList<JSONObject> fields = new ArrayList<JSONObject>();
            for (int i = 0; i < bizFields.length(); i++) {
                fields.add(bizFields.optJSONObject(i));
            }
            // Sorted numerically by bf_order, a missing or non-numeric one counting as 0;
            // List.sort is stable, so equal orders keep their array order.
            fields.sort((a, b) -> Integer.compare(a.optInt("bf_order"), b.optInt("bf_order")));
            // This static method gets no context, so it takes the application context from the
            // app's static getter.
            Context context = com.global.TalnonorApplication.getAppContext();
            dbUtils db = new dbUtils(context);
            ArrayList<BizRegistrationFieldsData> result = new ArrayList<BizRegistrationFieldsData>();
            for (JSONObject f : fields) {
                BizRegistrationFieldsData field = new BizRegistrationFieldsData();
                field.setF_id(f.optString("bf_f_id"));
                field.setF_type(f.optString("bf_type"));
                field.setF_req(f.optString("bf_req", "0"));
                // One query per field; a field with no tbl_Fields row keeps its label and column
                // name unset.
                Cursor dt = db.dbGetRows("SELECT f_label_id, f_db_name FROM tbl_Fields WHERE f_id = ?", field.getF_id());
                if (dt.moveToFirst()) {
                    // The label is the string resource named menu_label_ followed by f_label_id;
                    // getIdentifier returns 0 when there is no such resource, and the label is
                    // then "".
                    int label = context.getResources().getIdentifier("menu_label_" + dt.getString(0), "string", context.getPackageName());
                    field.setF_label(label == 0 ? "" : context.getString(label));
                    field.setF_db_name(dt.getString(1));
                }
                dt.close();
                result.add(field);
            }
            return result;
        }

        /**
         * The action bar's actions (tabbar) keyed by position ("0", "1", ...), leaving out the
         * actions whose fu_id is in exclude.
         */
        public static HashMap<String, Object> get_tabbar(ArrayList<String> exclude, Context context) {
            HashMap<String, Object> actions = new HashMap<String, Object>();
            for (int i = 0; i < tabbar.length(); i++) {
                JSONObject action = tabbar.optJSONObject(i);
                // exclude must not be null; entries that are not JSON objects are skipped too.
                if (action != null && !exclude.contains(action.optString("fu_id"))) {
                    // Keys count only the kept actions, so they have no gaps: with actions A, B, C
                    // and B excluded, A gets "0" and C gets "1".
                    actions.put(String.valueOf(actions.size()), action);
                }
            }
            return actions;
        }

        /**
         * The loaded content of one module level; a parent of "-1" takes every parent.
         */
        public static ArrayList<PTBizLevelData> get_biz_levelsWithParams(String modId, String levelNo, String parent) {
            ArrayList<PTBizLevelData> result = new ArrayList<PTBizLevelData>();
            // Nothing loaded gives an empty list.
            if (levelsData == null) return result;
            for (PTBizLevelData level : levelsData) {
                if (levelMatches(level, modId, levelNo, parent)) result.add(level);
            }
            return result;
        }

        /**
         * Forgets the loaded content of one module level before it is loaded again.
         */
        public static void clear_biz_levels(String modId, String levelNo, String parent) {
            if (levelsData == null) return;
            // Walks backwards so that removing an entry does not shift the ones still to be
            // checked.
            for (int i = levelsData.size() - 1; i >= 0; i--) {
                if (levelMatches(levelsData.get(i), modId, levelNo, parent)) levelsData.remove(i);
            }
        }

        private static boolean levelMatches(PTBizLevelData level, String modId, String levelNo, String parent) {
            // Ids are compared as the int's decimal text, so "07" never matches 7. A parent of
            // "-1" matches any parent: ("12", "2", "-1") takes every level-2 row of module 12.
            return String.valueOf(level.getLd_mod_id()).equals(modId)
                    && String.valueOf(level.getLd_level_no()).equals(levelNo)
                    && (parent.equals("-1") || String.valueOf(level.getLd_parent()).equals(parent));
        }

        /**
         * The signed-in customer's benefits stored for this business.
         */
        public static ArrayList<PTBenefitObject> get_benefits() {
            ArrayList<PTBenefitObject> benefits = new ArrayList<PTBenefitObject>();
            Cursor dt = new dbUtils(com.global.TalnonorApplication.getAppContext())
                    .dbGetRows("SELECT * FROM tbl_benefits WHERE bn_biz_id = ? ORDER BY bn_date DESC", bizGeneralInfoData.getBiz_id());
            for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
                PTBenefitObject benefit = new PTBenefitObject();
                // A non-numeric bn_id becomes 0 through toInt.
                benefit.setBenefitID(toInt(col(dt, "bn_id")));
                benefit.setType(col(dt, "bn_type"));
                benefits.add(benefit);
            }
            dt.close();
            return benefits;
        }

        /**
         * The orders stored for this business, newest first; a non-empty status keeps only the
         * orders in that status.
         */
        public static ArrayList<PTOrderObject> get_orders(String status) {
            ArrayList<PTOrderObject> orders = new ArrayList<PTOrderObject>();
            dbUtils db = new dbUtils(com.global.TalnonorApplication.getAppContext());
            // status must not be null; "" selects each order of the business.
            Cursor dt = status.isEmpty()
                    ? db.dbGetRows("SELECT * FROM tbl_orders WHERE ord_biz_id = ? ORDER BY ord_id DESC", bizGeneralInfoData.getBiz_id())
                    : db.dbGetRows("SELECT * FROM tbl_orders WHERE ord_biz_id = ? AND ord_status = ? ORDER BY ord_id DESC",
                    bizGeneralInfoData.getBiz_id(), status);
            for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) {
                PTOrderObject order = new PTOrderObject();
                order.setOrderID(col(dt, "ord_id"));
                order.setOrderServerID(col(dt, "ord_server_id"));
                order.setOrderLongID(col(dt, "ord_long_id"));
                order.setOrderDate(col(dt, "ord_date"));
                order.setSubTotal(col(dt, "ord_sub_total"));
                order.setVat(col(dt, "ord_vat"));
                order.setTotal(col(dt, "ord_total"));
                order.setOrderStatus(col(dt, "ord_status"));
                order.setOrderStatusName(col(dt, "ord_status_name"));
                order.setLastStatusDate(col(dt, "ord_status_date"));
                order.setPaymentMethodType(col(dt, "ord_paymentMethodType"));
                order.setPaymentStatus(col(dt, "ord_paymentStatus"));
                order.setShipName(col(dt, "ord_sip_name"));
                order.setShipCountry(col(dt, "ord_sip_country"));
                order.setShipState(col(dt, "ord_sip_state"));
                order.setShipCity(col(dt, "ord_sip_city"));
                order.setShipAddress1(col(dt, "ord_sip_address1"));
                order.setShipAddress2(col(dt, "ord_sip_address2"));
                order.setShipZip(col(dt, "ord_sip_zip"));
                order.setShipPhone(col(dt, "ord_sip_phone"));
                order.setComments(col(dt, "ord_comments"));
                order.setSippingPrice(col(dt, "ord_SippingPrice"));
                order.setShippingTypeID(col(dt, "ord_ShippingTypeID"));
                order.setShippingTypeName(col(dt, "ord_ShippingTypeName"));
                order.setShippingTypeDays(col(dt, "ord_ShippingTypeDays"));
                order.setCurrency(col(dt, "ord_currency"));
                order.setProductsAsString(col(dt, "ord_products"));
                ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
                try {
                    // ord_products is a JSON array of items; each becomes a map of five keys with
                    // "" for a missing key. Text that is not a JSON array leaves the product list
                    // empty, and a bad item stops the loop with the earlier items kept.
                    JSONArray items = new JSONArray(col(dt, "ord_products"));
                    for (int j = 0; j < items.length(); j++) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        for (String key : new String[]{"tri_name", "tri_quantity", "tri_price", "tri_variation_values", "md_icon"})
                            item.put(key, items.getJSONObject(j).optString(key));
                        products.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                order.setProducts(products);
                orders.add(order);
            }
            dt.close();
            return orders;
        }
    }
}
