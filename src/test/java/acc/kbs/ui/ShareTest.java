/*
 * Tests the page's share bridge calls: sharing text to another app's package, saving a share
 * picture into MediaStore, copying to the clipboard, and picking up a share code left on the
 * clipboard when the home page opens. The backend starts before each test, and the clipboard comes
 * from the application. install from ThirdApps makes a package appear installed.
 */
package acc.kbs.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.evtavik.view.H5View;
import start.Host;

import static acc.kbs.ui.Pages.*;
import static acc.kbs.ui.ThirdApps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ share, the share picture, the clipboard and the share code it may hold (WeChat share: WeChatTest). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Sent as title, desc and url joined with newlines as the share text.
     */
    private static final String SHARE = "{\"title\":\"一起领福袋\",\"desc\":\"新人福袋已到账\",\"url\":\"http://127.0.0.1:18080/home/task.htm\"}";
    private BackendServer backend;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void qqShareWarnsWithoutQqElseSendsToQq() {
        YmbH5Activity p = window("home/task.htm");
        call(h5(p), "qqLdShare", SHARE);
        // With the package not installed, only the tip is shown.
        assertEquals("请检查是否已安装QQ", takeTip());

        install("com.tencent.mobileqq");
        call(h5(p), "qqLdShare", SHARE);
        Intent send = shadowOf(p).getNextStartedActivity();
        // Once installed, an ACTION_SEND intent is aimed at that package.
        assertEquals(Intent.ACTION_SEND + " com.tencent.mobileqq", send.getAction() + " " + send.getPackage());
        assertEquals("一起领福袋\n新人福袋已到账\nhttp://127.0.0.1:18080/home/task.htm", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharePictureIsSavedToTheGallery() {
        YmbH5Activity p = window("home/task.htm");
        // The picture comes from the backend, so the tip appears only after the download and save;
        // the test waits up to 5000 ms for it.
        call(h5(p), "showLdSharePic", "{\"url\":\"" + backend.getBaseUrl() + "img/funbag.png\"}");
        assertTrue(Host.runUntil(() -> "图片已保存到相册".equals(takeTip()), 5000));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(p.getContentResolver()).getInsertStatements();
        // The first insert goes into external images with the relative path "Pictures".
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("Pictures", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        call(h5(window("home/task.htm")), "copyToLdClipboard", "邀请码 Ab3dE6gH9jK");
        assertEquals("邀请码 Ab3dE6gH9jK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareCodeOnTheClipboardCallsThePageFunctionItNames() {
        // share/check is held until the home page has loaded (loadJavascript drops calls before that)
        List<Runnable> held = new ArrayList<>();
        // Background tasks are collected instead of run, so the share/check request waits until
        // the page has loaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The share code sits between $# and #$ in the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "复制整段打开 $#Ab3dE6gH9jK#$ 领福袋"));
        H5View page = h5(home());
        // Opening home reads the code and empties the clipboard.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        loaded(page);
        // Releases the held share check now that the page can take JS.
        held.forEach(Runnable::run);
        // The page receives shareInvite with the backend's inviter, page url and the code, as a
        // JSON string in quotes.
        assertTrue(Host.runUntil(() -> js(page).contains("syncPageContent('shareInvite','{\"inviter\":\"10001\","
                + "\"url\":\"home\\/task.htm?pgFlag=3\",\"shareCode\":\"Ab3dE6gH9jK\"}')"), 5000));
        // The backend was sent the extracted code.
        assertEquals("Ab3dE6gH9jK", backend.lastParams("share/check").get("shareCode"));
    }
}
