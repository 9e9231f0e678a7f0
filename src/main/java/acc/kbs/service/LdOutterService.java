package acc.kbs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;

import app.bridge.AppConstants;
import app.bridge.FileDownloader2;
import app.bridge.StorageUtils;
import app.bridge.UpdateManager;

/**
 * 应用下载: downloads the app named by the extras (id, url, name, packageName, vncode) into apkDir,
 * shows the progress in a notification, opens the installer and stops when no download is left.
 */
public class LdOutterService extends Service {

    public static final String CHANNEL_ID = "ld_download";
    /**
     * A download's notification id is NOTIFY_ID_BASE + its id extra.
     */
    public static final int NOTIFY_ID_BASE = 1000;

    private NotificationManager notificationManager;
    // Downloads still running; the service stops itself when this drops to 0.
    private int running;
    /**
     * Set in onDestroy; download callbacks that arrive later no longer touch notifications or the
     * running count.
     */
    private boolean stopped;

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, LdOutterService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the frequent progress updates silent. Android O and later need
            // a channel before any notification can be posted.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing id falls back to 0, which gives notification id 1000. Two downloads with the
        // same id share one notification.
        int id = intent.getIntExtra("id", 0);
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        String packageName = intent.getStringExtra("packageName");
        int vncode = intent.getIntExtra("vncode", 0);

        // For example, packageName "a.b" with vncode 12 gives "a.b_12.apk"; with no packageName
        // and id 7 it gives "7_12.apk".
        String fileName = (TextUtils.isEmpty(packageName) ? String.valueOf(id) : packageName) + "_" + vncode + ".apk";
        final File apkFile = new File(StorageUtils.getExternalCachePath(AppConstants.apkDir), fileName);
        FileDownloader2.DownloadTask task = new FileDownloader2.DownloadTask(NOTIFY_ID_BASE + id, name, url, true);
        task.setFilePath(apkFile.getAbsolutePath());
        // The count goes up before the download starts, so a fast finish cannot drop it to 0 while
        // another download is still being set up.
        running++;
        showProgress(task);

        UpdateManager.download(task, new FileDownloader2.DownloadListener() {
            @Override
            public void tyloaded(FileDownloader2.DownloadTask task) {
                finishDownload(task, apkFile, true);
            }

            @Override
            public void tyloading(FileDownloader2.DownloadTask task) {
                // After destroy, progress is not reposted, so an ongoing notification does not
                // outlive the service.
                if (!stopped) {
                    showProgress(task);
                }
            }

            @Override
            public void tyfailed(FileDownloader2.DownloadTask task) {
                finishDownload(task, apkFile, false);
            }
        });
        // Not sticky, so the system never restarts the service with a null intent. The extras read
        // above would throw on a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    private void showProgress(FileDownloader2.DownloadTask task) {
        notificationManager.notify(task.getId(), newBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(task.getTitle())
                .setContentText("正在下载 " + task.getProgress() + "%")
                .setProgress(100, task.getProgress(), false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build());
    }

    private void finishDownload(FileDownloader2.DownloadTask task, File apkFile, boolean success) {
        if (stopped) {
            return;
        }
        if (success) {
            // The ongoing progress entry is removed before the installer opens.
            notificationManager.cancel(task.getId());
            UpdateManager.installApk(this, apkFile);
        } else {
            // The failure replaces the progress entry under the same id, so each download keeps a
            // single notification.
            notificationManager.notify(task.getId(), newBuilder()
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentTitle(task.getTitle())
                    .setContentText("下载失败")
                    .setAutoCancel(true)
                    .build());
        }
        // The service stops only after the last running download has finished, whether it
        // succeeded or failed.
        if (--running == 0) {
            stopSelf();
        }
    }

    private Notification.Builder newBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(this, CHANNEL_ID);
        }
        // Before Android O, builders have no channel.
        return new Notification.Builder(this);
    }
}
