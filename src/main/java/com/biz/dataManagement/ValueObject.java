/*
 * Holds one selectable value as serializable state, with an id, position, name, data text and an
 * active flag, all set through plain accessors.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class ValueObject implements Serializable {
    private int valId = 0,
            valPos;
    /**
     * valName starts null, while valData defaults to the hex text "#f0f0f0"; valPos and valActive
     * default to 0 and false.
     */
    private String valName,
            valData = "#f0f0f0";
    private boolean valActive;

    public int getValId() {
        return valId;
    }

    public void setValId(int valId) {
        this.valId = valId;
    }

    public String getValName() {
        return valName;
    }

    public void setValName(String valName) {
        this.valName = valName;
    }

    public String getValData() {
        return valData;
    }

    public void setValData(String valData) {
        this.valData = valData;
    }

    public int getValPos() {
        return valPos;
    }

    public void setValPos(int valPos) {
        this.valPos = valPos;
    }

    public boolean isValActive() {
        return valActive;
    }

    public void setValActive(boolean valActive) {
        this.valActive = valActive;
    }
}
