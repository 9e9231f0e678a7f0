package acc.kbs.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import acc.kbs.service.LdOutterService;
import backend.BackendServer;
import start.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App download from the page (doMyDlsometh): LdOutterService, its notification and the installer; exit stops it. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private static final int NOTIFY_ID = 1000 + 5;
    private BackendServer backend;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void downloadShowsProgressAndOpensInstaller() throws Exception {
        ServiceController<LdOutterService> service = startDownload(Pages.home());
        assertTrue(Host.runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        assertNull(notifications.getNotification(NOTIFY_ID));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(new File(BackendServer.DIR, "files/apk/sokuba.apk").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void exitStopsDownloadAndClearsItsLeftovers() throws Exception {
        File leftover = new File(app.getExternalCacheDir(), "apk/103000123.tmp"); // of a download cut short
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());
        MainActivity main = Pages.home();
        startDownload(main);
        assertEquals(0, Pages.exitStatus(() -> {
            Pages.back(main);
            Pages.back(main);
        }));
        assertEquals(LdOutterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications.size());
        assertFalse(leftover.exists());
    }

    /** The page asks for an app; the service it starts runs and shows its progress notification. */
    private ServiceController<LdOutterService> startDownload(MainActivity main) throws Exception {
        Pages.call(Pages.h5(main), "doMyDlsometh", "{\"id\":5,\"url\":\"" + backend.getBaseUrl()
                + "apk/sokuba.apk\",\"name\":\"农场\",\"packageName\":\"com.sokuba.farm\",\"vncode\":3}");
        Intent intent = shadowOf(main).getNextStartedService();
        ServiceController<LdOutterService> service = Robolectric.buildService(LdOutterService.class, intent).create().startCommand(0, 1);
        Notification n = notifications.getNotification(NOTIFY_ID);
        assertEquals(LdOutterService.CHANNEL_ID, n.getChannelId());
        assertEquals("农场", shadowOf(n).getContentTitle());
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        return service;
    }
}
