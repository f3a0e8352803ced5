/*
 * Describes one product line of an order as a plain bean with no logic; values are stored and
 * returned unchanged.
 */
package com.jalvofen.health.core.domain.order;

import java.io.Serializable;

/**
 * One product line of an order: stock id, name, picture, SKU text, quantity and sale price.
 */
public class OrderProductInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String key for the stocked item; nothing here checks it against ProductInfo.id.
     */
    private String stockId;
    private String name;
    private String image;
    private String sku;
    /**
     * The line total is not stored. It would be quantity × salePrice, for example 3 × 12.5 = 37.5,
     * and the caller computes it. salePrice is a Double here, while ProductInfo keeps price as
     * text.
     */
    private Integer quantity;
    private Double salePrice;

    public String getStockId() {
        return this.stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getSalePrice() {
        return this.salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }
}
