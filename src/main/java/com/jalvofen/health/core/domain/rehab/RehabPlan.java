/*
 * Bundles one booking with one task by holding both objects by reference; either may be null,
 * since neither setter nor getter checks its value.
 */
package com.jalvofen.health.core.domain.rehab;

import com.jalvofen.health.core.domain.booking.BookingInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.io.Serializable;

/**
 * A booking together with the task done for it.
 */
public class RehabPlan implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given, and the getter hands back that same object, so edits made through it change
     * this plan.
     */
    private BookingInfo bookingInfo;
    private TaskInfo taskInfo;

    public BookingInfo getBookingInfo() {
        return this.bookingInfo;
    }

    public void setBookingInfo(BookingInfo bookingInfo) {
        this.bookingInfo = bookingInfo;
    }

    public TaskInfo getTaskInfo() {
        return this.taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }
}
