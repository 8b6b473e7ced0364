/*
 * Keeps a customer's profile and related records as raw JSON, and turns each array into typed
 * objects only when its getter is called. Each setter just stores the array. Each getter walks it
 * afresh on every call, building objects inline or passing entries to manager helpers, so nothing
 * is cached. Inline loops catch any exception per entry, print it and move on, so a malformed
 * entry is dropped while the rest keep their order. The arrays start null, so a setter must run
 * before the getter that loops over that array.
 */
package com.biz.dataManagement;

import com.models.calendarManager;
import com.models.couponManager;
import com.models.groupsManager;
import com.models.rewardManager;
import com.models.shopManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class PTCustomerData implements Serializable {
    private JSONObject details;
    private JSONArray history;
    private JSONArray groups;
    private JSONArray rewards;
    private JSONArray coupons;
    private JSONArray meetings;
    private JSONArray orders;
    private JSONArray loyaltyCards;

    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }

    /**
     * Builds history rows whose date is taken from the part of ch_created before the first space,
     * read as year-month-day. "Y-M-D hh:mm" becomes "M/D/Y" when userData.country is "1", and
     * "D/M/Y" for any other value.
     */
    public ArrayList<CustomerHistory> getHistory() {
        ArrayList<CustomerHistory> data = new ArrayList<>();

        for(int i=0; i<history.length(); i++) {

            try {

                JSONObject historyData = history.getJSONObject(i);

                CustomerHistory custData = new CustomerHistory();

                // A value with fewer than two dashes leaves dateParts too short, and the resulting
                // index exception drops that entry through the catch below.
                String[] dateParts = historyData.getString("ch_created").split(" ")[0].split("-");

                String fValue;

                if(userData.country.equals("1")) {
                    fValue = String.format("%s/%s/%s", dateParts[1],dateParts[2],dateParts[0]);
                } else {
                    fValue = String.format("%s/%s/%s", dateParts[2],dateParts[1],dateParts[0]);
                }

                custData.setCreated(fValue);
                custData.setStatus(historyData.getString("ch_status"));
                custData.setDescription(historyData.getString("ch_short_mess"));

                data.add(custData);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return data;
    }

    public void setHistory(JSONArray history) {
        this.history = history;
    }

    /**
     * Hands the whole array to groupsManager.getGroups in one call, with no per-entry catch here.
     */
    public ArrayList<CustomerGroup> getGroups() {
        return groupsManager.getGroups(groups);
    }

    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    /**
     * Only entries whose benefit_type is "loyalty" or "personal" become cards; other types are
     * skipped without output. Id, date and type come from the outer entry. Every other field is
     * read from its "data" value, which is a JSON string parsed here, not a nested object. A
     * missing key in either one throws and drops the entry.
     */
    public ArrayList<PTLoyaltyObject> getRewards() {
        ArrayList<PTLoyaltyObject> data = new ArrayList<>();

        for(int i=0; i<rewards.length(); i++) {

            try {

                JSONObject jsBenefit = rewards.getJSONObject(i);

                switch(jsBenefit.getString("benefit_type")) {
                    case "loyalty":
                    case "personal":
                        JSONObject jsBenefitData = new JSONObject(jsBenefit.getString("data"));

                        PTLoyaltyObject oneCard = new PTLoyaltyObject();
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
                        oneCard.setCustomer_card_id(jsBenefitData.getString("customer_card_id"));
                        oneCard.setStamps(jsBenefitData.getString("stamps"));

                        oneCard.setBenefit_id(jsBenefit.getString("recordID"));
                        oneCard.setBenefit_date(jsBenefit.getString("benefit_date"));
                        oneCard.setCustomer_card_redeemed(jsBenefitData.getString("customer_card_redeemed"));
                        oneCard.setCustomer_card_code(jsBenefitData.getString("customer_card_code"));
                        oneCard.setBenefit_type(jsBenefit.getString("benefit_type"));

                        data.add(oneCard);

                        break;

                    default:
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return data;
    }

    public void setRewards(JSONArray rewards) {
        this.rewards = rewards;
    }

    /**
     * Each entry's "data" string is parsed into an object and handed to
     * couponManager.getSingleCouponFromJson. An entry without that key, or with unparsable text,
     * is printed and skipped.
     */
    public ArrayList<PTCouponObject> getCoupons() {
        ArrayList<PTCouponObject> data = new ArrayList<>();

        for(int i=0; i<coupons.length(); i++) {
            try {
                JSONObject jsCoupon = coupons.getJSONObject(i);

                JSONObject jsOneCoupon = new JSONObject(jsCoupon.getString("data"));

                data.add(couponManager.getSingleCouponFromJson(jsOneCoupon));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public void setCoupons(JSONArray coupons) {
        this.coupons = coupons;
    }

    /**
     * Unlike coupons, each entry object goes to calendarManager.getEventFromJson as is.
     */
    public ArrayList<PTMeetingObject> getMeetings() {
        ArrayList<PTMeetingObject> data = new ArrayList<>();

        for(int i=0; i<meetings.length(); i++) {
            try {
                JSONObject jsOrder = meetings.getJSONObject(i);

                PTMeetingObject oneOrder = calendarManager.getEventFromJson(jsOrder);

                data.add(oneOrder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public void setMeetings(JSONArray meetings) {
        this.meetings = meetings;
    }

    /**
     * Converts the whole array in one shopManager call, so there is no per-entry catch in this
     * method.
     */
    public ArrayList<PTOrderObject> getOrders() {
        return shopManager.getOrdersListFromJson(orders);
    }

    public void setOrders(JSONArray orders) {
        this.orders = orders;
    }

    /**
     * Passes each entry straight to rewardManager.getSingleRewardFromJson, with no benefit-type
     * filter and no inner "data" parsing as in getRewards.
     */
    public ArrayList<PTLoyaltyObject> getLoyaltyCards() {
        ArrayList<PTLoyaltyObject> data = new ArrayList<>();

        for(int i=0; i<loyaltyCards.length(); i++) {
            try {
                JSONObject jsBenefitData = loyaltyCards.getJSONObject(i);

                data.add(rewardManager.getSingleRewardFromJson(jsBenefitData));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public void setLoyaltyCards(JSONArray loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }
}
