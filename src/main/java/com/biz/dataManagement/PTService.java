/*
 * Holds one bookable service as serializable state, together with the staff who can be linked to
 * it. Scalar fields have plain accessors with fixed defaults. The employee list is null until one
 * of two overloads fills it. One overload stores a ready list as given. The other parses a JSON
 * array of employee records, skipping any record that lacks a key, and then replaces the list.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTService implements Serializable {
    private int     bmt_id = 0;
    private String  bmt_name = "",
                    bmt_desc = "";
    private int     bmt_size = 0;
    /**
     * Duration defaults to three colon-separated zero fields, and color to the hex text "#1875d2".
     */
    private String  bmt_duration = "0:0:0",
                    bmt_color = "#1875d2";
    /**
     * No initializers, so these flags and connected_to_employee start false.
     */
    private boolean bmt_active,
            bmt_mobile_active;
    private int     bmt_capacity = 0;
    private boolean
            connected_to_employee;

    public ArrayList<PTEmployee> getEmployee() {
        return employee;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setEmployee(ArrayList<PTEmployee> employee) {
        this.employee = employee;
    }

    /**
     * Each record needs all eight "be_*" and "connected_to_service" keys; any missing key throws
     * JSONException, and that employee is skipped with a printed stack trace. The new list
     * replaces the old one after the loop.
     */
    public void setEmployee(JSONArray pEmployees) {
        ArrayList<PTEmployee> employee = new ArrayList<>();
        for (int i = 0; i < pEmployees.length(); i++){
            PTEmployee oneEmployee = new PTEmployee();
            try {
                JSONObject jOneEmployee = pEmployees.getJSONObject(i);
                oneEmployee.setEmployeeId(jOneEmployee.getString("be_id"));
                oneEmployee.setName(appHelpers.apiNullClear(jOneEmployee.getString("be_name")));
                oneEmployee.setEmployeePic(appHelpers.apiNullClear(jOneEmployee.getString("be_pic")));
                oneEmployee.setEmail(appHelpers.apiNullClear(jOneEmployee.getString("be_mail")));
                oneEmployee.setPosition(appHelpers.apiNullClear(jOneEmployee.getString("be_job")));
                // Compared as received, without apiNullClear, so only the exact text "1" gives
                // true; connected_to_service below is first passed through apiNullClear and then
                // checked the same way.
                oneEmployee.setActive(jOneEmployee.getString("be_active").equals("1"));
                oneEmployee.setPhone(appHelpers.apiNullClear(jOneEmployee.getString("be_phone")));
                oneEmployee.setConnectedToService(appHelpers.apiNullClear(jOneEmployee.getString("connected_to_service")).equals("1"));
                employee.add(oneEmployee);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.employee = employee;
    }

    /**
     * Declared after the methods that use it; its initial value is null, so getEmployee returns
     * null until a setter runs.
     */
    private ArrayList<PTEmployee> employee;

    public boolean isBmt_active() {
        return bmt_active;
    }

    public void setBmt_active(boolean bmt_active) {
        this.bmt_active = bmt_active;
    }

    public boolean isConnected_to_employee() {
        return connected_to_employee;
    }

    public void setConnected_to_employee(boolean connected_to_employee) {
        this.connected_to_employee = connected_to_employee;
    }

    public boolean isBmt_mobile_active() {
        return bmt_mobile_active;
    }

    public void setBmt_mobile_active(boolean bmt_mobile_active) {
        this.bmt_mobile_active = bmt_mobile_active;
    }

    public int getBmt_id() {
        return bmt_id;
    }

    public void setBmt_id(int bmt_id) {
        this.bmt_id = bmt_id;
    }

    public String getBmt_name() {
        return bmt_name;
    }

    public void setBmt_name(String bmt_name) {
        this.bmt_name = bmt_name;
    }

    public String getBmt_desc() {
        return bmt_desc;
    }

    public void setBmt_desc(String bmt_desc) {
        this.bmt_desc = bmt_desc;
    }

    public int getBmt_size() {
        return bmt_size;
    }

    public void setBmt_size(int bmt_size) {
        this.bmt_size = bmt_size;
    }

    public String getBmt_duration() {
        return bmt_duration;
    }

    public void setBmt_duration(String bmt_duration) {
        this.bmt_duration = bmt_duration;
    }

    public String getBmt_color() {
        return bmt_color;
    }

    public void setBmt_color(String bmt_color) {
        this.bmt_color = bmt_color;
    }

    public int getBmt_capacity() {
        return bmt_capacity;
    }

    public void setBmt_capacity(int bmt_capacity) {
        this.bmt_capacity = bmt_capacity;
    }
}
