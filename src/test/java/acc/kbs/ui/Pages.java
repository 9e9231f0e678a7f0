package acc.kbs.ui;

import acc.kbs.app.TycApplication;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import backend.BackendServer;
import cn.evtavik.view.H5View;
import java.lang.reflect.Method;
import money.sokuba.com.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import start.Host;
import start.WebViewRecorder;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: reach home, open a window, call a page's bridge, play a page loading. */
final class Pages {
    private Pages() {
    }

    /** First start: agree to the privacy dialog and wait until home shows its first tab's page. */
    static MainActivity home() throws Exception {
        Host.startBackend();
        MainActivity a = Host.launch();
        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 10000));
        Host.shownDialog().getWindow().getDecorView().findViewWithTag("btn_right").performClick();
        assertTrue(Host.runUntil(() -> a.findViewById(R.id.img_welcome).getVisibility() == View.GONE
                && a.homeFragment != null && a.homeFragment.getH5View().getMyWebView() != null, 15000));
        return a;
    }

    /** Starts the window an activity asked for, as Android would. */
    static YmbH5Activity open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends YmbH5Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(YmbH5Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static H5View h5(Activity a) {
        return a.findViewById(R.id.myH5View);
    }

    /** Calls a method of the androidLdApi object the page sees, as the page would. */
    static Object call(H5View h5, String name, Object... args) {
        Object bridge = shadowOf(h5.getMyWebView()).getJavascriptInterface("androidLdApi");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    Object r = m.invoke(bridge, args);
                    Host.run(100);
                    return r;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The page finishes loading and tells the app its data is shown. */
    static void loaded(H5View h5) {
        WebView w = h5.getMyWebView();
        shadowOf(w).getWebViewClient().onPageFinished(w, WebViewRecorder.page(w));
        call(h5, "closeLdPageLoading", true);
    }

    static String js(H5View h5) {
        return WebViewRecorder.js(h5.getMyWebView());
    }

    static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(100);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The text of the last tip (TipToast / ExitWarnDialog). */
    static String tip() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
    }

    /** MainActivity at home (privacy already agreed), its page loaded. */
    static MainActivity home(BackendServer backend) throws Exception {
        backend.setShowPrivacy(false);
        TycApplication.isShowHome = false; // static: still set by an earlier test of the class
        MainActivity main = Host.launch();
        assertTrue(Host.runUntil(() -> TycApplication.isShowHome, 15000));
        return main;
    }

    /** A YmbH5Activity showing url, its page loaded. */
    static YmbH5Activity open(String url) throws Exception {
        YmbH5Activity page = Robolectric.buildActivity(YmbH5Activity.class, new Intent().putExtra("url", url)).setup().get();
        call(web(page), "closeLdPageLoading", true);
        return page;
    }

    static WebView web(YmbH5Activity page) {
        return ((H5View) page.findViewById(R.id.myH5View)).getMyWebView();
    }

    /** Calls the bridge method name of the page in web. */
    static Object call(WebView web, String name, Object... args) throws Exception {
        Object api = shadowOf(web).getJavascriptInterface("androidLdApi");
        for (Method m : api.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(api, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
