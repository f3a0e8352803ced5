package com.health.client.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.jalvofen.health.core.domain.daily.DailyBill;
import com.jalvofen.health.core.domain.user.UserInfo;

/**
 * 日账单详情：一天的账单(会员、日期、金额、账单编号)。Extra "data" is the DailyBill tapped in
 * DailyBillsListActivity; a bill has no item list, and no detail request exists, so the screen
 * shows the bill as it came with the list.
 */
public class DailyBillsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bill_detail);
        initTitle("账单详情");

        DailyBill bill = (DailyBill) getIntent().getSerializableExtra("data");
        if (bill == null) {
            return;
        }
        // The list shows the selected member's bills; a bill without its own user falls back to
        // that member.
        UserInfo userInfo = bill.getUserInfo();
        if (userInfo == null) {
            userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        }
        setText(R.id.tv_bill_member, userInfo == null ? null : userInfo.getName());
        setText(R.id.tv_bill_day, bill.getDay());
        setText(R.id.tv_bill_money, TextUtils.isEmpty(bill.getMoney()) ? null : bill.getMoney() + " 元");
        setText(R.id.tv_bill_id, bill.getId());
    }

    private void setText(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? "—" : value);
    }
}
