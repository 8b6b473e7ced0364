package com.biz.dataManagement;

import java.util.ArrayList;

/**
 * The list of variants of a product. BizGeneralInfoData keeps a main matrix with every variant and
 * a temp matrix narrowed down to the variants that match the current attribute selection.
 */
public class VariationMatrixObject {
    /**
     * Starts empty, never null. Callers add to and clear the live list.
     */
    private ArrayList<VariationObject> variationsArray = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so changes made through it change this matrix. There is
     * no setter.
     */
    public ArrayList<VariationObject> getVariationsArray() {
        return variationsArray;
    }
}
