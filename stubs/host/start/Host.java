// The host of the app on this machine: Robolectric plays the Android device. Host starts the backend
// stand-in, launches MainActivity as the launcher does, runs the main looper and the app's threads,
// and tells what the screen shows. The README's start command (AppStart) and the tests use it.
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import acc.kbs.ui.MainActivity;
import backend.BackendServer;
import cn.evtavik.view.H5View;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static BackendServer backend;

    private Host() {
    }

    /** Starts a fresh backend stand-in on 127.0.0.1:18080 (api_base_url), stopping the last one. */
    public static BackendServer startBackend() throws Exception {
        stopBackend();
        return backend = new BackendServer().start();
    }

    public static void stopBackend() {
        if (backend != null) backend.stop();
        backend = null;
    }

    /** Launches MainActivity with the launcher's intent; the Application was created by Robolectric. */
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper (clock and all) and lets the app's threads work until cond holds. */
    public static boolean runUntil(BooleanSupplier cond, long timeoutMs) {
        for (long waited = 0; waited < timeoutMs; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return cond.getAsBoolean();
    }

    /** Runs the main looper and the app's threads for ms of app time. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    public static Dialog shownDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) return d;
        }
        return null;
    }

    /** What the screen shows: visible texts, the page each H5View loaded, open dialogs, the last tip. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("screen of ").append(activity.getClass().getSimpleName()).append(":\n");
        describe(activity.getWindow().getDecorView(), sb);
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (!d.isShowing()) continue;
            sb.append("dialog ").append(d.getClass().getSimpleName()).append(":\n");
            describe(d.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof TextView) {
            sb.append("tip: ").append(((TextView) ShadowToast.getLatestToast().getView()).getText()).append('\n');
        }
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof H5View) {
            H5View h5 = (H5View) v;
            sb.append("  page: ").append(h5.getMyWebView() == null ? null : WebViewRecorder.page(h5.getMyWebView())).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  text: ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
