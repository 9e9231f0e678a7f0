/*
 * Saves an H5 share picture to the gallery. show runs savePicture on a new thread and reports
 * success or failure on the UI thread. savePicture downloads the file, reads only its bounds to
 * confirm it is a picture and learn its type, and copies it into the share cache folder. It then
 * inserts a MediaStore entry and copies the file into that entry's stream.
 */
package nat.share;

import acc.kbs.ui.BaseActivity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.bridge.AppConstants;
import app.bridge.FileDownloader;
import app.bridge.StorageUtils;
import nat.io.IoUtils;

import org.json.JSONObject;

/**
 * H5 分享图片：下载后存到 shareDir 并加入相册
 */
public class SharePicHelper {

    /**
     * @param json {"url": 图片地址}；下载在子线程，结果在主线程提示
     */
    public static void show(final BaseActivity activity, final String json) {
        // Any exception, including bad JSON, counts as failure and shows the warning.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    saved = savePicture(activity, new JSONObject(json).optString("url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean succ = saved;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (succ) {
                            activity.showSuccessInfo("图片已保存到相册", 0);
                        } else {
                            activity.showWarningInfo("图片保存失败", 0);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean savePicture(Context context, String url) throws IOException {
        String downloaded = FileDownloader.downloadFile(url);
        if (TextUtils.isEmpty(downloaded)) {
            return false;
        }
        // 只读尺寸：解不出尺寸的不是图片；解码器未给出类型时按 jpeg 登记
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(downloaded, options);
        // A width of 0 or less means the decoder could not read the file as a picture.
        if (options.outWidth <= 0) {
            return false;
        }
        String mimeType = (options.outMimeType != null) ? options.outMimeType : "image/jpeg";

        File dir = StorageUtils.makeCacheDir(AppConstants.shareDir);
        // The extension comes from the MIME subtype, e.g. image/png gives share_<millis>.png.
        String name = "share_" + System.currentTimeMillis() + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        File file = new File(dir, name);
        // The file is copied into shareDir first; the gallery copy below is made from this file.
        copy(new File(downloaded), new FileOutputStream(file));

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // RELATIVE_PATH exists from Android Q and places the entry under Pictures; older versions
        // leave it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri means no gallery entry was created; the copy in shareDir is kept.
        if (uri == null) {
            return false;
        }
        copy(file, resolver.openOutputStream(uri));
        return true;
    }

    /**
     * IoUtils.copy closes the input, and the finally closes out even when the copy throws.
     */
    private static void copy(File src, OutputStream out) throws IOException {
        try {
            IoUtils.copy(new FileInputStream(src), out);
        } finally {
            out.close();
        }
    }
}
