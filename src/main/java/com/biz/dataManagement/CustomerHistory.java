package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One line of a customer's history: the formatted creation date, the status and the short
 * message (ch_created, ch_status and ch_short_mess on the server).
 */
public class CustomerHistory implements Serializable {
    /**
     * This holds date text that is already formatted, so sorting it as a string need not follow
     * date order.
     */
    private String created = "";
    private String status = "";
    private String description = "";

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
