/*
 * Holds an attribute with an int id, a type, a name and a list of ValueObject entries, and
 * rebuilds that list from a JSON array. setValues turns each element into a new ValueObject and
 * swaps in the finished list, while cleareValues resets it to empty.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeObject implements Serializable
{
    private int id;
    private String type;
    private String name;
    private ArrayList<ValueObject> values;

    /**
     * Starts with id 0, empty strings and an empty list, so getValues returns a list even before
     * setValues runs.
     */
    public AttributeObject()
    {
        this.id = 0;
        this.type = "";
        this.name = "";
        this.values = new ArrayList<ValueObject>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it affect this object until the
     * list is replaced.
     */
    public ArrayList<ValueObject> getValues() {
        return values;
    }

    public void cleareValues()
    {
        this.values = new ArrayList<ValueObject>();
    }
    /**
     * An element missing id, name or data, or whose id getInt cannot read, throws JSONException,
     * is printed and skipped, so three elements with one bad one yield a two-entry list; the list
     * is built aside and assigned once at the end.
     */
    public void setValues(JSONArray pValues) {

        ArrayList<ValueObject> valuesArray = new ArrayList<ValueObject>();

        for(int i = 0; i < pValues.length(); i++){
            ValueObject oneValue = new ValueObject();
            try {
                JSONObject jOneValue = pValues.getJSONObject(i);

                oneValue.setValId(jOneValue.getInt("id"));
                oneValue.setValName(appHelpers.apiNullClear(jOneValue.getString("name")));
                oneValue.setValData(appHelpers.apiNullClear(jOneValue.getString("data")));

                valuesArray.add(oneValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.values = valuesArray;

    }
}
