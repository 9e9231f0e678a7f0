// Stand-in for the SandPay "HM" cashier SDK (com.pay.hmpaytypelibrary.base): the cashier's answer.
package com.pay.hmpaytypelibrary.base;

public interface OnPayResultListener {
    void onError(String msg);

    void onSuccess(OrderInfo orderInfo);
}
