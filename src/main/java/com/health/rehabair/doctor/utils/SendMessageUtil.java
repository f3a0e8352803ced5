/*
 * Sends a product as a custom Rong IM ShopMessage: the product JSON and the shopping type flag are
 * packed into a string map, serialized, and sent to the target conversation, with a tip shown when
 * sending succeeds or fails.
 */
package com.health.rehabair.doctor.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.rehabair.doctor.im.customizemessage.ShopMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;

public class SendMessageUtil {
    private static final String TAG = "SendMessageUtil";

    private Context mContext;
    public SendMessageUtil(Context context) {
        mContext = context;
    }

    /**
     * 发送P2P商品消息
     *
     * @param conversationType
     */
    public void sendP2PShoppingMessage(String json, String targetId, Conversation.ConversationType conversationType) {

        HashMap<String, String> productMap = new HashMap<>();
        // The product JSON is stored as a string, so it is escaped inside the outer JSON and must
        // be parsed a second time by the reader; the keys match those read by CustomMessageUtil.
        productMap.put("custom_data", json);
        productMap.put("customizeMessageType", String.valueOf(BaseConstant.VALUE_IM_SHOPPING));  // 自定义消息体标志

        ShopMessage shopMessage = new ShopMessage();
        final Gson gson = GsonUtil.createGson();
        shopMessage.setContent(gson.toJson(productMap));//自定义提供

        Message myMessage = Message.obtain(targetId, conversationType, shopMessage);
        // Text the push service shows in notifications for this message; the push data argument is
        // passed as null.
        String pushContent = "[商品信息]";

        RongIM.getInstance().sendMessage(myMessage, pushContent, null, new IRongCallback.ISendMessageCallback() {

            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                Log.e("IM----", "send Success");
                BaseConstant.showTipInfo(mContext, "发送成功");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "onError() called with: message = [" + message + "], errorCode = [" + errorCode + "]");
                Constant.showTipInfo(mContext, "分享失败");
            }
        });
    }

}
