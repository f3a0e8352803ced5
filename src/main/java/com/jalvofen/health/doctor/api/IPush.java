package com.jalvofen.health.doctor.api;

/**
 * 推送设备更新接口群组
 *
 */
public class IPush {

    /**
     * 用户端更新推送设备
     */
    public static final String API_PUSH_CLIENT_UPDATE = "/push/client/update";

}
