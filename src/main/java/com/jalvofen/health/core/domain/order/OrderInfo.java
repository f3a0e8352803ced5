/*
 * Groups one order into a single mutable bean: the buyer as a nested UserInfo, integer codes for
 * type, status and pay way, the paid amount, the consignee details and the product lines. Getters
 * return the stored references, so changes made through the returned UserInfo or list show up in
 * this order. No method derives or validates any value.
 */
package com.jalvofen.health.core.domain.order;

import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * An order of a patient: the ordered products, the consignee, the amount paid and the order and
 * payment state (BizConsts.OrderStatusEnum, BizConsts.PayWayEnum).
 */
public class OrderInfo implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    /**
     * The buyer is embedded as a whole object rather than by id, and it is null until set.
     */
    private UserInfo userInfo;
    /**
     * Unlike status and payWay, no code set is named for type; null means unset.
     */
    private Integer type;
    private Integer status;
    private Integer payWay;
    /**
     * Stored as given; nothing here sums the product lines. Lines of 2 × 10.0 and 1 × 5.0 give
     * 25.0 only if the caller computes and sets it. As a binary Double, amounts such as 0.1 are
     * not exact.
     */
    private Double paidAmount;
    /**
     * Raw text that is not parsed here.
     */
    private String orderTime;
    /**
     * The consignee name, phone and address are separate from userInfo, and nothing links them to
     * the buyer.
     */
    private String consignee;
    private String consigneePhone;
    private String consigneeAddress;
    private String descr;
    /**
     * Null until set. The setter keeps the caller's list reference rather than a copy.
     */
    private List<OrderProductInfo> orderProductList;

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPayWay() {
        return this.payWay;
    }

    public void setPayWay(Integer payWay) {
        this.payWay = payWay;
    }

    public Double getPaidAmount() {
        return this.paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getOrderTime() {
        return this.orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getConsignee() {
        return this.consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneePhone() {
        return this.consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getConsigneeAddress() {
        return this.consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public List<OrderProductInfo> getOrderProductList() {
        return this.orderProductList;
    }

    public void setOrderProductList(List<OrderProductInfo> orderProductList) {
        this.orderProductList = orderProductList;
    }
}
