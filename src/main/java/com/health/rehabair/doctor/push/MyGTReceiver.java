/*
 * Handles each delivered intent on a worker thread: the payload extra is parsed as PushInfo JSON
 * and given to PushUtils to show, and intents with no payload are ignored.
 */
package com.health.rehabair.doctor.push;

import android.app.IntentService;
import android.content.Intent;

import com.health.client.common.utils.GsonUtil;
import com.jalvofen.health.core.domain.push.PushInfo;

/**
 * 个推消息接收服务：透传消息(payload，PushInfo的JSON)显示为通知
 */
public class MyGTReceiver extends IntentService {

    public MyGTReceiver() {
        super("MyGTReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Guards against the service being started with a null intent.
        String payload = intent == null ? null : intent.getStringExtra("payload");
        if (payload != null) {
            new PushUtils(this).showMsgType(this, GsonUtil.createGson().fromJson(payload, PushInfo.class));
        }
    }
}
