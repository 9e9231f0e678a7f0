/*
 * Shows a QR code picture from a small JSON request. show parses src and title, then downloads and
 * decodes the picture on a new thread. If that succeeds, showDialog builds a white panel on the UI
 * thread with an optional title over a square image and closes it on any tap. Bad JSON, an empty
 * src, a failed download or an undecodable file end quietly with no dialog.
 */
package nat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.FileDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码弹窗：下载图片后与标题一起显示，点击关闭
 */
public class QrcodeDialog {
    private Activity activity;

    public QrcodeDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param json {"src": 图片地址, "title": 标题}
     */
    public void show(String json) {
        final String src;
        final String title;
        try {
            JSONObject obj = new JSONObject(json);
            // optString gives an empty string for a missing key, so a missing src stops at the
            // isEmpty check.
            src = obj.optString("src");
            title = obj.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        // A new thread is started per call, since downloading must not block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = FileDownloader.downloadFile(src);
                // decodeFile returns null for a file that is not a picture, which ends the request
                // like a failed download.
                final Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                // The dialog must be built on the UI thread, so the decoded bitmap is handed back
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(title, bitmap);
                    }
                });
            }
        }).start();
    }

    private void showDialog(String title, Bitmap bitmap) {
        // The activity may have finished during the download; then nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Padding is one twentieth of the screen width, e.g. 54 px on a 1080 px screen.
        int padding = width / 20;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        // An empty title adds no title row, so only the image is shown.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 0, 0, padding);
            layout.addView(titleView);
        }
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image box is three fifths of the screen width on each side, e.g. 648 x 648 px on a
        // 1080 px screen; FIT_CENTER keeps the picture's proportions inside it.
        layout.addView(imageView, new LinearLayout.LayoutParams(width * 3 / 5, width * 3 / 5));
        // Tapping the panel dismisses it; tapping outside also closes it because of
        // setCanceledOnTouchOutside.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
