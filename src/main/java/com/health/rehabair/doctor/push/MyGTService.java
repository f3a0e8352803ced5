package com.health.rehabair.doctor.push;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务(PushManager.initialize 时传入)
 */
public class MyGTService extends PushService {
}
