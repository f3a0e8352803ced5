package com.health.rehabair.doctor.store;

/**
 * 商城网页栈中的一页：地址和页面类型(0-未知, 1-首页, 2-商品详情页, 3-支付, 4-支付成功,
 * 6-我的订单列表)，StoreWebActivity 每次跳转记录一条。
 */
public class WebViewBean {
    private final String url;
    private final int type;

    public WebViewBean(String url, int type) {
        this.url = url;
        this.type = type;
    }
}
