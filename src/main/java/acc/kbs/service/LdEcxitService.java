package acc.kbs.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import app.bridge.AppConstants;
import app.bridge.StorageUtils;

/**
 * 退出清理
 */
public class LdEcxitService extends Service {

    /**
     * Cancels the download notifications (the app shows no others) and deletes the .tmp files
     * that unfinished downloads left in apkDir.
     */
    public static void actionTydClear(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This also removes the progress notifications of downloads that LdOutterService is still
        // running.
        notificationManager.cancelAll();
        // listFiles returns null when the directory is missing or cannot be read.
        File[] files = new File(StorageUtils.getExternalCachePath(AppConstants.apkDir)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only partial downloads are removed; finished .apk files stay.
                if (file.isFile() && file.getName().endsWith(".tmp")) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
