// Stand-in for RongCloud IMLib 2.x: io.rong.imlib.IRongCallback.
// Not the vendor's code; written from the app's callers only.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /** Progress of one sent message: stored locally (attached), then sent or failed. */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
