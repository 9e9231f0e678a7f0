// Stand-in for the crop library (com.kevin.crop.view, a uCrop fork): the crop image view. It shows
// the loaded picture whole and crops its centre at the target aspect ratio; it has no gestures.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class GestureCropImageView extends b {

    private float mTargetAspectRatio;
    private int mMaxResultImageSizeX;
    private int mMaxResultImageSizeY;

    // Set by UCropView; told to redraw when the crop frame changes.
    OverlayView mOverlayView;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stand-in has no scale gesture, so there is nothing to switch.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
    }

    /**
     * This stand-in has no rotate gesture, so there is nothing to switch.
     */
    public void setRotateEnabled(boolean rotateEnabled) {
    }

    /**
     * Width / height of the crop; 0 means the picture's own ratio.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (mOverlayView != null) {
            mOverlayView.invalidate();
        }
    }

    public float getTargetAspectRatio() {
        if (mTargetAspectRatio == 0 && mBitmap != null) {
            return (float) mBitmap.getWidth() / mBitmap.getHeight();
        }
        return mTargetAspectRatio;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    /**
     * Puts the crop frame over the shown picture (called when the picture is revealed).
     */
    public void g() {
        if (mOverlayView != null) {
            mOverlayView.invalidate();
        }
    }

    /**
     * Crops the picture: its centre at the target aspect ratio, scaled down to fit the max
     * result sizes. Null while no picture is loaded.
     */
    public Bitmap e() {
        if (mBitmap == null) {
            return null;
        }
        Rect crop = getCropBounds();
        Matrix matrix = new Matrix();
        if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0
                && (crop.width() > mMaxResultImageSizeX || crop.height() > mMaxResultImageSizeY)) {
            float scale = Math.min((float) mMaxResultImageSizeX / crop.width(),
                    (float) mMaxResultImageSizeY / crop.height());
            matrix.setScale(scale, scale);
        }
        Bitmap result = Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
        if (result == mBitmap) {
            // The caller recycles the result; the shown picture must stay usable.
            result = mBitmap.copy(mBitmap.getConfig(), false);
        }
        return result;
    }

    /**
     * The crop in view coordinates, for the overlay; null while no picture is loaded.
     */
    RectF getCropRect() {
        if (mBitmap == null) {
            return null;
        }
        RectF rect = new RectF(getCropBounds());
        // Bitmap pixels -> drawable size -> view, as the picture is drawn.
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix();
        matrix.setScale((float) drawable.getIntrinsicWidth() / mBitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / mBitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    /**
     * Always the centred area at the target ratio. In uCrop the user pans, zooms and rotates the
     * picture under the frame, so any part can be cropped.
     */
    private Rect getCropBounds() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float ratio = getTargetAspectRatio();
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > ratio) {
            cropWidth = Math.max(1, Math.round(height * ratio));
        } else {
            cropHeight = Math.max(1, Math.round(width / ratio));
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }
}
