// Stand-in for Huawei HMS Agent (push SDK helper): com.huawei.android.hms.agent.common.handler.ConnectHandler.
// Not the vendor's code; written from the app's callers only.
package com.huawei.android.hms.agent.common.handler;

/** Receives the result of {@code HMSAgent.connect}: 0 on success, a negative code otherwise. */
public interface ConnectHandler {
    void onConnect(int rst);
}
