package com.health.rehabair.doctor.utils;

import com.google.gson.Gson;

/**
 * The doctor package's name for the shared Gson; same instance as
 * com.health.client.common.utils.GsonUtil.createGson().
 */
public class GsonUtil {

    public static Gson createGson() {
        return com.health.client.common.utils.GsonUtil.createGson();
    }
}
