/*
 * Carries one loyalty card's settings and one customer's progress on it. Most values are string
 * fields with preset defaults, and four lists hold id and label pairs. Each list setter parses two
 * parallel comma-separated strings, one of integer ids and one of labels, and pairs them by
 * position. It then replaces the stored list wholesale, so a second call discards what an earlier
 * one built. The list getters hand back the stored list itself, and they never return null because
 * every setter assigns a freshly built list. Apart from getStamps, every accessor reads or writes
 * its field unchanged.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds loyalty card vars for passing them through the application.
 * 
 */

public class PTLoyaltyObject implements Serializable {

    /**
     * Defaults differ by field: card_id starts as "0", several fields start with preset values
     * such as "plus", "10" or "Gift", and the rest start empty, so getters return text rather than
     * null until a setter stores null.
     */
    private String card_id = "0";
    private String image = "";
    private String header = "";
    private String description = "";
    private String program_type = "plus";
    private String stamp_type = "other";
    private String stamp_number = "10";
    private String stamp_entry = "Gift";
    private String reward_entry = "Gift";
    private String reward_type = "";
    private String reward_number = "1";
    private String valid_from = "";
    private String valid_to = "";
    private String disclaimer = "";
    private String customer_card_id = "";
    private String stamps = "";
    private String benefit_id = "";
    private String customer_card_redeemed = "";
    private String customer_card_code = "";
    private String benefit_date = "";
    private String benefit_type = "";
    /**
     * active_customers starts at 0, and visible and expired start false because they have no
     * initializer.
     */
    private int active_customers = 0; 
    private boolean visible;
    private boolean expired;
    /**
     * The four lists start empty rather than null, and this class only ever replaces them through
     * their setters, never mutating them in place.
     */
    private ArrayList<ValueObject> arrayStampsProducts = new ArrayList<ValueObject>(); 
    private ArrayList<ValueObject> arrayStampsService = new ArrayList<ValueObject>(); 
    private ArrayList<ValueObject> arrayRewardProduct = new ArrayList<ValueObject>(); 
    private ArrayList<ValueObject> arrayRewardService = new ArrayList<ValueObject>(); 
    
	public String getReward_entry() {
		return reward_entry;
	}
	public void setReward_entry(String reward_entry) {
		this.reward_entry = reward_entry;
	}
	public ArrayList<ValueObject> getArrayStampsService() {
		return arrayStampsService;
	}
	/**
	 * Builds the list from ids and labels matched by index, with whitespace trimmed: ids "3, 7"
	 * with labels "Coffee,Tea" give (3, "Coffee") and (7, "Tea"). A null stampsString throws out
	 * of this method because the emptiness test sits outside the try, while any failure inside the
	 * try is printed and swallowed.
	 */
	public void setArrayStampsService(String stampsString, String labelsString) {
		ArrayList<ValueObject> arrayStampsService = new ArrayList<ValueObject>();
		// Only the id string is tested for emptiness. An empty labelsString splits to a single
		// empty label, so ids "3,7" yield (3, "") and then stop when the second label index runs
		// past the array.
		if(!stampsString.isEmpty()){
			try{
				// split drops trailing empty pieces, so "3,7," gives two ids. An inner empty
				// piece, as in "3,,7", reaches parseInt and ends the loop with only the first pair
				// kept. Labels beyond the id count are ignored.
				String[] splitedStempsId = stampsString.split(",");
				String[] splitedStempsLabels = labelsString.split(",");
				
				int i = 0;
				for(String id : splitedStempsId){
					ValueObject oneStamp = new ValueObject();
					oneStamp.setValId(Integer.parseInt(id.trim()));
					oneStamp.setValName(splitedStempsLabels[i].trim());
					arrayStampsService.add(oneStamp);
					i++;
				}
				
				
			} catch (Exception e){
			
			e.printStackTrace();	
			}
		
		}
		
		// Assigned after the try, so pairs added before a failure are still stored. An empty or
		// failed parse stores an empty list rather than keeping the previous one.
		this.arrayStampsService = arrayStampsService;
	}
	public ArrayList<ValueObject> getArrayStampsProducts() {
		return arrayStampsProducts;  
	} 
	/**
	 * Same id and label pairing and partial-list behavior as setArrayStampsService, stored into
	 * the product stamp list.
	 */
	public void setArrayStampsProducts(String stampsString, String labelsString) {
		ArrayList<ValueObject> arrayStampsProducts = new ArrayList<ValueObject>();
		if(!stampsString.isEmpty()){
			try{
				String[] splitedStempsId = stampsString.split(",");
				String[] splitedStempsLabels = labelsString.split(",");
				
				int i = 0;
				
				for(String id : splitedStempsId){
					ValueObject oneStamp = new ValueObject();
					oneStamp.setValId(Integer.parseInt(id.trim()));
					oneStamp.setValName(splitedStempsLabels[i].trim());
					arrayStampsProducts.add(oneStamp);
					i++;
				}
				
				
			} catch (Exception e){
			
			e.printStackTrace();	
			}
		
		} 
		
		this.arrayStampsProducts = arrayStampsProducts;
	} 
	public ArrayList<ValueObject> getArrayRewardProduct() {
		return arrayRewardProduct;
	}
	/**
	 * Same pairing rules as the stamp setters, applied to reward ids and labels for the product
	 * reward list.
	 */
	public void setArrayRewardProduct(String rewardsString, String labelsString) {
		ArrayList<ValueObject> arrayRewardsProducts = new ArrayList<ValueObject>();
		if(!rewardsString.isEmpty()){
			try{
				String[] splitedStempsId = rewardsString.split(",");
				String[] splitedStempsLabels = labelsString.split(",");
				
				int i = 0;
				for(String id : splitedStempsId){
					ValueObject oneReward = new ValueObject();
					oneReward.setValId(Integer.parseInt(id.trim()));
					oneReward.setValName(splitedStempsLabels[i].trim());
					arrayRewardsProducts.add(oneReward);
					i++;
				}
				
				
			} catch (Exception e){
			
			e.printStackTrace();	
			}
		
		}
		
		this.arrayRewardProduct = arrayRewardsProducts;
	}
	public ArrayList<ValueObject> getArrayRewardService() {
		return arrayRewardService;
	}
	/**
	 * Same pairing rules, filling the service reward list; a non-numeric reward id stops parsing
	 * at that position and keeps the earlier pairs.
	 */
	public void setArrayRewardService(String rewardsString, String labelsString) {
		ArrayList<ValueObject> arrayRewardsService = new ArrayList<ValueObject>();
		if(!rewardsString.isEmpty()){
			try{
				String[] splitedStempsId = rewardsString.split(",");
				String[] splitedStempsLabels = labelsString.split(",");
				
				int i = 0;
				for(String id : splitedStempsId){
					ValueObject oneReward = new ValueObject();
					oneReward.setValId(Integer.parseInt(id.trim()));
					oneReward.setValName(splitedStempsLabels[i].trim());
					arrayRewardsService.add(oneReward);
					i++;
				}
				
				
			} catch (Exception e){
			
			e.printStackTrace();	
			}
			
		}
		
		this.arrayRewardService = arrayRewardsService;
		
	}
	public String getStamp_entry() {
		return stamp_entry;
	}
	public void setStamp_entry(String stamp_entry) {
		this.stamp_entry = stamp_entry;
	}
	public int getActive_customers() {
		return active_customers;
	}
	public void setActive_customers(int active_customers) {
		this.active_customers = active_customers;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isExpired() {
		return expired;
	}
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	public String getBenefit_type() {
		return benefit_type;
	}
	public void setBenefit_type(String benefit_type) {
		this.benefit_type = benefit_type;
	}
	public String getBenefit_date() {
		return benefit_date;
	}
	public void setBenefit_date(String benefit_date) {
		this.benefit_date = benefit_date;
	}
	public String getBenefit_id() {
		return benefit_id;
	}
	public void setBenefit_id(String benefit_id) {
		this.benefit_id = benefit_id;
	}
	public String getCustomer_card_redeemed() {
		return customer_card_redeemed;
	}
	public void setCustomer_card_redeemed(String customer_card_redeemed) {
		this.customer_card_redeemed = customer_card_redeemed;
	}
	public String getCustomer_card_code() {
		return customer_card_code;
	}
	public void setCustomer_card_code(String customer_card_code) {
		this.customer_card_code = customer_card_code;
	}
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public String getImage() {
		return image;
	} 
	public void setImage(String image) {
		this.image = image;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getProgram_type() {
		return program_type;
	}
	public void setProgram_type(String program_type) {
		this.program_type = program_type;
	}
	public String getStamp_type() {
		return stamp_type;
	}
	public void setStamp_type(String stamp_type) {
		this.stamp_type = stamp_type;
	}
	public String getStamp_number() {
		return stamp_number;
	}
	public void setStamp_number(String stamp_number) {
		this.stamp_number = stamp_number;
	}
	public String getReward_type() {
		return reward_type;
	}
	public void setReward_type(String reward_type) {
		this.reward_type = reward_type;
	}
	public String getReward_number() {
		return reward_number;
	}
	public void setReward_number(String reward_number) {
		this.reward_number = reward_number;
	}
	public String getValid_from() {
		return valid_from;
	}
	public void setValid_from(String valid_from) {
		this.valid_from = valid_from;
	}
	public String getValid_to() {
		return valid_to;
	}
	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}
	public String getDisclaimer() {
		return disclaimer;
	}
	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}
	public String getCustomer_card_id() {
		return customer_card_id;
	}
	public void setCustomer_card_id(String customer_card_id) {
		this.customer_card_id = customer_card_id;
	}
	public String getStamps() {
		// Reports an unset stamp count as "0" instead of an empty string. Any other value,
		// including non-numeric text, passes through unchanged, and a null stored by setStamps
		// makes this call throw.
		return (stamps.equals("")?"0":stamps);
	}
	public void setStamps(String stamps) {
		this.stamps = stamps;
	}	

}
