/*
 * Stores one appointment's fields, each with a getter and setter and no other logic. All of them
 * start as empty strings, so an unset field reads as empty rather than null. Unlike the class
 * session model, it does not implement Serializable, so it cannot go where Java serialization is
 * required.
 */
package com.biz.dataManagement;

/**
 * One appointment, either free slot or booked meeting. The timestamps are kept as strings of epoch
 * seconds, and callers parse them. An employeId of "error" marks a failed lookup in meeting lists.
 */
public class PTMeetingObject {
    private String meetingId = "";
    private String secondaryId = "";
    /**
     * employeId is plain text, so the failed-lookup marker and a real id share this one field, and
     * callers must check for the marker before using the value as an id.
     */
    private String employeId = "";
    private String employeName = "";
    private String employePic = "";
    private String meetingTypeId = "";
    private String meetingTypeName = "";
    /**
     * Timestamps stay strings. For a value like "1700000000" the caller must parse it, and
     * Long.parseLong on the empty default throws NumberFormatException, so check for empty first.
     */
    private String startTimeStamp = "";
    private String endTimeStamp = "";
    private String name = "";

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getEmployeId() {
        return employeId;
    }

    public void setEmployeId(String employeId) {
        this.employeId = employeId;
    }

    public String getEmployeName() {
        return employeName;
    }

    public void setEmployeName(String employeName) {
        this.employeName = employeName;
    }

    public String getEmployePic() {
        return employePic;
    }

    public void setEmployePic(String employePic) {
        this.employePic = employePic;
    }

    public String getMeetingTypeId() {
        return meetingTypeId;
    }

    public void setMeetingTypeId(String meetingTypeId) {
        this.meetingTypeId = meetingTypeId;
    }

    public String getMeetingTypeName() {
        return meetingTypeName;
    }

    public void setMeetingTypeName(String meetingTypeName) {
        this.meetingTypeName = meetingTypeName;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
