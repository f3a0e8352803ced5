// Stand-in for Huawei HMS Agent (push SDK helper): com.huawei.android.hms.agent.push.handler.GetTokenHandler.
// Not the vendor's code; written from the app's callers only.
package com.huawei.android.hms.agent.push.handler;

/** Receives the result of {@code HMSAgent.Push.getToken}: 0 on success, a negative code otherwise. */
public interface GetTokenHandler {
    void onResult(int rst);
}
