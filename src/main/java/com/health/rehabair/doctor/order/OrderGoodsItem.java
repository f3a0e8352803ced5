/*
 * Fields are only read here and have no setters, so reflection-based parsing fills them.
 */
package com.health.rehabair.doctor.order;

/**
 * 订单中的一件商品：名称、图片地址和小计金额(元)，由 Gson 从订单摘要的 JSON 填充。
 */
public class OrderGoodsItem {

    private String productName;
    private String productPic;
    /**
     * Boxed, so it stays null when the JSON has no price.
     */
    private Double totalPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductPic() {
        return productPic;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }
}
