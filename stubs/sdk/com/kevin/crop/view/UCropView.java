// Stand-in for the crop library (com.kevin.crop.view, a uCrop fork): the crop view of the layout,
// holding the crop image view with the overlay on top of it.
package com.kevin.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {

    private final GestureCropImageView mGestureCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children ignore attrs here, while uCrop styles its overlay and image view from them.
        mGestureCropImageView = new GestureCropImageView(context);
        mOverlayView = new OverlayView(context);
        mGestureCropImageView.mOverlayView = mOverlayView;
        mOverlayView.mCropImageView = mGestureCropImageView;
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() {
        return mGestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }
}
