/*
 * Covers leaving the foreground and coming back. Web views are paused and resumed, a blank page is
 * reloaded, a page whose renderer died is rebuilt in a new WebView, and a background longer than
 * TycApplication.backMaxSeconds sends the user back through the welcome screen. Each test starts
 * from Pages.newProcess with the backend running. Page loads are counted from WebViewRecorder's
 * record of loaded URLs.
 */
package acc.kbs.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import acc.kbs.app.TycApplication;
import app.bridge.ApiHost;
import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Going to the background and back (TycApplication's activity callbacks, WebViewGuard). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void setUp() throws Exception {
        Pages.newProcess();
        Host.startBackend();
    }

    private static long pageLoads(WebView webView) {
        // Counts only home/index.htm loads, so other URLs in the same view don't change the
        // totals.
        return WebViewRecorder.of(webView).stream().filter(u -> u.endsWith("home/index.htm")).count();
    }

    @Test
    public void backgroundPausesWebViewsAndReturnReloadsBlankPage() {
        ActivityController<MainActivity> main = Pages.toHome();
        WebView page = Pages.h5(main.get()).getMyWebView();
        assertEquals(1, pageLoads(page));

        main.pause().stop();
        assertTrue(shadowOf(page).wasOnPauseCalled());
        // After this history entry the page counts as blank, which the return path is expected to
        // reload.
        shadowOf(page).pushEntryToHistory(""); // the page went blank meanwhile
        main.restart().resume();
        assertTrue(shadowOf(page).wasOnResumeCalled());
        // A second load shows that the return reloaded the blank page instead of only resuming it.
        assertEquals(2, pageLoads(page));
    }

    @Test
    public void pageWhoseRendererDiedLoadsInANewWebView() {
        H5View h5 = Pages.h5(Pages.home());
        WebView dead = h5.getMyWebView();
        // Returning true tells the platform the crash was handled; with false the app's process
        // would be killed.
        assertTrue(shadowOf(dead).getWebViewClient().onRenderProcessGone(dead, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return WebView.RENDERER_PRIORITY_BOUND;
            }
        }));
        assertTrue(shadowOf(dead).wasDestroyCalled());
        // The dead view is destroyed and detached, and H5View now holds a different one that
        // loaded home again.
        assertNull(dead.getParent());
        assertNotSame(dead, h5.getMyWebView());
        assertEquals(ApiHost.getBaseUrl() + "home/index.htm", WebViewRecorder.page(h5.getMyWebView()));
    }

    @Test
    public void longBackgroundRestartsToWelcome() {
        ActivityController<MainActivity> main = Pages.toHome();
        MainActivity activity = main.get();
        Pages.call(Pages.h5(activity), "openLdNewWin", "{\"url\":\"home/task.htm\"}");
        main.pause();
        // The window opened by openLdNewWin is built from the intent the home activity recorded,
        // since the test environment doesn't launch it by itself.
        ActivityController<YmbH5Activity> win = Robolectric.buildActivity(YmbH5Activity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        main.stop();
        // With a one-second limit, the 1100 ms run below is just over it.
        TycApplication.backMaxSeconds = 1;

        win.pause().stop();
        Host.run(1100);
        win.restart();
        // Returning after the limit finishes the window and sends the home activity a restart with
        // actionType restartApp.
        assertTrue(win.get().isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("restartApp", restart.getStringExtra("actionType"));

        // Feeding the restart intent back shows the welcome image again; it must hide within
        // fifteen seconds, after which home/index.htm is the loaded page.
        main.newIntent(restart).restart().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_welcome).getVisibility());
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.img_welcome).getVisibility() == View.GONE, 15000));
        assertEquals(ApiHost.getBaseUrl() + "home/index.htm", WebViewRecorder.page(Pages.h5(activity).getMyWebView()));
    }
}
