/*
 * Holds one store product as plain text fields, returned exactly as set, with no formatting or
 * checks.
 */
package com.jalvofen.health.core.domain.product;

import java.io.Serializable;

/**
 * A product of the store: id, name, short title, picture and price. price is kept as text.
 */
public class ProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String shortTitle;
    /**
     * Stored as given; nothing here checks that it is a URL.
     */
    private String image;
    /**
     * Text, not a number: to calculate with it, parse it first; for example, new
     * BigDecimal("12.50") gives 12.50, while null throws NullPointerException and a non-numeric
     * string throws NumberFormatException.
     */
    private String price;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortTitle() {
        return this.shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
