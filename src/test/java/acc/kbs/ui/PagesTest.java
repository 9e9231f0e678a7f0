/*
 * Robolectric tests that drive web-page windows through the page's JavaScript bridge and check the
 * windows, header, loading overlay, back key, links and intents that result. Each test starts the
 * backend and builds the home activity and its H5View first. Further YmbH5Activity windows are
 * opened from openLdNewWin-style JSON with Pages.open. The tests then call bridge methods by name
 * with Pages.call and read the outcome from views found by resource id, from the JS run in a page
 * (Pages.js), or from the intents the shadows recorded.
 */
package acc.kbs.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;

import app.bridge.ApiHost;
import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Windows (YmbH5Activity) a page opens, what their bridge does, and the page-loading overlay. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The home activity for the current test. Windows are opened from it, and the tests for other
     * apps, SMS and the keyboard read the intents or services it started.
     */
    private MainActivity home;
    /**
     * The home activity's H5View. The closeLdPage test checks that JS handed back from a closed
     * window runs here.
     */
    private H5View page;

    /** A WebView that, like a device's, has content once it was told to load a page. */
    @Implements(WebView.class)
    public static class PaintedWebView extends WebViewRecorder {
        @Implementation
        protected int getContentHeight() {
            // Reports a height of 0 until the inherited loaded collection has an entry, then 2000.
            // A page therefore counts as having content only after something was loaded. It
            // applies only where @Config names this shadow.
            return loaded.isEmpty() ? 0 : 2000;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, in this order: the backend, then the home activity, then its
        // H5View, which each test either uses directly or opens windows from.
        Host.startBackend();
        home = Pages.home();
        page = Pages.h5(home);
    }

    private static String url(String path) {
        // Relative page paths given to the bridge are expected to load as absolute URLs on the API
        // host; for example "home/farm.htm" becomes the base URL followed by "home/farm.htm".
        return ApiHost.getBaseUrl() + path;
    }

    @Test
    public void openLdNewWinOpensThePageWithTitleAndHeaderLandscapeOrInTheBrowser() throws Exception {
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\",\"title\":\"农场\",\"showHeader\":true}");
        // The relative url in the JSON is loaded against the API base, showHeader true shows
        // my_header, and title goes into second_title.
        assertEquals(url("home/farm.htm"), WebViewRecorder.page(Pages.h5(w).getMyWebView()));
        assertEquals(View.VISIBLE, w.findViewById(R.id.my_header).getVisibility());
        assertEquals("农场", Pages.text(w.findViewById(R.id.second_title)));

        // With isLandscape set, the window opened is the YmbLandscapeH5Activity subclass. It is
        // opened from w, not from home.
        assertTrue(Pages.open(w, "{\"url\":\"home/farm.htm\",\"isLandscape\":true}") instanceof YmbLandscapeH5Activity);
        // isOutApp hands the link to the browser as an ACTION_VIEW intent instead of opening a
        // window; the intent is started from w, so it is read from w's shadow.
        Pages.call(Pages.h5(w), "openLdNewWin", "{\"url\":\"https://m.example.com/a\",\"isOutApp\":true}");
        Intent browser = shadowOf(w).getNextStartedActivity();
        // Joining action and data into one string checks both in a single assertion.
        assertEquals(Intent.ACTION_VIEW + " https://m.example.com/a", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void openLdLocalLoadsInPlace() throws Exception {
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\",\"showHeader\":true}");
        // The first page is marked loaded so that a visible overlay afterwards can only come from
        // the openLdLocal load.
        Pages.loaded(Pages.h5(w));
        // openLdLocal reuses the same window. The new url replaces the page, showHeader false
        // hides the header, and the loading overlay shows again while the window stays open.
        Pages.call(Pages.h5(w), "openLdLocal", "{\"url\":\"home/my.htm\",\"showHeader\":false}");
        assertEquals(url("home/my.htm"), WebViewRecorder.page(Pages.h5(w).getMyWebView()));
        assertEquals(View.GONE, w.findViewById(R.id.my_header).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.myLoadingPage).getVisibility());
        assertFalse(w.isFinishing());
    }

    @Test
    public void closeLdPageClosesAndRunsItsJsInTheOpener() throws Exception {
        // The home page is marked loaded first, because JS sent to a page before its load is
        // dropped and the closing JS must reach it.
        Pages.loaded(page);
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\"}");
        // The argument is a JS snippet. The window finishes and the snippet runs in the page that
        // opened it, which here is home's.
        Pages.call(Pages.h5(w), "closeLdPage", "syncPageContent('farmClosed')");
        assertTrue(w.isFinishing());
        assertTrue(Pages.js(page).contains("syncPageContent('farmClosed')"));
    }

    @Test
    public void keybackFunctionsTakeBackUntilCleared() throws Exception {
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\"}");
        H5View h5 = Pages.h5(w);
        Pages.loaded(h5);
        Pages.call(h5, "setLdKeybackDlFunc", "syncPageContent('noback.dialog')");
        // While the dialog back handler is set, back leaves the window open.
        Pages.back(w);
        assertFalse(w.isFinishing());
        // After clearing, setLdKeybackFunc makes the next back run its JS in the page instead of
        // closing. The back after that closes the window, so here the handler covers a single
        // press.
        Pages.call(h5, "clearLdKeybackFunc");
        Pages.call(h5, "setLdKeybackFunc", "syncPageContent('keyback')");
        Pages.back(w);
        assertTrue(Pages.js(h5).contains("syncPageContent('keyback')") && !w.isFinishing());
        Pages.back(w);
        assertTrue(w.isFinishing());
    }

    @Test
    public void headerRightButtonTellsThePage() throws Exception {
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\"}");
        Pages.loaded(Pages.h5(w));
        // The button takes the name as its text and "#FF5A3C" as its colour, read with full alpha
        // as 0xFFFF5A3C.
        Pages.call(Pages.h5(w), "updateLdHeaderBtn", "{\"name\":\"规则\",\"color\":\"#FF5A3C\"}");
        assertEquals("规则", Pages.text(w.findViewById(R.id.btn_right)));
        // a colour it can't read leaves the colour as it was
        Pages.call(Pages.h5(w), "updateLdHeaderBtn", "{\"name\":\"说明\",\"color\":\"#F53\"}");
        assertEquals("说明", Pages.text(w.findViewById(R.id.btn_right)));
        // After the three-digit "#F53" was given, the colour is still the first call's 0xFFFF5A3C,
        // while the text did change.
        assertEquals(0xFFFF5A3C, ((TextView) w.findViewById(R.id.btn_right)).getCurrentTextColor());
        // Tapping the right button sends syncPageContent('onRightBtnTap') to the page.
        w.findViewById(R.id.btn_right).performClick();
        assertTrue(Pages.js(Pages.h5(w)).contains("syncPageContent('onRightBtnTap')"));
    }

    @Test
    @Config(shadows = PaintedWebView.class)
    public void outsideLinkShowsTheProgressBarHasNoBridgeAndBackGoesBack() throws Exception {
        // An absolute url with isOut opens an outside page. It gets no androidLdApi bridge, and it
        // shows the progress bar instead of the loading overlay.
        YmbH5Activity w = Pages.open(home, "{\"url\":\"" + url("home/farm.htm") + "\",\"isOut\":true}");
        WebView web = Pages.h5(w).getMyWebView();
        assertNull(shadowOf(web).getJavascriptInterface("androidLdApi"));
        assertEquals(View.GONE, w.findViewById(R.id.myLoadingPage).getVisibility());
        ProgressBar bar = w.findViewById(R.id.h5PageProgressBar);
        shadowOf(web).getWebViewClient().onPageStarted(web, url("home/farm.htm"), null);
        // The clients installed on the view are invoked directly, standing in for the engine:
        // started, then 60% progress.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        // Lets the posted UI work run before the bar is checked.
        Host.run(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(60, bar.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, url("home/farm.htm"));
        Host.run(1000);
        assertEquals(View.GONE, bar.getVisibility());
        // When the view can go back, back calls goBack once and keeps the window open rather than
        // finishing it.
        shadowOf(web).setCanGoBack(true);
        Pages.back(w);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(w.isFinishing());
    }

    @Test
    public void loadingOverlayShowsRetryOnFailureAndHidesOnceLoaded() throws Exception {
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\"}");
        WebView web = Pages.h5(w).getMyWebView();
        assertEquals(View.VISIBLE, w.findViewById(R.id.myLoadingPage).getVisibility());
        // A load error on the page's own url is reported; after 1500 ms the fail view with the
        // reload button is visible.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", url("home/farm.htm"));
        Host.run(1500);
        assertEquals(View.VISIBLE, w.findViewById(R.id.myFailView).getVisibility());
        // Reload loads the same url again and hides the fail view; the overlay stays until the
        // page counts as loaded.
        w.findViewById(R.id.myReloadBtn).performClick();
        assertEquals(url("home/farm.htm"), WebViewRecorder.page(web));
        assertEquals(View.GONE, w.findViewById(R.id.myFailView).getVisibility());
        Pages.loaded(Pages.h5(w));
        Host.run(1000);
        assertEquals(View.GONE, w.findViewById(R.id.myLoadingPage).getVisibility());
    }

    @Test
    public void linksToOtherSitesLeaveThePageWithTheBridgeForTheBrowser() throws Exception {
        WebView web = page.getMyWebView();
        // In a bridge page, a link on the API host returns false, so the WebView loads it itself.
        // Any other host returns true and goes to the browser.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url("home/farm.htm")));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.example.com/a"));
        // The browser intent is started from the application context, so it is read from the
        // application's shadow, not home's.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://m.example.com/a", browser.getAction() + " " + browser.getDataString());
        // a window of an outside page has no bridge: its links stay in it
        WebView out = Pages.h5(Pages.open(home, "{\"url\":\"https://m.example.com/a\",\"isOut\":true}")).getMyWebView();
        assertFalse(shadowOf(out).getWebViewClient().shouldOverrideUrlLoading(out, "https://m.example.com/b"));
    }

    @Test
    public void openLdOtherAppLaunchesItOrShowsTheWarningTip() {
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        // Registers an activity with a MAIN/LAUNCHER filter under the package the "weixin" key is
        // expected to map to, so that the package counts as installed and launchable.
        pm.addActivityIfNotPresent(wx);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(wx, launcher);
        Pages.call(page, "openLdOtherApp", "{\"pkg\":\"weixin\"}");
        assertEquals(wx, shadowOf(home).getNextStartedActivity().getComponent());

        // For "qq" no package is registered, so the request's tips text is shown as a tip, which
        // Pages.takeTip returns.
        Pages.call(page, "openLdOtherApp", "{\"pkg\":\"qq\",\"tips\":\"请先安装QQ\"}");
        assertEquals("请先安装QQ", Pages.takeTip());
    }

    @Test
    public void sendLdSmsOpensTheMessageApp() {
        // The tel becomes an smsto: URI on ACTION_SENDTO, and the content goes into the sms_body
        // extra.
        Pages.call(page, "sendLdSms", "{\"tel\":\"10086\",\"content\":\"邀请码 Ab3dE6gH9jK\"}");
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("邀请码 Ab3dE6gH9jK", sms.getStringExtra("sms_body"));
    }

    @Test
    public void showLdKeyboardShowsTheSoftInput() {
        Pages.call(page, "showLdKeyboard");
        // The shadow InputMethodManager records whether the soft input was shown.
        assertTrue(shadowOf((InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void doubleTapOnTheTitleScrollsToTop() throws Exception {
        YmbH5Activity w = Pages.open(home, "{\"url\":\"home/farm.htm\",\"showHeader\":true}");
        WebView web = Pages.h5(w).getMyWebView();
        // Scrolls the page down 800 so that a scroll back to the top shows as a change to 0.
        web.setScrollY(800);
        View title = w.findViewById(R.id.second_title);
        long t = SystemClock.uptimeMillis();
        // Two ACTION_DOWN events 100 ms apart on the title make the double tap; both share the
        // downtime t.
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Gives the scroll 600 ms to finish before scrollY is checked.
        Host.run(600);
        assertEquals(0, web.getScrollY());
    }
}
