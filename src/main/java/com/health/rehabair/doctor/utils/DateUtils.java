package com.health.rehabair.doctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具类: days are "yyyy-MM-dd" strings, times "HH:mm:ss", timestamps milliseconds. Helpers
 * to format and parse them, list days around today and count the days or minutes between two.
 */
public class DateUtils {

    public static final String DAY_PATTERN = "yyyy-MM-dd";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 字符串转日期 with the given pattern, e.g. ("2018-03-05", "yyyy-MM-dd").
     */
    public static Date stringToDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date);
    }

    /**
     * 日期字符串转时间戳 (ms) with the given pattern; 0 when the string does not parse.
     */
    public static long date2TimeStamp(String date, String pattern) {
        try {
            return stringToDate(date, pattern).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 时间戳 (ms) 转日期字符串 with the given pattern.
     */
    public static String timeStamp2Date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 今天, "yyyy-MM-dd".
     */
    public static String getNowDate() {
        return getPastDate(0);
    }

    /**
     * 今天, "yyyy-MM-dd" (the form of the table's day strings).
     */
    public static String getTodayShort() {
        return getNowDate();
    }

    /**
     * 过去第几天: the day that many days before today, "yyyy-MM-dd"; 0 is today.
     */
    public static String getPastDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return timeStamp2Date(calendar.getTimeInMillis(), DAY_PATTERN);
    }

    /**
     * 明天, "yyyy-MM-dd".
     */
    public static String getFutureDate() {
        return getPastDate(-1);
    }

    /**
     * 之后几天: the count days after the given day (today when null), oldest first, as
     * "yyyy-MM-dd"; the day itself is not included.
     */
    public static List<String> getFutureFewDate(Date from, int count) {
        Calendar calendar = Calendar.getInstance();
        if (from != null) {
            calendar.setTime(from);
        }
        List<String> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            days.add(timeStamp2Date(calendar.getTimeInMillis(), DAY_PATTERN));
        }
        return days;
    }

    /**
     * 某年某月的天数, month 1 to 12.
     */
    public static int MaxDayFromDay_OF_MONTH(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 按天比较 (time of day ignored): 1 when first is a later day than second, 0 the same day,
     * -1 an earlier day. A null date counts as earlier than any date.
     */
    public static int compareDay(Date first, Date second) {
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? -1 : 1);
        }
        return Long.signum(dayIndex(first) - dayIndex(second));
    }

    /**
     * compareDay for two "yyyy-MM-dd" days; days that do not parse are compared as text.
     */
    public static int compareDay(String first, String second) {
        try {
            return compareDay(stringToDate(first, DAY_PATTERN), stringToDate(second, DAY_PATTERN));
        } catch (Exception e) {
            return first == null || second == null ? 0 : Integer.signum(first.compareTo(second));
        }
    }

    /**
     * 相差天数: how many days the "yyyy-MM-dd" day end lies after start (negative when before,
     * 0 the same day, also 0 when either does not parse).
     */
    public static int compareStringDay(String start, String end) {
        try {
            Date from = stringToDate(start, DAY_PATTERN);
            Date to = stringToDate(end, DAY_PATTERN);
            return (int) (dayIndex(to) - dayIndex(from));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 相差分钟: how many minutes the time of day end ("HH:mm:ss" or "HH:mm") lies after start;
     * 0 when either does not parse.
     */
    public static int compareStringTimeMin(String start, String end) {
        try {
            return minuteOfDay(end) - minuteOfDay(start);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 相差分钟: whole minutes from start to end (negative when end is earlier).
     */
    public static long compareDateMin(Date start, Date end) {
        return (end.getTime() - start.getTime()) / (60 * 1000);
    }

    /**
     * Days since 1970-01-01 of the date's local calendar day.
     */
    private static long dayIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long local = date.getTime() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return local >= 0 ? local / DAY_MILLIS : (local - DAY_MILLIS + 1) / DAY_MILLIS;
    }

    private static int minuteOfDay(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
