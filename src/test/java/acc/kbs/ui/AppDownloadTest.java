/*
 * Exercises the page-driven app download from start to finish against the local backend. A bridge
 * call starts LdOutterService and its notification is checked; the tests then wait for the service
 * to stop itself and look at the notification, the installer intent and the files. Success removes
 * the notification and opens the package installer on the downloaded bytes. A truncated transfer
 * leaves a failure notification and opens no installer. FileDownloader2 is also called directly to
 * check where the file lands, and leaving the app has to stop the service, clear its notifications
 * and delete partial downloads.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import acc.kbs.service.LdOutterService;
import app.bridge.FileDownloader2;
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
    /**
     * The base plus the id 5 that startDownload sends from the page.
     */
    private static final int NOTIFY_ID = LdOutterService.NOTIFY_ID_BASE + 5;
    /**
     * Served by the backend under apk/ and compared byte for byte with what is downloaded.
     */
    private static final File APK = new File(BackendServer.DIR, "files/apk/sokuba.apk");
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
        ServiceController<LdOutterService> service = startDownload(Pages.home(), backend.getBaseUrl() + "apk/sokuba.apk");
        // The service stops itself when done; up to ten seconds are allowed for the transfer.
        assertTrue(Host.runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        // A finished download removes its progress notification.
        assertNull(notifications.getNotification(NOTIFY_ID));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading through the content resolver shows that the install intent's URI resolves to
        // exactly the downloaded bytes.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(APK.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void downloadCutShortFailsAndOpensNoInstaller() throws Exception {
        ServiceController<LdOutterService> service = startDownload(Pages.home(), cutShort());
        assertTrue(Host.runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        // A failed download keeps its notification, now showing the failure text.
        assertEquals("下载失败", shadowOf(notifications.getNotification(NOTIFY_ID)).getContentText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloaderSavesTheFileOnlyWhereAsked() throws Exception {
        String url = backend.getBaseUrl() + "apk/sokuba.apk";
        // without a listener the file is still moved into place
        File saved = new File(app.getCacheDir(), "a.apk");
        assertTrue(new FileDownloader2(null).download(false, task(url, saved)));
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(saved.toPath()));
        // a file that can't be put where it was asked for is a failure
        List<String> told = new ArrayList<>();
        assertFalse(new FileDownloader2(new FileDownloader2.DownloadListener() {
            @Override
            public void tyloaded(FileDownloader2.DownloadTask task) {
                told.add("loaded");
            }

            @Override
            public void tyloading(FileDownloader2.DownloadTask task) {
            }

            @Override
            public void tyfailed(FileDownloader2.DownloadTask task) {
                told.add("failed");
            }
        }).download(false, task(url, new File(app.getCacheDir(), "gone/b.apk"))));
        // When the final placement fails only failed is reported, never loaded, because the gone
        // directory doesn't exist.
        assertEquals(List.of("failed"), told);
    }

    @Test
    public void exitStopsDownloadAndClearsItsLeftovers() throws Exception {
        File leftover = new File(app.getExternalCacheDir(), "apk/103000123.tmp"); // of a download cut short
        leftover.getParentFile().mkdirs();
        // createNewFile must succeed, so the file is known to exist before exit and its absence
        // afterwards comes from the exit.
        assertTrue(leftover.createNewFile());
        MainActivity main = Pages.home();
        startDownload(main, backend.getBaseUrl() + "apk/sokuba.apk");
        // Two back presses on home exit the app, and exitStatus must report 0.
        assertEquals(0, Pages.exitStatus(() -> {
            Pages.back(main);
            Pages.back(main);
        }));
        // The stop shows up as a stopService request recorded for LdOutterService.
        assertEquals(LdOutterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications.size());
        assertFalse(leftover.exists());
    }

    /** The page asks for an app; the service it starts runs and shows its progress notification. */
    private ServiceController<LdOutterService> startDownload(MainActivity main, String url) throws Exception {
        // The id 5 ties this download to NOTIFY_ID, and the name becomes the notification title
        // checked below.
        Pages.call(Pages.h5(main), "doMyDlsometh", "{\"id\":5,\"url\":\"" + url
                + "\",\"name\":\"农场\",\"packageName\":\"com.sokuba.farm\",\"vncode\":3}");
        Intent intent = shadowOf(main).getNextStartedService();
        // The recorded intent is replayed into a service instance with startId 1, because the test
        // environment records started services but doesn't run them.
        ServiceController<LdOutterService> service = Robolectric.buildService(LdOutterService.class, intent).create().startCommand(0, 1);
        Notification n = notifications.getNotification(NOTIFY_ID);
        assertEquals(LdOutterService.CHANNEL_ID, n.getChannelId());
        assertEquals("农场", shadowOf(n).getContentTitle());
        // The progress bar's maximum is 100.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        return service;
    }

    private static FileDownloader2.DownloadTask task(String url, File file) {
        FileDownloader2.DownloadTask task = new FileDownloader2.DownloadTask(1, "农场", url, false);
        task.setFilePath(file.getAbsolutePath());
        return task;
    }

    /** A server that sends the first half of the APK (chunked) and then drops the connection. */
    private static String cutShort() throws IOException {
        byte[] apk = Files.readAllBytes(APK.toPath());
        // Port 0 picks a free port; a backlog of 1 is enough for the single client served.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                // Headers are read up to the blank line that ends the request, and their content
                // is ignored.
                while (!in.readLine().isEmpty()) {
                }
                OutputStream out = c.getOutputStream();
                // The chunk header announces exactly the half that follows: a 1000-byte APK gives
                // size 1f4 and then 500 bytes.
                out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(apk.length / 2) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(apk, 0, apk.length / 2);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The socket closes after this chunk with no final zero-size chunk, so the client
                // sees a body cut short.
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        // The path is arbitrary, since the server answers whatever request it accepts.
        return "http://127.0.0.1:" + server.getLocalPort() + "/farm.apk";
    }
}
