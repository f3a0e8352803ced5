/*
 * Turns the JSON content of a received custom IM message into a list item: the content is read as
 * a flat string map, and when its customizeMessageType value equals the shopping type, the nested
 * custom_data string is parsed again as ProductInfo and wrapped in a ProductItem. Any other or
 * unreadable content yields null.
 */
package com.health.rehabair.doctor.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.GsonUtil;
import com.health.rehabair.doctor.item.ProductItem;
import com.jalvofen.health.core.domain.product.ProductInfo;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * <p>自定义消息体工具类</p>
 */
public class CustomMessageUtil {

    public static final int TYPE_SHOPPING = 0;

    final Handler mHandler = new Handler();

    public BaseItem getBaseItemFromContent(String content) {
        BaseItem baseItem = null;
        // 商城
        if (!TextUtils.isEmpty(content)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type listType = new TypeToken<HashMap<String, String>>(){}.getType();
                HashMap<String, String> customMessageMap = gson.fromJson(content, listType);

                // Integer.valueOf throws on a non-numeric type, and the catch below turns that
                // into a null result, as it does for JSON that is not a flat map of strings.
                if (customMessageMap != null && !TextUtils.isEmpty(customMessageMap.get("customizeMessageType")) && Integer.valueOf(customMessageMap.get("customizeMessageType")) == Constant.VALUE_IM_SHOPPING) {
                    baseItem = transferShopping2Item(customMessageMap.get("custom_data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseItem;
    }

    private BaseItem transferShopping2Item(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        ProductInfo productInfo = null;
        try {
            productInfo = gson.fromJson(json, ProductInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or unparsable custom_data gives null rather than a half-filled item.
        return productInfo == null ? null : new ProductItem(productInfo, TYPE_SHOPPING);
    }
}
