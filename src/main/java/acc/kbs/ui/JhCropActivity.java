/*
 * Shows a source image in a crop view where the user can pinch-scale it (rotation is off), then
 * writes the framed area as a JPEG to a caller-chosen output URI and reports back through the
 * activity result. onCreate builds the views, reads the input and output URIs and optional
 * aspect-ratio and size limits from the launching intent, then wires the listeners. The load
 * callback fades the crop view in, or reports the error and closes. The save button runs
 * cropAndSaveImage, which sets either an OK result carrying the URI, ratio and an UploadFile JSON,
 * or the error result code 96 carrying the exception. The activity registers with ActivityTracker
 * in onCreate and unregisters in finish.
 */
package acc.kbs.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.kevin.crop.view.GestureCropImageView;
import com.kevin.crop.view.OverlayView;
import com.kevin.crop.view.UCropView;
import com.kevin.crop.view.b;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.entity.UploadFile;

import money.sokuba.com.R;

import nat.io.IoUtils;
import app.bridge.ActivityTracker;
import app.bridge.DataUtils;

/**
 * 裁剪界面.
 */
public class JhCropActivity extends Activity {

    /**
     * Log tag, used only for the invalid max-size warning.
     */
    private static final String TAG = "JhCropActivity";



    /**
     * Taken from the "OutputUri" extra; cropAndSaveImage writes the JPEG here and setResultUri
     * echoes it back to the caller.
     */
    private Uri mOutputUri;

    private Button saveBtn, discard;

    GestureCropImageView mGestureCropImageView;
    OverlayView mOverlayView;
    UCropView mUCropView;


    /**
     * Filled once in setImageData with the current time as a 14-digit yyyyMMddHHmmss string.
     */
    private String timeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_act_crop);

        // Order matters: setImageData and initEvent both use the crop view fields that initView
        // assigns.
        initView();
        setImageData(getIntent());
        initEvent();

        // Registered after the view and listeners are set up, unless loading the image already
        // finished it. The matching unregister is in finish().
        if (!isFinishing()) {
            ActivityTracker.getInstance().registerActivity(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every close path, including the early error paths in
        // setImageData.
        ActivityTracker.getInstance().unregisterActivity(this);
    }

    private void initEvent() {
        mGestureCropImageView.setTransformImageListener(mImageListener);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Reacts to the outcome of loading the input image; only load complete and load failure do any
     * work.
     */
    private b.b_2 mImageListener = new b.b_2() {
        @Override
        public void onLoadComplete() {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.sharein_0);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The crop view is made visible only as the fade-in begins, so the image
                    // appears through the animation.
                    mUCropView.setVisibility(View.VISIBLE);
                    mGestureCropImageView.g();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mUCropView.startAnimation(animation);

        }

        @Override
        public void onLoadFailure(Exception e) {
            // Reports the failure as result code 96 and closes, so the caller never gets an OK
            // result without a loaded image.
            setResultException(e);
            finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }
    };

    private void initView() {
        mUCropView = findViewById(R.id.my_act_ucrop);
        saveBtn = findViewById(R.id.my_act_crop_tv_save);
        discard = findViewById(R.id.my_act_crop_discard);

        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();


        // Only scaling gestures are allowed; rotation stays disabled.
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(false);
        //剪切框周边的黑色
        mOverlayView.setDimmedColor(Color.parseColor("#AA000000"));
        // Rectangular dimming with a visible frame and no grid lines inside it.
        mOverlayView.setOvalDimmedLayer(false);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);
    }


    /**
     * 设置源
     */
    private void setImageData(Intent intent) {

        // Only set when blank, so calling this again keeps the first timestamp.
        if (DataUtils.isBlank(timeStamp))
            timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());

        //剪切前的源文件
        Uri inputUri = intent.getParcelableExtra("money.sokuba.com.InputUri");

        //剪切后裁剪结果保存的位置
        mOutputUri = intent.getParcelableExtra("money.sokuba.com.OutputUri");

        // Both URIs are required; if either is missing, the error result is set and finish is
        // called, but the method still goes on to read the ratio and size extras.
        if (inputUri != null && mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setResultException(e);
                finish();
            }
        } else {
            setResultException(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }

        //剪切后图片宽高比
        if (intent.getBooleanExtra("money.sokuba.com.AspectRatioSet", false)) {
            float ratioX = intent.getFloatExtra("money.sokuba.com.AspectRatioX", 0);
            float ratioY = intent.getFloatExtra("money.sokuba.com.AspectRatioY", 0);
            // For example X=4 and Y=3 gives 1.333; a zero or negative side passes 0 instead of a
            // ratio.
            if (ratioX > 0 && ratioY > 0) {
                mGestureCropImageView.setTargetAspectRatio(ratioX / ratioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0);
            }
        }

        //剪切后图片宽高大小
        if (intent.getBooleanExtra("money.sokuba.com.MaxSizeSet", false)) {
            int maxSizeX = intent.getIntExtra("money.sokuba.com.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("money.sokuba.com.MaxSizeY", 0);
            // Both limits must be positive; otherwise only a warning is logged and the view keeps
            // its own limits.
            if (maxSizeX > 0 && maxSizeY > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
                mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
            } else {
                Log.w(TAG, "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }
    }

    /**
     * 剪切图片并保存
     */
    private void cropAndSaveImage() {
        OutputStream outputStream = null;
        try {
            Bitmap resultBitmap = mGestureCropImageView.e();
            // On null, an error result is set but the activity stays open, so the user can try
            // again.
            if (resultBitmap != null) {
                // Read before the bitmap is recycled below.
                int width = resultBitmap.getWidth();
                int height = resultBitmap.getHeight();
                outputStream = getContentResolver().openOutputStream(mOutputUri);
                // JPEG at quality 85 on the 0–100 scale.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                resultBitmap.recycle();
                // The result must be set before finish so the caller receives it.
                setResultUri(mOutputUri, mGestureCropImageView.getTargetAspectRatio(), width, height);
                finish();
            } else {
                setResultException(new NullPointerException("CropImageView.cropImage() returned null."));
            }
        } catch (Exception e) {
            setResultException(e);
            finish();
        } finally {
            // Runs on every path, including when the stream was never opened and is still null.
            IoUtils.closeQuietly(outputStream);
        }
    }


    //把剪切后的结果返回给调用方
    private void setResultUri(Uri uri, float cropAspectRatio, int width, int height) {

        //封装成UploadFile对象返回参数
        UploadFile uploadFile = new UploadFile();
        // Only the URI's path part is used; for a path /a/b/crop.jpg the id is "crop.jpg" and the
        // file path is "/a/b/crop.jpg".
        File file = new File(uri.getPath());
        uploadFile.setFileId(file.getName());
        uploadFile.setFilePath(file.getPath());
        uploadFile.setWidth(width);
        uploadFile.setHeight(height);

        // Under RESULT_OK the caller gets the output URI, the aspect ratio from the crop view and
        // the UploadFile as a JSON string.
        setResult(RESULT_OK, new Intent()
                .putExtra("money.sokuba.com.OutputUri", uri)
                .putExtra("money.sokuba.com.CropAspectRatio", cropAspectRatio)
                .putExtra("uploadFile", uploadFile.toJson().toString()));
    }

    //把错误原因返回给调用方
    private void setResultException(Throwable throwable) {
        // Result code 96 marks a failure; the throwable travels as a Serializable extra under the
        // "Error" key.
        setResult(96, new Intent().putExtra("money.sokuba.com.Error", throwable));
    }

}
