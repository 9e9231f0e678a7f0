/*
 * Tests the app's version check against the test backend, whose version/check.do answers with
 * whatever setVersion last set. A check the page asks for gives either a tip or the update dialog.
 * Accepting the dialog downloads the APK and starts the installer on it. The automatic checks at
 * start and on Wi-Fi show the dialog again only after the reminder days stored in VersionRemindNum
 * have passed. Dialogs are counted by title, so only update dialogs for 1.0.1 count.
 */
package acc.kbs.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;
import cn.evtavik.view.H5View;
import start.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check: from the page (checkLdVersion), at start and on Wi-Fi; the update dialog, download and installer. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend(); // its version is the app's own (vncode 1)
    }

    @Test
    public void pageCheckUpToDate() throws Exception {
        Pages.call(Pages.h5(Pages.window("home/my.htm")), "checkLdVersion", "检查中...");
        assertTrue(Host.runUntil(() -> "您的版本已经是最新的,无需升级".equals(Pages.takeTip()), 10000));
        // An up-to-date answer gives a tip only, never the update dialog.
        assertEquals(0, updateDialogs());
    }

    @Test
    public void pageCheckWithoutAnswerFails() throws Exception {
        H5View page = Pages.h5(Pages.window("home/my.htm"));
        // The backend stops after the page is already open, so only the version request finds no
        // server.
        Host.stopBackend();
        Pages.call(page, "checkLdVersion", "检查中...");
        assertTrue(Host.runUntil(() -> "版本信息获取失败".equals(Pages.takeTip()), 10000));
    }

    @Test
    public void pageCheckOffersNewerVersionAndInstallsIt() throws Exception {
        // Version code 2 is above the app's 1, so an update is offered.
        backend.setVersion(2, "1.0.1");
        // reminded of it just now: a check the user asks for shows it all the same
        remindedDaysAgo(2, 0);
        YmbH5Activity page = Pages.window("home/my.htm");
        Pages.call(Pages.h5(page), "checkLdVersion", "检查中...");
        assertTrue(Host.runUntil(() -> updateDialogs() == 1, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Accepting starts the download; the test then waits until an activity, the installer, is
        // started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        // Download progress shows in a dialog with this text, while the page's own progress bar
        // stays hidden.
        assertTrue(progressShown("正在下载新版本...") && !page.isProgressBarVisible);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's URI must yield exactly the APK bytes the backend serves, so the whole
        // file was downloaded and stored.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(new File(BackendServer.DIR, "files/apk/sokuba.apk").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void autoCheckRemindsOncePerAlertDays() throws Exception {
        backend.setVersion(2, "1.0.1");
        Pages.home();
        assertTrue(Host.runUntil(() -> updateDialogs() == 1, 10000)); // the check at start

        // Wi-Fi, and the sticky broadcast Android delivers at registration; then the change to Wi-Fi
        Pages.network(ConnectivityManager.TYPE_WIFI);
        // The first Wi-Fi check comes right after the reminder at start, so no second dialog may
        // appear from it.
        onWifi();
        remindedDaysAgo(2, 3); // alertDays later
        onWifi();
        // Once noticeTime is moved back by the reminder days, the next Wi-Fi check shows the
        // dialog again.
        assertTrue(Host.runUntil(() -> updateDialogs() == 2, 10000));
        // A short extra wait confirms that no further dialog follows.
        Host.run(300);
        assertEquals(2, updateDialogs());
    }

    /** Wi-Fi connects; returns when the backend has had the automatic check. */
    private void onWifi() {
        // The backend puts a new map for each request, so a changed reference marks a new check
        // even when the parameters are equal.
        Map<String, String> last = backend.lastParams("version/check.do");
        // The broadcast reaches the app's connectivity receiver, and the wait below ends only once
        // that receiver has caused a version request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.runUntil(() -> backend.lastParams("version/check.do") != last, 10000));
    }

    private static void remindedDaysAgo(int vncode, int days) {
        // Writes the same keys the app keeps after a reminder. For example, days = 3 puts
        // noticeTime at now minus 259,200,000 ms; the 24L keeps the product in long.
        RuntimeEnvironment.getApplication().getSharedPreferences("VersionRemindNum", Context.MODE_PRIVATE).edit().putInt("versionCode", vncode)
                .putLong("noticeTime", System.currentTimeMillis() - days * 24L * 3600L * 1000L).commit();
    }

    private static int updateDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Every update dialog shown so far is counted, including ones already dismissed.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith("发现新版本 1.0.1")) n++;
        }
        return n;
    }

    /** The page's progress bar was shown with text. */
    private static boolean progressShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Finds the progress text by its tag; a dialog without such a TextView is skipped.
            View v = d.getWindow().getDecorView().findViewWithTag("text");
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        }
        return false;
    }
}
