package com.jalvofen.health.core.domain.booking;

import com.jalvofen.health.core.domain.rehab.RehabItemInfo;

/**
 * A rehab service as booked: the service of RehabItemInfo plus the booking it belongs to and its
 * place in the booking (sequence).
 */
public class BookingItemInfo extends RehabItemInfo {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private String bookingId;
    private Integer serviceDuration;
    private Integer sequence;

    public String getBookingId() {
        return this.bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public Integer getServiceDuration() {
        return this.serviceDuration;
    }

    public void setServiceDuration(Integer serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public Integer getSequence() {
        return this.sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }
}
