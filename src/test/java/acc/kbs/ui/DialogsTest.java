/*
 * Has the home page ask through its bridge for HTML, URL, QR code and progress dialogs and for a
 * saved-picture tip, then checks the dialog shown, its window attributes and the page inside it;
 * it also checks restarting through restartLdApp and restartApp. Before each test, setUp resets
 * the statics, starts the backend and reaches home. Shown dialogs are found through
 * Host.shownDialog, and their view through content.
 */
package acc.kbs.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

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

/** Dialogs, the progress bar and tips a page asks for; restarting the app. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private MainActivity home;
    private H5View page;

    @Before
    public void setUp() throws Exception {
        Pages.newProcess();
        Host.startBackend();
        home = Pages.home();
        page = Pages.h5(home);
    }

    /** The first view of a shown dialog: the HtmlDialog's page, the QrcodeDialog's layout. */
    private static View content(Dialog d) {
        // android.R.id.content is the frame a dialog's content view goes into; child 0 is that
        // view.
        return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void htmlDialogsShowCentredFullFromTheBottomOrAUrlAtItsWidth() {
        String html = "<div onclick=\"androidLdApi.closeLdPage('')\">签到成功</div>";
        // The HTML is loaded into the dialog's own page as data, and the dialog is centred.
        Pages.call(page, "showLdCustomDialog", html);
        Dialog centred = Host.shownDialog();
        assertEquals(html, shadowOf(((H5View) content(centred)).getMyWebView()).getLastLoadDataWithBaseURL().data);
        assertEquals(Gravity.CENTER, centred.getWindow().getAttributes().gravity);
        centred.dismiss();

        Pages.call(page, "showLdDialog", html);
        WindowManager.LayoutParams full = Host.shownDialog().getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.height);
        // The full-screen dialog leaves the flag clear, so nothing behind it is dimmed.
        assertEquals(0, full.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Host.shownDialog().dismiss();

        Pages.call(page, "showLdBottomDialog", html, 1);
        assertEquals(Gravity.BOTTOM, Host.shownDialog().getWindow().getAttributes().gravity);
        Host.shownDialog().dismiss();

        // A relative URL is joined onto the base URL, and 80 is a percentage of the screen width:
        // 320 px wide gives 320 * 80 / 100 = 256 px.
        Pages.call(page, "showLdUrlDialog", "home/funbox.htm", 80);
        Dialog d = Host.shownDialog();
        assertEquals(ApiHost.getBaseUrl() + "home/funbox.htm", WebViewRecorder.page(((H5View) content(d)).getMyWebView()));
        assertEquals(home.getResources().getDisplayMetrics().widthPixels * 80 / 100, d.getWindow().getAttributes().width);
    }

    @Test
    public void dialogsCloseLdPageRunsTheCallbackInThePage() {
        // Marks the page loaded so the callback run in it is recorded.
        Pages.loaded(page);
        Pages.call(page, "showLdBottomDialog", "<p>领取</p>", 1);
        Dialog d = Host.shownDialog();
        // closeLdPage from the dialog's own page closes the dialog and runs its argument in the
        // page behind it.
        Pages.call((H5View) content(d), "closeLdPage", "syncPageContent('gotReward')");
        assertFalse(d.isShowing());
        assertTrue(Pages.js(page).contains("syncPageContent('gotReward')"));
    }

    @Test
    public void dialogAskedForUnderThePrivacyDialogIsCachedAndClosedOnRestart() {
        home.isPrivacyDlgShow = true; // no tab page exists while the app shows it: set as it does
        Pages.call(page, "showLdDialog", "<p>新人福袋</p>");
        Dialog cached = Host.shownDialog();
        // The dialog is kept in cacheDialog while the privacy dialog shows.
        assertNotNull(home.cacheDialog);

        Pages.call(page, "restartLdApp", "");
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals("restartApp", restart.getStringExtra("actionType"));
        // The shadow only records the started intent, so it is delivered to home by hand.
        home.onNewIntent(restart);
        assertFalse(cached.isShowing());
        assertNull(home.cacheDialog);
        // The restart shows the welcome image again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_welcome).getVisibility());
    }

    @Test
    public void restartFromTheThirdWindowFinishesEveryWindow() {
        YmbH5Activity task = Pages.open(home, "{\"url\":\"home/task.htm\"}");
        YmbH5Activity my = Pages.open(task, "{\"url\":\"home/my.htm\"}");
        YmbH5Activity funbox = Pages.open(my, "{\"url\":\"home/funbox.htm\"}");
        // restartApp is asked for from the third window opened on top of home.
        Pages.call(Pages.h5(funbox), "restartApp", "{}");
        assertTrue(task.isFinishing());
        assertTrue(my.isFinishing());
        assertTrue(funbox.isFinishing());
    }

    @Test
    public void showQrcodeShowsTheDownloadedCodeUntilTapped() {
        Pages.call(page, "showQrcode", "{\"src\":\"" + ApiHost.getBaseUrl() + "img/funbox.png\",\"title\":\"扫码领福利\"}");
        // The code's image is downloaded from the backend before the dialog shows, hence the wait.
        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 5000));
        ViewGroup layout = (ViewGroup) content(Host.shownDialog());
        assertEquals("扫码领福利", Pages.text(layout.getChildAt(0)));
        assertNotNull(((BitmapDrawable) ((ImageView) layout.getChildAt(1)).getDrawable()).getBitmap());
        // A tap anywhere on the layout closes the dialog.
        layout.performClick();
        assertNull(Host.shownDialog());
    }

    @Test
    public void progressBarShowsTheMessageUntilClosed() {
        Pages.call(page, "showLdProgressBar", "提交中", true);
        Dialog d = Host.shownDialog();
        assertEquals("提交中", Pages.text(d.getWindow().getDecorView().findViewWithTag("text")));
        Pages.call(page, "closeLdProgressBar");
        assertFalse(d.isShowing());
    }

    @Test
    public void savedSharePictureShowsTheSuccessTip() {
        Pages.call(page, "showLdSharePic", "{\"url\":\"" + ApiHost.getBaseUrl() + "img/funbox.png\"}");
        // The tip appears only after the picture has been fetched and saved; takeTip also clears
        // it.
        assertTrue(Host.runUntil(() -> "图片已保存到相册".equals(Pages.takeTip()), 5000));
    }
}
