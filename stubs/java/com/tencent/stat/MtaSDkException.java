// Stand-in for Tencent MTA (mobile statistics SDK): com.tencent.stat.MtaSDkException.
// Not the vendor's code; written from the app's callers only.
package com.tencent.stat;

/**
 * Thrown by {@link StatService#startStatService} when the statistics service cannot be started.
 * Checked, because the app catches it around the start call.
 */
public class MtaSDkException extends Exception {

    private static final long serialVersionUID = 1L;

    public MtaSDkException(String message) {
        super(message);
    }
}
