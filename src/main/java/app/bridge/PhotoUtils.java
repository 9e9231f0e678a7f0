package app.bridge;

import acc.kbs.app.TycApplication;
import acc.kbs.ui.JhCropActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.entity.UploadImgInfo;
import nat.io.IoUtils;

/*
 * 拍照、裁剪图片
 */
public class PhotoUtils {

    /**
     * 拍照: the camera writes the picture to cameraDir/createImgName() through the FileProvider.
     * Throws when no camera app can take the intent.
     */
    public static void capturePhoto(Activity activity, int requestCode) {
        File dir = StorageUtils.makeCacheDir(AppConstants.cameraDir);
        // createImgName also sets currentImgName, which getImagePath reads. Another call before
        // the result arrives would point getImagePath at a different file.
        File file = new File(dir, TycApplication.createImgName());
        // The authority must match the FileProvider in the manifest, and the file must lie under
        // one of its configured paths. Otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs the write grant to store the picture at this Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 刚拍的照片路径 (createImgName() keeps the last name in currentImgName).
     */
    public static String getImagePath() {
        return new File(StorageUtils.getCacheDirPath(AppConstants.cameraDir), TycApplication.currentImgName).getAbsolutePath();
    }

    /**
     * 裁剪图片: opens JhCropActivity; the crop is saved in photoCacheDir.
     */
    public static void cropImage(Activity activity, int requestCode, Uri src, UploadImgInfo info) {
        File dir = StorageUtils.makeCacheDir(AppConstants.photoCacheDir);
        // A plain file Uri is enough here because the crop activity belongs to this app.
        Uri outputUri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(activity, JhCropActivity.class);
        intent.putExtra("money.sokuba.com.InputUri", src);
        intent.putExtra("money.sokuba.com.OutputUri", outputUri);
        // info must not be null.
        if (info.isCut()) {
            // 裁切宽高: the ratio of the crop and the largest result
            intent.putExtra("money.sokuba.com.AspectRatioSet", true);
            // For example, cut 300x200 gives a 3:2 crop of at most 300x200 pixels.
            intent.putExtra("money.sokuba.com.AspectRatioX", (float) info.getCutWidth());
            intent.putExtra("money.sokuba.com.AspectRatioY", (float) info.getCutHeight());
            intent.putExtra("money.sokuba.com.MaxSizeSet", true);
            intent.putExtra("money.sokuba.com.MaxSizeX", info.getCutWidth());
            intent.putExtra("money.sokuba.com.MaxSizeY", info.getCutHeight());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册选的图片: the result's Uri, or each item of its ClipData when several were picked, copied into
     * photoCacheDir. Returns their paths (none when nothing was picked).
     */
    public static String[] copyPicked(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Some pickers set both getData and ClipData for one pick. ClipData is read first so that
        // a multiple pick is not cut to its first item.
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        File dir = StorageUtils.makeCacheDir(AppConstants.photoCacheDir);
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // nanoTime keeps names distinct when several images are copied in one call.
            File file = new File(dir, "pick_" + System.nanoTime() + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                IoUtils.copy(in, out);
                paths.add(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is never null; it is empty when nothing was picked.
        return paths.toArray(new String[0]);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * http:// or https:// (any case).
     */
    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }
}
