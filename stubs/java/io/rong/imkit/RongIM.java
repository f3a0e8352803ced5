// Stand-in for RongCloud IMKit 2.x: io.rong.imkit.RongIM.
// Not the vendor's code; written from the app's callers only. The RongCloud IM service cannot be
// reached from here, so everything is local:
//  - connect() goes through the local RongIMClient (a non-empty token connects);
//  - sent and inserted messages are kept in memory per conversation; a send is reported to the
//    callback as attached and then sent (on the main thread);
//  - user info is kept in an in-memory cache;
//  - startPrivateChat() opens the app's own conversation activity with an implicit VIEW intent on
//    rong://<package>/conversation/private?targetId=..&title=.. (the app declares that activity).
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final String TAG = "RongIM";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final RongIM INSTANCE = new RongIM();

    private static volatile Context sContext;

    private final Map<String, UserInfo> mUserInfoCache = new HashMap<>();
    private final Map<String, List<Message>> mMessages = new HashMap<>();
    private UserInfo mCurrentUserInfo;
    private boolean mMessageAttachedUserInfo;
    private int mLastMessageId;

    private RongIM() {
    }

    /** Keeps the application context; call once from the Application. */
    public static void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init: context is null");
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Connects with the token from the app's server; the result goes to {@code callback}. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (sContext == null) {
            Log.w(TAG, "connect before init");
        }
        RongIMClient.getInstance().connect(token, callback);
    }

    /** Disconnects and forgets the signed-in user. */
    public synchronized void logout() {
        RongIMClient.getInstance().disconnect();
        mCurrentUserInfo = null;
    }

    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
        cache(userInfo);
    }

    /** Whether outgoing messages carry the signed-in user as sender. */
    public synchronized void setMessageAttachedUserInfo(boolean attached) {
        mMessageAttachedUserInfo = attached;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        cache(userInfo);
    }

    /** Opens the one-to-one conversation with {@code targetId} in the app's conversation activity. */
    public void startPrivateChat(Context context, String targetId, String title) {
        if (context == null || TextUtils.isEmpty(targetId)) {
            Log.e(TAG, "startPrivateChat: context and target id are required");
            return;
        }
        Uri uri = new Uri.Builder()
                .scheme("rong")
                .authority(context.getPackageName())
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no conversation activity for " + uri, e);
        }
    }

    /**
     * Sends {@code message}: it is stored in its conversation, then reported to {@code callback} as
     * attached and sent. A message without content or target fails with PARAMETER_ERROR.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getConversationType() == null) {
            Log.e(TAG, "sendMessage: message, content, conversation type and target id are required");
            if (callback != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                });
            }
            return;
        }
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.SEND);
            if (mMessageAttachedUserInfo && mCurrentUserInfo != null) {
                message.setSenderUserId(mCurrentUserInfo.getUserId());
            }
            store(message);
        }
        Log.i(TAG, "sent locally (stand-in, no IM server): " + message + ", push content " + pushContent);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            });
        }
    }

    /**
     * Puts a message into a conversation on this device only (nothing is sent). It counts as sent
     * when {@code senderUserId} is the signed-in user, otherwise as received.
     */
    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId,
                                              String senderUserId, MessageContent content) {
        if (type == null || TextUtils.isEmpty(targetId) || content == null) {
            Log.e(TAG, "insertMessage: conversation type, target id and content are required");
            return null;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        boolean mine = mCurrentUserInfo != null && senderUserId != null
                && senderUserId.equals(mCurrentUserInfo.getUserId());
        message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        store(message);
        return message;
    }

    private void cache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            mUserInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    private void store(Message message) {
        message.setMessageId(++mLastMessageId);
        message.setSentTime(System.currentTimeMillis());
        String key = message.getConversationType().name() + ":" + message.getTargetId();
        List<Message> list = mMessages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mMessages.put(key, list);
        }
        list.add(message);
    }
}
