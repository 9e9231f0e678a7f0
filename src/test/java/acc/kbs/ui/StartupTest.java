package acc.kbs.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import acc.kbs.app.TycApplication;
import app.bridge.ApiHost;
import backend.BackendServer;
import money.sokuba.com.R;
import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    @Test
    public void firstStartAsksPrivacyThenShowsHome() {
        assertTrue(TycApplication.getAppContext() != null && TycApplication.is_start);
        MainActivity activity = Host.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_welcome).getVisibility());

        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 10000));
        Dialog privacy = Host.shownDialog();
        privacy.getWindow().getDecorView().findViewWithTag("btn_right").performClick();

        assertTrue(Host.runUntil(() -> TycApplication.isShowHome, 15000));
        assertTrue(TycApplication.devuid > 0);
        String page = WebViewRecorder.page(activity.homeFragment.getH5View().getMyWebView());
        assertEquals(ApiHost.getBaseUrl() + "home/index.htm", page);
        assertEquals(View.GONE, activity.findViewById(R.id.img_welcome).getVisibility());
    }
}
