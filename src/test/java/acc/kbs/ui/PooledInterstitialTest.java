package acc.kbs.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PooledInterstitialTest {
    /** An interstitial's SDK events can't be handed to the screen that shows it, so it is loaded there, not pooled. */
    @Test
    public void interstitialInAdvCfgStillEndsWithAResult() throws Exception {
        // Type 4 still ends with advStatus 1, as a directly loaded interstitial does.
        assertEquals(1, PooledAdTest.resultAfterPooling(4).getInt("advStatus"));
    }
}
