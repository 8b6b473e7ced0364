/*
 * Models a named customer group with a string id, a description and a connected flag, and builds
 * its PTCustomer list from a JSON array. setCustomers reads each element into a new PTCustomer and
 * replaces the whole list at the end.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGroup implements Serializable {

    private String id;
    private String name;
    private String description;

    private ArrayList<PTCustomer> customers;

    private boolean connected;


    /**
     * Strings start empty and connected false, but customers stays null until setCustomers runs,
     * so getCustomers can return null.
     */
    public CustomerGroup()
    {
        this.id = "";
        this.name = "";
        this.description = "";
        this.connected = false;
    }

    public ArrayList<PTCustomer> getCustomers() {
        return customers;
    }



    public void setCustomers(JSONArray pCustomers) {

        // This local list shadows the field, which is why the final assignment uses this.
        ArrayList<PTCustomer> customers = new ArrayList<PTCustomer>();

        for(int i = 0; i < pCustomers.length(); i++) {

            PTCustomer oneCustomer = new PTCustomer();

            try {

                JSONObject jOneCustomer = pCustomers.getJSONObject(i);

                // cust_number and cust_email are stored as read, while the other string fields
                // pass through appHelpers.apiNullClear first.
                oneCustomer.setCust_number(jOneCustomer.getString("cust_number"));
                oneCustomer.setCust_id(appHelpers.apiNullClear(jOneCustomer.getString("cust_id")));
                oneCustomer.setCust_first_name(appHelpers.apiNullClear(jOneCustomer.getString("cust_first_name")));
                oneCustomer.setCust_email(jOneCustomer.getString("cust_email"));
                oneCustomer.setCust_pic(appHelpers.apiNullClear(jOneCustomer.getString("cust_pic")));
                // Only the int 1 marks a customer as connected, so 0 or 2 give false; a missing
                // key, or a value getInt cannot read as a number, throws and drops that customer.
                oneCustomer.setGroup_connected(jOneCustomer.getInt("connected_to_group") == 1);
                customers.add(oneCustomer);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        this.customers = customers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
