// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth.gatewayauth): clicks on the
// auth page's own controls, e.g. code "700002" (login button) with {"isChecked":...}.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
