/*
 * Fetches paged daily bills and per-user bill amounts for the current user through mRPCClient from
 * BaseMgr, and keeps the latest results in fields that callers read after the response arrives.
 * Each request method builds its GET params, adding userId from the config's user info when one
 * exists. Its listener updates the cached list only for code 0 with a non-null response, so a
 * failed request leaves the previous list in place.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.daily.DailyBill;
import com.jalvofen.health.core.domain.daily.UserBill;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 每日账单管理器
 *
 */
public class DayBillMgr extends BaseMgr {

    /**
     * Written into the response args under the key "count" after every bill response, whatever the
     * code.
     */
    public static final int MAX_REQUEST_COUNT = 20;
	/**
	 * Paged bill list: replaced by a first page and extended by later pages; null until a first
	 * page succeeds.
	 */
	private List<DailyBill> dailyBillList;

    /**
     * Replaced as a whole by each successful amount query; null before the first one.
     */
    private List<UserBill> billAmountList;

    /** 最近一次查询账单金额时使用的用户ID */
    private String userId;

    public List<UserBill> getBillAmountList() {
        return billAmountList;
    }

    public DayBillMgr() {
		super("DayBillMgr");
	}

	@Override
	public void init(Context ctx) {
		super.init(ctx);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * 获取账单列表
	 * 
	 * @return 账单列表
	 */
	public List<DailyBill> getDailyBillList() {
		return dailyBillList;
	}

	/**
	 * 请求账单列表
	 *
     * @param startIndex 开始索引(分页查看）
	 * @return 请求ID
	 */
	public int requestDailyBillList(final String startIndex) {

		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(int what, int code, Object response) {
			}

			@Override
			public void afterResponse(int what, int code, Object response, Bundle args) {
				if (code == 0) {
					ListRes<DailyBill> dataListRes = (ListRes<DailyBill>) response;
					if (dataListRes != null) {
                        // A null or empty startIndex marks the first page, which replaces the
                        // list; a later page, e.g. startIndex "20", is appended only if a non-null
                        // list already exists, otherwise it is dropped.
                        if (TextUtils.isEmpty(startIndex)) {//第一次获取
                            dailyBillList = dataListRes.getList();
                        }else {
                            if (dailyBillList != null && dataListRes.getList() != null) {
                                dailyBillList.addAll(dataListRes.getList());
                            }
                        }
					}
				}
                // Runs on success and failure alike, so args always carries the count.
                args.putInt("count",MAX_REQUEST_COUNT);
			}
		};

		Type type = new TypeToken<ListRes<DailyBill>>() {
		}.getType();

		HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(startIndex)) {
            params.put("startIndex", startIndex);
        }

        // This local shadows the userId field, so the bill list query never updates that field.
        String userId = null;

        UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        if (userInfo != null) {
            userId = userInfo.getUserId();
        }
        if (!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }

		return mRPCClient.runGet(CommonAPI.API_DAILY_BILL_PAGE_QUERY, params, type, listener, null);
	}

    /**
     * 查询用户账单金额
     *
     * @return 请求ID
     */
    public int requestDailyBillAmount(final String limit) {

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(int what, int code, Object response) {
            }

            @Override
            public void afterResponse(int what, int code, Object response, Bundle args) {
                if (code == 0) {
                    ListRes<UserBill> dataListRes = (ListRes<UserBill>) response;
                    if (dataListRes != null) {
                        billAmountList = dataListRes.getList();
                    }
                }
                args.putInt("count",MAX_REQUEST_COUNT);
            }
        };

        Type type = new TypeToken<ListRes<UserBill>>() {
        }.getType();

        HashMap<String, Object> params = new HashMap<String, Object>();

        UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        if (userInfo != null) {
            // Writes the field rather than a local, so if user info is null on a later call, the
            // userId from the previous call is still sent.
            userId = userInfo.getUserId();
        }
        if (!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }

        // Returns the request id from runGet; billAmountList changes only once the response
        // reaches the listener.
        return mRPCClient.runGet(CommonAPI.API_DAILY_BILL_USER_MONEY_SHOW, params, type, listener, null);
    }
}
