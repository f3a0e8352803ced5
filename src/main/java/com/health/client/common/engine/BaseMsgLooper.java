/*
 * Keeps a list of listeners for each key, and every change to the map happens under the object's
 * lock. push copies the list for a key while holding the lock, then calls the listeners outside
 * it. Because of that copy, a listener may register or unregister during dispatch without breaking
 * the loop, and such changes only apply from the next push.
 */
package com.health.client.common.engine;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息分发：请求结果以API路径(或命令名)为键，在主线程中发给该键下注册的所有接收者。
 */
public class BaseMsgLooper {

    public interface OnMsgListener {
        void onMsg(Message msg);
    }

    private final HashMap<String, List<OnMsgListener>> mReceivers = new HashMap<String, List<OnMsgListener>>();

    public synchronized void registerMsgReceiver(String key, OnMsgListener listener) {
        List<OnMsgListener> listeners = mReceivers.get(key);
        if (listeners == null) {
            listeners = new ArrayList<OnMsgListener>();
            mReceivers.put(key, listeners);
        }
        // contains uses equals, so registering the same listener twice still gives it one call per
        // push.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterMsgReceiver(String key, OnMsgListener listener) {
        List<OnMsgListener> listeners = mReceivers.get(key);
        if (listeners != null) {
            // The key's list stays in the map even when it becomes empty.
            listeners.remove(listener);
        }
    }

    /** 在主线程中调用；接收者可在处理中注册或注销 */
    public void push(String key, Message msg) {
        List<OnMsgListener> listeners;
        synchronized (this) {
            List<OnMsgListener> registered = mReceivers.get(key);
            if (registered == null) {
                // A key with no receivers drops the message.
                return;
            }
            // Copying the list inside the lock means later changes to the registered list cannot
            // affect this loop.
            listeners = new ArrayList<OnMsgListener>(registered);
        }
        for (OnMsgListener listener : listeners) {
            listener.onMsg(msg);
        }
    }
}
