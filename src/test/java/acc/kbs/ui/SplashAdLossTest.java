/*
 * Checks the result sent to a splash bidding position that loses to a higher waterfall price. The
 * bidder is given the winning price (300) and loss reason 1. The waterfall winner gets no bidding
 * result at all.
 */
package acc.kbs.ui;

import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import money.sokuba.com.R;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SplashAdLossTest {
    @Test
    public void waterfallAboveTheBidTellsTheBidderItLost() throws Exception {
        Host.startBackend();
        SplashAD.setECPM("9000000000000001", 200);
        SplashAD.setECPM("9000000000000002", 300);
        // One child in the container shows that a single splash ad was added before the home page
        // came up.
        assertEquals(1, ((ViewGroup) Pages.home().findViewById(R.id.splash_ad_container)).getChildCount());
        Map<String, Object> loss = SplashAD.getBiddingResult("9000000000000001");
        assertEquals(300, loss.get("winPrice"));
        assertEquals(1, loss.get("lossReason"));
        // Only the bidder gets a bidding result, so the waterfall position has none.
        assertNull(SplashAD.getBiddingResult("9000000000000002"));
    }
}
