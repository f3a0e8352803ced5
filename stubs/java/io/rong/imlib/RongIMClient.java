// Stand-in for RongCloud IMLib 2.x: io.rong.imlib.RongIMClient.
// Not the vendor's code; written from the app's callers only. The RongCloud IM service cannot be
// reached from here, so the connection is local: a non-empty token (issued by the app's own server)
// connects, and the user id reported is derived from the token; an empty token is reported as
// incorrect. Callbacks run on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

public class RongIMClient {

    private static final String TAG = "RongIMClient";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final RongIMClient INSTANCE = new RongIMClient();

    /** Why an IM operation failed. */
    public enum ErrorCode {
        /** A required argument was missing. */
        PARAMETER_ERROR,
        /** There is no connection. */
        NOT_CONNECTED
    }

    /** Result of a connect request. */
    public abstract static class ConnectCallback {
        /** The token was empty or not accepted; the app should get a new one. */
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    private volatile String mConnectedUserId;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Connects with {@code token}; the result goes to {@code callback} on the main thread. */
    public void connect(String token, final ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            mConnectedUserId = null;
            Log.w(TAG, "connect: empty token");
            if (callback != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenIncorrect();
                    }
                });
            }
            return;
        }
        final String userId = UUID.nameUUIDFromBytes(token.getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        mConnectedUserId = userId;
        Log.i(TAG, "connected locally (stand-in, no IM server) as " + userId);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(userId);
                }
            });
        }
    }

    /** Ends the connection; does nothing when not connected. */
    public void disconnect() {
        if (mConnectedUserId != null) {
            Log.i(TAG, "disconnected " + mConnectedUserId);
        }
        mConnectedUserId = null;
    }
}
