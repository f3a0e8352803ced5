/*
 * Groups task items under one day; the day is text and the item list is held by reference, so the
 * getter returns the very list the setter stored.
 */
package com.jalvofen.health.core.domain.task;

import java.io.Serializable;
import java.util.List;

/**
 * The task items done on one day.
 */
public class AcographyDay implements Serializable {
    private static final long serialVersionUID = 1L;

    private String day;
    private List<TaskItemInfo> taskItemList;

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<TaskItemInfo> getTaskItemList() {
        return this.taskItemList;
    }

    public void setTaskItemList(List<TaskItemInfo> taskItemList) {
        this.taskItemList = taskItemList;
    }
}
