/*
 * Parses the map returned by an Alipay auth call. resultStatus is copied as is. The result string
 * is split on & into key=value items, and only result_code and auth_code are kept, optionally with
 * one pair of surrounding quotes or braces removed.
 */
package nat.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果（AuthTask.authV2 的返回）
 * resultStatus "9000" = 成功; result 为 "&" 分隔的 key=value，其中 result_code "200" = 授权成功,
 * auth_code 为授权码
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // With no result string, resultCode and authCode stay null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String item : result.split("&")) {
            // Items with no '=' or a leading '=' are skipped; only the first '=' splits, so a
            // value may itself contain '='.
            int index = item.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = item.substring(0, index);
            String value = item.substring(index + 1);
            if (removeBrackets) {
                // e.g. result_code="200" gives 200 when removeBrackets is true, or "200" with the
                // quotes when it is false.
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /**
     * 去掉值两边的引号或花括号
     */
    private static String removeBrackets(String value) {
        // Strips one matching pair only: "{x}" in quotes becomes {x}; a lone quote stays because
        // the length must be at least 2.
        if (value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\""))
                || (value.startsWith("{") && value.endsWith("}")))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
