/*
 * Booking item with two selection flags. Only isChoose has a setter, while isCheck starts false
 * and changes only through its public field.
 */
package com.health.rehabair.doctor.bean;

import com.jalvofen.health.core.domain.booking.BookingItemInfo;

public class BookingServiceItemInfo extends BookingItemInfo {
    public boolean isChoose;

    public boolean isCheck = false;

    public boolean isChoose() {
        return isChoose;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
