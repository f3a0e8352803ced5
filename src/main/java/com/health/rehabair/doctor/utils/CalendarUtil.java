package com.health.rehabair.doctor.utils;

/**
 * 日历工具类 of the doctor app; everything comes from the common CalendarUtil.
 */
public class CalendarUtil extends com.health.client.common.utils.CalendarUtil {
}
