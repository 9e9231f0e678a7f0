package acc.kbs.ui;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import acc.kbs.app.TycApplication;
import backend.BackendServer;
import cn.evtavik.view.H5View;
import start.Host;
import start.WebViewRecorder;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LdNetStateReceiver on connectivity changes, and what the page learns about the device. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        CoreSteps.newProcess();
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    private SharedPreferences prefs(String name) {
        return TycApplication.getAppContext().getSharedPreferences(name, 0);
    }

    @Test
    public void networkChangesReachPageUpdateCheckAndLocation() throws Exception {
        H5View home = CoreSteps.homePage(CoreSteps.toHome().get());
        CoreSteps.bridge(home).closeLdPageLoading(true);
        WebView page = home.getMyWebView();
        backend = Host.startBackend();

        // the broadcast Android delivers on registering only records the state
        CoreSteps.network(TYPE_WIFI);
        assertEquals(4, TycApplication.netState);
        assertFalse(WebViewRecorder.js(page).contains("syncNetworkState"));

        CoreSteps.network(TYPE_MOBILE);
        assertTrue(WebViewRecorder.js(page).contains("syncNetworkState(1)"));
        assertTrue(Host.runUntil(() -> TycApplication.ipLocation != null, 5000));
        assertEquals("深圳市", new JSONObject(prefs("locInfo").getString("ipLocation", "")).getString("city"));
        assertNull(backend.lastParams("version/check.do"));

        CoreSteps.network(TYPE_WIFI);
        assertTrue(WebViewRecorder.js(page).contains("syncNetworkState(4)"));
        assertTrue(Host.runUntil(() -> backend.lastParams("version/check.do") != null, 5000));

        CoreSteps.network(-1);
        assertEquals(0, TycApplication.netState);
        assertTrue(WebViewRecorder.js(page).contains("syncNetworkState(0)"));
    }

    @Test
    public void deviceOfflineAtFirstStartRegistersWhenNetworkReturns() throws Exception {
        Host.stopBackend();
        CoreSteps.network(-1);
        H5View home = CoreSteps.homePage(CoreSteps.toHome().get());
        assertEquals(0, TycApplication.devuid);
        CoreSteps.bridge(home).closeLdPageLoading(true);

        backend = Host.startBackend();
        CoreSteps.network(TYPE_WIFI);
        assertTrue(Host.runUntil(() -> WebViewRecorder.js(home.getMyWebView()).contains("syncDeviceInfo"), 5000));
        assertTrue(TycApplication.devuid > 0);
        assertEquals(TycApplication.devuid, prefs("DeviceInfo").getInt("devuid", 0));
        assertTrue(WebViewRecorder.js(home.getMyWebView()).contains("\"devuid\":" + TycApplication.devuid));
    }

    @Test
    public void appInfoHoldsIdsChannelAndSavedLocation() throws Exception {
        Settings.Secure.putString(TycApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        H5View home = CoreSteps.homePage(CoreSteps.toHome().get());
        CoreSteps.network(TYPE_MOBILE);
        CoreSteps.network(TYPE_WIFI);
        assertTrue(Host.runUntil(() -> prefs("locInfo").contains("ipLocation"), 5000));

        JSONObject info = new JSONObject(CoreSteps.bridge(home).getLdAppInfo());
        assertEquals("5f1e2d3c4b5a6978", info.getString("androidID"));
        assertEquals(prefs("DeviceToken").getString("token", "-"), info.getString("utdid"));
        assertEquals(prefs("DeviceInfo").getInt("devuid", -1), info.getInt("devuid"));
        assertEquals("1001001", info.getString("channel"));
        assertEquals("广东省", info.getString("province"));
        assertEquals("440300", info.getString("cityCode"));
    }
}
