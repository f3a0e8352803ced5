/*
 * One Gson with default settings is built once and handed to every caller.
 */
package com.health.client.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 全局共用的Gson：与服务器和本地缓存之间的JSON转换。
 */
public class GsonUtil {

    private static final Gson sGson = new GsonBuilder().create();

    public static Gson createGson() {
        return sGson;
    }
}
