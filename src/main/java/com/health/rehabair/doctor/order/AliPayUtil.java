/*
 * Holds a context for tips and a listener for pay results delivered through a main-thread Handler.
 * payV2 only checks the order string: when it is empty it shows the token_invalid tip, and
 * otherwise it returns without sending anything. A message whose what equals SDK_PAY_FLAG has its
 * obj, a String map, wrapped in a PayResult and handed to the listener.
 */
package com.health.rehabair.doctor.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.health.client.common.utils.BaseConstant;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.store.PayResult;

import java.util.Map;

public class AliPayUtil {
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private Context mContext;
    private OnPayResultListener mOnPayResultListener;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // Messages with any other what, including SDK_AUTH_FLAG, fall to the default
                    // branch and are ignored.
                    mOnPayResultListener.payResult(payResult);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public AliPayUtil(Context context) {
        mContext = context;
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */
    public void payV2(final String orderInfo) {
        // An empty or null order string shows the invalid-token tip.
        if (TextUtils.isEmpty(orderInfo)) {
            BaseConstant.showTipInfo(mContext, R.string.token_invalid);
            return;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 支付监听机制
    ///////////////////////////////////////////////////////////////////////////////////

    public void setOnPayResultListener(OnPayResultListener onPayResultListener) {
        mOnPayResultListener = onPayResultListener;
    }

    /**
     * Callback receiving the parsed result of each SDK_PAY_FLAG message.
     */
    public interface OnPayResultListener {
        void payResult(PayResult payResult);
    }
}
