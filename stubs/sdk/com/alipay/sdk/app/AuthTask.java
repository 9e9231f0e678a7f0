// Stand-in for the Alipay SDK (com.alipay.sdk.app.AuthTask), a sign-in service that can't be had
// here: every authorisation answers not granted, resultStatus "6001" (cancelled) with a memo and
// an empty result. Only a test's own call to setTestAnswer gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    private static volatile Map<String, String> testAnswer;

    public AuthTask(Activity activity) {
    }

    /**
     * For tests only: the map every later authV2 returns (a copy); null restores the default answer.
     */
    public static void setTestAnswer(Map<String, String> answer) {
        testAnswer = answer;
    }

    /**
     * Blocks like the real call, so callers run it off the main thread; answers on that thread.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        // authInfo is ignored, and no Alipay sign-in screen is shown.
        return PayTask.answer(testAnswer);
    }
}
