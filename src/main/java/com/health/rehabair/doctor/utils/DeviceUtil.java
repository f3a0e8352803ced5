/*
 * Picks one push channel from the device manufacturer, turns the other two off through PushUtils,
 * registers with the chosen push SDK and returns that platform's SysConsts type value. The Xiaomi
 * and Getui paths also store the returned client id in the shared MyEngine config; the Huawei path
 * does not set it here.
 */
package com.health.rehabair.doctor.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.health.client.common.engine.BaseConfig;
import com.health.rehabair.doctor.engine.MyApplication;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.push.MyGTReceiver;
import com.health.rehabair.doctor.push.MyGTService;
import com.health.rehabair.doctor.push.PushUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.igexin.sdk.PushManager;
import com.jalvofen.health.core.domain.constant.SysConsts;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.push.RongPushClient;

import java.util.HashMap;

public class DeviceUtil {

    private Context mContext;

    public DeviceUtil(Context context) {
        mContext = context;
    }

    // 注册推送流程
    public int registerPush() {
        PushUtils pushUtils = new PushUtils(mContext);
        MyEngine engine = MyEngine.singleton();
        BaseConfig config = engine.getConfig();

        //手机品牌为小米，注册小米推送
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            pushUtils.disableGetuiPush();
            pushUtils.disableHuaweiPush();
            pushUtils.enableXiaomiPush();
            // Both the Xiaomi push client and the Rong push client are registered with the same
            // app id and key.
            MiPushClient.registerPush(mContext, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
            RongPushClient.registerMiPush(mContext, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
            Log.e("rigisterPush", MiPushClient.getRegId(mContext) + "");
            //注册小米推送成功，将返回的Id存入config类
            config.setPushClientId(MiPushClient.getRegId(mContext));
            return SysConsts.PushPlatformTypeEnum.XIAOMI.getValue();
        }

        //手机品牌为华为，注册华为推送
        else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei") || android.os.Build.MANUFACTURER.equalsIgnoreCase("honor")) {
            pushUtils.disableGetuiPush();
            pushUtils.disableXiaomiPush();
            pushUtils.enableHuaweiPush();
            // The cast requires the context given to the constructor to be the MyApplication
            // instance; an Activity or any other context throws ClassCastException here.
            HMSAgent.init((MyApplication) mContext);
            return SysConsts.PushPlatformTypeEnum.HUAWEI.getValue();
        }

        //非小米和华为，注册个推推送
        else {
            pushUtils.disableXiaomiPush();
            pushUtils.disableHuaweiPush();
            pushUtils.enableGetuiPush();
            //注册个推服务
            PushManager pushManager = PushManager.getInstance();
            // The service class is passed at initialization and the receiver class is registered
            // right after, before the client id is read.
            pushManager.initialize(mContext, MyGTService.class);
            pushManager.registerPushIntentService(mContext, MyGTReceiver.class);
            //注册个推推送成功，将返回的Id存入config类
            config.setPushClientId(PushManager.getInstance().getClientid(mContext));
            return SysConsts.PushPlatformTypeEnum.GETUI.getValue();
        }
    }

    private HashMap<String, String> modelBrandMap() {
        HashMap<String, String> modelBrandMap = new HashMap<>();
        modelBrandMap.put("SM-G935V", "Samsung");
        return modelBrandMap;
    }
}
