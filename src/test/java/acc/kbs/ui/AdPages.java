package acc.kbs.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page asking for an ad through its bridge `androidLdApi`, and what it gets back. */
final class AdPages {
    private AdPages() {
    }

    /** Calls the page's bridge method by name (the bridge classes may be private). */
    static void call(WebView web, String name, Object arg) throws Exception {
        Object api = shadowOf(web).getJavascriptInterface("androidLdApi");
        for (Method m : api.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(api, arg);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The page has loaded its data, then asks for an ad: the ad screen the page started, created as Android would. */
    static LdRewardActivity showRewardAd(Activity page, WebView web, String req) throws Exception {
        return Robolectric.buildActivity(LdRewardActivity.class, adIntent(page, web, req)).setup().get();
    }

    /** The page has loaded its data, then asks for an ad: the intent of the ad screen it started. */
    static Intent adIntent(Activity page, WebView web, String req) throws Exception {
        call(web, "closeLdPageLoading", true);
        call(web, "showRewardAd", req);
        Intent next;
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (!LdRewardActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Presses and releases Back on the activity's window. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs until the ad screen has finished and the page was given adRewardResult; that result. */
    static JSONObject result(LdRewardActivity ad, WebView web) throws Exception {
        String head = "syncPageContent('adRewardResult',";
        assertTrue(Host.runUntil(() -> ad.isFinishing() && WebViewRecorder.js(web).contains(head), 10000));
        String js = WebViewRecorder.js(web);
        js = js.substring(js.lastIndexOf(head) + head.length());
        return new JSONObject(js.substring(0, js.indexOf(")\n")));
    }
}
