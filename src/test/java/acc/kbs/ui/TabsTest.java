/*
 * Checks the home screen's tab bar against the test backend. Labels and icons come from the menus,
 * and switching tabs must not reload pages. Further tests cover the bridge calls the page makes to
 * set tab dots, the header button, the notice dot and the tab list, and the Back key sequence that
 * ends in exit. Each test gets a freshly built home screen from Pages.home() after the backend
 * starts.
 */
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
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        home = Pages.home();
    }

    private String text(int id) {
        return Pages.text(home.findViewById(id));
    }

    @Test
    public void tabsComeFromCheckMenusAndEachPageLoadsOnce() {
        // The five labels are joined in tab order, so one comparison fails on a wrong order or a
        // missing tab.
        assertEquals("首页任务福利商城我的", text(R.id.menu_text_home) + text(R.id.menu_text_second)
                + text(R.id.menu_text_third) + text(R.id.menu_text_fourth) + text(R.id.menu_text_fifth));
        ImageView index = home.findViewById(R.id.menu_image_home);
        // The home icon is a packaged drawable resource, while the third tab's icon is a decoded
        // bitmap rather than a resource.
        assertEquals(R.drawable.menu_index2, shadowOf(index.getDrawable()).getCreatedFromResId());
        ImageView funbox = home.findViewById(R.id.menu_image_third);
        assertNotNull(((BitmapDrawable) funbox.getDrawable()).getBitmap());

        // Third, home, third: each page is shown more than once, yet each page's web view must
        // have loaded exactly one URL.
        home.findViewById(R.id.main_menu_third).performClick();
        home.findViewById(R.id.main_menu_home).performClick();
        home.findViewById(R.id.main_menu_third).performClick();
        // Gives the fragment transactions and page loads time to run before the checks.
        Host.run(200);
        assertTrue(home.thirdFragment.isVisible() && home.homeFragment.isHidden());
        H5View third = home.thirdFragment.getH5View();
        assertEquals(ApiHost.getBaseUrl() + "home/funbox.htm", WebViewRecorder.page(third.getMyWebView()));
        assertEquals(1, WebViewRecorder.of(third.getMyWebView()).size());
        assertEquals(1, WebViewRecorder.of(home.homeFragment.getH5View().getMyWebView()).size());
    }

    @Test
    public void syncLdTabbarDotShowsTheDots() {
        // A count above zero shows that tab's dot and a count of zero hides it.
        Pages.call(Pages.h5(home), "syncLdTabbarDot", "{\"funboxNum\":2,\"marketNum\":2,\"myNum\":0}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_dot_third).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_dot_fourth).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_dot_fifth).getVisibility());
        // A message may name only some tabs; here the fourth dot hides when its count drops to
        // zero.
        Pages.call(Pages.h5(home), "syncLdTabbarDot", "{\"marketNum\":0}");
        assertEquals(View.GONE, home.findViewById(R.id.menu_dot_fourth).getVisibility());
    }

    @Test
    public void headerButtonWithAColourItCannotReadShowsInTheDefaultColour() {
        // The colour is given in rgb() form, which the app cannot read, so the text falls back to
        // font_all_black.
        Pages.call(Pages.h5(home), "updateLdHeaderBtn", "{\"name\":\"规则\",\"color\":\"rgb(255,90,60)\"}");
        TextView button = home.findViewById(R.id.btn_right);
        assertEquals("规则", button.getText().toString());
        assertEquals(home.getResources().getColor(R.color.font_all_black), button.getCurrentTextColor());
    }

    @Test
    public void updateUserNoticeShowsTheNoticeDotWhileThereAreNotices() {
        View dot = home.findViewById(R.id.main_notice);
        // isShown is true only when the dot and all its parents are visible, so this checks the
        // dot is really on screen.
        Pages.call(Pages.h5(home), "updateUserNotice", 3);
        assertTrue(dot.isShown());
        Pages.call(Pages.h5(home), "updateUserNotice", 0);
        assertFalse(dot.isShown());
    }

    @Test
    public void resetLdTabbarRebuildsTheTabs() {
        Object old = home.homeFragment;
        // With justReset and two menus the tabs are rebuilt, so a new homeFragment object replaces
        // the old one.
        Pages.call(Pages.h5(home), "resetLdTabbar", "{\"justReset\":true,\"menus\":["
                + "{\"code\":\"index\",\"name\":\"首页\",\"url\":\"home/index.htm\"},"
                + "{\"code\":\"my\",\"name\":\"我的\",\"url\":\"home/my.htm\"}]}");
        // The rebuild happens later, so the test waits for a different fragment object rather than
        // checking at once.
        assertTrue(Host.runUntil(() -> home.homeFragment != null && home.homeFragment != old, 5000));
        assertEquals("我的", text(R.id.menu_text_second));
        // Only two menus are given, so the second slot shows the second menu and the third tab is
        // hidden.
        assertEquals(View.GONE, home.findViewById(R.id.main_menu_third).getVisibility());
    }

    @Test
    public void backRunsTheKeybackFunctionThenShowsTheExitTipThenExits() {
        H5View page = Pages.h5(home);
        Pages.loaded(page);
        Pages.call(page, "setLdKeybackFunc", "syncPageContent('keyback')");
        // The first Back runs the page's keyback script and shows no tip.
        Pages.back(home);
        assertTrue(Pages.js(page).contains("syncPageContent('keyback')"));
        assertNull(Pages.takeTip());

        // The second Back shows the exit tip instead of running the script again.
        Pages.back(home);
        assertEquals(home.getString(R.string.exitapp), Pages.takeTip());
        Host.run(2100); // the tip is over: Back asks again
        // Once the tip has lapsed, one Back does not exit (-1) and the next one exits with 0, so
        // two presses close together are needed.
        assertEquals(-1, Pages.exitStatus(() -> Pages.back(home)));
        assertEquals(0, Pages.exitStatus(() -> Pages.back(home)));
        assertTrue(home.isFinishing());
    }
}
