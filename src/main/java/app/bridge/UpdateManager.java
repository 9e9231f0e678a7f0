package app.bridge;

import acc.kbs.app.TycApplication;
import acc.kbs.ui.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONObject;

/*
 * 版本更新
 */
public class UpdateManager {

    /**
     * success false: no version info; state 1: a newer version, 0: already the newest.
     */
    public interface UpdateCallback {
        /**
         * When success is false, state is -1.
         */
        void onCallback(boolean success, int state);
    }

    /**
     * Asks the server for the newest version on a background thread; the callback comes on the
     * main thread. Only a check the user asked for (byUser and not auto) shows the update dialog
     * every time; other checks show it at most once per alertDays for a version.
     */
    public static void checkUpdate(final boolean byUser, final boolean auto, final UpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query carries this build's vncode, channel, package, the signer's parameters
                // and the SDK level.
                String url = ApiHost.getBaseUrl() + "version/check.do?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
                url += "&pkg=" + TycApplication.packageName;
                url += RequestSigner.buildQueryString();
                url += "&sdkint=" + Build.VERSION.SDK_INT;
                // A network error gives "", which parses to null, so success ends up false.
                final JSONObject json = DataUtils.parseJson(HttpClient.httpGet(url));

                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = json != null;
                        int state = 0;
                        // The server's version must be strictly greater. A missing vncode reads as
                        // 0, which gives state 0.
                        if (success && json.optInt("vncode") > TycApplication.dev_vncode) {
                            state = 1;
                            int vncode = json.optInt("vncode");
                            Context context = TycApplication.getAppContext();
                            // A check the user asked for ignores the remind interval. Other checks
                            // depend on shouldRemind with the server's alertDays.
                            if ((byUser && !auto) || DeviceStore.shouldRemind(context, vncode, json.optInt("alertDays"))) {
                                // The remind time is saved only when a dialog was really shown, so
                                // a check with no page to show it on asks again next time.
                                if (showUpdateDialog(json)) {
                                    DeviceStore.saveVersionRemind(context, vncode, System.currentTimeMillis());
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onCallback(success, success ? state : -1);
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean isPackageInstalled(String pkg) {
        try {
            // NameNotFoundException is the only signal that the package is not installed.
            TycApplication.getAppContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the installer for a downloaded APK.
     */
    public static void installApk(Context context, File apkFile) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context can be the application or a service. The read
            // grant lets the installer open the FileProvider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are only logged; the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * 更新提示 on the current page; false when there is no page to show it on.
     */
    private static boolean showUpdateDialog(final JSONObject json) {
        final BaseActivity activity = ActivityTracker.getInstance().getCurrentActivity();
        // A dialog on a finishing activity would fail to attach its window.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + json.optString("vnname"))
                .setMessage(json.optString("msg"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(activity, json.optString("url"), json.optInt("vncode"));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
        return true;
    }

    /**
     * 下载新版本: saves it in apkDir, then opens the installer.
     */
    private static void downloadApk(final BaseActivity activity, String url, int vncode) {
        activity.showProgressBar("正在下载新版本...");
        // This is the same name pattern LdOutterService uses. For example, vncode 120 gives
        // "<packageName>_120.apk", so both write the same file for this app's own package.
        final File apkFile = new File(StorageUtils.getExternalCachePath(AppConstants.apkDir), TycApplication.packageName + "_" + vncode + ".apk");
        // The task id is vncode.
        FileDownloader2.DownloadTask task = new FileDownloader2.DownloadTask(vncode, TycApplication.appName, url, false);
        task.setFilePath(apkFile.getAbsolutePath());
        download(task, new FileDownloader2.DownloadListener() {
            @Override
            public void tyloaded(FileDownloader2.DownloadTask task) {
                activity.closeProgressBar();
                installApk(TycApplication.getAppContext(), apkFile);
            }

            @Override
            public void tyloading(FileDownloader2.DownloadTask task) {
            }

            @Override
            public void tyfailed(FileDownloader2.DownloadTask task) {
                activity.closeProgressBar();
                activity.showWarningInfo("下载失败", 0);
            }
        });
    }

    /**
     * Downloads the task's file with FileDownloader2 on a background thread, passing the progress
     * to listener.tyloading there; then, on the main thread, tyloaded when the file is in place,
     * else tyfailed.
     */
    public static void download(final FileDownloader2.DownloadTask task, final FileDownloader2.DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception counts as failure.
                boolean success = false;
                try {
                    // Only the progress is passed on here; the result is told on the main thread below.
                    success = new FileDownloader2(new FileDownloader2.DownloadListener() {
                        @Override
                        public void tyloaded(FileDownloader2.DownloadTask task) {
                        }

                        @Override
                        public void tyloading(FileDownloader2.DownloadTask task) {
                            // This runs on the download thread, not the main thread.
                            listener.tyloading(task);
                        }

                        @Override
                        public void tyfailed(FileDownloader2.DownloadTask task) {
                        }
                    }).download(false, task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean done = success;
                // The final result is delivered on the main thread.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.tyloaded(task);
                        } else {
                            listener.tyfailed(task);
                        }
                    }
                });
            }
        }).start();
    }
}
