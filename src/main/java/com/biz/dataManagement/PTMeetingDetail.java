package com.biz.dataManagement;

/**
 * A meeting type offered for booking: its id and display name.
 */
public class PTMeetingDetail {
    /**
     * Both start empty. This class is not Serializable, unlike PTField or PTCustomer.
     */
    private String meetingId = "";
    private String name = "";

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
