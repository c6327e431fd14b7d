/*
 * Stand-in for the Alipay payment SDK's PayTask (not served by any registry; billing is not
 * rebuilt): only the members this app calls. No payment is ever made: payV2 answers "6001" (the
 * user cancelled) unless a test has called setNextResult, which only changes the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * payV2 ignores both arguments, shows nothing and returns at once with an empty result, unlike
 * Alipay's PayTask, which opens checkout and waits for the user.
 */
public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus that the next payV2 call answers (e.g. "9000"), then back to
     * "6001". null clears it.
     */
    public static synchronized void setNextResult(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeNextResult() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status != null ? status : "6001";
    }

    /** Returns a map with keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeNextResult();
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", "");
        answer.put("memo", memoFor(status));
        return answer;
    }

    private static String memoFor(String status) {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "";
        }
    }
}
