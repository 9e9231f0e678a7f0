/*
 * Calls the home page's WeChat bridge functions and checks two things: what reaches WeChat, and
 * which JavaScript is sent back to the page. Each test first clears the static WeChat helper, so
 * no app id or setup carries over from another test. ThirdApps installs a WeChat that the OpenSDK
 * accepts and plays WeChat's answers by starting the app's entry activities.
 */
package acc.kbs.ui;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.AppConstants;
import cn.evtavik.view.H5View;
import money.sokuba.com.wxapi.WXEntryActivity;
import money.sokuba.com.wxapi.WXPayEntryActivity;
import start.Host;

import static acc.kbs.ui.Pages.*;
import static acc.kbs.ui.ThirdApps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login, pay, mini program pay, share and init from the home page's bridge (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private static final String APP_ID = "wx0000000000000001";
    private static final String PAY = "{\"appid\":\"" + APP_ID + "\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";
    /**
     * userName, path and miniprogramType reappear in the query that WeChat's provider records in
     * the pay test.
     */
    private static final String MINI = "{\"userName\":\"gh_d43f693ca31f\",\"path\":\"pages/pay?order=7\",\"miniprogramType\":0}";

    private MainActivity home;
    private H5View page;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        // Must run before the home page is built, since the page's calls use the helper.
        forgetWeChat();
        home = home();
        page = h5(home);
        loaded(page);
    }

    @Test
    public void withoutWeChatPageIsToldAndWarned() {
        call(page, "wxLdLogin", APP_ID);
        // Without WeChat, login still answers the page with errCode 0 and warns with a tip.
        assertTrue(js(page).contains("syncPageContent('wxLoginResult','{\"errCode\":0}')"));
        assertEquals("请检查是否安装微信", takeTip());
        call(page, "wxLdPay", PAY);
        assertEquals("请检查是否安装微信", takeTip());
        call(page, "wxMiniLdPay", MINI);
        assertEquals("请检查是否安装微信", takeTip());
        call(page, "wxLdShare", "{\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://127.0.0.1:18080/home/task.htm\"}");
        // The share warning is worded differently from the other three.
        assertEquals("请检查是否已安装微信", takeTip());
    }

    @Test
    public void loginAnswerReachesPageWithTheInitAppId() throws Exception {
        installWeChat();
        // The app id given to init is stored, which is why login is then called with an empty id.
        call(page, "wxLdInit", APP_ID);
        assertEquals(APP_ID, AppConstants.getWxAppId(home));
        call(page, "wxLdLogin", "");
        // The login request opens an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "061Hx0Ga1";
        weChatAnswers(WXEntryActivity.class, resp);
        // The page gets errCode 1 for the OpenSDK's ERR_OK (0), together with the code and the app
        // id from init.
        assertTrue(js(page).contains("syncPageContent('wxLoginResult',{\"errCode\":1,\"code\":\"061Hx0Ga1\",\"appid\":\"" + APP_ID + "\"})"));
    }

    @Test
    public void payAndMiniProgramPayAnswersReachPage() throws Exception {
        WeChatProvider weChat = installWeChat();
        call(page, "wxLdPay", PAY);
        Intent toWeChat = shadowOf(home).getNextStartedActivity();
        // Pay goes to the entry class named in the metadata that installWeChat puts on WeChat's
        // package.
        assertEquals("com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI", toWeChat.getComponent().getClassName());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(WXPayEntryActivity.class, paid);
        // endsWith makes sure the pay result is the last script the page ran.
        assertTrue(js(page).endsWith("syncPageContent('wxPayResult','{\"result\":0}')\n"));

        call(page, "wxMiniLdPay", MINI);
        // The mini program launch goes through WeChat's content provider, not an activity; the
        // empty last field is the extData that MINI leaves out.
        assertTrue(weChat.asked.contains("launchWXMiniprogram [" + APP_ID + ", gh_d43f693ca31f, pages/pay?order=7, 0, ]"));
        weChatAnswers(WXEntryActivity.class, new WXLaunchMiniProgram.Resp());
        // An empty mini program answer makes the page run onCancelPay.
        assertTrue(js(page).endsWith("syncPageContent('onCancelPay')\n"));
    }
}
