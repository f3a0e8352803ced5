// Stand-in for RongCloud IMLib 2.x: io.rong.common.ParcelUtils.
// Not the vendor's code; written from the app's callers only.
package io.rong.common;

import android.os.Parcel;

public final class ParcelUtils {

    private ParcelUtils() {
    }

    /** Reads the next string written with {@link Parcel#writeString}; null if it was null. */
    public static String readFromParcel(Parcel in) {
        return in == null ? null : in.readString();
    }
}
