/*
 * Holds the raw Alipay pay result map; getResultStatus returns null until parse has been called.
 */
package nat.alipay;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2 的返回）
 * resultStatus "9000" = 支付成功，"6001" = 用户取消
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
