package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/*
 * 本地存储相关
 */
public class StorageUtils {
    /**
     * 获取Android Id
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 缓存目录路径
     */
    public static String getCacheDirPath(String type) {
        Context context = TycApplication.getAppContext();
        // getExternalCacheDir returns null when shared storage is unavailable; the app's internal
        // cache folder is used then.
        File cacheFile = context.getExternalCacheDir();
        if (cacheFile == null) {
            cacheFile = context.getCacheDir();
        }
        // An empty or null type returns the cache root itself. Otherwise a subfolder path is
        // appended without creating it.
        String path = cacheFile + (TextUtils.isEmpty(type) ? "" : File.separator + type);
        return path;
    }

    /**
     * 缓存目录，不存在时创建
     */
    public static File makeCacheDir(String type) {
        File dir = new File(getCacheDirPath(type));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * sd卡是否存在
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 外部私有目录
     */
    public static String getExternalFilesPath(String type) {
        Context context = TycApplication.getAppContext();
        // getExternalFilesDir returns null when external storage is not mounted; the app's
        // internal files folder is used then.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = TextUtils.isEmpty(type) ? context.getFilesDir() : new File(context.getFilesDir(), type);
        }
        return dir.getAbsolutePath();
    }

    /**
     * 外部私有缓存目录
     */
    public static String getExternalCachePath(String type) {
        Context context = TycApplication.getAppContext();
        String path;
        // API 19 and later use the first entry of getExternalCacheDirs, the primary external
        // volume. Older releases use the single-directory call. Without shared storage the entry
        // is null and the app's internal cache folder is used.
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = context.getExternalCacheDirs()[0];
        } else {
            dir = context.getExternalCacheDir();
        }
        path = (dir == null ? context.getCacheDir() : dir) + (TextUtils.isEmpty(type) ? "" : File.separator + type);
        return path;
    }
}
