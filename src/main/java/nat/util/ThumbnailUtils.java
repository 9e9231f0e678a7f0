package nat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import app.bridge.AppConstants;
import app.bridge.StorageUtils;
import nat.io.IoUtils;

/*
 * 缩略图
 */
public class ThumbnailUtils {

    /**
     * Longest side of a thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 720;

    /**
     * 生成缩略图: a smaller JPEG of the picture in photoCacheDir. Returns its path, or the
     * picture's own path when it can't be made.
     */
    public static String makeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size. For an unreadable file outWidth stays -1, so the loop keeps
        // inSampleSize 1 and the decode below returns null.
        BitmapFactory.decodeFile(path, options);
        // Decoded at the smallest power-of-two step that still has THUMB_SIZE, then scaled to it.
        options.inSampleSize = 1;
        // For 4000x3000, 2000 and 1000 pass and 500 doesn't, so inSampleSize is 4: the decode
        // gives 1000x750, which is scaled below to 720x540.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMB_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Pictures already within THUMB_SIZE are kept at their size.
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = StorageUtils.makeCacheDir(AppConstants.photoCacheDir);
        // nanoTime gives each call its own file.
        File thumb = new File(dir, "thumb_" + System.nanoTime() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
            IoUtils.closeQuietly(out);
        }
        return thumb.getAbsolutePath();
    }
}
