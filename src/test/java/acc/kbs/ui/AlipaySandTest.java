/*
 * Drives Alipay login and payment and the sandLdPay cashier flow through a page's bridge, and
 * checks what comes back to the page's script or to the user as a tip. setUp starts the local
 * backend and calls forgetWeChat, and the install-check test relies on WeChat then being absent.
 * tearDown clears every canned SDK answer and test order, so one test's answers don't reach the
 * next. Results are awaited with Host.runUntil because the bridge answers asynchronously.
 */
package acc.kbs.ui;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.pay.hmpaytypelibrary.base.OrderInfo;
import com.pay.hmpaytypelibrary.base.PayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.evtavik.view.H5View;
import start.Host;

import static acc.kbs.ui.Pages.*;
import static acc.kbs.ui.ThirdApps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Alipay login and pay, and the Sand cashier, from a window page's bridge (YmbH5Activity). */
@RunWith(RobolectricTestRunner.class)
public class AlipaySandTest {
    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        forgetWeChat();
    }

    @After
    public void tearDown() {
        AuthTask.setTestAnswer(null);
        PayTask.setTestAnswer(null);
        PayUtil.setTestOrderInfo(null);
    }

    @Test
    public void alipayLoginAnswerReachesPage() {
        Map<String, String> granted = new HashMap<>();
        granted.put("resultStatus", "9000");
        // The auth code is quoted inside the result string, and the expected script shows it
        // passed on without the quotes.
        granted.put("result", "success=true&result_code=200&app_id=2021000000000001&auth_code=\"4b203fe6c11548bcabd8da5bb087a83b\"");
        AuthTask.setTestAnswer(granted);
        H5View p = h5(window("home/login.htm"));
        call(p, "aliLdLogin", "apiname=com.alipay.account.auth&app_id=2021000000000001");
        assertTrue(Host.runUntil(() -> js(p).contains("syncPageContent('alipayLoginResult',{\"authSucc\":true,\"resultStatus\":\"9000\","
                + "\"resultCode\":\"200\",\"authCode\":\"4b203fe6c11548bcabd8da5bb087a83b\"})"), 5000));
    }

    @Test
    public void alipayUnpaidCancelsAndPaidReports() {
        H5View p = h5(window("home/market.htm"));
        call(p, "aliLdPay", "app_id=2021000000000001&biz_content=%7B%7D&sign=x");
        // No PayTask answer is set yet, so the first payment is expected to report a cancel.
        assertTrue(Host.runUntil(() -> js(p).endsWith("syncPageContent('onCancelPay')\n"), 5000));
        PayTask.setTestAnswer(Collections.singletonMap("resultStatus", "9000"));
        call(p, "aliLdPay", "app_id=2021000000000001&biz_content=%7B%7D&sign=x");
        // A resultStatus of 9000 alone is enough for the page to be told result 0.
        assertTrue(Host.runUntil(() -> js(p).endsWith("syncPageContent('aliPayResult','{\"result\":0}')\n"), 5000));
    }

    @Test
    public void sandPayChecksTheAppOfTheProductThenAsksTheCashier() {
        H5View p = h5(window("home/market.htm"));
        call(p, "sandLdPay", "{\"product_code\":\"02020004\"}");
        // The product code decides which app is checked for; neither app is installed yet, so each
        // code gets its install tip.
        assertEquals("请检查是否已安装支付宝", takeTip());
        call(p, "sandLdPay", "{\"product_code\":\"01010005\"}");
        assertEquals("请检查是否已安装微信", takeTip());

        install("com.eg.android.AlipayGphone");
        call(p, "sandLdPay", "{\"product_code\":\"01020004\"}");
        // With Alipay installed the check passes, but with no test order set the payment is
        // expected to fail with a tip.
        assertEquals("发起支付失败", takeTip());
    }

    @Test
    public void sandWeChatOrderGoesToTheMiniProgram() throws Exception {
        WeChatProvider weChat = installWeChat();
        PayUtil.setTestOrderInfo(new OrderInfo("wx0000000000000009", "01010005", "gh_e64a1a89a0ad", "pages/zf/index?", "token=T20240501", "0"));
        H5View p = h5(window("home/market.htm"));
        call(p, "sandLdPay", "{\"product_code\":\"01010005\"}");
        // The recorded request shows the path and token joined into one path and the type "0"
        // passed as 0; no tip follows, so the launch went through.
        assertTrue(weChat.asked.contains("launchWXMiniprogram [wx0000000000000009, gh_e64a1a89a0ad, pages/zf/index?token=T20240501, 0, ]"));
        assertNull(takeTip());
    }
}
