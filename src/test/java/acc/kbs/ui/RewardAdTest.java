/*
 * Opens the task page in a YmbH5Activity with the header off and marks it loaded. Each test then
 * asks for an ad through Pages.showRewardAd, which returns the LdRewardActivity. Pages.adResult
 * reads the JSON result the page gets back, and the tests check advStatus, advEcpm, transItems and
 * reqSign for each position type.
 */
package acc.kbs.ui;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.AesCipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A page (YmbH5Activity) asks for an ad of each type; the ad SDK stand-in loads and shows it. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    private YmbH5Activity page;

    @Before
    public void openPage() {
        Intent intent = new Intent().putExtra("url", "home/task.htm?pgFlag=3").putExtra("showHeader", false);
        page = Robolectric.buildActivity(YmbH5Activity.class, intent).setup().get();
        // The page is marked loaded so the ad result JS sent back to it is not dropped.
        Pages.loaded(Pages.h5(page));
    }

    private static String req(int type) {
        // One earlier bid, t0 at ecpm 80, plus a position of the given type; for example req(2)
        // asks for position "p2" with biddingPosType 2.
        return "{\"reqId\":57,\"transItems\":[{\"transId\":\"t0\",\"ecpm\":80,\"posId\":\"p0\"}],"
                + "\"advPosCfg\":{\"biddingPosId\":\"p" + type + "\",\"biddingPosType\":" + type + "}}";
    }

    @Test
    public void rewardVideoRewardsThePage() throws Exception {
        JSONObject r = Pages.adResult(Pages.showRewardAd(page, req(2)), page);
        // Type 2 ends with advStatus 2 and ecpm 100. transItems keeps t0 and adds an entry for p2
        // at 100 with a new, non-empty transId.
        assertEquals(2, r.getInt("advStatus"));
        assertEquals(100, r.getInt("advEcpm"));
        JSONArray items = r.getJSONArray("transItems");
        assertEquals(2, items.length());
        assertEquals("t0", items.getJSONObject(0).getString("transId"));
        assertEquals("p2", items.getJSONObject(1).getString("posId"));
        assertEquals(100, items.getJSONObject(1).getInt("ecpm"));
        assertFalse(items.getJSONObject(1).getString("transId").isEmpty());
        // reqSign is the AES hex of the reqId "57".
        assertEquals(AesCipher.encryptToHex("57"), r.getString("reqSign"));
    }

    @Test
    public void nativeAdEndsOnceLoaded() throws Exception {
        JSONObject r = Pages.adResult(Pages.showRewardAd(page, req(3)), page);
        // Type 3 ends with status 0 as soon as it is loaded, without adding a transItem.
        assertEquals(0, r.getInt("advStatus"));
        assertEquals(100, r.getInt("advEcpm"));
        assertEquals(1, r.getJSONArray("transItems").length());
    }

    @Test
    public void interstitialsShowAndClose() throws Exception {
        // Types 4 and 5 both end with status 1 once shown and closed. The echoed advPosCfg shows
        // each result belongs to its own request.
        for (int type = 4; type <= 5; type++) {
            JSONObject r = Pages.adResult(Pages.showRewardAd(page, req(type)), page);
            assertEquals(type, r.getJSONObject("advPosCfg").getInt("biddingPosType"));
            assertEquals(1, r.getInt("advStatus"));
            assertEquals(100, r.getInt("advEcpm"));
            assertEquals(1, r.getJSONArray("transItems").length());
        }
    }

    @Test
    public void missingPositionCancelsAtOnce() throws Exception {
        LdRewardActivity ad = Pages.showRewardAd(page, "{\"reqId\":57}");
        // Without advPosCfg the ad screen finishes at once, with status 0, ecpm 0 and no
        // transItems.
        assertTrue(ad.isFinishing());
        JSONObject r = Pages.adResult(ad, page);
        assertEquals(0, r.getInt("advStatus"));
        assertEquals(0, r.getInt("advEcpm"));
        assertNull(r.optJSONArray("transItems"));
    }

    @Test
    public void backWhileLoadingIsSwallowed() throws Exception {
        // created and resumed; the SDK's answer to the load has not come yet
        LdRewardActivity ad = Robolectric.buildActivity(LdRewardActivity.class, Pages.adIntent(page, req(2)))
                .create().start().resume().get();
        // Back before the load has been answered does not finish the screen. The load still
        // completes, and the result is status 2.
        Pages.back(ad);
        assertFalse(ad.isFinishing());
        assertEquals(2, Pages.adResult(ad, page).getInt("advStatus"));
    }

    @Test
    public void sdkAdScreenSwallowsBack() {
        MyADActivity ad = Robolectric.buildActivity(MyADActivity.class).setup().get();
        // The SDK's own ad screen ignores back as well.
        Pages.back(ad);
        assertFalse(ad.isFinishing());
    }
}
