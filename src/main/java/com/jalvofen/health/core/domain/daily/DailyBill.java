package com.jalvofen.health.core.domain.daily;

import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;

/**
 * The amount billed to a patient on one day. money is kept as text, as the server sends it.
 */
public class DailyBill implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String day;
    private String money;
    private UserInfo userInfo;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMoney() {
        return this.money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
