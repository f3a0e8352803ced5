package com.health.client.common.utils;

/**
 * 时间工具：与 com.health.rehabair.doctor.utils.TimeUtil 相同，供 common 包的界面使用。
 */
public class TimeUtil extends com.health.rehabair.doctor.utils.TimeUtil {
}
