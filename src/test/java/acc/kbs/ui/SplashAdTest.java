/*
 * Runs a first start with only the bidding position priced (500) and checks what follows. One ad
 * view is added, and the container is gone by the time home shows. The bidder gets its win result.
 * The moment the splash was shown is saved in the app's preferences.
 */
package acc.kbs.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import acc.kbs.app.TycApplication;
import money.sokuba.com.R;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** First start with backend.json's splash: bidding position 9000000000000001, waterfall ...02 and ...03. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    @Test
    public void biddingWinnerIsShownThenHome() throws Exception {
        Host.startBackend();
        SplashAD.setECPM("9000000000000001", 500);
        ViewGroup container = Pages.home().findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        Map<String, Object> win = SplashAD.getBiddingResult("9000000000000001");
        assertEquals(500, win.get("expectCostPrice"));
        // The win result also carries the best losing price, which is 100 here although this test
        // sets no other price.
        assertEquals(100, win.get("highestLossPrice"));
        long shownAt = TycApplication.getAppContext().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .getLong("lastSplashAdTime", 0);
        // A positive time proves the splash was recorded as shown, since the preference's default
        // is 0.
        assertTrue(shownAt > 0);
    }
}
