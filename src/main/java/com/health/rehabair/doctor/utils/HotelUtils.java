package com.health.rehabair.doctor.utils;

import java.util.List;

/**
 * 列表工具（工作台分组列表 HotelEntityAdapter 使用）
 */
public class HotelUtils {

    /**
     * true for a null or empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
