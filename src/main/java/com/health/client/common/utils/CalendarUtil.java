package com.health.client.common.utils;

import java.util.Calendar;

/**
 * 日历工具类. Gives the short Chinese weekday name (周日 … 周六) that the schedule tables put
 * above the day of the month, e.g. "周一\n5日".
 */
public class CalendarUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) comes first as in java.util.Calendar.
     */
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 星期几: the weekday of the calendar's date as "周一" … "周日".
     */
    public String getWeekFromCalendar(Calendar calendar) {
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
