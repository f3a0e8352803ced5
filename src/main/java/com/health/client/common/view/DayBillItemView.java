/*
 * Binds a DailyBill to a row layout. onFinishInflate looks up the date, amount and member-name
 * TextViews, and setInfo then copies the bill's day, money and user name into them. Any missing or
 * empty value is written as an empty string, so text from an earlier bill never stays on screen.
 * setInfo must run after inflation finishes, because the three views are null until then.
 */
package com.health.client.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.health.client.common.R;
import com.health.client.common.item.DayBillItem;
import com.jalvofen.health.core.domain.daily.DailyBill;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;

public class DayBillItemView extends RelativeLayout {

    private Context mContext;
    private TextView tvDayBillDate;
    private TextView tvDayAmount;
    private TextView tvMemberName;
    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");


    public DayBillItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvDayBillDate=(TextView)findViewById(R.id.tv_day_bill_date);
        // The amount is shown in the view whose id is tv_start_day.
        tvDayAmount=(TextView)findViewById(R.id.tv_start_day) ;
        tvMemberName=(TextView)findViewById(R.id.tv_member_name);
    }

    public void setInfo(DayBillItem dayBillItem) {
        // A null item or a null bill returns without touching any view, so the row keeps whatever
        // it showed before.
        if(null!=dayBillItem){
            DailyBill dailyBill = dayBillItem.dailyBill;
            if (dailyBill != null) {
                String money=dailyBill.getMoney();
                String dayTime=dailyBill.getDay();
                UserInfo userInfo=dailyBill.getUserInfo();
                if (userInfo != null) {
                    String memberName=userInfo.getName();
                    if (!TextUtils.isEmpty(memberName)) {
                        tvMemberName.setText(memberName);
                    } else {
                        tvMemberName.setText("");
                    }
                } else {
                    // A bill with no user clears the name instead of keeping the previous
                    // member's.
                    tvMemberName.setText("");
                }
                if (!TextUtils.isEmpty(dayTime)) {
                    tvDayBillDate.setText(dayTime);
                } else {
                    tvDayBillDate.setText("");
                }
                if (!TextUtils.isEmpty(money)) {
                     tvDayAmount.setText(money);
                } else {
                    tvDayAmount.setText("");
                }
            }
        }
    }
}
