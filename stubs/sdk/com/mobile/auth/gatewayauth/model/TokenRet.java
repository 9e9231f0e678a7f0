// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth.gatewayauth.model): a token
// result, JSON {"code", "msg", "token"}. Codes: 600001 auth page shown, 600000 token obtained,
// 700000 cancelled by the user.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String token;

    public static TokenRet fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        TokenRet ret = new TokenRet();
        ret.code = obj.optString("code");
        // Unlike the SDK's TokenRet, this stub keeps no msg.
        ret.token = obj.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
