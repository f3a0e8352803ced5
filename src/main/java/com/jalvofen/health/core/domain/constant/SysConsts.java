package com.jalvofen.health.core.domain.constant;

/**
 * System-level constants. Like BizConsts, each enum carries its own stored int, read through
 * getValue(); use that value, never ordinal().
 */
public class SysConsts {
    /**
     * Client operating system. ANDROID is 2, the number BaseEngine also sends as DeviceInfo.os and
     * the common SystemMgr as the app version platform.
     */
    public enum ClientOSEnum {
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
     * Push channel the device registered with: GeTui, Xiaomi or Huawei. None of these is 0, the
     * value LoginActivity starts its platform field with, so 0 means no channel was registered.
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
