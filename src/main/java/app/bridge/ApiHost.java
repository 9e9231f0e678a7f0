package app.bridge;

import acc.kbs.app.TycApplication;

import money.sokuba.com.R;

/**
 * 接口地址：根地址来自字符串资源 api_base_url（以 / 结尾），H5 相对路径拼在其后
 */
public class ApiHost {

    public static String getBaseUrl() {
        return TycApplication.getAppContext().getString(R.string.api_base_url);
    }

    /**
     * 相对路径转为完整地址，http 开头的地址原样返回
     */
    public static String toFullUrl(String url) {
        // Also true for "https" and for any path that starts with "http". A null url throws.
        if (url.startsWith("http")) {
            return url;
        }
        // No slash is added here, so url should not start with one.
        return getBaseUrl() + url;
    }
}
