package com.health.rehabair.doctor.utils;

import android.text.TextUtils;

/**
 * 输入校验: mobile numbers (see Utils.isVaildPhonum) and plain digit strings.
 */
public class ValidateUtils {

    public static boolean validateMobileNO(String mobile) {
        return Utils.isVaildPhonum(mobile);
    }

    /**
     * Digits only, e.g. "80"; null or empty is not numeric.
     */
    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }
}
