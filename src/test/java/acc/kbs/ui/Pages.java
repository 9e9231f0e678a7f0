package acc.kbs.ui;

import acc.kbs.app.TycApplication;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import cn.evtavik.view.H5View;
import java.lang.reflect.Method;
import java.security.Permission;
import money.sokuba.com.R;
import nat.device.DeviceInfoCache;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import start.Host;
import start.WebViewRecorder;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: reach home, open a window, call a page's bridge, play a page loading, tips, Back, exit. */
final class Pages {
    private Pages() {
    }

    /** Statics a new process starts without (Robolectric keeps them between the tests of a class). */
    static void newProcess() {
        TycApplication.isInitFinish = false;
        TycApplication.isShowHome = false;
        TycApplication.isInRestart = false;
        TycApplication.effectId = "";
        TycApplication.ipLocation = null;
        DeviceInfoCache.cachedInfo = null;
    }

    /** Launches MainActivity as the launcher does, agrees to the privacy dialog if asked, waits until home shows its first tab's page. */
    static ActivityController<MainActivity> toHome() {
        TycApplication.isShowHome = false; // static: still set by an earlier test of the class
        // A launcher intent, so MainActivity starts as it would from the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Either home shows or the privacy dialog stops it first.
        assertTrue(Host.runUntil(() -> TycApplication.isShowHome || activity.isPrivacyDlgShow, 15000));
        if (activity.isPrivacyDlgShow) {
            // btn_right agrees to the privacy dialog.
            tap(Host.shownDialog(), "btn_right");
        }
        assertTrue(Host.runUntil(() -> TycApplication.isShowHome && activity.homeFragment != null
                && activity.homeFragment.getH5View().getMyWebView() != null, 15000));
        return controller;
    }

    static MainActivity home() {
        return toHome().get();
    }

    /** A window (YmbH5Activity) of url, opened as by a link outside the app, its page loaded. */
    static YmbH5Activity window(String url) {
        YmbH5Activity w = Robolectric.buildActivity(YmbH5Activity.class, new Intent().putExtra("url", url)).setup().get();
        loaded(h5(w));
        return w;
    }

    /** The page of from opens a window with openLdNewWin(json); the window, started as Android would. */
    static YmbH5Activity open(Activity from, String json) {
        call(h5(from), "openLdNewWin", json);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The intent may name a subclass. asSubclass throws, and fails the test, if it is not
            // a YmbH5Activity.
            Class<? extends YmbH5Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(YmbH5Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The page an activity shows: home's first tab, or the window's. */
    static H5View h5(Activity a) {
        // Home's page is its first tab's. A window's is myH5View.
        return a instanceof MainActivity ? ((MainActivity) a).homeFragment.getH5View() : a.findViewById(R.id.myH5View);
    }

    /** Calls a method of the androidLdApi object the page sees, as the page would, then lets the app work a little. */
    static Object call(H5View h5, String name, Object... args) {
        Object bridge = shadowOf(h5.getMyWebView()).getJavascriptInterface("androidLdApi");
        for (Method m : bridge.getClass().getMethods()) {
            // Matched by name and argument count only, so the first overload with that count wins.
            // A wrong argument type throws IllegalArgumentException, which is not wrapped.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    // Needed when the bridge's class is not public, even though the method is.
                    m.setAccessible(true);
                    Object r = m.invoke(bridge, args);
                    // Lets the app's posted work run for 100 ms before the test looks.
                    Host.run(100);
                    return r;
                } catch (ReflectiveOperationException e) {
                    // This also covers InvocationTargetException, which wraps whatever the bridge
                    // method threw.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The page finishes loading and tells the app its data is shown. */
    static void loaded(H5View h5) {
        WebView w = h5.getMyWebView();
        // Plays onPageFinished with the URL the view was given.
        shadowOf(w).getWebViewClient().onPageFinished(w, WebViewRecorder.page(w));
        call(h5, "closeLdPageLoading", true);
    }

    /** The JavaScript the app ran in the page. */
    static String js(H5View h5) {
        return WebViewRecorder.js(h5.getMyWebView());
    }

    /** The page (its data loaded) asks for an ad: the intent of the ad screen it started. */
    static Intent adIntent(Activity page, String req) {
        call(h5(page), "showRewardAd", req);
        Intent next;
        // Skips the other activities the page started until the ad screen. If there is none, next
        // becomes null and the loop throws.
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (!LdRewardActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The page asks for an ad: the ad screen it started, created as Android would. */
    static LdRewardActivity showRewardAd(Activity page, String req) {
        return Robolectric.buildActivity(LdRewardActivity.class, adIntent(page, req)).setup().get();
    }

    /** Runs until the ad screen has finished and the page was given adRewardResult; that result. */
    static JSONObject adResult(LdRewardActivity ad, Activity page) throws Exception {
        String head = "syncPageContent('adRewardResult',";
        assertTrue(Host.runUntil(() -> ad.isFinishing() && js(h5(page)).contains(head), 10000));
        String js = js(h5(page));
        // Takes the latest result. Its JSON ends at the first ")\n" after the head.
        js = js.substring(js.lastIndexOf(head) + head.length());
        return new JSONObject(js.substring(0, js.indexOf(")\n")));
    }

    /** Presses and releases Back on the activity's window. */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the view of a dialog with that id (Integer) or tag. */
    static void tap(Dialog d, Object idOrTag) {
        // An Integer is a view id. Anything else is a tag searched in the whole window.
        View v = idOrTag instanceof Integer ? d.findViewById((Integer) idOrTag) : d.getWindow().getDecorView().findViewWithTag(idOrTag);
        v.performClick();
        Host.run(100);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The text of the tip (TipToast / ExitWarnDialog) shown since the last takeTip, or null. */
    static String takeTip() {
        String text = ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
        // Resetting means the next call returns null unless another tip shows.
        ShadowToast.reset();
        return text;
    }

    /** The network becomes type (ConnectivityManager.TYPE_*, or -1 for none) and Android broadcasts it. */
    static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means offline. Otherwise the network is connected, of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper, so receivers get the broadcast before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs r, catching the app's System.exit; the status it exited with, or -1 if it did not. */
    @SuppressWarnings("removal")
    static int exitStatus(Runnable r) {
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Every other permission is allowed, including putting the previous manager back in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                // Throwing stops the exit and unwinds out of r.
                throw new SecurityException("exit " + s);
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // A SecurityException not caused by an exit is passed on.
            if (status[0] < 0) throw e;
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
