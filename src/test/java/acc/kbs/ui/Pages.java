package acc.kbs.ui;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import acc.kbs.app.TycApplication;
import backend.BackendServer;
import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import start.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the app's pages and calls their bridge androidLdApi as a page's script would. */
final class Pages {
    private Pages() {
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
