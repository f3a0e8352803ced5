// Stand-in for Xiaomi push SDK: com.xiaomi.push.service.XMPushService.
// Not the vendor's code; written from the app's callers only (the app names it as a manifest
// component to switch on and off). It keeps no push connection: it does not bind and stops itself
// when started.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
