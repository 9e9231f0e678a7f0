package acc.kbs.ui;

import com.qq.e.ads.splash.SplashAD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SplashAdLossTest {
    @Before
    public void setUp() throws Exception {
        Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    @Test
    public void waterfallAboveTheBidTellsTheBidderItLost() {
        SplashAD.setECPM("9000000000000001", 200);
        SplashAD.setECPM("9000000000000002", 300);
        assertEquals(1, SplashAdTest.startToHome().getChildCount());
        Map<String, Object> loss = SplashAD.getBiddingResult("9000000000000001");
        assertEquals(300, loss.get("winPrice"));
        assertEquals(1, loss.get("lossReason"));
        assertNull(SplashAD.getBiddingResult("9000000000000002"));
    }
}
