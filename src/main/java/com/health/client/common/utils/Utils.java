package com.health.client.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.engine.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类：设备信息、版本、尺寸换算、图片载入等。
 */
public class Utils {

    /**
     * The platform's stand-in MAC address, returned by WifiManager since Android 6.0 to apps
     * that may not see the real one.
     */
    private static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";

    private static Boolean sDebug;

    /**
     * True when the installed app is a debuggable build (FLAG_DEBUGGABLE). The answer comes from
     * the application context kept by BaseApplication; before that context exists, or in any
     * other process without it, this returns false, i.e. release behaviour.
     */
    public static boolean isDebug() {
        if (sDebug != null) {
            return sDebug;
        }
        Context context = BaseApplication.getContext();
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        sDebug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return sDebug;
    }

    /**
     * 获取版本名称 (versionName), e.g. "1.0.0". Returns "" if the package info cannot be read.
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * dp转px. Rounds to the nearest pixel, away from zero, so negative margins (e.g. -3dp) keep
     * their sign and size.
     */
    public static int dp2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 获取屏幕分辨率: {width, height} in pixels of the whole display (status and navigation bars
     * included). Index 0 is the width and index 1 the height, in the current orientation.
     */
    public static int[] getDeviceResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 获取IMEI. Needs READ_PHONE_STATE; without it, on Android 10+ (where apps may no longer read
     * it), or on a device without telephony, this returns "" just as for a device that has no
     * IMEI.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // SecurityException when the permission is missing or not granted to ordinary apps
            return "";
        }
    }

    /**
     * 获取IMSI (subscriber id of the SIM). Same rules as getIMEI: "" when there is no SIM or the
     * value may not be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取WLAN MAC地址. Android 6.0+ gives apps the fixed placeholder "02:00:00:00:00:00" from
     * WifiManager; the wlan0 interface is then tried, and if it does not reveal the address
     * either, the placeholder is what the device reported and is returned. Returns "" when there
     * is no Wi-Fi at all.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            mac = null;
        }
        if (mac == null || PLACEHOLDER_MAC.equals(mac)) {
            String ifMac = getInterfaceMac("wlan0");
            if (!TextUtils.isEmpty(ifMac)) {
                mac = ifMac;
            }
        }
        return mac == null ? "" : mac;
    }

    private static String getInterfaceMac(String name) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!name.equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interface list (e.g. no permission), treat as unknown
        }
        return null;
    }

    /**
     * 获取设备UUID. A name-based UUID built from ANDROID_ID and the Build fields, so the same
     * device and app signing key give the same value on every call (it only changes after a
     * factory reset, or on Android 8+ with a different signing key). Without the application
     * context only the Build fields are used, which identify the model rather than the unit.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUuid() {
        String androidId = "";
        Context context = BaseApplication.getContext();
        if (context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "";
            }
            if (androidId == null) {
                androidId = "";
            }
        }
        String seed = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        try {
            return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        }
    }

    /**
     * 获取手机内部存储(ROM)总大小, in bytes. Returns 0 if it cannot be read.
     */
    public static long getRomTotalSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取状态栏高度 (px), from the system dimension "status_bar_height"; 0 if there is none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 设置View的外边距 (px). Only views whose layout params carry margins are changed; others are
     * left as they are.
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        if (v == null) {
            return;
        }
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Shows value in the TextView; a null or empty value clears it, so a reused view does not
     * keep older text.
     */
    public static void setValue(String value, TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    private static final Pattern BIRTHDAY_PATTERN = Pattern.compile("^\\s*(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})");

    /**
     * 根据生日计算周岁. The birthday starts with year, month and day, e.g. "1990-05-03",
     * "1990.05.03", "1990-05-03 00:00:00" or "19900503". The age counts full years: it goes up
     * on the birthday itself. Returns 0 for an unreadable or future date.
     */
    public static int birthdayToAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        Matcher m = BIRTHDAY_PATTERN.matcher(birthday);
        if (!m.find()) {
            return 0;
        }
        int year = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        int day = Integer.parseInt(m.group(3));

        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        int age = nowYear - year;
        if (nowMonth < month || (nowMonth == month && nowDay < day)) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Sets the text from a format string resource with one argument, e.g. a resource
     * "¥%.2f" and 128.5 show "¥128.50". A null value is shown as 0.0.
     */
    public static void dynamicSetTextTool(int formatResId, Object value, TextView textView) {
        if (textView == null) {
            return;
        }
        Object arg = value == null ? Double.valueOf(0) : value;
        textView.setText(textView.getContext().getString(formatResId, arg));
    }

    /**
     * 载入网络图片. The fail image is also shown for an empty url. radius is the corner radius in
     * px; 0 shows the image unrounded, and a radius of at least half the view's size (e.g. 360)
     * makes a round avatar.
     */
    public static void loadImage(String url, ImageView imageView, int loadingResId, int failResId, int radius) {
        loadImage(url, imageView, loadingResId, failResId, failResId, radius);
    }

    /**
     * Like the five-argument form, with a separate image for an empty url (0 for none). Images are
     * cached in memory and on disk and decoded as RGB_565.
     */
    public static void loadImage(String url, ImageView imageView, int loadingResId, int failResId,
                                 int emptyResId, int radius) {
        if (imageView == null) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Normally set up by the application; the default configuration is used otherwise.
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingResId)
                .showImageOnFail(failResId)
                .showImageForEmptyUri(emptyResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (radius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(radius));
        }
        imageLoader.displayImage(url, imageView, builder.build());
    }

    /**
     * Decodes percent escapes once more, leniently: "%XX" byte runs as UTF-8 and "%uXXXX" as a
     * UTF-16 unit (the form JavaScript's escape() writes). Unlike URLDecoder, '+' is kept and a
     * malformed escape is left in the text as it is, so this never throws. Null gives "".
     */
    public static String urlDecode(String str) {
        if (str == null) {
            return "";
        }
        if (str.indexOf('%') < 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        int len = str.length();
        while (i < len) {
            char c = str.charAt(i);
            if (c == '%' && i + 1 < len && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')
                    && isHex(str, i + 2, 4)) {
                flushUtf8(bytes, sb);
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && isHex(str, i + 1, 2)) {
                bytes.write(Integer.parseInt(str.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                flushUtf8(bytes, sb);
                sb.append(c);
                i++;
            }
        }
        flushUtf8(bytes, sb);
        return sb.toString();
    }

    private static boolean isHex(String s, int start, int count) {
        if (start + count > s.length()) {
            return false;
        }
        for (int k = start; k < start + count; k++) {
            if (Character.digit(s.charAt(k), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    private static void flushUtf8(ByteArrayOutputStream bytes, StringBuilder sb) {
        if (bytes.size() == 0) {
            return;
        }
        try {
            sb.append(new String(bytes.toByteArray(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(new String(bytes.toByteArray()));
        }
        bytes.reset();
    }

    /**
     * 生成视频缩略图 (MINI_KIND, about 512x384) from a local video file; null if the file cannot
     * be read.
     */
    public static Bitmap createVideoThumbnail(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        try {
            return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
