/*
 * Lets the user choose the time of a record with a date picker and a time picker, and records
 * where that time came from. onCreate parses the photo time and the form time with one format,
 * picks the starting type, and wires picker listeners that write into mCalendar and switch the
 * type to manual. showTime moves the pickers from code under the mSetting guard, so those
 * listeners ignore the moves. Tapping the photo-time or now label resets the time and its type.
 * Confirm rejects times more than a minute ahead and returns the formatted time along with the
 * type.
 */
package com.health.client.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.health.client.common.utils.BaseConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择康复记录的发生时间(AddDiaryActivity 请求码 101)。
 * Extras: "data" the photo's EXIF time (may be null), "time" the time the form shows,
 * "edit_flag" true when an existing record is edited. Returns on RESULT_OK "data" (time as
 * yyyy-MM-dd HH:mm:ss) and "type", the diary's timeType: 1 photo time, 2 system time, 3 set by hand.
 */
public class SelectDateActivity extends BaseActivity implements View.OnClickListener {

    public static final int TIME_TYPE_PHOTO = 1;
    public static final int TIME_TYPE_SYSTEM = 2;
    public static final int TIME_TYPE_MANUAL = 3;

    /**
     * A single pattern parses both extras and formats the result, so a returned string has the
     * same shape as the strings that came in.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mTvPhotoTime;
    private TextView mTvNow;
    private String mPhotoTime;
    /**
     * Holds the chosen time. The picker listeners and showTime write to it, and confirm reads it.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * One of the TIME_TYPE_* values. It is returned as "type" on confirm.
     */
    private int mType;
    /** True while the pickers are moved by code, so their listeners do not count it as a choice. */
    private boolean mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        initTitle("选择时间");
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mTvPhotoTime = (TextView) findViewById(R.id.tv_photo_time);
        mTvNow = (TextView) findViewById(R.id.tv_now_time);
        mTvPhotoTime.setOnClickListener(this);
        mTvNow.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        Intent intent = getIntent();
        mPhotoTime = intent.getStringExtra("data");
        String time = intent.getStringExtra("time");
        boolean editFlag = intent.getBooleanExtra("edit_flag", false);

        // A photo time that is missing or does not parse is set to null and its label hidden. The
        // equals check below and the label tap then never use it.
        Date photoDate = parse(mPhotoTime);
        if (photoDate == null) {
            mPhotoTime = null;
            mTvPhotoTime.setVisibility(View.GONE);
        } else {
            mTvPhotoTime.setText("照片拍摄时间  " + mPhotoTime);
        }

        // The form's time: the photo time, else the system time it set on opening (a new record),
        // else the stored time of the record being edited.
        Date shown = parse(time);
        if (shown == null) {
            shown = new Date();
            mType = TIME_TYPE_SYSTEM;
        } else if (mPhotoTime != null && mPhotoTime.equals(time)) {
            mType = TIME_TYPE_PHOTO;
        } else {
            // Opening an existing record keeps its stored time as manual. For a new record, a time
            // that is not the photo time is the system time the form set when it opened.
            mType = editFlag ? TIME_TYPE_MANUAL : TIME_TYPE_SYSTEM;
        }
        // Seeds the calendar so that DatePicker.init below gets the starting year, month and day.
        mCalendar.setTime(shown);

        mTimePicker.setIs24HourView(true);
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        if (!mSetting) {
                            // The month is zero-based, like Calendar.MONTH. The hour, minute and
                            // second already in mCalendar are kept.
                            mCalendar.set(year, month, day);
                            setType(TIME_TYPE_MANUAL);
                        }
                    }
                });
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                if (!mSetting) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    mCalendar.set(Calendar.MINUTE, minute);
                    // A time the user sets by hand ends in :00, while a photo or system time keeps
                    // its seconds.
                    mCalendar.set(Calendar.SECOND, 0);
                    setType(TIME_TYPE_MANUAL);
                }
            }
        });
        showTime(shown, mType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_photo_time) {
            showTime(parse(mPhotoTime), TIME_TYPE_PHOTO);
        } else if (id == R.id.tv_now_time) {
            showTime(new Date(), TIME_TYPE_SYSTEM);
        } else if (id == R.id.btn_confirm) {
            // The limit is the current clock plus 60 000 ms. A time 30 seconds ahead passes, but
            // one 2 minutes ahead shows the tip and leaves the screen open.
            if (mCalendar.getTimeInMillis() > System.currentTimeMillis() + 60 * 1000L) {
                BaseConstant.showTipInfo(this, "不能选择将来的时间");
                return;
            }
            Intent data = new Intent();
            data.putExtra("data", mFormat.format(mCalendar.getTime()));
            data.putExtra("type", mType);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** Moves both pickers to the date and marks where it came from. */
    private void showTime(Date date, int type) {
        // Happens when the photo label is tapped with no valid photo time; the pickers and the
        // type stay as they are.
        if (date == null) {
            return;
        }
        mCalendar.setTime(date);
        // Moving the pickers from code can fire their change listeners. Without this flag, that
        // would switch the type to manual and zero the seconds.
        mSetting = true;
        mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        mSetting = false;
        // Runs after the pickers move, so the type given by the caller is the one that holds.
        setType(type);
    }

    private void setType(int type) {
        mType = type;
        int selected = getResources().getColor(R.color.colorPrimary);
        int normal = getResources().getColor(R.color.text_dark);
        // Only the photo and now labels can be highlighted. A manual time leaves both in the
        // normal color.
        mTvPhotoTime.setTextColor(type == TIME_TYPE_PHOTO ? selected : normal);
        mTvNow.setTextColor(type == TIME_TYPE_SYSTEM ? selected : normal);
    }

    private Date parse(String time) {
        // Empty or unparsable text gives null, which callers treat as no time.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return mFormat.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
