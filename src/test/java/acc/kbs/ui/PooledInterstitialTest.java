package acc.kbs.ui;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.ActivityTracker;
import app.bridge.AdPool;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PooledInterstitialTest {
    @After
    public void tearDown() {
        Host.stopBackend();
    }

    /** An interstitial's SDK events can't be handed to the screen that shows it, so it is loaded there, not pooled. */
    @Test
    public void interstitialInAdvCfgStillEndsWithAResult() throws Exception {
        Host.startBackend().setAdvPosType(4);
        SplashAdTest.startToHome();
        assertTrue(Host.runUntil(() -> AdPool.peekCachedAd() != null, 15000));
        MainActivity activity = ActivityTracker.mainActivity;
        WebView web = activity.homeFragment.getH5View().getMyWebView();
        String req = "{\"reqId\":9,\"advPosCfg\":{\"biddingPosId\":\"9000000000000009\",\"biddingPosType\":4}}";
        JSONObject r = AdPages.result(AdPages.showRewardAd(activity, web, req), web);
        assertEquals(1, r.getInt("advStatus"));
    }
}
