package acc.kbs.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.ApiHost;
import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tab bar (iploc/checkMenus) and Back on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        a = Pages.home();
    }

    private String text(int id) {
        return Pages.text(a.findViewById(id));
    }

    @Test
    public void tabsComeFromCheckMenusAndEachPageLoadsOnce() {
        assertEquals("首页任务福利商城我的", text(R.id.menu_text_home) + text(R.id.menu_text_second)
                + text(R.id.menu_text_third) + text(R.id.menu_text_fourth) + text(R.id.menu_text_fifth));
        ImageView index = a.findViewById(R.id.menu_image_home);
        assertEquals(R.drawable.menu_index2, shadowOf(index.getDrawable()).getCreatedFromResId());
        ImageView funbox = a.findViewById(R.id.menu_image_third);
        assertNotNull(((BitmapDrawable) funbox.getDrawable()).getBitmap());

        a.findViewById(R.id.main_menu_third).performClick();
        a.findViewById(R.id.main_menu_home).performClick();
        a.findViewById(R.id.main_menu_third).performClick();
        Host.run(200);
        assertTrue(a.thirdFragment.isVisible() && a.homeFragment.isHidden());
        H5View third = a.thirdFragment.getH5View();
        assertEquals(ApiHost.getBaseUrl() + "home/funbox.htm", WebViewRecorder.page(third.getMyWebView()));
        assertEquals(1, WebViewRecorder.of(third.getMyWebView()).size());
        assertEquals(1, WebViewRecorder.of(a.homeFragment.getH5View().getMyWebView()).size());
    }

    @Test
    public void syncLdTabbarDotShowsTheDots() {
        Pages.call(Pages.h5(a), "syncLdTabbarDot", "{\"funboxNum\":2,\"marketNum\":2,\"myNum\":0}");
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_dot_third).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_dot_fourth).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_dot_fifth).getVisibility());
        Pages.call(Pages.h5(a), "syncLdTabbarDot", "{\"marketNum\":0}");
        assertEquals(View.GONE, a.findViewById(R.id.menu_dot_fourth).getVisibility());
    }

    @Test
    public void headerButtonWithAColourItCannotReadShowsInTheDefaultColour() {
        Pages.call(Pages.h5(a), "updateLdHeaderBtn", "{\"name\":\"规则\",\"color\":\"rgb(255,90,60)\"}");
        TextView button = a.findViewById(R.id.btn_right);
        assertEquals("规则", button.getText().toString());
        assertEquals(a.getResources().getColor(R.color.font_all_black), button.getCurrentTextColor());
    }

    @Test
    public void updateUserNoticeShowsTheNoticeDotWhileThereAreNotices() {
        View dot = a.findViewById(R.id.main_notice);
        Pages.call(Pages.h5(a), "updateUserNotice", 3);
        assertTrue(dot.isShown());
        Pages.call(Pages.h5(a), "updateUserNotice", 0);
        assertFalse(dot.isShown());
    }

    @Test
    public void resetLdTabbarRebuildsTheTabs() {
        Object old = a.homeFragment;
        Pages.call(Pages.h5(a), "resetLdTabbar", "{\"justReset\":true,\"menus\":["
                + "{\"code\":\"index\",\"name\":\"首页\",\"url\":\"home/index.htm\"},"
                + "{\"code\":\"my\",\"name\":\"我的\",\"url\":\"home/my.htm\"}]}");
        assertTrue(Host.runUntil(() -> a.homeFragment != null && a.homeFragment != old, 5000));
        assertEquals("我的", text(R.id.menu_text_second));
        assertEquals(View.GONE, a.findViewById(R.id.main_menu_third).getVisibility());
    }

    @Test
    public void backRunsTheKeybackFunctionThenShowsTheExitTipThenExits() {
        H5View page = Pages.h5(a);
        Pages.loaded(page);
        Pages.call(page, "setLdKeybackFunc", "syncPageContent('keyback')");
        Pages.back(a);
        assertTrue(Pages.js(page).contains("syncPageContent('keyback')"));
        assertNull(Pages.takeTip());

        Pages.back(a);
        assertEquals(a.getString(R.string.exitapp), Pages.takeTip());
        Host.run(2100); // the tip is over: Back asks again
        assertEquals(-1, Pages.exitStatus(() -> Pages.back(a)));
        assertEquals(0, Pages.exitStatus(() -> Pages.back(a)));
        assertTrue(a.isFinishing());
    }
}
