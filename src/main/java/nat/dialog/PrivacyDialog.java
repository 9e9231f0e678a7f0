/*
 * Shows a consent dialog that cannot be cancelled, turns bracketed placeholders in its body text
 * into styled or clickable text, and reports the user's choice through a listener. show stores the
 * result code, then showDialog builds the window, fills the text through buildSpannable and
 * applyLinkSpans, and wires the two buttons. Each button dismisses the dialog and passes "no" or
 * "yes" with the stored code. [link_protocol] and [link_privacy] become titled links whose
 * ProtocolLinkSpan asks the activity to open a page; any other bracketed text only loses its
 * brackets and gets the accent color. SafeLinkMovementMethod turns taps on those spans into
 * clicks.
 */
package nat.dialog;

import acc.kbs.app.TycApplication;
import acc.kbs.ui.BaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import money.sokuba.com.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyDialog {
    private BaseActivity activity;
    /**
     * Set by show before the dialog is built and returned unchanged in every onClose call.
     */
    private int resultCode = 0;
    /**
     * Stays null until showDialog runs; dismiss dereferences it without a check.
     */
    private Dialog dialog = null;
    private View contentView;
    private PrivacyDialogListener listener;
    private TextView contentText;

    public PrivacyDialog(BaseActivity activity, PrivacyDialogListener pdListener) {
        this.activity = activity;
        this.listener = pdListener;
    }

    private SpannableStringBuilder buildSpannable(String input, int resultCode) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(input);
        // Matches any non-empty bracketed text such as "[link_privacy]".
        Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        // Any exception, such as a failed color lookup, is swallowed. The text is still shown with
        // whatever spans were set before the failure.
        try {
            applyLinkSpans(this.activity, spannable, p, 0, resultCode);
        } catch (Exception e) {
        }
        return spannable;
    }

    private void dismiss() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Handles one match per call and then recurses from the end of the span it just set. Replacing
     * text shifts every later offset, so the loop stops after the first accepted match and the
     * recursive call scans the edited text with a fresh Matcher. Matches that begin before start
     * are skipped. Each placeholder adds one level of recursion.
     */
    private void applyLinkSpans(Context context, SpannableStringBuilder spannable, Pattern p, int start, int resultCode) throws Exception {
        Matcher m = p.matcher(spannable);
        while (m.find()) {
            String foundStr = m.group();
            if (m.start() < start) {
                continue;
            }
            int matchEnd = m.start() + foundStr.length();
            CharacterStyle span;
            int spanend;
            // Example: "[link_privacy]" at offset 10 (14 characters, matchEnd 24) is replaced by
            // the 6-character "《隐私政策》", so the link span covers offsets 10 to 16.
            if ((foundStr.equals("[link_protocol]")) || (foundStr.equals("[link_privacy]"))) {
                String replace;
                int linkType;
                if (foundStr.equals("[link_privacy]")) {
                    replace = "《隐私政策》";
                    linkType = 2;
                } else {
                    replace = "《用户协议》";
                    linkType = 1;

                }
                // Link placeholders become the titled text with a clickable span; linkType 1 opens the
                // user agreement and 2 the privacy policy.
                spannable.replace(m.start(), matchEnd, replace);
                spanend = m.start() + replace.length();
                span = new PrivacyDialog.ProtocolLinkSpan(linkType, resultCode);
            } else {
                // The closing bracket is removed first so that m.start() still points at the
                // opening one. "[abc]" at 0..5 becomes "abc", and spanend = 5 - 2 = 3.
                spannable.replace(matchEnd - 1, matchEnd, "");
                spannable.replace(m.start(), m.start() + 1, "");
                spanend = matchEnd - 2;
                span = new ForegroundColorSpan(context.getResources().getColor(R.color.main_tab_selected));
            }
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join the span, while text
            // inserted at its end stays outside.
            spannable.setSpan(span, m.start(), spanend, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Recursion stops once the span reaches the end of the text.
            if (spanend < spannable.length()) {
                applyLinkSpans(context, spannable, p, spanend, resultCode);
            }
            break;
        }
    }

    private void showDialog() {
        // The dialog is shown before its content is set, and cancelling by back or outside touch
        // is turned off.
        this.dialog = new StyledDialog(this.activity,
                R.style.wm_check_dialog, true);
        this.dialog.show();
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);

        this.contentView = this.activity.getLayoutInflater().inflate(
                R.layout.ld_privacy_dialog, null);
        // A transparent window background lets the inflated layout draw its own shape.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.getWindow().setContentView(this.contentView);
        this.contentText = this.contentView.findViewById(R.id.pop_privacy_content);

        View btnsView = this.contentView.findViewById(R.id.btns_dialog);
        // The buttons are found by their tag strings inside the btns_dialog container.
        TextView leftBtn = btnsView.findViewWithTag("btn_left");
        TextView rightBtn = btnsView.findViewWithTag("btn_right");

        // The last sentence holds both placeholders; the app name comes from the static field on
        // TycApplication.
        String contentStr = "欢迎您使用" + TycApplication.appName + "！" +
                "\n1.您在使用我们产品或服务时，将会提供与具体功能相关的个人信息（可能涉及设备信息、交易、账号等信息）。" +
                "\n2.您可以对上述信息进行访问、更正、删除等操作。" +
                "\n3.未经同意，我们不会将上述信息用于您未经授权的其他用户或目的。" +
                "\n4.您点击同意即表示您已经阅读并同意我们的[link_protocol]和[link_privacy]，我们将会尽权力保护您的个人信息及合法权益。";

        this.contentText.setText(buildSpannable(contentStr, 0));
        // Without a movement method the TextView would not pass touches to the ClickableSpans.
        this.contentText.setMovementMethod(PrivacyDialog.SafeLinkMovementMethod.getInstance());

        leftBtn.setText("不同意");
        rightBtn.setText("同意并继续");
        // Returning true consumes every key, including back, so the dialog closes only through one
        // of its buttons.
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                return true;
            }
        });
        leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                PrivacyDialog.this.dismiss();
                if (PrivacyDialog.this.listener != null) {
                    // The result is "no" or "yes" together with the code passed to show.
                    PrivacyDialog.this.listener.onClose("no", PrivacyDialog.this.resultCode);
                }
            }
        });
        rightBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                PrivacyDialog.this.dismiss();
                if (PrivacyDialog.this.listener != null) {
                    PrivacyDialog.this.listener.onClose("yes", PrivacyDialog.this.resultCode);
                }
            }
        });
    }

    /**
     * The code must be stored before showDialog because the button handlers read the field when
     * they are clicked.
     */
    public void show(int resultCode) {
        this.resultCode = resultCode;
        showDialog();
        this.dialog.show();
    }

    public interface PrivacyDialogListener {
        void onClose(String result, int rescode);
    }

    /**
     * Inner (non-static) so that onClick can reach the enclosing activity. The resultCode argument
     * is not stored.
     */
    private class ProtocolLinkSpan
            extends ClickableSpan {
        private int linkType;

        public ProtocolLinkSpan(int linkType, int resultCode) {
            this.linkType = linkType;
        }

        /**
         * For linkType 1 the page string is
         * {"url":"home/protocol","title":"用户协议","showHeader":true}; linkType 2 uses home/privacy
         * and 隐私政策. Any other type does nothing.
         */
        public void onClick(View widget) {
            if ((this.linkType == 1) || (this.linkType == 2)) {
                JSONObject page = new JSONObject();
                try {
                    if (this.linkType == 1) {
                        page.put("url", "home/protocol");
                        page.put("title", "用户协议");
                    } else if (this.linkType == 2) {
                        page.put("url", "home/privacy");
                        page.put("title", "隐私政策");
                    }
                    page.put("showHeader", true);

                    activity.openNewPageFunc(page.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Uses the same accent color as plain highlighted text and adds an underline, so links
         * stand out only by the underline.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(PrivacyDialog.this.activity.getResources().getColor(R.color.main_tab_selected));
            ds.setUnderlineText(true);
        }
    }

    private static class SafeLinkMovementMethod
            extends LinkMovementMethod {
        private static PrivacyDialog.SafeLinkMovementMethod instance;

        /**
         * Created on the first call and then shared by every dialog.
         */
        public static PrivacyDialog.SafeLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new PrivacyDialog.SafeLinkMovementMethod();
            }
            return instance;
        }

        /**
         * Consumes the event only when a ClickableSpan lies under a down or up touch. Every other
         * case returns false and is not handled here.
         */
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are handled; the touch point is moved into text-layout
            // coordinates to find the character offset.
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Subtracting padding and adding scroll converts view coordinates into layout
                // coordinates. For example, touch x 120 with left padding 20 and scrollX 0 gives
                // layout x 100.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query returns spans covering that offset; only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // Down selects the span's text as touch feedback; up fires its click.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
