// Stand-in for RongCloud IMKit 2.x: io.rong.imkit.RongIM.
// Not the vendor's code; written from the app's callers only. The RongCloud IM service cannot be
// reached from here, so everything is local:
//  - connect() goes through the local RongIMClient (a non-empty token connects);
//  - message content classes (with @MessageTag) and their row providers (with @ProviderTag) are
//    registered at start-up; TextMessage and its provider are registered already. Only registered
//    content classes can be sent or inserted;
//  - sent and inserted messages are kept in memory per conversation; a send is reported to the
//    callback as attached and then sent (on the main thread). getMessages() lists a conversation and
//    OnConversationChangedListener tells the conversation screen (io.rong.imkit.fragment.
//    ConversationFragment) when one changed;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongIM {

    /** Told on the main thread after a message was stored in a conversation. */
    public interface OnConversationChangedListener {
        void onConversationChanged(Conversation.ConversationType type, String targetId);
    }

    private static final String TAG = "RongIM";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final RongIM INSTANCE = new RongIM();

    private static volatile Context sContext;
    /** Registered content classes by their @MessageTag type name. */
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new LinkedHashMap<>();
    /** Registered row providers by the content class of their @ProviderTag. */
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> sTemplates =
            new LinkedHashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageTemplate(new TextMessageItemProvider());
    }

    private final List<OnConversationChangedListener> mListeners = new CopyOnWriteArrayList<>();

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

    /**
     * Makes a content class known, so it can be sent and inserted. It needs a @MessageTag and a
     * public (byte[]) constructor (used to decode received bytes); otherwise it is refused.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type == null ? null : type.getAnnotation(MessageTag.class);
        if (tag == null) {
            Log.e(TAG, "registerMessageType: " + type + " has no @MessageTag");
            return;
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "registerMessageType: " + type.getName() + " has no public (byte[]) constructor");
            return;
        }
        synchronized (sMessageTypes) {
            sMessageTypes.put(tag.value(), type);
        }
    }

    /** Whether {@code type} was registered with {@link #registerMessageType}. */
    public static boolean isMessageTypeRegistered(Class<? extends MessageContent> type) {
        MessageTag tag = type == null ? null : type.getAnnotation(MessageTag.class);
        synchronized (sMessageTypes) {
            return tag != null && type.equals(sMessageTypes.get(tag.value()));
        }
    }

    /** Makes {@code provider} draw the rows of the content class named by its @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            Log.e(TAG, "registerMessageTemplate: " + provider + " has no @ProviderTag");
            return;
        }
        synchronized (sTemplates) {
            sTemplates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for {@code type}, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        synchronized (sTemplates) {
            return sTemplates.get(type);
        }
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
     * attached and sent. A message without content or target, or whose content class is not
     * registered, fails with PARAMETER_ERROR.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getConversationType() == null
                || !isMessageTypeRegistered(message.getContent().getClass())) {
            Log.e(TAG, "sendMessage: message, registered content, conversation type and target id are required");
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
     * when {@code senderUserId} is the signed-in user, otherwise as received. Returns null when
     * something is missing or the content class is not registered.
     */
    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId,
                                              String senderUserId, MessageContent content) {
        if (type == null || TextUtils.isEmpty(targetId) || content == null
                || !isMessageTypeRegistered(content.getClass())) {
            Log.e(TAG, "insertMessage: conversation type, target id and registered content are required");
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

    /** The messages of one conversation, oldest first (a copy). */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = type == null ? null : mMessages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /** The cached user with {@code userId} (the signed-in one or one refreshed), or null. */
    public synchronized UserInfo getUserInfo(String userId) {
        return userId == null ? null : mUserInfoCache.get(userId);
    }

    /** The signed-in user set with {@link #setCurrentUserInfo}, or null. */
    public synchronized UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    public void addOnConversationChangedListener(OnConversationChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnConversationChangedListener(OnConversationChangedListener listener) {
        mListeners.remove(listener);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private void cache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            mUserInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    private void store(Message message) {
        message.setMessageId(++mLastMessageId);
        message.setSentTime(System.currentTimeMillis());
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = mMessages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mMessages.put(key, list);
        }
        list.add(message);
        final Conversation.ConversationType type = message.getConversationType();
        final String targetId = message.getTargetId();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (OnConversationChangedListener listener : mListeners) {
                    listener.onConversationChanged(type, targetId);
                }
            }
        });
    }
}
