package com.health.rehabair.doctor.utils;

import com.health.client.common.utils.GsonUtil;

/**
 * JSON转实体, with the app's shared Gson (GsonUtil.createGson()).
 */
public class GsonUtils {

    /**
     * Parses gsonString into an instance of cls. Null or empty input gives null; malformed JSON
     * throws com.google.gson.JsonSyntaxException, as Gson does.
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        if (gsonString == null || gsonString.length() == 0) {
            return null;
        }
        return GsonUtil.createGson().fromJson(gsonString, cls);
    }
}
