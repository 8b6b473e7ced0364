package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A shop category. A new category has id 0 and an empty name; connected_to_product says whether it
 * is linked to the product being edited, and number_connected_products counts its products.
 */
public class CategoryObject implements Serializable {
    /**
     * id 0 marks a new category, so a stored category given id 0 would read as new.
     */
    private int id = 0;
    private String name = "";
    /**
     * These start as false and 0. The count is set on its own and is not derived from
     * connected_to_product.
     */
    private boolean connected_to_product;
    private int number_connected_products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isConnected_to_product() {
        return connected_to_product;
    }

    public void setConnected_to_product(boolean connected_to_product) {
        this.connected_to_product = connected_to_product;
    }

    public int getNumber_connected_products() {
        return number_connected_products;
    }

    public void setNumber_connected_products(int number_connected_products) {
        this.number_connected_products = number_connected_products;
    }
}
