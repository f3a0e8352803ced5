package com.jalvofen.health.doctor.api;

/**
 * 对象存储 API
 *
 */
public class IOss {

    /**
     * 获取对象存储空间 Token
     */
    public static final String API_OSS_TOKEN_GET = "/oss/token/get";

}
