/*
 * Starts one-key (phone number) sign-in from a page's onekeyLdLogin: the app fetches its settings
 * from bind/getOneKeyInfo.do and shows the auth page as a dialog. Each test taps that dialog's
 * views by tag or id and checks where it leads: sign-in through bind/oneKeyLogin.do, the other
 * sign-in pages, the protocol page, WeChat through bind/wx.do, or the login page when no settings
 * come back. The page learns the outcome from syncPageContent calls in its recorded JavaScript.
 * Before each test, setUp starts the backend and clears the tracked main activity and WeChat
 * install, so windows opened on their own run without a home.
 */
package acc.kbs.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.ActivityTracker;
import app.bridge.ApiHost;
import backend.BackendServer;
import money.sokuba.com.R;
import money.sokuba.com.wxapi.WXEntryActivity;
import start.Host;
import start.WebViewRecorder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static acc.kbs.ui.Pages.*;
import static acc.kbs.ui.ThirdApps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key (phone number) sign-in: the auth page, its links and options, and what the login brings. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // Static, so a MainActivity from an earlier test is forgotten.
        ActivityTracker.mainActivity = null;
        // WeChat counts as not installed unless a test installs it.
        forgetWeChat();
    }

    /** The one-key sign-in page, once it shows. */
    private static Dialog authPage() {
        // Polls up to 5000 ms until the latest dialog shows and holds the login button, since the
        // settings are fetched first.
        assertTrue(Host.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.getWindow().getDecorView().findViewWithTag("authsdk_login_view") != null;
        }, 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginReachesPageAndResetsTabBar() {
        MainActivity home = home();
        YmbH5Activity my = open(home, "{\"url\":\"home/my.htm\",\"showHeader\":false}");
        loaded(h5(my));
        call(h5(my), "onekeyLdLogin");
        Dialog auth = authPage();
        assertEquals("aliyun", backend.lastParams("bind/getOneKeyInfo.do").get("sdkType"));
        // The screen's description with the auth page shown; the assert prints it if an option is
        // missing.
        String screen = Host.describe(my);
        assertTrue(screen, screen.contains("其他登录方式") && screen.contains("微信登录") && screen.contains("账号登录"));
        // Opened from a window, the auth page shows its back button.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.onekey_back).getVisibility());

        tap(auth, "authsdk_login_view");
        // Signing in before ticking the agreement only gives this tip.
        assertEquals("请先阅读并同意用户协议和隐私政策", takeTip());
        tap(auth, "authsdk_checkbox_view");
        tap(auth, "authsdk_login_view");
        // The backend answers with uid 10001; the sign-in result is passed to the page.
        assertTrue(Host.runUntil(() -> js(h5(my)).contains("syncPageContent('loginSuccessed',{\"status\":true,\"uid\":10001"), 5000));
        assertTrue(js(h5(my)).contains("syncPageContent('syncLoginInfo',{\"status\":true,\"uid\":10001,\"prv_sign\":\"10001,"));
        // The access token sent is 32 characters long.
        assertEquals(32, backend.lastParams("bind/oneKeyLogin.do").get("accessToken").length());
        assertFalse(auth.isShowing());
        // The third tab's label is reset to 福袋 after sign-in.
        assertEquals("福袋", text(home.findViewById(R.id.menu_text_third)));
    }

    @Test
    public void otherWayAndPrivacyNamesOpenTheirPages() {
        YmbH5Activity my = window("home/my.htm");
        call(h5(my), "onekeyLdLogin");
        Dialog auth = authPage();
        // Switching to phone sign-in closes the auth page and opens loginTel.htm.
        tap(auth, R.id.onekey_switch_tel);
        assertFalse(auth.isShowing());
        assertEquals("home/loginTel.htm?pgFlag=3", shadowOf(my).getNextStartedActivity().getStringExtra("url"));

        call(h5(my), "onekeyLdLogin");
        // The agreement's name opens the protocol page with its URL.
        tap(authPage(), "authsdk_privacy_one");
        Intent protocol = shadowOf(my).getNextStartedActivity();
        // The shadow only records the intent, so the protocol screen is built from it here.
        LdProtocolActivity page = Robolectric.buildActivity(LdProtocolActivity.class, protocol).setup().get();
        assertEquals(ApiHost.getBaseUrl() + "home/protocol", protocol.getStringExtra("url"));
        assertTrue(Host.describe(page).startsWith("screen of LdProtocolActivity:\n  text: 用户协议\n"));
    }

    @Test
    public void backQuitsAndNoConfigFallsBackToLoginPage() {
        YmbH5Activity my = window("home/my.htm");
        call(h5(my), "onekeyLdLogin");
        Dialog auth = authPage();
        // Back closes the auth page and starts nothing.
        auth.onBackPressed();
        Host.run(100);
        assertFalse(auth.isShowing());
        assertNull(shadowOf(my).getNextStartedActivity());

        // With the backend down no settings arrive, so the app falls back to the login page.
        Host.stopBackend();
        call(h5(my), "onekeyLdLogin");
        // peek leaves the intent in place for the get below.
        assertTrue(Host.runUntil(() -> shadowOf(my).peekNextStartedActivity() != null, 5000));
        assertEquals("home/login.htm?pgFlag=3", shadowOf(my).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void tabLoginWithoutSignInShowsAuthPageWithoutBack() {
        MainActivity home = home();
        YmbH5Activity login = open(home, "{\"url\":\"home/login.htm\",\"showHeader\":false,\"fromTabbar\":true}");
        // Closed from the tab bar's login page without signing in, the auth page shows with its
        // back button hidden.
        call(h5(login), "closeLdPage", "syncPageContent('loginSuccessed')");
        assertTrue(login.isFinishing());
        assertEquals(View.INVISIBLE, authPage().findViewById(R.id.onekey_back).getVisibility());
    }

    @Test
    public void tabLoginWhenSignedInOpensTheFarmAfterStoringTheSign() {
        MainActivity home = home();
        YmbH5Activity login = open(home, "{\"url\":\"home/login.htm\",\"showHeader\":false,\"fromTabbar\":true}");
        // Signs in with the uid,sign pair the page passes.
        call(h5(login), "loginLd", "10001,5f2b9c");
        call(h5(login), "closeLdPage", "syncPageContent('loginSuccessed')");
        YmbH5Activity farm = Robolectric.buildActivity(YmbH5Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView page = h5(farm).getMyWebView();
        // The farm window's page is loaded as data: a script that stores the sign in localStorage,
        // then opens the farm through the bridge.
        String script = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(script, script.contains("window.localStorage.setItem('d7n2M8q5uYMB_USER','10001,5f2b9c')"));
        // Group 1 is the bridge object's name and group 2 the value passed to JSON.stringify, used
        // below as the argument of openLdLocal.
        Matcher openLocal = Pattern.compile("window\\.(\\w+)\\.openLdLocal\\(JSON\\.stringify\\((.*)\\)\\);").matcher(script);
        assertTrue(script, openLocal.find());
        assertEquals("androidLdApi", openLocal.group(1));
        call(h5(farm), "openLdLocal", openLocal.group(2));
        assertEquals(ApiHost.getBaseUrl() + "home/farm.htm?pgFlag=3", WebViewRecorder.page(page));
    }

    @Test
    public void weChatOptionLogsInThroughWxDo() throws Exception {
        // WeChat must be installed for the option to work and its activity to be started.
        installWeChat();
        YmbH5Activity my = window("home/my.htm");
        call(h5(my), "onekeyLdLogin");
        Dialog auth = authPage();
        tap(auth, "weixin");
        // Tapping the option starts an activity of the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(my).getNextStartedActivity().getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "071aBc2w3";
        // Delivers the response with the code to WXEntryActivity as WeChat would.
        weChatAnswers(WXEntryActivity.class, resp);
        assertTrue(Host.runUntil(() -> js(h5(my)).contains("syncPageContent('loginSuccessed',{\"status\":true,\"uid\":10001"), 5000));
        assertEquals("071aBc2w3", backend.lastParams("bind/wx.do").get("code"));
        // The app id is sent with the code.
        assertEquals("wx0000000000000001", backend.lastParams("bind/wx.do").get("wxappid"));
        assertFalse(auth.isShowing());
    }
}
