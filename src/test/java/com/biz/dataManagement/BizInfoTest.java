/*
 * Tests BizInfo against a LocalServer that serves one business: filling it from the get_biz
 * answer, saving it as a favourite and reading it back from the local tables, refusing an answer
 * without the business, and filtering the tab bar. Every assertion reads the static
 * BizInfo.BizProperty, so the values checked come from whichever BizInfo last filled it. setUp
 * starts a new server for each test and tearDown stops it.
 */
package com.biz.dataManagement;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import devTools.LocalServer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BizInfoTest {
    /**
     * The business id used in the server's answers and in every BizInfo the tests build.
     */
    private static final String BIZ = "178720";
    private LocalServer server;
    private Context context;

    /** One business as get_biz_free_style answers it; full adds the module content. */
    private static String bizAnswer(boolean full) throws JSONException {
        JSONObject biz = new JSONObject();
        // Keys the assertions don't read are set to empty strings first; the puts below give
        // values to the keys the tests check.
        for (String key : new String[]{"biz_info", "biz_logo", "biz_office_tele", "biz_mobile_tele", "biz_email",
                "biz_addr_town_id", "biz_addr_state_id", "biz_addr_country_id", "biz_theme_id", "biz_theme_transparent",
                "biz_theme_font", "biz_theme_font_color", "biz_theme_head_color", "biz_theme_feel", "biz_theme_bckg_type",
                "biz_theme_tabbar_type", "biz_theme_shade_type", "biz_theme_navbar_type", "biz_theme_sidebar_type",
                "biz_theme_magic_type", "biz_theme_shadow_alpha", "biz_zooz_app_key", "biz_zooz_unique_id",
                "owner_zooz_merchant_id", "ess_currency_symbol", "biz_theme_icon_type", "biz_theme_color3",
                "biz_theme_color4", "biz_theme_color5", "biz_theme_color6", "biz_theme_color7", "biz_cal_def_employee",
                "biz_cal_def_meeting", "biz_category_id"}) {
            biz.put(key, "");
        }
        // biz_modules lists News (mod 3) then Shop (mod 9), so Shop sits at position 1.
        // biz_modules_struct has an entry only for mod 3, and the tab bar holds Call (fu_id 3) and
        // Share (fu_id 5).
        biz.put("biz_id", BIZ).put("biz_short_name", "Bongo Cafe").put("biz_icon", "icon.png")
                .put("biz_addr_street", "Herzl").put("biz_addr_no", "12").put("biz_info_img", new JSONArray().put("a.jpg"))
                .put("biz_first_id", "0").put("biz_num_mod", "2").put("biz_menu_header", "Menu").put("biz_layout", "3")
                .put("biz_theme_name", "ocean").put("biz_theme_color1", "#112233").put("biz_theme_color2", "#FFFFFF")
                .put("biz_mainmenu_view_type", "MenuGrid").put("biz_lang_code", "en").put("accept_cash", "1")
                .put("ess_currency", "USD").put("ess_tax", "17")
                .put("biz_modules", new JSONArray()
                        .put(new JSONObject().put("row_id", "1").put("biz_mod_mod_id", "3").put("biz_mod_mod_name", "News"))
                        .put(new JSONObject().put("row_id", "2").put("biz_mod_mod_id", "9").put("biz_mod_mod_name", "Shop")))
                .put("biz_modules_struct", new JSONArray()
                        .put(new JSONObject().put("ms_mod_id", "3").put("ms_level_no", "1").put("ms_view_type", "List")))
                .put("biz_fields", new JSONArray()).put("pzArray", new JSONArray())
                .put("tabbar", new JSONArray()
                        .put(new JSONObject().put("fu_id", "3").put("fu_label", "Call"))
                        .put(new JSONObject().put("fu_id", "5").put("fu_label", "Share")))
                .put("biz_navigation", new JSONArray().put(new JSONObject().put("bnv_index", "0").put("bnv_mod_id", "3")
                        .put("bnv_name", "News").put("bnv_view_type", "List")));
        // Only the full answer carries biz_level_2: one level row for mod 3 at level 1 with parent
        // 0, whose md_info is the text the favourite test reads back.
        if (full) {
            biz.put("biz_level_2", new JSONArray().put(new JSONObject().put("md_row_id", "41").put("md_biz_id", BIZ)
                    .put("md_mod_id", "3").put("md_level_no", "1").put("md_parent", "0").put("md_index", "0")
                    .put("md_icon", "").put("md_head", "Opening day").put("md_desc", "").put("md_loc", "")
                    .put("md_date", "").put("md_info", "We open on Sunday").put("md_score", "0").put("md_price", "0")
                    .put("cnt", "0").put("md_next_view", "").put("md_type", "").put("md_bool1", "0").put("md_bool2", "0")));
        }
        return new JSONObject().put("rows", new JSONArray().put(biz)).toString();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The dbUpdate check and upgrade run on the app context before any BizInfo is built, so
        // the local tables exist for saveFavorite and fillDataDB.
        dbUpdate updater = new dbUpdate();
        updater.needUpdate(context);
        updater.upgradeDB(context);
        // Each path answers with its JSON; a test can replace an answer later, as the refusal test
        // does.
        server = new LocalServer()
                .answer("/api/get_biz_free_style.php", bizAnswer(false))
                .answer("/api/get_biz_full_free_style.php", bizAnswer(true));
        // Points the session value talnonorUrl at this server, so the requests made through appApi
        // reach it.
        appHelpers.setSession("talnonorUrl", server.url(), context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void businessSavedAsFavouriteReadsBackTheSameAndIsDeleted() throws Exception {
        BizInfo bi = new BizInfo(BIZ, context);
        // Before the business is saved, a new BizInfo reports in_favorites as "0".
        assertEquals("0", BizInfo.BizProperty.get_in_favorites());
        bi.fillData(appApi.get_biz(BIZ, context), context);
        assertEquals("3", BizInfo.BizProperty.get_biz_layout());
        assertEquals("Bongo Cafe", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());

        bi.saveFavorite(context, true);
        assertTrue(appHelpers.inFavorites(BIZ, context));

        // a later start reads the installed copy from the local tables
        BizInfo.BizProperty.themeObject = new PTBizThemeObject();
        // The theme object is reset just above, so the theme checks below can pass only from what
        // fillDataDB reads, not from what fillData left in the static property.
        BizInfo stored = new BizInfo(BIZ, context);
        assertEquals("1", BizInfo.BizProperty.get_in_favorites());
        stored.fillDataDB(BIZ, context);
        assertEquals("3", BizInfo.BizProperty.get_biz_layout());
        // The stored theme name is the served "ocean" with "/android" appended.
        assertEquals("ocean/android", BizInfo.BizProperty.themeObject.getBiz_theme_name());
        assertEquals("#112233", BizInfo.BizProperty.themeObject.getBiz_theme_color1());
        // The full address joins biz_addr_street and biz_addr_no with a space: "Herzl" and "12"
        // give "Herzl 12".
        assertEquals("Herzl 12", BizInfo.BizProperty.get_biz_full_address());
        assertTrue(BizInfo.BizProperty.isAccept_cash());
        assertEquals("List", BizInfo.BizProperty.get_biz_module_struct_for_modid("3").getMs_view_type());
        assertEquals("Shop", BizInfo.BizProperty.get_biz_module_with_id("9").getBiz_mod_name());
        // Shop is the second entry of biz_modules, so its position is 1.
        assertEquals(1, BizInfo.BizProperty.get_biz_modules_position("9"));
        assertEquals("News", BizInfo.BizProperty.getNavigationItemsArray().get(0).getName());
        ArrayList<PTBizLevelData> news = BizInfo.BizProperty.get_biz_levelsWithParams("3", "1", "0");
        // This text is only in the full answer, so saving the favourite must have fetched
        // get_biz_full_free_style. The row matches on mod 3, level 1 and parent 0, and its md_info
        // comes back as the big info.
        assertEquals("We open on Sunday", news.get(0).getLd_big_info());

        // Deleting the favourite removes it, and a BizInfo built afterwards reports "0" again.
        stored.deleteFavorite(context);
        assertFalse(appHelpers.inFavorites(BIZ, context));
        new BizInfo(BIZ, context);
        assertEquals("0", BizInfo.BizProperty.get_in_favorites());
    }

    @Test
    public void anAnswerWithoutTheBusinessIsRefused() throws Exception {
        // Replaces the normal answer with a bare "0" for this test only.
        server.answer("/api/get_biz_free_style.php", "0");
        // The answer is fetched outside the try, so only a JSONException from fillData satisfies
        // the test.
        ArrayList<HashMap<String, Object>> answer = appApi.get_biz(BIZ, context);
        try {
            new BizInfo(BIZ, context).fillData(answer, context);
            fail("an answer of 0 filled the business");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void tabbarLeavesOutExcludedActionsAndRenumbers() throws Exception {
        new BizInfo(BIZ, context).fillData(appApi.get_biz(BIZ, context), context);
        ArrayList<String> exclude = new ArrayList<>();
        exclude.add("3");
        // Excluding fu_id "3" drops Call. Share is left and is keyed "0" rather than by its old
        // place, so the remaining actions are renumbered from zero.
        HashMap<String, Object> actions = BizInfo.BizProperty.get_tabbar(exclude, context);
        assertEquals(1, actions.size());
        assertEquals("Share", ((JSONObject) actions.get("0")).getString("fu_label"));
        // Mod 9 has no entry in biz_modules_struct, so its struct is null.
        assertNull(BizInfo.BizProperty.get_biz_module_struct_for_modid("9"));
    }
}
