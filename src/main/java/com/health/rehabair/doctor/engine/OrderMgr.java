/*
 * Keeps a paged list of the doctor's orders and sends order updates through the inherited RPC
 * client. requestOrderShow fetches a page, and its listener replaces the list when the start index
 * is "0" and appends to it otherwise, so pages must be requested in order. The price and status
 * update calls post the OrderInfo and keep no state from the reply.
 */
package com.health.rehabair.doctor.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.order.OrderInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderMgr extends BaseMgr {
	/**
	 * Written into the response extras as "count" after every order-list response, whatever its
	 * error code.
	 */
	public static final int MAX_REQUEST_COUNT = 20;

	/**
	 * Starts empty, and requestOrderShow never sets it to null. getOrderList returns this same
	 * list, so callers see later appends until a first-page reply replaces it.
	 */
	private List<OrderInfo> mOrderList = new ArrayList<OrderInfo>();

	protected OrderMgr() {
		super("OrderMgr");
	}

	public List<OrderInfo> getOrderList() {
		return mOrderList;
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void unInit() {
		super.unInit();
	}

	public int requestOrderInfoSign(OrderInfo oi) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		return 0;
	}

	public int requestOrderInfoCancel(OrderInfo oi) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		return 0;
	}

	/**
	 * startIndex must be non-null, because the listener calls equals on it.
	 */
	public int requestOrderShow(final String startIndex) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {
				if (errorCode == ErrorCode.OK) {
					@SuppressWarnings("unchecked")
					ListRes<OrderInfo> orderListRes = (ListRes<OrderInfo>) resObj;
					if (orderListRes != null) {
						List<OrderInfo> list = orderListRes.getList();
						// Example: a call with "0" replaces the list with the first page; a
						// following call with another index, say "20", adds that page's orders to
						// the end.
						if (startIndex.equals("0")) {
							// A null page becomes an empty list, so a first-page reply never
							// leaves the list null.
							mOrderList = list != null ? list : new ArrayList<OrderInfo>();
						} else {
							if (list != null) {
								mOrderList.addAll(list);
							}
						}
					}
				}
				// bExtra must be non-null here; it is filled even when the request failed.
				bExtra.putInt("count", MAX_REQUEST_COUNT);
			}

		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The first page is requested with no parameters.
		if (!"0".equals(startIndex)) {
			params.put("startIndex", startIndex);
		}

		Type resType = new TypeToken<ListRes<OrderInfo>>() {
		}.getType();

		return mRPCClient.runGet("/order/show", params, resType, listener, null);
	}

	public int requestOrderInfoPriceUpdate(OrderInfo oi) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		// The OrderInfo is the request body; the listener is empty, so nothing is kept from the
		// reply.
		return mRPCClient.runPost("/order/price/update", null, oi,
				BaseRes.class, listener);
	}

	public int requestOrderStatusDeliveredUpdate(OrderInfo oi) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		return mRPCClient.runPost("/order/status/delivered/update", null, oi,
				BaseRes.class, listener);
	}

	public int requestOrderStatusCompletedUpdate(OrderInfo oi) {
		HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int requestCode, int errorCode, Object resObj) {
			}

			@Override
			public void afterResponse(int requestCode, int errorCode,
					Object resObj, Bundle bExtra) {

			}

		};

		return mRPCClient.runPost("/order/status/completed/update", null, oi,
				BaseRes.class, listener);
	}
}
