package com.health.client.common.utils;

import java.util.Date;

/**
 * 日期工具类 of the shared client code: the doctor app's DateUtils, except that stringToDate
 * reports an unreadable string with null instead of a ParseException.
 */
public class DateUtils extends com.health.rehabair.doctor.utils.DateUtils {

    /**
     * 字符串转日期 with the given pattern; null when the string does not parse.
     */
    public static Date stringToDate(String date, String pattern) {
        try {
            return com.health.rehabair.doctor.utils.DateUtils.stringToDate(date, pattern);
        } catch (Exception e) {
            return null;
        }
    }
}
