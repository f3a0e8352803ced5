package com.health.rehabair.doctor.store;

import java.util.Map;

/**
 * 支付宝支付结果：解析 SDK 返回的结果 Map 中的 resultStatus、result 和 memo。
 * resultStatus "9000" means paid; the result is only the synchronous notice, the server's
 * asynchronous notification is what counts. A null map leaves every field null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            if ("resultStatus".equals(key)) {
                resultStatus = entry.getValue();
            } else if ("result".equals(key)) {
                result = entry.getValue();
            } else if ("memo".equals(key)) {
                memo = entry.getValue();
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * 支付状态码, e.g. "9000" 成功, "6001" 用户取消
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
