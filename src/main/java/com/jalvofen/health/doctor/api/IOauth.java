package com.jalvofen.health.doctor.api;

/**
 * 授权码 API
 *
 */
public class IOauth {

    /**
     * 获取授权码
     */
    public static final String API_OAUTH_TOKEN_GET = "/oauth/token/get";

}
