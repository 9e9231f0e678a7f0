package acc.kbs.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import acc.kbs.app.TycApplication;
import cn.evtavik.frame.TyBaseFragment;
import cn.evtavik.view.H5View;
import nat.device.DeviceInfoCache;
import start.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the startup/network tests share. */
final class CoreSteps {
    private CoreSteps() {
    }

    /** Statics a new process starts without (Robolectric keeps them between the tests of a class). */
    static void newProcess() {
        TycApplication.isInitFinish = false;
        TycApplication.isShowHome = false;
        TycApplication.effectId = "";
        TycApplication.ipLocation = null;
        DeviceInfoCache.cachedInfo = null;
    }

    /** Launches MainActivity as the launcher does, agrees to the privacy dialog if asked, waits for home. */
    static ActivityController<MainActivity> toHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(Host.runUntil(() -> TycApplication.isShowHome || Host.shownDialog() != null, 15000));
        Dialog privacy = Host.shownDialog();
        if (privacy != null) {
            privacy.getWindow().getDecorView().findViewWithTag("btn_right").performClick();
        }
        assertTrue(Host.runUntil(() -> TycApplication.isShowHome, 15000));
        return controller;
    }

    static H5View homePage(MainActivity activity) {
        return activity.homeFragment.getH5View();
    }

    /** The bridge object a tab's page calls as androidLdApi. */
    static TyBaseFragment.H5Interface bridge(H5View h5) {
        return (TyBaseFragment.H5Interface) shadowOf(h5.getMyWebView()).getJavascriptInterface("androidLdApi");
    }

    /** The network becomes type (ConnectivityManager.TYPE_*, or -1 for none) and Android broadcasts it. */
    static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
