/*
 * Builds a centred Toast with a custom rounded TextView whose background colour depends on type.
 * Each showTip first cancels the previous toast from this object, and cancel can hide it early.
 */
package nat.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 居中的提示条，type 0 警告，2 成功，其它为普通提示
 */
public class TipToast {
    private Context context;
    private int type;
    private Toast toast;

    public TipToast(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * @param text     提示文字
     * @param duration 0 短时间，1 长时间
     */
    public void showTip(String text, int duration) {
        // Cancelling first makes quick repeated calls replace the shown tip instead of queueing
        // behind it.
        cancel();
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        // Padding is 16 dp sideways and 10 dp vertically, e.g. 48 and 30 px at density 3.
        textView.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(6 * density);
        if (type == 0) {
            background.setColor(0xE6E6A23C);
        } else if (type == 2) {
            background.setColor(0xE667C23A);
        } else {
            background.setColor(0xCC333333);
        }
        // setBackground needs API level 16 or later.
        textView.setBackground(background);

        toast = new Toast(context);
        toast.setView(textView);
        // Any duration other than 1, including 0, gives the short length.
        toast.setDuration(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes a second cancel do nothing.
            toast = null;
        }
    }
}
