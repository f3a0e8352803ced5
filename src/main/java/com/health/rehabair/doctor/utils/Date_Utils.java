package com.health.rehabair.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示工具
 */
public class Date_Utils {

    /**
     * 与当前时间的间隔, as TimeUtil.getInterval words it: "刚刚", "5分钟前", "还有2小时",
     * "昨天 09:30", "明天09:30", then plain dates further away. Throws NullPointerException for a
     * null date.
     */
    public static String getTimestampString(Date date) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        return TimeUtil.getInterval(time);
    }
}
