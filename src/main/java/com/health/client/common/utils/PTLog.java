package com.health.client.common.utils;

/**
 * 日志工具：同 com.health.rehabair.doctor.utils.PTLog（按 Utils.LOG_LEVEL 输出），供 common 包的代码调用。
 */
public class PTLog extends com.health.rehabair.doctor.utils.PTLog {
}
