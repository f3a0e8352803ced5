/*
 * Date and time helpers that mostly parse and format strings in the "yyyy-MM-dd HH:mm:ss" pattern,
 * compare or subtract the resulting epoch milliseconds, and render durations or relative times as
 * display text. Each method builds its own SimpleDateFormat, except getDateToString, which stores
 * its formatter in the static sf field. Parse failures are generally printed and turned into a
 * default result (0, false, "" or null) rather than thrown. getNowTime supplies the current time
 * in the same pattern, so compareNowTime and timeDifference parse it back alongside caller
 * strings, limiting those comparisons to whole seconds. The decimal-hours text from
 * getTimeDifferenceHour, such as "1.5", is what convertTime expects as input.
 */
package com.health.rehabair.doctor.utils;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.health.client.common.appointment.bean.CustomDate;
import com.health.client.common.utils.DateUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {


    /**
     * Reassigned with a fresh formatter on every getDateToString call.
     */
    private static SimpleDateFormat sf = null;
    private static long nowtime;


    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss", including the time of day.
     */
    public static String getTodayShortFormat(){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(new Date());
    }



    public static String getNowTime() {
        // android.text.format.Time keeps the month zero-based, hence the +1; thanTen pads each
        // field to two digits so the result matches the "yyyy-MM-dd HH:mm:ss" pattern the parsers
        // below use.
        Time tm = new Time();
        tm.setToNow();
        return thanTen(tm.year) + "-" + thanTen((tm.month + 1)) + "-"
                + thanTen(tm.monthDay)
                + " " + thanTen(tm.hour) + ":" + thanTen(tm.minute) + ":"
                + thanTen(tm.second);
    }

    /**
     * 根据年份, 月份, 获取所在月份的天数
     *
     * @param year 年
     * @return */
    public static int calculate(int year, int month) {
        // month is 1-based here (2 is February); any month other than 2, 4, 6, 9 or 11, including
        // out-of-range values, yields 31.
        boolean isLeapYear = judge(year);
        if (isLeapYear&&(month == 2)) {
            //闰年并且是2月时
            return 29;
        }
        if (!isLeapYear&&(month == 2)) {
            //平年2月时
            return 28;
        }
        if ((month == 4) || (month == 6) || (month == 9) || (month == 11)) {
            return 30;
        } else {
            return 31;
        }
    }

    /**
     * 判断是否闰年
     *
     * @param year
     * @return boolean
     */
    public static boolean judge(int year) {
        // && binds tighter than ||, so this reads year%400==0 || (year%4==0 && year%100!=0): a
        // year divisible by 400 is a leap year, one divisible by 100 but not by 400 is not.
        return (year % 400 == 0) || (year % 4 == 0) && (year % 100 != 0);
    }

    /**
     * Pads single-digit values with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    public static String thanTen(int a) {
        if (a < 10) {
            return "0" + a;
        }
        return a + "";
    }

    /**
     * Returns only the hour and minute part of the gap, in seconds; whole days and leftover
     * seconds are dropped. A gap of 1 day 2 h 3 min 4 s gives day 1, hour 26-24 = 2 and min
     * 1563-1440-120 = 3, so 7380. Null input or a parse failure gives 0.
     */
    public static long getTimeDifference(String times1, String times2) {
        SimpleDateFormat platMess_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long returnlong = 0;
        try {
            if(times1!=null&&times2!=null){
                Date startdate = platMess_sdf.parse(times1);
                Date enddate = platMess_sdf.parse(times2);
                long a = enddate.getTime() - startdate.getTime();
                long hour = a / (60 * 60 * 1000);
                long min = a / (60 * 1000);
                long day = a / (24 * 60 * 60 * 1000);
                hour = (a / (60 * 60 * 1000) - day * 24);
                min = ((a / (60 * 1000)) - day * 24 * 60 - hour * 60);
                returnlong = (hour * 60 * 60) + (min * 60);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnlong;
    }


    /**
     * 获取两个时间秒数的差
     * @param times1
     * @param times2
     * @return
     */
    public static long getTimeDiffSecond(String times1, String times2) {
        SimpleDateFormat platMess_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long returnlong = 0;
        try {
            if(times1!=null&&times2!=null){
                Date startdate = platMess_sdf.parse(times1);
                Date enddate = platMess_sdf.parse(times2);
                long a = enddate.getTime() - startdate.getTime();
                // Integer division truncates toward zero, so a 1.9 s gap gives 1, and a times2
                // earlier than times1 gives a negative count.
                returnlong = a/1000;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnlong;
    }

    /**
     * 计算两个时间相差的小时数
     * @param times1
     * @param times2
     * @return
     */
    public static String getTimeDifferenceHour(String times1, String times2) {
        String durationTimes="";
        // Minute precision. DateFormat.parse(String) may stop before the end of the text, so
        // strings that carry seconds are accepted and the seconds are ignored.
        SimpleDateFormat platMess_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            Date startdate = platMess_sdf.parse(times1);
            Date enddate = platMess_sdf.parse(times2);
            long a = enddate.getTime() - startdate.getTime();
            String times=Long.toString(a);

            // Elapsed milliseconds divided by 3,600,000 as a float, so 90 minutes gives "1.5"; a
            // parse failure leaves "".
            Float time=(Float.parseFloat(times))/(60*60*1000);

            long min = a / (60 * 1000);
            durationTimes=Float.toString(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return durationTimes;
    }
    //判断某一天是否为今天
    public static boolean isToday(CustomDate date) {
        // Each CustomDate field is compared directly with DateUtil's value, so both sides must
        // number months the same way.
        return date.year == DateUtil.getYear() && date.month == DateUtil.getMonth() && date.day == DateUtil.getCurrentMonthDay();
    }


    /**
     *按序号截取时间中的年、月、日、时分或秒
     **/
    public static String getJsonParseShiJian(String shijian, int numshijian) {
        // Expects "yyyy-MM-dd HH:mm:ss". The year runs up to the first '-', the month lies between
        // the two dashes, and the day runs up to the space. Part 4 is "HH:mm" (everything between
        // the space and the last ':') and part 5 is the seconds. Text missing a dash, space or
        // colon throws, and any index other than 1 to 5 returns null.
        String year = shijian.substring(0, shijian.indexOf("-"));
        String month = shijian.substring(shijian.indexOf("-") + 1, shijian.lastIndexOf("-"));
        String day = shijian.substring(shijian.lastIndexOf("-") + 1, shijian.indexOf(" "));
        String m = shijian.substring(shijian.indexOf(" ") + 1, shijian.lastIndexOf(":"));
        String s = shijian.substring(shijian.lastIndexOf(":") + 1, shijian.length());
        String json = null;
        switch (numshijian) {

            case 1:
                json = year;
                break;
            case 2:
                json = month;
                break;
            case 3:
                json = day;
                break;
            case 4:
                json = m;
                break;
            case 5:
                json = s;
                break;
        }
        return json;
    }

    /**
     * Str转int
     **/
    public static int strToInt(String x) {
        // Throws NumberFormatException for non-numeric text.
        return Integer.parseInt(x);

    }


    //与现在时间比较
    public static boolean compareNowTime(String time1) {
        boolean bool = false;
        SimpleDateFormat platMess_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Null or empty input returns false without parsing.
            if (!TextUtils.isEmpty(time1)) {


            Date startdate = platMess_sdf.parse(time1);
            Date enddate = platMess_sdf.parse(getNowTime());
            // The result is true when time1 is at or before the current second.
            long a = startdate.getTime() - enddate.getTime();
            if (a <= 0) {
                bool = true;
            }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return bool;
    }

    //将毫秒数转换成时间
    public static String getDateToString(long milSecond) {
        Date date = new Date(milSecond);
        // Converts epoch milliseconds to device-local "yyyy-MM-dd HH:mm:ss".
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(date);
    }


    public static long dataOne(String time) {
        // Parses minute-precision text to epoch milliseconds; a parse failure returns 0.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long diff;
        try {
            diff = sdr.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        return diff;
    }

    /**
     * f is the SimpleDateFormat pattern for both strings; the result is true when end is equal to
     * or later than start, and false on a parse failure.
     */
    public static boolean compareTwoTime(String start, String end, String f) {
        SimpleDateFormat df = new SimpleDateFormat(f);
        boolean bool = false;
        try {
            bool = df.parse(end).getTime() - df.parse(start).getTime() >= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bool;
    }


    /**
     * 用来判断当前时间与目标时间的大小
     * @param nowTime  现在时间
     * @param startTime  准备比较的时间
     */
    public static boolean compareTwoTimes(String nowTime, String startTime){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean bool = false;
        try {
            // True when startTime is equal to or later than nowTime.
            bool = df.parse(startTime).getTime() - df.parse(nowTime).getTime() >= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bool;

    }

    /**
     * 用来获取去掉时分秒的日期
     * @param
     */
    public static  String  getTimeYear(String Time){
        // Keeps everything before the last space, so a "yyyy-MM-dd HH:mm:ss" string becomes its
        // date part; text without a space throws.
        return Time.substring(0,Time.lastIndexOf(" "));
    }

    /**
     * 按形式转换时间
     * @param
     */
    public static  String  convertTime(String Time){
        String returnTime="";
        // Expects decimal hours such as getTimeDifferenceHour's output. For "1.5", hourTime is
        // "1", the fraction "0.5" times 60 is 30.0, and cutting at the '.' leaves "30", giving
        // "1小时30分". Text without a '.' throws.
        String  hourTime=Time.substring(0,Time.lastIndexOf("."));
        String  minTime=Time.substring(Time.lastIndexOf(".")+1,Time.length());
        String count="0."+minTime;
        Float f=(Float.parseFloat(count))*60;
         minTime=Float.toString(f);
        minTime=minTime.substring(0,minTime.lastIndexOf("."));
        returnTime=hourTime+"小时"+minTime+"分";

        return returnTime;
    }




    /**
     * 计算时间间隔
     *
     * @param oldtime      格式必须是yyyy-MM-dd HH:mm:ss格式
     * @return 几天后或几小时后或几分钟后等
     */
    public static String getInterval(String oldtime){

//最终时间
        String finalinterval="";
        // Only a 19-character string can match the pattern, so anything else is returned
        // unchanged. Any exception below, including the one caused by the null Date that a failed
        // parse with ParsePosition returns, also returns the input.
        if(oldtime.length()!=19){
            return oldtime;
        }
        try{
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date oldDate=simpleDateFormat.parse(oldtime, new ParsePosition(0));
            // A positive interval means oldtime is in the past; a negative one selects the future
            // wording. The bands are cut by elapsed time, not calendar days, so 明天 covers 24 to 48
            // hours ahead whatever the clock date is.
            long interval=new Date().getTime()-oldDate.getTime();
            if(interval<0){
                interval=Math.abs(interval);
                if(interval/1000<=0){
                    finalinterval="刚刚";
                }else if(interval/1000<60){
                    finalinterval=(int)(interval%60000/1000)+"秒后";
                }else if(interval/(60*1000)<60){
                    finalinterval="还有"+(int)(interval%(60*60*1000)/(60*1000))+"分钟";
                }else if(interval/(60*60*1000)<24){
                    finalinterval="还有"+(int)(interval/(60*60*1000))+"小时";
                }else if(interval/(24*60*60*1000)<2){
                    finalinterval = "明天"+new SimpleDateFormat("HH:mm").format(oldDate.getTime());
                }else if(interval/(24*60*60*1000)<3){
                    finalinterval = "后天 " + new SimpleDateFormat("HH:mm").format(oldDate.getTime());
                }else if(interval/(24*60*60*1000)<30){
                    finalinterval=new SimpleDateFormat("MM月dd日 HH:mm").format(oldDate.getTime());
                }else if(interval/(30*24*60*60*1000L)<12){
                    finalinterval=new SimpleDateFormat("MM月dd日").format(oldDate.getTime());
                }else{
                    finalinterval=new SimpleDateFormat("yyyy年MM月dd日").format(oldDate.getTime());
                }
            }else{
                // Same bands as the future branch, with past wording. For a time 90 minutes ago
                // the interval is 5,400,000 ms: the minutes are 90, not under 60, and the hours
                // are 1, so the text is "1小时前".
                interval=Math.abs(oldDate.getTime()-new Date().getTime());
                if(interval/1000<=0){
                    finalinterval="刚刚";
                }else if(interval/1000<60){
                    finalinterval=(int)(interval%60000/1000) + "秒前";
                }else if(interval / (60 * 1000) < 60){
                    finalinterval = (int) (interval%(60*60*1000)/(60*1000)) + "分钟前";
                }else if(interval / (60 * 60 * 1000) < 24){
                    finalinterval = (int) (interval / (60 * 60 * 1000)) + "小时前";
                }else if(interval/(24*60*60*1000)<2){
                    finalinterval = "昨天 " + new SimpleDateFormat("HH:mm").format(oldDate.getTime());
                }else if(interval / (24*60*60*1000) < 3){
                    finalinterval = "前天 " + new SimpleDateFormat("HH:mm").format(oldDate.getTime());
                }else if(interval / (24*60*60*1000) < 30){
                    finalinterval = new SimpleDateFormat("MM月dd日 HH:mm").format(oldDate.getTime());
                }else if(interval / (30 * 24 * 60 * 60 * 1000L) < 12){
                    finalinterval = new SimpleDateFormat("MM月dd日").format(oldDate.getTime());
                }else{
                    finalinterval = new SimpleDateFormat("yyyy年MM月dd日").format(oldDate.getTime());
                }
            }
            return finalinterval;
        } catch (Exception e) {
            return oldtime;
        }
    }


    /**
     * 计算距离未来某时间的间隔
     * @param oldtime      格式必须是yyyy-MM-dd HH:mm:ss格式
     * @return  几秒后或几分钟后或日期等
     */
    public static String getIntervalPlan(String oldtime){

//最终时间
        String finalinterval="";
        if(oldtime.length()!=19){
            return oldtime;
        }
        try{
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date oldDate=simpleDateFormat.parse(oldtime, new ParsePosition(0));

            // Counts from now toward oldtime. Past times and anything under one second ahead both
            // give 刚刚, since the quotient is then zero or negative.
            long interval=oldDate.getTime()-new Date().getTime();
            if(interval/1000<=0){
                finalinterval="刚刚";
            }else if(interval/1000<60){
                finalinterval=(int)(interval%60000/1000)+"秒后";
            }else if(interval/(60*1000)<60){
                finalinterval=(int)(interval%(60*60*1000)/(60*1000))+"分钟后";
            }else if(interval/(60*60*1000)<24){
                finalinterval=(int)(interval/(60*60*1000))+"小时后";
            }else if(interval/(24*60*60*1000)<2){
                finalinterval="明天"+new SimpleDateFormat("HH:mm").format(oldDate.getTime());
            }else if(interval/(24*60*60*1000)<3){
                finalinterval = "后天 " + new SimpleDateFormat("HH:mm").format(oldDate.getTime());
            }else if(interval/(24*60*60*1000)<30){
                finalinterval = new SimpleDateFormat("MM月dd日 HH:mm").format(oldDate.getTime());
            }else if(interval / (30 * 24 * 60 * 60 * 1000L) < 12){
                finalinterval = new SimpleDateFormat("MM月dd日").format(oldDate.getTime());
            }else{
                finalinterval = new SimpleDateFormat("yyyy年MM月dd日").format(oldDate.getTime());
            }
            return finalinterval;
        } catch (Exception e) {
            return oldtime;
        }
    }
    /**
     * Converts milliseconds to "mm:ss". Minutes are not capped at 60, so 65,000 ms gives "01:05"
     * and 75 minutes gives "75:00". Zero or negative input gives "00:00".
     */
    public static String timeToString(long time) {
        String str = "00:00";
        long newTime = time;
        long min = newTime / 1000 / 60;
        int second =  Math.round(newTime / 1000%60);
        int mi  = Math.round(min);
        Log.e("min",""+mi);
        Log.e("second", ""+second);
        if(time <= 0){
            str = "00:00";
        }
        if(time > 0){

            if(mi< 10&&second<10){
                str = "0"+mi+":"+"0"+second;
            }else if(mi<10&&second>=10){
                str = "0"+mi+":"+second;
            }else if(mi >= 10 && second < 10){
                str = mi+":"+"0"+second;
            }else if(mi >= 10 && second >=10){
                str = mi+":"+second;
            }
        }
        return str;

    }



    public static long timeDifference(String times2) {
        SimpleDateFormat platMess_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long returnlong = 0;
        try {
            // Milliseconds from the current second until times2, negative when times2 has passed;
            // a parse failure returns 0.
            Date startdate = platMess_sdf.parse(getNowTime());
            Date enddate = platMess_sdf.parse(times2);
            returnlong = enddate.getTime() - startdate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnlong;
    }

    /**
     * 更新时间
     * @param ss
     */

    public static  String updateWallTime(long ss) {
        // Converts seconds to "HH:mm:ss" with hours uncapped: 3725 gives hour 1, minute 2 and
        // second 5, so "01:02:05".
        long hour = ss/3600;
        long minute = (ss%3600)/60;
        long second = (ss%3600)%60;
        String times = "";
        if (hour < 10) {
            times = "0" + hour;
        }else{
            times = "" + hour;
        }
        if (minute < 10) {
            times = times + ":0" + minute;
        }else{
            times = times + ":" + minute;
        }
        if (second < 10) {
            times += ":0" + second;
        }else{
            times += ":" + second;
        }
        return times;
    }

    /**
     * 判断是否重叠
     * @param start1
     * @param end1
     * @param start2
     * @param end2
     * @return
     */
    public static boolean isOverlap(String start1, String end1, String start2, String end2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate1 = sdf.parse(start1);
            Date endDate1 = sdf.parse(end1);
            Date startDate2 = sdf.parse(start2);
            Date endDate2 = sdf.parse(end2);
            // The ranges are closed, so ranges that only touch count as overlapping: 10:00–11:00
            // and 11:00–12:00 return true. Each range must have its start no later than its end. A
            // parse failure returns false.
            return (endDate1.getTime() >= startDate2.getTime()) && (startDate1.getTime() <= endDate2.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 给时间加上若干分钟
     * @param time  需要加的时间
     * @return
     */
    public static String addSomeMinute(String time,int minute) {
        String addTime = null;
        // Only the time of day is parsed, so the result wraps past midnight: "23:50:00" plus 20
        // gives "00:10:00". A negative minute subtracts. A parse failure returns null.
        SimpleDateFormat   format=   new   SimpleDateFormat("HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(time));
                //对Calendar的分钟进行相加
            calendar.add(Calendar.MINUTE, minute);

            addTime = format.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addTime;



    }

    public static String addMinute(String time,int minute) {
        String addTime = null;
        // The full date-time is parsed, so adding minutes can roll into the next day, month or
        // year; a parse failure returns null.
        SimpleDateFormat   format=   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(time));
            //对Calendar的分钟进行相加
            calendar.add(Calendar.MINUTE, minute);

            addTime = format.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return addTime;



    }
}
