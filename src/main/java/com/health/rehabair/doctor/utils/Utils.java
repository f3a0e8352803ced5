package com.health.rehabair.doctor.utils;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.util.regex.Pattern;

/**
 * 医生端工具类. Inherits the shared helpers (version, dp2px, device info, image loading, ...)
 * from the common Utils and adds the doctor app's own: log level, phone check, SD card and
 * download helpers.
 */
public class Utils extends com.health.client.common.utils.Utils {

    /**
     * PTLog output mask (see the flags in PTLog): 0x0001 VERBOSE, 0x0002 DEBUG, 0x0004 INFO,
     * 0x0008 WARN, 0x0010 ERROR, 0x1000 append the caller's location. All levels are on by
     * default; DEBUG output additionally needs a debuggable build (isDebug()).
     */
    public static int LOG_LEVEL = 0x001F;

    /**
     * Mainland China mobile number: 11 digits, "1" then 3-9, e.g. "13812345678".
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 验证手机号格式 (mainland mobile number, see PHONE_PATTERN). Null or blank is invalid.
     */
    public static boolean isVaildPhonum(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 判断SD卡是否可用: external storage is mounted and writable.
     */
    public static boolean isSDCardValid() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡剩余可用空间, in bytes; 0 when the card is not mounted or cannot be read.
     */
    public static long getSDAvailableStore() {
        if (!isSDCardValid()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Decode options whose pixel memory may be kept outside the Java heap (purgeable, sharing the
     * input) where the platform still supports it, i.e. before Android 5.0; later versions ignore
     * these two flags. justDecodeBounds reads only the size, without pixels.
     */
    @SuppressWarnings("deprecation")
    public static BitmapFactory.Options createNativeAllocOptions(boolean justDecodeBounds) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = justDecodeBounds;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /**
     * Closes c, ignoring null and any exception from close().
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // ignore
        }
    }
}
