/*
 * Holds one session as plain fields with a getter and setter for each and no other logic. Nothing
 * here validates a value, keeps fields in step with each other or computes one from another, so
 * whoever fills it must keep taken_slots, placesLeft and the customers list in agreement. The
 * whole session, sign-ups included, can be serialized because the list holds PTCustomer, which is
 * Serializable too.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable session (one date) of a calendar class. It carries the class id, name and employee
 * copied from its class, the session times, and the number of taken and free places.
 */
public class PTCalendarClassDate implements Serializable {
    private String recordID = "";
    private String class_id = "";
    private String class_name = "";
    private String employee_name = "";
    private String employee_pic = "";
    private String date = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * The start and end timestamps are strings and are never parsed here, so whatever format the
     * caller supplies passes through unchanged.
     */
    private String startTimeStamp = "";
    private String endTimeStamp = "";
    /**
     * Both counters start at 0 and take any int, negatives included, because no setter checks its
     * argument.
     */
    private int taken_slots = 0;
    /**
     * Not derived from taken_slots here: callers compute and set it.
     */
    private int placesLeft = 0;
    /**
     * Customers signed up for the session. The setter keeps the caller's list reference.
     */
    private ArrayList<PTCustomer> customers = new ArrayList<>();

    public String getRecordID() {
        return recordID;
    }

    /**
     * String setters store whatever they are given, null included, and that replaces the
     * empty-string default.
     */
    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployee_pic() {
        return employee_pic;
    }

    public void setEmployee_pic(String employee_pic) {
        this.employee_pic = employee_pic;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public int getTaken_slots() {
        return taken_slots;
    }

    public void setTaken_slots(int taken_slots) {
        this.taken_slots = taken_slots;
    }

    public int getPlacesLeft() {
        return placesLeft;
    }

    public void setPlacesLeft(int placesLeft) {
        this.placesLeft = placesLeft;
    }

    /**
     * Returns the stored list itself, so adding or removing customers through the result changes
     * this session. After setCustomers(null) it returns null.
     */
    public ArrayList<PTCustomer> getCustomers() {
        return customers;
    }

    public void setCustomers(ArrayList<PTCustomer> customers) {
        this.customers = customers;
    }
}
