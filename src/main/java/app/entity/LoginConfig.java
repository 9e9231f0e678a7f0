/*
 * Parses a login configuration JSON string into a mutable settings object: a protocol link, a
 * privacy link, an app id, an SDK type string, an auth secret, login options, privacy text styling
 * and agreement settings. fromJson fills every field from the JSON and uses defaults for missing
 * keys. The getters and setters pass values through unchanged.
 */
package app.entity;

import app.bridge.DataUtils;

import org.json.JSONObject;

public class LoginConfig {
    private String protocolUrl;
    private String privacyUrl;
    private String wxAppid;
    private String sdkType;
    private String authSecret;

    /**
     * Kept as the raw string from JSON and not split into separate options.
     */
    private String loginOptions;
    private String privacyBefore;
    private String privacyColor;
    private boolean agreeDef;
    private String agreeTips;
    /**
     * Both agreeType and sloganVer fall back to 0 when their keys are absent.
     */
    private int agreeType;
    private int sloganVer;

    /**
     * Returns null when data is blank or is not a valid JSON object, since the parse exception is
     * caught and printed. Once parsing succeeds, every field is set: missing string keys become
     * empty strings through optString, a missing agreeDef becomes false and missing ints become 0.
     */
    public static LoginConfig fromJson(String data) {
        LoginConfig config = null;
        if (!DataUtils.isBlank(data)) {
            try {
                JSONObject object = new JSONObject(data);
                LoginConfig parsed = new LoginConfig();
                parsed.setAuthSecret(object.optString("authSecret"));
                parsed.setLoginOptions(object.optString("loginOptions"));
                parsed.setWxAppid(object.optString("wxAppid"));
                parsed.setProtocolUrl(object.optString("protocolUrl"));
                String privacyUrl = object.optString("privacyUrl");
                // A blank or missing privacyUrl falls back to the relative path home/privacy; for
                // example, "privacyUrl": "" yields home/privacy, so getPrivacyUrl is non-blank
                // after fromJson.
                parsed.setPrivacyUrl(DataUtils.isBlank(privacyUrl)
                        ? "home/privacy" : privacyUrl);

                parsed.noop(object.optString("loginBtn"));
                // The explicit "" default gives the same result as the one-argument optString used
                // for the other strings.
                parsed.setSdkType(object.optString("sdkType", ""));
                parsed.setAgreeDef(object.optBoolean("agreeDef"));
                parsed.setAgreeTips(object.optString("agreeTips", ""));
                parsed.setAgreeType(object.optInt("agreeType", 0));
                parsed.setPrivacyBefore(object.optString("privacyBefore"));
                parsed.setPrivacyColor(object.optString("privacyColor"));
                parsed.setSloganVer(object.optInt("sloganVer", 0));
                config = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public String getAgreeTips() {
        return agreeTips;
    }

    public void setAgreeTips(String agreeTips) {
        this.agreeTips = agreeTips;
    }

    public void setAgreeDef(boolean agreeDef) {
        this.agreeDef = agreeDef;
    }

    public void setAgreeType(int agreeType) {
        this.agreeType = agreeType;
    }

    public int getAgreeType() {
        return agreeType;
    }

    public void setSloganVer(int sloganVer) {
        this.sloganVer = sloganVer;
    }

    public void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    // 登录按钮配置不保存
    public void noop(String loginBtn) {

    }

    public String getLoginOptions() {
        return loginOptions;
    }

    public void setLoginOptions(String loginOptions) {
        this.loginOptions = loginOptions;
    }

    public String getPrivacyBefore() {
        return privacyBefore;
    }

    public void setPrivacyBefore(String privacyBefore) {
        this.privacyBefore = privacyBefore;
    }

    public String getPrivacyColor() {
        return privacyColor;
    }

    public void setPrivacyColor(String privacyColor) {
        this.privacyColor = privacyColor;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public int getSloganVer() {
        return sloganVer;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    public boolean isAgreeDef() {
        return agreeDef;
    }
}
