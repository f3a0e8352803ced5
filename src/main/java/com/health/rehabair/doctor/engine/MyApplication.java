/*
 * Sets up process-wide services once, when the app process starts: the shared engine, a default
 * image loader, the RongIM chat client with three custom message types and their display
 * templates, and a push channel picked for the device, whose result is stored in the engine's
 * config.
 */
package com.health.rehabair.doctor.engine;

import com.health.client.common.engine.BaseApplication;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoInsertMessage;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoInsertMessageProvider;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoMessage;
import com.health.rehabair.doctor.im.customizemessage.OrderInfoMessageProvider;
import com.health.rehabair.doctor.im.customizemessage.ShopMessage;
import com.health.rehabair.doctor.im.customizemessage.ShopMessageProvider;
import com.health.rehabair.doctor.utils.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

/**
 * 医生端应用：初始化全局环境(MyEngine)、IM和推送。
 */
public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the push setup so that the engine's config exists when the push platform is
        // written to it at the end.
        MyEngine.singleton().init(this);

        // 各界面直接用 ImageLoader.getInstance() 显示网络图片
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // RongIM has to be initialised before message types and templates are registered with it.
        RongIM.init(this);
        // 自定义消息(商品、订单、插入的订单提示)及其在会话中的显示
        RongIM.registerMessageType(ShopMessage.class);
        RongIM.registerMessageType(OrderInfoMessage.class);
        RongIM.registerMessageType(OrderInfoInsertMessage.class);
        RongIM.registerMessageTemplate(new ShopMessageProvider());
        RongIM.registerMessageTemplate(new OrderInfoMessageProvider());
        RongIM.registerMessageTemplate(new OrderInfoInsertMessageProvider());

        // 按手机品牌注册推送(小米、华为或个推)，记下所用的推送平台
        int pushPlatform = new DeviceUtil(this).registerPush();
        // Stores the int that registerPush returned, for later use through the engine's config.
        MyEngine.singleton().getConfig().setPushPlatForm(pushPlatform);
    }
}
