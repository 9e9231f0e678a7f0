/*
 * Downloads a URL into the app's "download" cache folder, naming the final file by UrlHasher.hash
 * of the URL, so a repeat request for the same URL returns the existing file without touching the
 * network. Bytes stream into a time-stamped .tmp file, which is renamed to the final name only if
 * at least one byte arrived with no exception; otherwise it is deleted and "" is returned. The
 * work is blocking network and disk I/O, so it belongs off the main thread.
 */
package app.bridge;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 下载
 */
public class FileDownloader {

    /**
     * Returns destFile when the rename succeeds and null when it returns false or throws; the old
     * target is deleted first so the rename does not collide with it.
     */
    private static File replaceFile(File tempFile, File destFile) {
        if (destFile.exists()) {
            destFile.delete();
        }
        if (destFile != null) {
            try {
                if (tempFile.renameTo(destFile)) {
                    return destFile;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            destFile = null;
        }
        return destFile;
    }

    /**
     * 下载文件
     */
    public static String downloadFile(final String realUrl) {
        if (TextUtils.isEmpty(realUrl)) {
            return "";
        }
        // 先写缓存tmp文件, 下载好后转正, 防止缓存文件出现空文件
        String cacheName = new SimpleDateFormat("HHmmssSSS").format(new Date()) + ".tmp";
        String cacheDir = StorageUtils.getCacheDirPath(AppConstants.downloadDir);
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        // The same URL always maps to the same final file name.
        String filePath = new File(cacheDir, UrlHasher.hash(realUrl)).getAbsolutePath();
        File cacheFile = new File(filePath);
        // A cached file is returned with no freshness check.
        if (cacheFile.exists() && cacheFile.isFile()) {
            return cacheFile.getAbsolutePath();
        }
        File cacheTmp = new File(cacheDir + cacheName);
        if (cacheTmp.exists() && cacheTmp.isFile()) {
            cacheTmp.delete();
        }
        InputStream inputStream = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        // Starts true and is cleared by an exception or by a download of zero bytes.
        boolean success = true;
        long downloadSize = 0;
        // 判断是否成功下载
        try {
            // 统一资源
            URL url = new URL(realUrl);
            // 连接类的父类，抽象类
            URLConnection urlConnection = url.openConnection();
            // http的连接类
            conn = (HttpURLConnection) urlConnection;
            conn.setDoInput(true);
            // 设置是否使用缓存
            conn.setUseCaches(false);
            // 5 s to connect, and up to 60 s for each read.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestMethod("GET");
            // Asks the server to close the connection instead of keeping it alive for reuse.
            conn.setRequestProperty("Connection", "close");
            // Any non-200 status skips the read, leaving downloadSize at 0, which the finally
            // block counts as a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                // 文件太大可能会出现内存不足, 所以输出到文件
                fos = new FileOutputStream(cacheTmp);
                // 10KB 缓冲区
                byte[] buffer = new byte[1024 * 10];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                    // Flushed after each 10 KB chunk.
                    fos.flush();
                    downloadSize += read;
                }
            }
        } catch (Exception e) {
            success = false;
        } finally {
            // An empty 200 body counts as a failure even though nothing threw.
            if (downloadSize == 0) { //开始下载文件时大小为0或者下载出错均为下载失败
                success = false;
            }

            // Each resource closes in its own try, so one failed close does not skip the others.
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        if (!success) {
            cacheTmp.delete();
        }
        // Only here does the temp file become the cached file that later calls return.
        if (success) {
            File cacheFinal = replaceFile(cacheTmp, cacheFile);
            // If the rename fails, replaceFile returns null and the download counts as failed.
            return cacheFinal == null ? "" : cacheFinal.getAbsolutePath();
        }
        return "";
    }
}
