/*
 * Base for managers that each own one HttpCommand named by the task name given at construction.
 * init creates and initialises it, unInit or uninit releases it, and cancelRequest forwards a
 * request flag to it.
 */
package com.health.client.common.engine;

import android.content.Context;


public class BaseMgr {
    private static final String TAG = BaseMgr.class.getSimpleName();

    protected HttpCommand mRPCClient;

    private String mTaskName;

    protected BaseMgr(String taskName) {
        this.mTaskName = taskName;
    }

    public void init(Context context) {
        mRPCClient = new HttpCommand(mTaskName);
        mRPCClient.init(context);
    }

    public void unInit() {
        if (mRPCClient != null) {
            mRPCClient.uninit();
        }
    }

    /**
     * Same as unInit, the name the common managers call.
     */
    public void uninit() {
        unInit();
    }

    public void cancelRequest(int mRequestFlag) {
        // Needs init to have run first, because mRPCClient is only assigned there.
        mRPCClient.cancel(mRequestFlag);
    }
}
