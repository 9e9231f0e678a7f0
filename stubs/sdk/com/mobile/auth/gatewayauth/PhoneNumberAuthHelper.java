// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth.gatewayauth), a sign-in
// service that can't be had here (no carrier gateway, no phone number is read). getLoginToken
// shows the registered XML layout in a full-screen dialog with the login button and the privacy
// row drawn from AuthUIConfig. Token results: 600001 when the page is shown, 600000 with a random
// token when login is tapped with the privacy terms agreed, 700000 (onTokenFailed) on Back.
// Everything runs on the main thread.
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";
    // Tags of the page's own views (find them with findViewWithTag).
    private static final String TAG_LOGIN = "authsdk_login_view";
    private static final String TAG_CHECKBOX = "authsdk_checkbox_view";
    private static final String TAG_PRIVACY_BEFORE = "authsdk_privacy_before";
    private static final String TAG_PRIVACY_ONE = "authsdk_privacy_one";
    private static final String TAG_PRIVACY_TWO = "authsdk_privacy_two";
    private static final String TAG_NAV_RETURN = "authsdk_nav_return";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private Context context;
    private TokenResultListener tokenListener;
    private AuthUIControlClickListener clickListener;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private boolean expandCheckedScope;
    private boolean userControlCancel;
    private Runnable pendingShow;
    private Dialog authPage;
    private boolean checked;
    private ImageView checkBox;
    private TextView loginButton;
    private ProgressBar loading;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.tokenListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /**
     * There is no carrier gateway to check the key with.
     */
    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthListener(TokenResultListener listener) {
        tokenListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /**
     * This stand-in takes no view configs, so there is none to remove.
     */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /**
     * true: a tap on the text before the privacy names ticks the box too.
     */
    public void expandAuthPageCheckedScope(boolean expand) {
        expandCheckedScope = expand;
    }

    /**
     * The app closes the page itself: Back and the return button only report 700000 and the page
     * stays until quitLoginPage.
     */
    public void userControlAuthPageCancel() {
        userControlCancel = true;
    }

    /**
     * The page is a dialog over the calling activity, so closing it always returns there.
     */
    public void closeAuthPageReturnBack(boolean returnBack) {
    }

    /**
     * "CMCC", "CUCC", "CTCC" from the SIM (or network) operator code, "" when unknown.
     */
    public String getCurrentCarrierName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            operator = tm.getNetworkOperator();
        }
        switch (operator == null ? "" : operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                return "";
        }
    }

    /**
     * Shows the auth page on the next main-loop turn (after the caller has configured it).
     */
    public void getLoginToken(final Context pageContext, int timeoutMs) {
        // The timeoutMs argument is ignored here. The page is always shown and no timeout failure
        // is ever reported, whereas the real SDK reports a failure through onTokenFailed when
        // getting the token takes longer than this.
        handler.removeCallbacks(pendingShow);
        pendingShow = new Runnable() {
            @Override
            public void run() {
                pendingShow = null;
                showAuthPage(pageContext);
            }
        };
        handler.post(pendingShow);
    }

    public void hideLoginLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
            loginButton.setEnabled(true);
        }
    }

    public void quitLoginPage() {
        handler.removeCallbacks(pendingShow);
        pendingShow = null;
        if (authPage != null) {
            if (authPage.isShowing()) {
                authPage.dismiss();
            }
            authPage = null;
            checkBox = null;
            loginButton = null;
            loading = null;
        }
    }

    private void showAuthPage(final Context ctx) {
        quitLoginPage();
        final AuthUIConfig config = uiConfig;
        checked = config.privacyState;

        FrameLayout root = new FrameLayout(ctx);
        root.setBackgroundColor(Color.WHITE);
        int top = 0;
        if (!config.navHidden) {
            top = dp(ctx, 50);
            FrameLayout nav = new FrameLayout(ctx);
            if (config.navColor != 0) {
                nav.setBackgroundColor(config.navColor);
            }
            ImageView back = new ImageView(ctx);
            back.setTag(TAG_NAV_RETURN);
            back.setImageResource(drawableId(ctx, config.navReturnImgPath));
            if (config.navReturnScaleType != null) {
                back.setScaleType(config.navReturnScaleType);
            }
            back.setVisibility(config.navReturnHidden ? View.GONE : View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick(ctx, "700000", null);
                    onBack();
                }
            });
            FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(size(ctx, config.navReturnImgWidth),
                    size(ctx, config.navReturnImgHeight), Gravity.LEFT | Gravity.CENTER_VERTICAL);
            backParams.leftMargin = dp(ctx, 12);
            nav.addView(back, backParams);
            root.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top));
        }

        View custom = null;
        if (xmlConfig != null) {
            custom = LayoutInflater.from(ctx).inflate(xmlConfig.layoutId, root, false);
            root.addView(custom, topParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, top));
        }

        TextView slogan = new TextView(ctx);
        slogan.setText(config.sloganText);
        setTextStyle(slogan, config.sloganTextColor, config.sloganTextSizeDp);
        root.addView(slogan, topParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL, top + dp(ctx, config.sloganOffsetY)));

        loginButton = new TextView(ctx);
        loginButton.setTag(TAG_LOGIN);
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setText(config.logBtnText);
        setTextStyle(loginButton, config.logBtnTextColor, config.logBtnTextSizeDp);
        int btnBg = drawableId(ctx, config.logBtnBackgroundPath);
        if (btnBg != 0) {
            loginButton.setBackgroundResource(btnBg);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick(ctx);
            }
        });
        int btnGravity = config.logBtnLayoutGravity != 0 ? config.logBtnLayoutGravity : Gravity.CENTER_HORIZONTAL;
        FrameLayout.LayoutParams btnParams = topParams(config.logBtnWidth > 0 ? dp(ctx, config.logBtnWidth) : ViewGroup.LayoutParams.MATCH_PARENT,
                size(ctx, config.logBtnHeight), btnGravity, top + dp(ctx, config.logBtnOffsetY));
        btnParams.leftMargin = btnParams.rightMargin = dp(ctx, config.logBtnMarginLeftAndRight);
        root.addView(loginButton, btnParams);

        loading = new ProgressBar(ctx);
        loading.setVisibility(View.GONE);
        root.addView(loading, topParams(ViewGroup.LayoutParams.WRAP_CONTENT, size(ctx, config.logBtnHeight),
                Gravity.CENTER_HORIZONTAL, top + dp(ctx, config.logBtnOffsetY)));

        LinearLayout privacy = new LinearLayout(ctx);
        privacy.setOrientation(LinearLayout.HORIZONTAL);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new ImageView(ctx);
        checkBox.setTag(TAG_CHECKBOX);
        checkBox.setVisibility(config.checkboxHidden ? View.GONE : View.VISIBLE);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
        privacy.addView(checkBox, new LinearLayout.LayoutParams(size(ctx, config.checkBoxWidth), size(ctx, config.checkBoxHeight)));
        setChecked(checked);
        TextView before = addPrivacyText(privacy, config.privacyBefore, config.privacyBaseColor);
        before.setTag(TAG_PRIVACY_BEFORE);
        if (expandCheckedScope && !config.checkboxHidden) {
            before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(!checked);
                }
            });
        }
        addPrivacyLink(ctx, privacy, TAG_PRIVACY_ONE, config.privacyOneName, config.privacyOneUrl);
        if (!TextUtils.isEmpty(config.privacyOneName) && !TextUtils.isEmpty(config.privacyTwoName)) {
            addPrivacyText(privacy, "和", config.privacyBaseColor);
        }
        addPrivacyLink(ctx, privacy, TAG_PRIVACY_TWO, config.privacyTwoName, config.privacyTwoUrl);
        int privacyGravity = config.protocolLayoutGravity != 0 ? config.protocolLayoutGravity : Gravity.CENTER_HORIZONTAL;
        FrameLayout.LayoutParams privacyParams = topParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                privacyGravity, top + dp(ctx, config.privacyOffsetY));
        privacyParams.leftMargin = privacyParams.rightMargin = dp(ctx, config.privacyMargin);
        root.addView(privacy, privacyParams);

        // The real SDK shows its auth page in an activity of its own. This stub instead builds a
        // Dialog on the caller's context, so pageContext must be one that can host a window, such
        // as an activity. A Dialog on an application context fails when shown.
        Dialog page = new Dialog(ctx, android.R.style.Theme_Material_Light_NoActionBar) {
            @Override
            public void onBackPressed() {
                onBack();
            }
        };
        page.setCancelable(false);
        page.setContentView(root);
        Window window = page.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (config.statusBarColor != 0) {
            window.setStatusBarColor(config.statusBarColor);
        }
        if (custom != null) {
            xmlConfig.delegate.setRootView(custom);
            xmlConfig.delegate.onViewCreated(custom);
        }
        authPage = page;
        page.show();
        reportToken(true, "600001", "唤起授权页成功", null);
    }

    private void onBack() {
        reportToken(false, "700000", "用户取消操作", null);
        if (!userControlCancel) {
            quitLoginPage();
        }
    }

    private void onLoginClick(Context ctx) {
        reportClick(ctx, "700002", "{\"isChecked\":" + checked + "}");
        if (!checked) {
            if (!uiConfig.logBtnToastHidden) {
                Toast.makeText(ctx, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        loginButton.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        // The real SDK's token is one the app's server exchanges with Aliyun for the phone number.
        // This random 32-character hex string has no phone number behind it and cannot be
        // exchanged.
        reportToken(true, "600000", "获取token成功", UUID.randomUUID().toString().replace("-", ""));
    }

    private void setChecked(boolean value) {
        checked = value;
        int res = drawableId(checkBox.getContext(), checked ? uiConfig.checkedImgPath : uiConfig.uncheckedImgPath);
        if (res != 0) {
            checkBox.setImageResource(res);
        }
    }

    private void openProtocol(Context ctx, String url, String name) {
        if (TextUtils.isEmpty(uiConfig.protocolAction)) {
            return;
        }
        Intent intent = new Intent(uiConfig.protocolAction);
        if (!TextUtils.isEmpty(uiConfig.packageName)) {
            intent.setPackage(uiConfig.packageName);
        }
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        ctx.startActivity(intent);
    }

    private void reportClick(Context ctx, String code, String json) {
        if (clickListener != null) {
            clickListener.onClick(code, ctx, json);
        }
    }

    private void reportToken(boolean success, String code, String msg, String token) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("msg", msg);
            ret.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reporter.loggerEnable) {
            Log.d(TAG, ret.toString());
        }
        if (tokenListener == null) {
            return;
        }
        if (success) {
            tokenListener.onTokenSuccess(ret.toString());
        } else {
            tokenListener.onTokenFailed(ret.toString());
        }
    }

    private TextView addPrivacyText(LinearLayout row, String text, int color) {
        TextView view = new TextView(row.getContext());
        view.setText(text);
        setTextStyle(view, color, uiConfig.privacyTextSizeDp);
        row.addView(view);
        return view;
    }

    private void addPrivacyLink(final Context ctx, LinearLayout row, String tag, final String name, final String url) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        TextView link = addPrivacyText(row, name, uiConfig.privacyColor);
        link.setTag(tag);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocol(ctx, url, name);
            }
        });
    }

    private static void setTextStyle(TextView view, int color, int sizeDp) {
        if (color != 0) {
            view.setTextColor(color);
        }
        if (sizeDp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        }
    }

    private static FrameLayout.LayoutParams topParams(int width, int height, int gravity, int topMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | gravity);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * A size in dp, WRAP_CONTENT when not set.
     */
    private static int size(Context ctx, int valueDp) {
        return valueDp > 0 ? dp(ctx, valueDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static int dp(Context ctx, int valueDp) {
        return Math.round(valueDp * ctx.getResources().getDisplayMetrics().density);
    }

    private static int drawableId(Context ctx, String name) {
        return TextUtils.isEmpty(name) ? 0 : ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }
}
