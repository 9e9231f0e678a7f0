// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service that can't be had
// here: every payment answers unpaid, resultStatus "6001" (cancelled) with a memo and an empty
// result. Only a test's own call to setTestAnswer gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the map every later payV2 returns (a copy); null restores the unpaid answer.
     */
    public static void setTestAnswer(Map<String, String> answer) {
        testAnswer = answer;
    }

    /**
     * Blocks like the real call, so callers run it off the main thread; answers on that thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading and shows no payment screen, unlike Alipay's payV2.
        return answer(testAnswer);
    }

    /**
     * A copy of the test's answer when one is set, else the cancelled one; AuthTask answers alike.
     */
    static Map<String, String> answer(Map<String, String> testAnswer) {
        if (testAnswer != null) {
            return new HashMap<String, String>(testAnswer);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
