package com.jalvofen.health.core.domain.daily;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Money summary of one patient: the total billed, the deposit and what is left of the deposit.
 */
public class UserBill implements Serializable {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal billMoney;
    private BigDecimal deposit;
    private BigDecimal spareMoney;

    public BigDecimal getBillMoney() {
        return this.billMoney;
    }

    public void setBillMoney(BigDecimal billMoney) {
        this.billMoney = billMoney;
    }

    public BigDecimal getDeposit() {
        return this.deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public BigDecimal getSpareMoney() {
        return this.spareMoney;
    }

    public void setSpareMoney(BigDecimal spareMoney) {
        this.spareMoney = spareMoney;
    }
}
