/*
 * Lazily created singleton over the WeChat open SDK for login, webpage sharing, in-app payment and
 * mini-program launches. Every request resolves an IWXAPI through getApi, which re-registers
 * whenever a different non-blank appId is given, and uses the appId saved by register when nothing
 * is registered yet. The api and appId fields are therefore shared by all requests, and the last
 * registration wins. Each request checks that WeChat is installed, then stores the caller's tag in
 * pendingTag just before sending, so a newer request overwrites the tag of one still waiting.
 */
package nat.wechat;

import acc.kbs.app.TycApplication;
import acc.kbs.ui.BaseActivity;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.bridge.AppConstants;
import app.bridge.DataUtils;
import app.entity.LoginTexts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录、分享、支付、拉起小程序
 * WeChat answers through WXEntryActivity / WXPayEntryActivity, which broadcast them; receivers
 * compare getPendingTag() with their own toString() to know whether the answer is theirs.
 */
public class WxHelper {
    private static WxHelper instance;

    private IWXAPI api;
    private String appId;
    /**
     * Tag of the latest request that got past its install check; it is not cleared when an answer
     * arrives.
     */
    private String pendingTag;

    public static synchronized WxHelper getInstance() {
        if (instance == null) {
            instance = new WxHelper();
        }
        return instance;
    }

    /**
     * 注册 appId，并保存给 WXEntryActivity / WXPayEntryActivity 使用
     */
    public static void init(String appId) {
        getInstance().register(appId);
    }

    public static void registerApp(String appId) {
        init(appId);
    }

    /**
     * Builds a fresh IWXAPI on each call and saves appId through AppConstants, for the entry
     * activities and for getApi's fallback.
     */
    private void register(String appId) {
        Context context = TycApplication.getAppContext();
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        this.appId = appId;
        AppConstants.setWxAppId(context, appId);
    }

    /**
     * A blank appId uses the registered one (or the saved one when nothing is registered yet);
     * another appId is registered first.
     */
    private IWXAPI getApi(String appId) {
        // Example: registered with A, getApi("B") registers B, a later getApi(null) keeps B, and
        // getApi("A") registers A again.
        if (!TextUtils.isEmpty(appId) && !appId.equals(this.appId)) {
            register(appId);
        } else if (api == null) {
            // Nothing is registered in this instance yet, so the appId saved by an earlier
            // register is used.
            register(AppConstants.getWxAppId(TycApplication.getAppContext()));
        }
        return api;
    }

    public String getPendingTag() {
        return pendingTag;
    }

    /**
     * 微信授权登录
     * @return 1 已发起，0 未安装微信，2 发起失败
     */
    public int requestLogin(String appId, String tag) {
        IWXAPI wxApi = getApi(appId);
        // The install check comes before pendingTag is set, so a 0 result leaves the previous tag
        // in place.
        if (!wxApi.isWXAppInstalled()) {
            return 0;
        }
        pendingTag = tag;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A refused send maps to 2, which keeps it distinct from 0 for not installed.
        return wxApi.sendReq(req) ? 1 : 2;
    }

    /**
     * 分享网页 {"scene": 0 会话 / 1 朋友圈, "title", "desc", "url"}
     * @return 0 未发出
     */
    public int share(BaseActivity activity, String tag, String json) {
        // Sharing never switches appId; it uses whichever app is registered or saved.
        IWXAPI wxApi = getApi(null);
        if (!wxApi.isWXAppInstalled()) {
            return 0;
        }
        try {
            JSONObject obj = new JSONObject(json);
            WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(obj.optString("url")));
            msg.title = obj.optString("title");
            msg.description = obj.optString("desc");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Prefixing the current time with webpage keeps the transactions of separate shares
            // distinct.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // Any scene other than 1, including a missing key (optInt gives 0), shares to a chat
            // session.
            req.scene = (obj.optInt("scene") == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            pendingTag = tag;
            // 0 thus covers not installed, a refused send, and malformed JSON in the catch below.
            return wxApi.sendReq(req) ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 微信支付，json 为 PayReq 的字段
     */
    public boolean pay(String json, String tag) {
        try {
            JSONObject obj = new JSONObject(json);
            PayReq req = new PayReq();
            // Missing keys become empty strings through optString, and a blank appid makes getApi
            // keep the current registration.
            req.appId = obj.optString("appid");
            req.partnerId = obj.optString("partnerid");
            req.prepayId = obj.optString("prepayid");
            req.packageValue = obj.optString("package");
            req.nonceStr = obj.optString("noncestr");
            req.timeStamp = obj.optString("timestamp");
            req.sign = obj.optString("sign");
            // The api is resolved only after parsing, so malformed JSON fails before any
            // registration.
            IWXAPI wxApi = getApi(req.appId);
            if (!wxApi.isWXAppInstalled()) {
                return false;
            }
            pendingTag = tag;
            return wxApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 拉起小程序支付 {"userName", "path", "miniprogramType"}
     */
    public boolean miniProgramPay(String json, String tag) {
        try {
            JSONObject obj = new JSONObject(json);
            // A null appId keeps the registered app; a missing miniprogramType becomes 0.
            return launchMiniProgram(null, obj.optString("userName"), obj.optString("path"), obj.optInt("miniprogramType"), tag);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 杉德聚合支付：拉起收银台返回的小程序
     * subtitleText = wxAppId, buttonText = ghOriId, protocolText = pathUrl, sloganText = tokenId,
     * privacyText = miniProgramType
     */
    public boolean startSandPay(LoginTexts orderInfo, String tag) {
        // The token is appended straight to the path: "p/index?" with "t=1" gives "p/index?t=1",
        // and a null token adds nothing.
        String path = orderInfo.getProtocolText() + (orderInfo.getSloganText() == null ? "" : orderInfo.getSloganText());
        int type = DataUtils.parseIntOrZero(orderInfo.getPrivacyText());
        // The order's own appId is passed, so launching may re-register the SDK under it.
        return launchMiniProgram(orderInfo.getSubtitleText(), orderInfo.getButtonText(), path, type, tag);
    }

    private boolean launchMiniProgram(String appId, String userName, String path, int type, String tag) {
        IWXAPI wxApi = getApi(appId);
        if (!wxApi.isWXAppInstalled()) {
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = type;
        // As in the other requests, the tag is stored only after the install check passes.
        pendingTag = tag;
        return wxApi.sendReq(req);
    }
}
