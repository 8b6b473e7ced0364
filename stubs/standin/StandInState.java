/*
 * Stand-in for the maker's server: the state it keeps in memory (seeded from seed.json) and the
 * answers of its api/<name>.php endpoints, in the shapes the app parses. An endpoint is one entry of
 * `endpoints` (by file name), an app_admin.php action one entry of `adminActions`, a get_push.php
 * action one entry of `pushActions`, a user_payment_request.php action one entry of
 * `paymentRequestActions`, a user_forms.php action one of `formActions`, a user_documents.php
 * action one of `documentActions`, a user_class.php action one of `classActions`. A business of
 * the seed with "copy_of": "<biz_id>" takes every key of that earlier business except its content
 * (CONTENT_KEYS: levels, pushes, ratings, coupons, loyalty cards, payment requests, benefits,
 * meetings, classes, documents, chat greetings), then its own keys (its custom forms go with its
 * modules, and its employees and meeting types with its calendar, so a copy keeps them).
 * Text in content rows may hold "{url}", the stand-in's own address (for files it serves: PDF,
 * audio, video, pictures given by full address).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInState {

    /** Computes one answer from the request's parameters (query string and form body merged). */
    interface Handler {
        String answer(Map<String, String> p) throws JSONException;
    }

    /** Fields of a module content row, with the value a row of the seed may leave out. */
    private static final String[][] LEVEL_FIELDS = {
            {"md_icon", ""}, {"md_head", ""}, {"md_desc", ""}, {"md_loc", ""}, {"md_date", ""}, {"md_info", ""},
            {"md_score", "0"}, {"md_price", "0"}, {"md_next_view", ""}, {"md_type", ""}, {"md_bool1", "0"},
            {"md_bool2", "0"}, {"md_link", ""}, {"md_albums", "0"}, {"md_photos", "0"}, {"md_original_price", "0"},
            {"variations_count", "0"}, {"item_type", "0"}, {"item_sku", ""}};

    /** Fields of a pack as PackInfo.fillData reads them, with the value a seed pack may leave out. */
    private static final String[][] PACK_FIELDS = {
            {"pack_label", ""}, {"pack_label_color", "#FF000000"}, {"pack_icon_text_color", "#FF000000"},
            {"pack_menu_1", ""}, {"pack_menu_2", ""}, {"pack_menu_3", ""}, {"pack_menu_4", ""}, {"pack_menu_5", ""},
            {"pack_font", "avantgargotitctregular.ttf"}, {"pack_mail_subject", ""}, {"pack_email", ""},
            {"pack_share_subject", ""}, {"pack_share_body", ""}, {"pack_about_text", ""}};

    /** Fields of a push message as pushManager.fillDataPush reads them, with their defaults. */
    private static final String[][] PUSH_FIELDS = {
            {"push_html", ""}, {"push_message", ""}, {"push_open_time", ""}, {"push_sent_time", ""},
            {"push_in_server", "1"}, {"push_header", ""}, {"push_type", "1"}, {"push_external_id", ""},
            {"push_level", "1"}, {"push_mod_id", "1"}, {"push_view_android", "Info"}};

    /** Keys of a business that are the server's own content, not fields of the get_biz answer. */
    private static final List<String> STATE_KEYS = Arrays.asList("levels", "pushes", "account", "ratings", "coupons", "loyalty",
            "shipping", "requests", "forms", "benefits", "meetings", "employees", "meet_types", "classes", "documents", "chat",
            "groups");
    /** Keys of a business that a "copy_of" business doesn't take over. */
    private static final List<String> CONTENT_KEYS = Arrays.asList("levels", "pushes", "ratings", "coupons", "loyalty",
            "requests", "benefits", "meetings", "classes", "documents", "chat");

    /** News items per get_news page. */
    private static final int NEWS_PAGE = 5;
    private static final DateTimeFormatter SQL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    private final Map<String, Handler> endpoints = new HashMap<String, Handler>();
    private final Map<String, Handler> adminActions = new HashMap<String, Handler>();
    private final Map<String, Handler> pushActions = new HashMap<String, Handler>();
    private final Map<String, Handler> paymentRequestActions = new HashMap<String, Handler>();
    private final Map<String, Handler> formActions = new HashMap<String, Handler>();
    private final Map<String, Handler> documentActions = new HashMap<String, Handler>();
    private final Map<String, Handler> classActions = new HashMap<String, Handler>();

    /**
     * Businesses by biz_id: the get_biz fields, plus "levels" (content rows; a shop product may add
     * "featured", "attributes" and "variants"), "pushes", "account", "ratings" (device to its score,
     * 0 to 5), "coupons", "loyalty", "shipping" ({home_country, methods}), "requests" (payment
     * requests, see orderRow), "forms" (custom forms, see getFieldsList), "benefits" (personal
     * benefits, see zoneBenefits), "meetings" (appointments, see zoneMeetings; set_meeting adds
     * to them), "employees" (see getEmployees), "meet_types" (see getMeetTypes), "classes" (see
     * classRow), "documents" (sent by the business, see documentRow) and "chat" (greetings, see
     * chatOf). A business with "biz_sub_category_id" is listed in the market (see marketRow), with
     * "editors_pick" ("1" for the editors' choice), its place ("lati", "long") and "created_ip" (the
     * address it was created from, which app_market.php action=checkIp looks up).
     */
    private final Map<String, JSONObject> businesses = new LinkedHashMap<String, JSONObject>();
    /** Business id to its version, raised by every change to the business. */
    private final Map<String, Integer> versions = new HashMap<String, Integer>();
    /** "bizid|device" to the version that device last installed (set_is_updated). */
    private final Map<String, Integer> installed = new HashMap<String, Integer>();
    /** Business id to its number of visits (set_stats). */
    private final Map<String, Integer> visits = new HashMap<String, Integer>();
    /** Business id to the devices that hold it as a favourite (set_favorites / unset_favorites). */
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    /** "push_id|device" to the time the device opened that push (get_push action=setOpen). */
    private final Map<String, String> pushesOpened = new HashMap<String, String>();
    /** Redeem code to its claim: couponID, bizid, device, claimed and redeemed (epoch seconds, "" until redeemed). */
    private final Map<String, JSONObject> claims = new LinkedHashMap<String, JSONObject>();
    /** "card_id|device" to that customer's card: customer_card_id, stamps, customer_card_code, customer_card_redeemed. */
    private final Map<String, JSONObject> customerCards = new HashMap<String, JSONObject>();
    /** The last customer_card_id given (a redeemed card's next one takes a new id). */
    private long lastCustomerCardId = 0;
    /** "push_id|device" to the time the push reached the device (get_push action=delivered). */
    private final Map<String, String> pushesDelivered = new HashMap<String, String>();
    /**
     * "bizid|customerID" (customerID: the device) to the business's customer saved by set_customer
     * or get_customer_number: cust_id, cust_number, bizid, customerID, the cust_* fields sent
     * (cust_first_name, cust_email, cust_phone1...), cust_pic and updated.
     */
    private final Map<String, JSONObject> customers = new LinkedHashMap<String, JSONObject>();
    /**
     * Orders placed with set_customer_order, oldest first: the fields the app sent (ORDER_FIELDS,
     * items as a JSON array) with bizid, customerID, cust_id and the server's recordID, long_id,
     * date, status_id, status_date and payment_status ("0": the stand-in never takes a payment).
     */
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    /**
     * "bizid|device" to the phone check under way (validate_phone_number): phone ("+" and digits)
     * and code (six digits), until validate_phone_code takes it.
     */
    private final Map<String, JSONObject> phoneChecks = new HashMap<String, JSONObject>();
    /** Modules customers asked for (ask_for_module), oldest first: bizid, modid, custName, device, date. */
    private final List<JSONObject> moduleRequests = new ArrayList<JSONObject>();
    /**
     * Chat messages of every business, oldest first: ch_id (one numbering for all), bizid,
     * cust_id (the customer's device), ch_message, ch_dir ("0" from the customer, "1" from the
     * business) and ch_time (UTC).
     */
    private final List<JSONObject> chat = new ArrayList<JSONObject>();
    /**
     * Documents of customers, oldest first: files sent with user_documents (the document's
     * fields, see documentRow, with bizid and customerID) and custom forms sent with user_forms
     * (type "form", with formid and values: field id to value).
     */
    private final List<JSONObject> documents = new ArrayList<JSONObject>();
    /**
     * Class sign-ups (user_class setClassesDates), oldest first: signup_id (numbered with the
     * meetings' meet_id), bizid, class_id, ccd_id (the class date), customerID (the device),
     * comments and date (UTC).
     */
    private final List<JSONObject> classSignUps = new ArrayList<JSONObject>();
    /** Files the stand-in serves by path ("/cust_pic/<bizid>/<name>", "/documents/<bizid>/<id>/<name>"). */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** "bizid|customerID|device|pic_version": a device that got that customer's picture (get_customers). */
    private final Set<String> picturesSeen = new HashSet<String>();
    /** News item (md_row_id) to the devices that like it (set_tap_like). */
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    /** Makes the phone check codes. */
    private final Random random = new Random();
    /** The stand-in's own address, put for "{url}" in content. */
    private String url = "";
    private final List<JSONObject> owners = new ArrayList<JSONObject>();
    private final JSONArray categories;
    private final JSONObject newApp;

    /**
     * The packs of the pack front end (seed "packs"): each a get_pack.php row (see PACK_FIELDS) plus
     * "apps", the biz_ids of its businesses in the order the pack shows them.
     */
    private final JSONArray packs;
    /** The app themes (seed "themes"): the biz_theme_* settings, color_id, style_id, cat_id, preview_images. */
    private final JSONArray themes;
    private final JSONArray themeColors;
    private final JSONArray themeStyles;
    /** The plans an app can be on (seed "plans"): plan_id, plan_name, plan_price, plan_group, is_annual. */
    private final JSONArray plans;
    /** The permissions each plan group grants (seed "plan_permissions"): [{"name": ...}], as adminManager.fillPermission reads them. */
    private final JSONObject planPermissions;
    /** Invoice id to its invoice: invoiceID, bizid, planID, status ("open" or "cancelled"). */
    private final Map<String, JSONObject> invoices = new LinkedHashMap<String, JSONObject>();
    /** The last id given to a shop row, attribute or value the owner added (above the seed's). */
    private long lastShopId = 90000;
    /** Open payments of the payment service's stand-in, by their token. */
    private final Map<String, JSONObject> payments = new LinkedHashMap<String, JSONObject>();
    /** The payment service's merchants (seed "zooz_merchants"), by merchant id: their programs and each one's methods. */
    private final JSONObject merchants;

    private StandInState(JSONObject seed) throws JSONException {
        JSONArray bizList = seed.getJSONArray("businesses");
        for (int i = 0; i < bizList.length(); i++) {
            JSONObject biz = bizList.getJSONObject(i);
            if (biz.has("copy_of")) biz = copyOf(biz);
            businesses.put(biz.getString("biz_id"), biz);
            versions.put(biz.getString("biz_id"), 1);
        }
        JSONArray ownerList = seed.getJSONArray("owners");
        for (int i = 0; i < ownerList.length(); i++) {
            owners.add(ownerList.getJSONObject(i));
        }
        categories = seed.getJSONArray("categories");
        newApp = seed.getJSONObject("new_app");
        packs = seed.getJSONArray("packs");
        themes = seed.getJSONArray("themes");
        themeColors = seed.getJSONArray("theme_colors");
        themeStyles = seed.getJSONArray("theme_styles");
        plans = seed.getJSONArray("plans");
        merchants = seed.getJSONObject("zooz_merchants");
        planPermissions = seed.getJSONObject("plan_permissions");

        endpoints.put("get_biz_free_style", p -> getBiz(p, false));
        endpoints.put("get_biz_full_free_style", p -> getBiz(p, true));
        endpoints.put("get_need_update", this::getNeedUpdate);
        endpoints.put("set_is_updated", this::setIsUpdated);
        endpoints.put("get_active", this::getActive);
        endpoints.put("set_stats", this::setStats);
        endpoints.put("app_admin", this::appAdmin);
        endpoints.put("forgot_password", this::forgotPassword);
        endpoints.put("get_admin_exist", this::getAdminExist);
        endpoints.put("get_subs", this::getSubs);
        endpoints.put("get_levels_free_style", this::getLevels);
        endpoints.put("get_personal_zone", this::getPersonalZone);
        endpoints.put("get_news", this::getNews);
        endpoints.put("set_favorites", p -> setFavorite(p, true));
        endpoints.put("unset_favorites", p -> setFavorite(p, false));
        endpoints.put("set_rate", this::setRate);
        endpoints.put("get_rate", this::getRate);
        endpoints.put("get_push", this::getPush);
        endpoints.put("get_coupons", this::getCoupons);
        endpoints.put("claim_coupon", this::claimCoupon);
        endpoints.put("get_is_redeemed", this::getIsRedeemed);
        endpoints.put("get_loyalty", this::getLoyalty);
        endpoints.put("get_shop_display", this::getShopDisplay);
        endpoints.put("calculate_shipping", this::calculateShipping);
        endpoints.put("set_customer", this::setCustomer);
        endpoints.put("get_customer_number", this::getCustomerNumber);
        endpoints.put("set_customer_order", this::setCustomerOrder);
        endpoints.put("user_payment_request", this::userPaymentRequest);
        endpoints.put("validate_phone_number", this::validatePhoneNumber);
        endpoints.put("validate_phone_code", this::validatePhoneCode);
        endpoints.put("get_customers", this::getCustomers);
        endpoints.put("ask_for_module", this::askForModule);
        endpoints.put("get_chat", this::getChat);
        endpoints.put("user_forms", this::userForms);
        endpoints.put("user_documents", this::userDocuments);
        endpoints.put("get_employees", this::getEmployees);
        endpoints.put("get_meet_types", this::getMeetTypes);
        endpoints.put("get_meetings_list", this::getMeetingsList);
        endpoints.put("set_meeting", this::setMeeting);
        endpoints.put("get_cust_meetings", this::getCustMeetings);
        endpoints.put("user_class", this::userClass);
        endpoints.put("app_market", this::appMarket);
        endpoints.put("get_category", this::getCategory);
        endpoints.put("get_sub_category", this::getSubCategory);
        endpoints.put("get_biz_list", this::getBizList);
        endpoints.put("search", this::search);
        endpoints.put("get_near_me", this::getNearMe);
        endpoints.put("get_feed", this::getFeed);
        endpoints.put("set_tap_like", this::setTapLike);
        endpoints.put("get_pack", this::getPack);
        endpoints.put("get_pack_apps", this::getPackApps);

        adminActions.put("login", this::login);
        adminActions.put("logout", this::logout);
        adminActions.put("categoryList", this::categoryList);
        adminActions.put("createApp", this::createApp);
        adminActions.put("getAppData", this::getAppData);
        adminActions.put("getCustomer", this::getCustomer);
        adminActions.put("setContactDetails", this::saveAppFields);
        adminActions.put("setAddress", this::saveAppFields);
        adminActions.put("setBrand", this::setBrand);
        adminActions.put("setWorkHours", this::setWorkHours);
        adminActions.put("storeListing", this::storeListing);
        adminActions.put("setStoreListing", this::setStoreListing);
        adminActions.put("getSettings", this::getSettings);
        adminActions.put("setSettings", this::setSettings);
        adminActions.put("setLayout", this::setLayout);
        adminActions.put("getThemes", this::getThemes);
        adminActions.put("setTheme", this::setTheme);
        adminActions.put("plans", p -> new JSONObject().put("plans", plans).toString());
        adminActions.put("createInvoice", this::createInvoice);
        adminActions.put("cancelInvoice", this::cancelInvoice);
        adminActions.put("getGroupsList", this::getGroupsList);
        adminActions.put("editGroup", this::editGroup);
        adminActions.put("deleteGroup", this::deleteGroup);
        adminActions.put("getGroupCustomers", this::getGroupCustomers);
        adminActions.put("saveGroupCustomers", this::saveGroupCustomers);
        adminActions.put("setCustomerGroups", this::setCustomerGroups);
        adminActions.put("setCustomerDetails", this::setCustomerDetails);
        adminActions.put("redeemCoupon", this::redeemCoupon);
        adminActions.put("redeemReward", this::redeemReward);
        adminActions.put("punchLoyalty", this::punchLoyalty);
        adminActions.put("getOrdersList", this::getOrdersList);
        adminActions.put("getProductsList", this::getProductsList);
        adminActions.put("getCategoriesList", this::getCategoriesList);
        adminActions.put("setProductDetails", this::setProductDetails);
        adminActions.put("getEmployeesList", this::getEmployeesList);
        adminActions.put("getCouponsList", this::getCouponsList);
        adminActions.put("editCoupon", this::editCoupon);
        adminActions.put("getRewardsList", this::getRewardsList);
        adminActions.put("setLoyaltyDetails", this::setLoyaltyDetails);
        adminActions.put("saveLoyaltyStamps", this::saveLoyaltyPart);
        adminActions.put("saveLoyaltyRewards", this::saveLoyaltyPart);
        adminActions.put("hideReward", this::changeReward);
        adminActions.put("deleteReward", this::changeReward);
        adminActions.put("hideCoupon", this::changeCoupon);
        adminActions.put("deleteCoupon", this::changeCoupon);
        adminActions.put("getServicesList", this::getServicesList);
        adminActions.put("editEmployee", this::editEmployee);
        adminActions.put("editService", this::editService);
        adminActions.put("employeeStatus", this::changeStaff);
        adminActions.put("serviceStatus", this::changeStaff);
        adminActions.put("deleteEmployee", this::changeStaff);
        adminActions.put("deleteService", this::changeStaff);
        adminActions.put("saveEmployeeService", this::saveEmployeeService);
        adminActions.put("saveServiceEmployee", this::saveServiceEmployee);
        adminActions.put("getClassesList", this::getClassesList);
        adminActions.put("setClassDetails", this::setClassDetails);
        adminActions.put("addClassDate", this::addClassDate);
        adminActions.put("hideClass", this::changeClass);
        adminActions.put("deleteClass", this::changeClass);
        adminActions.put("deleteDate", this::changeClass);
        adminActions.put("getDateCustomers", this::getDateCustomers);
        adminActions.put("saveDateCustomers", this::saveDateCustomers);
        adminActions.put("saveAttributes", this::saveAttributes);
        adminActions.put("deleteAttribute", this::deleteAttribute);
        adminActions.put("hideProduct", this::changeProduct);
        adminActions.put("setProductFeatured", this::changeProduct);
        adminActions.put("deleteProduct", this::changeProduct);
        adminActions.put("saveProductCategory", this::saveProductCategory);
        adminActions.put("saveCategoryProduct", this::saveCategoryProduct);
        adminActions.put("editCategory", this::editCategory);
        adminActions.put("categoryStatus", this::changeCategory);
        adminActions.put("deleteCategory", this::changeCategory);
        adminActions.put("setOrderStatus", p -> setOrderField(p, "status_id", "[1-5]"));
        adminActions.put("setOrderPaymentStatus", p -> setOrderField(p, "payment_status", "[01]"));

        pushActions.put("setOpen", this::setPushOpen);
        pushActions.put("delivered", this::setPushDelivered);
        pushActions.put("getGreeting", this::getGreeting);

        paymentRequestActions.put("getSingleRequest", this::getSingleRequest);

        formActions.put("getFieldsList", this::getFieldsList);
        formActions.put("saveCustomForm", this::saveCustomForm);

        documentActions.put("sendFile", this::sendFile);

        classActions.put("getClasses", this::getClasses);
        classActions.put("getClassesDates", this::getClassesDates);
        classActions.put("setClassesDates", this::setClassesDates);
    }

    /** The seed business with "copy_of": the named earlier business's keys but its content, then its own. */
    private JSONObject copyOf(JSONObject seedBiz) throws JSONException {
        JSONObject original = businesses.get(seedBiz.getString("copy_of"));
        if (original == null) throw new JSONException("copy_of names no earlier business: " + seedBiz.getString("copy_of"));
        JSONObject biz = new JSONObject(original.toString());
        for (String key : CONTENT_KEYS) {
            biz.remove(key);
        }
        for (Iterator<String> keys = seedBiz.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("copy_of")) biz.put(key, seedBiz.get(key));
        }
        if (!biz.has("levels")) biz.put("levels", new JSONArray());
        return biz;
    }

    static StandInState load(Path seedFile) throws IOException, JSONException {
        return new StandInState(new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)));
    }

    /** The answer of api/<name>.php; "0" for an unknown endpoint. */
    synchronized String answer(String name, Map<String, String> p) {
        Handler handler = endpoints.get(name);
        if (handler == null) {
            return unknown(name + ".php");
        }
        try {
            return handler.answer(p);
        } catch (JSONException e) {
            System.err.println("standin: " + name + ".php failed: " + e.getMessage());
            return "0";
        }
    }

    /** The address the server answers on, put for "{url}" in content rows. */
    void useUrl(String serverUrl) {
        url = serverUrl;
    }

    /** A file the stand-in keeps (a customer's picture, a document sent), by its path; null when none. */
    synchronized byte[] storedFile(String path) {
        return files.get(path);
    }

    /** The page colour (biz_theme_color4) of the theme of that name, as a business or the theme list holds it; null when none. */
    synchronized String themePageColor(String themeName) {
        for (JSONObject biz : businesses.values()) {
            if (themeName.equals(biz.optString("biz_theme_name"))) return biz.optString("biz_theme_color4", null);
        }
        for (int i = 0; i < themes.length(); i++) {
            if (themeName.equals(themes.optJSONObject(i).optString("biz_theme_name"))) return themes.optJSONObject(i).optString("biz_theme_color4", null);
        }
        return themeName.equals(newApp.optString("biz_theme_name")) ? newApp.optString("biz_theme_color4", null) : null;
    }

    /** The text with "{url}" replaced by the stand-in's address. */
    private String expand(String text) {
        return text.replace("{url}", url);
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(SQL_TIME);
    }

    /** Call after any change to a business, so devices that installed it are told to update. */
    void changed(String bizId) {
        versions.merge(bizId, 1, Integer::sum);
    }

    private static String unknown(String what) {
        System.err.println("standin: no answer for " + what);
        return "0";
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** A filter value the app really chose: not empty, "0" or "null" (an unset session value). */
    private static boolean given(String value) {
        return !value.isEmpty() && !value.equals("0") && !value.equals("null");
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the business app ----

    /** get_biz_free_style / get_biz_full_free_style: {"rows":[business]}, "0" for an unknown one. */
    private String getBiz(Map<String, String> p, boolean full) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject row = new JSONObject();
        for (Iterator<String> keys = biz.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!STATE_KEYS.contains(key)) row.put(key, biz.get(key));
        }
        row.put("biz_num_mod", String.valueOf(biz.getJSONArray("biz_modules").length()));
        if (full) row.put("biz_level_2", levelRows(biz));
        return new JSONObject().put("rows", new JSONArray().put(row)).toString();
    }

    /** The business's content rows as appApi.get_levels reads them, with child counts. */
    private JSONArray levelRows(JSONObject biz) throws JSONException {
        JSONArray levels = biz.getJSONArray("levels");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < levels.length(); i++) {
            rows.put(levelRow(biz, levels.getJSONObject(i)));
        }
        return rows;
    }

    /**
     * A content row of the business (seeded, or a computed product page element), with every key
     * appApi.get_levels reads ("{url}" expanded); a product with "variants" counts them in
     * variations_count.
     */
    private JSONObject levelRow(JSONObject biz, JSONObject level) throws JSONException {
        JSONArray levels = biz.getJSONArray("levels");
        JSONObject row = new JSONObject();
        row.put("md_row_id", level.getString("md_row_id"));
        row.put("md_biz_id", biz.getString("biz_id"));
        row.put("md_mod_id", level.getString("md_mod_id"));
        row.put("md_level_no", level.getString("md_level_no"));
        row.put("md_parent", level.optString("md_parent", "0"));
        for (String[] field : LEVEL_FIELDS) {
            row.put(field[0], expand(level.optString(field[0], field[1])));
        }
        row.put("currency", level.optString("currency", biz.getString("ess_currency")));
        JSONObject images = new JSONObject();
        JSONObject seedImages = level.optJSONObject("biz_level_img");
        for (Iterator<String> keys = seedImages == null ? new JSONObject().keys() : seedImages.keys(); keys.hasNext(); ) {
            String key = keys.next();
            images.put(key, expand(seedImages.getString(key)));
        }
        row.put("biz_level_img", images);
        if (level.has("attributeValues")) row.put("attributeValues", level.getJSONArray("attributeValues"));
        if (level.has("variants")) row.put("variations_count", String.valueOf(level.getJSONArray("variants").length()));
        int children = 0;
        int position = 1;
        for (int j = 0; j < levels.length(); j++) {
            JSONObject other = levels.getJSONObject(j);
            if (other == level) position = j + 1;
            if (other.getString("md_mod_id").equals(level.getString("md_mod_id"))
                    && other.optString("md_parent", "0").equals(level.getString("md_row_id"))) children++;
        }
        row.put("md_index", level.optString("md_index", String.valueOf(position)));
        row.put("cnt", String.valueOf(children));
        return row;
    }

    /**
     * get_levels_free_style.php (bizid, mod_id, level_no, parent, category, subcategory, qs, prodId):
     * {"rows":[content rows]} of that module level under that parent, by md_index. Parent "-1" takes
     * every parent, prodId (when given) only that row, qs only rows whose head or description holds
     * the text. A row naming a "category" / "subcategory" shows only under that one. The level under
     * a shop product (parent) is its product page: the elements computed from the product (see
     * productPage), then its own rows, and {"variants":[...]} of the product (empty when it has
     * none, so the app forgets the last product's). "0" for an unknown business or when no row
     * matches (the app's "nothing here" answer).
     */
    private String getLevels(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        String parent = param(p, "parent");
        String prodId = param(p, "prodId");
        String text = param(p, "qs").trim().toLowerCase(Locale.ROOT);
        JSONArray levels = biz.getJSONArray("levels");
        JSONObject product = findLevel(biz, parent);
        if (product != null && !(isShopProduct(product) && product.getString("md_mod_id").equals(param(p, "mod_id"))
                && number(product.getString("md_level_no")) + 1 == number(param(p, "level_no")))) product = null;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            if (!level.getString("md_mod_id").equals(param(p, "mod_id"))
                    || !level.getString("md_level_no").equals(param(p, "level_no"))
                    || !(parent.equals("-1") || (isShopProduct(level) ? categoriesOf(level).contains(parent)
                            : level.optString("md_parent", "0").equals(parent)))
                    || level.optString("md_visible", "1").equals("0")
                    || (given(prodId) && !level.getString("md_row_id").equals(prodId))
                    || !(level.optString("md_head") + "\n" + level.optString("md_desc")).toLowerCase(Locale.ROOT).contains(text)
                    || !inCategory(level, "category", param(p, "category"))
                    || !inCategory(level, "subcategory", param(p, "subcategory"))) continue;
            rows.add(levelRow(biz, level));
        }
        rows.sort(Comparator.comparingLong(row -> number(row.optString("md_index"))));
        if (product != null && !given(prodId) && text.isEmpty()) {
            List<JSONObject> page = productPage(biz, product);
            for (JSONObject row : rows) {
                row.put("md_index", String.valueOf(page.size() + 1));
                page.add(row);
            }
            rows = page;
        }
        if (rows.isEmpty()) return "0";
        JSONObject answer = new JSONObject().put("rows", new JSONArray(rows));
        if (product != null) answer.put("variants", productVariants(product));
        return answer.toString();
    }

    private static boolean inCategory(JSONObject level, String key, String wanted) {
        return !given(wanted) || !level.has(key) || level.optString(key).equals(wanted);
    }

    /**
     * get_personal_zone.php (bizid, type, lastpushid, lastmessageid, valid_phone): "push" is the text
     * of {"featured":[push rows]} with the business's pushes newer than lastpushid, or "" when there
     * are none (push_open_time: when this device opened it, see get_push setOpen). For type "push"
     * that is all; any other type also gets the zone's other sections, each the text of the shape
     * PersonalZone_Fragment parses: "messages" (chat lines newer than lastmessageid, see
     * zoneMessages), "meetings" (zoneMeetings), "coupons" (zoneCoupons), "benefits"
     * (zoneBenefits), "orders" (this device's orders, set_customer_order), "requests" (the
     * business's payment requests to this device or to any) and "documents" (zoneDocuments);
     * orders and requests as JSON arrays of order rows (see orderRow), "" when there are none. The
     * device is the customer; valid_phone isn't needed (validate_phone_code already tied the phone
     * to the device). "0" for an unknown business.
     */
    private String getPersonalZone(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        String bizId = biz.getString("biz_id");
        long lastPushId = number(param(p, "lastpushid"));
        JSONArray pushes = biz.optJSONArray("pushes");
        JSONArray featured = new JSONArray();
        for (int i = 0; pushes != null && i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            if (number(push.getString("push_id")) <= lastPushId) continue;
            JSONObject row = new JSONObject().put("push_id", push.getString("push_id"));
            for (String[] field : PUSH_FIELDS) {
                row.put(field[0], push.optString(field[0], field[1]));
            }
            String opened = pushesOpened.get(push.getString("push_id") + "|" + device(p));
            if (opened != null) row.put("push_open_time", opened);
            featured.put(row);
        }
        JSONObject answer = new JSONObject()
                .put("push", featured.length() == 0 ? "" : new JSONObject().put("featured", featured).toString());
        if (!param(p, "type").equals("push")) {
            JSONArray myOrders = new JSONArray();
            for (JSONObject order : orders) {
                if (order.getString("bizid").equals(bizId) && order.getString("customerID").equals(device(p))) {
                    myOrders.put(orderRow(biz, order));
                }
            }
            JSONArray myRequests = new JSONArray();
            JSONArray requests = biz.optJSONArray("requests");
            for (int i = 0; requests != null && i < requests.length(); i++) {
                if (forDevice(requests.getJSONObject(i), device(p))) myRequests.put(orderRow(biz, requests.getJSONObject(i)));
            }
            answer.put("messages", zoneMessages(bizId, device(p), number(param(p, "lastmessageid"))))
                    .put("meetings", zoneMeetings(biz, device(p)))
                    .put("coupons", zoneCoupons(biz, device(p)))
                    .put("benefits", zoneBenefits(biz, device(p)))
                    .put("orders", myOrders.length() == 0 ? "" : myOrders.toString())
                    .put("requests", myRequests.length() == 0 ? "" : myRequests.toString())
                    .put("documents", zoneDocuments(biz, device(p)));
        }
        return answer.toString();
    }

    /** A seeded row meant for this device: its customerID is the device, or "" (every customer). */
    private static boolean forDevice(JSONObject row, String device) {
        String customer = row.optString("customerID");
        return customer.isEmpty() || customer.equals(device);
    }

    /**
     * The zone's "messages": {"rows":[{"chat_data":[chat lines newer than lastId]}]} as text (see
     * chatLine), "" when there are none.
     */
    private String zoneMessages(String bizId, String device, long lastId) throws JSONException {
        JSONArray lines = new JSONArray();
        for (JSONObject message : chatOf(bizId, device)) {
            if (number(message.getString("ch_id")) > lastId) lines.put(chatLine(bizId, message));
        }
        return lines.length() == 0 ? "" : chatAnswer(lines);
    }

    /**
     * The zone's "meetings" (and get_cust_meetings' answer): this device's appointments and class
     * sign-ups as the text of {"featured":[rows]} (see meetingRows); "0" when there are none.
     */
    private String zoneMeetings(JSONObject biz, String device) throws JSONException {
        List<JSONObject> rows = meetingRows(biz, device);
        return rows.isEmpty() ? "0" : new JSONObject().put("featured", new JSONArray(rows)).toString();
    }

    /**
     * The zone's "coupons": the text of a JSON array with one entry per coupon this device claimed
     * (claim_coupon): {recordID, data: the text of {"rows":[the coupon as get_coupons gives it]},
     * redeem_code, redeem_date ("" until redeemed)}; [{"recordID":"0"}] when there are none.
     */
    private String zoneCoupons(JSONObject biz, String device) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, JSONObject> claim : claims.entrySet()) {
            JSONObject coupon = findCoupon(biz, claim.getValue().getString("couponID"));
            if (coupon == null || !claim.getValue().getString("bizid").equals(biz.getString("biz_id"))
                    || !claim.getValue().getString("device").equals(device)) continue;
            rows.put(new JSONObject().put("recordID", coupon.getString("recordID"))
                    .put("data", new JSONObject().put("rows", new JSONArray().put(couponRow(biz, coupon))).toString())
                    .put("redeem_code", claim.getKey())
                    .put("redeem_date", claim.getValue().getString("redeemed")));
        }
        if (rows.length() == 0) rows.put(new JSONObject().put("recordID", "0"));
        return rows.toString();
    }

    /**
     * The zone's "benefits": the text of a JSON array of {recordID, benefit_type, benefit_date,
     * data: the text of a loyalty card as get_loyalty gives it}. A "loyalty" benefit is a loyalty
     * card this device filled (its reward code given; recordID the card's id); a "personal" one a
     * benefit of the business's "benefits" (recordID, customerID, benefit_date, image, header,
     * description, disclaimer, valid_from, valid_to) for this device, as a card without stamps
     * whose reward code this device gets at once. "" when there are none.
     */
    private String zoneBenefits(JSONObject biz, String device) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray personal = biz.optJSONArray("benefits");
        for (int i = 0; personal != null && i < personal.length(); i++) {
            JSONObject benefit = personal.getJSONObject(i);
            if (!forDevice(benefit, device)) continue;
            JSONObject card = new JSONObject().put("card_id", benefit.getString("recordID"))
                    .put("image", benefit.optString("image")).put("header", benefit.optString("header"))
                    .put("description", benefit.optString("description")).put("program_type", "personal")
                    .put("stamp_type", "").put("stamp_number", "0").put("reward_type", "personal").put("reward_number", "1")
                    .put("valid_from", benefit.optString("valid_from")).put("valid_to", benefit.optString("valid_to"))
                    .put("disclaimer", benefit.optString("disclaimer"));
            rows.put(new JSONObject().put("recordID", benefit.getString("recordID")).put("benefit_type", "personal")
                    .put("benefit_date", benefit.optString("benefit_date")).put("data", loyaltyRow(card, device).toString()));
        }
        JSONArray cards = biz.optJSONArray("loyalty");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject row = loyaltyRow(cards.getJSONObject(i), device);
            if (row.getString("customer_card_code").isEmpty()) continue;
            rows.put(new JSONObject().put("recordID", row.getString("card_id")).put("benefit_type", "loyalty")
                    .put("benefit_date", row.optString("customer_card_date")).put("data", row.toString()));
        }
        return rows.length() == 0 ? "" : rows.toString();
    }

    /**
     * The zone's "documents": the text of a JSON array of document rows (see documentRow): the
     * business's "documents" for this device, then the files and forms this device sent;
     * [{"recordID":"0"}] when there are none (the app then forgets the ones it kept).
     */
    private String zoneDocuments(JSONObject biz, String device) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray sent = biz.optJSONArray("documents");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            if (forDevice(sent.getJSONObject(i), device)) rows.put(documentRow(sent.getJSONObject(i)));
        }
        for (JSONObject document : documents) {
            if (document.getString("bizid").equals(biz.getString("biz_id")) && document.getString("customerID").equals(device)) {
                rows.put(documentRow(document));
            }
        }
        if (rows.length() == 0) rows.put(new JSONObject().put("recordID", "0"));
        return rows.toString();
    }

    private static String device(Map<String, String> p) {
        return p.containsKey("user") ? param(p, "user") : param(p, "deviceID");
    }

    /** "1" when the business changed since this device last called set_is_updated (or never did). */
    private String getNeedUpdate(Map<String, String> p) {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId)) return "0";
        Integer had = installed.get(bizId + "|" + device(p));
        return had == null || had < versions.get(bizId) ? "1" : "0";
    }

    /** Records that this device now holds the current version of the business. */
    private String setIsUpdated(Map<String, String> p) {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId)) return "0";
        installed.put(bizId + "|" + device(p), versions.get(bizId));
        return "1";
    }

    private String getActive(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        return biz != null && biz.getJSONObject("account").optString("active").equals("1") ? "1" : "0";
    }

    /** Counts one visit of the business. */
    private String setStats(Map<String, String> p) {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId)) return "0";
        visits.merge(bizId, 1, Integer::sum);
        return "1";
    }

    /**
     * get_news.php (bizid, lastid, oldestid): {"rows":[news items]}, the first-level rows of the
     * News module (3), newest (highest id) first, NEWS_PAGE at a time: those older than oldestid,
     * or newer than lastid, when given. "0" for an unknown business or when there are no more.
     */
    private String getNews(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        long lastId = given(param(p, "lastid")) ? number(param(p, "lastid")) : 0;
        long oldestId = given(param(p, "oldestid")) ? number(param(p, "oldestid")) : Long.MAX_VALUE;
        JSONArray levels = biz.getJSONArray("levels");
        List<Integer> items = new ArrayList<Integer>();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            long id = number(level.getString("md_row_id"));
            if (level.getString("md_mod_id").equals("3") && level.getString("md_level_no").equals("1")
                    && id > lastId && id < oldestId) items.add(i);
        }
        if (items.isEmpty()) return "0";
        items.sort(Comparator.comparingLong((Integer i) -> number(levels.optJSONObject(i).optString("md_row_id"))).reversed());
        JSONArray rows = new JSONArray();
        for (int i : items.subList(0, Math.min(NEWS_PAGE, items.size()))) {
            rows.put(newsRow(biz, levels.getJSONObject(i)));
        }
        return new JSONObject().put("rows", rows).toString();
    }

    /** A news item (a first-level row of the News module) as get_news answers it. */
    private JSONObject newsRow(JSONObject biz, JSONObject newsLevel) throws JSONException {
        String moduleName = "";
        JSONArray modules = biz.getJSONArray("biz_modules");
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getString("biz_mod_mod_id").equals("3")) moduleName = modules.getJSONObject(i).getString("biz_mod_mod_name");
        }
        JSONObject level = levelRow(biz, newsLevel);
        LocalDateTime posted = postTime(level.getString("md_date"));
        return new JSONObject()
                .put("recordID", level.getString("md_row_id"))
                .put("bizID", biz.getString("biz_id"))
                .put("bizShortName", biz.getString("biz_short_name"))
                .put("bizIcon", biz.getString("biz_icon"))
                .put("postTime", String.valueOf(posted.toEpochSecond(ZoneOffset.UTC)))
                .put("postTime_date", posted.format(SQL_TIME))
                .put("headLine", level.getString("md_head"))
                .put("story", level.getString("md_desc"))
                .put("bodyImage", level.getString("md_icon"))
                .put("html", level.getString("md_info"))
                .put("biz_first_id", biz.getString("biz_first_id"))
                .put("biz_mod_mod_name", moduleName)
                .put("md_next_view", level.getString("md_next_view"))
                .put("biz_num_mod", String.valueOf(modules.length()))
                .put("news", "1");
    }

    /** A row's md_date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", UTC) as a time; the epoch when unset. */
    private static LocalDateTime postTime(String date) {
        try {
            return date.trim().length() > 10 ? LocalDateTime.parse(date.trim(), SQL_TIME) : LocalDate.parse(date.trim()).atStartOfDay();
        } catch (RuntimeException e) {
            return LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.UTC);
        }
    }

    /**
     * set_favorites.php / unset_favorites.php (bizid): adds or removes the business in this device's
     * favourites. "ok" (the only answer Utils.tapme takes as success), "0" for an unknown business.
     */
    private String setFavorite(Map<String, String> p, boolean add) {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId)) return "0";
        Set<String> devices = favorites.computeIfAbsent(bizId, key -> new HashSet<String>());
        if (add) devices.add(device(p));
        else devices.remove(device(p));
        return "ok";
    }

    /**
     * set_rate.php (bizid, rating 0 to 5): stores this device's score (a later one replaces it) and
     * answers the business's new average, as get_rate. "0" for an unknown business or a bad score.
     */
    private String setRate(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        double score;
        try {
            score = Double.parseDouble(param(p, "rating").trim());
        } catch (NumberFormatException e) {
            return "0";
        }
        if (biz == null || !(score >= 0 && score <= 5)) return "0";
        if (!biz.has("ratings")) biz.put("ratings", new JSONObject());
        biz.getJSONObject("ratings").put(device(p), String.valueOf(score));
        return averageRating(biz);
    }

    /** get_rate.php (bizid): the average of the business's scores, e.g. "4.5"; "0" with none or unknown. */
    private String getRate(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        return biz == null ? "0" : averageRating(biz);
    }

    private static String averageRating(JSONObject biz) throws JSONException {
        JSONObject ratings = biz.optJSONObject("ratings");
        if (ratings == null || ratings.length() == 0) return "0";
        double sum = 0;
        for (Iterator<String> devices = ratings.keys(); devices.hasNext(); ) {
            sum += Double.parseDouble(ratings.getString(devices.next()));
        }
        return String.format(Locale.ROOT, "%.1f", sum / ratings.length());
    }

    private String getPush(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        Handler handler = pushActions.get(action);
        return handler == null ? unknown("get_push.php action=" + action) : handler.answer(p);
    }

    /**
     * The push of the business whose push_id is id, else the one whose push_external_id is id (the
     * app names a push by its external id when it has one); null when none.
     */
    private static JSONObject findPush(JSONObject biz, String id) throws JSONException {
        JSONArray pushes = biz.optJSONArray("pushes");
        for (int pass = 0; pass < 2 && pushes != null && given(id); pass++) {
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                if (push.optString(pass == 0 ? "push_id" : "push_external_id").equals(id)) return push;
            }
        }
        return null;
    }

    /**
     * action=setOpen (push_id, the push's id or external id; no bizid): records when this device
     * opened the push, which get_personal_zone then gives as push_open_time. "1", or "0" for no such push.
     */
    private String setPushOpen(Map<String, String> p) throws JSONException {
        JSONObject push = null;
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz != null) push = findPush(biz, param(p, "push_id"));
        for (Iterator<JSONObject> all = businesses.values().iterator(); push == null && all.hasNext(); ) {
            push = findPush(all.next(), param(p, "push_id"));
        }
        if (push == null) return "0";
        pushesOpened.put(push.getString("push_id") + "|" + device(p), now());
        return "1";
    }

    /** action=delivered (bizid, push_id): records that the push reached this device. "1", or "0". */
    private String setPushDelivered(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject push = biz == null ? null : findPush(biz, param(p, "push_id"));
        if (push == null) return "0";
        pushesDelivered.put(push.getString("push_id") + "|" + device(p), now());
        return "1";
    }

    /**
     * action=getGreeting (bizid, push_id: the push's id or external id): the greeting a greeting
     * push (type 6 or 7) shows in PopUp: {view_android (layout frame_greeting_<it>), background
     * (full address), greeting, main_text, signature, color1..3 ("#RRGGBB"), font1..3 (file names
     * in assets/fonts), push_id}. "0" for an unknown business or push, or a push with no greeting.
     */
    private String getGreeting(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject push = biz == null ? null : findPush(biz, param(p, "push_id"));
        if (push == null || !push.has("greeting")) return "0";
        JSONObject greeting = new JSONObject(push.getJSONObject("greeting").toString());
        for (Iterator<String> keys = push.getJSONObject("greeting").keys(); keys.hasNext(); ) {
            String key = keys.next();
            greeting.put(key, expand(greeting.getString(key)));
        }
        return greeting.put("push_id", push.getString("push_id")).toString();
    }

    // ---- coupons and loyalty cards ----

    /** Coupons per get_coupons page. */
    private static final int COUPONS_PAGE = 10;

    /**
     * get_coupons.php (bizid, "0" for every business; lastid, oldestid, coupid): {"rows":[coupons]}
     * in appApi.get_coupons' shape, newest (highest recordID) first, COUPONS_PAGE at a time: the one
     * coupid names, else those older than oldestid or newer than lastid when given ("-1" is the
     * first page). "0" when there are none.
     */
    private String getCoupons(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        String coupId = param(p, "coupid");
        long lastId = given(param(p, "lastid")) && !param(p, "lastid").equals("-1") ? number(param(p, "lastid")) : 0;
        long oldestId = given(param(p, "oldestid")) ? number(param(p, "oldestid")) : Long.MAX_VALUE;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject biz : businesses.values()) {
            if (given(bizId) && !biz.getString("biz_id").equals(bizId)) continue;
            JSONArray coupons = biz.optJSONArray("coupons");
            for (int i = 0; coupons != null && i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                long id = number(coupon.getString("recordID"));
                if (coupon.optString("visible", "1").equals("0")) continue;
                if (given(coupId) ? coupon.getString("recordID").equals(coupId) : id > lastId && id < oldestId) {
                    rows.add(couponRow(biz, coupon));
                }
            }
        }
        if (rows.isEmpty()) return "0";
        rows.sort(Comparator.comparingLong((JSONObject row) -> number(row.optString("recordID"))).reversed());
        return new JSONObject().put("rows", new JSONArray(rows.subList(0, Math.min(COUPONS_PAGE, rows.size())))).toString();
    }

    private JSONObject couponRow(JSONObject biz, JSONObject coupon) throws JSONException {
        LocalDate end = LocalDate.parse(coupon.getString("enddate"));
        long daysLeft = Math.max(0, end.toEpochDay() - LocalDate.now(ZoneOffset.UTC).toEpochDay());
        return new JSONObject(coupon.toString())
                .put("bizID", biz.getString("biz_id"))
                .put("bizIcon", biz.getString("biz_icon"))
                .put("cuponClaimed", String.valueOf(claimsOf(coupon.getString("recordID"))))
                .put("timeLeft", String.valueOf(daysLeft))
                .put("long", biz.optString("biz_addr_long", "0"))
                .put("lati", biz.optString("biz_addr_lati", "0"))
                .put("call", biz.optString("biz_office_tele"))
                .put("sms", biz.optString("biz_mobile_tele"))
                .put("email", biz.optString("biz_email"));
    }

    private int claimsOf(String couponId) throws JSONException {
        int count = 0;
        for (JSONObject claim : claims.values()) {
            if (claim.getString("couponID").equals(couponId)) count++;
        }
        return count;
    }

    /**
     * claim_coupon.php (POST: couponID, bizid, redeemCode or items, action "1" to claim, "0" to give back):
     * stores the claim under its redeem code, or drops it; a priced coupon is only bought (through the
     * business app's cart). "ok" (the only answer the app takes as success), else the reason, which the app shows.
     */
    private String claimCoupon(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        String code = param(p, "redeemCode");
        // the market sends the coupon as the one item of "items" (name, quantity, price, item_id,
        // redeemCode), an object or the text of one
        Object item = jsonArray(param(p, "items")).opt(0);
        if (code.isEmpty() && item != null) code = new JSONObject(item.toString()).optString("redeemCode");
        if (biz == null || findCoupon(biz, param(p, "couponID")) == null) return "This coupon is no longer offered";
        if (decimal(findCoupon(biz, param(p, "couponID")).optString("price", "0")) > 0) return "This coupon is sold in the business's app";
        if (code.isEmpty()) return "No redeem code";
        if (param(p, "action").equals("0")) {
            claims.remove(code);
        } else if (!claims.containsKey(code)) {
            claims.put(code, new JSONObject().put("couponID", param(p, "couponID")).put("bizid", biz.getString("biz_id"))
                    .put("device", device(p)).put("claimed", now()).put("redeemed", ""));
        }
        return "ok";
    }

    private static JSONObject findCoupon(JSONObject biz, String couponId) throws JSONException {
        JSONArray coupons = biz.optJSONArray("coupons");
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("recordID").equals(couponId)) return coupons.getJSONObject(i);
        }
        return null;
    }

    /** get_is_redeemed.php (redeemcode): when the claim was redeemed (epoch seconds), "" when not yet or unknown. */
    private String getIsRedeemed(Map<String, String> p) throws JSONException {
        JSONObject claim = claims.get(param(p, "redeemcode"));
        return claim == null ? "" : claim.getString("redeemed");
    }

    /**
     * get_loyalty.php (bizid, cardId): the business's loyalty cards as a JSON array (appApi.get_loyalty's
     * shape), each with this device's customer card: customer_card_id, stamps, and the reward's
     * customer_card_code, customer_card_redeemed ("0"/"1") and customer_card_date once the card is
     * full (see loyaltyRow). Only the card cardId names when given; "0" when there are none.
     */
    private String getLoyalty(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray cards = biz == null ? null : biz.optJSONArray("loyalty");
        JSONArray answer = new JSONArray();
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (given(param(p, "cardId")) && !card.getString("card_id").equals(param(p, "cardId"))) continue;
            if (card.optString("visible", "1").equals("0")) continue;
            answer.put(loyaltyRow(card, device(p)));
        }
        return answer.length() == 0 ? "0" : answer.toString();
    }

    /** The card with this device's customer card in place of its seeded "stamps" (see customerCard). */
    private JSONObject loyaltyRow(JSONObject card, String device) throws JSONException {
        JSONObject row = new JSONObject(card.toString());
        row.remove("stamps");
        JSONObject customer = customerCard(card, device);
        for (Iterator<String> keys = customer.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, customer.get(key));
        }
        return row;
    }

    /**
     * This device's card, made on first use with the card's seeded "stamps"; a full card gets its
     * reward code and the time it got it (customer_card_date).
     */
    private JSONObject customerCard(JSONObject card, String device) throws JSONException {
        String key = card.getString("card_id") + "|" + device;
        JSONObject customer = customerCards.get(key);
        if (customer == null) {
            customer = new JSONObject().put("customer_card_id", String.valueOf(++lastCustomerCardId))
                    .put("stamps", card.optString("stamps", "0")).put("customer_card_code", "").put("customer_card_redeemed", "0");
            customerCards.put(key, customer);
        }
        if (customer.getString("customer_card_code").isEmpty()
                && number(customer.getString("stamps")) >= number(card.getString("stamp_number"))) {
            customer.put("customer_card_code", String.format("%s%04d", card.getString("card_id"), number(customer.getString("customer_card_id"))))
                    .put("customer_card_date", now());
        }
        return customer;
    }

    // ---- the shop (module 9) ----

    /** Names of an order's status_id (1 is a new order). */
    private static final String[] ORDER_STATUS_NAMES = {"", "New", "In progress", "Sent", "Delivered", "Cancelled"};

    /**
     * The fields of set_customer_order that an order keeps: all the app sends but the device's own
     * fields, the buyer's IP address and the card's CVV (never stored).
     */
    private static final List<String> ORDER_FIELDS = Arrays.asList("name", "email", "phone", "shipName", "shipLine1",
            "shipLine2", "shipCity", "shipState", "shipZip", "shipCountry", "shipPhone", "comments", "currency", "subTotal",
            "tax", "amount", "shipMethodId", "shipMethodPrice", "paymentMethodType", "paymentMethodLastDigits",
            "reconciliationId", "captureCode", "processorReferenceId", "paymentMethodToken");

    private static double decimal(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** A shop product: a Shop (module 9) row that opens an Info page (categories open Products). */
    private static boolean isShopProduct(JSONObject level) {
        return level.optString("md_mod_id").equals("9") && level.optString("md_next_view").equals("Info");
    }

    /** A product sold below its md_original_price. */
    private static boolean isDiscounted(JSONObject product) {
        return decimal(product.optString("md_original_price", "0")) > decimal(product.optString("md_price", "0"));
    }

    /** The business's content row with that id, null when there's none. */
    private static JSONObject findLevel(JSONObject biz, String rowId) throws JSONException {
        JSONArray levels = biz.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("md_row_id").equals(rowId)) return levels.getJSONObject(i);
        }
        return null;
    }

    /**
     * The product page's elements as content rows (the level under the product), as Info_Fragment
     * draws them: product_image (biz_level_img "1"), product_name (md_desc), product_price
     * (md_price, md_original_price: the same text unless discounted, as the app compares them as
     * text), product_description (md_info, else the product's md_desc), one row per attribute of
     * the product (md_row_id: the attribute's id, md_type its "type", list_attr or color_attr,
     * md_head its name, attributeValues [{id, name, data: a colour "#RRGGBB" or "", pos}]) and
     * shop_button. Elements other than attributes get the id product id × 100 + their place.
     */
    private List<JSONObject> productPage(JSONObject biz, JSONObject product) throws JSONException {
        String price = product.optString("md_price", "0");
        String image = product.optJSONObject("biz_level_img") != null && product.getJSONObject("biz_level_img").has("1")
                ? product.getJSONObject("biz_level_img").getString("1") : product.optString("md_icon");
        String description = product.optString("md_info").isEmpty() ? product.optString("md_desc") : product.getString("md_info");
        List<JSONObject> elements = new ArrayList<JSONObject>();
        elements.add(pageElement(product, "product_image").put("md_icon", image).put("biz_level_img", new JSONObject().put("1", image)));
        elements.add(pageElement(product, "product_name").put("md_desc", product.optString("md_head")));
        elements.add(pageElement(product, "product_price").put("md_price", price)
                .put("md_original_price", isDiscounted(product) ? product.getString("md_original_price") : price));
        if (!description.isEmpty()) elements.add(pageElement(product, "product_description").put("md_info", description));
        JSONArray attributes = product.optJSONArray("attributes");
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            JSONArray values = new JSONArray();
            JSONArray seedValues = attribute.getJSONArray("values");
            for (int j = 0; j < seedValues.length(); j++) {
                JSONObject value = seedValues.getJSONObject(j);
                values.put(new JSONObject().put("id", value.getString("id")).put("name", value.getString("name"))
                        .put("data", value.optString("data")).put("pos", String.valueOf(j + 1)));
            }
            elements.add(pageElement(product, attribute.getString("type")).put("md_row_id", attribute.getString("id"))
                    .put("md_head", attribute.getString("name")).put("attributeValues", values));
        }
        elements.add(pageElement(product, "shop_button"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < elements.size(); i++) {
            JSONObject element = elements.get(i).put("md_index", String.valueOf(i + 1));
            if (!element.has("md_row_id")) element.put("md_row_id", String.valueOf(number(product.getString("md_row_id")) * 100 + i + 1));
            rows.add(levelRow(biz, element));
        }
        return rows;
    }

    private static JSONObject pageElement(JSONObject product, String type) throws JSONException {
        return new JSONObject().put("md_mod_id", product.getString("md_mod_id"))
                .put("md_level_no", String.valueOf(number(product.getString("md_level_no")) + 1))
                .put("md_parent", product.getString("md_row_id")).put("md_type", type);
    }

    /**
     * The product's variants as appApi.get_levels reads them: [{id, sku, surcharge (added to the
     * product's price), attributes: the attribute ids "a,b", values_ids: the chosen value of each,
     * "x,y"}]. A seeded variant names only its values ("values"), each found in the product's
     * attributes.
     */
    private static JSONArray productVariants(JSONObject product) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray variants = product.optJSONArray("variants");
        JSONArray attributes = product.optJSONArray("attributes");
        for (int i = 0; variants != null && i < variants.length(); i++) {
            JSONObject variant = variants.getJSONObject(i);
            JSONArray values = variant.getJSONArray("values");
            List<String> attributeIds = new ArrayList<String>();
            List<String> valueIds = new ArrayList<String>();
            for (int j = 0; j < values.length(); j++) {
                String valueId = values.getString(j);
                for (int a = 0; attributes != null && a < attributes.length(); a++) {
                    JSONArray attributeValues = attributes.getJSONObject(a).getJSONArray("values");
                    for (int v = 0; v < attributeValues.length(); v++) {
                        if (attributeValues.getJSONObject(v).getString("id").equals(valueId)) {
                            attributeIds.add(attributes.getJSONObject(a).getString("id"));
                            valueIds.add(valueId);
                        }
                    }
                }
            }
            answer.put(new JSONObject().put("id", variant.getString("id")).put("sku", variant.optString("sku"))
                    .put("surcharge", variant.optString("surcharge", "0"))
                    .put("attributes", String.join(",", attributeIds)).put("values_ids", String.join(",", valueIds)));
        }
        return answer;
    }

    /**
     * get_shop_display.php (bizid): the shop's front page, {"featured":[product rows],
     * "discounted":[product rows]} (rows as get_levels gives them, with md_level_no): the products
     * marked "featured": "1", and those sold below their md_original_price. Empty arrays for a
     * business without a shop, "0" for an unknown business.
     */
    private String getShopDisplay(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray featured = new JSONArray();
        JSONArray discounted = new JSONArray();
        JSONArray levels = biz.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            if (!isShopProduct(level) || level.optString("md_visible", "1").equals("0")) continue;
            if (level.optString("featured").equals("1")) featured.put(levelRow(biz, level));
            if (isDiscounted(level)) discounted.put(levelRow(biz, level));
        }
        return new JSONObject().put("featured", featured).put("discounted", discounted).toString();
    }

    /**
     * calculate_shipping.php (POST: bizid, customerID, shipCountry: the app's country id, items: the
     * cart as a JSON array [{price, quantity...}], tax): the business's shipping methods
     * ("shipping": {home_country, methods}) that serve that country, as a JSON array [{id, name,
     * price, time (in days)}]. A "domestic" method serves the home country, an "international" one
     * every other, any other zone all; a method's price is 0.00 once the items (price × quantity)
     * come to its "free_from". "[]" when none serves the country, "0" for an unknown business.
     */
    private String calculateShipping(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject shipping = biz.optJSONObject("shipping");
        JSONArray methods = shipping == null ? new JSONArray() : shipping.getJSONArray("methods");
        boolean domestic = param(p, "shipCountry").equals(shipping == null ? "" : shipping.optString("home_country"));
        double itemsTotal = 0;
        JSONArray items = jsonArray(param(p, "items"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) itemsTotal += decimal(item.optString("price", "0")) * decimal(item.optString("quantity", "1"));
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < methods.length(); i++) {
            JSONObject method = methods.getJSONObject(i);
            String zone = method.optString("zone");
            if ((zone.equals("domestic") && !domestic) || (zone.equals("international") && domestic)) continue;
            boolean free = method.has("free_from") && itemsTotal >= decimal(method.getString("free_from"));
            answer.put(new JSONObject().put("id", method.getString("id")).put("name", method.getString("name"))
                    .put("price", free ? money(0) : money(decimal(method.getString("price")))).put("time", method.optString("time")));
        }
        return answer.toString();
    }

    /** The text as a JSON array; an empty one when it isn't one. */
    private static JSONArray jsonArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** A registration date as the form shows it: month first in country "1", else day first. */
    private static final Pattern FORM_DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})(.*)");

    /** A date as the form shows it (see FORM_DATE) as "yyyy-MM-dd", what follows it kept; null when it isn't one. */
    private static String formDate(String value, Map<String, String> p) {
        Matcher date = FORM_DATE.matcher(value.trim());
        if (!date.matches()) return null;
        boolean monthFirst = param(p, "country").equals("1");
        return String.format("%s-%02d-%02d%s", date.group(3), number(date.group(monthFirst ? 1 : 2)),
                number(date.group(monthFirst ? 2 : 1)), date.group(4));
    }

    /**
     * Saves the business's customer for customerID (the device): the request's cust_* fields
     * replace those it had, the dates (cust_birth_date, cust_wedding_date) turned from the form's
     * "MM/dd/yyyy" (country "1") or "dd/MM/yyyy" into "yyyy-MM-dd"; a picture sent (image: Base64,
     * imageName) is kept as a file of the stand-in ("/cust_pic/<bizid>/<imageName>"), its name as
     * cust_pic, and raises pic_version. A new customer gets the next cust_id, its cust_number,
     * 10000 + cust_id, and created.
     */
    private JSONObject saveCustomer(String bizId, String customerId, Map<String, String> p) throws JSONException {
        JSONObject customer = customers.get(bizId + "|" + customerId);
        if (customer == null) {
            int id = customers.size() + 1;
            customer = new JSONObject().put("cust_id", String.valueOf(id)).put("cust_number", String.valueOf(10000 + id))
                    .put("bizid", bizId).put("customerID", customerId).put("created", now());
            customers.put(bizId + "|" + customerId, customer);
        }
        for (Map.Entry<String, String> field : p.entrySet()) {
            String value = field.getValue();
            String date = formDate(value, p);
            if (field.getKey().endsWith("_date") && date != null) value = date;
            if (field.getKey().startsWith("cust_")) customer.put(field.getKey(), value);
        }
        String picture = param(p, "imageName").replaceAll("[^A-Za-z0-9._-]", "_");
        if (!param(p, "image").isEmpty() && !picture.isEmpty()) {
            try {
                files.put("/cust_pic/" + bizId + "/" + picture, Base64.getMimeDecoder().decode(param(p, "image")));
                customer.put("cust_pic", picture).put("pic_version", customer.optInt("pic_version") + 1);
            } catch (IllegalArgumentException e) {
                System.err.println("standin: the picture of customer " + customerId + " isn't Base64");
            }
        }
        return customer.put("updated", now());
    }

    /**
     * set_customer.php (POST: bizid, customerID: the device, the registration form's cust_* fields
     * (cust_first_name, cust_email, cust_phone1, cust_phone2, cust_gender, cust_birth_date,
     * cust_wedding_date, cust_address, cust_city, cust_zip, cust_country, cust_state), image /
     * imageName: a picture as Base64): saves the business's customer (see saveCustomer; a later
     * call updates it), which get_customers gives back. "ok" (the only answer the app takes as
     * success), "0" for an unknown business or no customerID.
     */
    private String setCustomer(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId) || param(p, "customerID").isEmpty()) return "0";
        saveCustomer(bizId, param(p, "customerID"), p);
        return "ok";
    }

    /**
     * get_customer_number.php (POST: bizid, customerID, cust_* fields): saves the customer as
     * set_customer does and answers its cust_number, e.g. "10001" (the card payment sends it less
     * 10000 as the user's details). "0" for an unknown business or no customerID.
     */
    private String getCustomerNumber(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId) || param(p, "customerID").isEmpty()) return "0";
        return saveCustomer(bizId, param(p, "customerID"), p).getString("cust_number");
    }

    /**
     * set_customer_order.php (POST: bizid, customerID, name, email, phone, shipName, shipLine1,
     * shipLine2, shipCity, shipState, shipZip, shipCountry, shipPhone, comments, currency, subTotal,
     * tax, amount, shipMethodId, shipMethodPrice, paymentMethodType ("Cash", "CreditCard",
     * "PayPal"), paymentMethodLastDigits, items: JSON [{name, quantity, price, recordId, productSKU,
     * variationValues...}], orderId: a payment request's id when it is being paid, else ""):
     * without orderId stores a new order (ORDER_FIELDS, status 1 "New", tied to the customer, who
     * is saved from name, email and phone when set_customer didn't; a coupon among its items is claimed
     * under its redeem code) and answers its recordID, which the app keeps as the order's server id;
     * with orderId records the request's payment method and answers its recordID. The stand-in never
     * takes a payment: an order or request stays unpaid (payment_status "0"). "0" for an unknown
     * business, an order without items or an unknown request.
     */
    private String setCustomerOrder(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        if (given(param(p, "orderId"))) {
            JSONObject request = findRequest(biz, param(p, "orderId"));
            if (request == null) return "0";
            request.put("paymentMethodType", param(p, "paymentMethodType"))
                    .put("paymentMethodLastDigits", param(p, "paymentMethodLastDigits"));
            return request.getString("recordID");
        }
        JSONArray items = jsonArray(param(p, "items"));
        if (items.length() == 0) return "0";
        String customerId = param(p, "customerID");
        JSONObject customer = customers.get(biz.getString("biz_id") + "|" + customerId);
        if (customer == null) {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("cust_first_name", param(p, "name"));
            fields.put("cust_email", param(p, "email"));
            fields.put("cust_phone1", param(p, "phone"));
            customer = saveCustomer(biz.getString("biz_id"), customerId, fields);
        }
        String recordId = String.valueOf(nextOrderId());
        JSONObject order = new JSONObject().put("recordID", recordId).put("bizid", biz.getString("biz_id"))
                .put("customerID", customerId).put("cust_id", customer.getString("cust_id"))
                .put("long_id", biz.getString("biz_id") + "-" + recordId).put("date", now())
                .put("status_id", "1").put("status_date", now()).put("payment_status", "0");
        for (String field : ORDER_FIELDS) {
            order.put(field, param(p, field));
        }
        if (order.getString("currency").isEmpty()) order.put("currency", biz.getString("ess_currency"));
        order.put("items", items);
        orders.add(order);
        // a coupon bought in the order (item_type "1") is the customer's under its redeem code, as a claim is
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString("item_type").equals("1") && given(item.optString("redeemCode"))
                    && findCoupon(biz, item.optString("recordId")) != null) {
                claims.put(item.getString("redeemCode"), new JSONObject().put("couponID", item.getString("recordId"))
                        .put("bizid", biz.getString("biz_id")).put("device", device(p)).put("claimed", now()).put("redeemed", ""));
            }
        }
        return recordId;
    }

    /** The next id for an order, above those of every order and payment request. */
    private long nextOrderId() throws JSONException {
        List<String> ids = new ArrayList<String>();
        for (JSONObject order : orders) ids.add(order.getString("recordID"));
        for (JSONObject biz : businesses.values()) {
            JSONArray requests = biz.optJSONArray("requests");
            for (int i = 0; requests != null && i < requests.length(); i++) ids.add(requests.getJSONObject(i).getString("recordID"));
        }
        return nextId(ids);
    }

    private static JSONObject findRequest(JSONObject biz, String requestId) throws JSONException {
        JSONArray requests = biz.optJSONArray("requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("recordID").equals(requestId)) return requests.getJSONObject(i);
        }
        return null;
    }

    /**
     * An order (set_customer_order) or a payment request (the business's "requests": recordID,
     * customerID ("" for any customer), title, date, due_date, items [{name, quantity, price}],
     * paymentMethodType) as shopManager.getOrderFromJson reads it: recordID, cto_order_tyme,
     * cto_amount, cto_without_vat, cto_vat, cto_currency, cto_long_order_id, tr_paymentMethodType,
     * tr_paymentMethodStatus ("1" paid), items (the text of a JSON array of {tri_name, tri_quantity,
     * tri_price, tri_variation_values, md_icon}); an order also its status (status_id, status_name,
     * status_date), shipping (cto_addr_*, cto_sipping, cto_shipping_type_id, ship_method_name,
     * ship_method_time), cto_note and cto_buyer_email, a request its cto_title and cto_due_date.
     * A request's sums are computed from its items and the business's tax (ess_tax, a percentage).
     */
    private JSONObject orderRow(JSONObject biz, JSONObject order) throws JSONException {
        JSONArray items = order.getJSONArray("items");
        JSONArray tri = new JSONArray();
        double subTotal = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = findLevel(biz, item.optString("recordId"));
            subTotal += decimal(item.optString("price", "0")) * decimal(item.optString("quantity", "1"));
            tri.put(new JSONObject().put("tri_name", item.optString("name")).put("tri_quantity", item.optString("quantity", "1"))
                    .put("tri_price", money(decimal(item.optString("price", "0"))))
                    .put("tri_variation_values", item.optString("variationValues"))
                    .put("md_icon", product == null ? "" : product.optString("md_icon")));
        }
        boolean request = order.has("title");
        double tax = request ? subTotal * decimal(biz.optString("ess_tax", "0")) / 100 : decimal(order.optString("tax", "0"));
        JSONObject row = new JSONObject()
                .put("recordID", order.getString("recordID"))
                .put("cto_order_tyme", order.getString("date"))
                .put("cto_amount", money(request ? subTotal + tax : decimal(order.optString("amount", "0"))))
                .put("cto_without_vat", money(request ? subTotal : decimal(order.optString("subTotal", "0"))))
                .put("cto_vat", money(tax))
                .put("cto_currency", order.optString("currency", biz.getString("ess_currency")))
                .put("cto_long_order_id", order.optString("long_id", biz.getString("biz_id") + "-" + order.getString("recordID")))
                .put("tr_paymentMethodType", order.optString("paymentMethodType"))
                .put("tr_paymentMethodStatus", order.optString("payment_status", "0"))
                .put("items", tri.toString());
        if (request) {
            return row.put("cto_title", order.getString("title")).put("cto_due_date", order.optString("due_date"));
        }
        JSONObject method = null;
        JSONObject shipping = biz.optJSONObject("shipping");
        JSONArray methods = shipping == null ? new JSONArray() : shipping.getJSONArray("methods");
        for (int i = 0; i < methods.length(); i++) {
            if (methods.getJSONObject(i).getString("id").equals(order.optString("shipMethodId"))) method = methods.getJSONObject(i);
        }
        int status = (int) number(order.getString("status_id"));
        return row.put("status_id", order.getString("status_id"))
                .put("status_name", status > 0 && status < ORDER_STATUS_NAMES.length ? ORDER_STATUS_NAMES[status] : "")
                .put("status_date", order.getString("status_date"))
                .put("cto_addr_name", order.optString("shipName")).put("cto_addr_line1", order.optString("shipLine1"))
                .put("cto_addr_line2", order.optString("shipLine2")).put("cto_addr_city", order.optString("shipCity"))
                .put("cto_addr_state", order.optString("shipState")).put("cto_addr_postcode", order.optString("shipZip"))
                .put("cto_addr_country", order.optString("shipCountry")).put("cto_addr_phone", order.optString("shipPhone"))
                .put("cto_note", order.optString("comments")).put("cto_buyer_email", order.optString("email"))
                .put("cto_sipping", money(decimal(order.optString("shipMethodPrice", "0"))))
                .put("cto_shipping_type_id", order.optString("shipMethodId"))
                .put("ship_method_name", method == null ? "" : method.getString("name"))
                .put("ship_method_time", method == null ? "" : method.optString("time"));
    }

    private String userPaymentRequest(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        Handler handler = paymentRequestActions.get(action);
        return handler == null ? unknown("user_payment_request.php action=" + action) : handler.answer(p);
    }

    /**
     * action=getSingleRequest (bizid, requestid): the business's payment request as a JSON array of
     * one order row (see orderRow), which shopManager.fillDataRequests stores; "0" for an unknown
     * business or request.
     */
    private String getSingleRequest(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject request = biz == null ? null : findRequest(biz, param(p, "requestid"));
        return request == null ? "0" : new JSONArray().put(orderRow(biz, request)).toString();
    }

    // ---- the customer: phone check, customer records, chat, custom forms and documents ----

    /**
     * Fields of a customer row (get_customers) with the value a customer without one gets;
     * cust_country and cust_state go into the app's table unquoted, so they are always numbers.
     */
    private static final String[][] CUSTOMER_FIELDS = {
            {"cust_first_name", ""}, {"cust_email", ""}, {"cust_phone1", ""}, {"cust_phone2", ""}, {"cust_address", ""},
            {"cust_city", ""}, {"cust_zip", ""}, {"cust_country", "0"}, {"cust_state", "0"}, {"cust_gender", ""},
            {"cust_birth_date", ""}, {"cust_wedding_date", ""}};

    /** Document types by a file's extension, the files Add_Document_Fragment takes. */
    private static final String[][] DOCUMENT_TYPES = {
            {"pdf", "pdf"}, {"doc", "doc"}, {"docx", "doc"}, {"xls", "exl"}, {"xlsx", "exl"},
            {"gif", "img"}, {"png", "img"}, {"jpg", "img"}, {"jpeg", "img"}};

    /**
     * A phone number as its digits, after a "+" when it had one; the app sends the number
     * unencoded, so a "+" arrives as a space.
     */
    private static String phoneNumber(String raw) {
        String digits = raw.replaceAll("[^0-9]", "");
        return (raw.startsWith("+") || raw.startsWith(" ") ? "+" : "") + digits;
    }

    /**
     * validate_phone_number.php (bizid, phone): makes a six-digit code for this phone and device,
     * in place of any earlier one, and "sends" it: the stand-in can't send an SMS, so it prints one
     * line with the code to stderr for whoever runs it. "1" (the app reads no answer), "0" for an
     * unknown business or a phone without digits.
     */
    private String validatePhoneNumber(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        String phone = phoneNumber(param(p, "phone"));
        if (!businesses.containsKey(bizId) || phone.replace("+", "").isEmpty()) return "0";
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        phoneChecks.put(bizId + "|" + device(p), new JSONObject().put("phone", phone).put("code", code));
        System.err.println("standin: SMS to " + phone + " (business " + bizId + ", device " + device(p) + "): code " + code);
        return "1";
    }

    /**
     * validate_phone_code.php (bizid, code): "1" when the code is the one validate_phone_number
     * last made for this device, else "0" (the app's "wrong code"). A right code is used up and
     * ties the phone to this device's customer (cust_phone1); a device without a customer gets
     * one, with the fields of the business's customer who has that phone (one registered on
     * another device), so that get_customers (oneDevice=1) gives it back.
     */
    private String validatePhoneCode(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        String key = bizId + "|" + device(p);
        JSONObject check = phoneChecks.get(key);
        if (check == null || !check.getString("code").equals(param(p, "code").trim())) return "0";
        phoneChecks.remove(key);
        JSONObject known = customers.containsKey(key) ? null : customerByPhone(bizId, check.getString("phone"));
        Map<String, String> fields = new HashMap<String, String>();
        for (Iterator<String> keys = known == null ? new JSONObject().keys() : known.keys(); keys.hasNext(); ) {
            String field = keys.next();
            if (field.startsWith("cust_") && !field.equals("cust_id") && !field.equals("cust_number")) fields.put(field, known.getString(field));
        }
        fields.put("cust_phone1", check.getString("phone"));
        saveCustomer(bizId, device(p), fields);
        return "1";
    }

    /** The business's customer whose cust_phone1 or cust_phone2 has the phone's digits; null when none. */
    private JSONObject customerByPhone(String bizId, String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        for (JSONObject customer : customers.values()) {
            if (customer.optString("bizid").equals(bizId)
                    && (digits.equals(customer.optString("cust_phone1").replaceAll("[^0-9]", ""))
                    || digits.equals(customer.optString("cust_phone2").replaceAll("[^0-9]", "")))) return customer;
        }
        return null;
    }

    /**
     * get_customers.php (bizid, oneDevice, qs): {"rows":[{"customer_data":[customer rows]}]} (see
     * customerRow), as customerManager.saveCustomerToDB stores them: with oneDevice "1" this
     * device's customer, else (the owner's customer list) every customer of the business whose
     * name, e-mail or phone holds qs. "0" for an unknown business or when no customer matches.
     */
    private String getCustomers(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId)) return "0";
        String text = param(p, "qs").trim().toLowerCase(Locale.ROOT);
        JSONArray rows = new JSONArray();
        for (JSONObject customer : customers.values()) {
            if (!customer.getString("bizid").equals(bizId)) continue;
            if (param(p, "oneDevice").equals("1") ? !customer.getString("customerID").equals(device(p))
                    : !(customer.optString("cust_first_name") + "\n" + customer.optString("cust_email") + "\n"
                    + customer.optString("cust_phone1")).toLowerCase(Locale.ROOT).contains(text)) continue;
            rows.put(customerRow(customer, device(p)));
        }
        if (rows.length() == 0) return "0";
        return new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("customer_data", rows))).toString();
    }

    /**
     * A customer as customerManager reads it: cust_id (the customer's device: the app keys its
     * customers and chats by it), cust_biz_id, cust_number, CUSTOMER_FIELDS, cust_pic (the
     * picture's full address, "" without one), cust_need_photo_update ("1" the first time this
     * device gets a picture changed since, so that it drops the copy it kept), cust_reg_date,
     * cust_last_seen (the last save), and of the chat new_messages (the customer's lines since the
     * business's last), msg_text and msg_time (the last line).
     */
    private JSONObject customerRow(JSONObject customer, String device) throws JSONException {
        String bizId = customer.getString("bizid");
        String customerId = customer.getString("customerID");
        JSONObject row = new JSONObject().put("cust_id", customerId).put("cust_biz_id", bizId)
                .put("cust_number", customer.getString("cust_number"));
        for (String[] field : CUSTOMER_FIELDS) {
            String value = customer.optString(field[0]).trim();
            row.put(field[0], value.isEmpty() || (field[1].equals("0") && !value.matches("-?\\d+")) ? field[1] : value);
        }
        String picture = customer.optString("cust_pic");
        boolean newPicture = !picture.isEmpty() && picturesSeen.add(bizId + "|" + customerId + "|" + device + "|" + customer.optInt("pic_version"));
        row.put("cust_pic", picture.isEmpty() || picture.startsWith("http") ? picture : url + "/cust_pic/" + bizId + "/" + picture)
                .put("cust_need_photo_update", newPicture ? "1" : "0")
                .put("cust_reg_date", customer.optString("created"))
                .put("cust_last_seen", customer.optString("updated"));
        int unread = 0;
        JSONObject last = null;
        for (JSONObject line : chatLines(bizId, customerId)) {
            unread = line.getString("ch_dir").equals("1") ? 0 : unread + 1;
            last = line;
        }
        return row.put("new_messages", String.valueOf(unread))
                .put("msg_text", last == null ? "" : last.getString("ch_message"))
                .put("msg_time", last == null ? "" : last.getString("ch_time"));
    }

    /**
     * ask_for_module.php (bizid, modid, custName): records that a customer asked the business for a
     * module it lacks (the personal zone's "let them know": 17 calendar, 26 coupons, 9 shop), once
     * per device and module (a later ask updates the name). "1" (the app reads no answer), "0" for
     * an unknown business or no modid.
     */
    private String askForModule(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        if (!businesses.containsKey(bizId) || !given(param(p, "modid"))) return "0";
        JSONObject ask = null;
        for (JSONObject earlier : moduleRequests) {
            if (earlier.getString("bizid").equals(bizId) && earlier.getString("modid").equals(param(p, "modid"))
                    && earlier.getString("device").equals(device(p))) ask = earlier;
        }
        if (ask == null) {
            ask = new JSONObject().put("bizid", bizId).put("modid", param(p, "modid")).put("device", device(p));
            moduleRequests.add(ask);
        }
        ask.put("custName", param(p, "custName")).put("date", now());
        return "1";
    }

    /**
     * get_chat.php (POST: bizid, custid: the customer's device, lastid, message, direction: "0"
     * from the customer, "1" from the business's admin app): a message that isn't empty becomes a
     * line of that customer's chat; then the chat's lines newer than lastid:
     * {"rows":[{"chat_data":[lines]}]} (see chatLine), the business's greetings first (see chatOf).
     * The business answers from the admin app, with direction "1" and the customer's custid.
     * "0" for an unknown business or no custid.
     */
    private String getChat(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        String custId = param(p, "custid");
        if (!businesses.containsKey(bizId) || custId.isEmpty()) return "0";
        chatOf(bizId, custId);
        if (!param(p, "message").trim().isEmpty()) {
            addChatLine(bizId, custId, param(p, "message"), param(p, "direction").equals("1") ? "1" : "0", now());
        }
        JSONArray lines = new JSONArray();
        for (JSONObject line : chatLines(bizId, custId)) {
            if (number(line.getString("ch_id")) > number(param(p, "lastid"))) lines.put(chatLine(bizId, line));
        }
        return chatAnswer(lines);
    }

    private static String chatAnswer(JSONArray lines) throws JSONException {
        return new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("chat_data", lines))).toString();
    }

    /** The lines of one customer's chat with the business, oldest first. */
    private List<JSONObject> chatLines(String bizId, String custId) throws JSONException {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        for (JSONObject line : chat) {
            if (line.getString("bizid").equals(bizId) && line.getString("cust_id").equals(custId)) lines.add(line);
        }
        return lines;
    }

    /**
     * The chat's lines; a chat read for the first time starts with the business's "chat" greetings
     * ({ch_message, ch_time}), put in as lines from the business.
     */
    private List<JSONObject> chatOf(String bizId, String custId) throws JSONException {
        JSONArray greetings = businesses.get(bizId).optJSONArray("chat");
        if (chatLines(bizId, custId).isEmpty()) {
            for (int i = 0; greetings != null && i < greetings.length(); i++) {
                JSONObject greeting = greetings.getJSONObject(i);
                addChatLine(bizId, custId, greeting.getString("ch_message"), "1", greeting.optString("ch_time", now()));
            }
        }
        return chatLines(bizId, custId);
    }

    private void addChatLine(String bizId, String custId, String message, String direction, String time) throws JSONException {
        List<String> ids = new ArrayList<String>();
        for (JSONObject line : chat) ids.add(line.getString("ch_id"));
        chat.add(new JSONObject().put("ch_id", String.valueOf(nextId(ids))).put("bizid", bizId).put("cust_id", custId)
                .put("ch_message", message).put("ch_dir", direction).put("ch_time", time));
    }

    /**
     * A chat line as chatManager.setChatMessages reads it: ch_id, ch_time, ch_message, ch_dir,
     * cust_id and cust_pic (the customer's picture address, "" without one).
     */
    private JSONObject chatLine(String bizId, JSONObject line) throws JSONException {
        JSONObject customer = customers.get(bizId + "|" + line.getString("cust_id"));
        String picture = customer == null ? "" : customer.optString("cust_pic");
        return new JSONObject().put("ch_id", line.getString("ch_id")).put("ch_time", line.getString("ch_time"))
                .put("ch_message", line.getString("ch_message")).put("ch_dir", line.getString("ch_dir"))
                .put("cust_id", line.getString("cust_id"))
                .put("cust_pic", picture.isEmpty() || picture.startsWith("http") ? picture : url + "/cust_pic/" + bizId + "/" + picture);
    }

    private String userForms(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        Handler handler = formActions.get(action);
        return handler == null ? unknown("user_forms.php action=" + action) : handler.answer(p);
    }

    private static JSONObject findForm(JSONObject biz, String formId) throws JSONException {
        JSONArray forms = biz.optJSONArray("forms");
        for (int i = 0; forms != null && i < forms.length(); i++) {
            if (forms.getJSONObject(i).getString("form_id").equals(formId)) return forms.getJSONObject(i);
        }
        return null;
    }

    /**
     * action=getFieldsList (bizid, formid: the form's id, which is the Forms module's (32) row_id
     * or a tab bar action's fu_info; formDataId: a sent form's id, "0" for a new one): the
     * business's form ("forms": form_id, header, description, fields [{fld_id, fld_type: TEXT,
     * PARAGRAPH, DATE, CHECKBOX or COMBO, fld_label, fld_required "0"/"1", combo_data [{value_id,
     * value_label}] of a COMBO, its first entry "0" for "none chosen"}]) as CustomForms_Fragment
     * reads it: {form_id, header, description, fields}; for a sent form each field also has the
     * fld_value sent (a DATE "yyyy-MM-dd", a CHECKBOX "1"/"0", a COMBO its value_id), which the
     * app shows read-only. "0" for an unknown business, form or sent form.
     */
    private String getFieldsList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject form = biz == null ? null : findForm(biz, param(p, "formid"));
        if (form == null) return "0";
        JSONObject sent = null;
        if (given(param(p, "formDataId"))) {
            sent = findDocument(biz.getString("biz_id"), param(p, "formDataId"));
            if (sent == null || !sent.optString("formid").equals(form.getString("form_id"))) return "0";
        }
        JSONArray fields = new JSONArray();
        JSONArray seedFields = form.getJSONArray("fields");
        for (int i = 0; i < seedFields.length(); i++) {
            JSONObject field = seedFields.getJSONObject(i);
            JSONObject row = new JSONObject().put("fld_id", field.getString("fld_id")).put("fld_type", field.getString("fld_type"))
                    .put("fld_label", field.getString("fld_label")).put("fld_required", field.optString("fld_required", "0"));
            if (field.has("combo_data")) row.put("combo_data", field.getJSONArray("combo_data"));
            if (sent != null) row.put("fld_value", sent.getJSONObject("values").optString(field.getString("fld_id")));
            fields.put(row);
        }
        return new JSONObject().put("form_id", form.getString("form_id")).put("header", form.getString("header"))
                .put("description", form.optString("description")).put("fields", fields).toString();
    }

    /**
     * action=saveCustomForm (formid, bizid; POST: each field's value under its fld_id, as
     * formsManager.saveForm sends them): keeps the form this device sent, which is then one of its
     * documents (type "form", titled with the form's header, form_id its own id, external_id the
     * form's id; see zoneDocuments) and opens read-only with getFieldsList. A required field left
     * empty (a COMBO on "0") refuses the form. Answers the sent form's id (the app reads no
     * answer), "0" for an unknown business or form or a refused form.
     */
    private String saveCustomForm(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject form = biz == null ? null : findForm(biz, param(p, "formid"));
        if (form == null) return "0";
        JSONObject values = new JSONObject();
        JSONArray fields = form.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String value = param(p, field.getString("fld_id"));
            boolean empty = value.trim().isEmpty() || (field.getString("fld_type").equals("COMBO") && value.equals("0"));
            if (empty && field.optString("fld_required").equals("1") && !field.getString("fld_type").equals("CHECKBOX")) return "0";
            values.put(field.getString("fld_id"), value);
        }
        JSONObject document = newDocument(biz.getString("biz_id"), device(p), "form", form.getString("header"));
        document.put("form_id", document.getString("recordID")).put("external_id", form.getString("form_id"))
                .put("md_next_view", "CustomForms").put("formid", form.getString("form_id")).put("values", values);
        return document.getString("recordID");
    }

    private String userDocuments(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        Handler handler = documentActions.get(action);
        return handler == null ? unknown("user_documents.php action=" + action) : handler.answer(p);
    }

    /**
     * action=sendFile (bizid; POST: title, fileName, fileData: the file as Base64): keeps the
     * file, served at "<url>/documents/<bizid>/<recordID>/<fileName>", as a document this device
     * sent the business (type pdf, doc, exl or img by the name's extension). Answers
     * {"code":"1","data": the document row (see documentRow)}, or {"code":"0","message": the name
     * of the app's string to show}: fill_required_fields (no title or no file),
     * wrong_file_format (another kind of file), comunication_error (an unknown business, or
     * fileData that isn't Base64).
     */
    private String sendFile(Map<String, String> p) throws JSONException {
        String bizId = param(p, "bizid");
        String name = param(p, "fileName").trim();
        name = name.substring(name.lastIndexOf('/') + 1);
        if (!businesses.containsKey(bizId)) return refusal("comunication_error");
        if (param(p, "title").trim().isEmpty() || name.isEmpty() || param(p, "fileData").trim().isEmpty()) {
            return refusal("fill_required_fields");
        }
        String type = null;
        for (String[] extension : DOCUMENT_TYPES) {
            if (name.toLowerCase(Locale.ROOT).endsWith("." + extension[0])) type = extension[1];
        }
        if (type == null) return refusal("wrong_file_format");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(param(p, "fileData"));
        } catch (IllegalArgumentException e) {
            return refusal("comunication_error");
        }
        JSONObject document = newDocument(bizId, device(p), type, param(p, "title").trim());
        String path = "/documents/" + bizId + "/" + document.getString("recordID") + "/";
        files.put(path + name, data);
        document.put("url", "{url}" + path + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        return new JSONObject().put("code", "1").put("data", documentRow(document)).toString();
    }

    /** A refused action: code (and, for the admin lists that read it, result) "0" with the app's string to show. */
    private static String refusal(String message) throws JSONException {
        return new JSONObject().put("code", "0").put("result", "0").put("message", message).toString();
    }

    /** A new document this device sent (added, sent now, not yet received), with the next recordID. */
    private JSONObject newDocument(String bizId, String device, String type, String title) throws JSONException {
        List<String> ids = new ArrayList<String>();
        for (JSONObject document : documents) ids.add(document.getString("recordID"));
        for (JSONObject biz : businesses.values()) {
            JSONArray sent = biz.optJSONArray("documents");
            for (int i = 0; sent != null && i < sent.length(); i++) ids.add(sent.getJSONObject(i).getString("recordID"));
        }
        JSONObject document = new JSONObject().put("recordID", String.valueOf(nextId(ids))).put("bizid", bizId)
                .put("customerID", device).put("type", type).put("title", title).put("uploaded_by", "user")
                .put("add_date", now()).put("send_date", now()).put("receive_date", "");
        documents.add(document);
        return document;
    }

    private JSONObject findDocument(String bizId, String recordId) throws JSONException {
        for (JSONObject document : documents) {
            if (document.getString("bizid").equals(bizId) && document.getString("recordID").equals(recordId)) return document;
        }
        return null;
    }

    /**
     * A document as documentsManager.getDocumentFromJson reads it: recordID, add_date, send_date,
     * receive_date (UTC times, "" when not yet), type (pdf, doc, exl, img, info or form), title,
     * uploaded_by ("user" when the customer sent it, else the business), form_id and external_id
     * (a sent form's own id and its form's id; an "info" page's content row), md_next_view (the
     * view that opens it) and url (the file's address, "{url}" expanded).
     */
    private JSONObject documentRow(JSONObject document) throws JSONException {
        JSONObject row = new JSONObject().put("recordID", document.getString("recordID"));
        for (String key : new String[]{"add_date", "send_date", "receive_date", "type", "title", "uploaded_by", "form_id",
                "external_id", "md_next_view"}) {
            row.put(key, document.optString(key));
        }
        return row.put("url", expand(document.optString("url")));
    }

    // ---- appointments and classes (the Calendar module, 17) ----

    /** Days of free slots one get_meetings_list answer covers, from its first day on. */
    private static final int SLOT_DAYS = 7;
    /** A class date's start_time and end_time. */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);
    /** A working hours range of the seed, "09:00-17:00". */
    private static final Pattern HOURS = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})");

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A UTC time "yyyy-MM-dd HH:mm:ss" (see postTime) as epoch seconds. */
    private static long epoch(String time) {
        return postTime(time).toEpochSecond(ZoneOffset.UTC);
    }

    private static String utcTime(long epochSeconds) {
        return LocalDateTime.ofEpochSecond(epochSeconds, 0, ZoneOffset.UTC).format(SQL_TIME);
    }

    private static JSONObject findById(JSONArray rows, String key, String id) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(id)) return rows.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject findEmployee(JSONObject biz, String empId) throws JSONException {
        return findById(biz.optJSONArray("employees"), "emp_id", empId);
    }

    private static JSONObject findMeetType(JSONObject biz, String typeId) throws JSONException {
        return findById(biz.optJSONArray("meet_types"), "type_id", typeId);
    }

    private static JSONObject findClass(JSONObject biz, String classId) throws JSONException {
        return findById(biz.optJSONArray("classes"), "recordID", classId);
    }

    /** Whether the employee gives that meeting type (its id is in the employee's "types"). */
    private static boolean gives(JSONObject employee, String typeId) throws JSONException {
        JSONArray types = employee.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.getString(i).equals(typeId)) return true;
        }
        return false;
    }

    /**
     * The employee's working hours on that weekday as [from, to] seconds of the day: the
     * employee's "hours" name a weekday by its first three letters ("mon" ... "sun") with its
     * ranges, "09:00-17:00" or several "09:00-12:00,13:00-17:00"; a day left out is a day off.
     */
    private static List<int[]> workHours(JSONObject employee, DayOfWeek day) {
        List<int[]> ranges = new ArrayList<int[]>();
        JSONObject hours = employee.optJSONObject("hours");
        String text = hours == null ? "" : hours.optString(day.name().substring(0, 3).toLowerCase(Locale.ROOT));
        Matcher range = HOURS.matcher(text);
        while (range.find()) {
            int from = Integer.parseInt(range.group(1)) * 3600 + Integer.parseInt(range.group(2)) * 60;
            int to = Integer.parseInt(range.group(3)) * 3600 + Integer.parseInt(range.group(4)) * 60;
            if (to > from) ranges.add(new int[]{from, to});
        }
        return ranges;
    }

    /**
     * The times the employee is taken, as [start, end] epoch seconds: the business's meetings
     * with that employee (booked by any device) and the dates of the classes the employee leads.
     */
    private static List<long[]> busyTimes(JSONObject biz, String empId) throws JSONException {
        List<long[]> busy = new ArrayList<long[]>();
        JSONArray meetings = biz.optJSONArray("meetings");
        for (int i = 0; meetings != null && i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (meeting.optString("meet_emp_id").equals(empId)) {
                busy.add(new long[]{epoch(meeting.getString("start")), epoch(meeting.getString("end"))});
            }
        }
        JSONArray classes = biz.optJSONArray("classes");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            JSONObject oneClass = classes.getJSONObject(i);
            if (!oneClass.optString("employee_id").equals(empId)) continue;
            JSONArray dates = oneClass.getJSONArray("dates");
            for (int j = 0; j < dates.length(); j++) {
                long start = epoch(dates.getJSONObject(j).getString("start"));
                busy.add(new long[]{start, start + number(oneClass.getString("duration")) * 60});
            }
        }
        return busy;
    }

    private static boolean overlaps(List<long[]> busy, long start, long end) {
        for (long[] taken : busy) {
            if (start < taken[1] && end > taken[0]) return true;
        }
        return false;
    }

    /**
     * get_employees.php (bizid, meet_type): {"rows":[{emp_id, emp_name, emp_pic (full address),
     * emp_job, emp_email}]}: the business's "employees" (emp_id, emp_name, emp_pic, emp_job,
     * emp_email, types: the ids of the meeting types the employee gives, hours: see workHours),
     * only those who give meet_type when it is given, and are not switched off ("active" "0"). "0" for an
     * unknown business, a service switched off or when none matches (the app then lists no one).
     */
    private String getEmployees(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray employees = biz == null ? null : biz.optJSONArray("employees");
        JSONObject service = biz == null ? null : findById(biz.optJSONArray("meet_types"), "type_id", param(p, "meet_type"));
        if (service != null && !active(service)) return "0";
        JSONArray rows = new JSONArray();
        for (int i = 0; employees != null && i < employees.length(); i++) {
            JSONObject employee = employees.getJSONObject(i);
            if (given(param(p, "meet_type")) && !gives(employee, param(p, "meet_type"))) continue;
            if (!active(employee)) continue;
            rows.put(new JSONObject().put("emp_id", employee.getString("emp_id")).put("emp_name", employee.getString("emp_name"))
                    .put("emp_pic", expand(employee.optString("emp_pic"))).put("emp_job", employee.optString("emp_job"))
                    .put("emp_email", employee.optString("emp_email")));
        }
        return rows.length() == 0 ? "0" : new JSONObject().put("rows", rows).toString();
    }

    /**
     * get_meet_types.php (bizid, emp_id): {"rows":[{type_id, type_name, type_desc, type_duration
     * (minutes), type_price, type_currency}]}: the business's "meet_types" (type_id, type_name,
     * type_desc, type_duration, type_price), only those emp_id gives when it is given. "0" for an
     * unknown business or employee, or when none matches.
     */
    private String getMeetTypes(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject employee = given(param(p, "emp_id")) ? findEmployee(biz, param(p, "emp_id")) : null;
        if (given(param(p, "emp_id")) && employee == null) return "0";
        JSONArray types = biz.optJSONArray("meet_types");
        JSONArray rows = new JSONArray();
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            if (employee != null && !gives(employee, type.getString("type_id"))) continue;
            if (!active(type)) continue;
            rows.put(new JSONObject().put("type_id", type.getString("type_id")).put("type_name", type.getString("type_name"))
                    .put("type_desc", type.optString("type_desc")).put("type_duration", type.getString("type_duration"))
                    .put("type_price", money(decimal(type.optString("type_price", "0"))))
                    .put("type_currency", biz.getString("ess_currency")));
        }
        return rows.length() == 0 ? "0" : new JSONObject().put("rows", rows).toString();
    }

    /**
     * get_meetings_list.php (bizid, emp_id, meet_type, date_from: epoch seconds of the device's
     * local midnight of the day picked, "" when none; offset: the device's UTC offset in seconds,
     * not a page): the free slots, {"rows":[{meet_emp_id, meet_emp_name, meet_emp_pic, meet_type_id,
     * meet_type_name, meet_start_timestamp, meet_end_timestamp (epoch seconds)}]} by start time.
     * For each employee (only emp_id when given) and each meeting type the employee gives (only
     * meet_type when given), the working hours (see workHours, read as the device's local time)
     * are cut into back-to-back slots of the type's duration, on SLOT_DAYS days from date_from's
     * day (from today without it); a slot that has begun, or that overlaps a time the employee
     * is taken (see busyTimes), is left out. "0" for an unknown business or when nothing is free
     * (the app's "no results").
     */
    private String getMeetingsList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray employees = biz == null ? null : biz.optJSONArray("employees");
        JSONArray types = biz == null ? null : biz.optJSONArray("meet_types");
        long now = nowSeconds();
        long offset = number(param(p, "offset"));
        long from = given(param(p, "date_from")) ? number(param(p, "date_from")) : now;
        LocalDate firstDay = LocalDateTime.ofEpochSecond(from + offset, 0, ZoneOffset.UTC).toLocalDate();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int e = 0; employees != null && e < employees.length(); e++) {
            JSONObject employee = employees.getJSONObject(e);
            String empId = employee.getString("emp_id");
            if ((given(param(p, "emp_id")) && !empId.equals(param(p, "emp_id"))) || !active(employee)) continue;
            List<long[]> busy = busyTimes(biz, empId);
            for (int t = 0; types != null && t < types.length(); t++) {
                JSONObject type = types.getJSONObject(t);
                String typeId = type.getString("type_id");
                long duration = number(type.getString("type_duration")) * 60;
                if ((given(param(p, "meet_type")) && !typeId.equals(param(p, "meet_type"))) || !gives(employee, typeId) || duration <= 0
                        || !active(type)) continue;
                for (int d = 0; d < SLOT_DAYS; d++) {
                    LocalDate day = firstDay.plusDays(d);
                    long midnight = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC) - offset;
                    for (int[] hours : workHours(employee, day.getDayOfWeek())) {
                        for (long start = midnight + hours[0]; start + duration <= midnight + hours[1]; start += duration) {
                            if (start < now || overlaps(busy, start, start + duration)) continue;
                            rows.add(new JSONObject().put("meet_emp_id", empId).put("meet_emp_name", employee.getString("emp_name"))
                                    .put("meet_emp_pic", expand(employee.optString("emp_pic")))
                                    .put("meet_type_id", typeId).put("meet_type_name", type.getString("type_name"))
                                    .put("meet_start_timestamp", String.valueOf(start))
                                    .put("meet_end_timestamp", String.valueOf(start + duration)));
                        }
                    }
                }
            }
        }
        if (rows.isEmpty()) return "0";
        rows.sort(Comparator.comparingLong((JSONObject row) -> number(row.optString("meet_start_timestamp")))
                .thenComparingLong(row -> number(row.optString("meet_emp_id"))));
        return new JSONObject().put("rows", new JSONArray(rows)).toString();
    }

    /**
     * set_meeting.php (POST: bizid, custid: the device, emp_id, meet_type, meet_name, start_time and
     * end_time (epoch seconds, a slot of get_meetings_list), custom_text, appid): books the slot,
     * a meeting of the business ("meetings": meet_id, customerID, start and end in UTC, the
     * employee's and type's ids, names and picture, custom_text, created) that get_cust_meetings
     * and the personal zone then give this device. Answers {"result":{"code":"0", "meeting_id",
     * "localized_no":"0"}}; a refusal has another code and localized_no, the number of the app's
     * menu_label_<n> string it shows (85, "the booking could not be made"): code "2" when the
     * time overlaps one the employee is taken (see busyTimes), "10" for an unknown business,
     * employee or type, a type the employee doesn't give, or times that are past or out of order.
     */
    private String setMeeting(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject employee = biz == null ? null : findEmployee(biz, param(p, "emp_id"));
        JSONObject type = biz == null ? null : findMeetType(biz, param(p, "meet_type"));
        long start = number(param(p, "start_time"));
        long end = number(param(p, "end_time"));
        if (employee == null || type == null || !gives(employee, type.getString("type_id")) || end <= start || start < nowSeconds()) {
            return meetingAnswer("10", "0", "85");
        }
        if (overlaps(busyTimes(biz, employee.getString("emp_id")), start, end)) return meetingAnswer("2", "0", "85");
        String meetId = String.valueOf(nextMeetingId());
        JSONObject meeting = new JSONObject().put("meet_id", meetId)
                .put("customerID", param(p, "custid").isEmpty() ? device(p) : param(p, "custid"))
                .put("start", utcTime(start)).put("end", utcTime(end))
                .put("meet_emp_id", employee.getString("emp_id")).put("meet_emp_name", employee.getString("emp_name"))
                .put("meet_emp_pic", employee.optString("emp_pic"))
                .put("meet_type_id", type.getString("type_id")).put("meet_type_name", type.getString("type_name"))
                .put("custom_text", param(p, "custom_text")).put("created", now());
        if (!biz.has("meetings")) biz.put("meetings", new JSONArray());
        biz.getJSONArray("meetings").put(meeting);
        return meetingAnswer("0", meetId, "0");
    }

    private static String meetingAnswer(String code, String meetId, String localizedNo) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("code", code).put("meeting_id", meetId)
                .put("localized_no", localizedNo)).toString();
    }

    /** The next meet_id, above those of every business's meetings and every class sign-up. */
    private long nextMeetingId() throws JSONException {
        List<String> ids = new ArrayList<String>();
        for (JSONObject biz : businesses.values()) {
            JSONArray meetings = biz.optJSONArray("meetings");
            for (int i = 0; meetings != null && i < meetings.length(); i++) ids.add(meetings.getJSONObject(i).getString("meet_id"));
        }
        for (JSONObject signUp : classSignUps) ids.add(signUp.getString("signup_id"));
        return nextId(ids);
    }

    /**
     * get_cust_meetings.php (bizid, cust_id: the device): all this device's appointments and
     * class sign-ups, past ones too (the app keeps exactly these in tbl_events and shows from
     * today on), {"featured":[rows]} (see meetingRows); "0" when there are none or for an unknown
     * business.
     */
    private String getCustMeetings(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        return zoneMeetings(biz, param(p, "cust_id").isEmpty() ? device(p) : param(p, "cust_id"));
    }

    /**
     * This device's meetings as calendarManager.getEventFromJson reads them, by start time:
     * {meet_id, meet_secondary_id, meet_emp_id, meet_emp_name, meet_emp_pic, meet_type_id,
     * meet_type_name, meet_start_timestamp, meet_end_timestamp (epoch seconds), meet_cust_name};
     * the business's meetings for this device (a seeded one with customerID "" is every
     * device's), meet_secondary_id "0", then its class sign-ups: meet_id the sign-up's id,
     * meet_secondary_id the class date's ccd_id, meet_type_id and meet_type_name the class's.
     */
    private List<JSONObject> meetingRows(JSONObject biz, String device) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONObject customer = customers.get(biz.getString("biz_id") + "|" + device);
        String customerName = customer == null ? "" : customer.optString("cust_first_name");
        JSONArray meetings = biz.optJSONArray("meetings");
        for (int i = 0; meetings != null && i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (!forDevice(meeting, device)) continue;
            rows.add(new JSONObject().put("meet_id", meeting.getString("meet_id"))
                    .put("meet_secondary_id", meeting.optString("meet_secondary_id", "0"))
                    .put("meet_emp_id", meeting.optString("meet_emp_id", "0"))
                    .put("meet_emp_name", meeting.optString("meet_emp_name"))
                    .put("meet_emp_pic", expand(meeting.optString("meet_emp_pic")))
                    .put("meet_type_id", meeting.optString("meet_type_id", "0"))
                    .put("meet_type_name", meeting.optString("meet_type_name"))
                    .put("meet_start_timestamp", String.valueOf(epoch(meeting.getString("start"))))
                    .put("meet_end_timestamp", String.valueOf(epoch(meeting.getString("end"))))
                    .put("meet_cust_name", customerName));
        }
        for (JSONObject signUp : classSignUps) {
            if (!signUp.getString("bizid").equals(biz.getString("biz_id")) || !signUp.getString("customerID").equals(device)) continue;
            JSONObject oneClass = findClass(biz, signUp.getString("class_id"));
            JSONObject date = oneClass == null ? null : findById(oneClass.getJSONArray("dates"), "ccd_id", signUp.getString("ccd_id"));
            if (date == null) continue;
            JSONObject employee = findEmployee(biz, oneClass.optString("employee_id"));
            long start = epoch(date.getString("start"));
            rows.add(new JSONObject().put("meet_id", signUp.getString("signup_id"))
                    .put("meet_secondary_id", date.getString("ccd_id"))
                    .put("meet_emp_id", oneClass.optString("employee_id", "0"))
                    .put("meet_emp_name", employee == null ? "" : employee.getString("emp_name"))
                    .put("meet_emp_pic", employee == null ? "" : expand(employee.optString("emp_pic")))
                    .put("meet_type_id", oneClass.getString("recordID"))
                    .put("meet_type_name", oneClass.getString("class_name"))
                    .put("meet_start_timestamp", String.valueOf(start))
                    .put("meet_end_timestamp", String.valueOf(start + number(oneClass.getString("duration")) * 60))
                    .put("meet_cust_name", customerName));
        }
        rows.sort(Comparator.comparingLong((JSONObject row) -> number(row.optString("meet_start_timestamp"))));
        return rows;
    }

    private String userClass(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        Handler handler = classActions.get(action);
        return handler == null ? unknown("user_class.php action=" + action) : handler.answer(p);
    }

    /**
     * action=getClasses (bizid): the business's visible classes as a JSON array of class rows (see
     * classRow), "[]" when there are none or for an unknown business (the app parses the answer
     * as an array and fails on anything else).
     */
    private String getClasses(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray classes = biz == null ? null : biz.optJSONArray("classes");
        JSONArray rows = new JSONArray();
        for (int i = 0; classes != null && i < classes.length(); i++) {
            if (!classes.getJSONObject(i).optString("visible", "1").equals("0")) rows.put(classRow(biz, classes.getJSONObject(i)));
        }
        return rows.toString();
    }

    /**
     * A class of the business ("classes": recordID, class_name, class_description, capacity,
     * duration (minutes), employee_id, visible "0"/"1", dates [{ccd_id, start (UTC), taken: the
     * places taken by customers the stand-in doesn't hold}]) as calendarManager.getClassesFromJson
     * reads it: recordID, class_name, class_description, class_total_positions (a number),
     * based_on_service "0", service_id "0", class_duration "days:hours:minutes",
     * duration_units "minutes", employee_id, employee_name, employee_email, employee_pic,
     * class_visible and dates (see classDates).
     */
    private JSONObject classRow(JSONObject biz, JSONObject oneClass) throws JSONException {
        long minutes = number(oneClass.getString("duration"));
        JSONObject employee = findEmployee(biz, oneClass.optString("employee_id"));
        return new JSONObject().put("recordID", oneClass.getString("recordID"))
                .put("class_name", oneClass.getString("class_name"))
                .put("class_description", oneClass.optString("class_description"))
                .put("class_total_positions", number(oneClass.getString("capacity")))
                .put("based_on_service", "0").put("service_id", "0")
                .put("class_duration", String.format(Locale.ROOT, "%d:%d:%d", minutes / 1440, minutes % 1440 / 60, minutes % 60))
                .put("duration_units", "minutes")
                .put("employee_id", oneClass.optString("employee_id", "0"))
                .put("employee_name", employee == null ? "" : employee.getString("emp_name"))
                .put("employee_email", employee == null ? "" : employee.optString("emp_email"))
                .put("employee_pic", employee == null ? "" : expand(employee.optString("emp_pic")))
                .put("class_visible", oneClass.optString("visible", "1"))
                .put("dates", classDates(biz, oneClass));
    }

    /**
     * The class's dates still to come, by start, as calendarManager.getClassDatesFromJson reads
     * them: ccd_id, start_date (the start, epoch seconds), start_time and end_time ("HH:mm", UTC),
     * start_timestamp, end_timestamp, taken_slots (a number: the seeded "taken" and the sign-ups
     * held) and customersPics [{pic}] (the pictures of the customers signed up who have one).
     */
    private JSONArray classDates(JSONObject biz, JSONObject oneClass) throws JSONException {
        JSONArray dates = oneClass.getJSONArray("dates");
        long duration = number(oneClass.getString("duration")) * 60;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < dates.length(); i++) {
            JSONObject date = dates.getJSONObject(i);
            long start = epoch(date.getString("start"));
            if (start <= nowSeconds()) continue;
            JSONArray pictures = new JSONArray();
            for (JSONObject signUp : signUpsOf(biz, date)) {
                JSONObject customer = customers.get(biz.getString("biz_id") + "|" + signUp.getString("customerID"));
                String picture = customer == null ? "" : customer.optString("cust_pic");
                if (!picture.isEmpty()) {
                    pictures.put(new JSONObject().put("pic", picture.startsWith("http") ? picture
                            : url + "/cust_pic/" + biz.getString("biz_id") + "/" + picture));
                }
            }
            rows.add(new JSONObject().put("ccd_id", date.getString("ccd_id"))
                    .put("start_date", String.valueOf(start))
                    .put("start_time", LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC).format(CLOCK))
                    .put("end_time", LocalDateTime.ofEpochSecond(start + duration, 0, ZoneOffset.UTC).format(CLOCK))
                    .put("start_timestamp", String.valueOf(start))
                    .put("end_timestamp", String.valueOf(start + duration))
                    .put("taken_slots", takenPlaces(biz, date))
                    .put("customersPics", pictures));
        }
        rows.sort(Comparator.comparingLong((JSONObject row) -> number(row.optString("start_timestamp"))));
        return new JSONArray(rows);
    }

    /** The sign-ups held for one date of a class of the business. */
    private List<JSONObject> signUpsOf(JSONObject biz, JSONObject date) throws JSONException {
        List<JSONObject> signUps = new ArrayList<JSONObject>();
        for (JSONObject signUp : classSignUps) {
            if (signUp.getString("bizid").equals(biz.getString("biz_id")) && signUp.getString("ccd_id").equals(date.getString("ccd_id"))) {
                signUps.add(signUp);
            }
        }
        return signUps;
    }

    private long takenPlaces(JSONObject biz, JSONObject date) throws JSONException {
        return number(date.optString("taken", "0")) + signUpsOf(biz, date).size();
    }

    /**
     * action=getClassesDates (bizid, classId): the class's dates still to come as a JSON array
     * (see classDates), "[]" for an unknown business or class (the app parses an array).
     */
    private String getClassesDates(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject oneClass = biz == null ? null : findClass(biz, param(p, "classId"));
        return oneClass == null ? "[]" : classDates(biz, oneClass).toString();
    }

    /**
     * action=setClassesDates (bizid, classId, dateId: the date's ccd_id, comments): signs this
     * device up for that date of the class, kept as a sign-up (see classSignUps) that raises the
     * date's taken_slots and is one of the device's meetings (see meetingRows). Answers
     * {"code":"1","signup_id"}, or {"code":"0","error"}: "already_exist" (this device is already
     * signed up for the date), "no_place" (the date is full: taken_slots reached the class's
     * capacity), "not_found" (an unknown business, class or date, or a date that has begun).
     */
    private String setClassesDates(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject oneClass = biz == null ? null : findClass(biz, param(p, "classId"));
        JSONObject date = oneClass == null ? null : findById(oneClass.getJSONArray("dates"), "ccd_id", param(p, "dateId"));
        if (date == null || epoch(date.getString("start")) <= nowSeconds()) return classRefusal("not_found");
        for (JSONObject signUp : signUpsOf(biz, date)) {
            if (signUp.getString("customerID").equals(device(p))) return classRefusal("already_exist");
        }
        if (takenPlaces(biz, date) >= number(oneClass.getString("capacity"))) return classRefusal("no_place");
        String signUpId = String.valueOf(nextMeetingId());
        classSignUps.add(new JSONObject().put("signup_id", signUpId).put("bizid", biz.getString("biz_id"))
                .put("class_id", oneClass.getString("recordID")).put("ccd_id", date.getString("ccd_id"))
                .put("customerID", device(p)).put("comments", param(p, "comments")).put("date", now()));
        return new JSONObject().put("code", "1").put("signup_id", signUpId).toString();
    }

    private static String classRefusal(String error) throws JSONException {
        return new JSONObject().put("code", "0").put("error", error).toString();
    }

    // ---- the admin app ----

    private String appAdmin(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        Handler handler = adminActions.get(action);
        return handler == null ? unknown("app_admin.php action=" + action) : handler.answer(p);
    }

    private JSONObject ownerByEmail(String email) {
        for (JSONObject owner : owners) {
            if (!email.isEmpty() && owner.optString("email").equalsIgnoreCase(email.trim())) return owner;
        }
        return null;
    }

    private JSONObject ownerById(String ownerId) {
        for (JSONObject owner : owners) {
            if (owner.optString("owner_id").equals(ownerId)) return owner;
        }
        return null;
    }

    /**
     * action=login (username, password, type: "1" e-mail and password, "0" Facebook with the
     * Facebook id as password): {"response":"1", data: the owner's apps, owner fields...} or
     * {"response":"0"}.
     */
    private String login(Map<String, String> p) throws JSONException {
        JSONObject owner = ownerByEmail(param(p, "username"));
        String secret = owner == null ? "" : owner.optString(param(p, "type").equals("0") ? "fb_id" : "password");
        if (owner == null || secret.isEmpty() || !secret.equals(param(p, "password"))) {
            return new JSONObject().put("response", "0").toString();
        }
        JSONArray data = new JSONArray();
        JSONArray apps = owner.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject biz = businesses.get(apps.getString(i));
            if (biz != null) data.put(appSummary(biz));
        }
        JSONObject answer = new JSONObject().put("response", "1").put("data", data);
        for (String key : new String[]{"owner_name", "owner_id", "reseller_id", "account_id", "client_id", "reseller_billed", "domain"}) {
            answer.put(key, owner.optString(key));
        }
        // The stand-in can't know whether the app's local category table is filled, so it always
        // asks for it to be refreshed.
        answer.put("category_update", "1");
        return answer.toString();
    }

    /** One app of the owner, as adminManager.getBizListFromJson reads it. */
    private JSONObject appSummary(JSONObject biz) throws JSONException {
        String bizId = biz.getString("biz_id");
        JSONObject account = biz.getJSONObject("account");
        String viewType = biz.getString("biz_mainmenu_view_type");
        JSONArray structs = biz.getJSONArray("biz_modules_struct");
        for (int i = 0; i < structs.length(); i++) {
            JSONObject struct = structs.getJSONObject(i);
            if (struct.getString("ms_mod_id").equals(biz.getString("biz_first_id")) && struct.getString("ms_level_no").equals("1")) {
                viewType = struct.getString("ms_view_type");
            }
        }
        int installs = 0;
        for (String key : installed.keySet()) {
            if (key.startsWith(bizId + "|")) installs++;
        }
        return new JSONObject()
                .put("biz_id", bizId)
                .put("biz_name", biz.getString("biz_short_name"))
                .put("biz_first_mod_id", biz.getString("biz_first_id"))
                .put("biz_mod_count", String.valueOf(biz.getJSONArray("biz_modules").length()))
                .put("current_view_type", viewType)
                .put("biz_layout", biz.getString("biz_layout"))
                .put("biz_icon", biz.getString("biz_icon"))
                .put("installs", String.valueOf(installs))
                .put("biz_push_left", account.optString("biz_push_left", "0"))
                .put("biz_coupon_left", account.optString("biz_coupon_left", "0"))
                .put("biz_theme_name", biz.getString("biz_theme_name"))
                .put("total_revenue", account.optString("total_revenue", "0"))
                .put("biz_is_owner", "1")
                .put("permissions", planPermissions.optJSONArray(account.optString("current_plan_group", "0")))
                .put("currency", biz.getString("ess_currency"))
                .put("currencySymbol", biz.getString("ess_currency_symbol"))
                .put("currencySymbolId", account.optString("currencySymbolId", "1"));
    }

    /** Dashboard fields of a business's "account", with the value when the seed leaves one out. */
    private static final String[][] DASHBOARD_FIELDS = {
            {"google_status", "0"}, {"appl_status", "0"}, {"amazon_status", "0"}, {"current_plan_id", "0"},
            {"current_plan_name", ""}, {"current_plan_price", "0"}, {"current_plan_group", "0"},
            {"biz_payment_name", ""}, {"biz_payment_email", ""}};

    /**
     * action=getAppData (bizid): the app's dashboard (adminManager.fillAppDataFromJson): the stores'
     * statuses, the current plan, the payment contact and the figures (stats_install, stats_location,
     * stats_entry, stats_top_pages) its account holds, the forms' fields, the logo and the splash;
     * "0" for an unknown app.
     */
    private String getAppData(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject account = biz.getJSONObject("account");
        JSONObject answer = new JSONObject();
        for (String[] field : DASHBOARD_FIELDS) {
            answer.put(field[0], account.optString(field[0], field[1]));
        }
        for (String figures : new String[]{"stats_install", "stats_location", "stats_entry", "stats_top_pages"}) {
            answer.put(figures, account.has(figures) ? account.getJSONArray(figures) : new JSONArray());
        }
        for (String[] field : APP_FIELDS) {
            answer.put(field[0], biz.optString(field[1]));
        }
        answer.put("biz_logo", biz.optString("biz_logo")).put("biz_splash", biz.optString("biz_splash"));
        return answer.put("working_hours", workingHours(biz)).toString();
    }

    /** The admin forms' names of a business's fields (contact details, address, brand) and the business's own. */
    private static final String[][] APP_FIELDS = {
            {"biz_name", "biz_short_name"}, {"biz_copyright", "biz_copyright"}, {"biz_phone1", "biz_office_tele"},
            {"biz_phone2", "biz_mobile_tele"}, {"biz_email", "biz_email"}, {"biz_website", "biz_website"},
            {"biz_facebook_page", "biz_facebook_page"}, {"biz_twitter", "biz_twitter"}, {"biz_google_plus", "biz_google_plus"},
            {"biz_instagram", "biz_instagram"}, {"biz_yelp", "biz_yelp"}, {"biz_country", "biz_addr_country_id"},
            {"biz_state", "biz_addr_state_id"}, {"biz_city", "biz_addr_town_id"}, {"biz_street", "biz_addr_street"},
            {"biz_street_number", "biz_addr_no"}, {"biz_zip", "biz_addr_zip"}};

    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** The business's week (day_no 1 = Sunday): the seed's "working_hours", else every day closed, 09:00-17:00. */
    private static JSONArray workingHours(JSONObject biz) throws JSONException {
        if (biz.has("working_hours")) return biz.getJSONArray("working_hours");
        JSONArray days = new JSONArray();
        for (int i = 0; i < DAY_NAMES.length; i++) {
            days.put(new JSONObject().put("day_no", String.valueOf(i + 1)).put("day_name", DAY_NAMES[i])
                    .put("day_is_active", "0").put("day_start_hour", "09:00").put("day_end_hour", "17:00"));
        }
        return days;
    }

    /**
     * action=setContactDetails, setAddress, setBrand (bizid, POST: the form's biz_* fields): stores
     * each field sent in the business (APP_FIELDS), so the app and the next load show it.
     */
    private String saveAppFields(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        for (String[] field : APP_FIELDS) {
            if (p.containsKey(field[0])) biz.put(field[1], param(p, field[0]));
        }
        changed(biz.getString("biz_id"));
        return new JSONObject().put("result", "1").toString();
    }

    /** The brand's pictures: the business's field and the folder of the stand-in's files that holds it. */
    private static final String[][] BRAND_PICTURES = {{"biz_icon", "/icon/"}, {"biz_logo", "/bizImages/"}, {"biz_splash", "/bizImages/"}};

    /**
     * action=setBrand (bizid, POST: biz_name, biz_copyright, and biz_icon, biz_logo, biz_splash: a
     * picture picked, as Base64): stores the fields (saveAppFields) and keeps each picture sent as a
     * file of the stand-in under a new name, which the business then shows; answers its address
     * (biz_icon_url, biz_logo_url, biz_splash_url).
     */
    private String setBrand(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject answer = new JSONObject(saveAppFields(p));
        for (String[] picture : BRAND_PICTURES) {
            if (param(p, picture[0]).isEmpty()) continue;
            String name = String.format("%s_%s_%d.png", biz.getString("biz_id"), picture[0].substring(4), files.size() + 1);
            try {
                files.put(picture[1] + name, Base64.getMimeDecoder().decode(param(p, picture[0])));
            } catch (IllegalArgumentException e) {
                System.err.println("standin: the " + picture[0] + " sent isn't Base64");
                continue;
            }
            biz.put(picture[0], name);
            answer.put(picture[0] + "_url", url + picture[1] + name);
        }
        return answer.toString();
    }

    /** action=setWorkHours (bizid, POST: day_active_N "1"/"0", day_start_N, day_end_N): stores the week. */
    private String setWorkHours(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray days = workingHours(biz);
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            String no = day.getString("day_no");
            if (p.containsKey("day_active_" + no)) day.put("day_is_active", param(p, "day_active_" + no));
            if (p.containsKey("day_start_" + no)) day.put("day_start_hour", param(p, "day_start_" + no));
            if (p.containsKey("day_end_" + no)) day.put("day_end_hour", param(p, "day_end_" + no));
        }
        biz.put("working_hours", days);
        changed(biz.getString("biz_id"));
        return new JSONObject().put("result", "1").toString();
    }

    /** The store listing's fields: postName, label, type, required. */
    private static final String[][] STORE_LISTING_FIELDS = {
            {"sl_title", "App title", "text", "1"}, {"sl_short_description", "Short description", "text", "0"},
            {"sl_description", "Full description", "textarea", "1"}, {"sl_keywords", "Keywords", "text", "0"},
            {"sl_support_email", "Support e-mail", "email", "0"}};

    /** action=storeListing (bizid): the store listing form with the values stored for the app. */
    private String storeListing(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject stored = biz.optJSONObject("store_listing");
        JSONArray fields = new JSONArray();
        for (String[] field : STORE_LISTING_FIELDS) {
            fields.put(new JSONObject().put("postName", field[0]).put("label", field[1]).put("type", field[2])
                    .put("required", field[3]).put("value", stored == null ? "" : stored.optString(field[0])));
        }
        return new JSONObject().put("fields", fields).toString();
    }

    /** action=setStoreListing (bizid, POST: the listing's fields): stores them. */
    private String setStoreListing(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject stored = new JSONObject();
        for (String[] field : STORE_LISTING_FIELDS) {
            stored.put(field[0], param(p, field[0]));
        }
        biz.put("store_listing", stored);
        return new JSONObject().put("result", "1").toString();
    }

    /** The customer card's details form: the customer's device (hidden) and the fields the owner edits. */
    private static final String[][] DETAILS_FIELDS = {
            {"cust_first_name", "Name", "text", "1"}, {"cust_email", "E-mail", "email", "0"},
            {"cust_phone1", "Phone", "phone", "0"}, {"cust_address", "Address", "text", "0"}, {"cust_city", "City", "text", "0"}};

    /**
     * action=getCustomer (bizid, custid: the customer's device): the customer card's tabs: details
     * (the customer, see customerRow, with the form's "fields"), history (the coupons claimed and the
     * orders, newest first), groups (every group, connected "1" for the customer's), rewards (the full
     * loyalty cards, benefit_type "loyalty"), coupons (the claims, their redeem_code and
     * cou_redeem_date), meetings (none kept here for the owner's card), orders (the customer's, see
     * orderRow) and loyalty (the business's cards with the customer's stamps; a full card is left out
     * until its reward is redeemed, then shows 0); "" for an unknown customer.
     */
    private String getCustomer(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject customer = customers.get(param(p, "bizid") + "|" + param(p, "custid"));
        if (biz == null || customer == null) return "";
        String device = param(p, "custid");
        JSONArray fields = new JSONArray().put(new JSONObject().put("type", "value").put("postName", "custid").put("value", device));
        for (String[] field : DETAILS_FIELDS) {
            fields.put(new JSONObject().put("postName", field[0]).put("label", field[1]).put("type", field[2])
                    .put("required", field[3]).put("value", customer.optString(field[0])));
        }
        JSONArray history = new JSONArray();
        JSONArray coupons = new JSONArray();
        for (Map.Entry<String, JSONObject> claim : claims.entrySet()) {
            JSONObject c = claim.getValue();
            if (!c.getString("bizid").equals(biz.getString("biz_id")) || !c.getString("device").equals(device)) continue;
            JSONObject coupon = findCoupon(biz, c.getString("couponID"));
            if (coupon == null) continue;
            coupons.put(new JSONObject().put("data", couponRow(biz, coupon).put("redeem_code", claim.getKey())
                    .put("cou_redeem_date", c.getString("redeemed")).put("active", "1").put("expire", "0").put("visible", "1").toString()));
            history.put(new JSONObject().put("ch_created", c.getString("claimed")).put("ch_status", "Coupon")
                    .put("ch_short_mess", coupon.optString("cuponHeader")));
        }
        JSONArray loyalty = new JSONArray();
        JSONArray rewards = new JSONArray();
        JSONArray cards = biz.optJSONArray("loyalty");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject row = loyaltyRow(cards.getJSONObject(i), device);
            if (!row.getString("customer_card_code").isEmpty()) {
                rewards.put(new JSONObject().put("recordID", row.getString("customer_card_id"))
                        .put("benefit_date", row.optString("customer_card_date")).put("benefit_type", "loyalty").put("data", row.toString()));
            }
            // a full card waits for its reward off the list; once redeemed, the program starts again at 0
            if (row.getString("customer_card_redeemed").equals("1")) loyalty.put(row.put("stamps", "0"));
            else if (row.getString("customer_card_code").isEmpty()) loyalty.put(row);
        }
        JSONArray groups = groupsOf(biz);
        JSONArray groupRows = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            groupRows.put(groupRow(groups.getJSONObject(i), customer.getString("cust_number")));
        }
        JSONArray orderRows = new JSONArray();
        for (JSONObject order : orders) {
            if (order.getString("bizid").equals(biz.getString("biz_id")) && order.getString("customerID").equals(device)) {
                orderRows.put(orderRow(biz, order));
            }
        }
        return new JSONObject().put("details", customerRow(customer, device(p)).put("fields", fields)).put("history", history)
                .put("groups", groupRows).put("rewards", rewards).put("coupons", coupons).put("meetings", new JSONArray())
                .put("orders", orderRows).put("loyalty", loyalty).toString();
    }

    /** action=setCustomerDetails (bizid, POST: custid and the details form's fields): saves them. */
    private String setCustomerDetails(Map<String, String> p) throws JSONException {
        JSONObject customer = customers.get(param(p, "bizid") + "|" + param(p, "custid"));
        if (customer == null) return "0";
        for (String[] field : DETAILS_FIELDS) {
            if (p.containsKey(field[0])) customer.put(field[0], param(p, field[0]));
        }
        customer.put("updated", now());
        return new JSONObject().put("result", "1").toString();
    }

    /**
     * action=redeemCoupon (bizid, couponId: may be empty, code, custDeviceId): redeems the customer's
     * claim whose redeem code is code; {"result":"0","message":"wrong_code"} for another code,
     * "already_redeemed" twice.
     */
    private String redeemCoupon(Map<String, String> p) throws JSONException {
        JSONObject claim = claims.get(param(p, "code").trim());
        if (claim == null || !claim.getString("bizid").equals(param(p, "bizid")) || !claim.getString("device").equals(param(p, "custDeviceId"))
                || (given(param(p, "couponId")) && !claim.getString("couponID").equals(param(p, "couponId")))) {
            return new JSONObject().put("result", "0").put("message", "wrong_code").toString();
        }
        if (!claim.getString("redeemed").isEmpty()) return new JSONObject().put("result", "0").put("message", "already_redeemed").toString();
        claim.put("redeemed", String.valueOf(nowSeconds()));
        return new JSONObject().put("result", "1").toString();
    }

    /** action=redeemReward (bizid, rewardId, code, custDeviceId): redeems the customer's full card whose reward code is code. */
    private String redeemReward(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray cards = biz == null ? null : biz.optJSONArray("loyalty");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject customer = customerCard(cards.getJSONObject(i), param(p, "custDeviceId"));
            if (customer.getString("customer_card_code").isEmpty() || !customer.getString("customer_card_code").equals(param(p, "code").trim())) continue;
            if (customer.getString("customer_card_redeemed").equals("1")) {
                return new JSONObject().put("result", "0").put("message", "already_redeemed").toString();
            }
            customer.put("customer_card_redeemed", "1");
            return new JSONObject().put("result", "1").toString();
        }
        return new JSONObject().put("result", "0").put("message", "wrong_code").toString();
    }

    /**
     * action=punchLoyalty (bizid, cardId: the customer card, programId: the card, custid): one stamp;
     * result "1" punched, "2" the card is now full, "3" with a new customer card id when the full card
     * was already redeemed (the punch starts the new card); "0" card_not_found, or fully_punched for a
     * full card whose reward is not yet redeemed.
     */
    private String punchLoyalty(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray cards = biz == null ? null : biz.optJSONArray("loyalty");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (!card.getString("card_id").equals(param(p, "programId"))) continue;
            String key = card.getString("card_id") + "|" + param(p, "custid");
            JSONObject customer = customerCard(card, param(p, "custid"));
            if (customer.getString("customer_card_redeemed").equals("1")) {
                customer = new JSONObject().put("customer_card_id", String.valueOf(++lastCustomerCardId)).put("stamps", "1")
                        .put("customer_card_code", "").put("customer_card_redeemed", "0");
                customerCards.put(key, customer);
                return new JSONObject().put("result", "3").put("message", customer.getString("customer_card_id")).toString();
            }
            if (!customer.getString("customer_card_code").isEmpty()) {
                return new JSONObject().put("result", "0").put("message", "fully_punched").toString();
            }
            long stamps = number(customer.getString("stamps")) + 1;
            customer.put("stamps", String.valueOf(stamps));
            customerCard(card, param(p, "custid"));
            return new JSONObject().put("result", stamps >= number(card.getString("stamp_number")) ? "2" : "1").toString();
        }
        return new JSONObject().put("result", "0").put("message", "card_not_found").toString();
    }

    /** The currencies the settings offer: code, symbol, name. */
    private static final String[][] CURRENCIES = {{"USD", "$", "US dollar"}, {"EUR", "€", "Euro"}, {"ILS", "₪", "Israeli shekel"}};
    private static final String[][] LANGUAGES = {{"eng", "English"}, {"heb", "Hebrew"}, {"rus", "Russian"}};

    /**
     * action=getSettings (bizid): the settings form (fields: the app's language and currency),
     * the plans with is_current on the app's one, and its billing history (the account's
     * "billing": invoice_ref, charge_date, total_price, payment_method, payment_status).
     */
    private String getSettings(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray languages = new JSONArray();
        for (String[] language : LANGUAGES) {
            languages.put(new JSONObject().put("id", language[0]).put("value", language[1]));
        }
        JSONArray currencies = new JSONArray();
        for (String[] currency : CURRENCIES) {
            currencies.put(new JSONObject().put("id", currency[0]).put("value", currency[2] + " (" + currency[1] + ")"));
        }
        JSONArray fields = new JSONArray()
                .put(new JSONObject().put("type", "combo").put("label", "Language").put("postName", "biz_lang_code")
                        .put("value", biz.optString("biz_lang_code")).put("comboData", languages).put("required", "1"))
                .put(new JSONObject().put("type", "combo").put("label", "Currency").put("postName", "currency")
                        .put("value", biz.optString("ess_currency")).put("comboData", currencies).put("required", "1"));
        String current = biz.getJSONObject("account").optString("current_plan_id", "0");
        JSONArray planRows = new JSONArray();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = new JSONObject(plans.getJSONObject(i).toString());
            planRows.put(plan.put("is_current", plan.getString("plan_id").equals(current) ? "1" : "0"));
        }
        JSONObject account = biz.getJSONObject("account");
        return new JSONObject().put("fields", fields).put("plans", planRows)
                .put("billing", account.has("billing") ? account.getJSONArray("billing") : new JSONArray()).toString();
    }

    /** action=setSettings (bizid, POST: biz_lang_code, currency): stores the language and the currency with its symbol. */
    private String setSettings(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        for (String[] language : LANGUAGES) {
            if (language[0].equals(param(p, "biz_lang_code"))) biz.put("biz_lang_code", language[0]);
        }
        for (String[] currency : CURRENCIES) {
            if (currency[0].equals(param(p, "currency"))) {
                biz.put("ess_currency", currency[0]).put("ess_currency_symbol", currency[1]);
            }
        }
        changed(biz.getString("biz_id"));
        return new JSONObject().put("result", "1").toString();
    }

    /** action=setLayout (bizid, layout_id 1 to 4): the app's layout; result "0" for another. */
    private String setLayout(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        String layout = param(p, "layout_id");
        if (biz == null || !layout.matches("[1-4]")) return new JSONObject().put("result", "0").toString();
        biz.put("biz_layout", layout);
        changed(biz.getString("biz_id"));
        return new JSONObject().put("result", "1").put("layout_id", layout).toString();
    }

    /**
     * action=getThemes (bizid, filter_type 1 colour, 2 style, 3 category, with filter_value; none
     * for all): {"themes", "colors", "styles"}.
     */
    private String getThemes(Map<String, String> p) throws JSONException {
        String key = param(p, "filter_type").equals("1") ? "color_id" : param(p, "filter_type").equals("2") ? "style_id"
                : param(p, "filter_type").equals("3") ? "cat_id" : null;
        JSONArray rows = new JSONArray();
        for (int i = 0; i < themes.length(); i++) {
            JSONObject theme = themes.getJSONObject(i);
            if (key == null || theme.getString(key).equals(param(p, "filter_value"))) rows.put(theme);
        }
        return new JSONObject().put("themes", rows).put("colors", themeColors).put("styles", themeStyles).toString();
    }

    /** action=setTheme (bizid, theme_id): the theme's biz_theme_* settings become the app's. */
    private String setTheme(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        for (int i = 0; biz != null && i < themes.length(); i++) {
            JSONObject theme = themes.getJSONObject(i);
            if (!theme.getString("biz_theme_id").equals(param(p, "theme_id"))) continue;
            for (Iterator<String> keys = theme.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (k.startsWith("biz_theme_")) biz.put(k, theme.get(k));
            }
            changed(biz.getString("biz_id"));
            return new JSONObject().put("theme_id", theme.getString("biz_theme_id"))
                    .put("theme_name", theme.getString("biz_theme_name")).toString();
        }
        return "0";
    }

    /** action=createInvoice (bizid, planID): an open invoice for the plan, {"invoiceID"}. */
    private String createInvoice(Map<String, String> p) throws JSONException {
        if (!businesses.containsKey(param(p, "bizid"))) return "0";
        String id = String.valueOf(Math.max(7001, nextId(invoices.keySet())));
        invoices.put(id, new JSONObject().put("invoiceID", id).put("bizid", param(p, "bizid"))
                .put("planID", param(p, "planID")).put("status", "open"));
        return new JSONObject().put("invoiceID", id).toString();
    }

    /** action=cancelInvoice (invoiceID): the invoice is cancelled. */
    private String cancelInvoice(Map<String, String> p) throws JSONException {
        JSONObject invoice = invoices.get(param(p, "invoiceID"));
        if (invoice == null) return "0";
        invoice.put("status", "cancelled");
        return new JSONObject().put("result", "1").toString();
    }

    /**
     * The payment service's API (POST /mobile/ZooZPaymentAPI, a JSON command): billing is not rebuilt, so it
     * answers unpaid. openPayment opens a payment for the invoice and gives its token; a sale or an
     * authorization on it is declined.
     */
    synchronized String zoozPayment(String body) {
        try {
            JSONObject request = new JSONObject(body);
            String command = request.optString("command");
            if (command.equals("openPayment")) {
                String token = "pay-" + (payments.size() + 1);
                payments.put(token, request.optJSONObject("paymentDetails"));
                return new JSONObject().put("responseStatus", 0)
                        .put("responseObject", new JSONObject().put("paymentToken", token)).toString();
            }
            String error = command.equals("sale") || command.equals("authorizePayment")
                    ? "Payment declined" : "Unknown command";
            return new JSONObject().put("responseStatus", 1)
                    .put("responseObject", new JSONObject().put("errorDescription", error)).toString();
        } catch (JSONException e) {
            return "{\"responseStatus\":1,\"responseObject\":{\"errorDescription\":\"Bad request\"}}";
        }
    }

    /** The payment service's merchant lookup (GET /partners/merchants/<id>): its programs, none for an unknown id. */
    synchronized String zoozMerchant(String merchantId) {
        JSONObject merchant = merchants.optJSONObject(merchantId);
        return merchant == null ? "{\"programs\":[]}" : merchant.toString();
    }

    /** The business's customer groups ("groups": cg_id, cg_name, cg_description, customers: their cust_numbers). */
    private static JSONArray groupsOf(JSONObject biz) throws JSONException {
        if (!biz.has("groups")) biz.put("groups", new JSONArray());
        return biz.getJSONArray("groups");
    }

    /** A group as the app reads it: connected "1" when custNumber is in it; customers: its members. */
    private JSONObject groupRow(JSONObject group, String custNumber) throws JSONException {
        JSONArray numbers = group.getJSONArray("customers");
        boolean connected = false;
        JSONArray members = new JSONArray();
        for (int i = 0; i < numbers.length(); i++) {
            if (numbers.getString(i).equals(custNumber)) connected = true;
            for (JSONObject customer : customers.values()) {
                if (!customer.getString("cust_number").equals(numbers.getString(i))) continue;
                members.put(new JSONObject().put("cust_number", customer.getString("cust_number"))
                        .put("cust_id", customer.getString("customerID")).put("cust_first_name", customer.optString("cust_first_name"))
                        .put("cust_email", customer.optString("cust_email")).put("cust_pic", customer.optString("cust_pic"))
                        .put("connected_to_group", 1));
            }
        }
        return new JSONObject().put("cg_id", group.getString("cg_id")).put("cg_name", group.getString("cg_name"))
                .put("cg_description", group.getString("cg_description")).put("connected", connected ? "1" : "0")
                .put("customers", members);
    }

    /** action=getGroupsList (bizid, custid: a customer's device, to mark the groups it is in): the groups. */
    private String getGroupsList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject customer = customers.get(param(p, "bizid") + "|" + param(p, "custid"));
        String number = customer == null ? "" : customer.getString("cust_number");
        JSONArray rows = new JSONArray();
        JSONArray groups = groupsOf(biz);
        for (int i = 0; i < groups.length(); i++) {
            rows.put(groupRow(groups.getJSONObject(i), number));
        }
        return rows.toString();
    }

    /**
     * action=editGroup (bizid, POST: groupid, "" or "0" for a new group, cg_name, cg_description):
     * {"result":"1"}; {"result":"0","message":"group_exist"} when another group has the name.
     */
    private String editGroup(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        String id = param(p, "groupid");
        String name = param(p, "cg_name").trim();
        JSONArray groups = groupsOf(biz);
        JSONObject edited = null;
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            ids.add(group.getString("cg_id"));
            if (group.getString("cg_id").equals(id)) edited = group;
            else if (group.getString("cg_name").equalsIgnoreCase(name)) {
                return new JSONObject().put("result", "0").put("message", "group_exist").toString();
            }
        }
        if (edited == null) {
            edited = new JSONObject().put("cg_id", String.valueOf(nextId(ids))).put("customers", new JSONArray());
            groups.put(edited);
        }
        edited.put("cg_name", name).put("cg_description", param(p, "cg_description"));
        return new JSONObject().put("result", "1").toString();
    }

    /** action=deleteGroup (bizid, groupid): removes the group. */
    private String deleteGroup(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray groups = groupsOf(biz);
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("cg_id").equals(param(p, "groupid"))) groups.remove(i);
        }
        return new JSONObject().put("result", "1").toString();
    }

    private static JSONObject groupOf(JSONObject biz, String groupId) throws JSONException {
        JSONArray groups = groupsOf(biz);
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("cg_id").equals(groupId)) return groups.getJSONObject(i);
        }
        return null;
    }

    /** action=getGroupCustomers (bizid, groupid): every customer of the business, connected_to_group "1" for the group's. */
    private String getGroupCustomers(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject group = biz == null ? null : groupOf(biz, param(p, "groupid"));
        if (group == null) return "0";
        JSONArray rows = new JSONArray();
        for (JSONObject customer : customers.values()) {
            if (!customer.getString("bizid").equals(param(p, "bizid"))) continue;
            rows.put(customerRow(customer, device(p)).put("connected_to_group",
                    groupRow(group, customer.getString("cust_number")).getString("connected")));
        }
        return rows.toString();
    }

    /** action=saveGroupCustomers (bizid, groupid, POST data: [{cust_number, checked}]): the group's members. */
    private String saveGroupCustomers(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject group = biz == null ? null : groupOf(biz, param(p, "groupid"));
        if (group == null) return "0";
        JSONArray members = new JSONArray();
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).optBoolean("checked")) members.put(data.getJSONObject(i).getString("cust_number"));
        }
        group.put("customers", members);
        return new JSONObject().put("result", "1").toString();
    }

    /** action=setCustomerGroups (bizid, custid, POST data: [{group_id, checked}]): the groups the customer is in. */
    private String setCustomerGroups(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject customer = customers.get(param(p, "bizid") + "|" + param(p, "custid"));
        if (biz == null || customer == null) return "0";
        String number = customer.getString("cust_number");
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject group = groupOf(biz, data.getJSONObject(i).getString("group_id"));
            if (group == null) continue;
            JSONArray members = new JSONArray();
            JSONArray old = group.getJSONArray("customers");
            for (int j = 0; j < old.length(); j++) {
                if (!old.getString(j).equals(number)) members.put(old.getString(j));
            }
            if (data.getJSONObject(i).optBoolean("checked")) members.put(number);
            group.put("customers", members);
        }
        return new JSONObject().put("result", "1").toString();
    }

    /** The shop's categories: the first-level rows of the Shop module (9). */
    private static List<JSONObject> shopCategories(JSONObject biz) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray levels = biz.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            if (level.optString("md_mod_id").equals("9") && level.optString("md_level_no").equals("1")) list.add(level);
        }
        return list;
    }

    /** action=getCategoriesList (bizid): [{id, name, active, connected_products}] of the shop's categories. */
    private String getCategoriesList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray rows = new JSONArray();
        for (JSONObject category : shopCategories(biz)) {
            int count = 0;
            JSONArray levels = biz.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                if (isShopProduct(levels.getJSONObject(i)) && categoriesOf(levels.getJSONObject(i)).contains(category.getString("md_row_id"))) count++;
            }
            rows.put(new JSONObject().put("id", number(category.getString("md_row_id"))).put("name", category.getString("md_head"))
                    .put("active", category.optString("md_visible", "1")).put("connected_products", count));
        }
        return rows.toString();
    }

    /**
     * action=getProductsList (bizid, existingItems, filter: words of the name, category or categoryid:
     * a category's id): the shop's products, 20 a page after existingItems; with categoryid, every
     * product with connected_to_cat "1" for that category's.
     */
    private String getProductsList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        String wanted = param(p, "filter").trim().toLowerCase(Locale.ROOT);
        String category = param(p, "category");
        String connectTo = param(p, "categoryid");
        List<JSONObject> products = new ArrayList<JSONObject>();
        JSONArray levels = biz.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            if (!isShopProduct(level)) continue;
            if (!wanted.isEmpty() && !level.getString("md_head").toLowerCase(Locale.ROOT).contains(wanted)) continue;
            if (given(category) && !categoriesOf(level).contains(category)) continue;
            products.add(level);
        }
        int from = given(connectTo) ? 0 : (int) Math.min(products.size(), Math.max(0, number(param(p, "existingItems"))));
        JSONArray rows = new JSONArray();
        for (JSONObject product : products.subList(from, given(connectTo) ? products.size() : Math.min(products.size(), from + 20))) {
            JSONArray categories = new JSONArray();
            int connected = 0;
            for (JSONObject c : shopCategories(biz)) {
                boolean in = categoriesOf(product).contains(c.getString("md_row_id"));
                if (in) connected++;
                categories.put(new JSONObject().put("id", number(c.getString("md_row_id"))).put("name", c.getString("md_head")).put("active", in ? "1" : "0"));
            }
            JSONArray attributes = new JSONArray();
            JSONArray stored = product.optJSONArray("attributes");
            for (int i = 0; stored != null && i < stored.length(); i++) attributes.put(adminAttribute(stored.getJSONObject(i)));
            rows.put(new JSONObject().put("id", product.getString("md_row_id")).put("name", product.getString("md_head"))
                    .put("price", product.optString("md_price", "0")).put("original_price", product.optString("md_original_price", "0"))
                    .put("description", product.optString("md_desc")).put("pic", product.optString("md_icon"))
                    .put("is_featured", product.optString("featured", "0")).put("is_visible", product.optString("md_visible", "1"))
                    .put("sku", product.optString("item_sku")).put("currency", biz.getString("ess_currency"))
                    .put("currency_symbol", biz.getString("ess_currency_symbol")).put("categories", categories)
                    .put("categories_count", connected).put("attributes", attributes)
                    .put("variants", String.valueOf(product.has("variants") ? product.getJSONArray("variants").length() : 0))
                    .put("connected_to_cat", categoriesOf(product).contains(connectTo) ? "1" : "0"));
        }
        return rows.toString();
    }

    /** The shop categories (row ids) a product is in: those the owner set ("in_categories"), else its md_parent. */
    private static List<String> categoriesOf(JSONObject product) {
        List<String> ids = new ArrayList<String>();
        JSONArray set = product.optJSONArray("in_categories");
        if (set == null) ids.add(product.optString("md_parent", "0"));
        for (int i = 0; set != null && i < set.length(); i++) ids.add(set.optString(i));
        return ids;
    }

    /** Puts the product in these categories; its md_parent (the business app's first place for it) is the first, "0" for none. */
    private static void setCategories(JSONObject product, List<String> ids) throws JSONException {
        product.put("in_categories", new JSONArray(ids));
        product.put("md_parent", ids.isEmpty() ? "0" : ids.get(0));
    }

    /** An attribute as the admin app reads it: type "21" for colours (color_attr), "22" for text (list_attr). */
    private static JSONObject adminAttribute(JSONObject attribute) throws JSONException {
        JSONArray values = new JSONArray();
        JSONArray stored = attribute.getJSONArray("values");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject value = stored.getJSONObject(i);
            values.put(new JSONObject().put("id", number(value.getString("id"))).put("name", value.getString("name")).put("data", value.optString("data")));
        }
        return new JSONObject().put("id", number(attribute.getString("id"))).put("name", attribute.getString("name"))
                .put("type", attribute.getString("type").equals("color_attr") ? "21" : "22").put("values", values);
    }

    /** A new id for a row, attribute or value the owner adds. */
    private String newShopId() {
        return String.valueOf(++lastShopId);
    }

    /** The business's shop product with that id, null when there's none. */
    private static JSONObject shopProduct(JSONObject biz, String id) throws JSONException {
        JSONObject level = findLevel(biz, id);
        return level != null && isShopProduct(level) ? level : null;
    }

    /**
     * action=setProductDetails (bizid; POST productid, md_head, md_original_price, md_sku, md_desc): a new
     * product of the shop (productid "0", in no category yet) or the product changed; its price is
     * md_original_price. {"code":"1","data": its id}; {"code":"0","message":"fill_required_fields"} without a name.
     */
    private String setProductDetails(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        if (param(p, "md_head").trim().isEmpty()) return refusal("fill_required_fields");
        JSONObject product = shopProduct(biz, param(p, "productid"));
        if (product == null) {
            if (given(param(p, "productid"))) return refusal("comunication_error");
            product = new JSONObject().put("md_row_id", newShopId()).put("md_mod_id", "9").put("md_level_no", "2")
                    .put("md_parent", "0").put("md_next_view", "Info").put("md_type", "item");
            setCategories(product, new ArrayList<String>());
            biz.getJSONArray("levels").put(product);
        }
        String price = money(decimal(param(p, "md_original_price")));
        product.put("md_head", param(p, "md_head").trim()).put("md_desc", param(p, "md_desc"))
                .put("item_sku", param(p, "md_sku")).put("md_original_price", price).put("md_price", price);
        return new JSONObject().put("code", "1").put("data", product.getString("md_row_id")).toString();
    }

    /**
     * action=saveAttributes (bizid; POST product_id, attribute_id: 0 for a new one, attribute_name,
     * attribute_type 21 colour / 22 text, data: [{property_id: 0 for a new value, property_color,
     * property_name}], the attribute's whole list of values): stored with the product (the business
     * app's product page offers it); variants naming a value no longer there go.
     * {"code":"1","id","name","type","values":[{id,name,data}]}.
     */
    private String saveAttributes(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject product = biz == null ? null : shopProduct(biz, param(p, "product_id"));
        if (product == null) return refusal("comunication_error");
        if (!product.has("attributes")) product.put("attributes", new JSONArray());
        JSONArray attributes = product.getJSONArray("attributes");
        JSONObject attribute = null;
        for (int i = 0; i < attributes.length(); i++) {
            if (attributes.getJSONObject(i).getString("id").equals(param(p, "attribute_id"))) attribute = attributes.getJSONObject(i);
        }
        if (attribute == null) {
            attribute = new JSONObject().put("id", newShopId());
            attributes.put(attribute);
        }
        boolean colour = param(p, "attribute_type").equals("21");
        JSONArray values = new JSONArray();
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject value = data.getJSONObject(i);
            String id = given(value.optString("property_id")) ? value.getString("property_id") : newShopId();
            values.put(new JSONObject().put("id", id).put("name", value.optString("property_name"))
                    .put("data", colour ? value.optString("property_color") : ""));
        }
        attribute.put("name", param(p, "attribute_name")).put("type", colour ? "color_attr" : "list_attr").put("values", values);
        dropStaleVariants(product);
        return adminAttribute(attribute).put("code", "1").toString();
    }

    /** Removes the product's variants that name a value none of its attributes has. */
    private static void dropStaleVariants(JSONObject product) throws JSONException {
        JSONArray variants = product.optJSONArray("variants");
        if (variants == null) return;
        List<String> valueIds = new ArrayList<String>();
        JSONArray attributes = product.optJSONArray("attributes");
        for (int a = 0; attributes != null && a < attributes.length(); a++) {
            JSONArray values = attributes.getJSONObject(a).getJSONArray("values");
            for (int v = 0; v < values.length(); v++) valueIds.add(values.getJSONObject(v).getString("id"));
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < variants.length(); i++) {
            JSONArray named = variants.getJSONObject(i).getJSONArray("values");
            boolean stale = false;
            for (int j = 0; j < named.length(); j++) stale |= !valueIds.contains(named.getString(j));
            if (!stale) kept.put(variants.getJSONObject(i));
        }
        product.put("variants", kept);
    }

    /** action=deleteAttribute (bizid, attributeid): the attribute leaves its product. {"code":"1"}, {"code":"0"} when unknown. */
    private String deleteAttribute(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray levels = biz == null ? new JSONArray() : biz.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONArray attributes = levels.getJSONObject(i).optJSONArray("attributes");
            for (int a = 0; attributes != null && a < attributes.length(); a++) {
                if (!attributes.getJSONObject(a).getString("id").equals(param(p, "attributeid"))) continue;
                attributes.remove(a);
                dropStaleVariants(levels.getJSONObject(i));
                return ok();
            }
        }
        return refusal("comunication_error");
    }

    /**
     * action=hideProduct (bizid, productid, tostate "1" shown / "0" hidden: a hidden product is not in the
     * business app), setProductFeatured (productid: on the shop's front page or off again) and
     * deleteProduct (productid: the product and its page go). {"code":"1"}, {"code":"0"} when unknown.
     */
    private String changeProduct(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject product = biz == null ? null : shopProduct(biz, param(p, "productid"));
        if (product == null) return refusal("comunication_error");
        switch (param(p, "action")) {
            case "hideProduct":
                product.put("md_visible", param(p, "tostate").equals("0") ? "0" : "1");
                break;
            case "setProductFeatured":
                product.put("featured", product.optString("featured").equals("1") ? "0" : "1");
                break;
            default:
                JSONArray levels = biz.getJSONArray("levels");
                for (int i = levels.length() - 1; i >= 0; i--) {
                    JSONObject level = levels.getJSONObject(i);
                    if (level == product || (level.optString("md_parent").equals(product.getString("md_row_id"))
                            && level.getString("md_mod_id").equals("9"))) levels.remove(i);
                }
        }
        return ok();
    }

    /** action=saveProductCategory (bizid, productid; POST data: [{category_id, checked}]): the product is in the checked ones. */
    private String saveProductCategory(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject product = biz == null ? null : shopProduct(biz, param(p, "productid"));
        if (product == null) return refusal("comunication_error");
        List<String> ids = new ArrayList<String>();
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).optBoolean("checked")) ids.add(data.getJSONObject(i).getString("category_id"));
        }
        setCategories(product, ids);
        return ok();
    }

    /** action=saveCategoryProduct (bizid, categoryid; POST data: [{id, checked}]): each product joins or leaves the category. */
    private String saveCategoryProduct(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        String category = param(p, "categoryid");
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject product = shopProduct(biz, data.getJSONObject(i).getString("id"));
            if (product == null) continue;
            List<String> ids = categoriesOf(product);
            ids.remove(category);
            if (data.getJSONObject(i).optBoolean("checked")) ids.add(category);
            setCategories(product, ids);
        }
        return ok();
    }

    /**
     * action=editCategory (bizid; POST categoryid: 0 for a new one, name): a first-level row of the shop
     * (the business app lists its products under it), or the category renamed. {"code":"1"}.
     */
    private String editCategory(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONObject category = null;
        for (JSONObject c : shopCategories(biz)) {
            if (c.getString("md_row_id").equals(param(p, "categoryid"))) category = c;
        }
        if (category == null) {
            category = new JSONObject().put("md_row_id", newShopId()).put("md_mod_id", "9").put("md_level_no", "1")
                    .put("md_parent", "0").put("md_index", String.valueOf(shopCategories(biz).size() + 1))
                    .put("md_next_view", "Products").put("md_type", "item");
            biz.getJSONArray("levels").put(category);
        }
        category.put("md_head", param(p, "name").trim());
        return ok();
    }

    /**
     * action=categoryStatus (bizid, categoryid, active "on"/"off": an inactive category is not in the
     * business app) and deleteCategory (categoryid: its products leave it). {"code":"1"}, {"code":"0"} when unknown.
     */
    private String changeCategory(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject category = null;
        for (JSONObject c : biz == null ? new ArrayList<JSONObject>() : shopCategories(biz)) {
            if (c.getString("md_row_id").equals(param(p, "categoryid"))) category = c;
        }
        if (category == null) return refusal("comunication_error");
        if (param(p, "action").equals("categoryStatus")) {
            category.put("md_visible", param(p, "active").equals("off") ? "0" : "1");
            return ok();
        }
        JSONArray levels = biz.getJSONArray("levels");
        for (int i = levels.length() - 1; i >= 0; i--) {
            JSONObject level = levels.getJSONObject(i);
            if (level == category) levels.remove(i);
            else if (isShopProduct(level) && categoriesOf(level).contains(category.getString("md_row_id"))) {
                List<String> ids = categoriesOf(level);
                ids.remove(category.getString("md_row_id"));
                setCategories(level, ids);
            }
        }
        return ok();
    }

    /** An employee or service the owner hasn't switched off ("active" "0"). */
    private static boolean active(JSONObject row) {
        return !row.optString("active", "1").equals("0");
    }

    /** An accepted action: code (and, for the admin lists that read it, result) "1". */
    private static String ok() throws JSONException {
        return new JSONObject().put("code", "1").put("result", "1").toString();
    }

    private static JSONArray rowsOf(JSONObject biz, String key) throws JSONException {
        if (!biz.has(key)) biz.put(key, new JSONArray());
        return biz.getJSONArray(key);
    }

    /** An employee as the admin app reads it (be_*), with its week (work_hours) and the services, "active" "1" for those it gives. */
    private JSONObject adminEmployee(JSONObject biz, JSONObject employee) throws JSONException {
        JSONArray week = new JSONArray();
        for (int d = 0; d < DAY_NAMES.length; d++) {
            List<int[]> ranges = workHours(employee, DayOfWeek.of(d == 0 ? 7 : d));
            week.put(new JSONObject().put("day_no", String.valueOf(d + 1)).put("day_name", DAY_NAMES[d])
                    .put("day_is_active", ranges.isEmpty() ? "0" : "1")
                    .put("day_start_hour", ranges.isEmpty() ? "09:00" : clock(ranges.get(0)[0]))
                    .put("day_end_hour", ranges.isEmpty() ? "17:00" : clock(ranges.get(ranges.size() - 1)[1])));
        }
        JSONArray services = new JSONArray();
        JSONArray types = rowsOf(biz, "meet_types");
        for (int i = 0; i < types.length(); i++) {
            services.put(adminService(biz, types.getJSONObject(i), false).put("active", gives(employee, types.getJSONObject(i).getString("type_id")) ? "1" : "0"));
        }
        return new JSONObject().put("be_id", employee.getString("emp_id")).put("be_name", employee.getString("emp_name"))
                .put("be_pic", expand(employee.optString("emp_pic"))).put("be_mail", employee.optString("emp_email"))
                .put("be_job", employee.optString("emp_job")).put("be_phone", employee.optString("emp_phone"))
                .put("be_active", active(employee) ? "1" : "0").put("work_hours", week).put("services", services);
    }

    private static String clock(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /** A service (a meeting type of the business) as the admin app reads it (bmt_*); with its employees, connected_to_service "1" for those who give it. */
    private JSONObject adminService(JSONObject biz, JSONObject type, boolean withEmployees) throws JSONException {
        JSONObject row = new JSONObject().put("bmt_id", number(type.getString("type_id"))).put("bmt_name", type.getString("type_name"))
                .put("bmt_desc", type.optString("type_desc")).put("bmt_size", 1).put("bmt_duration", type.getString("type_duration"))
                .put("bmt_mobile_active", "1").put("bmt_capacity", number(type.optString("type_capacity", "1")))
                .put("bmt_color", type.optString("type_color", "#1565C0")).put("bmt_active", active(type) ? "1" : "0");
        if (!withEmployees) return row;
        JSONArray employees = new JSONArray();
        JSONArray all = rowsOf(biz, "employees");
        for (int i = 0; i < all.length(); i++) {
            JSONObject employee = all.getJSONObject(i);
            employees.put(new JSONObject().put("be_id", employee.getString("emp_id")).put("be_name", employee.getString("emp_name"))
                    .put("be_pic", expand(employee.optString("emp_pic"))).put("be_mail", employee.optString("emp_email"))
                    .put("be_job", employee.optString("emp_job")).put("be_phone", employee.optString("emp_phone"))
                    .put("be_active", active(employee) ? "1" : "0")
                    .put("connected_to_service", gives(employee, type.getString("type_id")) ? "1" : "0"));
        }
        return row.put("employee", employees);
    }

    /** action=getEmployeesList (bizid): the business's employees, as adminEmployee. */
    private String getEmployeesList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "[]";
        JSONArray rows = new JSONArray();
        JSONArray employees = rowsOf(biz, "employees");
        for (int i = 0; i < employees.length(); i++) rows.put(adminEmployee(biz, employees.getJSONObject(i)));
        return rows.toString();
    }

    /** action=getServicesList (bizid): the business's services, as adminService with their employees. */
    private String getServicesList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "[]";
        JSONArray rows = new JSONArray();
        JSONArray types = rowsOf(biz, "meet_types");
        for (int i = 0; i < types.length(); i++) rows.put(adminService(biz, types.getJSONObject(i), true));
        return rows.toString();
    }

    /**
     * action=editEmployee (bizid; POST employeeid: "0" for a new one, be_name, be_job, be_mail, be_phone, be_active,
     * day_active_N / day_start_N / day_end_N (N 1 = Sunday): the week the business app books in). {"code":"1"}.
     */
    private String editEmployee(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray employees = rowsOf(biz, "employees");
        JSONObject employee = findEmployee(biz, param(p, "employeeid"));
        if (employee == null) {
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < employees.length(); i++) ids.add(employees.getJSONObject(i).getString("emp_id"));
            employee = new JSONObject().put("emp_id", String.valueOf(nextId(ids))).put("types", new JSONArray())
                    .put("hours", new JSONObject());
            employees.put(employee);
        }
        employee.put("emp_name", param(p, "be_name").trim()).put("emp_job", param(p, "be_job")).put("emp_email", param(p, "be_mail"))
                .put("emp_phone", param(p, "be_phone")).put("active", param(p, "be_active").equals("0") ? "0" : "1");
        JSONObject hours = employee.getJSONObject("hours");
        for (int d = 0; d < DAY_NAMES.length; d++) {
            String no = String.valueOf(d + 1);
            if (!p.containsKey("day_active_" + no)) continue;
            String day = DAY_NAMES[d].substring(0, 3).toLowerCase(Locale.ROOT);
            if (param(p, "day_active_" + no).equals("1")) hours.put(day, param(p, "day_start_" + no) + "-" + param(p, "day_end_" + no));
            else hours.remove(day);
        }
        return new JSONObject().put("code", "1").put("id", employee.getString("emp_id")).toString();
    }

    /** action=editService (bizid; POST serviceid: "0" for a new one, bmt_name, bmt_desc, bmt_capacity, bmt_active). {"code":"1"}; {"code":"0"} for a name another service has. */
    private String editService(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray types = rowsOf(biz, "meet_types");
        JSONObject type = findById(types, "type_id", param(p, "serviceid"));
        String name = param(p, "bmt_name").trim();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < types.length(); i++) {
            JSONObject other = types.getJSONObject(i);
            ids.add(other.getString("type_id"));
            if (other != type && other.getString("type_name").equalsIgnoreCase(name)) return refusal("service_name_exist");
        }
        if (type == null) {
            type = new JSONObject().put("type_id", String.valueOf(nextId(ids))).put("type_duration", "30").put("type_price", "0");
            types.put(type);
        }
        type.put("type_name", name).put("type_desc", param(p, "bmt_desc")).put("type_capacity", String.valueOf(Math.max(1, number(param(p, "bmt_capacity")))))
                .put("active", param(p, "bmt_active").equals("0") ? "0" : "1");
        return ok();
    }

    /**
     * action=employeeStatus (employeeid, be_active "1"/"0"), serviceStatus (serviceid, bmt_active "on"/"off"),
     * deleteEmployee (employeeid) and deleteService (serviceid: employees stop giving it). A switched-off or
     * deleted one is not booked in the business app. {"code":"1","result":"1"}, refused when unknown.
     */
    private String changeStaff(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        boolean service = param(p, "action").toLowerCase(Locale.ROOT).contains("service");
        JSONArray rows = biz == null ? new JSONArray() : rowsOf(biz, service ? "meet_types" : "employees");
        String id = param(p, service ? "serviceid" : "employeeid");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.getString(service ? "type_id" : "emp_id").equals(id)) continue;
            if (param(p, "action").endsWith("Status")) {
                String state = param(p, service ? "bmt_active" : "be_active");
                row.put("active", state.equals("0") || state.equals("off") ? "0" : "1");
                return ok();
            }
            rows.remove(i);
            JSONArray employees = rowsOf(biz, "employees");
            for (int e = 0; service && e < employees.length(); e++) {
                JSONArray types = employees.getJSONObject(e).getJSONArray("types");
                for (int t = types.length() - 1; t >= 0; t--) if (types.getString(t).equals(id)) types.remove(t);
            }
            return ok();
        }
        return refusal("comunication_error");
    }

    /** action=saveEmployeeService (bizid, employeeid; POST data: [{bmt_id, checked}]): the services the employee gives. */
    private String saveEmployeeService(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject employee = biz == null ? null : findEmployee(biz, param(p, "employeeid"));
        if (employee == null) return refusal("comunication_error");
        JSONArray types = new JSONArray();
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).optBoolean("checked")) types.put(data.getJSONObject(i).getString("bmt_id"));
        }
        employee.put("types", types);
        return ok();
    }

    /** action=saveServiceEmployee (bizid, serviceid; POST data: [{bm_id: an employee's id, checked}]): who gives the service. */
    private String saveServiceEmployee(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null || findById(rowsOf(biz, "meet_types"), "type_id", param(p, "serviceid")) == null) return refusal("comunication_error");
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject employee = findEmployee(biz, data.getJSONObject(i).getString("bm_id"));
            if (employee == null) continue;
            JSONArray types = employee.getJSONArray("types");
            for (int t = types.length() - 1; t >= 0; t--) if (types.getString(t).equals(param(p, "serviceid"))) types.remove(t);
            if (data.getJSONObject(i).optBoolean("checked")) types.put(param(p, "serviceid"));
        }
        return ok();
    }

    /** action=getClassesList (bizid): {"data": every class (hidden ones too, see classRow), "employee", "services"}. */
    private String getClassesList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray classes = rowsOf(biz, "classes");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < classes.length(); i++) rows.put(classRow(biz, classes.getJSONObject(i)));
        return new JSONObject().put("data", rows).put("employee", new JSONArray(getEmployeesList(p)))
                .put("services", new JSONArray(getServicesList(p))).toString();
    }

    /** action=setClassDetails (bizid; POST classid: "0" for a new one, class_name, class_description, class_cap). {"code":"1","data": its id, class_cap, duration_units}. */
    private String setClassDetails(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray classes = rowsOf(biz, "classes");
        JSONObject oneClass = findClass(biz, param(p, "classid"));
        if (oneClass == null) {
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < classes.length(); i++) ids.add(classes.getJSONObject(i).getString("recordID"));
            oneClass = new JSONObject().put("recordID", String.valueOf(Math.max(8101, nextId(ids)))).put("duration", "60")
                    .put("employee_id", "0").put("visible", "1").put("dates", new JSONArray());
            classes.put(oneClass);
        }
        oneClass.put("class_name", param(p, "class_name").trim()).put("class_description", param(p, "class_description"))
                .put("capacity", String.valueOf(number(param(p, "class_cap"))));
        return new JSONObject().put("code", "1").put("data", oneClass.getString("recordID"))
                .put("class_cap", number(oneClass.getString("capacity"))).put("duration_units", "minutes").toString();
    }

    /**
     * action=addClassDate (bizid; POST class_id, date "yyyy-M-d", time "HH:mm", id: a date's ccd_id to move, else
     * a new date): {"code":"1","data": its ccd_id, start_date, start_timestamp, end_timestamp (epoch seconds)}.
     */
    private String addClassDate(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject oneClass = biz == null ? null : findClass(biz, param(p, "class_id"));
        if (oneClass == null) return refusal("comunication_error");
        String[] day = param(p, "date").split("-");
        String start = String.format(Locale.ROOT, "%04d-%02d-%02d %s:00", number(day[0]), number(day[1]), number(day[2]), param(p, "time"));
        JSONArray dates = oneClass.getJSONArray("dates");
        JSONObject date = findById(dates, "ccd_id", param(p, "id"));
        if (date == null) {
            date = new JSONObject().put("ccd_id", newShopId()).put("taken", "0");
            dates.put(date);
        }
        date.put("start", start);
        long from = epoch(start);
        return new JSONObject().put("code", "1").put("data", date.getString("ccd_id")).put("start_date", String.valueOf(from))
                .put("start_timestamp", String.valueOf(from)).put("end_timestamp", String.valueOf(from + number(oneClass.getString("duration")) * 60)).toString();
    }

    /**
     * action=hideClass (classid, tostate "1" shown / "0" hidden from the business app), deleteClass (classid: refused,
     * "cant_delete_class", while places of its dates are taken) and deleteDate (dateid: refused, "cant_delete_date",
     * while places are taken). {"code":"1","result":"1"}.
     */
    private String changeClass(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray classes = biz == null ? new JSONArray() : rowsOf(biz, "classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject oneClass = classes.getJSONObject(i);
            JSONArray dates = oneClass.getJSONArray("dates");
            if (param(p, "action").equals("deleteDate")) {
                for (int d = 0; d < dates.length(); d++) {
                    if (!dates.getJSONObject(d).getString("ccd_id").equals(param(p, "dateid"))) continue;
                    if (takenPlaces(biz, dates.getJSONObject(d)) > 0) return refusal("cant_delete_date");
                    dates.remove(d);
                    return ok();
                }
                continue;
            }
            if (!oneClass.getString("recordID").equals(param(p, "classid"))) continue;
            if (param(p, "action").equals("hideClass")) {
                oneClass.put("visible", param(p, "tostate").equals("0") ? "0" : "1");
                return ok();
            }
            for (int d = 0; d < dates.length(); d++) {
                if (takenPlaces(biz, dates.getJSONObject(d)) > 0) return refusal("cant_delete_class");
            }
            classes.remove(i);
            return ok();
        }
        return refusal("comunication_error");
    }

    /** action=getDateCustomers (bizid, dateid): the business's customers, connected_to_group "1" for those signed up for the date. */
    private String getDateCustomers(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject date = biz == null ? null : classDate(biz, param(p, "dateid"));
        if (date == null) return "[]";
        List<String> signedUp = new ArrayList<String>();
        for (JSONObject signUp : signUpsOf(biz, date)) signedUp.add(signUp.getString("customerID"));
        JSONArray rows = new JSONArray();
        for (JSONObject customer : customers.values()) {
            if (!customer.getString("bizid").equals(param(p, "bizid"))) continue;
            rows.put(customerRow(customer, device(p)).put("connected_to_group", signedUp.contains(customer.getString("customerID")) ? "1" : "0"));
        }
        return rows.toString();
    }

    /** action=saveDateCustomers (bizid, dateid, classid; POST data: [{cust_number, checked}]): the customers signed up for the date. */
    private String saveDateCustomers(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject date = biz == null ? null : classDate(biz, param(p, "dateid"));
        if (date == null) return refusal("comunication_error");
        JSONArray data = jsonArray(param(p, "data"));
        for (int i = 0; i < data.length(); i++) {
            for (JSONObject customer : customers.values()) {
                if (!customer.getString("bizid").equals(param(p, "bizid")) || !customer.getString("cust_number").equals(data.getJSONObject(i).getString("cust_number"))) continue;
                JSONObject signUp = null;
                for (JSONObject one : signUpsOf(biz, date)) if (one.getString("customerID").equals(customer.getString("customerID"))) signUp = one;
                if (signUp != null && !data.getJSONObject(i).optBoolean("checked")) classSignUps.remove(signUp);
                if (signUp == null && data.getJSONObject(i).optBoolean("checked")) {
                    classSignUps.add(new JSONObject().put("signup_id", String.valueOf(nextMeetingId())).put("bizid", param(p, "bizid"))
                            .put("class_id", param(p, "classid")).put("ccd_id", date.getString("ccd_id"))
                            .put("customerID", customer.getString("customerID")).put("comments", "").put("date", now()));
                }
            }
        }
        return ok();
    }

    /** The class date of the business with that ccd_id, null when there's none. */
    private static JSONObject classDate(JSONObject biz, String dateId) throws JSONException {
        JSONArray classes = rowsOf(biz, "classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject date = findById(classes.getJSONObject(i).getJSONArray("dates"), "ccd_id", dateId);
            if (date != null) return date;
        }
        return null;
    }

    /** action=getCouponsList (bizid): every coupon of the business (hidden ones too), as couponRow, haveOrders: the claims of a sold coupon. */
    private String getCouponsList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "[]";
        JSONArray rows = new JSONArray();
        JSONArray coupons = rowsOf(biz, "coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject row = couponRow(biz, coupons.getJSONObject(i));
            boolean expired = LocalDate.parse(row.getString("enddate")).isBefore(LocalDate.now(ZoneOffset.UTC));
            rows.put(row.put("haveOrders", decimal(row.optString("price", "0")) > 0 ? row.getString("cuponClaimed") : "0")
                    .put("redeem_code", "").put("cou_redeem_date", "").put("active", row.optString("active", "1"))
                    .put("expire", expired ? "1" : "0").put("visible", row.optString("visible", "1")));
        }
        return rows.toString();
    }

    /**
     * action=hideCoupon (couponid, tostate "1" shown / "0" hidden: not in the business app) and deleteCoupon
     * (couponid: refused, "cant_delete_paid_coupon", once a sold coupon has been bought). {"code":"1"}.
     */
    private String changeCoupon(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray coupons = biz == null ? new JSONArray() : rowsOf(biz, "coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (!coupon.getString("recordID").equals(param(p, "couponid"))) continue;
            if (param(p, "action").equals("hideCoupon")) {
                coupon.put("visible", param(p, "tostate").equals("0") ? "0" : "1");
            } else if (decimal(coupon.optString("price", "0")) > 0 && claimsOf(coupon.getString("recordID")) > 0) {
                return refusal("cant_delete_paid_coupon");
            } else {
                coupons.remove(i);
            }
            return ok();
        }
        return refusal("comunication_error");
    }

    /**
     * action=editCoupon (bizid; POST couponid: "" or unknown for a new one, md_head, md_desc, coupon_type 1 discount /
     * 2 "2 for 1" / 3 free, coupon_discount_type 0 percent / 1 amount, coupon_discount, 1_valid_field and
     * 2_valid_field (the device's date format: MM/dd/yyyy for country 1, else dd/MM/yyyy), md_info1 (terms link),
     * sell_coupon, coupon_price, md_bool2 (active)): the business's coupon as the business app reads it (its
     * cuponType text says the deal). {"code":"1"}.
     */
    private String editCoupon(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray coupons = rowsOf(biz, "coupons");
        JSONObject coupon = findById(coupons, "recordID", param(p, "couponid"));
        if (coupon == null) {
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < coupons.length(); i++) ids.add(coupons.getJSONObject(i).getString("recordID"));
            coupon = new JSONObject().put("recordID", String.valueOf(Math.max(4001, nextId(ids)))).put("hours", "").put("disclaimer", "")
                    .put("cat_name", "").put("vat", "0").put("item_id", "0").put("item_type", "0").put("visible", "1");
            coupon.put("cuponImage", "coupon_" + coupon.getString("recordID") + ".jpg");
            coupons.put(coupon);
        }
        String type = param(p, "coupon_type");
        String value = param(p, "coupon_discount").trim();
        boolean amount = param(p, "coupon_discount_type").equals("1");
        String deal = type.equals("2") ? "2 for 1" : type.equals("3") ? "Free"
                : amount ? String.format(Locale.ROOT, "%s %s off", money(decimal(value)), biz.getString("ess_currency")) : value + "% off";
        coupon.put("cuponHeader", param(p, "md_head").trim()).put("shortDescription", param(p, "md_desc"))
                .put("full_description", param(p, "md_desc")).put("terms", param(p, "md_info1"))
                .put("cuponTypeId", type).put("cuponType", deal).put("value", value).put("discountId", amount ? "1" : "0")
                .put("date", formDate(param(p, "1_valid_field"), p)).put("enddate", formDate(param(p, "2_valid_field"), p))
                .put("price", param(p, "sell_coupon").equals("1") ? money(decimal(param(p, "coupon_price"))) : "0")
                .put("active", param(p, "md_bool2").equals("1") ? "1" : "0");
        return ok();
    }

    /**
     * action=setLoyaltyDetails (bizid; POST cardid: "0" for a new program, md_program_type plus / discount / gift,
     * md_head, md_desc, md_disclaimer, 1_valid_field and 2_valid_field in the device's date format): the loyalty
     * program as the business app's cards read it (a new one: 10 stamps of "other", no reward yet).
     * {"code":"1","data": its card_id}.
     */
    private String setLoyaltyDetails(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray cards = rowsOf(biz, "loyalty");
        JSONObject card = findById(cards, "card_id", param(p, "cardid"));
        if (card == null) {
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < cards.length(); i++) ids.add(cards.getJSONObject(i).getString("card_id"));
            card = new JSONObject().put("card_id", String.valueOf(Math.max(5001, nextId(ids)))).put("stamp_type", "other")
                    .put("stamp_number", "10").put("reward_type", "").put("reward_number", "1").put("stamps", "0").put("visible", "1");
            card.put("image", "card_" + card.getString("card_id") + ".jpg");
            cards.put(card);
        }
        card.put("program_type", param(p, "md_program_type")).put("header", param(p, "md_head").trim())
                .put("description", param(p, "md_desc")).put("disclaimer", param(p, "md_disclaimer"))
                .put("valid_from", formDate(param(p, "1_valid_field"), p) + " 00:00:00")
                .put("valid_to", formDate(param(p, "2_valid_field"), p) + " 23:59:59");
        return new JSONObject().put("code", "1").put("data", card.getString("card_id")).toString();
    }

    /**
     * action=saveLoyaltyStamps (POST bizid, loyalty_id, md_stamp_number, md_stamp_type product / service / other,
     * md_stamp_entry: the product or service ids, or the text of "other", md_stamp_labels) and saveLoyaltyRewards
     * (the same with md_reward_*): what earns a stamp and what a full card gives. {"code":"1"}.
     */
    private String saveLoyaltyPart(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONObject card = biz == null ? null : findById(rowsOf(biz, "loyalty"), "card_id", param(p, "loyalty_id"));
        if (card == null) return refusal("comunication_error");
        String part = param(p, "action").equals("saveLoyaltyStamps") ? "stamp" : "reward";
        card.put(part + "_number", String.valueOf(number(param(p, "md_" + part + "_number")))).put(part + "_type", param(p, "md_" + part + "_type"))
                .put(part + "_entry", param(p, "md_" + part + "_entry")).put(part + "_labels", param(p, "md_" + part + "_labels"));
        return ok();
    }

    /** The customers holding a card of the program with stamps on it. */
    private int activeCustomers(JSONObject card) throws JSONException {
        int count = 0;
        for (Map.Entry<String, JSONObject> entry : customerCards.entrySet()) {
            if (entry.getKey().startsWith(card.getString("card_id") + "|") && number(entry.getValue().getString("stamps")) > 0) count++;
        }
        return count;
    }

    /** action=getRewardsList (bizid): {"data": the loyalty programs (hidden ones too) with visible, expire, active_customers; "products", "services"}. */
    private String getRewardsList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        JSONArray rows = new JSONArray();
        JSONArray cards = rowsOf(biz, "loyalty");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = new JSONObject(cards.getJSONObject(i).toString());
            card.remove("stamps");
            rows.put(card.put("visible", card.optString("visible", "1")).put("active_customers", activeCustomers(cards.getJSONObject(i)))
                    .put("expire", epoch(card.getString("valid_to")) < nowSeconds() ? "1" : "0"));
        }
        return new JSONObject().put("data", rows).put("products", new JSONArray(getProductsList(p)))
                .put("services", new JSONArray(getServicesList(p))).toString();
    }

    /**
     * action=hideReward (rewardid, tostate "1" shown / "0" hidden: not in the business app) and deleteReward
     * (rewardid: refused, "cant_delete_reward", while customers hold stamps on it). {"code":"1"}.
     */
    private String changeReward(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        JSONArray cards = biz == null ? new JSONArray() : rowsOf(biz, "loyalty");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (!card.getString("card_id").equals(param(p, "rewardid"))) continue;
            if (param(p, "action").equals("hideReward")) card.put("visible", param(p, "tostate").equals("0") ? "0" : "1");
            else if (activeCustomers(card) > 0) return refusal("cant_delete_reward");
            else cards.remove(i);
            return ok();
        }
        return refusal("comunication_error");
    }

    /** Orders per getOrdersList page. */
    private static final int ORDERS_PAGE = 20;

    /**
     * action=getOrdersList (bizid, existingItems: how many the app has): the business's shop
     * orders (see orderRow), newest first, the page after those; [] when there are no more.
     */
    private String getOrdersList(Map<String, String> p) throws JSONException {
        JSONObject biz = businesses.get(param(p, "bizid"));
        if (biz == null) return "0";
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject order : orders) {
            if (order.getString("bizid").equals(biz.getString("biz_id")) && !order.has("title")) list.add(0, order);
        }
        JSONArray rows = new JSONArray();
        int from = (int) Math.min(list.size(), Math.max(0, number(param(p, "existingItems"))));
        for (JSONObject order : list.subList(from, Math.min(list.size(), from + ORDERS_PAGE))) {
            rows.put(orderRow(biz, order));
        }
        return rows.toString();
    }

    /**
     * action=setOrderStatus (bizid, orderId, status 1 to 5) and setOrderPaymentStatus (status "1"
     * paid, "0" not): stores it in the business's order (a new status dates it); {"result":"1"},
     * {"result":"0","message":"comunication_error"} for an unknown order or status.
     */
    private String setOrderField(Map<String, String> p, String field, String allowed) throws JSONException {
        for (JSONObject order : orders) {
            if (!order.getString("bizid").equals(param(p, "bizid")) || !order.getString("recordID").equals(param(p, "orderId"))) continue;
            if (!param(p, "status").matches(allowed)) break;
            order.put(field, param(p, "status"));
            if (field.equals("status_id")) order.put("status_date", now());
            return new JSONObject().put("result", "1").toString();
        }
        return new JSONObject().put("result", "0").put("message", "comunication_error").toString();
    }

    private String logout(Map<String, String> p) {
        return ownerByEmail(param(p, "username")) == null ? "0" : "1";
    }

    /** action=categoryList: {"data":[sub-category rows for tbl_sub_categories]}. */
    private String categoryList(Map<String, String> p) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray subs = category.getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                JSONObject sub = subs.getJSONObject(j);
                data.put(new JSONObject()
                        .put("cat_id", sub.getString("cat_id"))
                        .put("cat_parent_id", category.getString("cat_id"))
                        .put("cat_name_heb", sub.getString("cat_name_heb"))
                        .put("cat_name_eng", sub.getString("cat_name_eng"))
                        .put("cat_name_rus", sub.getString("cat_name_rus")));
            }
        }
        return new JSONObject().put("response", "1").put("data", data).toString();
    }

    /** get_subs.php: {"rows":[{sub_cat_id, sub_cat_name}]} in the request's language (lang). */
    private String getSubs(Map<String, String> p) throws JSONException {
        String nameKey = "cat_name_" + param(p, "lang");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONArray subs = categories.getJSONObject(i).getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                JSONObject sub = subs.getJSONObject(j);
                rows.put(new JSONObject()
                        .put("sub_cat_id", sub.getString("cat_id"))
                        .put("sub_cat_name", sub.optString(nameKey, sub.getString("cat_name_eng"))));
            }
        }
        return new JSONObject().put("rows", rows).toString();
    }

    /** get_admin_exist.php (username, password, ownername): "1" when the e-mail is taken, else "0". */
    private String getAdminExist(Map<String, String> p) {
        return ownerByEmail(param(p, "username")) == null ? "0" : "1";
    }

    /** forgot_password.php (username): {"response", "responseMessage"} shown to the user. */
    private String forgotPassword(Map<String, String> p) throws JSONException {
        String email = param(p, "username").trim();
        JSONObject owner = ownerByEmail(email);
        if (owner == null) {
            return new JSONObject().put("response", "0")
                    .put("responseMessage", email.isEmpty() ? "Please enter your e-mail." : "No account uses " + email + ".").toString();
        }
        return new JSONObject().put("response", "1")
                .put("responseMessage", "A password reminder was sent to " + owner.getString("email") + ".").toString();
    }

    /**
     * action=createApp (appApi.create_app): registers a new owner (source "register") or adds an app
     * to an owner (ownerId), then creates the app from the seed's "new_app". Answers
     * {"responseCode":"1", "responseAppData":{biz_id...}}, or responseCode "-1" (e-mail taken) /
     * "-2" (missing or unknown owner data) with a responseMessage.
     */
    private String createApp(Map<String, String> p) throws JSONException {
        String ownerId = param(p, "ownerId");
        JSONObject owner;
        if (!ownerId.isEmpty() && !ownerId.equals("0")) {
            owner = ownerById(ownerId);
            if (owner == null) return createError("-2", "Unknown account.");
        } else {
            String email = param(p, "reg_user").isEmpty() ? param(p, "fb_email") : param(p, "reg_user");
            if (email.trim().isEmpty() || (param(p, "reg_pass").isEmpty() && param(p, "fb_user").isEmpty())) {
                return createError("-2", "An e-mail and a password are needed to register.");
            }
            if (ownerByEmail(email) != null) return createError("-1", "This e-mail is already registered.");
            owner = newOwner(email.trim(), p);
        }

        String bizId = String.valueOf(nextId(businesses.keySet()));
        JSONObject biz = new JSONObject(newApp.toString());
        biz.put("biz_id", bizId);
        biz.put("biz_short_name", appName(p, owner));
        biz.put("biz_email", owner.getString("email"));
        biz.put("biz_category_id", parentCategory(param(p, "p_category")));
        biz.put("biz_sub_category_id", param(p, "p_category"));
        biz.put("created_ip", param(p, "_ip"));
        businesses.put(bizId, biz);
        versions.put(bizId, 1);
        owner.getJSONArray("apps").put(bizId);

        JSONObject appData = new JSONObject().put("biz_id", bizId).put("biz_name", biz.getString("biz_short_name"))
                .put("owner_id", owner.getString("owner_id"));
        return new JSONObject().put("responseCode", "1").put("responseMessage", "The app was created.")
                .put("responseAppData", appData).toString();
    }

    private static String createError(String code, String message) throws JSONException {
        return new JSONObject().put("responseCode", code).put("responseMessage", message).toString();
    }

    private JSONObject newOwner(String email, Map<String, String> p) throws JSONException {
        List<String> ids = new ArrayList<String>();
        for (JSONObject owner : owners) ids.add(owner.getString("owner_id"));
        String ownerId = String.valueOf(nextId(ids));
        String name = param(p, "oname").trim().isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : param(p, "oname").trim();
        JSONObject owner = new JSONObject()
                .put("owner_id", ownerId)
                .put("owner_name", name)
                .put("email", email)
                .put("password", param(p, "reg_pass"))
                .put("fb_id", param(p, "fb_user"))
                .put("reseller_id", "0")
                .put("account_id", ownerId)
                .put("client_id", "0")
                .put("reseller_billed", "0")
                .put("domain", "")
                .put("apps", new JSONArray());
        owners.add(owner);
        return owner;
    }

    /** The app's name: appName, else the web site's host, else "<owner>'s app". */
    private static String appName(Map<String, String> p, JSONObject owner) throws JSONException {
        if (!param(p, "appName").trim().isEmpty()) return param(p, "appName").trim();
        String website = param(p, "p_website").trim();
        if (!website.isEmpty()) {
            try {
                String host = new URI(website.contains("://") ? website : "http://" + website).getHost();
                if (host != null) return host.startsWith("www.") ? host.substring(4) : host;
            } catch (Exception ignored) {
                // not a web address: fall through to the owner's name
            }
        }
        return owner.getString("owner_name") + "'s app";
    }

    /** The category holding a sub-category (the app's biz_category_id), "0" when there's none. */
    private String parentCategory(String subCategoryId) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray subs = category.getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).getString("cat_id").equals(subCategoryId)) return category.getString("cat_id");
            }
        }
        return "0";
    }

    // ---- The market (com.market.Main): businesses with a "biz_sub_category_id" are listed in it ----

    /** Rows of the featured lists and of the new, top and suggested apps. */
    private static final int FEATURED_ROWS = 10;

    /** app_market.php: action getFeatured (category) or checkIp. */
    private String appMarket(Map<String, String> p) throws JSONException {
        String action = param(p, "action");
        if (action.equals("getFeatured")) return getFeatured(p);
        if (action.equals("checkIp")) return checkIp(p);
        return unknown("app_market.php action=" + action);
    }

    /**
     * action=getFeatured (category: a category id, "0" for all): {"category", "cat": every category
     * (cat_id, cat_name, cat_background), "editors_app": the editors' picks, "new_app": the newest
     * (highest biz_id first), "top_app": the best rated}, each list of market rows in that category.
     */
    private String getFeatured(Map<String, String> p) throws JSONException {
        String category = param(p, "category");
        String lang = param(p, "lang");
        JSONArray cats = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject cat = categories.getJSONObject(i);
            cats.put(new JSONObject().put("cat_id", cat.getString("cat_id")).put("cat_name", nameOf(cat, lang))
                    .put("cat_background", "c" + cat.getString("cat_id") + "_back.png"));
        }
        List<JSONObject> listed = new ArrayList<JSONObject>();
        for (JSONObject biz : businesses.values()) {
            if (inMarket(biz) && (!given(category) || parentCategory(biz.getString("biz_sub_category_id")).equals(category))) {
                listed.add(biz);
            }
        }
        List<JSONObject> editors = new ArrayList<JSONObject>();
        for (JSONObject biz : listed) {
            if (biz.optString("editors_pick").equals("1")) editors.add(biz);
        }
        List<JSONObject> newest = new ArrayList<JSONObject>(listed);
        newest.sort(Comparator.comparingLong((JSONObject biz) -> number(biz.optString("biz_id"))).reversed());
        List<JSONObject> top = new ArrayList<JSONObject>();
        for (JSONObject biz : listed) {
            if (!averageRating(biz).equals("0")) top.add(biz);
        }
        top.sort(Comparator.comparingDouble((JSONObject biz) -> Double.parseDouble(averageRatingOrZero(biz))).reversed());
        return new JSONObject().put("category", given(category) ? category : "0").put("cat", cats)
                .put("editors_app", marketRows(editors, lang)).put("new_app", marketRows(newest, lang))
                .put("top_app", marketRows(top, lang)).toString();
    }

    /** action=checkIp: the newest market business created from the caller's address, {} when none. */
    private String checkIp(Map<String, String> p) throws JSONException {
        JSONObject found = null;
        for (JSONObject biz : businesses.values()) {
            if (inMarket(biz) && !param(p, "_ip").isEmpty() && biz.optString("created_ip").equals(param(p, "_ip"))) found = biz;
        }
        return found == null ? "{}" : marketRow(found, param(p, "lang")).toString();
    }

    /** get_category.php: {"rows":[cat_id, cat_name, biz_count, cat_icon, cat_background, cat_stamp]}. */
    private String getCategory(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject cat = categories.getJSONObject(i);
            String id = cat.getString("cat_id");
            int count = 0;
            for (JSONObject biz : businesses.values()) {
                if (inMarket(biz) && parentCategory(biz.getString("biz_sub_category_id")).equals(id)) count++;
            }
            rows.put(new JSONObject().put("cat_id", id).put("cat_name", nameOf(cat, param(p, "lang")))
                    .put("biz_count", String.valueOf(count)).put("cat_icon", "c" + id + ".png")
                    .put("cat_background", "c" + id + "_back.png").put("cat_stamp", ""));
        }
        return rows.length() == 0 ? "0" : new JSONObject().put("rows", rows).toString();
    }

    /** get_sub_category.php (category): the category's sub-categories with their business counts; "0" for none. */
    private String getSubCategory(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            if (!categories.getJSONObject(i).getString("cat_id").equals(param(p, "category"))) continue;
            JSONArray subs = categories.getJSONObject(i).getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                JSONObject sub = subs.getJSONObject(j);
                String id = sub.getString("cat_id");
                rows.put(new JSONObject().put("sub_cat_id", id).put("sub_cat_name", nameOf(sub, param(p, "lang")))
                        .put("biz_count", String.valueOf(inSubCategory(id).size())).put("sub_cat_icon", "s" + id + ".png")
                        .put("sub_cat_background", "s" + id + "_back.png").put("sub_cat_stamp", ""));
            }
        }
        return rows.length() == 0 ? "0" : new JSONObject().put("rows", rows).toString();
    }

    /** get_biz_list.php (subcategory): the market rows of its businesses; "0" for none. */
    private String getBizList(Map<String, String> p) throws JSONException {
        return rowsOrZero(marketRows(inSubCategory(param(p, "subcategory")), param(p, "lang")));
    }

    /** search.php (search): market businesses whose name, description or sub-category holds the words; "0" for none. */
    private String search(Map<String, String> p) throws JSONException {
        String wanted = param(p, "search").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject biz : businesses.values()) {
            if (!inMarket(biz) || wanted.isEmpty()) continue;
            String text = (biz.optString("biz_short_name") + " " + biz.optString("biz_info") + " "
                    + subCategoryName(biz, param(p, "lang"))).toLowerCase(Locale.ROOT);
            if (text.contains(wanted)) found.add(biz);
        }
        return rowsOrZero(marketRows(found, param(p, "lang")));
    }

    /**
     * get_near_me.php (category: a category id or "0", distance, unit "km" or "mile", and the
     * device's lati and long): {"near_app": market rows with biz_address} of the businesses within
     * that distance, nearest first; "0" when none is.
     */
    private String getNearMe(Map<String, String> p) throws JSONException {
        double radiusKm = decimal(param(p, "distance")) * (param(p, "unit").equals("mile") ? 1.609344 : 1);
        double lati = decimal(param(p, "lati"));
        double lng = decimal(param(p, "long"));
        List<JSONObject> near = new ArrayList<JSONObject>();
        Map<JSONObject, Double> away = new HashMap<JSONObject, Double>();
        for (JSONObject biz : businesses.values()) {
            if (!inMarket(biz) || biz.optString("lati").isEmpty()) continue;
            if (given(param(p, "category")) && !parentCategory(biz.getString("biz_sub_category_id")).equals(param(p, "category"))) continue;
            double km = kilometres(lati, lng, decimal(biz.getString("lati")), decimal(biz.getString("long")));
            if (km <= radiusKm) {
                near.add(biz);
                away.put(biz, km);
            }
        }
        if (near.isEmpty()) return "0";
        near.sort(Comparator.comparingDouble(away::get));
        JSONArray rows = new JSONArray();
        for (JSONObject biz : near) {
            rows.put(marketRow(biz, param(p, "lang")).put("biz_address", String.format("%s %s, %s",
                    biz.optString("biz_addr_no"), biz.optString("biz_addr_street"), biz.optString("biz_addr_town_id")).trim()));
        }
        return new JSONObject().put("near_app", rows).toString();
    }

    /** The great-circle distance between two places, in km. */
    private static double kilometres(double lati1, double long1, double lati2, double long2) {
        double dLati = Math.toRadians(lati2 - lati1);
        double dLong = Math.toRadians(long2 - long1);
        double a = Math.pow(Math.sin(dLati / 2), 2)
                + Math.cos(Math.toRadians(lati1)) * Math.cos(Math.toRadians(lati2)) * Math.pow(Math.sin(dLong / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * get_feed.php (lastid, oldestid): the news items of every market business, paged as get_news
     * pages one business's, with the business's category, a short story and the item's likes.
     */
    private String getFeed(Map<String, String> p) throws JSONException {
        long lastId = given(param(p, "lastid")) ? number(param(p, "lastid")) : 0;
        long oldestId = given(param(p, "oldestid")) ? number(param(p, "oldestid")) : Long.MAX_VALUE;
        List<JSONObject[]> items = new ArrayList<JSONObject[]>();
        for (JSONObject biz : businesses.values()) {
            if (!inMarket(biz)) continue;
            JSONArray levels = biz.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                JSONObject level = levels.getJSONObject(i);
                long id = number(level.getString("md_row_id"));
                if (level.getString("md_mod_id").equals("3") && level.getString("md_level_no").equals("1")
                        && id > lastId && id < oldestId) items.add(new JSONObject[]{biz, level});
            }
        }
        if (items.isEmpty()) return "0";
        items.sort(Comparator.comparingLong((JSONObject[] item) -> number(item[1].optString("md_row_id"))).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject[] item : items.subList(0, Math.min(NEWS_PAGE, items.size()))) {
            JSONObject row = newsRow(item[0], item[1]);
            String story = row.getString("story");
            Set<String> liked = likes.get(row.getString("recordID"));
            rows.put(row.put("story_short", story.length() > 140 ? story.substring(0, 140) : story)
                    .put("ms_view_type", row.getString("md_next_view"))
                    .put("cat_id", parentCategory(item[0].getString("biz_sub_category_id")))
                    .put("cat_name", subCategoryName(item[0], param(p, "lang")))
                    .put("tap_likes", String.valueOf(liked == null ? 0 : liked.size())));
        }
        return new JSONObject().put("rows", rows).toString();
    }

    /** set_tap_like.php (recid, addlike "1" to like, else to take the like back): the item's likes now. */
    private String setTapLike(Map<String, String> p) {
        Set<String> liked = likes.computeIfAbsent(param(p, "recid"), key -> new HashSet<String>());
        if (param(p, "addlike").equals("1")) liked.add(device(p));
        else liked.remove(device(p));
        return String.valueOf(liked.size());
    }

    private static String rowsOrZero(JSONArray rows) throws JSONException {
        return rows.length() == 0 ? "0" : new JSONObject().put("rows", rows).toString();
    }

    private static boolean inMarket(JSONObject biz) {
        return !biz.optString("biz_sub_category_id").isEmpty();
    }

    private List<JSONObject> inSubCategory(String subCategoryId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject biz : businesses.values()) {
            if (inMarket(biz) && biz.optString("biz_sub_category_id").equals(subCategoryId)) list.add(biz);
        }
        return list;
    }

    private static String nameOf(JSONObject category, String lang) throws JSONException {
        return category.optString("cat_name_" + lang, category.getString("cat_name_eng"));
    }

    private String subCategoryName(JSONObject biz, String lang) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONArray subs = categories.getJSONObject(i).getJSONArray("subs");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).getString("cat_id").equals(biz.optString("biz_sub_category_id"))) {
                    return nameOf(subs.getJSONObject(j), lang);
                }
            }
        }
        return "";
    }

    private static String averageRatingOrZero(JSONObject biz) {
        try {
            return averageRating(biz);
        } catch (JSONException e) {
            return "0";
        }
    }

    private JSONArray marketRows(List<JSONObject> list, String lang) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject biz : list.subList(0, Math.min(FEATURED_ROWS, list.size()))) {
            rows.put(marketRow(biz, lang));
        }
        return rows;
    }

    /**
     * A business as the market lists it: its ids, name, icon, sub-category (cat_name) and category
     * (cat_id), contacts, place, description, average rating, its modules (a JSON array text of
     * mod_name and mod_pic), the first screen it opens on, and randNumber (the one background
     * picture the app holds per category).
     */
    private JSONObject marketRow(JSONObject biz, String lang) throws JSONException {
        JSONArray modules = new JSONArray();
        JSONArray bizModules = biz.getJSONArray("biz_modules");
        for (int i = 0; i < bizModules.length(); i++) {
            JSONObject module = bizModules.getJSONObject(i);
            modules.put(new JSONObject().put("mod_name", module.getString("biz_mod_mod_name"))
                    .put("mod_pic", "mod" + module.getString("biz_mod_mod_id") + ".png"));
        }
        return new JSONObject().put("biz_id", biz.getString("biz_id"))
                .put("biz_short_name", biz.getString("biz_short_name"))
                .put("biz_icon", biz.optString("biz_icon"))
                .put("biz_first_id", biz.optString("biz_first_id", "0"))
                .put("biz_num_mod", String.valueOf(bizModules.length()))
                .put("biz_mod_mod_name", "")
                .put("ms_view_type", biz.optString("biz_mainmenu_view_type"))
                .put("biz_layout", biz.optString("biz_layout", "1"))
                .put("cat_id", parentCategory(biz.getString("biz_sub_category_id")))
                .put("cat_name", subCategoryName(biz, lang))
                .put("email", biz.optString("biz_email"))
                .put("sms", biz.optString("biz_mobile_tele"))
                .put("call", biz.optString("biz_office_tele"))
                .put("lati", biz.optString("lati"))
                .put("long", biz.optString("long"))
                .put("description", biz.optString("biz_info"))
                .put("rating", averageRating(biz))
                .put("biz_modules", modules.toString())
                .put("randNumber", "1");
    }

    // ---- Packs (com.pack.PackList): themed lists of businesses ----

    /** The seed pack with that pack_id, null when there's none. */
    private JSONObject findPack(String packId) throws JSONException {
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("pack_id").equals(packId)) return packs.getJSONObject(i);
        }
        return null;
    }

    /**
     * get_pack.php (packid): {"rows":[pack_id, pack_label, its colours, pack_menu_1..5, pack_font,
     * pack_mail_subject, pack_email, pack_share_subject, pack_share_body, pack_about_text]}; "0"
     * for an unknown pack.
     */
    private String getPack(Map<String, String> p) throws JSONException {
        JSONObject pack = findPack(param(p, "packid"));
        if (pack == null) return "0";
        JSONObject row = new JSONObject().put("pack_id", pack.getString("pack_id"));
        for (String[] field : PACK_FIELDS) {
            row.put(field[0], pack.optString(field[0], field[1]));
        }
        return new JSONObject().put("rows", new JSONArray().put(row)).toString();
    }

    /**
     * get_pack_apps.php (packid): the market rows (biz_id, biz_short_name, biz_icon, biz_first_id,
     * biz_num_mod, ms_view_type, biz_layout ...) of the pack's businesses, in the pack's order;
     * "0" for an unknown pack or one with no known business.
     */
    private String getPackApps(Map<String, String> p) throws JSONException {
        JSONObject pack = findPack(param(p, "packid"));
        if (pack == null) return "0";
        JSONArray apps = pack.getJSONArray("apps");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject biz = businesses.get(apps.getString(i));
            if (biz != null) rows.put(marketRow(biz, param(p, "lang")));
        }
        return rowsOrZero(rows);
    }

    private static long nextId(Iterable<String> ids) {
        long max = 0;
        for (String id : ids) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in the numbering
            }
        }
        return max + 1;
    }
}
