/*
 * Carries one bookable class: its name, description, seat count and duration, the service and
 * employee it is tied to, and lists of its dates, employees and services. Fields start at working
 * defaults: record id "0", ten positions, based on a service, a "0:0:0" duration and empty lists.
 * Every setter stores its argument as given, without checks. Being Serializable, an instance can
 * only be serialized when every element in its three lists is serializable too.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class PTCalendarClass implements Serializable {
    /**
     * No initializer, so a new class starts hidden (false) until setVisible is called.
     */
    private boolean visible;
    private String recordID = "0";
    private String class_name = "";
    private String class_description = "";
    /**
     * Defaults to 10; the setter accepts any int, including zero or negative counts.
     */
    private int class_total_positions = 10;
    private boolean based_on_service = true;
    private String service_id = "";
    /**
     * Duration is text in three colon-separated parts, all zero by default. Nothing here parses
     * it, and its unit is held separately in duration_units.
     */
    private String class_duration = "0:0:0";
    private String duration_units = "";
    /**
     * Single-employee details kept as flat strings beside the employees list; nothing in this
     * class keeps the two consistent.
     */
    private String employee_id = "";
    private String employee_name = "";
    private String employee_email = "";
    private String employee_pic = "";
    /**
     * Lists start empty and are never null unless a setter passes null. Getters return the stored
     * list itself, so changes made by a caller show up here.
     */
    private ArrayList<PTCalendarClassDate> dates = new ArrayList<>();
    private ArrayList<PTEmployee> employees = new ArrayList<>();
    private ArrayList<PTService> services = new ArrayList<>();

    public ArrayList<PTService> getServices() {
        return services;
    }

    public void setServices(ArrayList<PTService> services) {
        this.services = services;
    }

    public ArrayList<PTEmployee> getEmployees() {
        return employees;
    }

    public void setEmployees(ArrayList<PTEmployee> employees) {
        this.employees = employees;
    }

    public ArrayList<PTCalendarClassDate> getDates() {
        return dates;
    }

    public void setDates(ArrayList<PTCalendarClassDate> dates) {
        this.dates = dates;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_description() {
        return class_description;
    }

    public void setClass_description(String class_description) {
        this.class_description = class_description;
    }

    public int getClass_total_positions() {
        return class_total_positions;
    }

    public void setClass_total_positions(int class_total_positions) {
        this.class_total_positions = class_total_positions;
    }

    public boolean isBased_on_service() {
        return based_on_service;
    }

    public void setBased_on_service(boolean based_on_service) {
        this.based_on_service = based_on_service;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getClass_duration() {
        return class_duration;
    }

    public void setClass_duration(String class_duration) {
        this.class_duration = class_duration;
    }

    public String getDuration_units() {
        return duration_units;
    }

    public void setDuration_units(String duration_units) {
        this.duration_units = duration_units;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployee_email() {
        return employee_email;
    }

    public void setEmployee_email(String employee_email) {
        this.employee_email = employee_email;
    }

    public String getEmployee_pic() {
        return employee_pic;
    }

    public void setEmployee_pic(String employee_pic) {
        this.employee_pic = employee_pic;
    }
}
