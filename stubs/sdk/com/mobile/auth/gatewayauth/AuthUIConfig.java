// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth.gatewayauth): the look of the
// auth page. Sizes and offsets are in dp, offsets measured from the top of the page; 0 leaves a
// value at its default. Settings for parts this stand-in's page does not draw (phone number, logo,
// account switch, carrier terms, its own web page, orientation) are accepted and ignored.
package com.mobile.auth.gatewayauth;

import android.widget.ImageView;

public class AuthUIConfig {
    String privacyOneName;
    String privacyOneUrl;
    String privacyTwoName;
    String privacyTwoUrl;
    int privacyBaseColor;
    int privacyColor;
    String privacyBefore;
    int privacyMargin;
    int privacyOffsetY;
    int protocolLayoutGravity;
    int privacyTextSizeDp;
    boolean privacyState;
    boolean checkboxHidden;
    String checkedImgPath;
    String uncheckedImgPath;
    int checkBoxWidth;
    int checkBoxHeight;
    String packageName;
    String protocolAction;
    int statusBarColor;
    boolean navHidden;
    int navColor;
    boolean navReturnHidden;
    String navReturnImgPath;
    int navReturnImgWidth;
    int navReturnImgHeight;
    ImageView.ScaleType navReturnScaleType;
    String sloganText;
    int sloganTextColor;
    int sloganTextSizeDp;
    int sloganOffsetY;
    String logBtnText;
    int logBtnTextColor;
    int logBtnTextSizeDp;
    String logBtnBackgroundPath;
    int logBtnWidth;
    int logBtnHeight;
    int logBtnOffsetY;
    int logBtnLayoutGravity;
    int logBtnMarginLeftAndRight;
    boolean logBtnToastHidden;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyOneName = name;
            config.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            config.privacyTwoName = name;
            config.privacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int color) {
            config.privacyBaseColor = baseColor;
            config.privacyColor = color;
            return this;
        }

        public Builder setPrivacyBefore(String text) {
            config.privacyBefore = text;
            return this;
        }

        public Builder setPrivacyMargin(int margin) {
            config.privacyMargin = margin;
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            config.privacyOffsetY = offsetY;
            return this;
        }

        public Builder setProtocolLayoutGravity(int gravity) {
            config.protocolLayoutGravity = gravity;
            return this;
        }

        public Builder setPrivacyTextSizeDp(int size) {
            config.privacyTextSizeDp = size;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            config.privacyState = checked;
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            config.checkboxHidden = hidden;
            return this;
        }

        /**
         * Drawable resource name.
         */
        public Builder setCheckedImgPath(String name) {
            config.checkedImgPath = name;
            return this;
        }

        /**
         * Drawable resource name.
         */
        public Builder setUncheckedImgPath(String name) {
            config.uncheckedImgPath = name;
            return this;
        }

        public Builder setCheckBoxWidth(int width) {
            config.checkBoxWidth = width;
            return this;
        }

        public Builder setCheckBoxHeight(int height) {
            config.checkBoxHeight = height;
            return this;
        }

        public Builder setPackageName(String packageName) {
            config.packageName = packageName;
            return this;
        }

        /**
         * Intent action started for a privacy link, with extras "url" and "name".
         */
        public Builder setProtocolAction(String action) {
            config.protocolAction = action;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            config.navHidden = hidden;
            return this;
        }

        public Builder setNavColor(int color) {
            config.navColor = color;
            return this;
        }

        public Builder setNavReturnHidden(boolean hidden) {
            config.navReturnHidden = hidden;
            return this;
        }

        /**
         * Drawable resource name.
         */
        public Builder setNavReturnImgPath(String name) {
            config.navReturnImgPath = name;
            return this;
        }

        public Builder setNavReturnImgWidth(int width) {
            config.navReturnImgWidth = width;
            return this;
        }

        public Builder setNavReturnImgHeight(int height) {
            config.navReturnImgHeight = height;
            return this;
        }

        public Builder setNavReturnScaleType(ImageView.ScaleType scaleType) {
            config.navReturnScaleType = scaleType;
            return this;
        }

        public Builder setSloganText(String text) {
            config.sloganText = text;
            return this;
        }

        public Builder setSloganTextColor(int color) {
            config.sloganTextColor = color;
            return this;
        }

        public Builder setSloganTextSizeDp(int size) {
            config.sloganTextSizeDp = size;
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            config.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            config.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int size) {
            config.logBtnTextSizeDp = size;
            return this;
        }

        /**
         * Drawable resource name.
         */
        public Builder setLogBtnBackgroundPath(String name) {
            config.logBtnBackgroundPath = name;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            config.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            config.logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            config.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnLayoutGravity(int gravity) {
            config.logBtnLayoutGravity = gravity;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int margin) {
            config.logBtnMarginLeftAndRight = margin;
            return this;
        }

        /**
         * true: no toast when login is tapped with the privacy box unticked.
         */
        public Builder setLogBtnToastHidden(boolean hidden) {
            config.logBtnToastHidden = hidden;
            return this;
        }

        // Not drawn by this stand-in's page.

        public Builder setVendorPrivacyPrefix(String prefix) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            return this;
        }

        public Builder setProtocolGravity(int gravity) {
            return this;
        }

        public Builder setLightColor(boolean light) {
            return this;
        }

        public Builder setBottomNavColor(int color) {
            return this;
        }

        public Builder setWebNavReturnImgPath(String name) {
            return this;
        }

        public Builder setWebNavTextSizeDp(int size) {
            return this;
        }

        public Builder setWebNavTextColor(int color) {
            return this;
        }

        public Builder setWebViewStatusBarColor(int color) {
            return this;
        }

        public Builder setWebNavColor(int color) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumberSizeDp(int size) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return this;
        }

        public Builder setLoadingImgPath(String name) {
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
