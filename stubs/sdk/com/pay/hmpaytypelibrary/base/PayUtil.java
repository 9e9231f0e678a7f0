// Stand-in for the SandPay "HM" cashier SDK (com.pay.hmpaytypelibrary.base.PayUtil), a billing
// service that can't be had here: every order answers onError. Only a test's own call to
// setTestOrderInfo makes the cashier hand back an OrderInfo instead.
package com.pay.hmpaytypelibrary.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayUtil {
    private static volatile OrderInfo testOrderInfo;

    /**
     * For tests only: the order every later HmCashierPaySingle hands to onSuccess; null restores
     * the onError answer.
     */
    public static void setTestOrderInfo(OrderInfo orderInfo) {
        testOrderInfo = orderInfo;
    }

    /**
     * The answer comes later on the main thread, as from the real cashier.
     */
    public static void HmCashierPaySingle(Activity activity, String json, final OnPayResultListener listener) {
        final OrderInfo orderInfo = testOrderInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (orderInfo != null) {
                    listener.onSuccess(orderInfo);
                } else {
                    listener.onError("收银台不可用");
                }
            }
        });
    }
}
