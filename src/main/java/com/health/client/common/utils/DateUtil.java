package com.health.client.common.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类: today's year, month and day as numbers, age from a birthday and the "HH:mm" part
 * of a time string.
 */
public class DateUtil {

    private static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /**
     * 根据生日计算周岁 (see Utils.birthdayToAge); 0 for an unreadable or future date.
     */
    public static int birthdayToAge(String birthday) {
        return Utils.birthdayToAge(birthday);
    }

    /**
     * 当前年份, e.g. 2018.
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份, 1 (January) to 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 当前是本月的第几天, 1 to 31.
     */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 时分: the first hours:minutes of a time such as "8:30:00" or "2018-01-02 08:30:00", as
     * "08:30". A string without a time comes back unchanged.
     */
    public static String getTime(String time) {
        if (time == null) {
            return "";
        }
        Matcher m = TIME_PATTERN.matcher(time);
        if (!m.find()) {
            return time;
        }
        String hour = m.group(1);
        return (hour.length() == 1 ? "0" + hour : hour) + ":" + m.group(2);
    }
}
