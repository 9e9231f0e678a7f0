package acc.kbs.ui;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.ActivityTracker;
import app.bridge.AdPool;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PooledAdTest {
    @Before
    public void setUp() throws Exception {
        Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    /** backend.json's advCfg pools reward position 9000000000000004; the home page asks for another one. */
    @Test
    public void pooledRewardAdIsTakenByTheNextRequest() throws Exception {
        SplashAdTest.startToHome();
        MainActivity activity = ActivityTracker.mainActivity;
        assertTrue(Host.runUntil(() -> AdPool.peekCachedAd() != null, 15000));
        WebView web = activity.homeFragment.getH5View().getMyWebView();
        String req = "{\"reqId\":9,\"advPosCfg\":{\"biddingPosId\":\"9000000000000009\",\"biddingPosType\":2}}";
        JSONObject r = AdPages.result(AdPages.showRewardAd(activity, web, req), web);
        assertEquals(2, r.getInt("advStatus"));
        assertEquals("9000000000000004", r.getJSONArray("transItems").getJSONObject(0).getString("posId"));
    }
}
