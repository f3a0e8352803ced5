/*
 * Holds one table column's day value together with the text shown for that day; the constructor
 * sets both strings and the setters can replace them later.
 */
package com.health.rehabair.doctor.table;

/**
 * @描述 表格每一列对应的天（需要显示）
 */
public class ColTitle {

    private String mDay; //日期
    private String mShowValue; //显示的时间

    /**
     * The second argument, named date, is stored as the shown value, not as the day.
     */
    public ColTitle(String day,String date){
        this.mDay = day;
        this.mShowValue = date;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        this.mDay = day;
    }

    public String getShowValue() {
        return mShowValue;
    }

    public void setShowValue(String showValue) {
        this.mShowValue = showValue;
    }
}
