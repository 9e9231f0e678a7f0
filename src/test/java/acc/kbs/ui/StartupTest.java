/*
 * Drives the app's start against the test backend and checks the sequence of steps. On a first
 * start the user is asked about privacy, the device is registered, and the IP location and tab
 * menus are fetched before the home page loads. Each test begins with Pages.newProcess() and a
 * started backend, so a first start is the default case. The second-start test runs a full first
 * start itself, then restarts the process and checks which of those steps are skipped.
 */
package acc.kbs.ui;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import acc.kbs.app.TycApplication;
import app.bridge.ApiHost;
import backend.BackendServer;
import money.sokuba.com.R;
import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Reassigned on restart, so the lambdas read this field instead of capturing a local.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The process is reset before the backend starts, so every test begins as a first start.
        Pages.newProcess();
        backend = Host.startBackend();
    }

    @Test
    public void firstStartAsksPrivacyThenShowsHome() {
        assertTrue(TycApplication.getAppContext() != null && TycApplication.is_start);
        MainActivity activity = Host.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_welcome).getVisibility());

        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 10000));
        assertNotNull(backend.lastParams("iploc/checkEffect"));
        // Before consent only checkEffect has been asked; the device is registered only after the
        // user agrees.
        assertNull(backend.lastParams("pvuv/check_device.do"));
        // btn_right accepts the privacy dialog, while btn_left declines it.
        Pages.tap(Host.shownDialog(), "btn_right");

        assertTrue(Host.runUntil(() -> TycApplication.isShowHome, 15000));
        // registered with the device token as utdid; the ids the backend gave are kept
        Context app = TycApplication.getAppContext();
        String token = app.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).getString("token", "");
        // The token is 24 lowercase hex digits.
        assertTrue(token.matches("[0-9a-f]{24}"));
        assertEquals(token, backend.lastParams("pvuv/check_device.do").get("utdid"));
        // Both ids come from check_device.do's answer and are stored under DeviceInfo, which the
        // second-start test relies on.
        assertTrue(TycApplication.devuid > 0 && TycApplication.chluid > 0);
        assertEquals(TycApplication.devuid, app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getInt("devuid", 0));
        assertEquals(TycApplication.chluid, app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getInt("chluid", 0));
        // the IP location is asked for and sent with the menus
        assertNotNull(backend.lastParams("iploc/getIpLoc.do"));
        assertEquals("深圳市", backend.lastParams("iploc/checkMenus").get("city"));
        // The home tab loads index.htm from the API host's base URL, and the welcome image is
        // hidden once it does.
        assertEquals(ApiHost.getBaseUrl() + "home/index.htm", WebViewRecorder.page(Pages.h5(activity).getMyWebView()));
        assertEquals(View.GONE, activity.findViewById(R.id.img_welcome).getVisibility());
    }

    @Test
    public void unreadableRegistrationAnswerStillEndsTheCheckAtOnce() {
        // The registration request gets an HTML page instead of JSON.
        backend.answerWithPage("pvuv/check_device.do", "<html>请先登录 Wi-Fi</html>");
        Host.launch();
        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 10000));
        Pages.tap(Host.shownDialog(), "btn_right");
        assertTrue(Host.runUntil(() -> backend.lastParams("pvuv/check_device.do") != null, 5000));
        // the start goes on (locating, menus) well before the 3 s the check is given
        assertTrue(Host.runUntil(() -> backend.lastParams("iploc/getIpLoc.do") != null, 1500));
        // Nothing readable came back, so no device id was stored.
        assertEquals(0, TycApplication.devuid);
    }

    @Test
    public void secondStartSkipsPrivacyAndRegistration() throws Exception {
        // A full first start to home, after which the activity is ended; its saved state is kept
        // for the restart.
        Pages.toHome().pause().stop().destroy();
        // Read before the process is reset, so it can be compared with the restarted app's id.
        int devuid = TycApplication.devuid;
        Pages.newProcess();
        backend = Host.startBackend();

        MainActivity activity = Host.launch();
        assertTrue(Host.runUntil(() -> TycApplication.isShowHome, 15000));
        assertNull(Host.shownDialog());
        assertNull(backend.lastParams("iploc/checkEffect"));
        assertNull(backend.lastParams("pvuv/check_device.do"));
        assertEquals(devuid, TycApplication.devuid);
        // the location saved a moment ago is used, not asked for again
        assertNull(backend.lastParams("iploc/getIpLoc.do"));
        // Both the app's city code and the one sent with the menus come from the saved location.
        assertEquals("440300", TycApplication.ipLocation.getCityCode());
        assertEquals("440300", backend.lastParams("iploc/checkMenus").get("cityCode"));
        assertEquals(ApiHost.getBaseUrl() + "home/index.htm", WebViewRecorder.page(Pages.h5(activity).getMyWebView()));
    }

    @Test
    public void declinedPrivacyExitsTheApp() {
        MainActivity activity = Host.launch();
        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 10000));
        // Declining ends the app with status 0 and finishes the activity, and agreePrivacy is not
        // stored as true.
        assertEquals(0, Pages.exitStatus(() -> Pages.tap(Host.shownDialog(), "btn_left")));
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("agreePrivacy", false));
    }
}
