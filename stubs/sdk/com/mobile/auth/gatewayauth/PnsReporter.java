// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth.gatewayauth): the SDK's
// reporter; with the logger enabled the auth page's results are written to the Android log.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
