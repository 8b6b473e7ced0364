package com.biz.dataManagement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One product variant: its id, SKU and the surcharge added to the base price when it is the only
 * variant left. attributesArray holds one single-entry map per attribute, keyed by attribute id
 * with the value id as a string. The same class also collects the attribute selections of the
 * product screens, as maps with "attrID", "selectedID" and related keys.
 */
public class VariationObject {
    private String variationId = "";
    private String variationSku = "";
    /**
     * A decimal string, parsed by callers. "0" means no surcharge.
     */
    private String variationSurcharge = "0";
    /**
     * Starts empty, never null. Callers add to and clear the live list.
     */
    private ArrayList<HashMap<String, Object>> attributesArray = new ArrayList<>();

    public String getVariationId() {
        return variationId;
    }

    public void setVariationId(String variationId) {
        this.variationId = variationId;
    }

    public String getVariationSku() {
        return variationSku;
    }

    public void setVariationSku(String variationSku) {
        this.variationSku = variationSku;
    }

    public String getVariationSurcharge() {
        return variationSurcharge;
    }

    /**
     * Stored as given. A value that is not a decimal only fails where a caller parses it.
     */
    public void setVariationSurcharge(String variationSurcharge) {
        this.variationSurcharge = variationSurcharge;
    }

    /**
     * Returns the live list, not a copy, and there is no setter, so reset it by clearing. Nothing
     * here enforces one entry per map.
     */
    public ArrayList<HashMap<String, Object>> getAttributesArray() {
        return attributesArray;
    }
}
