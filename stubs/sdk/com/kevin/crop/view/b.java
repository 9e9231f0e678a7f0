// Stand-in for the crop library (com.kevin.crop.view, a uCrop fork): its TransformImageView,
// which loads the picture of a Uri and tells the listener whether that worked.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class b extends ImageView {

    /**
     * Pictures are decoded at most this many pixels on their longer side.
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    protected b_2 mTransformImageListener;
    protected Bitmap mBitmap;

    public b(Context context) {
        this(context, null);
    }

    public b(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public b(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setTransformImageListener(b_2 transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    /**
     * Decodes the picture now; the listener hears of it on the main thread afterwards, so a
     * listener set right after this call still gets onLoadComplete / onLoadFailure.
     */
    public void setImageUri(Uri imageUri) {
        // Decodes on the calling thread, while uCrop decodes the picture in the background.
        Exception error = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(imageUri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_BITMAP_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(imageUri, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode the picture of " + imageUri);
            }
            mBitmap = bitmap;
            setImageBitmap(bitmap);
        } catch (Exception e) {
            error = e;
        }
        final Exception loadError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mTransformImageListener == null) {
                    return;
                }
                if (loadError == null) {
                    mTransformImageListener.onLoadComplete();
                } else {
                    mTransformImageListener.onLoadFailure(loadError);
                }
            }
        });
    }

    private Bitmap decode(Uri imageUri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public interface b_2 {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        /**
         * This stub never calls onRotate or onScale.
         */
        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }
}
