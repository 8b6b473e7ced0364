/*
 * Describes one employee: profile strings, active and service-connection flags, weekly work hours
 * and offered services. Work hours and services each have two setters. The list form stores the
 * list as given. The JSONArray form builds a fresh list by reading fixed keys from each entry,
 * passing string values through appHelpers.apiNullClear, and dropping any entry that throws
 * JSONException. Both lists stay null until one of their setters runs; the string fields start
 * empty, with the id at "0".
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTEmployee implements Serializable{
    private boolean connectedToService;
    private boolean active;
    private String name = "";
    private String employeeId = "0";
    private String employeePic = "";
    private String email = "";
    private String position = "";
    private String phone = "";
    /**
     * Null, not empty, until setWorkHours or setServices runs, so callers of the getters must
     * allow for null.
     */
    private ArrayList<PTWorkHours> workHours;
    private ArrayList<PTService> services;

    public boolean isConnectedToService() {
        return connectedToService;
    }

    public void setConnectedToService(boolean connectedToService) {
        this.connectedToService = connectedToService;
    }

    public String getName() {
        return name;
    }

    public void setName(String theName) {
        name = theName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeePic() {
        return employeePic;
    }

    public void setEmployeePic(String employeePic) {
        this.employeePic = employeePic;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<PTWorkHours> getWorkHours() {
        return workHours;
    }

    /**
     * Replaces any earlier list wholesale; an empty array leaves an empty list.
     */
    public void setWorkHours(JSONArray wHours) {
        ArrayList<PTWorkHours> working_hours = new ArrayList<>();

        for(int i=0; i<wHours.length();i++) {
            PTWorkHours oneDay = new PTWorkHours();
            try {
                JSONObject jOneDay = wHours.getJSONObject(i);
                oneDay.setDay_start_hour(appHelpers.apiNullClear(jOneDay.getString("day_start_hour")));
                oneDay.setDay_end_hour(appHelpers.apiNullClear(jOneDay.getString("day_end_hour")));
                oneDay.setDay_name(appHelpers.apiNullClear(jOneDay.getString("day_name")));
                oneDay.setDay_no(appHelpers.apiNullClear(jOneDay.getString("day_no")));
                // Unlike the service flags below, the day's active flag stays a string.
                oneDay.setDay_is_active(appHelpers.apiNullClear(jOneDay.getString("day_is_active")));
                // Added only after all five keys were read, so a day that fails partway is
                // discarded rather than stored half filled.
                working_hours.add(oneDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        workHours = working_hours;
    }

    public void setWorkHours(ArrayList<PTWorkHours> wHours) {
        workHours = wHours;
    }

    public ArrayList<PTService> getServices() {
        return services;
    }

    public void setServices(JSONArray pServices) {

        // This local list shadows the field of the same name; the field is only replaced at the
        // end, by the explicit this.services assignment.
        ArrayList<PTService> services = new ArrayList<>();

        for(int i=0; i<pServices.length();i++) {
            PTService oneService = new PTService();
            try {
                JSONObject jOneService = pServices.getJSONObject(i);
                oneService.setBmt_id(jOneService.getInt("bmt_id"));
                oneService.setBmt_name(appHelpers.apiNullClear(jOneService.getString("bmt_name")));
                oneService.setBmt_desc(appHelpers.apiNullClear(jOneService.getString("bmt_desc")));
                oneService.setBmt_size(jOneService.getInt("bmt_size"));
                oneService.setBmt_duration(appHelpers.apiNullClear(jOneService.getString("bmt_duration")));
                // Flags become true only for the text "1". bmt_mobile_active is compared without
                // apiNullClear, while the "active" key, stored as connection to this employee, is
                // passed through apiNullClear first.
                oneService.setBmt_mobile_active(jOneService.getString("bmt_mobile_active").equals("1"));
                oneService.setBmt_capacity(jOneService.getInt("bmt_capacity"));
                oneService.setBmt_color(appHelpers.apiNullClear(jOneService.getString("bmt_color")));
                oneService.setConnected_to_employee(appHelpers.apiNullClear(jOneService.getString("active")).equals("1"));
                services.add(oneService);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.services = services;
    }

    public void setServices(ArrayList<PTService> services) {
        this.services = services;
    }
}
