/*
 * Turns push messages into user actions and switches vendor push components on or off. showMsgType
 * posts a status-bar notification that reopens Launcher with extras marking a push, but only for
 * booking messages. pushMsgJump instead records the type and a jump flag in the engine config and
 * starts Launcher directly. The enable and disable pairs flip the manifest receivers and services
 * of the HMS, igexin and Xiaomi push SDKs through PackageManager. The constructor's context serves
 * every method except showMsgType, which takes its own.
 */
package com.health.rehabair.doctor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.health.rehabair.doctor.Launcher;
import com.health.rehabair.doctor.R;
import com.health.rehabair.doctor.engine.MyEngine;
import com.huawei.hms.support.api.push.PushEventReceiver;
import com.igexin.sdk.PushReceiver;
import com.igexin.sdk.PushService;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.push.PushInfo;
import com.xiaomi.push.service.XMPushService;

public class PushUtils {

    /**
     * Used to get the PackageManager, build ComponentNames and start Launcher.
     */
    private Context mContext = null;
    public PushUtils(Context context) {
        mContext = context;
    }

    //显示各种类型的推送消息
    public void showMsgType(Context context, PushInfo pushInfo) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.push);
        //取得参数
        String title = pushInfo.getTitle();
        String text = pushInfo.getText();
        String tickerText = pushInfo.getTickerText();
        // getType returns a boxed value, as toString is called on it below, so a null type throws
        // NullPointerException when unboxed here.
        int type = pushInfo.getType();

        //跳转intent
        Intent intent = new Intent(context, Launcher.class);
        //加上标识，确保在开屏页知道有新消息了
        intent.putExtra("PushJumpFlag", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //如果是新预约，则传入intent
        if (type == BizConsts.PushMessageTypeEnum.BOOKING.getValue()) {
            intent.putExtra("PushType", BizConsts.PushMessageTypeEnum.BOOKING.getValue());
            // Request code 0 with FLAG_UPDATE_CURRENT makes every booking notification share one
            // PendingIntent, with its extras replaced by the latest call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Posted under the type string as tag with id 0, so a second booking push replaces the
            // first rather than stacking: two bookings leave one notification showing the later
            // title and text. Auto-cancel removes it once tapped.
            Notification notification = new Notification.Builder(context).
                    setTicker(context.getString(R.string.app_name) + ":" + tickerText).
                    setAutoCancel(true).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).setSmallIcon(R.drawable.push_small).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis()).build();

            //在通知栏上显示图标
            notificationManager.notify(pushInfo.getType().toString(),0, notification);
        }
    }

    //执行推送动作，按类型跳转
    public void pushMsgJump(PushInfo pushInfo){
        int type=pushInfo.getType();
        Intent intent = new Intent(mContext, Launcher.class);
        // Narrowed to short for the config; a type beyond the short range wraps, so 40000 becomes
        // -25536.
        MyEngine.singleton().getConfig().setPushType((short)type);
        // Launcher gets no extras here; the type and flag travel through the shared engine config,
        // so both are set before the activity starts.
        MyEngine.singleton().getConfig().setPushJumpFlag(true);
        mContext.startActivity(intent);
    }

    //启动华为推送服务
    public void enableHuaweiPush() {
        // DONT_KILL_APP changes the component state without stopping the running app, and the
        // state persists until changed again.
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName_PushReceiver = new ComponentName(mContext, MyHWReceiver.class);
        // The app's MyHWReceiver and the HMS PushEventReceiver are toggled as a pair, and
        // disableHuaweiPush reverses these same two.
        ComponentName componentName_PushActivity = new ComponentName(mContext, PushEventReceiver.class);
        pm.setComponentEnabledSetting(componentName_PushReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_PushActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    //关闭华为推送服务
    public void disableHuaweiPush() {
        // Once disabled, the system delivers no broadcasts to these receivers until they are
        // enabled again.
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName_PushReceiver = new ComponentName(mContext, MyHWReceiver.class);
        ComponentName componentName_PushActivity = new ComponentName(mContext, PushEventReceiver.class);
        pm.setComponentEnabledSetting(componentName_PushReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_PushActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    //启动个推服务
    public void enableGetuiPush() {
        // This channel has three components, MyGTReceiver plus the igexin PushReceiver and
        // PushService, all enabled together.
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName_PushReceiver = new ComponentName(mContext, MyGTReceiver.class);
        ComponentName componentName_PushActivity1 = new ComponentName(mContext, PushReceiver.class);
        ComponentName componentName_PushActivity2 = new ComponentName(mContext, PushService.class);
        pm.setComponentEnabledSetting(componentName_PushReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_PushActivity1, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_PushActivity2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    //关闭个推服务
    public void disableGetuiPush() {
        // A disabled PushService also cannot be started by the system until it is enabled again.
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName_PushReceiver = new ComponentName(mContext, MyGTReceiver.class);
        ComponentName componentName_PushActivity1 = new ComponentName(mContext, PushReceiver.class);
        ComponentName componentName_PushActivity2 = new ComponentName(mContext, PushService.class);
        pm.setComponentEnabledSetting(componentName_PushReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_PushActivity1, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_PushActivity2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    //启动小米推送服务
    public void enableXiaomiPush() {
        // MyXMReceiver and XMPushService are switched as a pair, mirrored exactly by
        // disableXiaomiPush.
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName_XMPushReceiver = new ComponentName(mContext, MyXMReceiver.class);
        ComponentName componentName_XMPushActivity = new ComponentName(mContext, XMPushService.class);
        pm.setComponentEnabledSetting(componentName_XMPushReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_XMPushActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    //关闭小米推送服务
    public void disableXiaomiPush() {
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName_XMPushReceiver = new ComponentName(mContext, MyXMReceiver.class);
        ComponentName componentName_XMPushActivity = new ComponentName(mContext, XMPushService.class);
        pm.setComponentEnabledSetting(componentName_XMPushReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName_XMPushActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
