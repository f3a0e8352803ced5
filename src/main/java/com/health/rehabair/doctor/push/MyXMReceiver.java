/*
 * Turns a broadcast that carries push data into a notification by parsing its payload extra as
 * PushInfo JSON for PushUtils, and skips broadcasts without that extra.
 */
package com.health.rehabair.doctor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.push.PushInfo;

/**
 * 小米推送消息接收：透传消息(payload，PushInfo的JSON)显示为通知
 */
public class MyXMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra("payload");
        if (payload != null) {
            // A payload that is the JSON literal null parses to a null PushInfo, which is passed
            // on as it is.
            new PushUtils(context).showMsgType(context, GsonUtil.createGson().fromJson(payload, PushInfo.class));
        }
    }
}
