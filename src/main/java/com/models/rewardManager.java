/*
 * Talks to the admin API for loyalty cards and parses card JSON into PTLoyaltyObject instances.
 * Instance methods check connectivity, show a progress indicator through the hosting MyApp
 * activity, and send one request tagged with a request code. apiClass later hands the raw reply to
 * getJSON, which passes it to the OnTaskComplete listener with the same code. The static parsers
 * need no instance and no network.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class rewardManager implements apiClass.OnJsonComplete {

    /**
     * Request codes passed to apiClass and returned unchanged to the listener, so one listener can
     * tell the five replies apart.
     */
    private static final int GET_REWARDS = 1;
    private static final int HIDE_REWARD = 2;
    private static final int DELETE_REWARD = 3;
    private static final int SAVE_STAMPS = 4;
    private static final int SAVE_REWARDS = 5;


    private OnTaskComplete listener;
    private Activity activity;

    /**
     * Only suitable for the static parsers; any server call or getJSON on this instance would
     * dereference a null activity or listener.
     */
    public rewardManager() {
    }

    /**
     * The full form needed for server calls: activity must be a MyApp, since its app id and
     * progress indicator are used.
     */
    public rewardManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Without an activity, calls that read the app id, show progress, or show the offline message
     * cannot be used.
     */
    public rewardManager(OnTaskComplete listener) {
        this.listener = listener;
    }


    /**
     * Requests the reward list for the current app id; offline, shows the no-internet toast
     * instead and the listener is never called.
     */
    public void getRewardsFromServer() {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            apiClass api = new apiClass(GET_REWARDS, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    , "getRewardsList"
                    , ((MyApp) activity).appData.getAppId());

            api.execute(new String[]{apiURL, null});

        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * Converts each element with getSingleRewardFromJson. An element that is not a JSON object
     * throws, ending the loop, so the returned list holds only the cards parsed before it.
     */
    public static ArrayList<PTLoyaltyObject> getRewardsFromJson(JSONArray jsData) {
        ArrayList<PTLoyaltyObject> rewardArray = new ArrayList<>();

        JSONObject jsOneReward;

        try {

            for (int i = 0; i < jsData.length(); i++) {

                jsOneReward = jsData.getJSONObject(i);

                rewardArray.add(getSingleRewardFromJson(jsOneReward));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rewardArray;
    }

    /**
     * The twelve fields read first are required; if one is missing, the exception is caught and
     * the card is returned partly filled, without the benefit type or any optional field. Optional
     * keys are copied only when present.
     */
    public static PTLoyaltyObject getSingleRewardFromJson(JSONObject jsBenefitData) {

        PTLoyaltyObject oneCard = new PTLoyaltyObject();

        try {

            oneCard.setCard_id(jsBenefitData.getString("card_id"));
            oneCard.setImage(jsBenefitData.getString("image"));
            oneCard.setHeader(jsBenefitData.getString("header"));
            oneCard.setDescription(jsBenefitData.getString("description"));
            oneCard.setProgram_type(jsBenefitData.getString("program_type"));
            oneCard.setStamp_type(jsBenefitData.getString("stamp_type"));
            oneCard.setStamp_number(jsBenefitData.getString("stamp_number"));
            oneCard.setReward_type(jsBenefitData.getString("reward_type"));
            oneCard.setReward_number(jsBenefitData.getString("reward_number"));
            oneCard.setValid_from(jsBenefitData.getString("valid_from"));
            oneCard.setValid_to(jsBenefitData.getString("valid_to"));
            oneCard.setDisclaimer(jsBenefitData.getString("disclaimer"));

            if (jsBenefitData.has("customer_card_id"))
                oneCard.setCustomer_card_id(jsBenefitData.getString("customer_card_id"));

            if (jsBenefitData.has("stamps"))
                oneCard.setStamps(jsBenefitData.getString("stamps"));

            if (jsBenefitData.has("customer_card_redeemed"))
                oneCard.setCustomer_card_redeemed(jsBenefitData.getString("customer_card_redeemed"));

            if (jsBenefitData.has("customer_card_code"))
                oneCard.setCustomer_card_code(jsBenefitData.getString("customer_card_code"));

            // visible and expire are flags where only the text "1" means true; any other value
            // gives false.
            if (jsBenefitData.has("visible"))
                oneCard.setVisible(jsBenefitData.getString("visible").equals("1"));

            if (jsBenefitData.has("expire"))
                oneCard.setExpired(jsBenefitData.getString("expire").equals("1"));

            if (jsBenefitData.has("active_customers"))
                oneCard.setActive_customers(jsBenefitData.getInt("active_customers"));

            oneCard.setBenefit_type("loyaltyCard");

            if (jsBenefitData.has("stamp_entry"))
                oneCard.setStamp_entry(jsBenefitData.getString("stamp_entry"));

            if (jsBenefitData.has("reward_entry"))
                oneCard.setReward_entry(jsBenefitData.getString("reward_entry"));

            // The stamp and reward arrays are built only for the types "service" and "product",
            // and each then also needs its matching labels key; without it the exception ends
            // parsing here.
            if (jsBenefitData.has("stamp_entry") && oneCard.getStamp_type().equals("service"))
                oneCard.setArrayStampsService(jsBenefitData.getString("stamp_entry"), jsBenefitData.getString("stamp_labels"));

            if (jsBenefitData.has("stamp_entry") && oneCard.getStamp_type().equals("product"))
                oneCard.setArrayStampsProducts(jsBenefitData.getString("stamp_entry"), jsBenefitData.getString("stamp_labels"));

            if (jsBenefitData.has("reward_entry") && oneCard.getReward_type().equals("service"))
                oneCard.setArrayRewardService(jsBenefitData.getString("reward_entry"), jsBenefitData.getString("reward_labels"));

            if (jsBenefitData.has("reward_entry") && oneCard.getReward_type().equals("product"))
                oneCard.setArrayRewardProduct(jsBenefitData.getString("reward_entry"), jsBenefitData.getString("reward_labels"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneCard;
    }

    /**
     * Asks the server to set the reward's visibility to status. The progress indicator is shown
     * first, and the listener receives the reply under HIDE_REWARD.
     */
    public void hideLoyaltyCard(String rewardId, String status) {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(HIDE_REWARD, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardid=%s&tostate=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    , "hideReward"
                    , ((MyApp) activity).appData.getAppId()
                    , rewardId
                    , status);

            api.execute(new String[]{apiURL, null});

        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Deletes the reward on the server for the current app id; the reply reaches the listener
     * under DELETE_REWARD.
     */
    public void deleteReward(String rewardId) {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(DELETE_REWARD, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    , "deleteReward"
                    , ((MyApp) activity).appData.getAppId()
                    , rewardId);

            api.execute(new String[]{apiURL, null});

        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The JSON object is encoded by userData.getPostStringJson and passed as a third execute
     * argument, unlike the query-string calls, which pass only the URL and null.
     */
    public void saveStamps(JSONObject postObject) {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            ((MyApp) activity).showPB("");

            String postData = userData.getPostStringJson(postObject, true);

            apiClass api = new apiClass(SAVE_STAMPS, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    , "saveLoyaltyStamps");

            api.execute(new String[]{apiURL, null, postData});

        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same flow as saveStamps, with a different action, and the reply arrives under SAVE_REWARDS.
     */
    public void saveRewards(JSONObject postObject) {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {

            ((MyApp) activity).showPB("");

            String postData = userData.getPostStringJson(postObject, true);

            apiClass api = new apiClass(SAVE_REWARDS, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext())
                    , "saveLoyaltyRewards");

            api.execute(new String[]{apiURL, null, postData});

        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }


    /**
     * Forwards every reply, as the raw JSON string, to the listener, whatever the request code;
     * listener must have been set by a constructor.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        listener.getResponse(requestCode, json);
    }


    /**
     * Callback for the hosting screen; response is the unparsed string received by getJSON.
     */
    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }

}
