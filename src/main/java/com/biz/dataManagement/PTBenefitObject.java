package com.biz.dataManagement;

/**
 * A benefit saved for a business. type names the kind of benefit (for example "loyalty" or
 * "personal") and benefitID the id of the card or item it refers to.
 */
public class PTBenefitObject {
    /**
     * Starts at 0 with an empty type, so an unset benefit reads as id 0 rather than null.
     */
    private int benefitID = 0;
    private String type = "";

    public int getBenefitID() {
        return benefitID;
    }

    public void setBenefitID(int benefitID) {
        this.benefitID = benefitID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
