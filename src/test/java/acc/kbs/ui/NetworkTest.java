/*
 * Drives connectivity broadcasts through Pages.network and checks how the app follows them: the
 * network state it keeps in netState and passes to the page, a version check once Wi-Fi returns,
 * and a device registration and IP location put off until the network is back. A third test reads
 * the device information the page gets from getLdAppInfo. Before each test, setUp resets the
 * statics to those of a new process and starts the backend.
 */
package acc.kbs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import acc.kbs.app.TycApplication;
import backend.BackendServer;
import cn.evtavik.view.H5View;
import start.Host;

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
        Pages.newProcess();
        backend = Host.startBackend();
    }

    private SharedPreferences prefs(String name) {
        return TycApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void networkChangesReachPageAndUpdateCheck() throws Exception {
        H5View page = Pages.h5(Pages.home());
        Pages.loaded(page);
        backend = Host.startBackend();

        // the broadcast Android delivers on registering only records the state
        Pages.network(TYPE_WIFI);
        // 4 is the state the app keeps for Wi-Fi and passes to the page; mobile gives 1 and no
        // network gives 0.
        assertEquals(4, TycApplication.netState);
        assertFalse(Pages.js(page).contains("syncNetworkState"));

        Pages.network(TYPE_MOBILE);
        assertTrue(Pages.js(page).contains("syncNetworkState(1)"));
        // Switching to mobile data does not call version/check.do.
        assertNull(backend.lastParams("version/check.do"));

        Pages.network(TYPE_WIFI);
        assertTrue(Pages.js(page).contains("syncNetworkState(4)"));
        // Returning to Wi-Fi does, and runUntil waits for the request.
        assertTrue(Host.runUntil(() -> backend.lastParams("version/check.do") != null, 5000));

        // -1 leaves no active network.
        Pages.network(-1);
        assertEquals(0, TycApplication.netState);
        assertTrue(Pages.js(page).contains("syncNetworkState(0)"));
    }

    @Test
    public void deviceOfflineAtFirstStartRegistersAndLocatesWhenNetworkReturns() throws Exception {
        // With the backend stopped and no network, registration at first start cannot finish, so
        // devuid stays 0.
        Host.stopBackend();
        Pages.network(-1);
        H5View home = Pages.h5(Pages.home());
        assertEquals(0, TycApplication.devuid);
        Pages.loaded(home);

        backend = Host.startBackend();
        // Once the network is back, the app registers, then tells the page its devuid through
        // syncDeviceInfo and stores it under DeviceInfo.
        Pages.network(TYPE_WIFI);
        assertTrue(Host.runUntil(() -> Pages.js(home).contains("syncDeviceInfo"), 5000));
        assertTrue(TycApplication.devuid > 0);
        assertEquals(TycApplication.devuid, prefs("DeviceInfo").getInt("devuid", 0));
        assertTrue(Pages.js(home).contains("\"devuid\":" + TycApplication.devuid));
        assertTrue(Host.runUntil(() -> TycApplication.ipLocation != null, 5000));
        // The IP location is stored as JSON under locInfo / ipLocation.
        assertEquals("深圳市", new JSONObject(prefs("locInfo").getString("ipLocation", "")).getString("city"));
    }

    @Test
    public void appInfoHoldsIdsChannelAndSavedLocation() throws Exception {
        // ANDROID_ID is set before home starts, so getLdAppInfo reports this value.
        Settings.Secure.putString(TycApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        H5View home = Pages.h5(Pages.home());

        JSONObject info = new JSONObject((String) Pages.call(home, "getLdAppInfo"));
        assertEquals("5f1e2d3c4b5a6978", info.getString("androidID"));
        // utdid is the token saved in the DeviceToken preferences.
        assertEquals(prefs("DeviceToken").getString("token", "-"), info.getString("utdid"));
        assertEquals(prefs("DeviceInfo").getInt("devuid", -1), info.getInt("devuid"));
        assertEquals("1001001", info.getString("channel"));
        assertEquals("广东省", info.getString("province"));
        assertEquals("440300", info.getString("cityCode"));
    }
}
