package com.jalvofen.health.core.domain.constant;

/**
 * System-level constants. Like BizConsts, each enum carries its own stored int, read through
 * getValue(); use that value, never ordinal().
 */
public class SysConsts {
    /**
     * 客户端操作系统 1iOS 2Android
     * <p>
     * ANDROID stores 2, the value the device info sends as os.
     */
    public enum ClientOSEnum {
        IOS(1),
        ANDROID(2);

        private final int value;

        ClientOSEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 推送平台 1个推 2小米 3华为
     * <p>
     * None of these is 0, so a platform int of 0 means no push channel was registered.
     */
    public enum PushPlatformTypeEnum {
        GETUI(1),
        XIAOMI(2),
        HUAWEI(3);

        private final int value;

        PushPlatformTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
