package acc.kbs.ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.AdPool;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PooledAdTest {
    /**
     * First start with backend.json's advCfg pooling position 9000000000000004 as posType; once pooled, the home page
     * asks for position ...09 of that type: the result it gets. (AdPool is static: one JVM, so one test class, per posType.)
     */
    static JSONObject resultAfterPooling(int posType) throws Exception {
        Host.startBackend().setAdvPosType(posType);
        MainActivity activity = Pages.home();
        // The pool fills after start; up to 15 s is allowed before the page asks.
        assertTrue(Host.runUntil(() -> AdPool.peekCachedAd() != null, 15000));
        Pages.loaded(Pages.h5(activity));
        // Asks for position ...09, not the pooled ...04.
        String req = "{\"reqId\":9,\"advPosCfg\":{\"biddingPosId\":\"9000000000000009\",\"biddingPosType\":" + posType + "}}";
        return Pages.adResult(Pages.showRewardAd(activity, req), activity);
    }

    @Test
    public void pooledRewardAdIsTakenByTheNextRequest() throws Exception {
        JSONObject r = resultAfterPooling(2);
        assertEquals(2, r.getInt("advStatus"));
        // The first trans item names ...04: the pooled ad answered a request for another position.
        assertEquals("9000000000000004", r.getJSONArray("transItems").getJSONObject(0).getString("posId"));
    }
}
