// Stand-in for the crop library (com.kevin.crop.view, a uCrop fork): the overlay that dims the
// picture around the crop frame and draws the frame (and a grid when asked).
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {

    private int mDimmedColor = Color.parseColor("#8C000000");
    private boolean mOvalDimmedLayer;
    private boolean mShowCropFrame = true;
    private boolean mShowCropGrid = true;

    private final Paint mDimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Set by UCropView; gives the crop frame.
    GestureCropImageView mCropImageView;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedColor = dimmedColor;
        invalidate();
    }

    public void setOvalDimmedLayer(boolean ovalDimmedLayer) {
        mOvalDimmedLayer = ovalDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = mCropImageView != null ? mCropImageView.getCropRect() : null;
        if (frame == null) {
            return;
        }
        // Everything outside the frame is dimmed.
        Path dimmed = new Path();
        dimmed.setFillType(Path.FillType.EVEN_ODD);
        dimmed.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mOvalDimmedLayer) {
            dimmed.addOval(frame, Path.Direction.CW);
        } else {
            dimmed.addRect(frame, Path.Direction.CW);
        }
        mDimmedPaint.setColor(mDimmedColor);
        canvas.drawPath(dimmed, mDimmedPaint);

        if (mShowCropGrid) {
            // Always a 3 by 3 grid here, while uCrop's overlay takes its row and column counts
            // from its settings.
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, mFramePaint);
                canvas.drawLine(frame.left, y, frame.right, y, mFramePaint);
            }
        }
        if (mShowCropFrame) {
            canvas.drawRect(frame, mFramePaint);
        }
    }
}
