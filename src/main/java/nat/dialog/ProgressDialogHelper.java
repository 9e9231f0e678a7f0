/*
 * Shows a small modal progress dialog with an optional message, sizes its views from the screen
 * width, and reports back-key closes to a listener. show dismisses any dialog still showing,
 * records tag and persistent, then calls showContent. showContent calls createDialog to make, show
 * and inflate a fresh AlertDialog, then sizes the views, sets the message and installs the key
 * handler. dismiss hides the dialog and stops and releases the animation if one is set.
 */
package nat.dialog;

import acc.kbs.app.TycApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import money.sokuba.com.R;

public class ProgressDialogHelper {
    private ProgressDialogListener listener;
    /**
     * When true, the back key cannot close the dialog.
     */
    private boolean persistent;
    private AnimationDrawable animation;
    /**
     * Passed back in onClose so the listener can tell which show call was closed.
     */
    private String tag;
    private TextView messageView;
    private Context context = null;
    private Dialog dialog = null;
    private View progressView;

    public ProgressDialogHelper(Context context, ProgressDialogListener pdListener) {
        this.context = context;
        this.listener = pdListener;
    }

    private void showContent(String message) {
        createDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        // The window takes full width and wraps its height, and the inflated view replaces the
        // AlertDialog's own content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(progressView);
        View myProgressView = progressView.findViewById(R.id.myProgressView);
        ViewGroup.LayoutParams boxParams = myProgressView.getLayoutParams();
        // The box side is 108/360 of devwidth, multiplied before dividing so integer division
        // truncates only once. With devwidth 1080 that gives 1080 * 108 / 360 = 324.
        boxParams.height = (TycApplication.devwidth * 108 / 360);
        boxParams.width = (TycApplication.devwidth * 108 / 360);
        myProgressView.setLayoutParams(boxParams);
        ProgressBar progressbar = progressView.findViewById(R.id.myProgressBar);
        ViewGroup.LayoutParams barParams = progressbar.getLayoutParams();
        // The bar side is 30/360 of devwidth; with devwidth 1080 that gives 90.
        barParams.height = (TycApplication.devwidth * 30 / 360);
        barParams.width = (TycApplication.devwidth * 30 / 360);
        progressbar.setLayoutParams(barParams);
        // If no view carries the tag "text", the message is not shown at all.
        this.messageView = progressView.findViewWithTag("text");
        if (this.messageView != null) {
            // A null or empty message sets the view to GONE so it takes no space in the layout.
            if (!TextUtils.isEmpty(message)) {
                this.messageView.setText(message);
                this.messageView.setVisibility(View.VISIBLE);
            } else {
                this.messageView.setText("");
                this.messageView.setVisibility(View.GONE);
            }
        }
        // Returning true consumes every key. Back on key-up closes only when not
        // persistent, reporting -1 to the listener before dismissing.
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                // Checking only ACTION_UP closes once per press rather than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                        !ProgressDialogHelper.this.persistent) {
                    if (ProgressDialogHelper.this.listener != null) {
                        ProgressDialogHelper.this.listener.onClose(ProgressDialogHelper.this.tag, -1);
                    }
                    ProgressDialogHelper.this.dismiss();
                }
                return true;
            }
        });
        if (this.animation != null) this.animation.start();
    }


    private void createDialog() {
        // A new dialog is created on every call and replaces the field, so dismiss acts only on
        // the latest one.
        this.dialog = new AlertDialog.Builder(new ContextThemeWrapper(
                this.context, R.style.progress_bar))
                .create();
        Window window = this.dialog.getWindow();

        this.dialog.show();
        // With cancelling disabled, back and outside touches never close the dialog by default;
        // back is handled only by the key listener set in showContent.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.progressView = inflater.inflate(R.layout.ld_mini_progressbar,
                null);
    }

    public void dismiss() {
        // Does nothing when no dialog has been created yet.
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (this.animation != null) {
                this.animation.stop();
                this.animation.setCallback(null);
                this.animation = null;
            }
        }
    }

    public void show(String tag, String msg, boolean persistent) {
        // A dialog that is still showing is dismissed before a new one replaces it, since
        // showContent always builds a fresh dialog.
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        this.tag = tag;
        this.persistent = persistent;
        showContent(msg);
    }
    
    public interface ProgressDialogListener {
        void onClose(String tag, int rescode);
    }
}
